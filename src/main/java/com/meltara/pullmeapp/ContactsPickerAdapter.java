/*
 * Presents a contacts cursor as a checkable, letter-indexed list and turns the checked rows into
 * OneApp entries. The constructor and ChangeCursor both rebuild the section index from the cursor.
 * getItem and getItemId move the shared cursor to the requested row before reading it. Row taps
 * toggle a contact id in checkedids, which SetPersons can prefill and GetList reads back,
 * resolving each id to a name with a separate query. Contact photos load on AsyncTasks and are
 * applied only if the row still shows the same contact.
 */
package com.meltara.pullmeapp;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Cursor-backed contact list with a check box per row. Checked contact ids are kept as decimal
 * strings in checkedids, and the sections index rows by the first letter of the display name.
 */
public class ContactsPickerAdapter extends BaseAdapter implements SectionIndexer {

	int unknownnumberscount = 0;
    /**
     * Row count taken at construction; ChangeCursor does not update it.
     */
    int totalcount = 0;
	/**
	 * Sorted distinct first letters, or null when the last indexed cursor had no rows.
	 */
	public String[] sections;
	/**
	 * Copied into every OneApp built by GetList; nothing in this class assigns it.
	 */
	public int position;

	/**
	 * Maps each section letter to the first cursor row whose display name starts with it.
	 */
	public HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	LayoutInflater inflater;
	Context context;
	private Cursor cursor;

	ContentResolver cr;

	/**
	 * Checked contact ids as decimal strings, in the order they were checked or loaded.
	 */
	ArrayList<String> checkedids;

	/**
	 * Placeholder image shown until a photo loads, and kept when a contact has none.
	 */
	final Bitmap nopicture;

	public ContactsPickerAdapter(Context c, Cursor items) {
		cursor = items;
		context = c;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		nopicture = Prefs.GetUnknowContactBitmap(context);
		checkedids = new ArrayList<String>();
		// With a null cursor, sections stays null and totalcount stays zero, and getCount reports
		// zero.
		if (items != null) {
			CreateSections();
			this.totalcount = this.cursor.getCount();
		}
		cr = context.getContentResolver();
	}

	// maps each upper-cased first letter to the first cursor position using it
	void CreateSections() {
		if (this.alphaIndexer == null)
			this.alphaIndexer = new HashMap<String, Integer>();
		else
			this.alphaIndexer.clear();
		String s, ch;

		int size = cursor.getCount();
		if (size > 0) {
			for (int x = 0; x < size; x++) {
				cursor.moveToPosition(x);
				s = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// Rows with a null or empty name create no section; getSectionForPosition assigns
				// them to the last section starting at or before them.
				if (s != null && s.length() > 0) {
					ch = s.substring(0, 1);
					ch = ch.toUpperCase();
					// Only the first row per letter is kept: rows 0 to 2 named "anna", "Adam",
					// "bob" give A→0 and B→2, because upper-casing merges both a's.
					if (!this.alphaIndexer.containsKey(ch))
						this.alphaIndexer.put(ch, x);
				}
			}

			Set<String> sectionLetters = this.alphaIndexer.keySet();

			ArrayList<String> sectionList = new ArrayList<String>(
					sectionLetters);

			Collator collator = Collator.getInstance(Locale.getDefault());
			// PRIMARY strength ignores case and accent differences, so letters sort by the default
			// locale's alphabet rather than by char code.
			collator.setStrength(Collator.PRIMARY);
			Collections.sort(sectionList, collator);

			sections = new String[sectionList.size()];

			sectionList.toArray(sections);
		} else
			sections = null;

	}

	/**
	 * Builds one selected OneApp per checked id, asking the contacts provider for the current
	 * name; an id whose lookup returns no name is left out.
	 */
	public ArrayList<OneApp> GetList() {
		ArrayList<OneApp> ret = new ArrayList<OneApp>();
		String name;
		for (int i = 0; i < checkedids.size(); i++) {
			// Ids are parsed as long and then narrowed to int, the type GetPersonName and
			// OneApp.person use.
			int personid = (int) Long
					.parseLong(checkedids.get(i));

			name = GetPersonName(personid);
			if (name != null) {
				OneApp oa = new OneApp();
				oa.packagename = "com.meltara.pullmeapp.contact";
				oa.name = name;
				oa.position = position;
				oa.person = personid;
				oa.selected = true;
				oa.color = Color.rgb(255, 255, 255);
				ret.add(oa);

			}
		}
		return ret;
	}

	/**
	 * Long press opens the system quick-contact card anchored at the row; the row's tag holds its
	 * adapter position, set in getView.
	 */
	View.OnLongClickListener itemlonglistener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			boolean ret = false;
			int position = (Integer) v.getTag();
			ContactItem ci = (ContactItem) getItem(position);
			if (ci != null) {
				ret = true;
				// For a person id of -1 no card is shown, but the long press is still consumed.
				if (ci.person != -1) {
					ContactsContract.QuickContact.showQuickContact(
							context,
							v,
							ContentUris.withAppendedId(
									ContactsContract.Contacts.CONTENT_URI,
									ci.person),
							ContactsContract.QuickContact.MODE_SMALL, null);

				}
			}
			return ret;
		}
	};
	/**
	 * Tap toggles the row's contact id and updates the check box in place, so no data-change
	 * notification is needed.
	 */
	View.OnClickListener itemlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			int idcolumn = (int) getItemId(position);
			SwapChecked(idcolumn);
			CheckBox chb = v.findViewById(R.id.contactchecked);
			chb.setChecked(GetChecked(idcolumn));
		}
	};

	/**
	 * Appends ids from a semicolon-separated string, for example "12;40" adds "12" and "40";
	 * earlier checks are kept and an empty string adds nothing.
	 */
	public void SetPersons(String list) {

		if (list != null && list.length() > 0) {
			String[] separatednumbers = list.split(";");
			for (int i = 0; i < separatednumbers.length; i++) {
				checkedids.add(separatednumbers[i]);
			}
		}

	}

	/**
	 * Runs its own query by contact id and closes the cursor in finally; returns null when no row
	 * matches.
	 */
	String GetPersonName(int person) {
		String ret = null;
		Cursor contact = cr.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { "_id", "display_name" },
				"_id=" + person, null, null);
		try {
			if (contact != null) {
				if (contact.moveToNext()) {
					ret = contact
							.getString(contact
									.getColumnIndex("display_name"));
				}
			}
		} finally {
			if (contact != null) {
				contact.close();
			}
		}
		return ret;
	}

	/**
	 * Views are invalidated before the old cursor is closed, so the list does not read from a
	 * closed cursor; sections are rebuilt only for a non-null cursor.
	 */
	public void ChangeCursor(Cursor newcursor) {
		notifyDataSetInvalidated();
		if (cursor != null)
			cursor.close();
		cursor = newcursor;
		if (cursor != null) {
			CreateSections();
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes the id if present, otherwise appends it; ids compare as decimal strings, so the
	 * format must match what SetPersons stores.
	 */
	void SwapChecked(int id) {
		int position;
		String personstr = Long.toString(id);
		position = checkedids.indexOf(personstr);
		if (position != -1) {
			checkedids.remove(position);
		} else
			checkedids.add(personstr);
	}

	boolean GetChecked(int id) {
		String personstr = Long.toString(id);
		int position = checkedids.indexOf(personstr);
		if (position != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Caches a row's views; person records which contact the row's image belongs to.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView nameView;
		CheckBox contactchecked;
		long person;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (vi == null) {
			vi = inflater.inflate(R.layout.item_contact_picker, null);
			holder = new ViewHolder();

			holder.imageView = vi.findViewById(R.id.itemImage);
			holder.nameView = vi.findViewById(R.id.Jmeno);
			holder.contactchecked = vi
					.findViewById(R.id.contactchecked);
			holder.person = -1;
			vi.setTag(holder);
		} else {

			holder = (ViewHolder) vi.getTag();
		}

		ContactItem ci = (ContactItem) getItem(position);

		// The placeholder is applied only when a recycled row switches to a different contact, so
		// rebinding the same contact does not blank its photo.
		if (holder.person != ci.person) {
			holder.imageView.setImageBitmap(nopicture);
			holder.person = ci.person;
		}
		// The image tag is the contact id; ImageDownloaderTask compares it to spot a row rebound
		// before its load finished.
		holder.imageView.setTag(ci.person);
		holder.contactchecked.setChecked(GetChecked((int) ci.person));
		Prefs.SetItemText(vi, R.id.Jmeno, ci.name);
		// The position tag is what both click listeners read.
		vi.findViewById(R.id.itemback).setTag(position);
		vi.findViewById(R.id.itemback).setOnClickListener(itemlistener);
		vi.findViewById(R.id.itemback).setOnLongClickListener(itemlonglistener);

		if (holder.imageView != null) {
			// A new load starts on every bind, including rebinds of the same contact.
			ImageDownloaderTask task = new ImageDownloaderTask(holder.imageView);
			task.execute(ci);

		}
		return vi;
	}

	/**
	 * Loads one contact photo off the main thread; path is the image view's tag when the task was
	 * created.
	 */
	class ImageDownloaderTask extends AsyncTask<ContactItem, Void, Bitmap> {

		private final WeakReference<ImageView> imageViewReference;
		private String path;

		public ImageDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			path = imageView.getTag().toString();
		}

		// Loads the contact photo in the task thread
		protected Bitmap doInBackground(ContactItem... params) {
			return Prefs.GetPersonBitmap(context, params[0].person, false);
		}

		// Sets the photo if the view still shows the same contact
		protected void onPostExecute(Bitmap bitmap) {
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					// A row bound to contact 5 and rebound to contact 9 before the load ends has
					// tag "9", so the photo for "5" is dropped.
					if (imageView.getTag().toString().equals(path)) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							imageView.setImageBitmap(nopicture);
						}
					}
				}
			}
		}
	}

	public boolean hasStableIds() {
		return false;
	}

	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Clamps the section index to the last section, then returns that letter's first row.
	 */
	public int getPositionForSection(int section) {
		int i = section > sections.length - 1 ? sections.length - 1 : section;
		return alphaIndexer.get(sections[i]);
	}

	/**
	 * Scans from the last section back and returns the first whose start row is at or before
	 * position; with A→0 and B→2, row 1 gives 0 and row 5 gives 1.
	 */
	public int getSectionForPosition(int position) {
		for (int i = sections.length - 1; i >= 0; i--)
			if (position >= alphaIndexer.get(sections[i]))
				return i;
		return 0;
	}

	public Object[] getSections() {
		return sections;
	}

	/**
	 * Builds a fresh ContactItem on each call and moves the shared cursor; a missing name shows as
	 * "?", and null is returned past the end or with no cursor.
	 */
	public Object getItem(int position) {
		if (cursor != null) {
			if (position < cursor.getCount()) {
				ContactItem ci = new ContactItem();

				cursor.moveToPosition(position);

				ci.person = cursor.getInt(cursor.getColumnIndex("_id"));
				ci.id = position;
				ci.name = cursor.getString(cursor
						.getColumnIndex("display_name"));
				if (ci.name == null || ci.name.length() <= 0)
					ci.name = "?";
				return ci;
			}
		}
		return null;
	}

	/**
	 * Reads _id as text and parses it; unlike getItem, it does not check for a null cursor.
	 */
	public long getItemId(int position) {
		cursor.moveToPosition(position);
		String id = cursor.getString(cursor.getColumnIndex("_id"));
		return Long.parseLong(id);
	}
}

package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Stand-in for the system's contacts provider, a part of the host: one SQLite table of contacts
 * (_id, display_name, has_phone_number) behind ContactsContract.Contacts.CONTENT_URI. Other URIs,
 * such as a contact's photo, have no data.
 */
public class ContactsStandIn extends ContentProvider {

	SQLiteDatabase db;

	public static void install() {
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER DEFAULT 0)");
		return true;
	}

	static boolean IsContacts(Uri uri) {
		return uri.getPath().equals(ContactsContract.Contacts.CONTENT_URI.getPath());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionargs, String sortorder) {
		if (!IsContacts(uri)) return null;
		return db.query("contacts", projection, selection, selectionargs, null, null, sortorder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!IsContacts(uri)) return null;
		return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
	}

	/**
	 * getType returns null here, and update and delete change no row and return 0. The platform's
	 * contacts provider reports MIME types and applies both changes.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionargs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionargs) {
		return 0;
	}
}

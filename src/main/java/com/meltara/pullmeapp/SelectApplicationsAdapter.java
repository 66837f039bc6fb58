/*
 * Backs a list of apps with rows showing an icon, name, package name and selection checkbox,
 * inflated from the layout resource passed in. getView reuses recycled rows through a ViewHolder
 * and starts one AsyncTask per row that loads the icon off the main thread. The task applies the
 * icon only if the row still shows the same package. Rows stay disabled until SetLoaded is called.
 */
package com.meltara.pullmeapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SelectApplicationsAdapter extends BaseAdapter
  {
  private boolean loaded;
  private Context context;
  private LayoutInflater inflater;
  ArrayList <OneApp> apps;
  private int itemresource = 0;

  @Override
  public boolean isEnabled (int position)
    {
    // Every row reports disabled, so taps are ignored, until SetLoaded sets this flag; nothing
    // sets it back to false.
    return loaded;
    }

  public void SetCheckBox (View view, int id, boolean value)
    {
    CheckBox checkBox = view.findViewById (R.id.isselected);
    if (checkBox != null)
      checkBox.setChecked (value);
    }

  static class ViewHolder {
      ImageView imageView;
      TextView nameView;
      TextView packagenameView;
      CheckBox isselectedView;
  }

  public SelectApplicationsAdapter (Context c, ArrayList<OneApp> apps, int itemresource)
    {
    this.context = c;
    this.apps = apps;
    this.itemresource = itemresource;
    this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
  public Object getItem(int position) 
    {
      return null;
    }

  public long getItemId(int position) 
    {
      return position;
  }

  boolean IsInList (String packagename)
    {
    boolean found = false;
    if (Prefs.appslist != null)
      {
      int position;
      // Searches entries of the other position: with Prefs.position 0 it matches entries whose
      // position is 1, and with any other value, e.g. 1 or 2, it matches position 0.
      if (Prefs.position == 0)
        position = 1;
      else
        position = 0;
      for (int i = 0; i < Prefs.appslist.size (); i++)
        {
        OneApp oa = Prefs.appslist.get (i);
        if (oa.position == position)
          {
          // Stops at the first matching package; gives false when the list is null, empty or has
          // no match.
          if (oa.packagename.equals (packagename))
            return true;
          }
        }
      }        
    return found;
    }
    
  public void SetLoaded ()
    {
    loaded = true;
    }

  public int getCount()
    {
    return apps.size();
    }

  public View getView(int position, View convertView, ViewGroup parent) 
    {
    ViewHolder holder;
    // A new row is inflated with a null parent and its child views cached in a ViewHolder tag, so
    // recycled rows skip the lookups.
    if (convertView == null) 
      {
      convertView = inflater.inflate(itemresource, null);
      holder = new ViewHolder();
      holder.imageView = convertView.findViewById(R.id.itemImage);
      holder.nameView = convertView.findViewById(R.id.itemName);
      holder.packagenameView = convertView.findViewById (R.id.packageName);
      holder.isselectedView = convertView.findViewById (R.id.isselected);
      convertView.setTag (holder);
      } 
    else 
      {
      holder = (ViewHolder) convertView.getTag();
      }
    OneApp item = apps.get (position);
    // Must precede the task, which records this tag and compares it later to detect recycling.
    holder.imageView.setTag (item.packagename);
    if (holder.imageView != null)
      {
      new ImageDownloaderTask(holder.imageView).execute(item);
      }
    holder.isselectedView.setChecked (item.selected);
    String name = item.name;
    // Marks apps already listed for the other position, e.g. "Maps" becomes "Maps (*)".
    if (IsInList (item.packagename))
      name += " (*)";
    Prefs.SetItemText (holder.nameView, 0, name);
    Prefs.SetItemText (holder.packagenameView, 0, item.packagename);
    return convertView;
    }

  class ImageDownloaderTask extends AsyncTask<OneApp, Void, Drawable> 
    {
    /**
     * Held weakly so a pending task does not keep a scrolled-away row alive.
     */
    private final WeakReference<ImageView> imageViewReference;
    private String path;

    public ImageDownloaderTask(ImageView imageView) 
      {
      imageViewReference = new WeakReference<ImageView>(imageView);
      path = imageView.getTag().toString();
      }

    @Override
    protected Drawable doInBackground(OneApp... params)
      {
      // saveit is false, so the icon is not stored on the item.
      return StaticFunctions.LoadItemIcon(context, params[0], false);
      }

    @Override
    protected void onPostExecute(Drawable bitmap) {
        if (imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            // Skips the update if the view was collected or now shows another package, so a late
            // result never lands in the wrong row.
            if (imageView != null && imageView.getTag().toString().equals(path)) {
                if (bitmap != null) {
                    imageView.setImageDrawable(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.smallicon);
                }
            }
        }
    }
}

  }

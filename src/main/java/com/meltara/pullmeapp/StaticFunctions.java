/*
 * Static helpers shared across the app: cancelling notifications, launching apps directly or
 * through a broadcast to PullMeAppReceiver, wiring buttons and text views, drawing outlined text
 * and cached icons, loading item icons, toggling the torch, and backing up default shared
 * preferences. Backup serializes the whole preference map with Java object streams into a file
 * found through a Storage Access Framework tree Uri or, on older releases without a Uri, a folder
 * under public Downloads. Restore reads that map back, replaces every stored preference, has Prefs
 * reload and broadcasts a reset intent.
 */
package com.meltara.pullmeapp;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;

@SuppressWarnings ({ "rawtypes", "unchecked" })
public class StaticFunctions 
  {
  public static void CancelNotification (Context context, int number)
    {
    NotificationManager nm = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
    nm.cancel (number);
    }
  
  public static String GetString (Context context, int id)
    {
    return context.getResources ().getString (id);
    }
  
  static void RunAppBroadcast (Context context, String packagename, String appname)
    {
    // Sends an explicit broadcast to PullMeAppReceiver carrying package and display name, rather
    // than starting the app here.
    Intent intent = new Intent (context, PullMeAppReceiver.class);
    intent.setAction ("PULLMEAPP.RUNAPP");
    intent.putExtra ("PACKAGENAME", packagename);
    intent.putExtra ("APPNAME", appname);
    context.sendBroadcast (intent);
    }

  static void RunApp (Context context, String packagename, String appname)
    {
    if (packagename != null)
      {
      // An uninstalled package or one without a launcher activity yields null and only shows the
      // not-found toast with appname formatted in; a null packagename does nothing.
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(packagename);
      if (intent == null) 
        {
        Toast.makeText (context, String.format (GetString (context, R.string.appnotfound), appname), Toast.LENGTH_SHORT).show ();        
        } 
      else 
        {
        // NEW_TASK is needed because the context may not be an activity; an
        // ActivityNotFoundException is swallowed without a message.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try 
          {
          context.startActivity(intent);
          } 
        catch (ActivityNotFoundException ex)
          {
          }
        }
      }
    }
  
  static void SetButtonListeners (View view, View.OnClickListener clicklistener, View.OnLongClickListener longclicklistener, int buttonid, int visibility)
    {
    if (view != null)
      {
      Button button = view.findViewById (buttonid);
      if (button != null)
        {
        // Null listeners leave existing ones in place and a visibility of -1 keeps the current
        // visibility; a null view or missing button makes the call do nothing.
        if (clicklistener != null)
          button.setOnClickListener (clicklistener);
        if (longclicklistener != null)
          button.setOnLongClickListener (longclicklistener);
        if (visibility != -1)
          button.setVisibility (visibility);
        }
      }
    }
  
  public static void SetItemText (View view, int id, String text)
    {
    if (view != null)
      {
      TextView tv;
      // An id of -1 means the passed view is itself the TextView; any other id is looked up inside
      // it.
      if (id == -1)
        tv = (TextView) view;
      else
        tv = view.findViewById (id);
      if (tv != null)
        {
        tv.setText (text);
        }
      }
    }
  
  static DocumentFile GetDocumentBackupFileFromUri (Context context, String filename, Uri backupdir)
    {
    DocumentFile df = null;
    // Below KitKat or with a null Uri this returns null; an existing file of this name is reused
    // rather than a second one created.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && backupdir != null) 
      {
      DocumentFile dir = DocumentFile.fromTreeUri (context, backupdir);
      df = dir.findFile (filename);
      if (df == null)
        df = dir.createFile("text/bak", filename);
      }
    return df;
    }

  static File GetBackupFile (Context context, String filename)
    {
    // Creates the folder under public Downloads if needed, ignoring failure; the File returned is
    // built from the same path and is never null.
    File dir = new File (Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DOWNLOADS), Prefs.BACKUPDIRNAME);
    dir.mkdirs ();
    return new File (Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DOWNLOADS) + "/" + Prefs.BACKUPDIRNAME, filename);
    }
  
  public static void BackupPrefsSave (Context context, Uri backupdir)
    {
    // A null preference name selects the default shared preferences.
    saveSharedPreferencesToFile (context, null, "pullmeapp.bak", backupdir);
    }

  public static void BackupPrefsRead (Context context, Uri backupdir)
    {
    loadSharedPreferencesFromFile (context, null, "pullmeapp.bak", backupdir);
    // Drops the cached app list before Prefs.ReadPrefs runs, then broadcasts the reset with
    // NOCOLOR set.
    Prefs.appslist = null;
    Prefs.ReadPrefs (context);
    Intent startintent = new Intent ("PULLMEAPP_RESETOVERLAYS");
    startintent.putExtra ("NOCOLOR", true);
    context.sendBroadcast (startintent);    
    }

  private static boolean saveSharedPreferencesToFile (Context context, String prefName, String filename, Uri backupdir)
    {
    boolean res = false;
    // From Lollipop on a tree Uri is required; without one nothing is written and false is
    // returned, so the Downloads fallback serves only older releases.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && backupdir == null) 
      {
      } 
    else 
      {
      OutputStream outputstream = null;
      File dst = null;
      String path = null;
      if (backupdir != null)
        {
        DocumentFile df = GetDocumentBackupFileFromUri (context, filename, backupdir);
        if (df != null)
          {
          try
            {
            outputstream = context.getContentResolver().openOutputStream(df.getUri());
            } 
          catch (FileNotFoundException e)
            {
            e.printStackTrace();
            }
          path = filename;
          }
        }
      else
        {
        dst = GetBackupFile(context, filename);
        if (dst != null)
          path = dst.getPath();
        }
      // Returns false when no target exists, e.g. when opening the document stream threw.
      if (outputstream == null && dst == null)
        return res;
      ObjectOutputStream output = null;
      try 
        {
        if (outputstream == null)
          output = new ObjectOutputStream (new FileOutputStream (dst));
        else
          output = new ObjectOutputStream (outputstream);
        SharedPreferences pref;
        if (prefName==null)
          pref = PreferenceManager.getDefaultSharedPreferences (context);
        else
          pref =context.getSharedPreferences (prefName, Context.MODE_PRIVATE);
        // Writes the whole map as one serialized object, which the loader reads back with a single
        // readObject.
        output.writeObject (pref.getAll ());
        res = true;
        } 
      catch (FileNotFoundException e)
        {
        e.printStackTrace ();
        } 
      catch (IOException e)
        {
        e.printStackTrace ();
        } 
      finally 
        {
        // Flush and close run even after a write error, but the toast shows only when writeObject
        // succeeded.
        try
          {
          if (output != null)
            {
            output.flush ();
            output.close ();
            }
          } 
        catch (IOException ex)
          {
          ex.printStackTrace ();
          }
        }
      if (res)
        Toast.makeText (context, GetString (context, R.string.saveto) + " " + path, Toast.LENGTH_SHORT).show ();
      }
    return res;
    }

  private static boolean loadSharedPreferencesFromFile (Context context, String prefName, String filename, Uri backupdir)
    {
    boolean res = false;
    // Same rule as saving: Lollipop and later need a tree Uri, else nothing is read and false is
    // returned.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && backupdir == null) 
      {
      }
    else 
      {
      InputStream inputstream = null;
      File src = null;
      String path = null;
      if (backupdir != null)
        {
        DocumentFile df = GetDocumentBackupFileFromUri (context, filename, backupdir);
        if (df != null)
          {
          try
            {
            inputstream = context.getContentResolver ().openInputStream (df.getUri ());
            path = filename;
            } 
          catch (FileNotFoundException e) 
            {
            e.printStackTrace();
            }
          }
        }
      else
        {
        src = GetBackupFile (context, filename);
        if (src != null)
          path = src.getPath ();
        }
      // A missing or zero-length Downloads file, e.g. before the first backup, leaves the current
      // preferences untouched.
      if (inputstream == null && (src == null || src.length() == 0))
        {
        }
      else 
        {
        ObjectInputStream input = null;
        try 
          {
          if (inputstream == null)
            input = new ObjectInputStream (new FileInputStream (src));
          else
            input = new ObjectInputStream  (inputstream);
          SharedPreferences pref;
          if (prefName==null)
            pref = PreferenceManager.getDefaultSharedPreferences(context);
          else
            pref = context.getSharedPreferences (prefName, Context.MODE_PRIVATE);
          SharedPreferences.Editor prefEdit = pref.edit ();
          // Clearing first makes the restore a full replacement: keys absent from the backup are
          // removed on commit. Only boolean, float, int, long and string values are copied; other
          // types, such as string sets, are dropped.
          prefEdit.clear ();
          Map <String, ?> entries = (Map <String, ?>) input.readObject ();
          for (Map.Entry <String, ?> entry : entries.entrySet ()) 
            {
            Object v = entry.getValue ();
            String key = entry.getKey ();

            if (v instanceof Boolean)
              prefEdit.putBoolean (key, ((Boolean) v).booleanValue ());
            else if (v instanceof Float)
              prefEdit.putFloat (key, ((Float) v).floatValue ());
            else if (v instanceof Integer)
              prefEdit.putInt(key, ((Integer) v).intValue ());
            else if (v instanceof Long)
              prefEdit.putLong(key, ((Long) v).longValue ());
            else if (v instanceof String)
              prefEdit.putString(key, ((String) v));
            }
          // If reading the map threw, commit is never reached, so the clear is not applied and old
          // preferences remain; commit writes synchronously before Prefs.ReadPrefs runs.
          prefEdit.commit ();
          res = true;
          } 
        catch (FileNotFoundException e)
          {
          e.printStackTrace ();
          } 
        catch (IOException e)
          {
          e.printStackTrace ();
          } 
        catch (ClassNotFoundException e) 
          {
          e.printStackTrace ();
          } 
        finally 
          {
          try
            {
            // Closing the object stream also closes the stream beneath it; the raw document stream
            // is closed directly only when wrapping it failed.
            if (input != null)
              {
              input.close ();
              }
            else if (inputstream != null)
              inputstream.close ();
            } 
          catch (IOException ex)
            {
            ex.printStackTrace ();
            }
          }
        if (res)
          Toast.makeText (context, GetString (context, R.string.readedfrom) + " " + path, Toast.LENGTH_SHORT).show ();
        }
      }
    return res;
    }

  public static void DrawOutlineText (Canvas canvas, Paint paint, String text, float x, float y, int textcolor, long transparency, float outlinewidth, int outlinecolor)
    {
    // Fills the text, then strokes the outline over it with the same paint; the paint keeps the
    // style and color of the last pass.
    paint.setStyle (Paint.Style.FILL);
    paint.setColor (textcolor);
    canvas.drawText (text, x, y, paint);
    if (outlinewidth > 0.0f)
      {
      paint.setStyle (Paint.Style.STROKE);
      paint.setStrokeWidth (outlinewidth);
      paint.setColor (outlinecolor);
      canvas.drawText (text, x, y, paint);
      }
    }

  public static boolean drawDrawableToCanvas (Canvas dest, Rect rect, OneApp item, Paint paint, int alpha)
    {
    boolean result = false;
    Bitmap bmp = null;
    Drawable drawable = item.icon;
    int width = rect.right - rect.left;
    int height = rect.bottom - rect.top;

    // The rendered bitmap is cached on the item and keyed by pixel area, e.g. a 48x48 rect stores
    // size 2304; a rect of another area redraws the icon.
    if (item.bmp == null || width * height != item.size)
      {
      try
        {
        // createBitmap throws for a zero or negative width or height; then nothing is drawn and
        // false is returned.
        bmp = Bitmap.createBitmap (width, height, Bitmap.Config.ARGB_8888);
        } 
      catch (Exception e)
        {
        return result;
        }
      Canvas canvas = new Canvas (bmp);
      drawable.setBounds (new Rect (0, 0, width, height));
      drawable.draw (canvas);
      item.bmp = bmp;
      item.size = width * height;
      }
    // The alpha stays set on the caller's paint after this call.
    paint.setAlpha (alpha);
    dest.drawBitmap (item.bmp, rect.left, rect.top, paint);
    return true;
    }

  public static Drawable LoadItemIcon (Context context, OneApp item, boolean saveit)
    {
    Drawable drawableicon;
    // Checks in order: null item gives null, a cached item.icon is returned as is, then internal
    // tools, link items, contact entries and finally the installed app's icon.
    if (item == null)
      drawableicon = null;
    else if (item.icon != null)
      {
      drawableicon = item.icon;
      } 
    else 
      {
      drawableicon = null;
      int inttool = Prefs.GetInternalToolNumber (item.packagename);
      // -1 means the package name is no internal tool; otherwise it indexes
      // Prefs.internaltoolsicons.
      if (inttool == -1)
        {
        // type 2 is a link item
        if (item.type == 2)
          drawableicon = context.getResources ().getDrawable (R.drawable.link);
        else
          {
          // Package names with this prefix are contact shortcuts drawn from the person's bitmap; a
          // null bitmap leaves the icon null.
          if (!item.packagename.startsWith ("com.meltara.pullmeapp.contact"))
            {
            drawableicon = Prefs.GetAppIcon(context, item.packagename);
            } 
          else 
            {
            Bitmap defaultcontact = Prefs.GetPersonBitmap (context, item.person, true);
            if (defaultcontact != null)
              drawableicon = new BitmapDrawable (defaultcontact);            
            }
          }
        }
      else
        {
        drawableicon = context.getResources ().getDrawable (Prefs.internaltoolsicons[inttool]);
        }
      // Even a null result is stored, yet the next call still retries since only a non-null
      // item.icon short-circuits.
      if (saveit)
        item.icon = drawableicon;
      }
    return drawableicon;
    }



  @TargetApi(Build.VERSION_CODES.M)
  public static void flashLight (Context context, boolean on)
    {
    // Does nothing below Android M or on devices without a flash.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
      {
      boolean isFlashAvailable = context.getPackageManager ().hasSystemFeature (PackageManager.FEATURE_CAMERA_FLASH);
      if (isFlashAvailable) 
        {
        CameraManager cameraManager = (CameraManager) context.getSystemService (Context.CAMERA_SERVICE);
        try 
          {
          // Uses the first listed camera id; the status icon is shown only when switching on.
          String cameraId = cameraManager.getCameraIdList ()[0]; 
          cameraManager.setTorchMode (cameraId, on);
          if (on)
            Prefs.ShowFlashlightIcon (context);
          Toast.makeText (context, GetString (context, on ? R.string.flashlighton : R.string.flashlightoff), Toast.LENGTH_SHORT).show ();        
          } 
        catch (CameraAccessException e) 
          {
          Toast.makeText (context, GetString (context, R.string.nocameraaccess), Toast.LENGTH_SHORT).show ();        
          }
        }
      }
    }
  
  }

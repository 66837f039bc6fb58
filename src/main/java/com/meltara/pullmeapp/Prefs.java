/*
 * Holds the app's settings and its launcher item list in static fields shared across the process,
 * and moves them between the default SharedPreferences, Intent extras and the running views.
 * ReadPrefs fills the fields and, once per process, builds appslist from stored entries (seeding
 * it with internal tools and installed apps on first run). SavePrefs writes the list back, and
 * SavePrefsToIntent and ReadPrefsFromIntent copy a subset plus the list through extras. The list
 * is stored as indexed keys (APPNAME0, PACKAGENAME0, ...) capped at MAXAPPS and ended by an empty
 * name. The same class also holds helpers for notifications, bitmaps, dp conversion and mapping a
 * touch position to a list item, several of which need appslist to be filled first.
 */
package com.meltara.pullmeapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All members are static, so every caller in the process reads and writes the same settings
 * without creating an instance.
 */
public class Prefs {

/**
 * Set by CheckFullVersion or copied from the ISFULL extra in ReadPrefsFromIntent, and sent along
 * by SavePrefsToIntent.
 */
public static boolean fullversion;
public static boolean launcheractive;
public static boolean firstrun;
static boolean ledflashalt;
public static final float SPLITRATIO=0.25f;
/**
 * nobottom also decides the default of bottom in ReadPrefs: when "bottom" was never stored it
 * becomes the opposite of nobottom.
 */
public static boolean nobottom;
public static boolean bottom;

public static boolean showbatterylevel;
public static boolean showroundbatterylevel;
/**
 * ReadPrefs raises stored values below 10 to 10; ReadPrefsFromIntent falls back to screenheight
 * when the extra is missing.
 */
public static int slidelauncherheight;
/**
 * In pixels; ReadPrefs defaults it to 8dp converted for the display and never lets it go below 4.
 */
public static int toucharea;
public static int sidetouchareawidth;
public static int sidetouchareaheight;
public static boolean showbattery;
public static boolean showbatterytemp;
public static boolean showpercents;
public static boolean circularcolor;
public static boolean circlesamesize;
public static boolean stroke;
public static boolean tempshadow;
public static boolean roundshadow;
public static boolean numericshadow;
public static int circcolor;
public static int battlevelcolor;
public static int batttempcolor;
public static int swipebegin;
/**
 * Only read here, as the fallback launcher height in ReadPrefsFromIntent, so it must be set
 * elsewhere before that call to give a useful default.
 */
public static int screenheight;
public static int sidebordersize;
public static int bottombordersize;

public static String language;
public static long firstinstalltime;
public static long lasticonload;
/**
 * Shared item list; null until ReadPrefs, GetAppsFromIntent or ReadPrefsFromIntent creates it, and
 * the lookup methods below index it directly, so they need it non-null.
 */
public static ArrayList<OneApp> appslist;

public static boolean autodarkmode;
public static boolean usebackgroundcolor;
public static boolean backgroundalt;
static boolean onlyinportrait;
public static int itemtransp;
public static int backgroundcolor;
public static int menucolor;
public static int textcolor;
public static int outlinecolor;
public static int bottombarcolor;
public static int bottomoutlinecolor;
public static int menucolordark;
public static int textcolordark;
public static int outlinecolordark;
/**
 * Set to true by HideToIcon once the "click to show" notification is posted.
 */
public static boolean appishidden;
public static boolean usesystembackground;
public static boolean landscape;
public static LauncherView launcherView;

public static boolean lefthanded;
public static boolean thinlook;
public static int roundcorners;

public static int position;
/**
 * Working position and size; SavePrefs stores posx, posy and sizeratio under the portrait or
 * landscape keys depending on its position_type argument.
 */
public static float posx=0;
public static float posy=0;
public static float sizeratioL=0;
public static float sizeratioP=0;

/**
 * Cache for the default contact picture, filled on the first call to GetUnknowContactBitmap and
 * returned unchanged after that.
 */
static Bitmap unknownbitmap;
public static final String  BACKUPDIRNAME="PullMeAppBackup";
/**
 * Saved by SavePrefs under "badgingsupported"; -1 is the value used until something else sets it.
 */
static int badgingsupported = -1;

public static float posxL=0.50f;
public static float posyL=0.50f;
public static float posxP=0.50f;
public static float posyP=0.50f;
public static float sizeratio=0.10f;
/**
 * Upper bound on stored list entries; the save loops stop here and the read loops never look past
 * this index.
 */
static final int MAXAPPS = 128;
/**
 * Holds only the night bits of the configuration uiMode, as set by getCurrentNightMode.
 */
public static int currentNightMode;
public static boolean forcedarktheme;

public static Camera cam=null;
/**
 * Opens the system recents screen by starting the system UI activity directly; the class name
 * depends on whether the device runs API 21 or later. Returns true only when startActivity did not
 * throw.
 */
public static boolean showRecents1(Context c)
    {
    boolean ret=false;
    try {
    Intent i = new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
    String str="com.android.systemui.recent.RecentsActivity";
    if (Build.VERSION.SDK_INT >= 21) str="com.android.systemui.recents.RecentsActivity";
    i.setComponent(new ComponentName("com.android.systemui", str));
    // NEW_TASK is needed because the Context passed in may not be an Activity;
    // EXCLUDE_FROM_RECENTS keeps the recents screen itself out of the list.
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      c.startActivity(i);
    ret=true;
    }catch (Exception e){}
    return ret;
    }

/**
 * Second way to show recents, through the hidden status bar service reached by reflection: it gets
 * the "statusbar" binder, finds the interface class from its descriptor, wraps the binder with
 * asInterface and calls toggleRecentApps. Any failure along the way (missing class, method or
 * permission) is caught and reported as false.
 */
public static boolean showRecents2(Context c)
    {
    boolean ret=true;
    try{
    Class serviceManager = Class.forName("android.os.ServiceManager");
    Method getService = serviceManager.getMethod("getService", String.class);
    Object statusBarBinder = getService.invoke(serviceManager, "statusbar"); 
    Class statusBarClass = Class.forName(((IBinder)statusBarBinder).getInterfaceDescriptor());
    // asInterface is looked up on the first public member class of the interface, which is where
    // the binder wrapper is expected to live; if that class order differs, the call throws and the
    // method returns false.
    Object statusBar = statusBarClass.getClasses()[0].getMethod("asInterface", IBinder.class).invoke(null, statusBarBinder);
    Method showRecentApps = statusBarClass.getMethod("toggleRecentApps");
    showRecentApps.setAccessible(true);
    showRecentApps.invoke(statusBar);
    }catch (Exception e){ret=false;}
    return ret;
    }

/**
 * Masks uiMode down to its night bits. Example: uiMode 0x21 (normal type plus night yes) masked
 * with 0x30 gives 0x20, so forcedarktheme becomes true; 0x11 gives 0x10 (night no) and false.
 */
static void getCurrentNightMode(Context mContext)
    {
	Configuration config = mContext.getResources().getConfiguration();
	currentNightMode = config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
	forcedarktheme=(currentNightMode & Configuration.UI_MODE_NIGHT_YES) != 0;
	return;
    }


/**
 * Decides fullversion from the separate unlock package. A non-negative checkSignatures result
 * (which covers a match) sets it; then the unlocker's first signature hash is compared, and if
 * that does not match, the unlock package must have been installed by one of the two store
 * installer packages, otherwise a toast is shown and fullversion is cleared. When the unlocker is
 * not accepted by signature, the app's own first install time is recorded instead. fullversion is
 * only ever set true here, so a true value from an earlier call stays unless a later step clears
 * it.
 */
@SuppressLint("NewApi")
public static void CheckFullVersion(Context context)
    {
	final String packagename=context.getPackageName();
	final String fullpackagename="com.meltara.pullmeappunlock";
	PackageManager pm=context.getPackageManager();
	int xsig = pm.checkSignatures(packagename, fullpackagename);
	if (xsig>=0) fullversion=true;
	if (fullversion) {
		PackageInfo pinfo;
		try {
			pinfo = context.getPackageManager().getPackageInfo(fullpackagename, PackageManager.GET_SIGNATURES);
			// A null PackageInfo means the unlock package cannot be inspected, so the full version
			// is dropped.
			if (pinfo==null) {fullversion=false; return;}
			Signature[] signatures = pinfo.signatures;
			// a matching unlocker signature is accepted without checking the installer
			if (signatures!=null && signatures.length!=0 && signatures[0].hashCode()==-1326461005) return;
		} catch (PackageManager.NameNotFoundException e1) {}
		String installername;
		try{
			// The installer lookup throws for a package that is not installed, which also ends in
			// fullversion false.
			installername=pm.getInstallerPackageName(fullpackagename);
		}catch (Exception e){fullversion=false; return;}
		// A null installer (for example a sideloaded unlocker) clears fullversion without showing
		// the toast.
		if (installername!=null) {
			if (!installername.equals(GOOGLEPLAYPACKAGE1) && !installername.equals(GOOGLEPLAYPACKAGE2)) {fullversion=false;Toast.makeText(context, StaticFunctions.GetString(context,R.string.badunlocker), Toast.LENGTH_LONG).show();}
		}else {fullversion=false; return;}
		
		}else {
			// Runs only when the unlock check did not set fullversion; firstInstallTime exists on
			// PackageInfo from API 9, so older devices and lookup failures store 0.
			try {
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(packagename, 0);
				if (pinfo==null || Build.VERSION.SDK_INT < 9) firstinstalltime = 0;
				  else firstinstalltime = pinfo.firstInstallTime;
			} catch (PackageManager.NameNotFoundException e) {firstinstalltime = 0;
			e.printStackTrace();
			}
		}
      return;
    }

static final String PMAUNLOCKNAME = "com.meltara.pullmeappunlock";
static final String GOOGLEPLAYPACKAGE1 = "com.android.vending";
static final String GOOGLEPLAYPACKAGE2 = "com.google.android.feedback";
/**
 * Store link to the unlock package, built from PMAUNLOCKNAME.
 */
static final String FULLVERSIONURL = "market://details?id="+PMAUNLOCKNAME;
/**
 * Schedules, or cancels, a one-shot CHECKSERVICE broadcast to PullMeAppReceiver. updateinterval is
 * in seconds: 60 fires at now plus 60000 ms. The product is an int, so values above 2147483
 * seconds overflow. An RTC alarm does not wake the device; it is delivered once the device is
 * awake.
 */
static void SetUpdateIntent(Context context, boolean cancel, int updateinterval)
    {
    Intent intent = new Intent(context, PullMeAppReceiver.class);
    intent.setAction("CHECKSERVICE");
    // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this broadcast, so at most one
    // pending check exists after each call.
    PendingIntent pendingIntent=PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    // With cancel set, the freshly made PendingIntent is cancelled as well, leaving no live one
    // for this action and so no alarm that can deliver.
    if (cancel) {pendingIntent.cancel();}
    else {AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis()+updateinterval*1000, pendingIntent);}
	return;
	}


/**
 * Sets text on a child TextView found by id, or on cv itself when id is 0, in which case cv must
 * be a TextView or the cast throws. Null or empty text leaves the current text as it is.
 */
public static void SetItemText(View cv,int id,String text)
{
if (cv==null) return;
TextView myTextView;
if (id!=0) myTextView = cv.findViewById(id);
  else myTextView = (TextView) cv;
if (myTextView==null || text==null || text.length()<=0) return;
myTextView.setText(text);
return;
}

/**
 * Divides by the density scale (densityDpi over 160). Example: 300 px at 480 dpi gives 300 / 3 =
 * 100 dp.
 */
public static float convertPixelsToDp(float px, Context context){
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    float dp = px / (metrics.densityDpi / 160f);
    return dp;
}
/**
 * Multiplies by densityDpi / 160 and rounds. Example: 8 dp at 420 dpi is 8 * 2.625 = 21 px.
 */
public static int convertDpToPixels(Context context, int dp)
{
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    return Math.round(dp * (metrics.densityDpi / 160f));
}

public static void SetViewVisibility(View cv,int id,int visibility)
    {
	if (cv==null) return;
	View view=cv.findViewById(id);
	if (view!=null) view.setVisibility(visibility);
	}
/**
 * Starts PullMeAppService, adding AUTOSTART=true only for the "PMA.SHOWMENU" action; the action
 * string itself is not put on the intent. From API 26 it uses startForegroundService, which
 * requires the service to call startForeground soon after starting.
 */
@TargetApi(Build.VERSION_CODES.O)
public static void RunPMAService(Context context, String action)
{
Intent serviceintent=new Intent(context,PullMeAppService.class);
if (action!=null && action.equals("PMA.SHOWMENU")) serviceintent.putExtra("AUTOSTART", true);
if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) context.startService(serviceintent);
else
  context.startForegroundService(serviceintent);
return;
}

/**
 * Creates a silent channel only when none with this id exists; an existing channel is left as it
 * is, so changed arguments do not reach channels already created. A non-zero color turns on the
 * notification light with the alpha forced to fully opaque; 0 turns lights off.
 */
@SuppressLint("NewApi")
static void SetNewNotificationChannel(Context context,NotificationManager nm,String name,int description,int color,boolean vibrate,int importance){
	NotificationChannel mChannel = nm.getNotificationChannel(name);
	if (mChannel == null) {
    	  mChannel = new NotificationChannel(name,StaticFunctions.GetString(context,description), importance);
    	  mChannel.enableVibration(vibrate);
    	  mChannel.setSound(null, null);
    	  if (color != 0){mChannel.enableLights(true);mChannel.setLightColor(0xff000000|color);}
		  else mChannel.enableLights(false);
    	  nm.createNotificationChannel(mChannel);
    	  }
	return;
}

/**
 * Creates the two low-importance channels used by the notifications below; on API 26 and later
 * this must run before any notification is posted to "channel_app".
 */
@SuppressLint("NewApi")
public static void CreateNotificationChannels(Context context)
{
if (Build.VERSION.SDK_INT<26) return;
NotificationManager nm=context.getSystemService(NotificationManager.class);
SetNewNotificationChannel(context, nm,"channel_app",R.string.app_name,0,false,NotificationManager.IMPORTANCE_MIN);
SetNewNotificationChannel(context, nm,"channel_service",R.string.pmaservice,0,false,NotificationManager.IMPORTANCE_MIN);
}

/**
 * Crops the bitmap to a square of its shorter side, taken from the top-left corner, and clips it
 * to a circle (roundimage) or to a rounded rectangle with corner radius pixels. Example: 120x80
 * becomes an 80x80 image from the left 80 columns. The mask shape is drawn in backgroundColor,
 * then SRC_IN draws the source only where the mask is, so only the alpha of backgroundColor
 * affects the result.
 */
public static Bitmap getRoundedBitmap(Bitmap bitmap, int pixels, int backgroundColor, boolean roundimage) {

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    if (width<=height) height=width;
    else width=height;

    Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    final Paint paint = new Paint();
    final Rect rect = new Rect(0, 0, width, height);
    final RectF rectF = new RectF(rect);
    final float roundPx = pixels;
    
    paint.setAntiAlias(true);
    // The output starts fully transparent so everything outside the mask stays transparent.
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(backgroundColor);

    // In circle mode the pixels radius is not used.
    if (!roundimage) canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
     else
    	canvas.drawArc(rectF, 0f, 360f, true, paint);

    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, rect, rect, paint);

    return output;
}
/**
 * Posts a notification whose tap sends the PMA.SHOWFROMAOD broadcast to PullMeAppReceiver, using
 * the caller's id so it can later be replaced or cancelled. On API 26 and later the builder needs
 * the "channel_app" channel; older versions use the compat builder. It always returns true, even
 * when notify threw.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.O)
public static boolean ShowInstantStartMenu(Context context,int NOTIFYID)
{
Intent intent=new Intent(context, PullMeAppReceiver.class);
Notification note;
intent.setAction("PMA.SHOWFROMAOD");
PendingIntent pendingintent=PendingIntent.getBroadcast(context,0, intent,0);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
     {
      Notification.Builder builder=new Notification.Builder(context,"channel_app"); 
      builder.setSmallIcon(R.drawable.ic_launcher_bw);
      builder.setContentTitle(StaticFunctions.GetString(context, R.string.app_name));
      builder.setContentText(StaticFunctions.GetString(context,R.string.showmenu));
      builder.setAutoCancel(true);
      builder.setContentIntent(pendingintent);
      note=builder.build();
     }
     else{
    	 NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.ic_launcher_bw);
            builder.setContentTitle(StaticFunctions.GetString(context, R.string.app_name));
            builder.setContentText(StaticFunctions.GetString(context, R.string.showmenu));
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingintent);
            note=builder.build();
     }
     // The flags field is replaced with just FLAG_NO_CLEAR, so "clear all" does not remove the
     // notification.
     note.flags=Notification.FLAG_NO_CLEAR;
     NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
     try{nm.notify(NOTIFYID,note);}catch (Exception e){e.printStackTrace();}
	return true;
}

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.O)
public static boolean ShowFlashlightIcon(Context context)
{
Intent intent=new Intent("PULLMEAPP_FLASHLIGHTOFF");

Notification note;
PendingIntent istop=PendingIntent.getBroadcast(context, 0, intent, 0);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
     {
      Notification.Builder builder=new Notification.Builder(context,"channel_app"); 
      builder.setSmallIcon(R.drawable.flashlight);
      builder.setContentTitle(StaticFunctions.GetString(context, R.string.app_name));
      builder.setContentText(StaticFunctions.GetString(context,R.string.clicktoflashlightoff));
      builder.setAutoCancel(false);
      builder.setContentIntent(istop);
      builder.setDeleteIntent(istop);
      note=builder.build();
     }
     else{
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.flashlight);
        builder.setContentTitle(StaticFunctions.GetString(context, R.string.app_name));
        builder.setContentText(StaticFunctions.GetString(context, R.string.clicktoflashlightoff));
        builder.setAutoCancel(false);
        builder.setContentIntent(istop);
        builder.setDeleteIntent(istop);
        note=builder.build();
     }
     note.flags=Notification.FLAG_NO_CLEAR;
     NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
     try{nm.notify(1,note);}catch (Exception e){e.printStackTrace();}
	return true;
}

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.O)
public static boolean HideToIcon(Context context)
{
Intent intent=new Intent("PULLMEAPP");
Notification note;

PendingIntent istop=PendingIntent.getBroadcast(context, 1,intent,0);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
     {
      Notification.Builder builder=new Notification.Builder(context,"channel_app");
      builder.setSmallIcon(R.drawable.smallicon);
      builder.setContentTitle(StaticFunctions.GetString(context, R.string.app_name));
      builder.setContentText(StaticFunctions.GetString(context,R.string.clicktoshow));
      builder.setAutoCancel(false);
      builder.setContentIntent(istop);
      builder.setDeleteIntent(istop);
      note=builder.build();
     }
     else{
    	 NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
         builder.setSmallIcon(R.drawable.smallicon);
         builder.setContentTitle(StaticFunctions.GetString(context, R.string.app_name));
         builder.setContentText(StaticFunctions.GetString(context, R.string.clicktoshow));
         builder.setAutoCancel(false);
         builder.setContentIntent(istop);
         builder.setDeleteIntent(istop);
         note=builder.build();
     }
     note.flags=Notification.FLAG_NO_CLEAR;
     NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
     try{nm.notify(0,note);}catch (Exception e){e.printStackTrace();}
    appishidden=true;
	return true;
}



/**
 * Loads a contact's photo by contact id and returns it as a circle; -1 means "no contact" and
 * always gives null. When there is no photo or it cannot be decoded, the shared default picture is
 * returned only if getdefaultifnull is set, otherwise null.
 */
public static Bitmap GetPersonBitmap(Context context,long personid, boolean getdefaultifnull)
{Bitmap retbit = null;
if (personid!=-1)
{
Uri contactdatauri = android.provider.ContactsContract.Contacts.CONTENT_URI;
Uri name=ContentUris.withAppendedId(contactdatauri, personid);
ContentResolver cr=context.getContentResolver();
InputStream input=null;
try{
input=ContactsContract.Contacts.openContactPhotoInputStream(cr, name);
}catch (Exception e){input=null;}
if (input!=null)
  {
	Bitmap contactPhoto = BitmapFactory.decodeStream(input);
    try {
		input.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
	if (contactPhoto!=null)
	    {
		// The radius 4 is not used because the photo is cut to a full circle.
		contactPhoto=getRoundedBitmap(contactPhoto, 4, Color.rgb(255, 255, 255) ,true);
		retbit=contactPhoto;
		}
  }
if (retbit==null && getdefaultifnull) retbit=GetUnknowContactBitmap(context);
}
return retbit;}

/**
 * Decodes and rounds the default contact picture once and keeps it in unknownbitmap; every later
 * call returns that same Bitmap object, so callers must not recycle or draw into it.
 */
static Bitmap GetUnknowContactBitmap(Context context)
{Bitmap retbit;
if (unknownbitmap!=null) retbit=unknownbitmap;
else{
	
	int id=R.drawable.ic_contact_picture;
	Bitmap contactPhoto = BitmapFactory.decodeResource(context.getResources(), id);
    contactPhoto=getRoundedBitmap(contactPhoto, 4, Color.rgb(255, 255, 255) ,true);
    retbit=contactPhoto;
    unknownbitmap=contactPhoto;
	}
return retbit;}

/**
 * Applies the stored language to this Context's resources: "auto" uses the device default locale,
 * anything else is used as a language code. A null language skips the change.
 */
static void ChangeLanguage(Context context)
{if (language!=null)
    {
	Resources res = context.getResources();
    // Change locale settings in the app.
    DisplayMetrics dm = res.getDisplayMetrics();
    android.content.res.Configuration conf = new android.content.res.Configuration();
    if (language.compareTo("auto")==0) conf.locale = Locale.getDefault();
    else conf.locale = new Locale(language);
    res.updateConfiguration(conf, dm);
    }
}


public static void CloseLauncherView()
{
	if (launcherView!=null) launcherView.ScrollView(false);
}

/**
 * Builds the broadcast action name; preview mode appends "P", giving "SLIDELAUNCHERCOMPLETEP".
 */
static String GetLauncherAction(boolean preview)
{
String ACTION="SLIDELAUNCHERCOMPLETE";
if (preview) ACTION+="P";
return ACTION;
}


/**
 * Maps a vertical touch position in the launcher view to an item. Items whose position equals type
 * are used, or the whole list when none match. The usable band runs from toplimit to displayheight
 * minus bottomlimit. Example: toplimit 100, displayheight 1100, bottomlimit 100 and 6 items: y 550
 * gives ceil(450/900*6 - 1) = 2, and y 551 gives 3. Touches above toplimit or below the band minus
 * cornersize return null, as does a null view. appslist must be non-null and non-empty.
 */
public static OneApp GetSlideLauncherItem(float positiony,int type,LauncherView ll)
{
OneApp oa=null;
if (ll != null)
  {ArrayList<OneApp> lst=new ArrayList<OneApp>();
   for (int i=0;i<appslist.size();i++)
   {OneApp oa1=appslist.get(i);
	if (oa1.position==type) lst.add(oa1);
	}
   if (lst.size()==0) lst=appslist;
   int number=(int) Math.ceil(((positiony-ll.toplimit)/(ll.displayheight-ll.toplimit-ll.bottomlimit)*lst.size())-1);
   if (number>lst.size()-1) number=lst.size()-1;
   if (positiony<ll.toplimit || positiony>(ll.displayheight-ll.bottomlimit-ll.cornersize)) oa=null;
   else{
   // At exactly toplimit the formula gives -1, which is raised to the first item.
   if (number<0) number=0;
   oa=lst.get(number);
   }
  }
return oa;
}

/**
 * Internal tool ids; the five arrays that follow are parallel to this one and indexed by the same
 * tool number, so an entry added here must be added at the same index in each of them.
 */
static final String[] internaltools={"com.pullmeapp.settings","com.pullmeapp.wifi","com.pullmeapp.bluetooth","com.pullmeup.bluetoothonoff","com.pullmeapp.nfc","com.pullmeapp.wifionoff","com.pullmeapp.homebutton","com.pullmeapp.battery","com.pullmeapp.airplane","com.pullmeapp.light"};
static final int[] internaltoolsnames={R.string.settingsitem,R.string.wifisettings,R.string.bluetooth,R.string.bluetoothonoff,R.string.nfc,R.string.wifionoff,R.string.home,R.string.batterysettings,R.string.airplanesettings,R.string.light};
static final int[] internaltoolscolors={R.color.settingscolor,R.color.wificolor,R.color.bluetoothcolor,R.color.settingscolor,R.color.nfccolor,R.color.wificolor,R.color.homebuttoncolor,R.color.batterycolor, R.color.airplanecolor, R.color.lightcolor};
static final int[] internaltoolsicons={R.drawable.ic_launcher,R.drawable.wifi,R.drawable.bluetooth,R.drawable.bluetooth,R.drawable.nfc,R.drawable.wifi,R.drawable.home,R.drawable.battery,R.drawable.airplane,R.drawable.flashlight};
// API level per tool: positive = minimum, negative = maximum, 0 = any
static  final int[] internaltoolsapis={0,0,0,0,16,-28,0,22,3,23};
/**
 * Tools marked false are skipped only when the list is first seeded; AddInternalTools with
 * isfirstinit false can still add them.
 */
static final boolean[] usedinternaltools={true,true,false,true,false,false,false,true,true,true};

/**
 * Renames every internal tool entry to its string resource in the current language, so a language
 * change also updates stored names. Items that are not internal tools are left alone.
 */
public static void CheckInternalToolsNames(Context context)
{if (appslist==null || appslist.size()==0) return;
int i,j;
for (i=0;i<appslist.size();i++)
  {OneApp oa=appslist.get(i);
   j=GetInternalToolNumber(oa.packagename);
   if (j==-1) continue;
   if (!StaticFunctions.GetString(context,internaltoolsnames[j]).equals(oa.name)) oa.name=StaticFunctions.GetString(context,internaltoolsnames[j]);
  }
}

/**
 * Same index formula as GetSlideLauncherItem but with explicit limits and without the lower bound
 * or band checks, so a position above toplimit returns a negative number. The upper end is capped
 * at the last index.
 */
public static int GetSlideLauncherItemNumber(float positiony,int position,int bottomlimit,int toplimit,int screenheight)
{
ArrayList<OneApp> lst=new ArrayList<OneApp>();
for (int i=0;i<appslist.size();i++)
{OneApp oa1=appslist.get(i);
 if (oa1.position==position) lst.add(oa1);
}
if (lst.size()==0) lst=appslist;
int number=(int) Math.ceil(((positiony-toplimit)/(screenheight-toplimit-bottomlimit)*lst.size())-1);
if (number>lst.size()-1) number=lst.size()-1;
  return number;
}



/**
 * Returns the label of an installed, enabled app, or null when the package is missing, disabled or
 * has no label.
 */
static public String GetAppName(Context context,String pname)
{
PackageManager pm=context.getPackageManager();
ApplicationInfo ai = null;
String apptempname=null;
try {
	ai = pm.getApplicationInfo(pname, 0);
} catch (Exception e) {
	return apptempname;
}
if (ai!=null && ai.enabled==true) {
CharSequence cs=pm.getApplicationLabel(ai);	
if (cs!=null) apptempname=cs.toString();
}
return apptempname;
}

/**
 * Returns the app icon, or null when the package is not found or loading it runs out of memory.
 */
public static Drawable GetAppIcon(Context context,String pname)
{
PackageManager pm=context.getPackageManager();
Drawable icon=null;
ApplicationInfo ai = null;
try {
	ai = pm.getApplicationInfo(pname, 0);
	if (ai==null) return icon;
} catch (PackageManager.NameNotFoundException e){e.printStackTrace();return icon;}
try{
 icon=pm.getApplicationIcon(ai);
}catch (OutOfMemoryError e){icon=null; e.printStackTrace();}
return icon;
}

/**
 * A BitmapDrawable hands back its own bitmap; other drawables are drawn into a new bitmap at their
 * intrinsic size, which throws when that size is not positive, as with drawables that have none.
 */
public static Bitmap drawableToBitmap(Drawable icon) 
{
    Bitmap mutableBitmap = null;

    if (icon instanceof BitmapDrawable) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable)icon;
        mutableBitmap = bitmapDrawable.getBitmap();
    }
    else {
      mutableBitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas=new Canvas(mutableBitmap);
        icon.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
        icon.draw(canvas);
    }        

    return mutableBitmap;

}

/**
 * Returns an opaque average color of the icon, or gray (100,100,100) when there is no icon.
 */
static int GetColorFromIcon(Drawable icon)
{
int rgb=Color.rgb(100,   100, 100);
if (icon!=null)
{
  Bitmap iconbitmap=drawableToBitmap(icon);
  // scaling to a single pixel gives the average colour
  if (iconbitmap!=null) iconbitmap=Bitmap.createScaledBitmap(iconbitmap, 1, 1, true);
  if (iconbitmap!=null) rgb=iconbitmap.getPixel(0, 0)|0xFF000000;
  
}
return rgb;
}


/**
 * Writes list items as extras NAME0, PACKAGE0, COLOR0 and so on, with a running index that counts
 * only written items; type -1 takes every position. Example: positions [0, 1, 0] with type 0 write
 * items 0 and 2 as index 0 and 1. No end marker is written; GetAppsFromIntent stops at the first
 * missing NAME. With onlyselected, icons are loaded and colors recomputed for non-internal items
 * before writing.
 */
static void SaveAppsToIntent(Context context,Intent intent,ArrayList<OneApp> lst,int type,boolean onlyselected)
{
if (lst==null) return;
int j=0;
for (int i=0;i<lst.size();i++)
{OneApp oi=lst.get(i);
 boolean toadd=false;
 if ((onlyselected && oi.selected) || !onlyselected) toadd=true;
 int oitype=oi.position;
 if (!toadd || (type!=oitype && type!=-1)) continue;
String sid=Integer.toString(j);
intent.putExtra("NAME"+sid, oi.name);
intent.putExtra("PACKAGE"+sid, oi.packagename);
if (onlyselected){
	                 StaticFunctions.LoadItemIcon(context, oi, true);
	                 if (GetInternalToolNumber(oi.packagename)==-1) oi.color=GetColorFromIcon(oi.icon);
                 }
intent.putExtra("COLOR"+sid, oi.color);
intent.putExtra("PERSON"+sid, oi.person);
intent.putExtra("POSITION"+sid, oi.position);
intent.putExtra("TYPE"+sid, oi.type);
j++;
}
return;
}

public static int convertDpToPixel(Context context, float dp) {
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    float px = dp * (metrics.densityDpi / 160f);
    return Math.round(px);
}
/**
 * Returns a new list holding the same OneApp objects whose position equals type, so changes to an
 * item show in both lists; a null source gives null.
 */
public static ArrayList<OneApp> InitAppList(Context context,int type,ArrayList<OneApp> olddimensions)
{
OneApp oitem=null;if (olddimensions==null) return null;
ArrayList<OneApp> lst=new ArrayList<OneApp>();
for (int i=0;i<olddimensions.size();i++)
{oitem=olddimensions.get(i);
 if (oitem.position!=type) continue;
  lst.add(oitem);
}
return lst;
}

/**
 * Returns the index into the internal tool tables, or -1 for other packages; packagename must not
 * be null because compareTo throws on null.
 */
public static int GetInternalToolNumber(String packagename)
{
for (int i=0;i<internaltools.length;i++)
{if (internaltools[i].compareTo(packagename)==0) return i;}
return -1;
}

/**
 * True only when an item has both the same package name and the same position, so one app may
 * appear once per position.
 */
static boolean ExistsPackageInAppsList(ArrayList<OneApp> lst,String packagename,int pos)
{boolean exists=false;
if (lst==null || lst.size()==0 || packagename==null) return exists;
for (int i=0;i<lst.size();i++)
{OneApp oitem=lst.get(i);
 if (oitem.packagename.compareTo(packagename)==0 && oitem.position==pos) return true;
}
return exists;
}
/**
 * Reads a setting stored as a string and parses it as an int widened to long. A missing or
 * unparsable value falls back to parsing defvalue. Example: stored "abc" with default "30" gives
 * 30. defvalue must itself be an integer string, or the fallback parse throws.
 */
static long GetPrefsLong(SharedPreferences sharedprefs,String name,String defvalue)
{long ret=0;
String vl=defvalue;
try{
vl=sharedprefs.getString(name, defvalue);
}catch (Exception e){vl=defvalue;}
try{
ret=Integer.parseInt(vl);
}catch (Exception e){ret=Integer.parseInt(defvalue);}
return ret;
}

/**
 * Loads every setting from the default SharedPreferences, with defaults for missing keys, and
 * refreshes the night mode first. appslist is built only while it is null, so later calls keep the
 * list in memory. On first run the list is seeded before stored entries are appended: internal
 * tools, then known apps, then installed apps up to 15 items.
 */
public static void ReadPrefs(Context context)
{
SharedPreferences sharedprefs=PreferenceManager.getDefaultSharedPreferences(context);
getCurrentNightMode(context);
language=sharedprefs.getString("language","auto");
firstrun=sharedprefs.getBoolean("firstrun",true);
slidelauncherheight=sharedprefs.getInt("slidelauncherheight",35);
if (slidelauncherheight<10) slidelauncherheight=10;
// Border and corner defaults are 8 dp in pixels for this display.
int bordersize=convertDpToPixel(context,8f);
sidebordersize=sharedprefs.getInt("sidebordersize",bordersize);
bottombordersize=sharedprefs.getInt("bottombordersize",bordersize);
roundcorners=sharedprefs.getInt("roundcorners",bordersize);
itemtransp=sharedprefs.getInt("itemtransp",90);
ledflashalt=sharedprefs.getBoolean("ledflashalt",false);

showbatterylevel=sharedprefs.getBoolean("showbatterylevel",true);
showroundbatterylevel=sharedprefs.getBoolean("showroundbatterylevel",true);
nobottom=sharedprefs.getBoolean("nobottom",false);
bottom=sharedprefs.getBoolean("bottom",!nobottom);
roundshadow=sharedprefs.getBoolean("roundshadow",false);
numericshadow=sharedprefs.getBoolean("numericshadow",false);
backgroundalt=sharedprefs.getBoolean("backgroundalt",false);
onlyinportrait=sharedprefs.getBoolean("onlyinportrait",true);
circcolor=sharedprefs.getInt("circcolor",Color.parseColor("#33B5E5"));
battlevelcolor=sharedprefs.getInt("battlevelcolor",Color.parseColor("#FFFFFF"));
batttempcolor=sharedprefs.getInt("batttempcolor",Color.parseColor("#37B758"));
showbattery=sharedprefs.getBoolean("showbattery",true);
showpercents=sharedprefs.getBoolean("showpercents",false);
circularcolor=sharedprefs.getBoolean("circularcolor",true);
stroke=sharedprefs.getBoolean("stroke",true);
circlesamesize=sharedprefs.getBoolean("circlesamesize",false);
tempshadow=sharedprefs.getBoolean("tempshadow",false);

swipebegin=sharedprefs.getInt("swipebegin",80);
backgroundcolor=sharedprefs.getInt("backgroundcolor",Color.rgb(000, 000, 000));
usebackgroundcolor=sharedprefs.getBoolean("usebackgroundcolor",false);
menucolor=sharedprefs.getInt("menucolor",Color.argb(200, 255, 255, 255));
textcolor=sharedprefs.getInt("textcolor",Color.argb(250, 20, 20, 20));
outlinecolor=sharedprefs.getInt("outlinecolor",Color.argb(50,  0, 0, 0));
bottombarcolor=sharedprefs.getInt("bottombarcolor",Color.rgb(255, 255, 255));
bottomoutlinecolor=sharedprefs.getInt("bottomoutlinecolor",Color.argb(150,  30, 30, 30));
menucolordark=sharedprefs.getInt("menucolordark",Color.argb(200, 000, 000, 000));
textcolordark=sharedprefs.getInt("textcolordark",Color.argb(250, 240, 240, 240));
outlinecolordark=sharedprefs.getInt("outlinecolordark",Color.argb(50,  100, 100, 100));
autodarkmode=sharedprefs.getBoolean("autodarkmode",true);

toucharea=sharedprefs.getInt("toucharea",convertDpToPixel(context, 8f));
if (toucharea<4) toucharea=4;
sidetouchareawidth=sharedprefs.getInt("sidetouchareawidth",toucharea);
// Defaults follow toucharea: the side area is as wide as it and twice as tall.
sidetouchareaheight=sharedprefs.getInt("sidetouchareaheight",toucharea*2);
usesystembackground=sharedprefs.getBoolean("usesystembackground",true);
showbatterytemp=sharedprefs.getBoolean("showbatterytemp",false);

lefthanded=sharedprefs.getBoolean("lefthanded",false);
thinlook=sharedprefs.getBoolean("thinlook",true);
posxL=sharedprefs.getFloat("posxL",0.50f);
posyL=sharedprefs.getFloat("posyL",0.50f);
posxP=sharedprefs.getFloat("posxP",0.50f);
posyP=sharedprefs.getFloat("posyP",0.50f);
sizeratioL=sharedprefs.getFloat("sizeratioL",0.07f);
sizeratioP=sharedprefs.getFloat("sizeratioP",0.07f);
    if (appslist==null)
    {appslist=new ArrayList<OneApp>();
     if (firstrun)
    {AddInternalTools(context,appslist,0,true);
     AddFirstApps(context,appslist,0);
     AddInstalledApps(context,appslist,0);
    }
    // Reads entries until the first missing or empty APPNAME, the end marker SavePrefs writes, or
    // MAXAPPS.
    for (int i=0;i<MAXAPPS;i++)
    {
     String appname=sharedprefs.getString(String.format("APPNAME%d", i), null);
     if (appname==null || appname.compareTo("")==0) break;
     OneApp oneitem=new OneApp();
     oneitem.name=appname;
     oneitem.packagename=sharedprefs.getString(String.format("PACKAGENAME%d", i), null);
     oneitem.color=sharedprefs.getInt(String.format("COLOR%d", i), 0);
     oneitem.position=sharedprefs.getInt(String.format("POSITION%d", i), 0);
     oneitem.person=sharedprefs.getInt(String.format("PERSON%d", i), 0);
     oneitem.type=sharedprefs.getInt(String.format("TYPE%d", i), 0);
   StaticFunctions.LoadItemIcon(context, oneitem, true);
   appslist.add(oneitem);
    }
    }
return;
}

/**
 * Rebuilds items from the NAME/PACKAGE/COLOR/... extras written by SaveAppsToIntent, appending to
 * appslist or replacing it when override is set. The loop has no upper bound and stops at the
 * first missing NAME; a missing color becomes light gray.
 */
static void GetAppsFromIntent(Context context,Intent intent,boolean override,int type)
{
int i;
String sid,PackageName,name;
int color=0;
if (intent==null) return;
if (appslist==null) appslist=new ArrayList<OneApp>();
else if (override) appslist.clear();
for (i=0;;i++)
{
 sid=Integer.toString(i);
 name=intent.getStringExtra("NAME"+sid);
 if (name==null) break;
 PackageName=intent.getStringExtra("PACKAGE"+sid);
 color=intent.getIntExtra("COLOR"+sid, Color.rgb(200, 200, 200));
 int pos=intent.getIntExtra("POSITION"+sid, 0);
    OneApp oa=new OneApp();
    oa.name=name;
    oa.packagename=PackageName;
    oa.color=color;
    oa.position=pos;
    oa.person=intent.getIntExtra("PERSON"+sid, 0);
    oa.type=intent.getIntExtra("TYPE"+sid, 0);
    StaticFunctions.LoadItemIcon(context, oa, true);
    appslist.add(oa);
}
return;
}
/**
 * Adds non-system apps that have a label and are not already in the list at this position, with
 * icon and icon-based color. It stops once the list would reach 15 items. Example: with 9 items
 * already present, at most 6 are added.
 */
static void AddInstalledApps(Context context,ArrayList<OneApp> applist,int position)
{int i,k;
PackageManager pm = context.getPackageManager();
int listsize=applist.size();
List<ApplicationInfo> installedpackages= pm.getInstalledApplications(PackageManager.GET_META_DATA);
if (installedpackages.size()>0)
{for (i=0,k=0;i<installedpackages.size();i++)
{ApplicationInfo pinfo=installedpackages.get(i);
 String packagename=pinfo.packageName;
 if (packagename==null) continue;
 if ((pinfo.flags&ApplicationInfo.FLAG_SYSTEM)!=0) continue;
 if (ExistsPackageInAppsList(applist,packagename,position)) continue;
 String appname=GetAppName(context,packagename);
 if (appname==null) continue;
 OneApp al=new OneApp();
 al.packagename=packagename;
 al.name=appname;
 al.icon=GetAppIcon(context,packagename);
 al.position=position;
 al.color=GetColorFromIcon(al.icon);
 applist.add(al);
 k++;
 // fill the list up to 15 entries
 if ((k)>=(15-listsize)) break;
}
}
return;
}

/**
 * Adds the internal tools allowed on this API level and not yet present at this position. Each is
 * inserted at index 0, so they end up in reverse table order ahead of existing items. On first
 * init only tools marked in usedinternaltools are added. Duplicate checks read the static
 * appslist, not applist.
 */
@SuppressLint("NewApi")
static void AddInternalTools(Context context,ArrayList<OneApp> applist,int position,boolean isfirstinit)
{
for (int i=0;i<internaltools.length;i++)
{if (isfirstinit==true && usedinternaltools[i]==false) continue;
 if (
		 (internaltoolsapis[i]>0 && Build.VERSION.SDK_INT>=internaltoolsapis[i]) 
		 || (internaltoolsapis[i]<0 && Build.VERSION.SDK_INT<=-internaltoolsapis[i])
		 || internaltoolsapis[i]==0
		 )
 if (ExistsPackageInAppsList(appslist,internaltools[i],position)==false)
 {OneApp oiconfig=new OneApp();
  oiconfig.name=StaticFunctions.GetString(context,internaltoolsnames[i]);
  oiconfig.packagename=internaltools[i];
  // From API 23 the color lookup takes a theme, passed as null here.
  if (Build.VERSION.SDK_INT >= 23) oiconfig.color=context.getResources().getColor(internaltoolscolors[i],null);
  else
	  oiconfig.color=context.getResources().getColor(internaltoolscolors[i]);
  oiconfig.position=position;
  StaticFunctions.LoadItemIcon(context, oiconfig, true);
  applist.add(0,oiconfig);
 }
}
return;
}

/**
 * Adds the installed packages from firstapps in table order, skipping ones without a label.
 */
static void AddFirstApps(Context context,ArrayList<OneApp> applist,int position)
{int k=0;
// The cap works out to 25 - 10 - 1 = 14 added apps.
for (int i=0;i<firstapps.length;i++)
{String appname=GetAppName(context,firstapps[i]);
 if (appname==null) continue;
 OneApp al=new OneApp();
 al.packagename=firstapps[i];
 al.name=appname;
 al.icon=GetAppIcon(context,firstapps[i]);
 al.position=position;
 al.color=GetColorFromIcon(al.icon);
 applist.add(al);
 k++;
 // leave room for the internal tools
 if (k>=(25-internaltools.length-1)) break;
}
return;
}

/**
 * Candidate packages for the first list; only installed, enabled ones with a label are kept.
 */
static final String[] firstapps={
	  
	 "com.android.camera",
	 "com.android.browser",
	 "com.android.deskclock",
	 "com.android.gallery",
	 "com.android.settings",
	 "com.whatsapp",
	 "com.google.android.youtube",
	 "com.android.email",
	 "com.sec.android.app.camera",
	 "com.google.android.apps.plus",
	 "com.facebook.katana",
	 "com.snapchat.android",
	 "com.google.android.keep",
	 "com.android.contacts",
	 "com.google.android.apps.maps",
	 "com.android.vending",
	 "com.shazam.android",
	 "com.instagram.android",
	 "com.facebook.orca",
	 "com.viber.voip",
	 "com.facebook.lite",
	 "com.dropbox.android",
	 "com.google.android.gm",
	 "com.google.android.apps.inbox",
	 "com.meltara.smartnotify",
	  };


static final String[] prefskeys={
	       "texttransparency",
	       "effectlimit",
	       "slidelauncherheight",
	       "swipebegin",
	       "sltransparency",
	       "toucharea",
	       "sidetouchareaheight",
	       "sidetouchareawidth",
	       "itemtransp",
	       "sidebordersize",
	       "bottombordersize",
	       "roundcorners"
	       };
/**
 * Format string for each key in prefskeys at the same index, used to add a unit to the value
 * shown.
 */
static final int[] prefskeystexts={
	       R.string.prefspercents,
	       R.string.prefspercents,
	       R.string.prefspercents,
	       R.string.prefspercents,
	       R.string.prefspercents,
	       R.string.prefsdp,
	       R.string.prefspercents,
	       R.string.prefspixels,
	       R.string.prefspixels,
	       R.string.prefspixels,
	       R.string.prefspixels,
	       R.string.prefspixels
	      };

/**
 * Formats text with the unit string for the named setting; unknown names return text unchanged and
 * null returns "". Example: "toucharea" with "8" is formatted with the dp string.
 */
static String GetKeysText(Context context,String name,String text)
{	
if (text==null) return text="";	
for (int i=0;i<prefskeys.length;i++)
  {if (prefskeys[i].compareTo(name)==0) {text=String.format(StaticFunctions.GetString(context,prefskeystexts[i]),text);break;}
  }
return text;
}


/**
 * Returns the light or dark text color resource.
 */
static int GetTextColor(Context context,boolean usedarktheme)
{int textcolorid=R.color.textcolorlight;
if (usedarktheme) textcolorid=R.color.textcolordark;
return context.getResources().getColor(textcolorid);
}

/**
 * Copies the main appearance settings and, when asked, up to MAXAPPS list items into extras using
 * the same APPNAME%d keys as SharedPreferences. Nothing at all is written while appslist is null,
 * even without the list.
 */
public static void SavePrefsToIntent(Context context,Intent intent,boolean withapplist)
{
if (appslist==null || intent==null) return;
int i;
intent.putExtra("ISFULL", fullversion);
intent.putExtra("LAUNCHERHEIGHT", slidelauncherheight);
intent.putExtra("LANGUAGE", language);
intent.putExtra("NOBOTTOM", nobottom);
intent.putExtra("TEXTCOLOR", textcolor);
intent.putExtra("MENUCOLOR", menucolor);
intent.putExtra("OUTLINECOLOR", outlinecolor);
intent.putExtra("SIDEBORDERSIZE", sidebordersize);
intent.putExtra("BOTTOMBORDERSIZE", bottombordersize);

if (withapplist){
int applistsize=appslist.size();
  if (applistsize>MAXAPPS) applistsize=MAXAPPS;
for (i=0;i<applistsize;i++)
{
OneApp al=appslist.get(i);
intent.putExtra(String.format("APPNAME%d", i), al.name);
intent.putExtra(String.format("PACKAGENAME%d", i), al.packagename);
intent.putExtra(String.format("COLOR%d", i), al.color);
intent.putExtra(String.format("POSITION%d", i), al.position);
intent.putExtra(String.format("PERSON%d", i), al.person);
intent.putExtra(String.format("TYPE%d", i), al.type);
}
// empty name marks the end of the list
intent.putExtra(String.format("APPNAME%d", i), "");
}
return;
}


/**
 * Reads what SavePrefsToIntent wrote, with defaults for missing extras; language may become null,
 * which ChangeLanguage then skips. The list is replaced and read until an empty or missing name or
 * MAXAPPS, without loading icons.
 */
public static void ReadPrefsFromIntent(Context context,Intent intent,boolean withapplist)
{
if (intent==null) return;
String appname;
fullversion=intent.getBooleanExtra("ISFULL", false);
slidelauncherheight=intent.getIntExtra("LAUNCHERHEIGHT", screenheight);
language=intent.getStringExtra("LANGUAGE");
menucolor=intent.getIntExtra("MENUCOLOR", Color.rgb(20, 20, 20));
textcolor=intent.getIntExtra("TEXTCOLOR", Color.rgb(200, 200, 200));
outlinecolor=intent.getIntExtra("OUTLINECOLOR", Color.rgb(200, 200, 200));
sidebordersize=intent.getIntExtra("SIDEBORDERSIZE", 4);
bottombordersize=intent.getIntExtra("BOTTOMBORDERSIZE", 4);
nobottom=intent.getBooleanExtra("NOBOTTOM", false);

if (withapplist){
	if (appslist!=null) appslist.clear();
	else appslist=new ArrayList<OneApp>();
for (int i=0;i<MAXAPPS;i++)
  {
   appname=intent.getStringExtra(String.format("APPNAME%d", i));
    if (appname==null || appname.compareTo("")==0) break;
    OneApp oneitem=new OneApp();
    oneitem.name=appname;
    oneitem.packagename=intent.getStringExtra(String.format("PACKAGENAME%d", i));
    oneitem.color=intent.getIntExtra(String.format("COLOR%d", i), 0);
    oneitem.position=intent.getIntExtra(String.format("POSITION%d", i), 0);
    oneitem.person=intent.getIntExtra(String.format("PERSON%d", i), 0);
    oneitem.type=intent.getIntExtra(String.format("TYPE%d", i), 0);
   appslist.add(oneitem);
}}
return;
}

/**
 * Writes the current settings and list and clears firstrun, so the next ReadPrefs does not seed
 * the list again. position_type 0 stores posx, posy and sizeratio under the portrait keys, 1 under
 * the landscape keys, and any other value stores neither. commit writes synchronously before
 * returning.
 */
public static void SavePrefs(Context context,int position_type)
{
SharedPreferences sharedprefs=PreferenceManager.getDefaultSharedPreferences(context);
SharedPreferences.Editor edit=sharedprefs.edit();
edit.putBoolean("firstrun", false);
edit.putInt("swipebegin", swipebegin);
edit.putInt("badgingsupported", badgingsupported);
edit.putInt("slidelauncherheight", slidelauncherheight);
edit.putInt("itemtransp", itemtransp);
edit.putInt("roundcorners", roundcorners);
edit.putInt("toucharea",toucharea);
edit.putInt("sidetouchareawidth",sidetouchareawidth);
edit.putInt("sidetouchareaheight",sidetouchareaheight);
edit.putBoolean("nobottom",nobottom);
edit.putBoolean("bottom",bottom);
edit.putInt("sidebordersize",sidebordersize);
edit.putInt("bottombordersize",bottombordersize);

  switch(position_type)
  {case 0:
  edit.putFloat("posxP", posx);
  edit.putFloat("posyP", posy);
  edit.putFloat("sizeratioP", sizeratio);
  break;
   case 1:
   edit.putFloat("posxL", posx);
   edit.putFloat("posyL", posy);
   edit.putFloat("sizeratioL", sizeratio);
   break;
  }
if (appslist!=null)
{
  int applistsize=appslist.size();
  if (applistsize>MAXAPPS) applistsize=MAXAPPS;
  int i;
for (i=0;i<applistsize;i++)
{
OneApp al=appslist.get(i);
edit.putString(String.format("APPNAME%d", i), al.name);
edit.putString(String.format("PACKAGENAME%d", i), al.packagename);
edit.putInt(String.format("COLOR%d", i), al.color);
edit.putInt(String.format("POSITION%d", i), al.position);
edit.putInt(String.format("PERSON%d", i), al.person);
edit.putInt(String.format("TYPE%d", i), al.type);
}
// The empty name ends the list for ReadPrefs; entries left from a longer earlier list stay stored
// past it but are never read.
edit.putString(String.format("APPNAME%d", i), "");
}
edit.commit();
}


}

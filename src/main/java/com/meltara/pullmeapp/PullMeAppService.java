/*
 * Runs as a long-lived service that places up to three thin touch strips along the bottom of the
 * screen (left corner, full-width centre, right corner) as overlay windows, and turns drags that
 * start on them into a full-screen launcher overlay kept in Prefs.launcherView. onCreate reads
 * preferences, measures the display, allocates touchViews, adds the strips unless
 * Prefs.appishidden is set, then registers a broadcast receiver, a call-state listener and, from
 * API 23, a torch callback; onDestroy releases these. onTouch drives each gesture through
 * ACTION_DOWN, MOVE and UP, using a VelocityTracker to tell a fling from a slow drag. The strips
 * are removed and re-added on calls, orientation changes and broadcasts, with state shared through
 * static fields here and in Prefs.
 */
package com.meltara.pullmeapp;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public class PullMeAppService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener{

	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	public static final float SPLITRATIO=0.2f;


	/**
	 * Written by GetNavigationBarHeight; stays 0 below API 30 or when the system dimension is not
	 * found.
	 */
	public static int navigationbarheight;
	/**
	 * Event time of the latest ACTION_MOVE seen by onTouch.
	 */
	long lastmovetime;


    public static final boolean debug=false;
 

	PhoneStateListener phonestatelistener;
	Handler handler;
	Context mContext;
	String broadcastaction;
	int prefstype;
	
	//hotpoints
	public static SMTouchView touchViews[]; //sinistra, bottom, destra
	
	
	/**
	 * Kept current by the torch callback from API 23; the SWITCHLED broadcast reads it to decide
	 * whether to switch the light on or off.
	 */
	public static boolean isFlashlightOn = false;
	

    @TargetApi(23)
    CameraManager.TorchCallback torchCallback;

    @TargetApi(23)
    public void registerFlashlightState(final Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            CameraManager cameraManager=((CameraManager) context.getSystemService(Context.CAMERA_SERVICE));
            torchCallback = new CameraManager.TorchCallback() {
                @TargetApi(23)
                @Override
                public void onTorchModeChanged(@NonNull String cameraId, boolean enabled) {
                    super.onTorchModeChanged(cameraId, enabled);
                    isFlashlightOn = enabled;
                    if ( isFlashlightOn==false) StaticFunctions.CancelNotification(mContext,1);
                }
            };
            cameraManager.registerTorchCallback(torchCallback, null);
        }
    }

    @TargetApi(23)
    public void unregisterFlashlightState(final Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            CameraManager cameraManager=((CameraManager) context.getSystemService(Context.CAMERA_SERVICE));
            // The callback is only created on API 23+, so the null check covers onDestroy running
            // when registration never happened.
            if (torchCallback!=null) cameraManager.unregisterTorchCallback(torchCallback);
        }
    }

		
	 /**
	  * Reacts to call state: idle and off-hook share one branch that re-adds the strips, while
	  * ringing closes the launcher and removes the strips. Any exception from getting the
	  * telephony service or registering is swallowed, leaving the service running without call
	  * tracking.
	  */
	 void SetPhoneStateListener() {
		 phonestatelistener = new PhoneStateListener() {
		     @Override
		     public void onCallStateChanged(int state, String incomingNumber) {
		     	super.onCallStateChanged(state, incomingNumber);
	         switch (state) {
	         case TelephonyManager.CALL_STATE_IDLE: //no call
	         case TelephonyManager.CALL_STATE_OFFHOOK: //active call
	        	 if (!Prefs.appishidden) {
	                     // SetOverlayWindows only fills empty slots, so repeated idle or off-hook
	                     // events never add duplicate strips.
	                     SetOverlayWindows(false,false);
	        	 }
	        	 break;
	         case TelephonyManager.CALL_STATE_RINGING: //incoming call
	        	 if (!Prefs.appishidden) {
	        		 Prefs.CloseLauncherView();
	        		 RemoveOverlayWindows();
	        	 }
	        	 break;
	         default:
	             break;
	         }
		     }
		 };
		 try {
			 TelephonyManager telMng = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);    
			 telMng.listen(phonestatelistener, PhoneStateListener.LISTEN_CALL_STATE);
		 } catch (Exception e) { }
		 	
	 }
	 
	 /**
	  * A resource id of 0 yields "-" instead of a resource lookup with an invalid id.
	  */
	 public static String GetString(Context context,int stringid) {
	     if (stringid==0) return "-";
	     else return context.getResources().getString(stringid);
	 }
	 
	
	/**
	 * Actions are added in onCreate before the receiver is registered with this filter.
	 */
	private final IntentFilter intentFilter = new IntentFilter();
	
	

	
	//********************************************************
	// LAUNCHER VIEW
	
	void UpdatePosition(float x, float y) {
		if (Prefs.launcherView!=null) {
			Prefs.launcherView.SetPosition(y,false);
			Prefs.launcherView.Update(Math.round(x), Math.round(y));
		}
	}
	
	Point displaysize;
	/**
	 * Needs displaysize, so GetDisplaySize must have run; dark colours replace the normal ones
	 * only when both autodarkmode and forcedarktheme are set, and position starts at the display
	 * height, the bottom edge.
	 */
	void SetLauncherViewParams(LauncherView lv) {
		if (lv!=null) {
			lv.dpsize=Prefs.convertDpToPixels(this,1);
			lv.outlinecolor=Prefs.outlinecolor;
			lv.normalcolor=Prefs.textcolor;
			if (Prefs.autodarkmode && Prefs.forcedarktheme) {
				lv.normalcolor=Prefs.textcolordark;
				lv.outlinecolor=Prefs.outlinecolordark;
			}
			
			lv.slidelauncherheight=Prefs.slidelauncherheight;
			lv.displayheight=displaysize.y;
			lv.displaywidth=displaysize.x;
			lv.SetScreenSize();
			lv.position=displaysize.y;
			lv.nomove=false;
		}
	}
	
	/**
	 * Returns without creating anything when there are no apps, so callers must recheck
	 * Prefs.launcherView for null afterwards. An existing view is detached and reused as is,
	 * without re-applying its parameters; a new one is configured first.
	 */
	void ShowLauncherView() {
		if (Prefs.appslist==null || Prefs.appslist.size()==0) return;
		
		if (Prefs.launcherView!=null) Prefs.launcherView.RemoveView();
		if (Prefs.launcherView==null) {
			Prefs.launcherView=new LauncherView(this);
			SetLauncherViewParams(Prefs.launcherView);
		}
		
		int windowflags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		if (Build.VERSION.SDK_INT >= 19) {
			windowflags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		}
		
		// TYPE_APPLICATION_OVERLAY is required from API 26; older versions use TYPE_SYSTEM_ALERT.
		int windowtype=WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		if (Build.VERSION.SDK_INT >= 26) {
			windowtype=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		
		WindowManager.LayoutParams params;
			params=new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
					WindowManager.LayoutParams.MATCH_PARENT, windowtype, windowflags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.RGBA_8888);
		try {
			// A rejected addView is caught: the view is detached again and a long toast with the
			// nooverlay string is shown, so the service keeps running.
			wm.addView(Prefs.launcherView, params);
		} catch (Exception e) {
	    	Prefs.launcherView.RemoveView();
	    	Toast.makeText(this, StaticFunctions.GetString(mContext, R.string.nooverlay), Toast.LENGTH_LONG).show();
		}

	}
	
	
	//********************************************
	@Override
	public void onDestroy() {
		// Teardown mirrors onCreate: call listener, torch callback, broadcast receiver, preference
		// listener, then the strips.
		super.onDestroy();
		//rimuove il listener da stato chiamate
		TelephonyManager telMng = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);    
		if (phonestatelistener!=null) telMng.listen(phonestatelistener, PhoneStateListener.LISTEN_NONE);
		
		unregisterFlashlightState(mContext);
		unregisterReceiver(intentReceiver);
		

		
		//disconnette il servizio dai preferences changed
		mPreferences.unregisterOnSharedPreferenceChangeListener(this);
		RemoveOverlayWindows();
	}
	
	
	/**
	 * Integer division truncates to whole mebibytes, e.g. 1,610,612,736 available bytes gives
	 * 1536.
	 */
	long GetFreeMem() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    	activityManager.getMemoryInfo(mi);
    	long availableMegs = mi.availMem / 1048576L;
    	return availableMegs;
	}

	SharedPreferences mPreferences;
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Every key change re-reads all preferences; a language change also retexts the centre
		// strip (index 1) and invalidates it so it redraws in the new language.
		Prefs.ReadPrefs(this);
		if ("language".equals(key)) {
			Prefs.ChangeLanguage(this);
			if (touchViews[1]!=null) {
				touchViews[1].text = StaticFunctions.GetString(this, R.string.touchareainfo);
				touchViews[1].invalidate();
			}
		}
	}
	
	/**
	 * Set once in onCreate; GetDisplaySize uses its own local of the same name.
	 */
	private WindowManager wm;
	
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-measuring first lets new strips pick up the rotated width.
		GetDisplaySize();
		if (Prefs.onlyinportrait==false) {
			// Removal is needed before re-adding because SetOverlayWindows skips slots that still
			// hold a view, so the strips would otherwise keep the old geometry.
			RemoveOverlayWindows();
			SetOverlayWindows(false,false);
		} else {
			int orientation = newConfig.orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				SetOverlayWindows(false,false);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				RemoveOverlayWindows();
			}
		}
	}
	
	
	/**
	 * Static so it can be called without the service instance; the array always has three slots,
	 * which the loop bound matches.
	 */
	public static void UpdateTouchViews() {
		if (touchViews!=null) {
			for (int i = 0; i <= 2; i++) {
				if (touchViews[i]!=null) touchViews[i].requestLayout();
			}
		}
	}
	
	/**
	 * Forces a redraw of existing strips without changing their layout; used when the screen turns
	 * on.
	 */
	void UpdateOverlayWindows() {
		if (touchViews!=null) {
			for (int i = 0; i <= 2; i++) {
				if (touchViews[i]!=null) touchViews[i].invalidate();
			}
		}

	}
	
	public static void SetTouchViewsColor(int color) {
		if (touchViews!=null) {
			for (int i = 0; i <= 2; i++) {
				if (touchViews[i]!=null) touchViews[i].setBackgroundColor(color);
			}
		}

	}
	
	public void RemoveOverlayWindows() {
		if (touchViews!=null) {
			for (int i = 0; i <= 2; i++) {
				if (touchViews[i]!=null) { 
					try {
						wm.removeView(touchViews[i]);
					} catch (Exception e) { }
					// The slot is cleared even if removeView threw, so a later SetOverlayWindows
					// rebuilds it.
					touchViews[i]=null;
				}
			}
		}

	}	
	
	//trova la posizione esatta della vista sullo schermo
	public static Point getLocationOnScreen(View view)
	{
	   int[] location = new int[2];
	   view.getLocationOnScreen(location);
	   return new Point(location[0], location[1]);	
	}
	
	//********************************************************
	
	//LAUNCHER VIEW
	
	
	
	
	//variabili sfioramento
	float prevposx,prevposy;
	float prevdragx,prevdragy;
	
	
	/**
	 * Raw screen coordinates of the ACTION_DOWN that began the current gesture.
	 */
	float x,y;

	
	/**
	 * bottomy is the finger's offset from the top of the launcher view; lastbottomy is set to -1
	 * after each gesture so the first move always updates, and lastbottomx holds the shifted width
	 * fraction, not pixels.
	 */
	float bottomy=0, bottomx=0, lastbottomx=0, lastbottomy=0;
	
	/**
	 * Scaled minimum fling speed from ViewConfiguration, compared on ACTION_UP with the Y velocity
	 * measured in pixels per 100 ms.
	 */
	private int mMinFlingVelocity;
	/**
	 * Zero means no gesture is active; MOVE and UP are ignored until a DOWN sets it.
	 */
	long lastdowntime=0;

	private VelocityTracker mVelocityTracker;
	
	/**
	 * Always returns true, so every touch on a strip is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int touchviewheight = v.getHeight();
		int touchviewwidth = v.getWidth();
		
		int action = event.getAction();

		if (action==MotionEvent.ACTION_MOVE && lastdowntime>0) {
			SMTouchView view=(SMTouchView)v;
			
			//se sotto mostra la globaleview
			if (Prefs.launcherView==null && (event.getRawY() < (displaysize.y - v.getHeight()) || view.viewnumber !=1)) {
				ShowLauncherView();	
			}
		
			lastmovetime=event.getEventTime();
						
			//se disponibile triggera l'update della velocity tacker
			if (mVelocityTracker != null) {
                mVelocityTracker.addMovement(event);
			}
			
						
			//se è uno swipe verso l'alto non lo disegna neppure
	   		if (lastdowntime!=0 && y >= touchviewheight && (event.getEventTime()-lastdowntime)<150 ) {
	   			if ((y-event.getRawY()) > (v.getHeight()/2)) {
		    		//non mostra il launcher view
		    		return true;
	   			}
	   		}

	   		//controlla che il launcher view non sia stato rilasciato
			if (Prefs.launcherView!=null && !Prefs.launcherView.release) {
				Point point = getLocationOnScreen(Prefs.launcherView);
				
				//somma la distanza 
				bottomy=event.getRawY()-point.y;
				
				bottomx = event.getRawX();
				
				
				// The finger's position as a fraction of the strip width, shifted by 0.25 so
				// rounding picks a side. With width 1080 and rawX 700, posx is 0.648: right-handed
				// gives 0.398 (rounds to 0), left-handed 0.898 (rounds to 1).
				float posx=(bottomx/touchviewwidth);
				
				// 0,25 va allineato con il launcherview
				if (Prefs.lefthanded) posx+=0.25f;
				else posx-=0.25f;
				
				//aggiorna solo se differenza minimo e pixel
				if (Math.abs(lastbottomy-bottomy) >=1 ||  lastbottomy==-1 || Math.round(posx)!=Math.round(lastbottomx) ) {
					// Updates happen only when y moved by at least a pixel, on the first move of a
					// gesture, or when the rounded side flips.
					lastbottomy=bottomy;
					lastbottomx=posx;
					UpdatePosition(bottomx,bottomy);
				}
			} else bottomy=0;
		}
		
		
		if (action==MotionEvent.ACTION_DOWN) {
	    	// A DOWN while the launcher is already shown does not start a new gesture.
	    	if (Prefs.launcherView==null) {
				//inizio velocity tracker
				mVelocityTracker = VelocityTracker.obtain();
				lastdowntime=event.getEventTime();
				x = event.getRawX();
				y = event.getRawY();
	    	}
		}
		
		if (action == MotionEvent.ACTION_UP && lastdowntime>0) {
			boolean closeview=true;
			float velocity=0;
			if (mVelocityTracker != null) {
				// Velocity is read before the tracker is recycled; negative Y velocity means an
				// upward fling.
				mVelocityTracker.computeCurrentVelocity(100);
				velocity = mVelocityTracker.getYVelocity();
				if (Prefs.launcherView!=null) Prefs.launcherView.velocity=velocity;

				mVelocityTracker.recycle();
			}

			//distingue se è velocity o no
			if (Math.abs(velocity)<mMinFlingVelocity){
				// A slow release over a launcher that has not moved redraws items at the release
				// point so CheckApp can act on the item under the finger; its result decides
				// whether the launcher closes.
				if (Prefs.launcherView!=null && Prefs.launcherView.nomove) {
					//lancia il disegna items per triggerare il check app
					Prefs.launcherView.DrawItems(Math.round(bottomx), Math.round(bottomy), Prefs.launcherView.GetItemPosition(), null, null);
					closeview=Prefs.launcherView.CheckApp(this);
				}

			} else {
				//velocità: apre e chiude
		    	if (Prefs.launcherView!=null) {
		    		// An upward fling records the x position and scrolls the launcher open,
		    		// keeping it open; a downward fling repositions it and leaves closeview true
		    		// so it closes below.
		    		if (velocity<0) {
			    		Prefs.launcherView.bakbottomx = event.getRawX();
				    	Prefs.launcherView.bottomx=event.getRawX();

						//lancia appianamento
						Prefs.launcherView.ScrollView(true);
						closeview=false;
		    		} else {
		    			Prefs.launcherView.SetPosition(bottomy,true);
		    		}
		    	}
			}
		
			//se si va sotto il limite della touchview nasconde il vied
			//controlla la distanza originale col fondo della posizione x
			if ( (-event.getY()+touchviewheight) >  (displaysize.y*0.95f)) {
				
				// Reached when the release point is more than 95% of the display height above the
				// strip's bottom, since getY is relative to the strip: with display 2000 and strip
				// 60, getY below -1840. The app is then hidden to its icon, the strips removed and
				// the launcher closed.
				Prefs.HideToIcon(this);
				RemoveOverlayWindows();
				Toast.makeText(this, R.string.washide, Toast.LENGTH_LONG).show();
				closeview=true;
			}
			 
			

			//nasconde l'item se triggerato l'item shit
			if (Prefs.launcherView!=null && 
				(closeview || Prefs.launcherView.itemshit)) Prefs.CloseLauncherView();
			
			// Resetting both ends the gesture and forces a position update on the first move of
			// the next one.
			lastbottomy=-1;
			lastdowntime=0;
		} 
		
	return true;		
			
	}
	

	
	/**
	 * A slot is filled only when empty: side strips (0 and 2) need Prefs.nobottom, the centre
	 * strip needs Prefs.bottom, so both flags give all three. setbgcolor tints them translucent
	 * cyan, and showtext applies to the centre strip only.
	 */
	void SetOverlayWindows(boolean setbgcolor, boolean showtext) {
		if (touchViews!=null) {
			for (int i = 0; i <= 2; i++) {
				if (touchViews[i]==null && ((Prefs.nobottom && i!=1) || (i == 1 && Prefs.bottom) ) ) {
					touchViews[i] = GetOverlayWindow(i);
					if (touchViews[i]!=null) {
						if (setbgcolor) touchViews[i].setBackgroundColor(Color.argb(100, 0, 240, 240));
						if (showtext && i==1) touchViews[i].showtext=true;
					}
					
				}
			}
		}

	}
	
	/**
	 * The centre strip spans the full width while side strips wrap their content;
	 * FLAG_NOT_FOCUSABLE keeps key input with the app underneath. Returns null when addView fails,
	 * and an unattached view when wm is null.
	 */
	SMTouchView GetOverlayWindow(int number) {

		int windowflags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		int width=WindowManager.LayoutParams.WRAP_CONTENT;
		int height = WindowManager.LayoutParams.WRAP_CONTENT;
		if (number==1) width=WindowManager.LayoutParams.MATCH_PARENT;
		
		int windowtype=WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		if (Build.VERSION.SDK_INT >= 26) {
			windowtype=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		
		WindowManager.LayoutParams params=new WindowManager.LayoutParams(width, height,
				windowtype, windowflags, PixelFormat.TRANSLUCENT);
		
		SMTouchView mView=new SMTouchView(this);
		mView.setOnTouchListener(this);
		mView.viewnumber=number;
		mView.screenwidth=displaysize.x;
		mView.text = StaticFunctions.GetString(this, R.string.touchareainfo);
		
		if (wm!=null) {
			switch (number) {
			case 0:
				params.gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			case 1:
				params.gravity = Gravity.BOTTOM;
				break;
			case 2:
				params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			}

			try {
				wm.addView(mView, params);
			} catch (Exception e) { mView=null; }
		}
		
		return mView;
	}
	
	/**
	 * Returned by onBind so clients bound in the same process can call this service directly.
	 */
	public class LocalBinder extends Binder {
        public PullMeAppService getServerInstance() {
            return PullMeAppService.this;
        }
    }

	public class MessageHandler extends Handler {

		/**
		 * A weak reference keeps queued messages from holding the service in memory after it is
		 * destroyed.
		 */
		WeakReference<PullMeAppService> mOwner;

		MessageHandler(PullMeAppService owner) {
			mOwner = new WeakReference<PullMeAppService>(owner);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

			}
		}
	}
	
	@TargetApi(13)
	void GetDisplaySize() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		displaysize=new Point();
		if (Build.VERSION.SDK_INT >= 13) {
			display.getSize(displaysize); 
		} else {
			displaysize.x= display.getWidth();
			displaysize.y= display.getHeight();
		}
	      
	}
	
	/**
	 * Reads mContext, so it must run after onCreate assigns it.
	 */
	void GetNavigationBarHeight() {
		navigationbarheight=0;
		if (Build.VERSION.SDK_INT >= 30) {
			Resources resources = mContext.getResources();
			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen",
					"android");
			if (resourceId > 0) {
				navigationbarheight = resources.getDimensionPixelSize(resourceId);
			} else navigationbarheight=0;
		}
		
	}
	
	@TargetApi(26)
	@Override
	public void onCreate() {
		super.onCreate();
		
		mContext=this;
		
		if (Build.VERSION.SDK_INT>=26) {
			Prefs.CreateNotificationChannels(mContext);
			Notification.Builder lNotificationBuilder = new Notification.Builder(mContext, "channel_service");
			
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + this.getPackageName()));
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
			
			lNotificationBuilder.setCategory(Notification.CATEGORY_SERVICE)
				.setContentTitle(StaticFunctions.GetString(mContext, R.string.pmaservice))
				.setContentIntent(pendingIntent)
				.setStyle(new Notification.BigTextStyle().bigText(StaticFunctions.GetString(mContext, R.string.deletebackgroundservice)) )
				.setSmallIcon(R.drawable.ic_launcher);
				
			Notification notification = lNotificationBuilder.build();
			if (notification != null) startForeground(10, notification);
		}
		
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		handler=new MessageHandler(this);

		Prefs.CheckFullVersion(this);
		Prefs.ReadPrefs(this);
		Prefs.ChangeLanguage(this);
	
		GetNavigationBarHeight();
		
		touchViews=new SMTouchView[3];
		
		final ViewConfiguration vc = ViewConfiguration.get(mContext);
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();

		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

	    mPreferences.registerOnSharedPreferenceChangeListener(this);

		GetDisplaySize();
	    
		if (!Prefs.appishidden) {
			StaticFunctions.CancelNotification(mContext,0);
			SetOverlayWindows(false,false);
		}
		
				
    	// The current time makes this prefix differ for each service instance, so the _START,
    	// _SWITCHLED and _RESUMED actions match only intents built from this field; the other
    	// actions have fixed names.
    	broadcastaction="PULLMEAPP"+System.currentTimeMillis();
		intentFilter.addAction(broadcastaction+"_START");
		intentFilter.addAction(broadcastaction+"_SWITCHLED");
		intentFilter.addAction(broadcastaction+"_RESUMED");
		intentFilter.addAction("PULLMEAPP_FLASHLIGHTOFF");
		intentFilter.addAction("PULLMEAPP_HOMESWIPE");
		intentFilter.addAction("PULLMEAPP_RESETOVERLAYS");
		intentFilter.addAction("PULLMEAPP_HIDEOVERLAY");
		intentFilter.addAction("PULLMEAPP_SHOWOVERLAY");
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction("PULLMEAPP");

		registerReceiver(intentReceiver, intentFilter);   
    	
		SetPhoneStateListener();
	    
	    registerFlashlightState(mContext);


	}

	public BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Each action is tested by its own if, so one intent can only match one branch because
			// the action strings differ.
			String action = intent.getAction();
			if (action!=null) {
				
				// Toggles the launcher: opens it flagged to autostart with velocity -2000, the
				// same sign an upward fling produces, or closes it if it is already shown.
				if (action.equals("PULLMEAPP_HOMESWIPE")) {
					if (Prefs.launcherView==null) {
						ShowLauncherView();	
						if (Prefs.launcherView!=null) {
							Prefs.launcherView.autostart=true;
							Prefs.launcherView.velocity=-2000;
						}
					}
					else Prefs.CloseLauncherView();
				}

				//nasconde launcherview e rimuove i bottoni
				if (action.equals("PULLMEAPP_HIDEOVERLAY")) {
					Prefs.CloseLauncherView();
			   		RemoveOverlayWindows();
				}
				

				if (action.equals("PULLMEAPP_SHOWOVERLAY") ) {
					if (!Prefs.appishidden) SetOverlayWindows(false,false);
				}

				
				if (action.equals("PULLMEAPP_RESETOVERLAYS") ) {
					RemoveOverlayWindows();
	                // Strips are tinted unless NOCOLOR is true, and the centre hint text shows
	                // only when SHOWTEXT is true.
	                SetOverlayWindows(!intent.getBooleanExtra("NOCOLOR",false), intent.getBooleanExtra("SHOWTEXT",false));
				}	
				
				//serve per ricaricare lo stato
				if (action.equals("PULLMEAPP")) {
					// Clears the hidden state: notification 0 is cancelled, as in onCreate, and
					// the strips come back.
					StaticFunctions.CancelNotification(context,0);

					Prefs.appishidden=false;
					SetOverlayWindows(false,false);
				}	
				
					
				if (action.equals(broadcastaction+"_RESUMED")) {
					Prefs.launcheractive=true;
				}

				if (action.equals("PULLMEAPP_FLASHLIGHTOFF")) {
					StaticFunctions.CancelNotification(context,1);
					StaticFunctions.flashLight(context, false);
				}
								
		    	if (action.equals(broadcastaction+"_SWITCHLED")) {

		    		// Uses the torch state from the callback to choose between switching on and
		    		// switching off, which also cancels notification 1.
		    		if (isFlashlightOn==false) StaticFunctions.flashLight(context, true);
		    		else {
		    			StaticFunctions.CancelNotification(context,1);
	    				StaticFunctions.flashLight(context, false);
		    		}
	    		}
		    	
				if (action.equals(Intent.ACTION_SCREEN_ON)) {
					UpdateOverlayWindows();					
				}
				
				if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					Prefs.CloseLauncherView();
				}

			}
		 }
	};				
		 
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IBinder mBinder = new LocalBinder();
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent, hence the check; AUTOSTART opens the
		// launcher through the HOMESWIPE broadcast handled above.
		if (intent!=null) {
			boolean autostart=intent.getBooleanExtra("AUTOSTART", false);
			if (autostart) {
				Intent startintent = new Intent("PULLMEAPP_HOMESWIPE");
		        this.sendBroadcast(startintent);
		        
			}
		}
	    // Asks the system to restart the service if it is killed, without guaranteeing another
	    // onStartCommand call.
	    return START_STICKY_COMPATIBILITY;
    }	

	

}

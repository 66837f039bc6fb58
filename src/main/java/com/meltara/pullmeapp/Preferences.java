/*
 * A settings screen that loads the preference XML, walks its tree to remove or disable entries by
 * Android API level and full-version status, and fills in each entry's summary. Clicks on leaf
 * entries go to one shared listener, which opens URLs, starts the launcher list, opens
 * overlay-permission settings or starts a backup save or read. onCreate reads Prefs and applies
 * the language before inflating the XML, then registers a receiver that requests runtime
 * permissions when a "PMA.PERMISSIONS" broadcast arrives. onResume, onPause and onDestroy
 * broadcast overlay resets, and onDestroy saves Prefs and unregisters the listener and the
 * receiver.
 */
package com.meltara.pullmeapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.KeyEvent;

import java.io.File;

public class Preferences extends PreferenceActivity {
    Context mContext;
    
    /**
     * Keys that initSummary disables while Prefs.fullversion is true; the only entry is a market
     * URL, which the click listener opens as a link.
     */
    public static final String[] nofullversionkeys={"market://details?id=com.meltara.pullmeappunlock"};
    /**
     * Keys usable only in the full version; without it, initSummary shows the onlyinfullversion
     * text instead of the normal summary.
     */
    public static final String[] fullversionkeys={"backupread"};
    //key:min api version (negative: disabled from that version on, 0: never disabled)
    public static final String[] apikeys={"overlaysettings"};
    /**
     * Read by index alongside apikeys, so 23 means "overlaysettings" is disabled on devices below
     * API 23.
     */
    public static final int[] apiversions={23};
    
    static final int SAVEPREFS_REQUEST_CODE=5;
    static final int READPREFS_REQUEST_CODE=6;    
    
    /**
     * Finds the key in keys and checks the API number at the same index: with 23 and SDK 22 it
     * returns true, with -23 and SDK 23 it returns true, and with 0 it never does. A null or empty
     * key returns false, and the loop stops at the first hit.
     */
    boolean isKeyDisabledForApi(final String keys[],final int apis[],final String key){
    	boolean res=false;
    	if(key!=null){
    		if(key.length()!=0){
    			for(int i=0;i<keys.length;i++){
    				if(keys[i].equals(key)){
    					//min api version
    					if(apis[i]>0){
    						//disabled for version less than this
    						if(Build.VERSION.SDK_INT<apis[i]){
    							res=true;
    							break;
    						}
    					}
    					//disabled for version greater or equal than minVersion
    					else
    					if(apis[i]<0){
    						if(Build.VERSION.SDK_INT>=-(apis[i])){
    							res=true;
    							break;
    						}
    						
    					}
    				}
    			}
    		}
    	}

    	return res;    	
    }

    
    /**
     * Opens the system folder picker; the chosen tree comes back to onActivityResult under req.
     * This intent needs API 21, so callers check the version first. Any exception is swallowed, so
     * nothing happens if no picker can start.
     */
    void SelectFolder(int req){
    	Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);    	
                	
        try{
    		startActivityForResult(intent, req);
        }
        catch(Exception e)
        {
        	
        }    	    		
    }
    
    /**
     * Request code for the overlay-permission screen that onCreate launches; onActivityResult
     * matches it.
     */
    public  static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    
    @Override
    protected void onPause() {
        // Resets the overlays without color while the screen is hidden; onResume sends the same
        // action with NOCOLOR false.
        Intent startintent = new Intent("PULLMEAPP_RESETOVERLAYS");
        startintent.putExtra("NOCOLOR", true);
        mContext.sendBroadcast(startintent);    	
    	super.onPause();
    }

	@TargetApi(23)
	boolean CheckPermissions(final String[] permissions) {
		boolean res = true;
		if (Build.VERSION.SDK_INT >= 23) {
			if (permissions != null) {
				for (int i = 0; i < permissions.length; i++) {
					int permissionCheck = checkSelfPermission(permissions[i]);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						res = false;
						break;
					}
				}
			}
		}
		return res;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
	}

	/**
	 * Registered in onCreate before onCreate itself may broadcast "PMA.PERMISSIONS", so a missing
	 * permission ends up here and the whole permissions array is requested with request code 1.
	 */
	public BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("PMA.PERMISSIONS")) {
					requestPermissions(permissions, 1);
				}
			}
		}
	};

	final String[] permissions = { "android.permission.READ_CONTACTS",
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE" };

    @Override
    protected void onDestroy() {
    	
    	// Prefs are saved, then read back and the language reapplied, before the listener and
    	// receiver are released.
    	Prefs.CheckInternalToolsNames(this);
    	
		// make sure the preferences are saved.
		Prefs.SavePrefs(this, -1);
		Prefs.ReadPrefs(this);
		Prefs.ChangeLanguage(this);

		if (changelistener != null) {
			// we need to unregister the OnSharedPreferenceChangeListener so we
			// don't leak the preference UI
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			prefs.unregisterOnSharedPreferenceChangeListener(changelistener);
		}
		Intent startintent = new Intent("PULLMEAPP_RESETOVERLAYS");
		startintent.putExtra("NOCOLOR", true);
		mContext.sendBroadcast(startintent);
		// Pairs with the registerReceiver in onCreate, which runs before onCreate's early finish,
		// so the receiver is registered on every path that reaches here.
		unregisterReceiver(intentReceiver);
		super.onDestroy();
	}
    
    /**
     * Keys whose summaries are recomputed on every onResume through UpdateValues.
     */
    String[] updatekeys={"texttransparency"};
    
    /**
     * Exact string match against the table; a null or empty key, or an empty table, gives false.
     */
    static boolean IsInKey(String[] keystable,String key){
    	boolean res=false;
    	if(key!=null){
    		if(key.length()!=0){
    			if(keystable.length!=0){
    				for(int i=0;i<keystable.length;i++){
    					if(keystable[i].compareTo(key)==0){
    						res=true;
    						break;
    					}
    				}
    			}
    		}
    	}
    	
    	return res;
    }
    
    void UpdateValues(){
    	for(int i=0;i<updatekeys.length;i++){
    		updatePrefSummary(findPreference(updatekeys[i]));
    	}
    }
    
	/**
	 * Starts ApplicationsList as a new task from the base context; a missing activity is ignored.
	 */
	public void SmartLauncher() {
		Intent intent = new Intent(getBaseContext(), ApplicationsList.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			getBaseContext().startActivity(intent);

		} catch (ActivityNotFoundException e) {

		}
	}


    @Override
    protected void onResume() {
        super.onResume();
        
       // Asks the overlays to show color and text while settings are visible.
       Intent startintent = new Intent("PULLMEAPP_RESETOVERLAYS");
       startintent.putExtra("NOCOLOR", false);
       startintent.putExtra("SHOWTEXT", true);
       
       sendBroadcast(startintent);
       
       // touchViews is static in PullMeAppService and may be null if that service has not set it;
       // index 1 gets its text shown, and all views are tinted cyan at alpha 100 of 255.
       if(PullMeAppService.touchViews!=null){
    	   if(PullMeAppService.touchViews[1]!=null){
    	        PullMeAppService.touchViews[1].showtext=true;    	   
    	   }
    	   PullMeAppService.SetTouchViewsColor(Color.argb(100, 0, 240, 240));    	   
       }
       
       UpdateValues();
    }
    
    /**
     * True only in the MEDIA_MOUNTED state; read-only or missing media give false.
     */
    public static boolean canWriteOnExternalStorage() {
        // get the state of your external storage
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // if storage is mounted return true
            return true;
        }
        return false;
    }
	
	@SuppressWarnings("deprecation")
	String GetBackupLocation(File path){
		// Appends Prefs.BACKUPDIRNAME to the given folder, such as the public Downloads directory
		// used for the backupsave summary.
		return path.getPath()+"/"+Prefs.BACKUPDIRNAME;
	}
	
	/**
	 * Recursively sets up one entry and its children. An entry disabled for this API level is
	 * removed from whichever parent is passed, or only disabled when no parent is given, as for
	 * the root. Children are visited from last to first, so removing one does not shift the
	 * indexes still to be visited.
	 */
	private void initSummary(Preference p,PreferenceScreen parentscreen,PreferenceCategory parentkat) { 
		
		if(isKeyDisabledForApi(apikeys, apiversions,p.getKey())){
			if(parentscreen!=null){
				parentscreen.removePreference(p);				
			}
			else
			if(parentkat!=null){
				parentkat.removePreference(p);				
			}			
			else
			{
				p.setEnabled(false);
			}
		}
		
		if(IsInKey(nofullversionkeys,p.getKey())){
			if(Prefs.fullversion){
				p.setEnabled(false);
			}	
		}
		
		if (p instanceof PreferenceScreen) {
			PreferenceScreen pCat = (PreferenceScreen) p;
			
			// A full-version-only screen gets the notice as its summary but stays enabled, unlike
			// leaf entries below.
			if(IsInKey(fullversionkeys,p.getKey())){
				if(!Prefs.fullversion){
					p.setSummary(StaticFunctions.GetString(this, R.string.onlyinfullversion));
				}				
			}

			for (int i = pCat.getPreferenceCount() - 1; i >= 0; i--) {
					initSummary(pCat.getPreference(i),pCat,null);
			}
		} else if (p instanceof PreferenceCategory) {
			PreferenceCategory pCat = (PreferenceCategory) p;
			for (int i = pCat.getPreferenceCount() - 1; i >= 0; i--) {
				initSummary(pCat.getPreference(i),null,pCat);
			}
		} else {
			
			// Shows the backup target folder under Downloads as the summary; it stays unchanged if
			// the directory is null.
			if (p.getKey().compareTo("backupsave") == 0) {

				String path = null;
				File filepath = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

				if (filepath != null) {
					path = GetBackupLocation(filepath);
				}

				if (path != null) {
					p.setSummary(path);
				}

			}			
			// Every leaf except a ColorPickerPreference gets the shared click listener.
			if (!(p instanceof ColorPickerPreference)) {
				p.setOnPreferenceClickListener(overrider);			
			}
			if(IsInKey(fullversionkeys,p.getKey())){
				if(!Prefs.fullversion){
					p.setSummary(StaticFunctions.GetString(this, R.string.onlyinfullversion));
					p.setEnabled(false);
				}				
			}
			// Full-version-only leaves get their normal summary only in the full version, so the
			// notice set just above is not overwritten.
			if(IsInKey(fullversionkeys,p.getKey())){
				if(Prefs.fullversion){
					updatePrefSummary(p);
				}				
			}
			else
			{
				updatePrefSummary(p);
			}
		}
	}
       
    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    SharedPreferences.OnSharedPreferenceChangeListener changelistener;
    /**
     * Handles clicks by key. Returning true marks the click as handled; false lets the entry open
     * its own dialog.
     */
    public Preference.OnPreferenceClickListener overrider=
			           new Preference.OnPreferenceClickListener() {
					@Override
					@TargetApi(23)
					public boolean onPreferenceClick(Preference pref) {
					    String myurl=null;	

					String key=pref.getKey();
					
					if(key!=null){
				   
				      // For these keys the key string itself is the URI to open.
				      if(key.startsWith("market:")||key.startsWith("mailto:")){
				             myurl=pref.getKey();
				            if(myurl!=null){	
				      		    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myurl));
				      			try {							
				      				startActivity(browserIntent);
				      			} catch (ActivityNotFoundException e) {	      				
				      			}
				           }
				           
				           return true;
				      }
				      
				      if (key.compareTo("smartlauncher") == 0) {
								SmartLauncher();
								return true;
						}				           
				      
						// After opening the overlay-permission settings this branch falls through
						// and returns false.
						if (key.compareTo("overlaysettings") == 0) {
							if (Build.VERSION.SDK_INT >= 23) {
							Intent myintent = new Intent(
									Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
									Uri.parse("package:" + getPackageName()));
							myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(myintent);
							} catch (ActivityNotFoundException exception) {

							}
							}
						}
				      
				      if (key.compareTo("backupsave") == 0) {
				    	  // API 21 and later pick a folder and finish in onActivityResult; older
				    	  // versions save at once with a null URI.
				    	  if(Build.VERSION.SDK_INT>=21){
				    		  SelectFolder(SAVEPREFS_REQUEST_CODE);
				    		  return true;
				    	  }			      			    
				    		  StaticFunctions.BackupPrefsSave(Preferences.this,null);
				    		  return true;
				      }
				      
				      if (key.compareTo("backupread") == 0) {
                          // Without the full version the click returns false, and initSummary has
                          // already disabled this entry.
                          if(Prefs.fullversion){
					    	  if(Build.VERSION.SDK_INT>=21){
					    		  SelectFolder(READPREFS_REQUEST_CODE);
					    		  return true;
					    	  }	

					    	  StaticFunctions.BackupPrefsRead(Preferences.this,null);
					    	  return true;
                          }
                          else
                          {
                        	  return false;
                          }
				      }				      
					}
			  
					return false;
				}
				};

   
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
 
    // Back finishes the activity; every other key returns false.
    if ((keyCode == KeyEvent.KEYCODE_BACK))
    {
    	finish();
        return true;
    } 
 
	  return false;
  }        
       
    /**
     * Sets the summary from the entry's current value: the selected label for a list, the text
     * passed through Prefs.GetKeysText for a text field, or the stored int for a seek bar, where
     * -1 counts as unset. A null entry is ignored, since findPreference gives null for keys not on
     * the screen.
     */
    private void updatePrefSummary (Preference p) {
       if (p!=null){
    	   
        if (p instanceof ListPreference) {
            ListPreference listPref = (ListPreference) p;
            
			CharSequence entry = listPref.getEntry();
			String summary=null;
			if(entry!=null){
				summary=entry.toString();
			}
            
           
            if (summary!=null){
               p.setSummary(summary);
            }

        }
       
        
        
        if (p instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) p;
            
            p.setSummary(Prefs.GetKeysText(this,p.getKey(),editTextPref.getText()));                   	
         
        }
        
        if (p instanceof SeekBarPreference) {         
        	if(p.getSharedPreferences()!=null){
        		
            	if(p.getKey()!=null){
            		 int value=p.getSharedPreferences().getInt(p.getKey(), -1);
            		 if(value!=-1){    
            			 
       
            			 final String textvalue= Integer.toString(value);
            			 p.setSummary(Prefs.GetKeysText(this,p.getKey(),textvalue));
            		 }                		
            	}        		
        		
        	}
        }
        
        
       }
    }

@Override
@SuppressLint("NewApi")
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	Uri uri = null;
	// Both backup codes share one branch: on RESULT_OK the selected folder URI is passed to save
	// or read according to the code.
	switch (requestCode) {
	case SAVEPREFS_REQUEST_CODE:
	case READPREFS_REQUEST_CODE: {

		if (resultCode == RESULT_OK) {
			uri = data.getData();
			if (requestCode == SAVEPREFS_REQUEST_CODE) {
				StaticFunctions.BackupPrefsSave(this, uri);
			} else {
				StaticFunctions.BackupPrefsRead(this, uri);
			}
		}
	}
		break;
	case ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE:{
		// the overlay permission result is checked but not acted upon
		Settings.canDrawOverlays(this);
	}
		break;
	default:
		break;
	}
}

	@Override
	@TargetApi(23)
	protected void onCreate(Bundle savedInstanceState) {
		// Prefs and the language are set before the XML is inflated, so entry titles use the
		// chosen language; the theme is set before super.onCreate.
		Prefs.CheckFullVersion(this);
		mContext = this;
		Prefs.ReadPrefs(this);
		Prefs.ChangeLanguage(this);

		if (Build.VERSION.SDK_INT >= 11) {
			setTheme(R.style.LightTheme);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("PMA.PERMISSIONS");
		registerReceiver(intentReceiver, intentFilter);

		if (Build.VERSION.SDK_INT >= 23) {
			if (!Settings.canDrawOverlays(this)) {
				Intent myintent = new Intent(
						Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				try {
					startActivityForResult(myintent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
				} catch (ActivityNotFoundException exception) {

				}
			}
		}

		// With any permission missing, the overlay is hidden and the broadcast received by
		// intentReceiver triggers the permission request.
		if (!CheckPermissions(permissions)) {
			Intent startintent = new Intent("PULLMEAPP_HIDEOVERLAY");
			sendBroadcast(startintent);
			Intent permissionsintent = new Intent("PMA.PERMISSIONS");
			sendBroadcast(permissionsintent);
		}

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);

		PreferenceScreen ps = getPreferenceScreen();
		// With no screen inflated there is nothing to show, so the activity closes.
		if (ps == null) {
			finish();
			return;
		}

		initSummary(ps, null, null);
		// Top-level entries disabled for this API level are removed; the rest go through
		// initSummary with the root as parent.
		for (int i = 0; i < ps.getPreferenceCount(); i++) {
			if (isKeyDisabledForApi(apikeys, apiversions, ps.getPreference(i).getKey())) {
				ps.removePreference(ps.getPreference(i));
			} else {
				initSummary(ps.getPreference(i), ps, null);
			}
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		changelistener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				// Refreshes the summary of the changed key, if that key is on the screen.
				updatePrefSummary(findPreference(key));

				// rebuild the whole screen so the new language is applied
				if (key.equals("language")) {
					Prefs.ReadPrefs(mContext);
					Prefs.ChangeLanguage(mContext);
					// The screen is cleared, inflated again in the new language, and its top-level
					// entries reinitialized.
					setPreferenceScreen(null);
					addPreferencesFromResource(R.xml.prefs);
					for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
						initSummary(getPreferenceScreen().getPreference(i), getPreferenceScreen(), null);
					}
					return;
				}
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(changelistener);
	}
}

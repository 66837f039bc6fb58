/*
 * Lets the user pick launcher apps not yet in the stored apps list for the current position, and
 * returns them in a result intent. onCreate loads settings from Prefs and the intent, builds the
 * list view over filteredapps, then posts message 3 so that FillList runs from the handler.
 * FillList queries, labels and sorts apps on a background thread and hands the finished list to
 * the main thread; messages 2 and 1 then hide the loading indicator and refresh the adapter. Taps
 * toggle each OneApp's selected flag, and the add button writes the list to the result and closes.
 */
package com.meltara.pullmeapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectApplications extends Activity 
{
	MessageHandler viewhandler;
	ArrayList<OneApp> filteredapps;
	int type;
	final int MAXAPPS = 128;
	boolean readinglist;
	File sdImageMainDirectory;
	RelativeLayout mainlayout;
	View mainview;
	SelectApplicationsAdapter adapter;
	ActivityManager activitymanager;
	ListView lv;
	PackageManager pm;
	ViewGroup _root;
	View view;
	Context context;
	int selecteditem=-1;

	/**
	 * Leaves the current text in place when text is null or empty, and does nothing if the view or
	 * the TextView is missing.
	 */
	public static void SetItemText(View view, int id, final String text) {
		
		if (view!=null){
			
			final TextView tv = view.findViewById(id);
			
			if (tv!=null && text!=null && text.length()>0)
			{
				tv.setText(text);
			}
		}
	}
	

	void FillList() {

		// A thread starts only while readinglist is false, and the loading indicator is shown
		// before the query begins.
		if (!readinglist)
		{
			Prefs.SetViewVisibility(view, R.id.readingapps, View.VISIBLE);
			
	     	Thread thread = new Thread(){
		    	 
	    	    @Override
	    	    public void run() {
	               
	       			//add all external applications
	       			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	       			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	       			
	       			final PackageManager pm = getPackageManager();
	       			OneApp app;
	       			ActivityInfo activityinfo;
	       			String packagename;
	       			ArrayList<OneApp> tmplist = new ArrayList<OneApp>();
	       			List<ResolveInfo> packages = pm.queryIntentActivities(mainIntent, 0);
	       			
	       			if (packages.size() > 0) {
	       				
	       				for (int i = 0; i < packages.size(); i++) {
	       					
	       					final ResolveInfo ri = packages.get(i);
	       					
	       					packagename = ri.activityInfo.applicationInfo.packageName;
	       					if (packagename==null)
	       					packagename = ri.activityInfo.packageName;
	       					
	       					// Packages already stored for Prefs.position are skipped, so the list
	       					// offers only apps not yet added there.
	       					if (!Prefs.ExistsPackageInAppsList(Prefs.appslist, packagename, Prefs.position))
	       					{
		       					app = new OneApp();
		        				Resources appres=null;
		        				activityinfo = ri.activityInfo;
		        			
		        				try {
		        					appres = pm.getResourcesForApplication(activityinfo.applicationInfo);
		        			
		        				} catch (PackageManager.NameNotFoundException e) {
		        					e.printStackTrace();
		        				}
		        			
		        				// The activity's own label is preferred over the application's; if
		        				// the app's resources can't be loaded or neither label id is set,
		        				// the package manager's application label is used instead.
		        				int labelres = 0;
		        				if (activityinfo.labelRes != 0) {
		        					labelres = activityinfo.labelRes;
		        				} else {
		        					labelres = activityinfo.applicationInfo.labelRes;
		        				}
		        			
		        				String name;
		        				if (appres != null && labelres != 0) {
		        					name = appres.getString(labelres);
		        				} else {
		        					name = (pm.getApplicationLabel(activityinfo.applicationInfo))
		        							.toString();
		        				}
		        				app.name = name;
		        				app.packagename = packagename;
		        				app.position = Prefs.position;
		       					
		       					tmplist.add(app);
	       					}
	       				}
	       			}
	       		    
	       		   // Sorting by label ignores case, so "alarm" comes before "Browser".
	       		   Collections.sort(tmplist, new Comparator<OneApp>(){
	       			    public int compare(OneApp s1, OneApp s2) {
	       			        return s1.name.compareToIgnoreCase(s2.name);
	       			    }
	       			});
	       		   
	       		// Internal tools are added after the sort, so the sort does not order them.
	       		Prefs.AddInternalTools(context, tmplist, Prefs.position, false);
	       		// The adapter's list changes on the main thread only, ahead of the messages below.
	       		runOnUiThread(new Runnable() {
	       			public void run() {
	       				filteredapps.addAll(tmplist);
	       			}
	       		});
	       		  
	       		   readinglist=false;
	       		viewhandler.sendEmptyMessage(2);
	       		viewhandler.sendEmptyMessage(1);
	    	    }
	    	};
	    	
	    	thread.start();
		}
	}
	

	void SetButtonListener(View view, View.OnClickListener buttonlistener, int id, int visibility) {
		
		if (view != null) {
			Button button = view.findViewById(id);
			if (button != null) {
				if (buttonlistener!=null)
					button.setOnClickListener(buttonlistener);
				
				button.setVisibility(visibility);
			}
		}
	}
	

	/**
	 * Returns the package's first activity with a positive icon id, or null when name is null or
	 * no activity has one; name is only checked for null.
	 */
	ActivityInfo getActivityInfo(String packagename, String name) throws PackageManager.NameNotFoundException {
		
	        ActivityInfo a = null;

	        if (name != null) {
	            final PackageInfo packageInfo = pm.getPackageInfo(
	                packagename, PackageManager.GET_ACTIVITIES);
	            final ActivityInfo[] list = packageInfo.activities;
	            for (int j = 0; j < list.length; j++) {
	                if (list[j].icon>0) 
	                    return list[j];
	            }
	        }
	        
	        return a;
	    }
	 
	String GetPackageNameFromResolveInfo(final ResolveInfo item){
		
		String packagename = item.activityInfo.applicationInfo.packageName;
		if (packagename==null)
		packagename = item.activityInfo.packageName;
		
		return packagename;
	}

	
	private View.OnClickListener buttonlistener = new View.OnClickListener() 
	{
		public void onClick(View v) {
			
			final int id = v.getId();
			
			switch (id){
			
			
			// The whole filteredapps list is passed, not only the items whose selected flag is
			// set.
			case R.id.addapplicationbutton:

				final Intent output = new Intent();
				Prefs.SaveAppsToIntent(getApplicationContext(), output, filteredapps, -1, true);
				setResult(RESULT_OK, output);
				finish();
			    break;
			}//switch
		}//click
	};


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		context = this;
		Prefs.ReadPrefs(this);
		Prefs.ChangeLanguage(this);
		
        // The transition and the no-title feature are set before super.onCreate and
        // setContentView, because a window feature can't be requested once content has been added.
        this.overridePendingTransition(R.anim.fadeon, 0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		if (intent != null) 
		{
			//Get prefs from intent
			Prefs.ReadPrefsFromIntent(this, intent, false);
			// Position defaults to 0 and decides both which stored apps FillList skips and the
			// position stamped on each new entry.
			Prefs.position=intent.getIntExtra("POSITION", 0);
			
			//Get apps from intent
			Prefs.GetAppsFromIntent(this, intent, true, 0);
			
		}

		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.selectapplications, null); 
		
		if (view!=null)
		{

            pm = this.getPackageManager();
            
			lv = view.findViewById(R.id.mylistview);
			
			lv.setCacheColorHint(Color.TRANSPARENT);
			
			SetButtonListener(view, buttonlistener, R.id.addapplicationbutton, View.VISIBLE);
			
			RelativeLayout layout = view.findViewById(R.id.mainlayout);

			// filteredapps starts empty and is filled later by FillList on the main thread; this
			// same object goes to the adapter and is read by the click listener and the add
			// button.
			filteredapps = new ArrayList<OneApp>();
			
			viewhandler = new MessageHandler(this); 

			adapter = new SelectApplicationsAdapter(SelectApplications.this, filteredapps, R.layout.selectapplicationsitem);
			
			lv.setAdapter(adapter);
			
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					
					   final OneApp item = filteredapps.get(position);
					   if (item!=null)
					   {
						// Each tap flips the item's selected flag and redraws the list, so a
						// second tap deselects it.
						if (item.selected){
							item.selected = false;
						}
						else
						{
							item.selected=true;
						}
						
						if (adapter != null)
						adapter.notifyDataSetChanged();
					   }
				
					}
	        	});
	        
	        

			
			setContentView(view);
			
			// Loading is started through the handler, so FillList runs on a later main-loop pass,
			// after the content view is set.
			viewhandler.sendEmptyMessage(3);
		}
	}
	
	/**
	 * Dispatches on msg.what: 1 refreshes the adapter, 2 hides the loading indicator and marks the
	 * adapter loaded, and 3 starts FillList; other codes are ignored. It reads the activity's
	 * fields directly rather than through mOwner.
	 */
	public class MessageHandler extends Handler {
		
		WeakReference<SelectApplications> mOwner;

		MessageHandler(SelectApplications owner) {
			mOwner = new WeakReference<SelectApplications>(owner);

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			
			case 1:
				
				if (adapter!=null)
				adapter.notifyDataSetChanged();

				break;

			case 2:

				Prefs.SetViewVisibility(view, R.id.readingapps, View.GONE);
				if (adapter!=null){
					adapter.SetLoaded();
				}
				
			break;
			
			case 3:
				
				FillList();
			break;
			}

		}
	}
	
	public class OneItem 
	{

		int id;

		Intent intent;

	}
	

}

/*
 * Settings screen that edits the launcher's item lists and the overlay layout values held in the
 * static Prefs fields. onCreate reads Prefs, inflates the layout, wires one shared click listener
 * to six buttons and sets up the LauncherView preview in edit mode. It then binds checkboxes and
 * seek bars that write straight into Prefs and refresh either the preview or the overlay touch
 * views. Adding apps, contacts or a link starts a child activity with request code 1, 2 or 6, and
 * onActivityResult merges the returned items into Prefs before redrawing. Prefs.position, switched
 * by the left and right list buttons, selects which list is edited, and onDestroy calls
 * Prefs.SavePrefs.
 */
package com.meltara.pullmeapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

public class ApplicationsList extends Activity 
{
	/**
	 * Preview of the current list; every change to the items ends with UpdateAppList on it so the
	 * preview follows Prefs.appslist.
	 */
	LauncherView launcherView;
	
	/**
	 * Root of the inflated layout; EnableButton looks its buttons up here.
	 */
	View view;
	/**
	 * Screen size in pixels from GetDisplaySize; onCreate uses it for the preview size and for the
	 * ranges of the two border seek bars.
	 */
	Point displaysize;
	Context context;
	
	/**
	 * Only RESULT_OK results are applied, so a cancelled picker leaves the lists unchanged; the
	 * request codes match SelectApplications (1), SelectContacts (2) and AddLink (6).
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) 
		{
			switch (requestCode) 
			{
				case 1:
					// The application result passes 0 as the last argument and the contact result
					// below passes 1; Prefs.GetAppsFromIntent decides what that value selects.
					Prefs.GetAppsFromIntent(this, data, false, 0);
					
					launcherView.UpdateAppList();
				break;
				
				case 2:
					Prefs.GetAppsFromIntent(this, data, false, 1);
					
					launcherView.UpdateAppList();
				break;
				
				case 6:
				{
					// NAME and TEXT are the extras read from the InsertLink result.
					Bundle extras = data.getExtras();
					
					String name=extras.getString("NAME");
					String text=extras.getString("TEXT");
					
					// Both strings must be non-empty; if either is null or empty the result is
					// dropped without any message.
					if (name!=null && name.length()!=0 && text!=null && text.length()!=0)
					{
						// Builds a type 2 item whose label is NAME and whose packagename holds
						// TEXT, coloured light grey (220, 220, 220) and placed in the list
						// selected by Prefs.position.
						OneApp item = new OneApp();
						
						item.name=name;
						item.packagename=text;
						item.color=Color.rgb(220, 220, 220);
						item.position=Prefs.position;
						item.type=2;
						
						// The icon is loaded before the item is appended, and the preview is
						// redrawn afterwards.
						StaticFunctions.LoadItemIcon(context, item, true);
						Prefs.appslist.add(item);
						launcherView.UpdateAppList();
					}
				}
				break;
			}
		}
    }	
	
	long itemId;
	
	/**
	 * Opens ContactPicker with request code 2, passing the position and the current items and
	 * prefs as extras; the picker reads them back and builds from them a filter that excludes
	 * contacts already in the list.
	 */
	void SelectContacts()
	{
		Intent intent = new Intent(this, ContactPicker.class);
		
	    intent.putExtra("POSITION", Prefs.position);
	    
	    // The current position is passed here, whereas SelectApplications passes -1 for the same
	    // argument.
	    Prefs.SaveAppsToIntent(this, intent, Prefs.appslist, Prefs.position, false);
	    Prefs.SavePrefsToIntent(this, intent, false);

		// If the activity cannot be found the exception is swallowed and the button simply does
		// nothing.
		try
		{
			startActivityForResult(intent, 2);
		}
		catch (ActivityNotFoundException anfe) 
		{
		}
	}	
	
	/**
	 * Opens InsertLink with request code 6 and no extras; its NAME and TEXT result is handled in
	 * case 6 of onActivityResult.
	 */
	void AddLink()
	{
		Intent intent = new Intent(this, InsertLink.class);
	    
		try
		{
			startActivityForResult(intent, 6);
		}
		catch (ActivityNotFoundException anfe) 
		{
		}
	}

	/**
	 * Opens the application picker with request code 1; the items are written with -1 as the
	 * position argument.
	 */
	void SelectApplications()
	{
		Intent intent = new Intent(this, SelectApplications.class);
		
	    intent.putExtra("POSITION", Prefs.position);
	    
	    Prefs.SaveAppsToIntent(this, intent, Prefs.appslist, -1, false);
	    Prefs.SavePrefsToIntent(this, intent, false);

		try
		{
			startActivityForResult(intent, 1);
		}
		catch (ActivityNotFoundException anfe) 
		{
		}
	}
	
	/**
	 * Ids missing from the layout are ignored instead of throwing.
	 */
	void EnableButton(int id, boolean enable)
	{
		Button button = view.findViewById(id);
       	
   		if (button!=null)
  			button.setEnabled(enable);
	}
	
	/**
	 * Exactly one list button is enabled: at position 0 only rightlist can be pressed, at any
	 * other position only leftlist.
	 */
	void SetButtons()
	{
		EnableButton(R.id.leftlist, Prefs.position!=0);
		EnableButton(R.id.rightlist, Prefs.position==0);
	}
	
	/**
	 * A null listener leaves any existing click handler in place, but the visibility is still
	 * applied; a null view or a missing button is skipped.
	 */
	void SetButtonListener(View view, View.OnClickListener buttonlistener, int buttonid, int visible)
	{
		if (view!=null)
    	{
       		Button button = view.findViewById(buttonid);
       	
    		if (button!=null)
    		{
    			if (buttonlistener!=null)
    			button.setOnClickListener(buttonlistener);
    			
    			button.setVisibility(visible);
    		}
    	}
	}

	/**
	 * Display.getSize exists from API 13 (HONEYCOMB_MR2); older devices fall back to the
	 * deprecated getWidth and getHeight, which is why both annotations are present.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@SuppressWarnings("deprecation")
	void GetDisplaySize()
	{
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displaysize=new Point();
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
        	display.getSize(displaysize);
        else
        {
        	displaysize.x=display.getWidth();
        	displaysize.y=display.getHeight();
        }
	}
	
	@Override
	protected void onDestroy()
	{
		// Runs before super.onDestroy, so pressing OK, which only calls finish, still reaches this
		// save.
		Prefs.SavePrefs(context, -1);
		
		super.onDestroy();
	}

	/**
	 * Hides the overlay text and makes the touch views transparent while this screen is not in
	 * front; onResume reverses both. Only the showtext assignment depends on index 1 being
	 * non-null, and the colour call runs whenever the array exists.
	 */
	@Override
	protected void onPause() 
	{
		if (PullMeAppService.touchViews!=null)
		{
			if (PullMeAppService.touchViews[1]!=null)
		    PullMeAppService.touchViews[1].showtext=false;
		    PullMeAppService.SetTouchViewsColor(Color.TRANSPARENT);
		}
		
		super.onPause();
	}	
	
	/**
	 * Shows the touch areas in translucent cyan (alpha 100 of 255) with their text while this
	 * screen is in front.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		if (PullMeAppService.touchViews!=null)
		{
			   if (PullMeAppService.touchViews[1]!=null)
			    PullMeAppService.touchViews[1].showtext=true;
			    PullMeAppService.SetTouchViewsColor(Color.argb(100, 0, 240, 240));
		}
	}	
	
	    /**
	     * Prefs are read and the language is applied before super.onCreate and before inflating,
	     * so the layout and the starting control values come from the loaded settings;
	     * requestWindowFeature must also come before setContentView.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	
	    	context=this;
	    	
	    	Prefs.ReadPrefs(this);
	    	Prefs.ChangeLanguage(context);
	    	
	        super.onCreate(savedInstanceState);     	
	        
		    LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	        
	        view = inflater.inflate(R.layout.slidelauncherprefs, null);   	
	        
	        if (view!=null)
	        {
	        	setContentView(view);
	        	
	        	// Editing always starts on list 0, which matches launcherView.position set to 0
	        	// below.
	        	Prefs.position=0;

	        	SetButtonListener(view, buttonlistener, R.id.addapplicationbutton, View.VISIBLE);

	        	SetButtonListener(view, buttonlistener, R.id.addcontactsbutton, View.VISIBLE);
	        	
	        	SetButtonListener(view, buttonlistener, R.id.okbutton, View.VISIBLE);
	        	
	        	SetButtonListener(view, buttonlistener, R.id.addlinkbutton, View.VISIBLE);
	        	
	        	SetButtonListener(view, buttonlistener, R.id.leftlist, View.VISIBLE);
	        	
	        	SetButtonListener(view, buttonlistener, R.id.rightlist, View.VISIBLE);
	        	
	        	Prefs.CheckInternalToolsNames(this);
	        	
	        	SetButtons();
	        	
	         	// Broadcasts PULLMEAPP_RESETOVERLAYS with NOCOLOR false and SHOWTEXT true; the
	         	// checkbox listeners later send the same action with no extras.
	         	Intent startintent = new Intent("PULLMEAPP_RESETOVERLAYS");
	         	
	         	startintent.putExtra("NOCOLOR", false);
	         	startintent.putExtra("SHOWTEXT", true);

	    		sendBroadcast(startintent);
        
	    		launcherView= findViewById(R.id.launcherview);

	    		if (launcherView!=null)
	    		{
	    			// dpsize holds the pixel size of one dp, taken from Prefs.convertDpToPixels.
	    			launcherView.dpsize=Prefs.convertDpToPixels(this, 1);	    
	    			
	    			launcherView.outlinecolor=Prefs.outlinecolor;
	    			launcherView.normalcolor=Prefs.textcolor;
	    			
	    			// Dark colours replace the normal ones only when autodarkmode and
	    			// forcedarktheme are both set.
	    			if (Prefs.autodarkmode && Prefs.forcedarktheme)
	    			{
	    				launcherView.normalcolor=Prefs.textcolordark;
	    				launcherView.outlinecolor=Prefs.outlinecolordark;
	    			}
	    			
	    			launcherView.slidelauncherheight = Prefs.slidelauncherheight;
	    			
	    			// The preview is configured as a fixed, editable view with no top limit or
	    			// status bar offset; SetScreenSize is called only after width, height and
	    			// these limits have been assigned.
	    			launcherView.inactivity=true;
	        		launcherView.position=0;
	        		launcherView.nomove=true;
	        		launcherView.editmode=true;
	        		launcherView.positionset=true;
	        		
	        		GetDisplaySize();
	        		
	        		launcherView.displayheight=displaysize.y;
	        		launcherView.displaywidth=displaysize.x;
	        		
	        		launcherView.toplimit=0;
		        	launcherView.statusBarHeight=0;
	        							
	        		launcherView.SetScreenSize();
	        		
	        		launcherView.sv = findViewById(R.id.scrollview);
	        		
	        		launcherView.isstatic=true;	        		
	    		}

	    		// Each checkbox writes its flag into Prefs and rebroadcasts
	    		// PULLMEAPP_RESETOVERLAYS so the overlays pick up the change.
	    		CheckBox chb = findViewById(R.id.nobottom);
	        	
	    		chb.setChecked(Prefs.nobottom);
	    		
	    		chb.setOnCheckedChangeListener
				(
					new CompoundButton.OnCheckedChangeListener() 
					{
			    	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			    	    {
			    	    	Prefs.nobottom=isChecked;
			    	    	
			    	    	Intent startintent = new Intent("PULLMEAPP_RESETOVERLAYS");
			    	    	
			    			sendBroadcast(startintent);
			    	    }
					}
				);	    		

	    		chb = findViewById(R.id.bottom);
	        	
	    		chb.setChecked(Prefs.bottom);
	    		
	    		chb.setOnCheckedChangeListener
				(
					new CompoundButton.OnCheckedChangeListener() 
					{
			    	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			    	    {
			    	    	Prefs.bottom=isChecked;
			    	    	
			    	    	Intent startintent = new Intent("PULLMEAPP_RESETOVERLAYS");
			    	    	
			    			sendBroadcast(startintent);
			    	    }
					}
				);	

	    		// SeekBar progress starts at 0, so the stored value is offset: progress 0 to 70
	    		// maps to height 10 to 80, and a stored height of 30 shows as progress 20.
	    		SeekBar sb = findViewById(R.id.launcherheight);
	    		
	    		sb.setMax(70);
	    		sb.setProgress(Prefs.slidelauncherheight-10);
	    		
				// The listener is attached after setProgress, so setting the starting value does
				// not call it and does not write back to Prefs.
				sb.setOnSeekBarChangeListener
				(
						new SeekBar.OnSeekBarChangeListener()
						{

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
							{
									// Each move changes the preview height, recomputes its size,
									// rebuilds the items and requests a new layout pass.
									Prefs.slidelauncherheight=10+progress;
									
									launcherView.slidelauncherheight=Prefs.slidelauncherheight;

									launcherView.SetScreenSize();
									launcherView.UpdateAppList();
									
									launcherView.requestLayout();
							}
						}
				);

	    		// Touch area size uses the same offset of 4: progress 0 to 28 gives 4 to 32, and
	    		// the touch views are updated immediately.
	    		sb = findViewById(R.id.toucharea);
	    		
	    		sb.setMax(28);
	    		sb.setProgress(Prefs.toucharea-4);
	    		
				sb.setOnSeekBarChangeListener
				(
						new SeekBar.OnSeekBarChangeListener()
						{

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
							{			
								Prefs.toucharea=4+progress;
								
								PullMeAppService.UpdateTouchViews();
							}
						}
				);
				
	    		// Side touch area height runs from 4 to 128 (progress plus 4).
	    		sb = findViewById(R.id.sidetouchareaheight);
	    		
	    		sb.setMax(124);
	    		sb.setProgress(Prefs.sidetouchareaheight-4);
	    		
				sb.setOnSeekBarChangeListener
				(
						new SeekBar.OnSeekBarChangeListener()
						{

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
							{			
								Prefs.sidetouchareaheight=4+progress;
								
								PullMeAppService.UpdateTouchViews();
							}
						}
				);
				
	    		// Side touch area width runs from 4 to 32 (progress plus 4).
	    		sb = findViewById(R.id.sidetouchareawidth);
	    		
	    		sb.setMax(28);
	    		sb.setProgress(Prefs.sidetouchareawidth-4);
	    		
				sb.setOnSeekBarChangeListener
				(
						new SeekBar.OnSeekBarChangeListener()
						{

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
							{			
								Prefs.sidetouchareawidth=4+progress;
								
								PullMeAppService.UpdateTouchViews();
							}
						}
				);
				
	    		// Corner rounding is stored without an offset, 0 to 32.
	    		sb = findViewById(R.id.roundcorners);
	    		
	    		sb.setMax(32);
	    		sb.setProgress(Prefs.roundcorners);
	    		
				sb.setOnSeekBarChangeListener
				(
						new SeekBar.OnSeekBarChangeListener()
						{

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
							{			
								Prefs.roundcorners=progress;
							
				    			launcherView.UpdateAppList();
							}
						}
				);

	    		// Item transparency runs from 1 to 100: progress 0 is stored as 1, and a stored 50
	    		// shows as progress 49.
	    		sb = findViewById(R.id.itemtransp);
	    		
	    		sb.setMax(99);
	    		sb.setProgress(Prefs.itemtransp-1);
	    		
				sb.setOnSeekBarChangeListener
				(
						new SeekBar.OnSeekBarChangeListener()
						{

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
							{			
								Prefs.itemtransp=progress+1;
							
				    			launcherView.UpdateAppList();
							}
						}
				);

	    		sb = findViewById(R.id.bottombordersize);
	    		
	    		// The maximum is the screen height minus 70 percent of it, rounded; a 2000 pixel
	    		// height gives 2000 - 1400 = 600.
	    		sb.setMax(displaysize.y-Math.round(displaysize.y*0.7f));
	    		sb.setProgress(Prefs.bottombordersize);
	    		
				sb.setOnSeekBarChangeListener
				(
						new SeekBar.OnSeekBarChangeListener()
						{

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
							{			
								Prefs.bottombordersize=progress;
							
				    			launcherView.UpdateAppList();
							}
						}
				);

	    		sb = findViewById(R.id.sidebordersize);
	    		
	    		// The maximum is 40 percent of the screen width, rounded; a 1080 pixel width gives
	    		// 432.
	    		sb.setMax(Math.round(displaysize.x*0.4f));
	    		sb.setProgress(Prefs.sidebordersize);
	    		
				sb.setOnSeekBarChangeListener
				(
						new SeekBar.OnSeekBarChangeListener()
						{

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) 
							{
							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
							{			
								Prefs.sidebordersize=progress;
							
				    			launcherView.UpdateAppList();
							}
						}
				);
	        }
	    }
	    
		/**
		 * Shared by all six buttons and dispatched on the clicked view's id; ids with no case are
		 * ignored.
		 */
		private View.OnClickListener buttonlistener = new View.OnClickListener()
		{

	        @Override
	        public void onClick(View v) 
	        {
        		int buttonid=v.getId();
        		
        		switch (buttonid)
        		{
	        		case R.id.addapplicationbutton:
	        			
	        			SelectApplications();
        			break;
        			
	        		case R.id.leftlist:
	        			
	        			// The preview is switched before Prefs.position changes, and SetButtons
	        			// then enables only the button for the other list.
	        			launcherView.ChangeAppList(0);
	        			Prefs.position=0;
	        			
	        			SetButtons();
        			break;
        			
	        		case R.id.rightlist:
	        			
	        			launcherView.ChangeAppList(1);
	        			Prefs.position=1;
	        			
	        			SetButtons();
        			break;
        			
	        		case R.id.addcontactsbutton:
	        			
	        			SelectContacts();
        			break;
        			
	        		case R.id.okbutton:
	        			
	        			finish();
        			break;
        			
	        		case R.id.addlinkbutton:
	        			
	        			AddLink();
        			break;
        		}
	        }
		};
}

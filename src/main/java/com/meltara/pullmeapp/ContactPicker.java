/*
 * Lists contacts from the contacts provider, lets the user narrow them by name and returns the
 * chosen ones as items. onCreate loads prefs, the position and the caller's items from the
 * starting intent, and turns each contact item already in Prefs.appslist into an SQL exclusion
 * clause. It then queries contacts sorted by name and gives the cursor to ContactsPickerAdapter.
 * Each edit of the search field requeries through ChangeCursor, which also requires a phone
 * number. The add button puts the adapter's list into the result intent with RESULT_OK.
 */
package com.meltara.pullmeapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.lang.ref.WeakReference;

public class ContactPicker extends Activity
{
	LayoutInflater inflater;
    private ListView lv;
    /**
     * Current query result; each search replaces it, and onDestroy closes the one held at the end.
     */
    Cursor cursor;
    Context mContext;
    LinearLayout mainlayout;
    /**
     * AND-joined exclusion clause for contacts already added; null when the list holds no
     * contacts.
     */
    String firstfilter;

	/**
	 * Sorts by display name ascending, using the device locale's collation.
	 */
	private final String SORTORDER = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

    private ContactsPickerAdapter dataAdapter;

    Handler handler;
    IntentFilter intentFilter;
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
		if (cursor!=null)
		    cursor.close();
	
		super.onDestroy();
	}
	
    /**
     * Holds its owner through a WeakReference, so the handler does not keep the activity alive.
     */
    public class MessageHandler extends Handler 
    {

        WeakReference<ContactPicker> mOwner;

        MessageHandler(ContactPicker owner) 
        {
            mOwner = new WeakReference<ContactPicker>(owner);
        }

        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);

            switch ( msg.what ) 
            {
            }
        }
    }
	
	private String filtertext = "";
	
	/**
	 * A null argument keeps the previous search text. Spaces become % wildcards, so "ann sm"
	 * becomes the pattern "%ann%sm%", which matches a name like "Anna Smith". Always returns true.
	 */
	boolean ChangeCursor(String newtext)
	{
		if (newtext!=null)
			filtertext=newtext;
		
		if (filtertext==null)
			filtertext="";
		
		// the search text is passed as a bound argument, never spliced into the SQL
		String where  = ContactsContract.Contacts.DISPLAY_NAME+" LIKE ? AND "+ContactsContract.Contacts.HAS_PHONE_NUMBER+"=1";
		String[] whereargs = new String[] {"%"+filtertext.replace(" ", "%")+"%"};

		// The exclusion clause is wrapped in parentheses so its AND terms stay grouped with the
		// name and phone conditions.
		if (firstfilter!=null && firstfilter.length()>0)
			where+=" AND ("+firstfilter+")";
 
		cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, 
		                                                        new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
		                                                        where,
		                                                        whereargs, SORTORDER
		                                                    );

		dataAdapter.ChangeCursor(cursor);
		// Moves the list to the first row only when the query returned rows.
		if (cursor.getCount()>0)
			lv.setSelection(0);
		return true;
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Prefs are loaded and the language applied before super.onCreate and setContentView, so
    	// the layout is built with them.
    	Prefs.ReadPrefs(this);
    	Prefs.ChangeLanguage(this);

        super.onCreate(savedInstanceState);

        ContentResolver cr = getContentResolver();
        
        setContentView(R.layout.window_contactpicker);

        mContext = this;     
        
        inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        mainlayout = findViewById(R.id.mainlayout);
        
        lv = findViewById(R.id.contactslist);
        
        if (lv!=null)
		{
            lv.setCacheColorHint(Color.TRANSPARENT);
            lv.setDivider(null);        
            
	    	Intent intent=getIntent();
            
        	if (intent!=null)
        	{
	        	Bundle extras = intent.getExtras();
	        
	        	if (extras!=null)
	        	{
	        		// Extras from the caller, written by ApplicationsList.SelectContacts, replace
	        		// the prefs, the position and the item list for this picker.
	        		Prefs.ReadPrefsFromIntent(this, intent, false);
	        		
	        		Prefs.position=intent.getIntExtra("POSITION", 0);
	        		
	        		Prefs.GetAppsFromIntent(this, intent, true, 0);
	        	}
        	}
        	
        	StaticFunctions.SetButtonListeners(mainlayout,  buttonlistener, null, R.id.addcontactsbutton, -1);
        	
            firstfilter=null;
            
        	// Each item whose packagename marks a contact adds an _id<>'person' term; two contacts
        	// with person 5 and 9 give "_id<>'5' AND _id<>'9'".
        	if (Prefs.appslist!=null && Prefs.appslist.size()>0)
        	{
        		for (int i=0;i<Prefs.appslist.size();i++)
        		{
        			OneApp ao=Prefs.appslist.get(i);
        			
        			if (ao.packagename.equals("com.meltara.pullmeapp.contact"))
        			{
        				if (firstfilter==null)
        					firstfilter="";
        				else
        					if (firstfilter.length()>0)
        						firstfilter+=" AND ";
        				
        				firstfilter+=ContactsContract.Contacts._ID+"<>'"+ao.person+"'";
        			}
        		}
        	}

        	// Any exception from the first query closes the activity without calling setResult, so
        	// the caller gets RESULT_CANCELED.
        	try
        	{
        		cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, 
        				                                                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
        				                                                firstfilter,
        				                                                null, SORTORDER
        				                                            );
        	}
        	catch (Exception e)
        	{
        		finish();
        		
        		return;
        	}
   
            dataAdapter = new ContactsPickerAdapter(this, cursor);
            // The adapter is told which list the chosen contacts are for.
            dataAdapter.position=Prefs.position;
            
            lv.setAdapter(dataAdapter);

	        EditText searchfield = findViewById(R.id.search);
	        
	        searchfield.addTextChangedListener
	        (
	        		new TextWatcher()
	                {
	                    public void afterTextChanged(Editable s) 
	                    {
	                    	// Requeries after every edit, so the list follows the search text as
	                    	// it is typed.
	                    	ChangeCursor(s.toString());
	                    }
	                    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	                    {
	                    }
	                    public void onTextChanged(CharSequence s, int start, int before, int count) 
	                    {
	                    }
	                }	        		
	        );
	        
	        lv.setFastScrollEnabled(true);
        }
    }
    
	private View.OnClickListener buttonlistener = new View.OnClickListener()
	{

        @Override
        public void onClick(View v) 
        {
    		int buttonid=v.getId();
    		
    		switch (buttonid)
    		{
    			case R.id.addcontactsbutton:
    				Intent returnIntent = new Intent();    	    		
		    	    // The adapter's list is written with position -1 and true as the last
		    	    // argument, then returned to ApplicationsList, which handles it under request
		    	    // code 2.
		    	    Prefs.SaveAppsToIntent(getApplicationContext(), returnIntent, dataAdapter.GetList(), -1, true);
    				setResult(RESULT_OK, returnIntent);
    				
    				finish();
    			break;
    		}
        }
	};
}

/*
 * Draws a sliding panel of app tiles, opens and closes it with drag and fling gestures, launches
 * the tapped entry, and lets the user reorder, recolor or remove entries in an edit mode.
 * Measurement sets the display size, and SetScreenSize and UpdateScreenRectangle derive the panel
 * rectangle from it. position, the panel's downward offset (0 when fully open), shifts that
 * rectangle and fades every color through GetAlpha. onTouchEvent records the finger with Update
 * and drags the panel with SetPosition. On release it either animates the panel through ScrollView
 * and Flinger, or runs a hit-test pass of DrawItems followed by CheckApp. onDraw calls the same
 * DrawItems to lay out a grid over the shared Prefs.appslist, so drawing and hit-testing share one
 * layout and one selection state; when inactivity is set the panel does not slide and taps open a
 * color picker instead of launching.
 */
package com.meltara.pullmeapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Scroller;
import android.widget.Toast;

import java.lang.ref.WeakReference;

@SuppressLint("Instantiatable")
class LauncherView extends View implements View.OnKeyListener, ColorPickerDialog.OnColorChangedListener {

	/**
	 * Pixels-per-dp factor used for insets, the grab and drag thresholds, and caps on text and
	 * gradient size.
	 */
	float dpsize;

    /**
     * Copy of position taken by each onDraw; it stays -1 until the first draw, and SetPosition
     * relies on that to open the panel automatically on its first placement.
     */
    public int drawedposition = -1;
    
    int listnumber = 0;

    /**
     * Panel offset captured at touch down on the handle, so a drag moves the panel relative to
     * where it started.
     */
    private int beginposition;

    public float velocity;

    private VelocityTracker mVelocityTracker;

    public boolean editmode;
	
	/**
	 * Copies of the selection taken at touch up, because the next DrawItems pass resets the live
	 * selection to null and -1; CheckApp and onColorChanged read these copies.
	 */
	OneApp selecteditembak;
    /**
     * Index of the selected entry in Prefs.appslist, or -1 when nothing is under the finger.
     */
    int selecteditemnumber;
    int selecteditemnumberbak;
    int selecteditemnumberbak2;
    /**
     * Position of the selected entry within its own list, counting from 1, because DrawItems
     * increments its counter before assigning it.
     */
    int selecteditemnumberinlist;

	/**
	 * MessageHandler instance; message 1 is the delayed long-press check and message 2 a click.
	 */
	Handler handler; 
    long downtime = 0;
    Scroller scroller;
    private Paint paint;
    private Rect textbounds;
    boolean isstatic;
    boolean inactivity = false;  //this view can run as activivity as well
    public MyScrollView sv; //paired scrolview for activity

    /**
     * Y of a touch that began in the handle strip above the panel, or -1 when it began elsewhere;
     * only non-negative values make moves drag the panel.
     */
    private int begindrop = -1;
    public boolean autostart = false;
    public boolean itemshit;
    
    float posx = 0;
    float posy = 0;
    float downx = 0;
    float downy = 0;
    private boolean intouch;
    float positionx = 0;
    float positiony = 0;
    
    /**
     * Set when ScrollView starts closing; from then on onTouchEvent ignores every event.
     */
    public boolean release;
    public boolean isscrolling = false;
    boolean positionset;
    Flinger fl;
    Context mContext; 
    public float bottomx;
    /**
     * Entry counts for lists 0 and 1, filled by CountItems.
     */
    public int[] itemscount;
    private int numofitems = 0;
    public float bakbottomx;
    public OneApp selecteditem;
    /**
     * Pixels the panel sits below its fully open place; 0 means open, and larger values fade it
     * through GetAlpha.
     */
    int position = -1;
    /**
     * Touch slop of 12 dp; a press that stays within it counts as staying on one spot.
     */
    int toucharea;
    public float bottomy;
    public boolean nomove = true;
    /**
     * Fraction of the text size used as the stroke width of the outline around item names.
     */
    private final float OUTLINEWIDTH = 0.04f;
    long texttransparency = 40;
    int cornersize = 0;
    int scornersize = 0;
    int cornerwidth = 4;
    int slidelauncherheight;
    int screenheight;
    int screenwidth;
    public int displayheight;
    public int normalcolor;
    public int outlinecolor;
    public int displaywidth;
    RectF screenrect;
    public View parentview;

    public LauncherView(Context context) {
        super(context);
        Init(context);
    }

    public LauncherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LauncherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context);
    }

    /**
     * Recounts entries whose position is 0 or 1; entries with position 2 or more, including 3 for
     * those marked for removal, are not counted. With no list the old counts stay.
     */
    void CountItems(){
        if (Prefs.appslist==null) return;

        itemscount[0]=0;
        itemscount[1]=0;

        for (int i=0;i<Prefs.appslist.size(); i++){
            OneApp al = Prefs.appslist.get(i);
            int position = al.position;
            if (position < 2) {
                itemscount[position]++;
            }
        }
    }

    /**
     * In overlay mode the list comes from the touch x instead, so there this only triggers a
     * redraw.
     */
    public void ChangeAppList(int listnumber){
        this.listnumber=listnumber;
        postInvalidate();
    }

    public void UpdateAppList(){
        CountItems();
        UpdateScreenRectangle();
        postInvalidate();
    }

    /**
     * Drops entries marked with position 3; the index steps back after each removal so the entry
     * shifted into that slot is checked too.
     */
    void RemoveDeletedItems(){
        for (int i=0;i<Prefs.appslist.size(); i++){
            OneApp al = Prefs.appslist.get(i);
            if (al.position==3){
                Prefs.appslist.remove(i);
                i--;
            }
        }
    }

    /**
     * Returns a new bitmap filled with a vertical gradient from color1 at the top to color2 at the
     * bottom, clamped at both ends.
     */
    public Bitmap createGradient(int width, int height, int color1, int color2) {

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(0, 0, 0, height, color1, color2, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawRect(0, 0, width, height, paint);

        return result;
    }

    /**
     * Sets up paints, the message handler and starting limits; SetScreenSize replaces toplimit and
     * bottomlimit once onMeasure knows the display size.
     */
    @SuppressLint("NewApi")
    void Init(Context context){
        Prefs.getCurrentNightMode(context);
        paint = new Paint();
        textbounds =new Rect();
        gradientpaint=new Paint();
        // DST_IN keeps the pixels already drawn, scaled by the shader's alpha, so drawing with
        // this paint fades out what lies beneath.
        gradientpaint .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setAntiAlias(true);
        mContext=context;
        cornersize=Prefs.sidebordersize;
        cornerwidth=Prefs.sidebordersize;
        handler = new MessageHandler(this);
        screenrect = new RectF(0, 0, 0, 0) ;
        toucharea = Prefs.convertDpToPixel(context,12);
        toplimit=4;
        bottomlimit=Prefs.bottombordersize;

        itemscount=new int[2];
        setOnKeyListener(this);
        CountItems();
        postInvalidate();
    }
	
	
	/**
	 * Handles three gestures: dragging the panel by the strip above it, tapping an entry, and in
	 * edit mode dragging an entry to another slot.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        int x=Math.round(event.getX());
        int y=Math.round(event.getY());
        touchx=x;
        touchy=y;

        if (release) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) { 
            downx=x;
            downy=y;
            positionx=x;
            positiony=y;
            downtime = event.getEventTime();
            // If message 1 fires one second later, edit mode starts, provided the finger stayed
            // within toucharea and an entry is under it; ACTION_UP cancels the message.
            handler.sendEmptyMessageDelayed(1, 1000);  //check if its long press - if yes it enables editmode

            // Anything above the panel top, which is toplimit plus the current offset, is the
            // handle strip.
            if (y<toplimit+position) { //its in handle area so we can move it up or down
                begindrop=y;
                intouch=true;
                beginposition=position;
                positionset=true;
            }else{
                intouch=false;
                begindrop=-1;
                // Stores the touch so the next draw hit-tests it.
                Update(x,y);
            }
            mVelocityTracker = VelocityTracker.obtain();
        } 

        if (event.getAction() == MotionEvent.ACTION_MOVE) { 
            positionx=x;
            positiony=y;
            if (mVelocityTracker != null) {
                mVelocityTracker.addMovement(event);
            }

            if (begindrop!=-1){
                nomove=false;
                // Example: toplimit 400, beginposition 0, down at 410 and now at 510 gives pos
                // 500, which SetPosition turns into position 100.
                int pos=y-begindrop+toplimit+beginposition;
                // Dragging the panel top past the bottom of the display closes the panel by
                // removing the view.
                if (y-begindrop>=displayheight-toplimit-beginposition){  
                    RemoveView();
                }else{
                    SetPosition(pos,false);
                }
            }

            if (editmode){
                // The first move in edit mode picks up the selected entry. Its offsets keep the
                // grab point, as a fraction of the tile size, under the finger, and the paired
                // scroll view stops scrolling during the drag.
                if (movingitem==null && selecteditem!=null){
                    movingitem=selecteditem;
                    movingitem.offsetx = (float)(x-selecteditem.x)/(movingitem.width);
                    movingitem.offsety = (float)(y-selecteditem.y)/(movingitem.height);
                    if (sv!=null) sv.setEnableScrolling(false);
                }
            }
            if (movingitem!=null){
                movingitem.movex = x;
                movingitem.movey = y;
            }

            //store the touch point so the selected item is found on redraw
            Update(x,y);
        } 
        if (event.getAction() == MotionEvent.ACTION_UP) { 
            float velocity_y=0;
            handler.removeMessages(1);

            selecteditemnumberbak=selecteditemnumber;
            selecteditemnumberbak2=selecteditemnumberinlist;
            selecteditembak=selecteditem;

            // A tap counts only in edit or activity mode, below the handle, within toucharea of
            // the down point and in under 500 ms; setting downx to -1 keeps it from firing twice.
            if ((editmode || inactivity) && downx!=-1 && y>toplimit+position && Math.abs(x-downx)<toucharea && Math.abs(y-downy)<toucharea && event.getEventTime()-downtime<500){
                //normal click
                handler.sendEmptyMessage(2);
                downx=-1;
            }

            if (mVelocityTracker!=null){
                // Units are pixels per 250 ms, so the -50 threshold below means 200 pixels per
                // second upward.
                mVelocityTracker.computeCurrentVelocity(250);
                velocity_y = mVelocityTracker.getYVelocity();
                velocity=velocity_y;
                mVelocityTracker.recycle();
            }
            
            ViewConfiguration vc = ViewConfiguration.get(mContext);               
            int mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();

            // Release handling runs in overlay mode with nothing being dragged, when one of these
            // holds: a non-handle touch outside edit mode, a panel not fully open, a handle drag
            // shorter than two dp outside edit mode, or a touch that began off the handle.
            if (!inactivity && (!intouch && !editmode || position>0 || Math.abs(y-begindrop)<dpsize*2 && !editmode || begindrop==-1) && movingitem==null){
                if (editmode){
                    RemoveDeletedItems();
                    Prefs.SavePrefs(mContext, -1);
                }

                // An upward fling that started on the handle opens the panel.
                if (velocity_y<-50 && begindrop>0){ //fling up from the handle opens the launcher
                    ScrollView(true);
                }else{
                    // A slow release with no panel movement counts as a tap.
                    if (Math.abs(velocity_y)<mMinFlingVelocity && nomove){ //click
                        //layout pass without canvas just to find the selected item
                        DrawItems(Math.round(bottomx), Math.round(bottomy), GetItemPosition(), null, paint);
                        CheckApp(mContext);
                    }

                    // The panel closes after every release that reaches here without an upward
                    // handle fling, including right after a launch.
                    ScrollView(false); 
                }
            }
            // Dropping an entry re-enables the paired scroll view and redraws with the entry in
            // its slot; the reorder itself already happened in DrawItems through SwapApps.
            if (movingitem!=null){
                if (sv!=null) sv.setEnableScrolling(true);
                movingitem=null;
                intouch=true;
                Update(x,y);
            }
        }
        return true;
    }

    /**
     * Launches the entry saved at touch up. Returns true when one was chosen, and false when there
     * was none, the view had no width yet, or the trial limit blocked it.
     */
    public boolean CheckApp(Context context) {

        //this way it will run app when editmode was enabled in this action
        OneApp al=null;
        boolean result=false;
        // Falls back to the live selection, and its number in the list, when none was saved at
        // touch up.
        if (selecteditembak==null) {selecteditembak=selecteditem; selecteditemnumberbak2=selecteditemnumberinlist;}
        // Nothing launches before the view has a measured width.
        if (displaywidth>0) al =selecteditembak;

        // Without the full version, once more than 86400000 ms (24 hours) have passed since first
        // install, or with no install time stored, only the first six entries of a list start; the
        // seventh and later show a message instead.
        if (al!=null &&  !Prefs.fullversion && (Prefs.firstinstalltime==0 || System.currentTimeMillis()-Prefs.firstinstalltime>86400000) && selecteditemnumberbak2>6){
            Toast.makeText(context,StaticFunctions.GetString(context,R.string.limitedtext), Toast.LENGTH_LONG).show();
            al=null;
        }

        if (al!=null){
            result=true; 
            // Built-in tools map to small numbers. Each case fills intent or action, or acts
            // directly as cases 3, 5 and 9 do; any other number is an ordinary entry.
            int k = Prefs.GetInternalToolNumber(al.packagename);
            Intent intent = null;
            String action = null;

            switch(k){
                case 0:  //settings  
                    intent = new Intent(context,Preferences.class);
                    break;
                case 1:  //wifi
                    action = "android.net.wifi.PICK_WIFI_NETWORK";
                    break;
                case 2: //bluetooth
                    action = Settings.ACTION_BLUETOOTH_SETTINGS;
                    break;
                case 3:  //bltooth
                    try {
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (mBluetoothAdapter != null) {
                            if (mBluetoothAdapter.isEnabled()) {
                                mBluetoothAdapter.disable();
                            }else{
                                mBluetoothAdapter.enable();
                            }
                        }
                    }catch (Exception e){
                    }
                    break;
                case 4:  //NFC
                    action = Settings.ACTION_NFC_SETTINGS;
                    break;
                case 5:  //wifi
                    try {
                    WifiManager wfm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (wfm!=null) wfm.setWifiEnabled(!wfm.isWifiEnabled());
                    }catch (Exception e){
                    }
                    break;
                case 6://Launcher
                	intent = new Intent(Intent.ACTION_MAIN);
            		intent.addCategory(Intent.CATEGORY_HOME);        
                	break;
                case 7://power saving
                    action = Settings.ACTION_BATTERY_SAVER_SETTINGS;
                	break;
                case 8://aeoplane
                    action = Settings.ACTION_AIRPLANE_MODE_SETTINGS;
                	break;
                case 9://flashlight
                    if (!PullMeAppService.isFlashlightOn){
                        StaticFunctions.flashLight(context,true);
                    }else{
                        StaticFunctions.CancelNotification(context,1); //this is needed here because in service there will not be any notif to cancel
                        StaticFunctions.flashLight(context,false);
                    }
                    break;
                default:
                    // Type 2 entries hold a web address in packagename and open in a browser; a
                    // missing handler is ignored.
                    if (al.type==2){
                        String myurl = al.packagename;

                        // Open the web page in a new activity
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myurl));
                        try {
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(browserIntent);
                        }catch (ActivityNotFoundException e) {
                        } 
                    }else{
                        // Contact entries first try another app's call-or-text dialog, then fall
                        // back to the system quick-contact card for the stored contact id.
                        if (al.packagename.equals("com.meltara.pullmeapp.contact")){
                            Intent smsorcallintent = new Intent(Intent.ACTION_MAIN);
                            smsorcallintent.setComponent(new ComponentName("com.meltara.smartnotify", "com.meltara.smartnotify.SMSorCallDialog"));
                            smsorcallintent.putExtra("name", al.name);
                            smsorcallintent.putExtra("person", al.person);
                            smsorcallintent.putExtra("popup",true);
                            smsorcallintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(smsorcallintent);
                            }catch (ActivityNotFoundException e) {
                                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                                uri = ContentUris.withAppendedId(uri, al.person);
                                ContactsContract.QuickContact.showQuickContact(context, this, uri, ContactsContract.QuickContact.MODE_SMALL, null);
                            }
                        }else{
                            StaticFunctions.RunApp(context,al.packagename,al.name);
                        }
                    }

            }  // switch

            // A settings action becomes a plain intent; FLAG_ACTIVITY_NEW_TASK lets the start work
            // from a context that is not an activity.
            if (action != null) intent=new Intent(action);

            if (intent != null){
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                }catch (ActivityNotFoundException e) {
                }
            }
        }
        return result;
    }
	
	/**
	 * Moves the entry at srcnum to destnum and assigns it to list. Because the insert comes first,
	 * the removal index shifts: src 2, dest 5 inserts at 6 and removes 2, leaving it at 5; src 5,
	 * dest 2 inserts at 2 and removes 6. The moved entry stays movingitem so the drag continues.
	 */
	boolean SwapApps(int destnum, int srcnum, int list){
        OneApp srcapp=Prefs.appslist.get(srcnum);
        int add=0;
        int remove=1;
        if (srcnum>destnum){
            add=1;
            remove=0;
        }
        if (srcapp.position!=list)  srcapp.position = list;
        Prefs.appslist.add(destnum+remove,srcapp);
        Prefs.appslist.remove(srcnum+add);

		CountItems();
        movingitem=srcapp;
        return true;
	}

    /**
     * Animates the panel between open and closed, stepping every 15 ms on the view's message
     * queue.
     */
    private class Flinger implements Runnable {
        private int lastY = 0;
        private final Scroller scroller; 
        boolean open;
        Flinger() {
            scroller = new Scroller(mContext);
        }

        /**
         * Flings from the current panel top toward displayheight to close, or toward 0 to open;
         * SetPosition clamps negative offsets, so opening stops at position 0. The extra duration
         * is distance over the larger of 500 dp and the velocity, in seconds: 800 pixels at dpsize
         * 2 with a slow fling adds 800 ms.
         */
        void start(int initialVelocity, boolean toaddress) {
            int initialY = toplimit+position;

            int finalY = displayheight;
            int minY=toplimit;

            if (toaddress){
                finalY = 0;
                minY = finalY;
            }

            scroller.fling(0, initialY, 0, initialVelocity, 0, 0, minY, displayheight);
            scroller.setFinalY(finalY);
            scroller.extendDuration((int) (Math.abs(finalY - initialY) / Math.max(dpsize * 500f, Math.abs(initialVelocity)) * 1000f));
            lastY = initialY;
            isscrolling = true; 
            open=toaddress;
        }



        @Override 
        public void run() {
            // A new touch stops the animation where it is. Otherwise this branch runs once the
            // scroller has finished, leaving the panel open or removing it.
            if (scroller.isFinished() || intouch) {
                if (!intouch){
                    if (open){
                        nomove=true;
                        bottomy=0;
                    }else{
                        RemoveView();
                    }
                }
                isscrolling = false;
                intouch = false;
                return;
            }
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int diff = lastY-y;
            if (diff != 0) {
                SetPosition(y,true);
                postInvalidate();
                lastY = y;
            }
            if (more) {
                // Reschedules only while the scroller reports more steps.
                postDelayed(this, 15);
            }
        }

        boolean isFlinging() {
            return !scroller.isFinished();
        }

        /**
         * Stops any running animation and resets the touch flags so a new fling starts from rest.
         */
        void forceFinished() { 
            isscrolling = false;
            nomove = true;
            intouch = false;
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        }
    }

    /**
     * Takes the overlay off the window manager and clears the shared reference, which turns later
     * ScrollView calls into no-ops; failure to remove is ignored.
     */
    void RemoveView(){
        if (Prefs.launcherView!=null){
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            try {
                wm.removeView(this);
            } catch (Exception e) {
            }
            Prefs.launcherView=null;
        }

    }

    /**
     * Starts an open (true) or close (false) animation from the last velocity, only while the view
     * is registered in Prefs.launcherView. The first step runs at once instead of waiting for the
     * queue.
     */
    public void ScrollView(boolean toaddress)
    {
        if (Prefs.launcherView==null)return;
        if (fl!=null){
            fl.forceFinished();
        }else{
            fl = new Flinger();
        }
        if (!toaddress) release=true;
        nomove=false;
        intouch=false;
        positionset=true;
        fl.start(Math.round(velocity), toaddress);
        fl.run();
    }

    public int statusBarHeight;

    /**
     * Draws one tile. preview is true for every tile except the selected one, which is drawn more
     * opaque with a larger icon. It also records the tile's origin and inset size on the item for
     * drag offsets; with no canvas it returns false before recording anything.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    boolean DrawSliderLauncherItem(OneApp item, Rect origrect, Canvas canvas, final Paint paint, boolean preview, int itemnumber, int count){
    	if (canvas==null) return false;
    	Rect rect = new Rect(origrect);

        item.x=rect.left;
        item.y=rect.top;

        //round corner element needs to be one pixel up for max size effect in max size
        if (Prefs.roundcorners!=0){
            // With rounded corners the tile shrinks by one dp on each side.
            int addsize = Math.round(dpsize);
            rect.inset(addsize, addsize);
        }
    	
    	int backcolor=item.color;
    	if (preview) backcolor=normalcolor;

    	paint.setStyle(Paint.Style.FILL);
    	
    	if (!inactivity){
	    	// In the overlay the tiles follow the panel: screenrect.top minus toplimit equals
	    	// position, so an offset of 100 moves every tile 100 pixels down.
	    	rect.offset(0, Math.round(screenrect.top-toplimit));
	    	rect.inset(Math.round(dpsize), Math.round(dpsize));
    	}

        int height=rect.bottom - rect.top;
        int width=rect.right - rect.left;

        item.width = width;
        item.height = height;

    	//backround
        float cornerround = Math.round(Prefs.roundcorners);

        int itemcolor;

        if (!preview) {
            // The selected tile uses its own color with alpha 0xbe; an entry marked for removal
            // turns translucent red.
            itemcolor = (backcolor & 0x00ffffff) | 0xbe000000;
            if (item.position==3) itemcolor=0xa0ff0000;
            paint.setColor(GetAlpha(itemcolor));
        }else{
            // Other tiles take their alpha from itemtransp as a percent: 20 gives round(255 × 0.8)
            // = 204.
            int alpha2 = Math.round(255*(1 -(float)Prefs.itemtransp/100));
            itemcolor = (item.color & 0x00ffffff) | (alpha2 << 24);
            paint.setColor(GetAlpha(itemcolor));
        }

        //backround
        RectF floatrect=new RectF(rect);
        canvas.drawRoundRect(floatrect, cornerround, cornerround, paint);
        int contrastcolor=normalcolor;

        //icon
        if (!preview) {
            //bigger icon for the selected item
            int addsize = Math.round((rect.right-rect.left)*0.07f);
            // A negative inset enlarges the selected tile's area by 7% of its width on each side.
            rect.inset(-addsize, -addsize);
        }

        if (item.icon!=null) {
            Rect iconrect = new Rect(rect);
            // The icon is a centered square of about 41% of the shorter side: a 100 × 150 tile
            // loses 29 pixels per side, giving width 42, then 54 above and below, giving 42 × 42.
            // It then moves up by 15% of its height.
            if (height > width) {
                iconrect.inset(Math.round(width * 0.5f / 1.7f), 0);
                int sizex = iconrect.right - iconrect.left;
                iconrect.inset(0, Math.round((iconrect.bottom - iconrect.top - sizex)) / 2);
            } else {
                iconrect.inset(0, Math.round(height * 0.5f / 1.7f));
                int sizex = iconrect.bottom - iconrect.top;
                iconrect.inset(Math.round((iconrect.right - iconrect.left - sizex)) / 2, 0);
            }
            iconrect.offset(0, -Math.round((iconrect.bottom - iconrect.top) * 0.15f));

                // Icons fade with the panel offset like GetAlpha does, but position is not capped
                // at screenheight here.
                int alpha = Math.round((1 - (float) position / (screenheight + bottomlimit)) * 255);
                StaticFunctions.drawDrawableToCanvas(canvas, iconrect, item, paint, alpha);
            }
    	
    	//texts
    	int color=contrastcolor;
    	
    	paint.setTypeface(Typeface.DEFAULT);
    	rect.inset(Math.round(dpsize), Math.round(dpsize));

        height=rect.bottom - rect.top; 
        width=rect.right-rect.left; 
        
        // Names are 15% of the text area's height, capped at 20 dp.
        float textheight=height*0.15f;
        float maxsize=dpsize*20;
        if (textheight>maxsize) textheight=maxsize;  
        paint.setTextSize(textheight);
        paint.setTextAlign(Paint.Align.CENTER);

        TextPaint tp=new TextPaint(paint);
        // The height of "Z" is measured only when the entry at index 0 is drawn; all other names
        // reuse it from textbounds.
        if (itemnumber==0) paint.getTextBounds("Z", 0, 1, textbounds);
        int add=Math.round(height/2.8f);
        int outlinecolor= Prefs.outlinecolor;
        if (Prefs.autodarkmode && Prefs.forcedarktheme) outlinecolor= Prefs.outlinecolordark;
        // The name is cut with an ellipsis at 98% of the width and placed below center: down by
        // height / 2.8 plus 40% of the letter height.
        StaticFunctions.DrawOutlineText(canvas, paint, TextUtils.ellipsize(item.name,tp, width*0.98f, TextUtils.TruncateAt.END).toString(), rect.left+width*0.5f,  rect.top+height/2+(textbounds.bottom-textbounds.top )*0.4f+add, GetAlpha(color),  70, textheight*OUTLINEWIDTH, GetAlpha(outlinecolor));
        return true;
    }

    /**
     * Lays out the chosen list as a grid, hit-tests newposx/newposy against each tile, and draws
     * when a canvas is given; with a null canvas it only hit-tests. Returns false only when there
     * is nothing to lay out.
     */
    public boolean DrawItems(int newposx, int newposy,int listnumber, Canvas canvas, Paint paint){  //listnumber is the one from list number - 0,1,2
        int addside;
        boolean result;
        int list=listnumber;

        // Outside edit mode, list 1 is used only when asked for and not empty, and an empty list 0
        // yields to a non-empty list 1.
        if (!editmode){
            if (listnumber!=1 || itemscount[1]<=0){
                list=0;
            }
            if (list==0 && itemscount[0]==0 && itemscount[1]>0){
                list=1;
            }
        }

        //this is to be able to move icon this far and add dpsize to look good
        addside = Math.round(Prefs.roundcorners*0.07f);
        if (addside<dpsize) addside = Math.round(dpsize);


        numofitems = itemscount[list]; 
        int areaheight=Math.round(screenrect.bottom - screenrect.top);
        if (!inactivity) areaheight=displayheight;

        // In edit mode at least one cell is laid out, so an entry can be dropped into an empty
        // list.
        if (editmode && numofitems==0) numofitems=1; //just in case as it needs this fake item

        if (numofitems==0) {
            return false;
        }else{
            int number = (int) Math.ceil((newposy-toplimit)/(areaheight-toplimit-bottomlimit-Prefs.roundcorners*2)*numofitems-1);
            if (number>numofitems-1) number=numofitems-1;

            if (numofitems>0 && displayheight>0 && displaywidth>0){  //this is to not crash when activity starts up
                int top = (toplimit+addside);
                if (inactivity) top+=screenrect.top;
                Rect rect = new Rect();
                Rect movingrect=new Rect();
                int defwidth = displaywidth;
                int defheight = (areaheight-toplimit-bottomlimit-addside*2);
                int height=defheight;
                int width=defwidth-scornersize*2-addside*2;
                int allitemsarea = width*height;

                // The largest square cell that fits n entries into the area sets the column count.
                // Width 1000, height 600 and 7 entries give cell size 292, 3 columns and 3 rows,
                // so cells are 333 × 200; leftover space is split into alignx and aligny.
                double oneitemsize = Math.floor(Math.sqrt((float)allitemsarea/numofitems));
                int numberx = (int) Math.floor(width/oneitemsize);
                if (numberx==0) numberx=1;
                int numbery= (int) Math.ceil((float)numofitems/numberx);
                if (numbery==0) numbery=1;

                int widthx =(int) Math.floor(width/numberx);
                int heightx =(int) Math.floor(height/numbery);

                int alignx =(width-numberx*widthx)/2;
                int aligny =(height-numbery*heightx)/2;


                rect.left = scornersize+alignx+addside;
                rect.right = rect.left+widthx;
                rect.top = top+aligny;
                rect.bottom = top+heightx;

                selecteditem=null;
                selecteditemnumber=-1;
                selecteditemnumberinlist=-1;

                int movingnumber=-1;  //for future compare to selected no
                OneApp app=null;
                int j=0;
                boolean align=true;
                int i=0;
                for (i=0; i<Prefs.appslist.size();i++){
                    // Tiles are laid out only while the panel top is still on screen.
                    if (position+top<displayheight){
                        app = Prefs.appslist.get(i);
                        if (app.position==list) j++;

                        if ((app.position==list) || app==movingitem){

                            // The live selection updates only while the panel rests and the handle
                            // is not held, except in a hit-test pass with no canvas, where it
                            // always updates.
                            if (rect.contains(newposx, newposy) && ((!isscrolling && nomove && !intouch) || canvas==null)){
                                selecteditem=app;
                                selecteditemnumber=i;
                                selecteditemnumberinlist=j;
                            }

                            boolean selected;
                            if (app!=movingitem){
                                selected=false;
                                if (selecteditemnumber!=i) selected=true;
                                DrawSliderLauncherItem(app, rect, canvas, paint, selected, i, numofitems);
                            }else{
                                // The dragged tile is drawn at the finger minus the grab offset,
                                // while its slot stays in the grid.
                                movingrect.left = Math.round(app.movex - app.offsetx*app.width);
                                movingrect.top = Math.round(app.movey - app.offsety*app.height);
                                movingrect.right = movingrect.left+widthx;
                                movingrect.bottom = movingrect.top+heightx;
                                movingnumber=i;

                                // Dragging above the panel, or outside it in activity mode, marks
                                // the entry for removal with position 3; dragging back restores it
                                // to this list. A marked entry gives up its slot.
                                if (newposy<toplimit || (inactivity && (newposy<screenrect.top || newposy>screenrect.bottom))){ //its outside the launcher area so it will be removed on drop
                                    movingitem.position=3;
                                    CountItems();
                                }else{
                                    if (movingitem.position==3){
                                        movingitem.position=list;
                                        CountItems();
                                    }
                                }
                                if (movingitem.position!=list) {
                                    continue; //in case its moved to different list
                                }

                                //highlight the slot of the moving item
                                if (canvas!=null) {
                                    paint.setColor(GetAlpha(0x8000a000));
                                    paint.setStyle(Paint.Style.FILL);
                                    canvas.drawRect(rect, paint);
                                }

                            }

                            // Moves to the next column while one more cell fits before the right
                            // margin, and otherwise to the first column of the next row; align
                            // records whether the last step started a new row.
                            if (rect.right +widthx<=displaywidth-scornersize){
                                rect.offset(widthx, 0);
                                align=false;
                            }else{
                                rect.offset(-rect.left+scornersize+alignx+addside,heightx);
                                align=true;
                            }
                        }
                    }
                }
                // When the last row is only partly filled in edit mode, its empty tail up to the
                // right margin acts as a drop target for the last entry the loop visited.
                if (!align && editmode){

                    rect.right=displaywidth-scornersize;
                    if (rect.contains(newposx, newposy)) {
                        if (app!=null && movingitem!=null){
                            selecteditemnumber=i-1;
                            selecteditem=app;
                        }
                    }
                }

                // The dragged tile is drawn last, so it lies above the others. Hovering it over
                // another entry reorders the list at once through SwapApps and requests another
                // draw.
                if (movingnumber!=-1){
                    if (movingitem!=null) {
                        DrawSliderLauncherItem(movingitem, movingrect, canvas, paint, false, movingnumber, numofitems);
                        if (selecteditemnumber!=-1 && selecteditemnumber!=movingnumber){
                            SwapApps(selecteditemnumber,movingnumber,list);
                            if (!align || numofitems==1) selecteditem=null;
                            invalidate();
                        }
                    }
                }
            }

            if (newposy>=(toplimit) && (newposy<=(displayheight-bottomlimit))){
                result=true;
            }else{
                result=true;
            }
        }
        return result;
    }

    final int GRADIENT_HEIGHT = 32;

    /**
     * Returns a copy of src whose bottom 32 pixels fade from opaque to transparent, because DST_IN
     * scales the copied pixels by the gradient's alpha.
     */
    public Bitmap addGradient(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(0, h - GRADIENT_HEIGHT, 0, h, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.REPEAT);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, h - GRADIENT_HEIGHT, w, h, paint);

        return overlay;
    }

    public int gradientsize=0;
    public int toplimit;
    public int bottomlimit;
    LinearGradient shader;
    LinearGradient bottomgradient;
    private Paint gradientpaint;

    /**
     * Gradient from transparent to opaque black over gradientsize pixels, used by the bottom fade
     * strip in onDraw.
     */
    void CreateShader(){
        bottomgradient = new LinearGradient(0, 0, 0, gradientsize, 0x00000000, 0xff000000, Shader.TileMode.MIRROR);
        gradientpaint.setShader(bottomgradient);
    }

    /**
     * Recomputes the panel rectangle. In activity mode it is centered vertically: height 1200 and
     * screenheight 800 give top 200. In the overlay it ends bottomlimit above the display bottom.
     * Side margins are half the unused width plus the side border, and the rectangle moves down by
     * position.
     */
    void UpdateScreenRectangle(){
        if (inactivity){
            screenrect.top=Math.round((getHeight()-screenheight)/2.0f);
            screenrect.bottom=screenrect.top+screenheight;
            cornersize=Prefs.sidebordersize;
            cornerwidth=Prefs.sidebordersize;
        }else{
            screenrect.top=displayheight-screenheight-bottomlimit;
            screenrect.bottom=displayheight-bottomlimit;
        }

        scornersize=((displaywidth-screenwidth)/2)+cornersize;
        screenrect.right=displaywidth-scornersize;
        screenrect.left=scornersize;
        screenrect.offset(0,position);

        gradientsize = bottomlimit;
        // The fade strip matches the bottom border height, capped at 12 dp.
        if (gradientsize>dpsize*12) gradientsize=Math.round(dpsize*12);

        // The bottom fade shader is only built on API levels 14 through 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) { //ics up to Q
            if (bottomlimit>0) CreateShader();
        }
    }

    /**
     * Sizes the panel from the height percentage: 60% of an 1800 pixel display is 1080, and with a
     * 40 pixel bottom border toplimit becomes 680, the panel top when open. Activity mode uses no
     * limits.
     */
    public void SetScreenSize(){
        screenwidth=displaywidth;
        screenheight=Math.round(displayheight*(slidelauncherheight/100f));
        UpdateScreenRectangle();

        bottomlimit=Prefs.bottombordersize;

        if (inactivity){
            toplimit=0;
            bottomlimit=0;
        }else{
            toplimit=Math.round(displayheight-(screenheight)-bottomlimit);
        }
    }

    /**
     * In the overlay the display size is the measured size less the navigation bar. In activity
     * mode the height is forced to the panel percentage plus 10% of displayheight. autostart opens
     * the panel once after a measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){ 
        if (!inactivity){
            displaywidth = MeasureSpec.getSize(widthMeasureSpec);
            displayheight = MeasureSpec.getSize(heightMeasureSpec)-PullMeAppService.navigationbarheight;

            SetScreenSize();
        }else{
            int h;
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int size=Math.round(displayheight*(Prefs.slidelauncherheight/100f+0.1f));
            h = MeasureSpec.makeMeasureSpec(size, widthMode);
            heightMeasureSpec = h;
        }

    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    	if (autostart && !inactivity){ 
    		ScrollView(true);
    		autostart=false;
    	}
    }
	
	/**
	 * Any layout change while the panel is at rest removes the overlay.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){ 
        super.onLayout(changed, left, top, right, bottom);  

        UpdateScreenRectangle();

        if (changed && nomove){ 
            RemoveView();
        }
	}
	
	/**
	 * Stores the finger point used for hit-testing and redraws; an x of -1 reuses the last x with
	 * y 0. A point below toplimit while the panel is still sets itemshit.
	 */
	public void Update(float newposx, int newposy){
        if (newposx==-1)
        {
            newposx=lastx;
            newposy=0;
        }
        bottomx=newposx;
        bottomy=newposy;
        postInvalidate();
        lastx=bottomx;
        if (nomove) {
            if (newposy>toplimit) itemshit=true;
        }
	}

   /**
    * Turns a y of the panel top into position, clamped at 0 (fully open); ignored in activity
    * mode. Once the panel has been drawn, finger moves are ignored while nomove is set. A first
    * placement at 0 before any draw starts the open animation.
    */
   @SuppressLint("NewApi")
   public void SetPosition(float newposition, boolean fromscroller)  //fromscroller skips the nomove check
   {
	   if (!inactivity){

           if (nomove && !fromscroller && drawedposition!=-1) return;

	       position=(int) newposition-toplimit;
	
	    	if (position<0){
                position=0;
                nomove=true;
                if (!positionset){
                    bakbottomx=bottomx;
                }
                positionset=true;
            }

            if (drawedposition==-1 && position==0){
                positionset=true;
                bakbottomx=bottomx;
                ScrollView(true);
            }
	    	
	    	UpdateScreenRectangle();
	    }
	}

    int counter=0;
    
    /**
     * Scales a color's alpha by how far the panel has slid down: screenheight 1000, no bottom
     * border, position 250 and alpha 190 give round(0.75 × 190) = 143. Position is capped at
     * screenheight; activity mode returns the color unchanged.
     */
    int GetAlpha(int color){
    	
    	if (!inactivity){
            int origalpha = color >>> 24;
            int positionbak = position;
            if (positionbak>screenheight) positionbak=screenheight;

            int alpha = Math.round((1-(float)positionbak /(screenheight+bottomlimit))*origalpha);
            color = (color & 0x00ffffff) | (alpha<<24);
        }
   	
    	return color;
    }

    /**
     * Picks list 0 or 1 from the finger x as a share of screenwidth, shifted by 0.2 and rounded.
     * Right-handed, x at 70% of the width or more gives 1; left-handed, 30% or more. bakbottomx is
     * not refreshed while scrolling, or once a position is set with the finger at or below
     * toplimit, so the list does not switch mid-drag.
     */
    int GetItemPosition()
    {
        if (!isscrolling && (!positionset || bottomy<toplimit)){
            bakbottomx=bottomx;
        }
        float posx=bakbottomx/screenwidth;

        if (Prefs.lefthanded){
            posx+=0.2f;
        }else{
            posx-=0.2f;
        }

        int itemposition=Math.round(posx);

        if (inactivity){
            itemposition=listnumber;
        }

        return itemposition;
    }
	
    long starttime=0;
    
	/**
	 * Paints the faded background and edit tint, the panel with a faint outline, the tiles through
	 * DrawItems, and the bottom fade strip; drawedposition records the offset this draw used.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		this.drawedposition=position; 
        int color=0;
        if (editmode) color=0x6000a000;
        if (!inactivity) canvas.drawColor(GetAlpha(color));

        int itemposition=GetItemPosition();

        int itemcolor= Prefs.menucolor;
        int outlinecolor= Prefs.outlinecolor;
        if (Prefs.autodarkmode && Prefs.forcedarktheme){
            itemcolor= Prefs.menucolordark;
            outlinecolor= Prefs.outlinecolordark;
        }

        paint.setColor(GetAlpha(itemcolor));
    	paint.setStyle(Paint.Style.FILL);

        canvas.drawRoundRect(screenrect, Prefs.roundcorners, Prefs.roundcorners, paint);

        itemcolor = (outlinecolor & 0x00ffffff) | 0x1e000000;
        paint.setColor(GetAlpha(itemcolor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f * dpsize);
        canvas.drawRoundRect(screenrect, Prefs.roundcorners, Prefs.roundcorners, paint);

        DrawItems(Math.round(bottomx),Math.round(bottomy), itemposition, canvas, paint);
        if (bottomgradient!=null && bottomlimit>0){
            canvas.drawRect( Math.round(screenrect.left), displayheight- gradientsize,Math.round(screenrect.right),displayheight, gradientpaint );
        }
	}
	
	/**
	 * X of the previous Update, reused when Update receives -1.
	 */
	float lastx;

	int touchx=0;
	int touchy=0;

    /**
     * Runs the delayed long-press check and click messages on the UI thread, reading and writing
     * the enclosing view's fields directly.
     */
    public class MessageHandler extends Handler {

        WeakReference<LauncherView> mOwner;

        MessageHandler(LauncherView owner) {
            mOwner = new WeakReference<LauncherView>(owner);
        }

        @Override  
        public void handleMessage(Message msg){ 
            super.handleMessage(msg);
            switch (msg.what) {   
	            case 1:
                    //long tap on the same spot enables editmode

                    if (!inactivity && !editmode && selecteditem!=null && (Math.abs(positionx-downx)<toucharea) && (Math.abs(positiony-downy)<toucharea)){
                        // Edit mode starts only if an entry was under the finger and the finger
                        // stayed within toucharea since touch down.
                        editmode=true;
                        intouch=false;
                        nomove=true;

                        // bakbottomx points GetItemPosition at a list that has entries; when both
                        // are empty the second check wins and list 0 is shown.
                        if (itemscount[0]==0) {
                            bakbottomx=displaywidth;
                        }
                        if (itemscount[1]==0) {
                            bakbottomx=0;
                        }
	            		invalidate();
	            		Toast.makeText(mContext, StaticFunctions.GetString(mContext,R.string.editmodeon), Toast.LENGTH_SHORT).show();
                    }
		            break;
		        case 2:
                    // In activity mode a click opens the color picker for the entry saved at touch
                    // up, with the alpha slider and hex entry hidden.
                    if (inactivity){ //color change on click
                        if (selecteditembak!=null) {
                            ColorPickerDialog mDialog= new ColorPickerDialog(mContext, selecteditembak.color);
                            if (mDialog!=null){
                                mDialog.setOnColorChangedListener(LauncherView.this);
                                mDialog.setAlphaSliderVisible(false);
                                mDialog.setHexValueEnabled(false);
                                mDialog.show();
                            }
                        }
                    }else{

                        // In the overlay a click ends edit mode and saves the preferences.
                        editmode=false;
                        invalidate();
                        Toast.makeText(mContext, StaticFunctions.GetString(mContext,R.string.editmodeoff), Toast.LENGTH_SHORT).show();
                        Prefs.SavePrefs(mContext, -1);
                    }
			        break;
            }
        }
    }

    /**
     * Applies the picked color to the entry at the index saved at touch up; -1 means none was
     * chosen.
     */
    @Override
    public void onColorChanged(int color){
        if(selecteditemnumberbak!=-1){
            OneApp oa =Prefs.appslist.get(selecteditemnumberbak);
            oa.color=color;
            postInvalidate();
        }
    }

    /**
     * Entry being dragged in edit mode, or null; DrawItems draws it under the finger and moves it
     * between slots.
     */
    OneApp movingitem;

    /**
     * Menu, home and back close the panel and consume the key; other keys are left to default
     * handling.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean result=false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                ScrollView(false);
                result=true;
                break;
        }
        return result;
    }
}

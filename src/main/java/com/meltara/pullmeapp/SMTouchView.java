/*
 * A LinearLayout touch strip that sizes itself from Prefs according to viewnumber, draws an
 * optional line of centred, outlined text and consumes every touch it gets, showing the touch
 * coordinates in a toast. onMeasure fixes the measure specs and recomputes textheight, and onDraw
 * uses textheight, screenwidth and screenheight, so these must be set before drawing for the text
 * to land where intended.
 */
package com.meltara.pullmeapp;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

class SMTouchView extends LinearLayout {
	
	
	public int viewnumber;
	
	Context mContext;
	public boolean showtext;
	String text;
	int screenwidth, screenheight;
	/**
	 * Outline stroke width as a fraction of textheight, so 22 px text gets a 0.66 px outline.
	 */
	private final float OUTLINEWIDTH = 0.03f;
	int textcolor;
	final Paint paint = new Paint();
	final TextPaint tp = new TextPaint(paint);
	final Rect textbounds = new Rect();
	int textheight = 10;
	
	public SMTouchView(Context context) {
		super(context);
		text=null;
		
		mContext = context;
		
		Init();
	}

	public SMTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		text=null;
		
		mContext = context;
		Init();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SMTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		text=null;
		
		mContext = context;
		Init();
	}
	
	void Init(){
		
		
		paint.setAntiAlias(true);
		
		textcolor = Color.argb(200, 0, 0, 0);
		paint.setTextAlign(Paint.Align.CENTER);
	}
	
	public void SetText(String newtext){
		
		text = newtext;
		this.invalidate();
	}
	
	public void SetTextColor(int newtextcolor){
		textcolor = newtextcolor;
		
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
    return false;
    }

	
	/**
	 * Text height is 80% of screenheight capped at the 14 dp reference: with screenheight 30 and a
	 * 28 px reference, height becomes 28 and textheight round(22.4) = 22.
	 */
	public void SetTextHeight() {
		
		int height = screenheight;
		int refheight=Prefs.convertDpToPixels(mContext, 14);
		if (height > refheight)
			height = refheight;
		
		textheight = Math.round(height*0.8f);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		//read the width and height from the preferences
		switch (viewnumber)
		{
		
		case 0:
		case 2:
			//set correct height by converting from dp to pixels
			heightMeasureSpec = 
			MeasureSpec.makeMeasureSpec(Prefs.convertDpToPixels(mContext, Prefs.sidetouchareaheight), MeasureSpec.EXACTLY);
			
			widthMeasureSpec=
			MeasureSpec.makeMeasureSpec(Prefs.convertDpToPixels(mContext, Prefs.sidetouchareawidth), MeasureSpec.EXACTLY);
		break;
		
		case 1:
			screenheight=Prefs.convertDpToPixels(mContext, Prefs.toucharea);
			heightMeasureSpec = 
			MeasureSpec.makeMeasureSpec(screenheight, MeasureSpec.EXACTLY);
			
			widthMeasureSpec=
			MeasureSpec.makeMeasureSpec(screenwidth, MeasureSpec.EXACTLY);
		break;
		}
		
		SetTextHeight();

	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
		 
		 // Returning true consumes every event, so the view keeps getting the rest of the gesture;
		 // only down and outside events force a redraw.
		 if (event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_DOWN)
		 invalidate();
		 
		    Toast.makeText(mContext, "X: " + (int) event.getX() + " Y: " + (int) event.getY(),
				Toast.LENGTH_LONG).show();

		 return true;
	 }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (showtext && text!=null){
			
			
			paint.setTextSize(textheight);
			tp.setTextSize(textheight);
			paint.getTextBounds("Z", 0, 1, textbounds);
			paint.setStyle(Paint.Style.FILL);

			// Available width is screenwidth minus 12 px minus 2%, so 500 px leaves 478 px before
			// the end is cut with an ellipsis.
			final String ellipsizedtext = TextUtils.ellipsize(text, tp, screenwidth-12-screenwidth*0.02f, TextUtils.TruncateAt.END).toString();
			final float textx = screenwidth*0.5f;
			// The baseline is the vertical centre plus 40% of the height of a capital Z, which
			// moves the middle of the glyphs toward the middle of the strip.
			final float texty = screenheight/2 + (textbounds.bottom-textbounds.top)*0.4f;
			
			
			StaticFunctions.DrawOutlineText(canvas, paint, ellipsizedtext, textx, texty, 
			textcolor,  70L, textheight*OUTLINEWIDTH,
	        Color.argb(100, 255, 255, 255));
			
		}
	}


}

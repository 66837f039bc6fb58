/*
 * Holds the colour as hue, saturation, value and alpha, and builds the ARGB int from them on each
 * call to getColor. The areas are laid out from the view's size, so they do not exist until the
 * first size change. A touch that starts in an area moves that area's value until the gesture
 * ends, clamped to its edges. Each move tells the listener and redraws the gradients and markers.
 */
package com.meltara.pullmeapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Saturation/value square with a hue bar at its right and, when asked, an alpha bar below. A
 * touch picks from the area where it began.
 */
public class ColorPickerView extends View {

	float hue = 0f;
	float sat = 0f;
	float val = 1f;
	int alpha = 0xff;
	boolean alphaslider = false;
	ColorPickerDialog.OnColorChangedListener listener;

	final Paint paint = new Paint();
	RectF satvalrect, huerect, alpharect;
	RectF touchrect;

	public ColorPickerView(Context context) {
		super(context);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(ColorPickerDialog.OnColorChangedListener listener) {
		this.listener = listener;
	}

	public void setAlphaSliderVisible(boolean visible) {
		alphaslider = visible;
		SetRects();
		invalidate();
	}

	public void setColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hue = hsv[0];
		sat = hsv[1];
		val = hsv[2];
		alpha = Color.alpha(color);
		invalidate();
	}

	public int getColor() {
		return Color.HSVToColor(alpha, new float[] { hue, sat, val });
	}

	/**
	 * With density 2 the bar is 60 px and the gap 16 px; in a 400 px wide view the square spans 0
	 * to 324 and the hue bar 340 to 400. The square's right edge stops before the hue bar's left
	 * edge, so no two areas overlap.
	 */
	void SetRects() {
		float density = getResources().getDisplayMetrics().density;
		float bar = 30 * density;
		float gap = 8 * density;
		float bottom = alphaslider ? getHeight() - bar - gap : getHeight();
		satvalrect = new RectF(0, 0, getWidth() - bar - gap, bottom);
		huerect = new RectF(getWidth() - bar, 0, getWidth(), bottom);
		alpharect = alphaslider ? new RectF(0, getHeight() - bar, getWidth(), getHeight()) : null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		SetRects();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before the first size change there are no areas to draw.
		if (satvalrect == null) return;

		// saturation grows to the right, value falls to the bottom
		int huecolor = Color.HSVToColor(new float[] { hue, 1f, 1f });
		Shader satshader = new LinearGradient(satvalrect.left, 0, satvalrect.right, 0, Color.WHITE, huecolor, Shader.TileMode.CLAMP);
		Shader valshader = new LinearGradient(0, satvalrect.top, 0, satvalrect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		// MULTIPLY of the two gradients gives white to the pure hue across and darkens to black
		// downwards.
		paint.setShader(new ComposeShader(satshader, valshader, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(satvalrect, paint);

		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
		}
		// Seven stops from 0 to 360 degrees, with red at both ends, give evenly spaced hues down
		// the bar.
		paint.setShader(new LinearGradient(0, huerect.top, 0, huerect.bottom, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(huerect, paint);

		if (alpharect != null) {
			// The bar runs from the colour fully transparent to the same colour opaque.
			int color = getColor() & 0x00ffffff;
			paint.setShader(new LinearGradient(alpharect.left, 0, alpharect.right, 0, color, color | 0xff000000, Shader.TileMode.CLAMP));
			canvas.drawRect(alpharect, paint);
		}
		paint.setShader(null);

		// markers of the picked values
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(satvalrect.left + sat * satvalrect.width(), satvalrect.top + (1f - val) * satvalrect.height(), huerect.width() / 4, paint);
		// Hue 0 is at the top; with a 400 px bar, hue 90 puts the line at y 100.
		float y = huerect.top + hue / 360f * huerect.height();
		canvas.drawLine(huerect.left, y, huerect.right, y, paint);
		if (alpharect != null) {
			float x = alpharect.left + alpha / 255f * alpharect.width();
			canvas.drawLine(x, alpharect.top, x, alpharect.bottom, paint);
		}
		paint.setStyle(Paint.Style.FILL);
	}

	static float Clamp(float value) {
		return Math.max(0f, Math.min(1f, value));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Only a down event picks the area; later events of the gesture keep it, even outside it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchrect = null;
			if (satvalrect != null && satvalrect.contains(x, y)) touchrect = satvalrect;
			if (huerect != null && huerect.contains(x, y)) touchrect = huerect;
			if (alpharect != null && alpharect.contains(x, y)) touchrect = alpharect;
		}
		// Returning false for a down event outside every area means the rest of that gesture is
		// not delivered here.
		if (touchrect == null) return false;

		// Positions are turned into fractions of the area, 0 to 1, so a drag past an edge holds
		// the extreme value.
		float fx = Clamp((x - touchrect.left) / touchrect.width());
		float fy = Clamp((y - touchrect.top) / touchrect.height());
		if (touchrect == satvalrect) {
			sat = fx;
			val = 1f - fy;
		} else if (touchrect == huerect) {
			// Halfway down the bar gives hue 180.
			hue = fy * 360f;
		} else {
			// Halfway along gives 0.5 × 255 = 127.5, rounded to 128.
			alpha = Math.round(fx * 255);
		}
		if (listener != null) listener.onColorChanged(getColor());
		invalidate();
		return true;
	}
}

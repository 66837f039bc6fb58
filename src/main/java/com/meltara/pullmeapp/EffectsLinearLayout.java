/*
 * Paints a grid of translucent squares behind the layout's children; the squares drift upward,
 * fade in, wrap from top to bottom, and slowly rotate and zoom. onSizeChanged builds the grid for
 * the current size into particles, ending it with a null entry when it fits. dispatchDraw advances
 * and draws the grid before the children, then invalidates to request the next frame. Movement is
 * scaled by elapsed time, so speed does not depend on frame rate.
 */
package com.meltara.pullmeapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A class to render the particle effect inside a LinearLayout.<br/>
 */
public class EffectsLinearLayout extends LinearLayout {

	public int height;

	public int width;

	public long lastTime;

	public int columns;

	public int wrapOffset;

	/**
	 * 150 slots; the first null marks the end of the live grid.
	 */
	public Particle[] particles;

	/**
	 * Frame counter cycling 0 to 720 that drives the rotation and zoom.
	 */
	public int angle = 0;

	public final Paint paint;

	public boolean lightParticles;

	public EffectsLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		ColorHelper.setup(context, 1);
		paint = new Paint();
		lightParticles = ColorHelper.enabled;
	}

	public static int randomColor(boolean lightColor)
	{
		// Alpha ranges from 30 to 100; the non-light variant is a random grey.
		int a = 30 + randomInt(70);
		if (!lightColor)
		{
			int v = randomInt(255);
			return Color.argb(a, v, v, v);
		}
		return Color.argb(a, randomInt(255), randomInt(255), randomInt(255));
	}

	public static int randomInt(int max)
	{
		// Rounding makes the result range from 0 to max inclusive.
		return Math.round((float) Math.random() * max);
	}

	@Override
	public final void dispatchDraw(Canvas canvas)
	{
		if (particles != null)
		{
			lightParticles = ColorHelper.enabled;
			long now = System.currentTimeMillis();
			// On the first frame or after a gap of over a second, the step is treated as one 20ms
			// frame so the squares don't jump.
			if (lastTime == 0 || (now - lastTime) > 1000)
			{
				lastTime = now - 20;
			}

			canvas.save();
			// Rotation swings ±10 degrees around the centre, and the zoom about the top-left
			// corner ranges from about 1.41 to 1.78 over the 720-frame cycle.
			canvas.rotate((float) Math.sin(angle / 720f * 6.28f - 3.14f) * 10, width / 2, height / 2);
			canvas.scale((float) (Math.sin(angle / 720f * 6.28f - 3.14f) + 3.14f) / 5.28f + 1f, (float) (Math.sin(angle / 720f * 6.28f - 3.14f) + 3.14f) / 5.28f + 1f);
			// 10px per 20ms: 40ms elapsed moves the squares 20px up.
			int speed = Math.round((now - lastTime) / 20f * 10);
			for (int i = 0; i < particles.length; i++)
			{
				Particle p = particles[i];
				if (p == null)
				{
					break;
				}
				int color = (lightParticles ? p.lightColor : p.darkColor);
				int size = p.size;
				float scale = 0.95f;
				if (p.y < height && p.alpha < 255)
				{
					// Scales the colour's own alpha by p.alpha/255: at p.alpha 127.5, a colour
					// alpha of 100 becomes 50.
					int a = Math.round(p.alpha);
					a = 255 - a;
					float fade = 1 - a / 255f;
					a = Math.round(fade * ((color & 0xff000000) >>> 24));
					color = (color & 0x00ffffff) | (a << 24);
				}
				if (p.y < height)
				{
					paint.setColor(color);
					// Each square is drawn at 95% size, centred in its cell, leaving gaps between
					// squares.
					int ns = (int) (size * scale);
					int adj = (size - ns) / 2;
					canvas.drawRect(p.x + adj, p.y + adj, p.x + adj + ns, p.y + adj + ns, paint);
				}
				if (p.y + p.size < 0)
				{
					// A square that has left the top re-enters wrapOffset lower: with size 100 and
					// wrapOffset 1000, y = -101 becomes 999.
					p.y = size + p.y + wrapOffset;
				}
				if (p.alpha < 255)
				{
					// Alpha rises 0.5 per 20ms, so a square reaches full opacity after about 10
					// seconds.
					float step = 0.5f * ((now - lastTime) / 20f);
					p.alpha = p.alpha + step;
					if (p.alpha > 255)
					{
						p.alpha = 255;
					}
				}
				p.y -= speed;

			}

			canvas.restore();
			angle++;
			if (angle > 720)
			{
				angle = 0;
			}
			lastTime = now;
		}
		// Invalidating on every pass keeps the animation running; the children are drawn after the
		// particles so they stay on top.
		invalidate();
		super.dispatchDraw(canvas);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		height = h;
		width = w;
		if (particles == null)
		{
			particles = new Particle[Math.round(150f)];
		}
		// Portrait uses 4 columns and landscape 8, and rows run from one cell left of the view to
		// two past its right edge: at 400x800 each square is 100px and a row holds x = -100 to
		// 500.
		columns = h > w ? 4 : 8;
		int particleSize = w / columns;
		int left = -particleSize;
		int x = left;
		int y = 0;
		wrapOffset = 0;
		for (int i = 0; i < particles.length; i++)
		{
			Particle p = new Particle();
			p.x = x;
			p.y = y;
			randomInt(360);
			p.size = particleSize;
			p.alpha = 0f;
			p.lightColor = randomColor(true);
			p.darkColor = randomColor(false);
			x += particleSize;
			if (x > (columns + 1) * particleSize)
			{
				y += particleSize;
				x = left;
			}
			// Once rows pass two cells beyond the height, the current entry becomes the terminator
			// and wrapOffset records the grid height; if all 150 entries fill first, wrapOffset
			// stays 0.
			if (y > h + 2 * particleSize)
			{
				wrapOffset = Math.round(y - particleSize);
				particles[i] = null;
				break;
			}
			particles[i] = p;
		}
		// Reset so the next frame takes the first-frame step.
		lastTime = 0;
	}

}

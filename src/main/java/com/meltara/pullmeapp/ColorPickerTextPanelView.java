/*
 * Draws a framed preview tile: sample text in a chosen fill and outline colour, over a translucent
 * backdrop laid on a checker pattern. onSizeChanged turns the view size minus padding into
 * contentRect, and updateLayout derives innerRect, the checker drawable and the text size from it.
 * onDraw then paints the frame, checker, backdrop and text in that order. Setters that change
 * geometry (selection, text, border width) rerun updateLayout before invalidating, while the
 * colour setters only invalidate. updateLayout does nothing until a size is known, so the layout
 * fields stay null until onSizeChanged has run.
 */
package com.meltara.pullmeapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerTextPanelView extends View {

    public final Context context;

    public final Paint borderPaint;

    public final Paint textPaint;

    /**
     * Fill colour of the sample text, passed to ColorHelper.drawTextWithOutline.
     */
    public int color = Color.BLACK;

    public int outlineColor = Color.BLACK;

    /**
     * Colour of the translucent rectangle painted over the checker inside innerRect; it is set
     * through the overridden setBackgroundColor rather than as the View background.
     */
    public int backgroundColor = 0xA0A0A0A0;

    public String text;

    public int textSize;

    /**
     * Outline thickness as a percentage of the text size: the default 5 with a 40px text gives a
     * 2px outline.
     */
    public int borderWidth = 5;

    /**
     * Gap between contentRect and innerRect; updateLayout sets 8 when selected and 1 otherwise,
     * leaving that strip visible for the frame drawn in onDraw.
     */
    public float inset = 1f;

    /**
     * Frame colour used only while selected; unselected tiles use a fixed grey.
     */
    public int borderColor = 0xFF6E6E6E;

    public boolean boldText;

    /**
     * Pixels per density-independent unit, used to scale the checker pattern.
     */
    public float density = 1.0f;

    /**
     * View bounds minus padding; null until the first onSizeChanged.
     */
    public RectF contentRect;

    public RectF innerRect;

    public boolean selected;

    public CheckerDrawable checkerDrawable;

    /**
     * Constructor to also inizialize the density
     * Common activities for each view are defined here
     * like the indentation and the text alignment in the middle of the view
     * 
     * @param context
     * @param attrs
     */
    public ColorPickerTextPanelView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);

        this.context = this.getContext();

        borderPaint = new Paint();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        density = this.context.getResources().getDisplayMetrics().density;

    }

    /**
     * Recalculates the inner rectangle, the checker background and the text size.
     */
    public final void updateLayout() {
        // Before the first size change there is no area to lay out, so all derived fields stay
        // null.
        if (contentRect == null) {
            return;
        }

        inset = selected ? (8f) : 1f;
        innerRect = new RectF(contentRect.left + inset, contentRect.top + inset, contentRect.right - inset,
                contentRect.bottom - inset);
        checkerDrawable = new CheckerDrawable((int) (5f * density));
        checkerDrawable.setBounds(Math.round(innerRect.left), Math.round(innerRect.top), Math.round(innerRect.right), Math
                .round(innerRect.bottom));
        // Adding back 2*inset makes the size 40% of the full content height, so selecting the tile
        // doesn't shrink the text: a 100px-tall content area gives 40 both with inset 8 (84 + 16)
        // and with inset 1 (98 + 2).
        textSize = Math.round((innerRect.bottom - innerRect.top + 2 * inset) * 0.4f);

        // The paint's text size is only updated when there is text, and onDraw draws with whatever
        // size this last applied.
        if (text != null && text.length() != 0) {
            // definitions
            Rect rect = new Rect();
            // Rectangle that defines the text
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(Typeface.DEFAULT);
            // Calculate
            textPaint.getTextBounds(text, 0, text.length() - 0, rect);
        }

    }

    /**
     * Get the values of 'Text Colour'
     * 
     * @return
     */
    public int getColor()
    {
        return color;
    }

    /**
     * Get the values of 'Text Outline'
     * 
     * @return
     */
    public int getOutlineColor()
    {
        return outlineColor;
    }

    /**
     * The Actual Text Example Drawing
     */
    @Override
    public final void onDraw(Canvas canvas) {
        RectF drawingRect = innerRect;

        // Once laid out, inset is 1 or 8, so the frame fills all of contentRect and the later
        // inner fills cover everything except the inset strip.
        if (inset > 0) {
            borderPaint.setColor(selected ? borderColor : 0xF0808080);
            canvas.drawRect(contentRect, borderPaint);
        }

        if (checkerDrawable != null) {
            checkerDrawable.draw(canvas);
        }

        // The text paint is reused to fill the backdrop, and it is drawn before the text so the
        // text sits on top.
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(backgroundColor);
        canvas.drawRect(drawingRect, textPaint);

        // text is drawn if not null

        if (text != null) {
            float textWidth = contentRect.right - contentRect.left;
            float textHeight = contentRect.bottom - contentRect.top;
            float x = textWidth / 2;
            // textSize/2 is integer division before scaling: a 40px size gives 20*0.75 = 15, so in
            // a 100px-tall area the baseline lands at 65, roughly centring the glyphs.
            float y = textHeight / 2 + textSize / 2 * 0.75f;
            if (boldText) {
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            }
            ColorHelper.drawTextWithOutline(canvas, textPaint, text, x, y, color, borderWidth / 100f * textSize, outlineColor);
            // The face is reverted after drawing so the paint is back on the default face for the
            // next frame and for updateLayout.
            if (boldText) {
                textPaint.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes from the specs as given, whatever their mode, then recomputes the
        // layout.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);

        updateLayout();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Padding is subtracted on every side, so the frame and content sit inside the view's
        // padding.
        contentRect = new RectF();
        contentRect.left = getPaddingLeft();
        contentRect.right = w - getPaddingRight();
        contentRect.top = getPaddingTop();
        contentRect.bottom = h - getPaddingBottom();

        updateLayout();
    }

    @Override
    public void setBackgroundColor(int color)
    {
        // Stores the backdrop colour without calling the View implementation or invalidating, so
        // the change shows on the next redraw.
        this.backgroundColor = color;
    }

    public void setBoldText(boolean boldText)
    {
        this.boldText = boldText;
        invalidate();
    }

    /**
     * Update the border colour and invalidate
     * 
     * @param borderColor
     */
    public void setBorderColor(int borderColor)
    {
        this.borderColor = borderColor;
        invalidate();
    }

    /**
     * Set the text border width
     * 
     * @param borderWidth
     */
    public void setBorderWidth(int borderWidth)
    {
        this.borderWidth = borderWidth;
        // borderWidth only affects the outline drawn in onDraw; the layout pass here recomputes
        // the same geometry.
        updateLayout();
        invalidate();
    }

    /**
     * Update 'Text Colour'
     * 
     * @param color
     */
    public void setColor(int color)
    {
        this.color = color;
        invalidate();
    }

    /**
     * Update 'Text Outline Colour'
     * 
     * @param outlineColor
     */
    public void setOutlineColor(int outlineColor)
    {
        this.outlineColor = outlineColor;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected)
    {
        this.selected = selected;
        // Selection changes the inset, so innerRect, the checker bounds and the text size must be
        // rebuilt before redrawing.
        updateLayout();
        invalidate();
    }

    /**
     * Show the text of the preference
     * 
     * @param resourceId
     */
    public void setText(int resourceId)
    {
        // The layout pass after the text change is what applies the text size to the paint.
        text = ColorHelper.getString(context, resourceId);
        updateLayout();
        invalidate();
    }

}

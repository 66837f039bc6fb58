/*
 * Keeps a packed text-colour setting as one string, shows it as a two-colour swatch in the
 * preference row, and edits it in a ColorPickerDialog. Clicking the row calls showDialog, which
 * unpacks fields of value with ColorHelper into a new dialog and wires its panels, checkbox, seek
 * bar and hex field. It then applies the flags that readAttributes read from XML. setValue
 * persists the chosen string, redraws the swatch through the view kept by onBindView, and notifies
 * the change listener. Instance-state saving wraps the dialog's own state only while it is
 * showing, and restoring reopens the dialog with that state.
 */
package com.meltara.pullmeapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference type that allows a user to choose text colours
 */
public class ColorPickerTextPreference extends Preference implements Preference.OnPreferenceClickListener {
	/**
	 * Display density, read in readAttributes and used to size the swatch in pixels.
	 */
	public float density = 0;
	/**
	 * Packed setting string; ColorHelper reads colour channels 0 to 3 and integer fields 4 and 5
	 * from it.
	 */
	public String value = "#FF000000";
	public boolean alphaSlider = false;
	/**
	 * When false the dialog hides its border colour panel; it defaults to false with the
	 * one-argument constructor but to true when attributes are read.
	 */
	public boolean borderColor;
	/**
	 * When true the border seek bar and its description are shown.
	 */
	public boolean borderSlider;
	/**
	 * Controls whether the bold checkbox is visible in the dialog, not the bold state itself.
	 */
	public boolean boldText = true;
	/**
	 * Upper bound of the border seek bar.
	 */
	public int borderMax = 8;

	/**
	 * The most recently built dialog, checked when saving instance state.
	 */
	public ColorPickerDialog dialog;
	/**
	 * Row view from the last onBindView; while it is null, updateWidgetPreview does nothing.
	 */
	public View view;

	public ColorPickerTextPreference(Context context)
	{
		super(context);
		readAttributes(null);
	}

	/**
	 * The constructor for the ColorPickerTextPreference class
	 * 
	 * @param context
	 * @param attrs
	 */
	public ColorPickerTextPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readAttributes(attrs);
	}

	public ColorPickerTextPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	/**
	 * Read custom style attributes from preference xml to change default behaviour of the dialog
	 * 
	 * @param attrs
	 */
	public final void readAttributes(AttributeSet attrs)
	{
		// The preference registers itself as its own click listener so a tap opens the dialog;
		// attributes are looked up without a namespace and each keeps its default when absent.
		density = getContext().getResources().getDisplayMetrics().density;
		setOnPreferenceClickListener(this);
		if (attrs != null) {
			alphaSlider = attrs.getAttributeBooleanValue(null, "alphaSlider", false);
			boldText = attrs.getAttributeBooleanValue(null, "boldText", true);
			borderSlider = attrs.getAttributeBooleanValue(null, "borderSlider", false);
			borderColor = attrs.getAttributeBooleanValue(null, "borderColor", true);
			borderMax = attrs.getAttributeIntValue(null, "borderMax", 8);
		}
	}

	public final void setValue(String value)
	{
		if (isPersistent())
		{
			persistString(value);
		}

		// The value is stored and the swatch redrawn before the listener is told, so the
		// listener's return value cannot veto the change.
		this.value = value;
		updateWidgetPreview();

		try
		{
			// A missing listener surfaces as a NullPointerException that is swallowed, while one
			// thrown from inside a real listener is rethrown.
			getOnPreferenceChangeListener().onPreferenceChange(this, value);
		} catch (NullPointerException npe)
		{
			// OnPreferenceChangeListener was null
			if (getOnPreferenceChangeListener() != null) throw npe;
		}
	}

	public final void updateWidgetPreview()
	{
		// Before the row is bound there is nothing to draw into.
		if (view != null)
		{
			ImageView iv = new ImageView(getContext());
			LinearLayout widgetFrameView = ((LinearLayout) view.findViewById(android.R.id.widget_frame));
			if (widgetFrameView == null)
			{
				return;
			}

			widgetFrameView.setVisibility(View.VISIBLE);
			// Only the right padding is replaced, with 8dp.
			widgetFrameView.setPadding(widgetFrameView.getPaddingLeft(), widgetFrameView.getPaddingTop(), (int) (8 * density),
					widgetFrameView.getPaddingBottom());

			// remove already created preview (if present)
			int count = widgetFrameView.getChildCount();
			// Clearing old children keeps repeated calls from stacking swatches.
			if (count > 0)
			{
				widgetFrameView.removeViews(0, count);
			}

			widgetFrameView.addView(iv);
			widgetFrameView.setMinimumWidth(0);

			// The checker background shows through wherever the colours are translucent.
			iv.setBackgroundDrawable(new CheckerDrawable((int) (5f * density)));
			// A 31dp square, for example 62px at density 2.
			int size = (int) (31 * density);
			int color1 = ColorHelper.getChannel(0, value);
			int color2 = ColorHelper.getChannel(1, value);
			Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			int w = bm.getWidth();
			int h = bm.getHeight();
			int c = 0;
			// split the preview diagonally into the two colours
			for (int i = 0; i < w; i++)
			{
				// j starts at i, so each pass sets (i, j) on or below the diagonal and mirrors it
				// to (j, i) above it: colour 1 fills the lower-left triangle, and colour 2 fills
				// the upper-right triangle and the diagonal itself.
				for (int j = i; j < h; j++)
				{
					c = (j > i ? color1 : color2);
					bm.setPixel(i, j, c);
					if (i != j)
					{
						bm.setPixel(j, i, j > i ? color2 : color1);
					}
				}
			}

			iv.setImageBitmap(bm);
		}
	}

	@Override
	public final void onBindView(View view)
	{
		super.onBindView(view);

		// Keeping the view lets later setValue calls redraw the swatch in place.
		this.view = view;
		updateWidgetPreview();
	}

	@Override
	public final Object onGetDefaultValue(TypedArray a, int index)
	{
		// The XML default is kept as a raw string, matching the persisted type.
		return a.getString(index);
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		showDialog(null);

		// Returning false reports the click as not handled, so the framework's default click
		// handling still runs.
		return false;
	}

	/**
	 * Ensure to bring up the dialog on a Configuration Changed / ScreenOrientation Change
	 */
	@Override
	public final void onRestoreInstanceState(Parcelable state)
	{
		// Absent or foreign state goes straight to the superclass; that is also what
		// onSaveInstanceState returns when no dialog was showing.
		if (state == null || !(state instanceof SavedState))
		{
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		// Reopens the dialog and hands it the bundle it saved.
		showDialog(myState.dialogState);
	}

	/**
	 * Ensure that if the onSaveInstanceState is called before onRestoreInstanceState
	 * that we don't lose the showing dialogs data.
	 */
	@Override
	public final Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();
		// Without a visible dialog only the superclass state is saved, so no dialog is reopened on
		// restore.
		if (dialog == null || !dialog.isShowing())
		{
			return superState;
		}

		final SavedState myState = new SavedState(superState);
		myState.dialogState = dialog.onSaveInstanceState();
		return myState;
	}

	@Override
	public final void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		// When restoring, the current value is the fallback, so an unpersisted preference starts
		// at "#FF000000"; otherwise the XML default from onGetDefaultValue is applied and
		// persisted through setValue.
		setValue(restoreValue ? getPersistedString(value) : (String) defaultValue);
	}

	/**
	 * Builds the colour picker dialog from the current value and shows it.
	 * 
	 * @param state saved dialog state to restore, or null
	 */
	public final void showDialog(Bundle state)
	{
		Context context = getContext();
		// The dialog is filled from the value as it stands when it opens.
		String value = this.value;

		ColorPickerDialog picker = new ColorPickerDialog(context);
		int maxLength = 8;
		// Provisional maximum; borderMax replaces it further down.
		picker.maxBorder = 8;
		picker.mode = 0;
		picker.getWindow().setFormat(PixelFormat.RGBA_8888);
		picker.lightColor = ColorHelper.getChannel(0, value);
		picker.darkColor = ColorHelper.getChannel(1, value);
		picker.lightOutlineColor = ColorHelper.getChannel(2, value);
		picker.darkOutlineColor = ColorHelper.getChannel(3, value);
		picker.boldText = ColorHelper.getIntValue(4, value);
		picker.borderWidth = ColorHelper.getIntValue(5, value);
		picker.setContentView(picker.dialogView = ((LayoutInflater) picker.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_color_text_picker, null));
		picker.setTitle(R.string.dialog_color_picker);
		picker.setCanceledOnTouchOutside(false);
		picker.colorPickerView = (ColorPickerView) picker.dialogView.findViewById(R.id.color_picker_view);
		picker.lightColorPanel = (ColorPickerTextPanelView) picker.dialogView.findViewById(R.id.light_color_panel);
		picker.darkColorPanel = (ColorPickerTextPanelView) picker.dialogView.findViewById(R.id.dark_color_panel);
		picker.borderColorPanel = (ColorPickerTextPanelView) picker.dialogView.findViewById(R.id.border_color_panel);
		picker.boldCheckBox = (CheckBox) picker.dialogView.findViewById(R.id.boldtext);
		picker.borderSeekBar = (SeekBar) picker.dialogView.findViewById(R.id.borderseekbar);
		// The max is set before the progress because a ProgressBar clamps progress to its max.
		picker.borderSeekBar.setMax(picker.maxBorder);
		picker.borderSeekBar.setProgress(picker.borderWidth);
		// Hidden by default; the borderSlider flag decides its final visibility below.
		picker.borderSeekBar.setVisibility(View.GONE);
		// Mode 0 is kept when ColorHelper reports dark mode and mode 1 otherwise; the mode picks
		// whether the picker starts on lightColor or darkColor and whose outline colour the border
		// panel shows.
		if (!ColorHelper.isDarkMode(picker.getContext()))
		{
			picker.mode = 1;
		}
		picker.boldCheckBox.setChecked(picker.boldText > 0);
		picker.boldCheckBox.setOnCheckedChangeListener(new DialogCheckedListener(picker, 3));
		((LinearLayout) picker.lightColorPanel.getParent())
				.setPadding(Math.round(picker.colorPickerView.getDrawingOffset()), 0, Math.round(picker.colorPickerView.getDrawingOffset()), 0);
		picker.lightColorPanel.setOnClickListener(picker);
		picker.darkColorPanel.setOnClickListener(picker);
		picker.borderColorPanel.setOnClickListener(picker);
		picker.dialogView.findViewById(R.id.ok).setOnClickListener(picker);
		picker.colorPickerView.setOnColorPickerChangedListener(picker);
		picker.lightColorPanel.setColor(picker.lightColor);
		picker.darkColorPanel.setColor(picker.darkColor);
		picker.lightColorPanel.setOutlineColor(picker.lightOutlineColor);
		picker.darkColorPanel.setOutlineColor(picker.darkOutlineColor);
		// With a border width of 0 the border panel draws its text with no outline, because
		// outline width is borderWidth percent of the text size.
		picker.borderColorPanel.setBorderWidth(0);
		picker.lightColorPanel.setBackgroundColor(0xA0101010);
		picker.darkColorPanel.setBackgroundColor(0xA0FFFFFF);
		picker.lightColorPanel.setBorderColor(0xE0F01010);
		picker.darkColorPanel.setBorderColor(0xE0F01010);
		picker.borderColorPanel.setBorderColor(0xE010F010);
		picker.borderColorPanel.setText(R.string.border);
		// The panel holding lightColor gets the darkmode label and a dark backdrop, and the
		// darkColor panel gets the reverse.
		picker.lightColorPanel.setText(R.string.darkmode);
		picker.darkColorPanel.setText(R.string.lightmode);
		picker.colorPickerView.setColor(picker.mode == 0 ? picker.lightColor : picker.darkColor, true);
		picker.borderColorPanel.setColor((picker.mode == 0 ? picker.lightColorPanel : picker.darkColorPanel).getOutlineColor());
		picker.updatePanels();
		picker.borderSeekBar.setOnSeekBarChangeListener(new DialogSeekBarListener(picker, 1));

		// Assigned before show so onSaveInstanceState can find the showing dialog.
		dialog = picker;
		picker.preference = this;

		dialog.colorPickerView.setAlphaSliderVisible(alphaSlider);
		// The seek bar and its description are shown or hidden together.
		ColorHelper.setViewsVisibility(dialog.dialogView, -1, new int[] { R.id.borderseekbar, R.id.borderseekbardesc }, (borderSlider) ? View.VISIBLE : View.GONE);
		dialog.borderColorPanel.setVisibility(borderColor ? View.VISIBLE : View.GONE);

		View boldView = dialog.boldCheckBox;
		if (boldView != null)
		{
			boldView.setVisibility(boldText ? View.VISIBLE : View.GONE);
		}

		// The XML maximum replaces the provisional 8, and progress is set again so it is clamped
		// to the new range.
		int max = dialog.maxBorder = borderMax;
		ProgressBar seekBar = dialog.borderSeekBar;
		if (seekBar != null)
		{
			seekBar.setMax(max);
			dialog.borderSeekBar.setProgress(dialog.borderWidth);
		}

		dialog.colorValueEdit = (EditText) dialog.dialogView.findViewById(R.id.colorvalue);
		dialog.updateHexValue(dialog.colorPickerView.getColor());
		TextView colorValue = dialog.colorValueEdit;
		// hex digits without alpha when the alpha slider is hidden
		int length = !dialog.colorPickerView.getAlphaSliderVisible() ? 6 : maxLength;
		colorValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		dialog.colorValueEdit.addTextChangedListener(new ColorValueWatcher(dialog));

		// Saved state is applied after all wiring and defaults so it overrides them, and before
		// the dialog is shown.
		if (state != null)
		{
			dialog.onRestoreInstanceState(state);
		}

		dialog.show();
	}
}

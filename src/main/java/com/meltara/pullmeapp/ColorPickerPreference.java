/*
 * Keeps the colour in memory and in the shared preferences as an int. A click opens a
 * ColorPickerDialog with the alpha bar shown, and the colour that comes back is stored only if the
 * change listener accepts it.
 */
package com.meltara.pullmeapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Stores an int colour picked with ColorPickerDialog. It handles its own clicks.
 */
public class ColorPickerPreference extends Preference implements ColorPickerDialog.OnColorChangedListener {

	int value = Color.BLACK;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return Color.parseColor(a.getString(index));
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// A restored value falls back to black when nothing is stored; a default value, unlike in
		// SeekBarPreference, is not written to storage here.
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
	}

	@Override
	protected void onClick() {
		ColorPickerDialog dialog = new ColorPickerDialog(getContext(), value);
		dialog.setOnColorChangedListener(this);
		dialog.setAlphaSliderVisible(true);
		dialog.show();
	}

	@Override
	public void onColorChanged(int color) {
		// A veto from the change listener leaves both the field and the stored int as they were.
		if (callChangeListener(color)) {
			value = color;
			persistInt(color);
		}
	}
}

/*
 * Stores an int between min and the android:max attribute, with progress on the bar offset by min.
 * The bar is built each time the dialog opens, from the current value. Closing with the positive
 * button stores the new value if the change listener accepts it. A default value is written to
 * storage as soon as it is applied.
 */
package com.meltara.pullmeapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Stores an int from min to android:max, chosen on a SeekBar in a dialog.
 */
public class SeekBarPreference extends DialogPreference {

	int min;
	int max;
	int value;
	SeekBar seekbar;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
		min = a.getInt(R.styleable.SeekBarPreference_min, 0);
		a.recycle();
		// max is read from the android namespace as a plain attribute and defaults to 100, while
		// min comes from the app's own styleable and defaults to 0.
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, min);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		value = restorePersistedValue ? getPersistedInt(min) : (Integer) defaultValue;
		if (!restorePersistedValue) persistInt(value);
	}

	@Override
	protected View onCreateDialogView() {
		seekbar = new SeekBar(getContext());
		int padding = Prefs.convertDpToPixels(getContext(), 24);
		seekbar.setPadding(padding, padding, padding, padding);
		// The bar starts at 0, so the range is shifted: with min 5, max 50 and value 20, the bar
		// runs to 45 and starts at 15.
		seekbar.setMax(max - min);
		seekbar.setProgress(value - min);
		return seekbar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// The seekbar field is set only after the dialog view has been created, so this needs the
		// dialog to have been shown.
		if (positiveResult && callChangeListener(min + seekbar.getProgress())) {
			value = min + seekbar.getProgress();
			persistInt(value);
		}
	}
}

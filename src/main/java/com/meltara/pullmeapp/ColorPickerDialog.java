/*
 * Builds a colour picker dialog from its layout. The picker view reports each change; that
 * repaints the new-colour panel and the hex text, while the old panel keeps the starting colour.
 * The outer listener is called only when the new panel is tapped, with the picker's colour at that
 * moment. The owner sets the listener, and may show the alpha bar or hide the hex row, before it
 * shows the dialog.
 */
package com.meltara.pullmeapp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * Shows the starting colour beside the picked one; a tap on the picked colour hands it to the
 * listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	ColorPickerView colorpicker;
	View oldcolorpanel;
	View newcolorpanel;
	View hexwrapper;
	EditText hexval;
	OnColorChangedListener listener;

	public ColorPickerDialog(Context context, int initialcolor) {
		super(context);
		// The content view must be set first, or the lookups below would find nothing.
		setContentView(R.layout.dialog_color_picker);
		setTitle(R.string.dialog_color_picker);

		colorpicker = findViewById(R.id.color_picker_view);
		oldcolorpanel = findViewById(R.id.old_color_panel);
		newcolorpanel = findViewById(R.id.new_color_panel);
		hexwrapper = findViewById(R.id.text_hex_wrapper);
		hexval = findViewById(R.id.hex_val);

		oldcolorpanel.setBackgroundColor(initialcolor);
		colorpicker.setColor(initialcolor);
		// The starting colour is shown once by hand, because the picker's listener is only
		// attached after this and setColor does not call it.
		ShowColor(initialcolor);

		colorpicker.setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				ShowColor(color);
			}
		});

		newcolorpanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onColorChanged(colorpicker.getColor());
				dismiss();
			}
		});
	}

	/**
	 * %08X prints all 32 bits with alpha first, so 0xff336699 shows as "#FF336699".
	 */
	void ShowColor(int color) {
		newcolorpanel.setBackgroundColor(color);
		hexval.setText(String.format("#%08X", color));
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public void setAlphaSliderVisible(boolean visible) {
		colorpicker.setAlphaSliderVisible(visible);
	}

	public void setHexValueEnabled(boolean enable) {
		hexwrapper.setVisibility(enable ? View.VISIBLE : View.GONE);
	}
}

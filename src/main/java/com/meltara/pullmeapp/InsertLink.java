/*
 * Shows a dialog for entering a link text and a name and returns both to the caller as the TEXT
 * and NAME extras with RESULT_OK. onCreate reads preferences and language before the dialog is
 * shown. The dialog's content view is kept in mainview so that the OK handler can read its fields.
 * Cancel, back and OK all close the activity through finish, which plays the fade-out animation.
 */
package com.meltara.pullmeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class InsertLink extends Activity {

	EditText input;
	View mainview;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Prefs.ReadPrefs(this);
		Prefs.ChangeLanguage(this);
		// Uses the managed-dialog calls: onCreateDialog builds the dialog once, and
		// onPrepareDialog runs each time it is shown.
		showDialog(DLG_LINK);

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
		case DLG_LINK:
			dialog = createLinkDialog();
			if (dialog != null) {
				// Touches outside the dialog are ignored, so it closes only through OK, Cancel or
				// back.
				dialog.setCanceledOnTouchOutside(false);
			}
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	private static final int DLG_LINK = 0;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DLG_LINK:
			// Focuses the name field each time the dialog is shown.
			EditText text = dialog.findViewById(R.id.name);
			text.requestFocus();
			break;

		default:
			break;
		}
	}

	// handle back
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Back finishes here and still passes the key to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.fadeoff);
	}

	/**
	 * Returns the field's text, or an empty string when the id is not in the dialog layout.
	 */
	String GetText(int id) {
		String ret = "";
		// mainview exists only after createLinkDialog has run.
		EditText input = mainview.findViewById(id);
		if (input != null) {
			ret = input.getText().toString();
		}
		return ret;
	}

	private Dialog createLinkDialog() {
		overridePendingTransition(R.anim.fadeon, 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		mainview = getLayoutInflater().inflate(R.layout.link, null);

		builder.setView(mainview);
		builder.setCancelable(true);

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("TEXT",
								GetText(R.id.text));
						returnIntent.putExtra("NAME",
								GetText(R.id.name));
						setResult(RESULT_OK, returnIntent);
						finish();
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Acts on key release only, so one back press finishes once; returning false lets
				// the dialog handle the key as well.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					finish();
				}
				return false;
			}
		});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});

		return builder.create();
	}
}

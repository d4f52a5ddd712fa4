package com.app.jerryvoiz.ui;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

/**
 * Keypad helpers.
 */
public class DialerUtils {

	/** Labels the key with its digit and letters; its tag is the key code its listener reads. */
	public static void setDialerTextButton(Activity activity, int id, String digit, String letters, int keyCode,
			View.OnClickListener listener, float textSize) {
		Button button = activity.findViewById(id);
		// Keys without letters show only the digit.
		button.setText(letters.length() > 0 ? digit + "\n" + letters : digit);
		// The size is in pixels, not scaled units.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// The tag is an Integer, so the listener must read it back as one.
		button.setTag(keyCode);
		button.setOnClickListener(listener);
	}
}

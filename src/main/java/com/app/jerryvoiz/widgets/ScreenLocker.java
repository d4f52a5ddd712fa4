package com.app.jerryvoiz.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The overlay that locks the call screen against touches, with Unlock (choice 0) and
 * Hang up (choice 1).
 */
public class ScreenLocker extends LinearLayout {

	private Activity activity;
	private IOnLeftRightChoice onLeftRightChoice;
	private final Runnable lockTask = new Runnable() {
		public void run() {
			show();
		}
	};

	public ScreenLocker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// Alpha 200 of 255 dims the call screen behind without hiding it.
		setBackgroundColor(Color.argb(200, 0, 0, 0));
		// The order of these two lines fixes the child indices: child 0 is Unlock and child 1 is
		// Hang up.
		addView(choice("Unlock", 0));
		addView(choice("Hang up", 1));
	}

	private Button choice(String text, final int which) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks made before a listener is set do nothing.
				if (onLeftRightChoice != null) {
					onLeftRightChoice.onLeftRightChoice(which);
				}
			}
		});
		return button;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setOnLeftRightListener(IOnLeftRightChoice listener) {
		onLeftRightChoice = listener;
	}

	/** Locks the screen after delay ms, unless asked again before. */
	public void delayedLock(int delay) {
		// Removing the pending lock first makes each call restart the countdown instead of
		// queueing a second lock.
		removeCallbacks(lockTask);
		postDelayed(lockTask, delay);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// Raises the locker above its siblings so it covers the call controls.
		bringToFront();
	}

	public void hide() {
		// Also cancels a pending lock, or the locker would come back once the delay ran out.
		removeCallbacks(lockTask);
		setVisibility(View.GONE);
	}

	/** While shown, the locker takes every touch that is not on its own buttons. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While visible it consumes each touch so none reaches the views beneath it.
		return getVisibility() == View.VISIBLE || super.onTouchEvent(event);
	}
}

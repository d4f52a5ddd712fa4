package com.app.jerryvoiz.widgets;

/**
 * Takes the screen locker's choice: 0 unlock, 1 hang up.
 */
public interface IOnLeftRightChoice {
	/**
	 * ScreenLocker calls this from its button clicks, with 0 or 1 only.
	 */
	void onLeftRightChoice(int whichHandle);
}

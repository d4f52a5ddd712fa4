package com.app.jerryvoiz.ui.incall;

import com.app.jerryvoiz.api.SipCallSession;

/**
 * Takes an action asked for on a call (2 answer, 1 and 3 hang up, 8 media, 17 and 18 ZRTP).
 */
public interface IOnCallActionTrigger {
	/**
	 * whichAction takes one of the numbers listed above.
	 */
	void onTrigger(int whichAction, SipCallSession call);
}

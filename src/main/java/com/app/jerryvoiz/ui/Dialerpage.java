/*
 * Shows DataParsing.balance in a single text view, set again on each resume so that a lookup
 * finished while the tab was away appears on return.
 */
package com.app.jerryvoiz.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.app.jerryvoiz.Iconstants.DataParsing;

/**
 * The dialer tab; shows the account's balance.
 */
public class Dialerpage extends Activity {

	public static TextView bal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bal = new TextView(this);
		setContentView(bal);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bal.setText("Balance: " + DataParsing.balance);
	}
}

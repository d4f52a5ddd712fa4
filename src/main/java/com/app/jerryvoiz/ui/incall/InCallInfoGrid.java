/*
 * Mirrors a BaseAdapter as vertically stacked child views. setAdapter registers an observer, so
 * every data change reruns layoutCards, which reuses, adds or trims children to match the
 * adapter's count. terminate unregisters the observer and clears the views, and setAdapter calls
 * it first, so only one adapter is observed at a time.
 */
package com.app.jerryvoiz.ui.incall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Shows a card for each call of its adapter, and again whenever the adapter changes.
 */
public class InCallInfoGrid extends LinearLayout {

	private BaseAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutCards();
		}
	};

	public InCallInfoGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter newAdapter) {
		terminate();
		adapter = newAdapter;
		// newAdapter must not be null; after this registration, each notifyDataSetChanged on the
		// adapter rebuilds the cards.
		adapter.registerDataSetObserver(observer);
		layoutCards();
	}

	private void layoutCards() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			if (i < getChildCount()) {
				// An existing child is handed back as the convertView and the returned view is not
				// added, so an update shows only if the adapter fills the view it is given.
				adapter.getView(i, getChildAt(i), this);
			} else {
				addView(adapter.getView(i, null, this));
			}
		}
		// Trims leftover children: with 5 children and a count of 3, views 3 and 4 are removed.
		if (getChildCount() > count) {
			removeViews(count, getChildCount() - count);
		}
	}

	/** Lets go of the adapter. */
	public void terminate() {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
			adapter = null;
		}
		removeAllViews();
	}
}

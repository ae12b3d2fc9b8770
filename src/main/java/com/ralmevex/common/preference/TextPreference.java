/*
 * Preference variant whose trailing next-flag icon is hidden by every constructor.
 */
package com.ralmevex.common.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TextPreference extends VrBasePreference {

	public TextPreference(Context context) {
		super(context);
		hideNextFlag();
	}

	public TextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		hideNextFlag();
	}

	public TextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hideNextFlag();
	}
	
	/**
	 * Setting nextFlagHidden makes each later onBindView hide the icon, and the direct
	 * setVisibility covers a view that is already bound.
	 */
	public final void hideNextFlag() {
		nextFlagHidden = true;
		if (nextFlagView != null)
			nextFlagView.setVisibility(View.GONE);
	}
}

/*
 * Base preference that finds its title, summary, value and next-flag views by id and fills them on
 * each bind. Subclasses set valueText and nextFlagHidden, and onBindView reads them, so changes
 * show only at the next bind. Views missing from a layout stay null and are skipped.
 */
package com.ralmevex.common.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderex.micro.R;

public class VrBasePreference extends Preference {

    /**
     * Cached from the last created or bound view; each stays null when the layout has no view with
     * that id.
     */
    public TextView titleView;
    public TextView summaryView;
    public TextView valueView;
    public ImageView nextFlagView;

    public CharSequence valueText;
    public boolean nextFlagHidden;

    public VrBasePreference(Context context) {
        super(context);
    }

    public VrBasePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VrBasePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        titleView = (TextView) view.findViewById(R.id.title);
        summaryView = (TextView) view.findViewById(R.id.summary);
        valueView = (TextView) view.findViewById(R.id.value);
        nextFlagView = (ImageView) view.findViewById(R.id.next_flag);
        return view;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        // Looked up again because the view passed to bind need not be the one onCreateView last
        // returned.
        titleView = (TextView) view.findViewById(R.id.title);
        summaryView = (TextView) view.findViewById(R.id.summary);
        valueView = (TextView) view.findViewById(R.id.value);
        nextFlagView = (ImageView) view.findViewById(R.id.next_flag);

        // Each text view is made visible only when its value is non-null. A null value leaves the
        // view as the layout or an earlier bind left it.
        if (titleView != null && getTitle() != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getTitle());
        }

        if (summaryView != null && getSummary() != null) {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(getSummary());
        }

        if (valueView != null && valueText != null) {
            valueView.setVisibility(View.VISIBLE);
            valueView.setText(valueText);
        }

        if (nextFlagView != null) {
            // Unlike the text views, the flag is set both ways on every bind, so clearing
            // nextFlagHidden shows it again.
            nextFlagView.setVisibility(nextFlagHidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Empty, so a tap does nothing unless a subclass overrides it.
     */
    @Override
    public void onClick() {

    }
}

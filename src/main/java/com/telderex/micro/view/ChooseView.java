/*
 * A layout that shows up to four text choices in child TextViews with fixed ids and marks one of
 * them as selected. onFinishInflate collects the four views in id order, and items given before or
 * after inflation fill their text, make them visible and hook their clicks. A click maps the
 * view's id to its position, stores it in selectIndex, repaints every background through
 * highlightItem and then tells the listener. setEnabled stops click handling and removes the
 * highlight while keeping the stored index.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telderex.micro.R;
import com.telderex.micro.theme.ThemeColors;
import com.telderex.micro.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseView extends LinearLayout implements View.OnClickListener {

	public interface OnItemSelectListener {
		void onItemSelected(View view, int index);
	}

	/**
	 * setItems rejects lists longer than four, because only four item views exist.
	 */
	public List<? extends CharSequence> items;
	/**
	 * -1 means nothing selected: highlightItem then matches no position, so every item gets the
	 * normal background.
	 */
	public int selectIndex = -1;
	public OnItemSelectListener listener;
	public List<TextView> itemViews;
	/**
	 * Kept apart from View's own enabled state because setEnabled below does not call super; only
	 * onClick reads it.
	 */
	public boolean enabled = true;

	@Override
	public void onClick(View view) {
		if (!enabled) {
			return;
		}
		int viewId = view.getId();
		if (viewId == R.id.first_item || viewId == R.id.second_item
				|| viewId == R.id.third_item || viewId == R.id.forth_item) {
			int[] ids = new int[] { R.id.first_item, R.id.second_item,
					R.id.third_item, R.id.forth_item };
			// The id check above guarantees a match, so the default of 0 is never what gets used.
			int index = 0;
			for (int i = 0; i < ids.length; i++) {
				if (view.getId() == ids[i]) {
					index = i;
					break;
				}
			}
			this.selectIndex = index;
			this.highlightItem(index);

			if (null != listener) {
				// The listener receives this whole layout, not the clicked TextView, together with
				// the position from 0 to 3.
				listener.onItemSelected(this, index);
			}
		}
	}

	public ChooseView(Context context) {
		this(context, null);
	}

	public ChooseView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	public ChooseView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		this(context, attrs, defStyleAttr);
	}

	/**
	 * The cast requires the resource to be a shape drawable; the fill is replaced by the current
	 * theme colour each time a highlight is drawn.
	 */
	private Drawable getThemeDrawable() {
		GradientDrawable drawable = (GradientDrawable) getContext()
				.getResources().getDrawable(
						R.drawable.ic_float_choose_hightlight_bg);
		drawable.setColor(ThemeColors.getThemeColor(getContext()));
		return drawable;
	}

	public final void initialize() {
		LogUtil.d("ChooseView", "initialize");
	}

	/**
	 * Entries can be null when a layout lacks one of the four ids, so they are skipped. Any index
	 * outside 0..3, such as -1, leaves every item with the normal background.
	 */
	public final void highlightItem(int index) {
		if (itemViews != null) {
			for (int i = 0; i < itemViews.size(); i++) {
				if (null == itemViews.get(i)) {
					continue;
				}
				TextView view = itemViews.get(i);
				if (index == i) {// 点中的
					view.setBackground(getThemeDrawable());
				} else {
					view.setBackgroundResource(R.drawable.ic_float_choose_normal);
				}
			}
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		LogUtil.d("ChooseView", "onFinishInflate");
		// Always four slots in the fixed order first, second, third, forth, so list position
		// equals the index reported on click.
		itemViews = new ArrayList<TextView>();
		itemViews.add((TextView) findViewById(R.id.first_item));
		itemViews.add((TextView) findViewById(R.id.second_item));
		itemViews.add((TextView) findViewById(R.id.third_item));
		itemViews.add((TextView) findViewById(R.id.forth_item));
		// Applies items set before inflation; only the first items.size() views get text,
		// visibility and a click listener, the rest keep their layout state.
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				TextView view = itemViews.get(i);
				view.setOnClickListener(this);
				view.setVisibility(View.VISIBLE);
				view.setText(items.get(i));
			}
		}
		// Re-applies a selection made before inflation, when itemViews was still null.
		highlightItem(selectIndex);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Passing -1 clears all highlights; re-enabling brings back the highlight for the kept
		// selectIndex.
		highlightItem(enabled ? selectIndex : -1);
	}

	public void setItems(List<? extends CharSequence> items) {
		// Five items throw; a null list is accepted, and then no view is changed.
		if (items != null && items.size() > 4) {
			throw new IllegalArgumentException("Most items is four!!");
		}
		this.items = items;
		// Before inflation itemViews is null, so only the field is stored and onFinishInflate
		// applies the text later. Views past the new list's length keep their earlier text and
		// visibility.
		if (itemViews != null && itemViews.size() == 4 && this.items != null) {
			for (int i = 0; i < this.items.size(); i++) {
				TextView view = itemViews.get(i);
				view.setOnClickListener(this);
				view.setVisibility(View.VISIBLE);
				view.setText(this.items.get(i));
			}
		}
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * No range check and no listener call; only the highlight changes.
	 */
	public void setSelectIndex(int index) {
		this.selectIndex = index;
		this.highlightItem(index);
	}
}

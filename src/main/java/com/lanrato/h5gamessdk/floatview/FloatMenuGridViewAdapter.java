/*
 * Adapts one page of a shared menu list to a grid: page mIndex covers list items from
 * mIndex*mPageSize up to the next page boundary or the end of the list. getCount, getItem,
 * getItemId and getView all add the same offset, so grid position p maps to list index p +
 * mIndex*mPageSize. getView builds each cell in code, as a white text label with the item icon
 * above it plus a small red dot pinned top right, and it caches those two child views in a
 * ViewHolder tag so recycled cells can reuse them.
 */
package com.lanrato.h5gamessdk.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.ScreenUtils;

import java.util.ArrayList;

public class FloatMenuGridViewAdapter extends BaseAdapter {
    private ArrayList<FloatMenuItem> menuList;
    private Context context;


    private int mIndex;  //页数下标, 表示第几页，从0开始
    private int mPageSize;//每页显示的大小

    /**
     * The list is kept by reference through setList, and the log reads its size, so a null list
     * throws here.
     */
    public FloatMenuGridViewAdapter(Context context, ArrayList<FloatMenuItem> menuList, int index, int pageSize) {
        this.context = context;
        this.setList(menuList);
        mIndex = index;
        mPageSize = pageSize;

        Logger.d("处理后adapter size:" + this.menuList.size());
    }


    /**
     * Only the reference is replaced; the grid is not told to refresh here.
     */
    public void setList(ArrayList<FloatMenuItem> list) {
        this.menuList = list;
    }

    @Override
    public int getCount() {
        // Example with 11 items and a page size of 8: page 0 has 11 > 8, so it returns 8; page 1
        // has 11 > 16 false, so it returns 11 - 8 = 3. A page index past the end gives zero or a
        // negative count.
        if (menuList.size() > (mIndex + 1) * mPageSize) {
            return mPageSize;
        } else {
            return (menuList.size() - mIndex * mPageSize);
        }
    }

    @Override
    public Object getItem(int position) {
        // The position is offset by the page start, so position 0 on page 1 with page size 8
        // returns list item 8.
        return menuList.get(position + mIndex * mPageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + mIndex * mPageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This uses the same offset as getItem, so position 2 on page 1 with page size 8 reads
        // list item 10.
        int index = position + mIndex * mPageSize;

        ViewHolder viewHolder;

        // Looked up before the convertView check; icon, title and red point are set for every
        // cell, new or recycled.
        FloatMenuItem item = menuList.get(index);

        if (convertView == null) {

            RelativeLayout rl = new RelativeLayout(context);
            // The root cell takes AbsListView.LayoutParams because it is a direct child of the
            // adapter view.
            rl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

            TextView itemView = new TextView(context);
            itemView.setTextColor(Color.rgb(255, 255, 255));
            itemView.setTextSize(12);
            itemView.setGravity(Gravity.CENTER);

            itemView.setCompoundDrawablePadding(ScreenUtils.dip2px(context, 4));

            RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The label is centered only horizontally, so it sits at the top of the cell.
            tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            rl.addView(itemView, tvParams);


            ImageView ivRedPoint = new ImageView(context);
            ivRedPoint.setImageResource(ResourceMan.getDrawableId(context, "sq_h5_sdk_drawable_red_point"));
            RelativeLayout.LayoutParams redPointParams = new RelativeLayout.LayoutParams(
                    ScreenUtils.dip2px(context, 8), ScreenUtils.dip2px(context, 8));
            redPointParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            redPointParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            redPointParams.rightMargin = ScreenUtils.dip2px(context, 3);
            redPointParams.topMargin = ScreenUtils.dip2px(context, 3);
            rl.addView(ivRedPoint, redPointParams);

            // The holder is stored as the root's tag so that recycled cells skip building their
            // views again.
            viewHolder = new ViewHolder(ivRedPoint, itemView);
            rl.setTag(viewHolder);

            convertView = rl;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The icon is set on every call so a recycled cell shows the icon of its current item.
        Drawable drawable = context.getResources().getDrawable(item.getMenuResId());
        // Bounds come from the drawable's minimum size because setCompoundDrawables draws with the
        // bounds exactly as given.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());  //必须设置图片大小，否则不显示
        viewHolder.itemView.setCompoundDrawables(null, drawable, null, null);//画上去

        // The red dot shows only when the item is both available and flagged; if either is false,
        // the dot is set to GONE and takes no space.
        viewHolder.shareRedPointImg.setVisibility((item.isAvailable() && item.isShowRedPoint()) ? View.VISIBLE : View.GONE); //设置红点
        viewHolder.itemView.setText(item.getMenuTitle());     //设置标题
        return convertView;
    }

    /**
     * Holds the red dot and the label of one cell; it is created once per newly built cell.
     */
    private static class ViewHolder {
        ImageView shareRedPointImg;
        TextView itemView;

        ViewHolder(ImageView shareRedPointImg, TextView itemView) {
            this.shareRedPointImg = shareRedPointImg;
            this.itemView = itemView;
        }
    }
}

/*
 * Supplies a list of saved accounts to an AdapterView, one row per account showing its name and a
 * delete icon. Deleting takes two steps: the icon reports the row position to the Callback, and
 * the owner then calls notifyItemRemovedChanged to drop that entry from the adapter's own list and
 * refresh the rows.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.model.Account;
import com.gamesdk.baselibs.utils.ResourceMan;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {
    private List<Account> accountList;
    private Context mContext;
    private Callback callback;
    public AccountListAdapter(Context context, List<Account> accountInfo, Callback callback){
        accountList = new ArrayList<>();
        this.mContext = context;
        this.callback = callback;
        // The entries are copied into a new list, so later changes to the caller's list do not
        // show here; null or empty input gives an empty adapter.
        if(accountInfo != null && accountInfo.size() > 0) {
            accountList.clear();
            accountList.addAll(accountInfo);
        }
    }


    @Override
    public int getCount() {
        return accountList.size();
    }

    @Override
    public Object getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever an earlier row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated once and then reused; the ViewHolder kept in the tag saves repeated
        // findViewById lookups.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceMan.getLayoutId(mContext,SDKAppManager.getInstance().getResName("SDK_ITEM_ACCOUNT_LIST")), null);
            holder = new ViewHolder();
            holder.accountView  = (TextView) convertView.findViewById(ResourceMan.getResourceId(mContext, "account"));
            holder.deleteButton = (ImageView) convertView.findViewById(ResourceMan.getResourceId(mContext, "delete"));
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        Account object= accountList.get(position);

        String account = object.name;

        holder.accountView.setText(account);

        // Bound again on every call because a reused row may now show a different position;
        // callback must be non-null.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.delete(position);
            }
        });

        return convertView;
    }

    /**
     * position must be within range, or List.remove throws IndexOutOfBoundsException.
     */
    public void notifyItemRemovedChanged(int position) {
        accountList.remove(position);
        notifyDataSetChanged();
    }

    static private class ViewHolder {
        TextView accountView;
        ImageView deleteButton;
    }

    public interface Callback {
        void delete(int position);
    }
}

/*
 * Variant of the real-name dialog that keeps SQRealNameDialog's behaviour but supplies its own
 * layout, found by name through SDKAppManager. It also lets the real-name text from
 * InitConfigManager replace whatever message the caller passes to setContent.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.ResourceMan;

public class SQBSRealNameDialog extends SQRealNameDialog
{
    public SQBSRealNameDialog(Context context)
    {
        super(context);
    }

    public SQBSRealNameDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    @Override
    protected int getLayoutResId()
    {
        return ResourceMan.getLayoutId(getContext(),SDKAppManager.getInstance().getResName("SDK_DIALOG_BS_REALNAME"));
    }

    @Override
    public void setContent(String msg)
    {
        String RealnameText = InitConfigManager.getInstance().getRealnameText();
        // A null or empty configured text keeps the caller's msg.
        if (!TextUtils.isEmpty(RealnameText)) {
            msg = RealnameText;
        }
        super.setContent(msg);
    }
}

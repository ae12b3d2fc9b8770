/*
 * Builds a dialog whose content is the layout named lp_dialog_upload, looked up through MediaUtils
 * in its package and inflated from the Resources MediaUtils supplies. The constructor inflates it
 * straight away.
 */
package com.draletro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.ui.media.MediaUtils;

public class UploadDialog extends Dialog {

    public UploadDialog(Context context, int themeResId) {
        super(context, themeResId);
        initLayout();
    }

    public final void initLayout() {
        // Prefers MediaUtils.context and falls back to appContext when it is null.
        Context mContext = MediaUtils.context == null ? MediaUtils.appContext : MediaUtils.context;
        LayoutInflater from = LayoutInflater.from(mContext);
        int layoutId = MediaUtils.getResourceId("lp_dialog_upload", "layout", MediaUtils.getPackageName());
        Resources resources = MediaUtils.getResources();
        ViewGroup root = null;
        View v = from.inflate(resources.getLayout(layoutId), root);
        setContentView(v);
    }
}

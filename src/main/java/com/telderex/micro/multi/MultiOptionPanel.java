/*
 * Full-screen dialog that lists the sub-accounts of SubAccountManager as rows of MultiAdapter. The
 * constructor builds the dialog and a list laid out vertically in portrait and horizontally
 * otherwise. It registers panelListener, so any manager event refetches the accounts and rebuilds
 * the rows on the main thread. accounts is the panel's snapshot and items is built from it, and
 * row positions index both. PanelActionListener receives row actions: create and switch change the
 * manager and close the panel, and delete first asks for confirmation through a VrAlertDialog.
 */
package com.telderex.micro.multi;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralmevex.common.dialog.VrAlertDialog;
import com.telderex.micro.R;
import com.telderex.micro.option.OptionItem;
import com.telderex.micro.subaccount.SubAccount;
import com.telderex.micro.subaccount.SubAccountManager;
import com.telderex.micro.tools.ActivityUtils;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.micro.tools.LogUtil;
import com.telderex.sdk.YiKeProperties;

import java.util.ArrayList;
import java.util.List;

public class MultiOptionPanel implements View.OnClickListener{
    public Context context;
    public Dialog dialog;
    /**
     * This is taken once at construction and decides both the list orientation and the item
     * spacing; show() checks the orientation again for cutout handling.
     */
    public boolean portrait;

    public View rootView;
    public MultiAdapter adapter;
    public VrAlertDialog alertDialog;

    public SubAccountManager manager;
    public List<OptionItem> items;
    public List<SubAccount> accounts;
    /**
     * In portrait, rows are stacked, so the padding goes above and below each card; otherwise the
     * cards sit side by side and get left and right padding.
     */
    public RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (portrait) {
                int paddingV = context.getResources().getDimensionPixelSize(R.dimen.multi_card_padding_p);
                outRect.top = outRect.bottom = paddingV;
                return;
            }

            int padding = context.getResources().getDimensionPixelSize(R.dimen.multi_card_padding);
            outRect.left = outRect.right = padding;
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }
    };
    public MultiAdapter.ActionListener adapterListener = new PanelActionListener();

    /**
     * position must be within the accounts snapshot; List.get throws for the placeholder index
     * (accounts.size()) or for anything beyond it.
     */
    public static SubAccount getAccount(MultiOptionPanel panel, int position) {
        return panel.accounts.get(position);
    }

    public final void refreshList() {
        // Row titles are picked by accountId, so accountId must be 0 to 4 or the array access
        // throws; the placeholder row always uses index 4.
        String[] titles = new String[] {"A", "B", "C", "D", "E"};
        String title = context.getString(R.string.multi_p_name_suffix);
        List<OptionItem> list = new ArrayList<>();
        for (int i = 0; i < accounts.size(); i++) {
            SubAccount account = accounts.get(i);
            String text = titles[account.accountId] + title;
            // The row's last flag is true exactly when pendingCount is 2, and the adapter shows
            // failText for that flag.
            list.add(new OptionItem(text, account.label, account.snapshotPath, account.active, false, (account.pendingCount == 2) ? true : false));
        }
        // An add placeholder is appended only while there are fewer than 3 accounts. For example,
        // 2 accounts give 3 rows (2 plus add), and 3 accounts give 3 rows with no add.
        if (list.size() < 3) {
            String text = titles[4] + title;
            list.add(new OptionItem(text, "", "", false, true, false));
        }

        LogUtil.d("MultiOptionPanel", "updateRecyclerView Accounts: " + accounts.toString());
        LogUtil.d("MultiOptionPanel", "updateRecyclerView Items: " + list.toString());

        // items and accounts share indices for the real rows; the placeholder sits at index
        // accounts.size() and has no account.
        items = list;
        // setItems also clears any edit in progress, so a pending note that was not committed is
        // discarded.
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    public SubAccountManager.Listener panelListener = new SubAccountManager.Listener() {
        @Override
        public void onEvent(int event, Bundle args) {
            // The snapshot is refetched on the notifying thread, and the list rebuild and
            // notifyDataSetChanged are posted to the main thread.
            accounts = manager.getSubAccounts();
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        }
    };

    /**
     * Order matters: the adapter, manager and accounts must be set before the first refreshList(),
     * which reads all three.
     */
    public MultiOptionPanel(Context context) {
        this.context = context;
        Configuration configuration = context.getResources().getConfiguration();
        portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;

        dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_mulit_option, null);
        dialog.setContentView(rootView);
        dialog.setTitle("Multi");
        applyWindowStyle(dialog);

        rootView.findViewById(R.id.quit).setOnClickListener(this);

        // This local variable shadows the manager field; the SubAccountManager is reached through
        // this.manager below.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(portrait ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        RecyclerView recyclerView = rootView.findViewById(R.id.multi_recyclerview);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(itemDecoration);
        MultiAdapter adapter = new MultiAdapter();
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);
        this.adapter = adapter;
        this.manager = SubAccountManager.getInstance();
        accounts = this.manager.getSubAccounts();
        // From here on, every manager event refreshes this panel; release() only dismisses the
        // dialogs.
        this.manager.addListener(panelListener);
        refreshList();

        // A click on the empty background commits the note being edited, with an event (see
        // onClick).
        rootView.setOnClickListener(this);
    }

    /**
     * Closes the confirmation alert as well as the panel, so neither is left open on its own.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (alertDialog != null) {
            alertDialog.dismissDialog();
        }
    }

    /**
     * Closes the panel and its confirmation when the activity goes away.
     */
    public void release() {
        dismiss();
    }

    public final void applyWindowStyle(Dialog dialog) {
        // The window is pinned to the top-left, covers the whole screen with a plain ColorDrawable
        // background, and uses ActivityUtils' system-UI flags.
        dialog.getWindow().setGravity(Gravity.START | Gravity.TOP);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getDecorView().setSystemUiVisibility(ActivityUtils.getSystemUiVisibility());
        ActivityUtils.googlePEdges(dialog.getWindow());
    }

    //#region Dialog Display
    public void show() {
        // With a display cutout, in portrait the title and quit button are pushed down by its
        // height; in landscape the list gets the same padding on both sides.
        int cutoutHeight = YiKeProperties.getInt("cutoutHeight");
        if (cutoutHeight > 0) {
            Configuration configuration = context.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                FrameLayout.LayoutParams titleLp = (FrameLayout.LayoutParams) rootView.findViewById(R.id.title).getLayoutParams();
                titleLp.topMargin = cutoutHeight;

                FrameLayout.LayoutParams quitLp = (FrameLayout.LayoutParams)  rootView.findViewById(R.id.quit).getLayoutParams();
                quitLp.topMargin = cutoutHeight;
            } else {
                rootView.findViewById(R.id.multi_recyclerview).setPadding(cutoutHeight, 0, cutoutHeight, 0);
            }
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The rows are rebuilt on every show, even if the dialog was already visible.
        refreshList();
    }
    //#endregion

    @Override
    public void onClick(View view) {
        // The quit view is looked up on each click and compared by identity; any other child click
        // that reaches this method is ignored.
        if (view == rootView.findViewById(R.id.quit)) {
            dismiss();
        } else if (view == rootView) {
            adapter.commitEdit(true);
        }
    }

    // Handles the actions triggered from the list items.
    public class PanelActionListener implements MultiAdapter.ActionListener {
        /**
         * owner gives helpers such as DeleteConfirmListener and MultiAdapter.commitEdit access to
         * the panel's accounts and manager.
         */
        public final MultiOptionPanel owner = MultiOptionPanel.this;

        public void onCreateProcess(String name) {
            LogUtil.d("MultiOptionPanel", "onCreateProcess: " + name);
            // The new account arrives through the manager's listener; the panel closes right away.
            manager.createSubAccount();
            dismiss();
        }

        public void onFinishProcess(int position) {
            LogUtil.d("MultiOptionPanel", "onFinishProcess: " + position);
            // Any earlier confirmation is closed first, so only one is shown at a time.
            if (alertDialog != null) {
                alertDialog.dismissDialog();
            }
            // The row title (for example "B" plus the suffix) goes into the confirmation message.
            OptionItem item = items.get(position);
            alertDialog = new VrAlertDialog(context);
            Resources resources = context.getResources();
            alertDialog.messageText = resources.getString(R.string.multi_quit_process, item.text);
            String cancelText = resources.getString(R.string.alert_btn_cancel);
            // The first button is the cancel button; it has no listener and only closes the
            // dialog.
            alertDialog.firstListener = null;
            alertDialog.firstText = cancelText;
            String okText = resources.getString(R.string.alert_btn_ok);
            alertDialog.secondListener = new DeleteConfirmListener(this, position);
            alertDialog.secondText = okText;
            alertDialog.show();
        }

        public void onChangeActive(int position) {
            LogUtil.d("MultiOptionPanel", "onChangeActive: " + position);
            SubAccount account = getAccount(owner, position);
            if (account != null) {
                int accountId = account.accountId;
                // The bundle holds the previously active account's uuid and flowId, read before
                // the flags change; it stays empty if no account was active.
                SubAccount activeAccount = manager.getActiveSubAccount();
                Bundle bundle = new Bundle();
                if (activeAccount != null) {
                    bundle.putString("uuid", activeAccount.uuid);
                    bundle.putString("flowId", activeAccount.flowId);
                }
                synchronized (manager.subAccounts) {
                    for (SubAccount item : manager.subAccounts) {
                        // Every account whose accountId matches becomes active and all others
                        // inactive. For example, choosing id 2 in [0 active, 1, 2] gives [0, 1, 2
                        // active].
                        item.active = accountId == item.accountId;
                    }
                }
                // Event 2 signals a switch; the panel is dismissed afterwards whether or not the
                // account was found.
                manager.notifyListeners(2, bundle);
            }
            dismiss();
        }
    }

}

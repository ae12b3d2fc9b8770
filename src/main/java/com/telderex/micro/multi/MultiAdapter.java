/*
 * RecyclerView adapter that draws one row per OptionItem in the multi-account panel. Each bind
 * attaches fresh listener objects that carry the holder and row position and route create, delete,
 * switch and edit actions to the panel's PanelActionListener. The adapter keeps the row being
 * edited in selectedPosition and selectedText, and commitEdit copies that text into the label of
 * the matching SubAccount. getCooldownSeconds blocks create, delete and switch for five seconds
 * after MultiStateManager enters the started status.
 */
package com.telderex.micro.multi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderex.micro.R;
import com.telderex.micro.option.OptionItem;
import com.telderex.micro.subaccount.SubAccount;
import com.telderex.micro.subaccount.SubAccountManager;
import com.telderex.micro.tools.LogUtil;

import java.util.List;

public class MultiAdapter extends RecyclerView.Adapter<MultiAdapter.ItemViewHolder> {

    /**
     * This is an empty marker type; every user casts it to MultiOptionPanel.PanelActionListener
     * before calling it.
     */
    public interface ActionListener {
    }

    public List<OptionItem> items;
    /**
     * -1 means no row is being edited.
     */
    public int selectedPosition = -1;
    public String selectedText;
    public ActionListener listener;

    /**
     * The selection is reset because after a rebuild the old position may point at a different
     * account.
     */
    void setItems(List<OptionItem> items) {
        this.items = items;
        selectedPosition = -1;
        selectedText = null;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void commitEdit(boolean notifyEvent) {
        // Commits only when both a row and its text are set. The selection is not cleared
        // afterwards, so a later commit writes the same text again.
        if (selectedPosition > -1 && selectedText != null) {
            MultiOptionPanel.PanelActionListener panelListener = (MultiOptionPanel.PanelActionListener) listener;
            SubAccount account = MultiOptionPanel.getAccount(panelListener.owner, selectedPosition);
            SubAccountManager manager = panelListener.owner.manager;
            // The row position is translated to accountId, and the manager's list is searched by
            // that id, because positions index the panel's snapshot and not manager.subAccounts.
            int accountId = account.accountId;
            synchronized (manager.subAccounts) {
                for (SubAccount item : manager.subAccounts) {
                    if (accountId != item.accountId) {
                        continue;
                    }
                    item.label = selectedText;
                    // Event 4 makes the registered panel listener refetch accounts and rebuild the
                    // rows; with notifyEvent false the label changes silently.
                    if (notifyEvent) {
                        manager.notifyListeners(4, null);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns the seconds left in a 5-second window after MultiStateManager.startState, or 0. The
     * status and timestamp are read from one copy of the state. For example, diffMs 0 to 999 gives
     * 5, diffMs 4000 to 4999 gives 1, and diffMs 5000 gives 5 - 5 = 0. Any diffMs over 5000, or a
     * status other than STARTED, also gives 0.
     */
    public static int getCooldownSeconds(ItemViewHolder holder) {
        MultiStateManager.MultiState state = MultiStateManager.getInstance().state.clone();
        long currentTimeMillis = System.currentTimeMillis();
        long diffMs = currentTimeMillis - state.timestamp;
        LogUtil.d("MultiStateManager", "diffMs: " + diffMs);
        if (diffMs <= 5000 && state.status == MultiStateManager.STATE_STATUS_STARTED) {
            return  5 - (int) (diffMs / 1000);
        }

        return 0;
    }

    /**
     * This is a non-static inner class, so each holder is bound to the adapter that created it and
     * reaches the edit selection through adapter.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        final MultiAdapter adapter;
        public ActionListener listener;
        public View itemView;
        public Context context;
        public EditText noteEdit;
        public ImageView editorImage, snapshot, addButton, quitButton;
        public View bg, newBg;
        public TextView currentFlag;
        public TextView changeButton;
        public TextView failText;

        public ItemViewHolder(View itemView, ActionListener listener) {
            super(itemView);
            this.context = itemView.getContext();
            this.itemView = itemView;
            this.listener = listener;
            this.adapter = MultiAdapter.this;
            // These IDs must exist in R.layout.item_mulit_layout, or findViewById returns null and
            // binding fails.
            noteEdit = itemView.findViewById(R.id.p_note);
            editorImage = itemView.findViewById(R.id.p_editor_img);
            snapshot = itemView.findViewById(R.id.p_snapshot);
            newBg = itemView.findViewById(R.id.p_line_new_bg);
            bg = itemView.findViewById(R.id.p_line_bg);
            currentFlag = itemView.findViewById(R.id.p_current_flog);
            addButton = itemView.findViewById(R.id.p_add);
            quitButton = itemView.findViewById(R.id.p_quit);
            changeButton = itemView.findViewById(R.id.p_change);
            failText = itemView.findViewById(R.id.p_fail_text);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position)  {
        OptionItem item = items.get(position);
        ItemViewHolder h = holder;

        h.noteEdit.setText(!TextUtils.isEmpty(item.text) ? item.text : "");
        // The note field starts disabled; it becomes editable only through the editor icon
        // (EditIconClickListener).
        h.noteEdit.setEnabled(false);
        h.noteEdit.addTextChangedListener(new NoteTextWatcher(h));
        h.noteEdit.setOnFocusChangeListener(new ItemFocusListener(h, position));
        h.noteEdit.setOnEditorActionListener(new ItemEditorActionListener(h));

        h.editorImage.setImageResource(R.drawable.ic_editor);
        // A placeholder row is the "add" slot. It hides the editor and quit controls and shows
        // newBg and the add button; real rows do the opposite.
        h.editorImage.setVisibility(item.placeholder ? View.GONE : View.VISIBLE);
        h.editorImage.setOnClickListener(new EditIconClickListener(h, position));

        if (!TextUtils.isEmpty(item.imagePath)) {
            // The file is decoded synchronously during bind. If it cannot be decoded,
            // BitmapFactory returns null and the snapshot shows nothing.
            Bitmap bitmap = BitmapFactory.decodeFile(item.imagePath);
            h.snapshot.setImageBitmap(bitmap);
        } else {
            h.snapshot.setImageDrawable(null);
        }

        h.newBg.setVisibility(item.placeholder ? View.VISIBLE : View.GONE);
        h.bg.setVisibility(item.active ? View.VISIBLE : View.GONE);
        h.currentFlag.setVisibility(item.active ? View.VISIBLE : View.GONE);
        h.addButton.setVisibility(item.placeholder ? View.VISIBLE : View.GONE);
        h.addButton.setOnClickListener(new CreateClickListener(h, position));
        h.quitButton.setVisibility(item.placeholder ? View.GONE : View.VISIBLE);
        h.quitButton.setOnClickListener(new DeleteClickListener(h, position));
        h.changeButton.setText(R.string.multi_change_game);
        // The switch button shows only on real rows that are not already active.
        h.changeButton.setVisibility(!item.active && !item.placeholder ? View.VISIBLE : View.GONE);
        h.changeButton.setOnClickListener(new SwitchClickListener(h, item, position));
        h.failText.setVisibility(item.failed ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_mulit_layout, parent, false);
        // The holder takes the adapter's listener at creation time, so setListener must be called
        // before the RecyclerView creates holders.
        return new ItemViewHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        // Before the first setItems the list is null and the adapter reports zero rows.
        return items != null ? items.size() : 0;
    }

}

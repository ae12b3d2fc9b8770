/*
 * Keeps dialogs as weak references, so being listed here does not stop a dialog from being garbage
 * collected.
 */
package com.telderex.micro.tools;

import android.app.Activity;
import android.app.Dialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogRefMap {

    private List<WeakReference<Dialog>> mDialogs;
    private Map<WeakReference<Activity>, List<WeakReference<Dialog>>> mDialogMap;

    public DialogRefMap() {
        mDialogs = new ArrayList<>();
        mDialogMap = new HashMap<>();
    }

    public void put(Activity activity, Dialog dialog) {
        // Entries are appended and never removed, so a collected dialog leaves a reference whose
        // get() returns null.
        WeakReference<Dialog> dialogRef = new WeakReference<>(dialog);
        mDialogs.add(dialogRef);
    }
}

/*
 * Holds the presenter's GameUpgradeCallback for the force-upgrade dialog. getUpOuter is its only
 * accessor, and the class adds no behaviour of its own.
 */
package com.telderex.micro.launch;

import com.telderex.micro.dialog.ForceUpgradeDialog;

/**
 * Host of the force-upgrade dialog: its button reaches the presenter's upgrade manager through the
 * presenter's upgrade callback.
 */
public class UpgradeCallback implements ForceUpgradeDialog.Host {

    public final GamePresenter.GameUpgradeCallback outer;

    public UpgradeCallback(GamePresenter.GameUpgradeCallback outer) {
        this.outer = outer;
    }

    public GamePresenter.GameUpgradeCallback getUpOuter() {
        return outer;
    }
}

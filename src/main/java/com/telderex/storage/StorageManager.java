/*
 * Owns the DbHelper for the stored context; constructing it does not yet open the database.
 */
package com.telderex.storage;

import android.content.Context;

public class StorageManager {

    public Context context;

    public DbHelper dbHelper;

    public static volatile StorageManager instance = null;

    public StorageManager(Context context) {
        this.context = context;

        dbHelper = new DbHelper(this.context);
    }


}

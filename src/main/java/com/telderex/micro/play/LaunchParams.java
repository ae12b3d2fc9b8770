/*
 * Holds a session, a package name and a Bundle in final fields; the references cannot be
 * reassigned, though the Bundle stays mutable.
 */
package com.telderex.micro.play;

import android.os.Bundle;

public class LaunchParams {
    public final PlaySession session;
    public final String packageName;
    public final Bundle params;

    public LaunchParams(PlaySession session, String packageName, Bundle params) {
        this.session = session;
        this.packageName = packageName;
        this.params = params;
    }
}

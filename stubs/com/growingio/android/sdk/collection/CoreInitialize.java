// Stand-in: GrowingIO v2 SDK core state (library not served); holds the project id and URL scheme, unset until given.
package com.growingio.android.sdk.collection;

/**
 * The analytics project's identity; both values are null while the app has set none.
 */
public class CoreInitialize {
    private static final CoreInitialize STATE = new CoreInitialize();
    String projectId;
    String growingScheme;

    public static CoreInitialize coreAppState() {
        return STATE;
    }

    public static CoreInitialize config() {
        return STATE;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getsGrowingScheme() {
        return growingScheme;
    }
}

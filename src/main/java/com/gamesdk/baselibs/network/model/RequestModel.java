/*
 * Immutable holder for one request: URL, parameter map, context and the loading-dialog flag. The
 * fields are final, but the map is stored by reference, so later changes to it show in the
 * request.
 */
package com.gamesdk.baselibs.network.model;

import android.content.Context;

import java.util.Map;

/**
 * One request: url, the context it runs for, the parameters (sent as strings) and whether a
 * loading dialog shows while it runs (default true).
 */
public class RequestModel {

    private final String url;
    private final Context context;
    /**
     * Values may be of any type; DoRequestUtils sends String.valueOf of each one.
     */
    private final Map<String, ?> params;
    private final boolean showLoading;

    public RequestModel(String url, Context context, Map<String, ?> params) {
        this(url, context, params, true);
    }

    public RequestModel(String url, Context context, Map<String, ?> params, boolean showLoading) {
        this.url = url;
        this.context = context;
        this.params = params;
        this.showLoading = showLoading;
    }

    public String getUrl() {
        return url;
    }

    public Context getContext() {
        return context;
    }

    public Map<String, ?> getParams() {
        return params;
    }

    public boolean isShowLoading() {
        return showLoading;
    }
}

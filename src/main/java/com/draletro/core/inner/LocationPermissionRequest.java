/*
 * Routes a location permission request's results back to the LocationHelper singleton: a grant
 * starts updates once both permissions hold, and a denial is only logged.
 */
package com.draletro.core.inner;

import com.draletro.play.api.PermissionRequest;

public class LocationPermissionRequest extends PermissionRequest {
    public LocationPermissionRequest(String[] permissions, int code) {
        super(permissions, code);
    }

    @Override
    public void grand(String[] permissions) {
        LocationHelper.getInstance().onPermissionGranted(permissions);
    }

    @Override
    public void deny(String[] permissions) {
        LocationHelper.getInstance().onPermissionDenied(permissions);
    }
}

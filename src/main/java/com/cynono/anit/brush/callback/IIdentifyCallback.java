/*
 * Has one method, called with the page's result; AntiBrushManager holds the instance.
 */
package com.cynono.anit.brush.callback;

import com.cynono.anit.brush.data.IdentifyResult;

/**
 * Gets the captcha page's result.
 */
public interface IIdentifyCallback {
    void getIdentifyResult(IdentifyResult result);
}

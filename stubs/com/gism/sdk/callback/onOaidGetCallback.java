// Stand-in for the UC attribution SDK (com.gism.sdk), not served.
package com.gism.sdk.callback;

public interface onOaidGetCallback {
    void onOaidGet(String oaid);
}

/*
 * Host-side callbacks of the PC keyboard; the host gets each event as it happens, and the
 * interface keeps no state of its own.
 */
package com.controller.keyboard.view;

import java.util.HashMap;
import java.util.Map;

/** What the PC keyboard reports to its host: confirm, delete, a typed key, or a saved key edit. */
public interface OnKeyboardChangedListener {
    void onConfirmKey();

    void onDeleteKey();

    void saveEditView(HashMap<Integer, Map<Integer, Integer>> map);

    void onTextKey(String keyText, byte keyCode, byte byteModifier);
}

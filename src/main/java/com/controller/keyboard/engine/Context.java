/*
 * Bundles a keyboard type with its available keys; LayoutManager providers read only keyBoardType
 * to pick a layout.
 */
package com.controller.keyboard.engine;

import java.util.List;

/**
 * Input context.
 * <p/>
 */
class Context {
    public final KeyBoardType keyBoardType;
    public final List<KeyEntity> availableKeys;

    public Context(KeyBoardType keyBoardType, List<KeyEntity> availableKeys) {
        this.keyBoardType = keyBoardType;
        this.availableKeys = availableKeys;
    }

}

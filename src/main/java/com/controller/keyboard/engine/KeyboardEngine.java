/*
 * Each getLayout call builds a fresh engine Context for the board with an empty key list, then
 * asks the LayoutManager for its rows.
 */
package com.controller.keyboard.engine;

import java.util.ArrayList;

/** The public face of the layout engine: the rows of keys of a board. */
public final class KeyboardEngine {
    private final LayoutManager layoutManager = new LayoutManager();

    public LayoutEntry getLayout(KeyBoardType type) {
        return layoutManager.getLayout(new Context(type, new ArrayList<KeyEntity>()));
    }
}

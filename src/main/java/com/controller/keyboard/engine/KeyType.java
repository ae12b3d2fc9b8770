/*
 * KeyboardView counts every value except GENERAL as a function key, and KeyView gives
 * FUNC_NULL_KEY no background.
 */
package com.controller.keyboard.engine;

/** What a key of the PC keyboard does: type its text, or one of the function keys. */
public enum KeyType {
    GENERAL,
    FUNC_DELETE,
    FUNC_BACK,
    FUNC_OK,
    FUNC_NUMBER,
    FUNC_SPACE,
    FUNC_SYMBOL,
    FUNC_NEXT_LINE,
    FUNC_CAPITAL,
    FUNC_LETTER,
    FUNC_LEFT_ARROW,
    FUNC_RIGHT_ARROW,
    FUNC_NULL_KEY,
    FUNC_CN,
    FUNC_EN
}

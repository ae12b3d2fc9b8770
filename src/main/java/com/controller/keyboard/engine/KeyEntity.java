/*
 * Immutable key description; KeyView shows it, and KeyboardView passes it to the click listener.
 */
package com.controller.keyboard.engine;

/** One key of a keyboard layout: its label, what it does and the board it belongs to. */
public class KeyEntity {
    public final String text;
    public final KeyType keyType;
    public final KeyBoardType keyBoardType;
    public final boolean enabled;

    public KeyEntity(String text, KeyType keyType, KeyBoardType keyBoardType, boolean enabled) {
        this.text = text;
        this.keyType = keyType;
        this.keyBoardType = keyBoardType;
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        // Equality covers text, keyType and keyBoardType but not enabled, so keys that differ only
        // in enabled are equal.
        if (!(o instanceof KeyEntity)) {
            return false;
        }
        KeyEntity other = (KeyEntity) o;
        return Utils.equals(text, other.text) && keyType == other.keyType && keyBoardType == other.keyBoardType;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, and the two must stay in step.
        return Utils.hash(text, keyType, keyBoardType);
    }
}

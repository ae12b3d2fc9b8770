/*
 * Receives every key click from the KeyboardView it is built with. A typed key is forwarded as
 * text plus key code and modifier; any other key switches the board that view shows. Characters
 * are mapped by keyCodeOf, while function keys send fixed codes or call the view's delete,
 * confirm, update and refreshUi. lastLetterBoard remembers which board to return to after the
 * number and symbol boards.
 */
package com.controller.keyboard;

import com.controller.keyboard.engine.KeyBoardType;
import com.controller.keyboard.engine.KeyEntity;
import com.controller.keyboard.view.KeyboardView;

/**
 * Turns the PC keyboard's key clicks into board switches and key events: a typed key is reported
 * with its PC key code (Windows virtual-key) and the shift modifier it needs.
 */
public class KeyboardInputController implements KeyboardView.OnKeyClickListener {
    public static final byte MODIFIER_SHIFT = 0x01;
    /**
     * Indexed by digit: the character at index i is the shifted form of digit i.
     */
    private static final String SHIFTED_DIGITS = ")!@#$%^&*(";
    /**
     * OEM_CHARS, OEM_SHIFTED and OEM_CODES are parallel. The same index gives the plain character,
     * its shifted form and their shared key code, so all three must keep the same length and
     * order.
     */
    private static final String OEM_CHARS = ";=,-./`[\\]'";
    private static final String OEM_SHIFTED = ":+<_>?~{|}\"";
    private static final int[] OEM_CODES = {0xBA, 0xBB, 0xBC, 0xBD, 0xBE, 0xBF, 0xC0, 0xDB, 0xDC, 0xDD, 0xDE};

    private final KeyboardView keyboardView;
    private KeyBoardType lastLetterBoard = KeyBoardType.EY_BOARD_LETTER_EN;

    private KeyboardInputController(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    public static KeyboardInputController with(KeyboardView keyboardView) {
        // The only way to build one, so every instance is registered as the view's click listener.
        KeyboardInputController controller = new KeyboardInputController(keyboardView);
        keyboardView.setOnKeyClickListener(controller);
        return controller;
    }

    @Override
    public void onKeyClick(KeyEntity key) {
        KeyBoardType board = keyboardView.getKeyboardType();
        // The board-changing cases need the board shown at the moment of the click, so it is read
        // before the switch.
        boolean chinese = board == KeyBoardType.EY_BOARD_CAP_CN || board == KeyBoardType.EY_BOARD_LETTER_CN;
        switch (key.keyType) {
            case GENERAL:
                // Only the first character is mapped, so the text must not be empty. A character
                // keyCodeOf has no entry for, such as a CJK ideograph, sends nothing.
                int[] code = keyCodeOf(key.text.charAt(0));
                if (code != null) {
                    keyboardView.dispatchText(key.text, (byte) code[0], (byte) code[1]);
                }
                break;
            case FUNC_SPACE:
                keyboardView.dispatchText(" ", (byte) 0x20, (byte) 0);
                break;
            case FUNC_NEXT_LINE:
                keyboardView.dispatchText("\n", (byte) 13, (byte) 0);
                break;
            case FUNC_LEFT_ARROW:
                keyboardView.dispatchText("", (byte) 0x25, (byte) 0);
                break;
            case FUNC_RIGHT_ARROW:
                keyboardView.dispatchText("", (byte) 0x27, (byte) 0);
                break;
            case FUNC_DELETE:
                keyboardView.dispatchDelete();
                break;
            case FUNC_OK:
                keyboardView.dispatchConfirm();
                break;
            case FUNC_NUMBER:
                lastLetterBoard = board;
                keyboardView.update(KeyBoardType.KEY_BOARD_NUMBER);
                break;
            case FUNC_SYMBOL:
                if (board != KeyBoardType.KEY_BOARD_NUMBER) {
                    // Not overwritten when coming from the number board, so LETTER_EN, then
                    // NUMBER, then SYMBOL, then BACK returns to LETTER_EN rather than NUMBER.
                    lastLetterBoard = board;
                }
                keyboardView.update(KeyBoardType.EY_BOARD_SYMBOL);
                break;
            case FUNC_BACK:
                keyboardView.update(lastLetterBoard);
                break;
            case FUNC_CAPITAL:
                // Shows the small-letter board of the current language; from the number or symbol
                // board that language is English.
                keyboardView.refreshUi(chinese, false);
                break;
            case FUNC_LETTER:
                keyboardView.refreshUi(chinese, true);
                break;
            case FUNC_CN:
                // Shows capital Chinese only when the capital Chinese board is showing; from
                // capital English it lands on small Chinese.
                keyboardView.refreshUi(false, board == KeyBoardType.EY_BOARD_CAP_CN);
                break;
            case FUNC_EN:
                keyboardView.refreshUi(true, board == KeyBoardType.EY_BOARD_CAP_EN);
                break;
            default:
                break;
        }
    }

    /** {key code, modifier} of a character on a US PC keyboard, or null for one it has no key for. */
    public static int[] keyCodeOf(char c) {
        // Worked cases: 'a' gives {65, 0} and 'A' gives {65, 1}. '%' is index 5 of SHIFTED_DIGITS,
        // so it gives {'5', 1}; ':' is index 0 of OEM_SHIFTED, so it gives {0xBA, 1}.
        if (c >= 'a' && c <= 'z') {
            return new int[] {Character.toUpperCase(c), 0};
        }
        if (c >= 'A' && c <= 'Z') {
            return new int[] {c, MODIFIER_SHIFT};
        }
        if (c >= '0' && c <= '9') {
            return new int[] {c, 0};
        }
        int i = SHIFTED_DIGITS.indexOf(c);
        if (i >= 0) {
            return new int[] {'0' + i, MODIFIER_SHIFT};
        }
        i = OEM_CHARS.indexOf(c);
        if (i >= 0) {
            return new int[] {OEM_CODES[i], 0};
        }
        i = OEM_SHIFTED.indexOf(c);
        if (i >= 0) {
            return new int[] {OEM_CODES[i], MODIFIER_SHIFT};
        }
        return c == ' ' ? new int[] {0x20, 0} : null;
    }
}

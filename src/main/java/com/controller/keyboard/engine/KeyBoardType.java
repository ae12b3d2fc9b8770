/*
 * KeyboardView starts on EY_BOARD_LETTER_EN, and KeyboardInputController treats the two CN values
 * as Chinese input.
 */
package com.controller.keyboard.engine;

/** The boards of the PC keyboard: numbers, symbols, and capital / small letters in English or Chinese input. */
public enum KeyBoardType {
    KEY_BOARD_NUMBER,
    EY_BOARD_SYMBOL,
    EY_BOARD_CAP_EN,
    EY_BOARD_LETTER_EN,
    EY_BOARD_CAP_CN,
    EY_BOARD_LETTER_CN
}

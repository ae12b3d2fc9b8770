/*
 * Single marker characters that stand in layout strings for function and blank keys, mapped by
 * Utils.mkEntry.
 */
package com.controller.keyboard.engine;

/**
 * Marker characters that stand for function keys in layout strings.
 */
class NumberChars {
    private NumberChars() {
    }

    /**
     * Keep each value one distinct character: rows are split per character, and duplicate values
     * would clash as switch case labels.
     */
    public static final String TRANSPRENT_KEY = "Ⅹ";
    public static final String DEL = "Ⅰ";
    public static final String BACK = "Ⅱ";
    public static final String OK = "Ⅲ";

    public static final String NUMBER = "Ⅳ";
    public static final String SPACE = "Ⅴ";
    public static final String SYMBOL = "Ⅵ";

    public static final String NEXT_LINE = "Ⅸ";

    public static final String CAPITCAL_LETTERS = "Ⅺ";
    public static final String LETTERS = "Ⅻ";

    public static final String CN_ = "τ";
    public static final String EN_ = "ρ";

    public static final String LEFT_ARROW = "ω";
    public static final String RIGHT_ARROW = "φ";
}

/*
 * Builds six fixed keyboard layouts once, at construction, and hands out copies of them by
 * keyboard type. The constructor turns layout strings into rows of keys through createRows, stores
 * each under a name in mNamedLayouts, and then registers one provider per layout. getLayout asks
 * the providers in turn for the first non-null layout matching the context's keyboard type and
 * returns a copy, so callers never change the stored layouts. The providers are inner classes that
 * read mNamedLayouts directly.
 */
package com.controller.keyboard.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LayoutManager {
    
    /**
     * Keyed by the NAME_ constants; filled only in the constructor and only read after that, by
     * the providers.
     */
    private final Map<String, LayoutEntry> mNamedLayouts = new HashMap<String, LayoutEntry>();
    /**
     * Consulted in insertion order by getLayout.
     */
    private final List<LayoutProvider> mProviders = new ArrayList<LayoutProvider>(7);

    private static final String NAME_NUMBER_IO = "layout.with.io";
    private static final String NAME_SYMBOL_IO = "layout.symbol.io";
    private static final String NAME_CAPITAL_EN_IO = "layout.capitalEN.io";
    private static final String NAME_LETTER_EN_IO = "layout.letterEN.io";
    private static final String NAME_CAPITAL_CN_IO = "layout.capitalCN.io";
    private static final String NAME_LETTER_CN_IO = "layout.letterCN.io";

    public LayoutManager() {
        // Number pad with rows of 6, 6, 5 and 5 keys; Utils.mkEntry turns the markers into
        // function keys, so row three ends in DEL and row four is BACK, 0, SPACE, SYMBOL, OK.
        mNamedLayouts.put(NAME_NUMBER_IO,
                createRows(KeyBoardType.KEY_BOARD_NUMBER, "123+-_", "456@!*", "789.Ⅰ", "Ⅱ0ⅤⅥⅢ"));
        // The backslash and double quote are Java escapes for single characters, so the rows have
        // 9, 9, 8 and 8 keys, ending in DEL and BACK.
        mNamedLayouts.put(
                NAME_SYMBOL_IO,
                createRows(KeyBoardType.EY_BOARD_SYMBOL,
                        ".@`~!$%^&", "*()-_=+{}",
                        "[];\\|:'Ⅰ", "\"#,<>/?Ⅱ"));
        // Row one is QWERT, three TRANSPRENT_KEY blanks and YUIOP, 13 keys; row two adds a leading
        // NEXT_LINE for 13; row three is CAPITCAL_LETTERS, ZXCV, three blanks, BNM and DEL for 12;
        // the bottom row has 8 keys.
        mNamedLayouts.put(
                NAME_CAPITAL_EN_IO,
                createRows(KeyBoardType.EY_BOARD_CAP_EN,
                        "QWERT" + NumberChars.TRANSPRENT_KEY + NumberChars.TRANSPRENT_KEY
                                + NumberChars.TRANSPRENT_KEY + "YUIOP", NumberChars.NEXT_LINE
                                + "ASDF" + NumberChars.TRANSPRENT_KEY + NumberChars.TRANSPRENT_KEY
                                + NumberChars.TRANSPRENT_KEY + "GHJKL", NumberChars.CAPITCAL_LETTERS
                                + "ZXCV" + NumberChars.TRANSPRENT_KEY + NumberChars.TRANSPRENT_KEY
                                + NumberChars.TRANSPRENT_KEY + "BNM" + NumberChars.DEL,
                        NumberChars.NUMBER + NumberChars.EN_ + "!" + NumberChars.SPACE
                                + NumberChars.LEFT_ARROW + NumberChars.RIGHT_ARROW
                                + NumberChars.SYMBOL + NumberChars.OK));
        // Same shape as the capital layout, with lower-case letters and a LETTERS key where that
        // one has CAPITCAL_LETTERS.
        mNamedLayouts.put(
                NAME_LETTER_EN_IO,
                createRows(KeyBoardType.EY_BOARD_LETTER_EN,
                        "qwert" + NumberChars.TRANSPRENT_KEY + NumberChars.TRANSPRENT_KEY
                                + NumberChars.TRANSPRENT_KEY + "yuiop", NumberChars.NEXT_LINE
                                + "asdf" + NumberChars.TRANSPRENT_KEY + NumberChars.TRANSPRENT_KEY
                                + NumberChars.TRANSPRENT_KEY + "ghjkl", NumberChars.LETTERS
                                + "zxcv" + NumberChars.TRANSPRENT_KEY + NumberChars.TRANSPRENT_KEY
                                + NumberChars.TRANSPRENT_KEY + "bnm" + NumberChars.DEL,
                        NumberChars.NUMBER + NumberChars.EN_ + "!" + NumberChars.SPACE
                                + NumberChars.LEFT_ARROW + NumberChars.RIGHT_ARROW
                                + NumberChars.SYMBOL + NumberChars.OK));
        // Differs from the capital English layout only in its keyboard type and the CN_ key in
        // place of EN_.
        mNamedLayouts.put(
                NAME_CAPITAL_CN_IO,
                createRows(KeyBoardType.EY_BOARD_CAP_CN,
                        "QWERT" + NumberChars.TRANSPRENT_KEY + NumberChars.TRANSPRENT_KEY
                                + NumberChars.TRANSPRENT_KEY + "YUIOP", NumberChars.NEXT_LINE
                                + "ASDF" + NumberChars.TRANSPRENT_KEY + NumberChars.TRANSPRENT_KEY
                                + NumberChars.TRANSPRENT_KEY + "GHJKL", NumberChars.CAPITCAL_LETTERS
                                + "ZXCV" + NumberChars.TRANSPRENT_KEY + NumberChars.TRANSPRENT_KEY
                                + NumberChars.TRANSPRENT_KEY + "BNM" + NumberChars.DEL,
                        NumberChars.NUMBER + NumberChars.CN_ + "!" + NumberChars.SPACE
                                + NumberChars.LEFT_ARROW + NumberChars.RIGHT_ARROW
                                + NumberChars.SYMBOL + NumberChars.OK));
        mNamedLayouts.put(
                NAME_LETTER_CN_IO,
                createRows(KeyBoardType.EY_BOARD_LETTER_CN,
                        "qwert" + NumberChars.TRANSPRENT_KEY + NumberChars.TRANSPRENT_KEY
                                + NumberChars.TRANSPRENT_KEY + "yuiop", NumberChars.NEXT_LINE
                                + "asdf" + NumberChars.TRANSPRENT_KEY + NumberChars.TRANSPRENT_KEY
                                + NumberChars.TRANSPRENT_KEY + "ghjkl", NumberChars.LETTERS
                                + "zxcv" + NumberChars.TRANSPRENT_KEY + NumberChars.TRANSPRENT_KEY
                                + NumberChars.TRANSPRENT_KEY + "bnm" + NumberChars.DEL,
                        NumberChars.NUMBER + NumberChars.CN_ + "!" + NumberChars.SPACE
                                + NumberChars.LEFT_ARROW + NumberChars.RIGHT_ARROW
                                + NumberChars.SYMBOL + NumberChars.OK));

        // Every provider tests a different keyboard type, so at most one answers and reordering
        // them does not change results.
        mProviders.add(new NumberLayoutProvider());
        mProviders.add(new SymbolLayoutProvider());
        mProviders.add(new CaptitalCNLayoutProvider());
        mProviders.add(new CaptitalENLayoutProvider());
        mProviders.add(new LetterCNLayoutProvider());
        mProviders.add(new LetterENProvider());

    }

    /**
     * Support method - builds a layout with one row per string, each
     * character of a string becoming one key of the specified keyboard type.
     * <p/>
     */
    private static LayoutEntry createRows(KeyBoardType kType, String... rows) {
        // One row per string, in argument order; with no strings the layout is empty.
        final LayoutEntry ret = new LayoutEntry(rows.length);
        for (String row : rows) {
            // Each character, marker characters included, becomes one key tagged with kType.
            ret.add(Utils.mkEntitiesOf(kType, row));
        }
        return ret;
    }

    /**
     * Returns a fresh copy on every call, or an empty layout when no provider matches; a null
     * context throws NullPointerException in the first provider.
     */
    public LayoutEntry getLayout(Context context) {
        LayoutEntry dflt = new LayoutEntry();
        for (LayoutProvider provider : mProviders) {
            LayoutEntry layout = provider.get(context);
            if (layout != null) {
                dflt = layout;
                break;
            }
        }
        return dflt.newCopy();
    }

    /**
     * A provider returns null to pass the request on to the next one.
     */
    public interface LayoutProvider {
        LayoutEntry get(Context context);
    }

    /**
     * Returns the number pad for KEY_BOARD_NUMBER and null otherwise; the five providers below
     * repeat this with their own type and layout name.
     */
    public final class NumberLayoutProvider implements LayoutProvider {
        @Override
        public LayoutEntry get(Context context) {
            // A null keyBoardType matches no provider, which gives an empty layout.
            if (KeyBoardType.KEY_BOARD_NUMBER == context.keyBoardType) {
                return mNamedLayouts.get(NAME_NUMBER_IO);
            } else {
                return null;
            }
        }
    }

    public final class SymbolLayoutProvider implements LayoutProvider {
        @Override
        public LayoutEntry get(Context context) {
            if (KeyBoardType.EY_BOARD_SYMBOL == context.keyBoardType) {
                return mNamedLayouts.get(NAME_SYMBOL_IO);
            } else {
                return null;
            }
        }
    }

    public final class CaptitalCNLayoutProvider implements LayoutProvider {
        @Override
        public LayoutEntry get(Context context) {
            if (KeyBoardType.EY_BOARD_CAP_CN == context.keyBoardType) {
                return mNamedLayouts.get(NAME_CAPITAL_CN_IO);
            } else {
                return null;
            }
        }
    }

    public final class CaptitalENLayoutProvider implements LayoutProvider {
        @Override
        public LayoutEntry get(Context context) {
            if (KeyBoardType.EY_BOARD_CAP_EN == context.keyBoardType) {
                return mNamedLayouts.get(NAME_CAPITAL_EN_IO);
            } else {
                return null;
            }
        }

    }

    public final class LetterCNLayoutProvider implements LayoutProvider {
        @Override
        public LayoutEntry get(Context context) {
            if (KeyBoardType.EY_BOARD_LETTER_CN == context.keyBoardType) {
                return mNamedLayouts.get(NAME_LETTER_CN_IO);
            } else {
                return null;
            }
        }
    }

    public final class LetterENProvider implements LayoutProvider {
        @Override
        public LayoutEntry get(Context context) {
            if (KeyBoardType.EY_BOARD_LETTER_EN == context.keyBoardType) {
                return mNamedLayouts.get(NAME_LETTER_EN_IO);
            } else {
                return null;
            }
        }
    }
}

package com.controller.keyboard.engine;

import java.util.Arrays;

/**
 * Miscellaneous utitilities.
 * <p/>
 */
class Utils {
    private Utils() {
    }

    /**
     * Support method - concatenates the input rows.
     * <p/>
     */
    public static RowEntity append(RowEntity... rows) {
        // With no arguments this returns an empty row; a null row in the arguments throws
        // NullPointerException.
        final RowEntity ret = new RowEntity();
        for (RowEntity row : rows) {
            ret.addAll(row);
        }
        return ret;
    }

    /**
     * Support method - returns <code>true</code> iff the two objects
     * are both <code>null</code> or both equal to each other.
     * <p/>
     */
    public static boolean equals(Object ob1, Object ob2) {
        // The identity check covers both being null; otherwise equality follows ob1's equals.
        return (ob1 == ob2) || ((ob1 != null) && ob1.equals(ob2));
    }

    /**
     * Support method - returns a hash value for the input.
     * <p/>
     */
    public static int hash(Object... els) {
        // Consistent with equals on the same elements in the same order, because it hashes element
        // by element.
        return Arrays.hashCode(els);
    }

    /**
     * Support method - creates a row of entities from the specified string
     * using the specified keyboard type.
     * <p/>
     */
    public static RowEntity mkEntitiesOf(KeyBoardType keyboardType, String row) {
        // This works per UTF-16 char, so a character outside the Basic Multilingual Plane would be
        // split into two keys.
        final int len = row.length();
        final RowEntity ret = new RowEntity();
        for (int i = 0; i < len; ++i) {
            ret.add(mkEntry(keyboardType, String.valueOf(row.charAt(i))));
        }
        return ret;
    }

    /**
     * Support method - creates a key for the given keyboard type from a
     * single layout character. Marker characters become function keys with
     * their display label; any other character becomes a general key.
     * <p/>
     */
    public static KeyEntity mkEntry(KeyBoardType keyboardType, String labelOrg) {
        String label = labelOrg;
        final KeyType keyType;

        // A switch on String needs a non-null label; a null label throws NullPointerException. The
        // case labels compile because the NumberChars fields are constant expressions.
        switch (label) {
            case NumberChars.DEL: {
                label = "删除";
                keyType = KeyType.FUNC_DELETE;
                break;
            }
            case NumberChars.BACK: {
                label = "返回";
                keyType = KeyType.FUNC_BACK;
                break;
            }
            case NumberChars.OK: {
                label = "确定";
                keyType = KeyType.FUNC_OK;
                break;
            }

            case NumberChars.NUMBER: {
                label = "123";
                keyType = KeyType.FUNC_NUMBER;
                break;
            }

            case NumberChars.SPACE: {
                label = "空格";
                keyType = KeyType.FUNC_SPACE;
                break;
            }

            case NumberChars.SYMBOL: {
                label = "符号";
                keyType = KeyType.FUNC_SYMBOL;
                break;
            }

            case NumberChars.NEXT_LINE: {
                label = "换行";
                keyType = KeyType.FUNC_NEXT_LINE;
                break;
            }

            case NumberChars.CAPITCAL_LETTERS: {
                label = "大写";
                keyType = KeyType.FUNC_CAPITAL;
                break;
            }

            case NumberChars.LETTERS: {
                label = "小写";
                keyType = KeyType.FUNC_LETTER;
                break;
            }

            case NumberChars.LEFT_ARROW: {
                // The arrow keys get an empty label, so their look must come from elsewhere than
                // this text.
                label = "";
                keyType = KeyType.FUNC_LEFT_ARROW;
                break;
            }

            case NumberChars.RIGHT_ARROW: {
                label = "";
                keyType = KeyType.FUNC_RIGHT_ARROW;
                break;
            }

            //透明按钮
            case NumberChars.TRANSPRENT_KEY: {
                // The blank key gets a single space as its label and the FUNC_NULL_KEY type.
                label = " ";
                keyType = KeyType.FUNC_NULL_KEY;
                break;
            }
            // CN_ and EN_ share the same label and differ only in key type, which records the
            // current language.
            case NumberChars.CN_: {
                label = "中/英";
                keyType = KeyType.FUNC_CN;
                break;
            }
            case NumberChars.EN_: {
                label = "中/英";
                keyType = KeyType.FUNC_EN;
                break;
            }

            default: {
                // Any character that is not a marker keeps its own text as its label.
                keyType = KeyType.GENERAL;
                break;
            }
        }

        // Every key built here passes true for the last KeyEntity argument.
        return new KeyEntity(label, keyType, keyboardType, true);
    }

}

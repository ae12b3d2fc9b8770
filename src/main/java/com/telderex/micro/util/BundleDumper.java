/*
 * Renders a Bundle as "[key=value, ...]" for logging, or "[NULL]" when the bundle is null; key
 * order follows keySet.
 */
package com.telderex.micro.util;

import android.os.Bundle;

/**
 * 帮助打印bundle中的信息
 */

public class BundleDumper {
    public static String dumpBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // A length above 1 means an entry already follows the opening bracket, so a
                // separator is needed.
                if (sb.length() > 1) sb.append(", ");
                sb.append(key);
                sb.append("=");
                Object value = bundle.get(key);
                String valueString = null;
                // Byte arrays become text through the default charset rather than printing their
                // array identity.
                if (value != null) {
                    if (value instanceof String) valueString = (String) value;
                    else if (value instanceof byte[]) valueString = new String((byte[]) value);
                    else valueString = value.toString();
                }
                // A null value is appended as the literal text null.
                sb.append(valueString);
            }
        } else {
            sb.append("NULL");
        }
        sb.append("]");
        return sb.toString();
    }
}

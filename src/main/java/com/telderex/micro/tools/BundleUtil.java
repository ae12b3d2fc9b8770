/*
 * Delegates log formatting of a Bundle to BundleDumper.dumpBundle.
 */
package com.telderex.micro.tools;

import android.os.Bundle;

import com.telderex.micro.util.BundleDumper;

/**
 * Bundle text for logs.
 */
public class BundleUtil {
    public static String toPrintBundle(Bundle bundle) {
        return BundleDumper.dumpBundle(bundle);
    }
}

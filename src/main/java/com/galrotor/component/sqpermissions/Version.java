/*
 * Holds this permissions module's version string as a constant.
 */
package com.galrotor.component.sqpermissions;

public final class Version {
    public static final String VERSION = "1.0.2";
}

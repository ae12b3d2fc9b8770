/*
 * Four consecutive int codes follow BASE_CODE, so LOCATION_CODE is 21000001 and CAMERA_CODE
 * 21000004.
 */
package com.draletro.core.constants;

public interface LightPlayPermissionCode {
    int BASE_CODE    = 21000000;
    int LOCATION_CODE = BASE_CODE+1;
    int EXTERNAL_STORAGE_CODE = LOCATION_CODE + 1;
    int RECORD_CODE = EXTERNAL_STORAGE_CODE + 1;
    int CAMERA_CODE = RECORD_CODE + 1;

}

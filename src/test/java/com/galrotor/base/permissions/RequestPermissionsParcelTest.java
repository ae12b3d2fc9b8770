/*
 * Writes a RequestPermissions to a Parcel and reads it back through CREATOR, as it does when
 * passed to the rationale screen. The request must keep its request code, its permissions array,
 * its rationale description and whether it is a group request.
 */
package com.galrotor.base.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request crosses to the rationale screen as a Parcelable; the group flag must survive it. */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsParcelTest {
    /**
     * The data position is rewound to 0 after writing, since reading starts from the current
     * position, which is at the end. The parcel is recycled once the copy has been read.
     */
    private static RequestPermissions roundTrip(RequestPermissions request) {
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RequestPermissions back = RequestPermissions.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    @Test
    public void singleAndGroupRequestsSurviveTheParcel() {
        // The constructor taking one permission yields a one-element array, and the group flag
        // stays false.
        RequestPermissions single = roundTrip(new RequestPermissions(7, "android.permission.CAMERA", "t", "d"));
        assertFalse(single.isGroupPermissions);
        assertEquals(7, single.requestCode);
        assertArrayEquals(new String[] {"android.permission.CAMERA"}, single.permissions);

        String[] group = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // The array constructor sets the group flag, which must still be true after the round
        // trip.
        RequestPermissions grouped = roundTrip(new RequestPermissions(8, group, "title", "why"));
        assertTrue(grouped.isGroupPermissions);
        assertArrayEquals(group, grouped.permissions);
        assertEquals("why", grouped.rationaleDescription);
    }
}

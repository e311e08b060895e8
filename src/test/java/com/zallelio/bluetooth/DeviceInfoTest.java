/*
 * Checks that DeviceInfo survives an Android Parcel round trip under Robolectric. The info is
 * written, the parcel rewound, and a copy rebuilt through CREATOR must keep the MAC, model and
 * base version set before.
 */
package com.zallelio.bluetooth;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void parcelRoundTripKeepsTheBandDetails() {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceName("Linkfit");
        info.setDeviceMac("AA:BB:CC:DD:EE:FF");
        info.setDeviceModel("Linkfit+L2");
        info.setDeviceBaseVersion("V32");

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so without this rewind
        // createFromParcel would read from past everything written.
        parcel.setDataPosition(0);
        DeviceInfo copy = DeviceInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("AA:BB:CC:DD:EE:FF", copy.getDeviceMac());
        assertEquals("Linkfit+L2", copy.getDeviceModel());
        assertEquals("V32", copy.getDeviceBaseVersion());
    }
}

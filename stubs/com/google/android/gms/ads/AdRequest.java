// Stand-in for the ad SDK's AdRequest (no ad network here): the test-device ids that it carries.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "TEST_EMULATOR";

    private final List<String> testDevices = new ArrayList<String>();

    public static class Builder {

        private final AdRequest request = new AdRequest();

        public Builder addTestDevice(String testDevice) {
            request.testDevices.add(testDevice);
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}

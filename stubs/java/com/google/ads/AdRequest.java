/*
 * Stand-in for the ad SDK's AdRequest, which can't be had here: it keeps the test devices named.
 */
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    final Set<String> testDevices = new LinkedHashSet<String>();

    public AdRequest addTestDevice(String device) {
        testDevices.add(device);
        return this;
    }
}

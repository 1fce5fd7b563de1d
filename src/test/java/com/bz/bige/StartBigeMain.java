package com.bz.bige;

import com.bz.bige.stubs.BigeTestRunner;
import com.bz.bige.stubs.ShadowBigeJNI;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start: launches BigeMain under Robolectric as the Android host, with the stand-ins in
 * stubs/, and prints what the engine stand-in received and what getOesRoot() reports.
 * Run it by name: mvn -q test -Dtest=StartBigeMain
 */
@RunWith(BigeTestRunner.class)
public class StartBigeMain {
    @Test
    public void start() {
        BigeMain main = BigeHost.start();

        System.out.println("BigeMain is up; the engine received:");
        for (String call : ShadowBigeJNI.calls) {
            System.out.println("  " + call);
        }
        bzOesRoot root = main.getOesRoot();
        System.out.println("getOesRoot():");
        System.out.println("  device " + root.getDeviceName() + ", model " + root.getDeviceModel()
                + ", Android " + root.getAndroidOsVersion() + ", tablet " + root.isTablet());
        System.out.println("  country code " + root.getCountryCode() + ", available memory " + root.getAvailMem());
        System.out.println("  installation id " + root.getUUID());
    }
}

// Stand-in for MobSDK (not served by any registry; a sign-in service, not rebuilt): only the members this app calls.
package com.mob;

/** Holds the user's answer to the privacy policy; the ShareSDK stand-in signs no one in without it. */
public final class MobSDK {

    private static volatile boolean policyGranted;

    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}

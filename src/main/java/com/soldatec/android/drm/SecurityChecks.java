package com.soldatec.android.drm;

import java.io.File;

/**
 * Whether the device looks rooted: an "su" binary where root tools put it.
 */
final class SecurityChecks {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

    static boolean isCompromised() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for AutoStarter (com.judemanutd.autostarter), written from this app's callers; not served by any registry here.
package com.judemanutd.autostarter;

import android.content.Context;

/**
 * Knows no vendor auto-start screen, so it behaves as on a stock Android phone: the screen is
 * reported unavailable and asking for it does nothing.
 */
public class AutoStartPermissionHelper {

    private static final AutoStartPermissionHelper INSTANCE = new AutoStartPermissionHelper();

    private AutoStartPermissionHelper() {
    }

    public static AutoStartPermissionHelper getInstance() {
        return INSTANCE;
    }

    public boolean isAutoStartPermissionAvailable(Context context) {
        return false;
    }

    public void getAutoStartPermission(Context context) {
    }
}

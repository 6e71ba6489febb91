/*
 * Creates and acquires a timed wake lock, choosing the lock type by Android version, and returns
 * it so the caller can release it.
 */
package com.weldevik.speedid.utils.device;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

public class DeviceCommon
{

    public static PowerManager.WakeLock openWakeLock(Context context, int sleepDuration, String WAKE_LOCK_TAG)
    {

        // With no tag, the last package segment is used, so a package "com.example.app" gives
        // "app::LockTag".
        if (WAKE_LOCK_TAG == null || WAKE_LOCK_TAG.isEmpty()) {
            String tmpTag[] = context.getPackageName().split("\\.");
            WAKE_LOCK_TAG = tmpTag[tmpTag.length - 1] + "::LockTag";
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        // Android 14 and later get a partial CPU-only lock; older versions get a full lock that
        // also turns the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        } else {
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKE_LOCK_TAG);
        }

        Log.w("Open wakelock", "Open wakelock tag= "+WAKE_LOCK_TAG);
        if (wakeLock != null && !wakeLock.isHeld()) {
            // Zero or negative means the 600000 ms (ten-minute) default; otherwise the value is in
            // seconds, so 30 gives 30000 ms.
            if (sleepDuration <= 0) {
                wakeLock.acquire(600000L);
            } else if (sleepDuration > 0) {
                wakeLock.acquire(sleepDuration * 1000L);
            }
        }
        return wakeLock;
    }

}

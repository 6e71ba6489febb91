package com.weldevik.speedid.utils;

import android.app.Activity;

import com.judemanutd.autostarter.AutoStartPermissionHelper;
import com.weldevik.speedid.R;
import com.weldevik.speedid.speedTask.TaskClass2;
import com.weldevik.speedid.utils.dialog.CommonPopup;

/**
 * Asks the user to keep the app's alarms alive in the background: while the system may still
 * stop the app to save battery, a popup offers the battery-optimisation exemption and, where the
 * phone has one, its autostart screen.
 */
public class WhiteListApp {

    public static void warnAutorun(final Activity activity) {
        if (TaskClass2.checkIgnoringBattery(activity)) return;

        CommonPopup.simplePopup2(activity, activity.getString(R.string.whitelist_app_message),
                activity.getString(R.string.whitelist_app_allow), activity.getString(R.string.cancel),
                new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        try {
                            TaskClass2.openBatterySetting(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (AutoStartPermissionHelper.getInstance().isAutoStartPermissionAvailable(activity)) {
                            AutoStartPermissionHelper.getInstance().getAutoStartPermission(activity);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onOther() {
                    }
                });
    }
}

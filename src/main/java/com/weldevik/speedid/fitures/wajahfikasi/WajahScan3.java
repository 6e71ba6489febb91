package com.weldevik.speedid.fitures.wajahfikasi;

/**
 * The face scan screen that WajahMain opens and whose statuses DataLogin compares: WajahScan2's
 * screen (same extras "backIntent"/"skipable", the WAJAHFIKASI_STATUS_* values, ScanFragment and the
 * routing to MyID, Login or HomeLander) under the name its callers use.
 */
public class WajahScan3 extends WajahScan2 {
}

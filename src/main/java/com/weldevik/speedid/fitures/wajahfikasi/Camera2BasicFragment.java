package com.weldevik.speedid.fitures.wajahfikasi;

/**
 * The face scan fragment under the name WajahScan uses; the scan is ScanFragment's.
 */
public class Camera2BasicFragment extends ScanFragment {

    public static Camera2BasicFragment newInstance(boolean fullFace) {
        Camera2BasicFragment fragment = new Camera2BasicFragment();
        fragment.setArguments(arguments(fullFace));
        return fragment;
    }
}

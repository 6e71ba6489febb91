/*
 * Moves through the steps on two fields: confirmStep says which photo is expected, and
 * straightPhoto keeps the accepted first photo. Each capture has the system camera write a new
 * temp file. onActivityResult shows it at reduced size and calls detectFace, and on the second
 * step compare; a successful compare leads to upload and then finishHost. Every AWSServices
 * callback goes through onMain. Each failure returns to showStep with a message, keeping the
 * current step, or restarting from step 1 after a mismatch.
 */
package com.weldevik.speedid.fitures.wajahfikasi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.aws.AWSServices;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The face scan itself, shown in the face scan screen's container. Step 1: a photo facing the
 * camera straight on, checked by AWSServices.detectFace. Step 2: a photo with the head turned
 * (detectFace in confirmation mode), compared with the first by AWSServices.compareFace. The first
 * photo is then uploaded to Add_Face_Recognition and the screen finishes as verified. A failed
 * check shows its message in the screen's tv_info and lets the user take the photo again.
 */
public class ScanFragment extends Fragment {

    /**
     * Lets onActivityResult pick out this fragment's own camera launch.
     */
    private static final int REQUEST_CAPTURE = 3101;

    /**
     * Read from the arguments in onCreateView and passed to detectFace for both photos.
     */
    private boolean fullFace;
    private boolean confirmStep = false;
    /**
     * pendingPhoto is the file the camera writes to; straightPhoto holds the accepted step-1 file
     * until upload reads it.
     */
    private File straightPhoto, pendingPhoto;
    private ImageView ivPhoto;
    private Button btnCapture;
    private ProgressBar pbScan;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * fullFace: ask for all face attributes, so glasses, closed eyes and a smile are refused too.
     */
    public static ScanFragment newInstance(boolean fullFace) {
        ScanFragment fragment = new ScanFragment();
        fragment.setArguments(arguments(fullFace));
        return fragment;
    }

    /**
     * Package-private, so Camera2BasicFragment builds the same arguments.
     */
    static Bundle arguments(boolean fullFace) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fullFace", fullFace);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wajahfikasi_scan_fragment, container, false);
        // Missing arguments mean fullFace is false.
        fullFace = getArguments() != null && getArguments().getBoolean("fullFace");

        ivPhoto = view.findViewById(R.id.iv_photo);
        pbScan = view.findViewById(R.id.pb_scan);
        btnCapture = view.findViewById(R.id.btn_capture);
        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showStep(null);
    }

    /** Ready for the photo of the current step; message (if any) replaces the step's hint. */
    private void showStep(String message) {
        pbScan.setVisibility(View.GONE);
        btnCapture.setEnabled(true);
        // The hint follows confirmStep: the straight-face text until step 1 succeeds, then the
        // turn text.
        setInfo(message != null ? message : getString(confirmStep ? R.string.face_scan_turn : R.string.face_scan_straight));
    }

    private void setInfo(String text) {
        // tv_info belongs to the host activity's layout, not this fragment's; if the host has
        // none, the text is dropped.
        TextView tvInfo = requireActivity().findViewById(R.id.tv_info);
        if (tvInfo != null) tvInfo.setText(text);
    }

    /**
     * Disables the capture button so that no second camera launch starts while a check or the
     * upload is running; showStep turns it back on.
     */
    private void busy() {
        pbScan.setVisibility(View.VISIBLE);
        btnCapture.setEnabled(false);
        setInfo(getString(R.string.please_wait));
    }

    private void capture() {
        try {
            File dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // A new temp file for each attempt, named by step, in the app's external Pictures
            // folder.
            pendingPhoto = File.createTempFile(confirmStep ? "face_turn_" : "face_straight_", ".jpg", dir);
            // The camera app writes through a FileProvider URI whose authority is the package name
            // followed by .fileprovider.
            Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", pendingPhoto);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (IOException | ActivityNotFoundException e) {
            // With no file or no camera app, the current step stays and shows an error message.
            showStep(getString(R.string.something_wrong));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) return;
        // A cancelled capture or an empty file shows the current step's hint again without calling
        // AWSServices.
        if (resultCode != Activity.RESULT_OK || pendingPhoto == null || pendingPhoto.length() == 0) {
            showStep(null);
            return;
        }

        // Kept in a final local, so the callbacks use this attempt's file even if pendingPhoto
        // changes later.
        final File photo = pendingPhoto;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 decodes the preview at a quarter of the width and height, e.g. a
        // 4000x3000 photo shows as 1000x750.
        options.inSampleSize = 4;
        ivPhoto.setImageBitmap(BitmapFactory.decodeFile(photo.getPath(), options));
        busy();

        AWSServices.detectFace(requireContext(), photo, fullFace, confirmStep, new AWSServices.OnServices() {
            @Override
            public void onSuccess(String object) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // After step 1 passes, the file is kept and the turned photo is asked for;
                        // after step 2 passes, it is compared with the step-1 photo.
                        if (!confirmStep) {
                            straightPhoto = photo;
                            confirmStep = true;
                            showStep(null);
                        } else {
                            compare(photo);
                        }
                    }
                });
            }

            @Override
            public void onError(final String err) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // detectFace's message becomes the hint and the step stays the same, so
                        // the user takes that photo again.
                        showStep(err);
                    }
                });
            }
        });
    }

    private void compare(File turnedPhoto) {
        AWSServices.compareFace(requireContext(), straightPhoto, turnedPhoto, new AWSServices.OnServices() {
            @Override
            public void onSuccess(final String object) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // The match message stays in view (and as a toast) while the photo is stored.
                        setInfo(object);
                        Toast.makeText(requireContext(), object, Toast.LENGTH_SHORT).show();
                        upload();
                    }
                });
            }

            @Override
            public void onError(final String err) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // Not the same face: start again from the straight photo.
                        confirmStep = false;
                        straightPhoto = null;
                        showStep(err);
                    }
                });
            }
        });
    }

    private void upload() {
        // Decodes the full-size step-1 photo, which is then passed through ImageSaver14a with 800
        // and 80 before the upload.
        Bitmap bitmap = BitmapFactory.decodeFile(straightPhoto.getPath());
        if (bitmap == null) {
            showStep(getString(R.string.something_wrong));
            return;
        }
        // Chosen before the request, so the reply message follows the app language: "message" for
        // "in", "messageEng" otherwise.
        final boolean isLangIndo = new LanguageManager(requireContext()).getLanguage().equals("in");
        // JSONObject.quote escapes the user id, e.g. 12 gives {"id_user":"12"}, which goes out as
        // a form field beside the image.
        String params = "{\"id_user\":" + JSONObject.quote(new SharedPref(requireContext()).getString(SharedPref.TAG_USERID)) + "}";
        StringRequestMethod request = new StringRequestMethod(requireContext(), Server.URL_UP_WAJAHFIKASI, "POST",
                ImageSaver14a.getByteDataFromBitmap(bitmap, 800, 80), params);
        request.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                // The fragment may be detached by the time Volley delivers; isAdded keeps the
                // views and context from being used then.
                if (!isAdded()) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws when "success" is missing, which ends in the parsing-error
                    // message.
                    if (jsonObject.getBoolean("success")) {
                        finishHost();
                    } else {
                        showStep(jsonObject.optString(isLangIndo ? "message" : "messageEng"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showStep(getString(R.string.error_parsing_data));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                if (isAdded()) showStep(getString(R.string.con_failed_retry));
            }
        });
        request.call();
    }

    /** The face scan screens store the verified status and route on by their backIntent. */
    private void finishHost() {
        Activity activity = getActivity();
        // A WajahScan3 host matches this branch because it extends WajahScan2; any other host is
        // left as it is.
        if (activity instanceof WajahScan2) {
            ((WajahScan2) activity).finishIntent(true);
        } else if (activity instanceof WajahScan) {
            ((WajahScan) activity).finishIntent(true);
        }
    }

    /** AWSServices reports on a worker thread; views are touched on the main thread only. */
    private void onMain(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the update if the fragment was detached in the meantime, so requireContext
                // and the views are not used without a host.
                if (isAdded()) runnable.run();
            }
        });
    }
}

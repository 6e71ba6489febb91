/*
 * Connects the app to AWS: init registers the Amplify API and Cognito plugins, configures Amplify
 * and signs in a fixed account, and onSync reports through the listener once an Amplify session is
 * signed in. compareFace and detectFace each initialize AWSMobileClient, stop with a not-signed-in
 * message unless its user state is SIGNED_IN, read image files into memory and call Amazon
 * Rekognition with a client built on that client's credentials. detectFace passes the returned
 * face details to proceedResult, which screens them for lighting, focus, distance, pose and, on
 * request, glasses, eyes and expression. Results and failures go back as strings through
 * OnServices, mostly localized resource messages.
 */
package com.weldevik.speedid.aws;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.UserState;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.services.rekognition.AmazonRekognitionClient;
import com.amazonaws.services.rekognition.model.AccessDeniedException;
import com.amazonaws.services.rekognition.model.CompareFacesMatch;
import com.amazonaws.services.rekognition.model.CompareFacesRequest;
import com.amazonaws.services.rekognition.model.CompareFacesResult;
import com.amazonaws.services.rekognition.model.ComparedFace;
import com.amazonaws.services.rekognition.model.DetectFacesRequest;
import com.amazonaws.services.rekognition.model.DetectFacesResult;
import com.amazonaws.services.rekognition.model.FaceDetail;
import com.amazonaws.services.rekognition.model.Image;
import com.amazonaws.services.rekognition.model.InvalidImageFormatException;
import com.amazonaws.services.rekognition.model.InvalidParameterException;
import com.amazonaws.services.rekognition.model.InvalidS3ObjectException;
import com.amazonaws.services.rekognition.model.ProvisionedThroughputExceededException;
import com.amazonaws.util.IOUtils;
import com.amplifyframework.AmplifyException;
import com.amplifyframework.api.aws.AWSApiPlugin;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;
import com.weldevik.speedid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class AWSServices {


    /**
     * Values for the attribute list of a detect request: ALL asks Rekognition for every facial
     * attribute, DEFAULT only for its basic set such as bounding box, confidence, pose and
     * quality. detectFace picks one from its resultFullFace flag.
     */
    public static String FACE_RESULT_ALL = "ALL";
    public static String FACE_RESULT_DEFAULT = "DEFAULT";


    /**
     * Result callback shared by every call here: onSuccess carries a result text (empty, a sign-in
     * result, a match message, "confirmed" or box numbers) and onError a message, either a
     * localized resource string or an exception's text.
     */
    public interface OnServices {
        void onSuccess(String object);
        void onError(String err);
    }

    /**
     * Fetches the current Amplify auth session and calls onSuccess with an empty string only when
     * it is signed in. A fetched session that is not signed in triggers neither callback, and only
     * a failed fetch reports "not signed in". It relies on Amplify having been configured, as init
     * does.
     */
    public static void onSync(final OnServices listener) {
        Amplify.Auth.fetchAuthSession(
                result -> {
                    if (result.isSignedIn()) {
                        listener.onSuccess("");
                    }
                },
                error -> listener.onError("not signed in")
        );
    }

    /**
     * Order matters: both plugins must be added before configure, and sign-in only works after
     * configure. The listener may be null; every callback here checks it.
     */
    public static void init(Context context, OnServices listener) {
        try {
            Amplify.addPlugin(new AWSApiPlugin());
            Amplify.addPlugin(new AWSCognitoAuthPlugin());
            Amplify.configure(context.getApplicationContext());

            Amplify.Auth.signIn(
                    "user@mail.example",
                    "PASSWORD",
                    result -> {
                        // Sign-in can return without being complete when a further step is
                        // required; that case is reported as an error carrying the result's text.
                        if (result.isSignInComplete()) {
                            if (listener != null) {
                                listener.onSuccess(result.toString());
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(result.toString());
                            }
                        }
                    },
                    error -> {
                        if (listener != null) {
                            listener.onError(error.toString());
                        }
                    }
            );

        } catch (AmplifyException e) {
            // An AmplifyException from adding plugins or configuring lands here, so sign-in is not
            // attempted and the listener gets the exception text.
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e.toString());
            }
        }
    }

    public static void compareFace(Context context, File originalFile, File file, OnServices listener) {
        // The mobile client is initialized on each call and the Rekognition work runs in its
        // callback; only the SIGNED_IN state proceeds, any other state reports not_signed_in.
        AWSMobileClient.getInstance().initialize(context.getApplicationContext(), new com.amazonaws.mobile.client.Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails result) {
                if (!(result.getUserState() == UserState.SIGNED_IN)) {
                    if (listener != null) {
                        listener.onError(context.getString(R.string.not_signed_in));
                    }
                    return;
                }


                AmazonRekognitionClient client = new AmazonRekognitionClient(AWSMobileClient.getInstance());

                // Both files are read whole into byte arrays and both streams are closed by the
                // try-with-resources; a missing or unreadable file falls to the outer catch as
                // error_parsing_data.
                try (InputStream inputStream = new FileInputStream(originalFile);
                     FileInputStream targetInputStream = new FileInputStream(file)) {
                    ByteBuffer sourceBuffer = ByteBuffer.wrap(IOUtils.toByteArray(inputStream));
                    ByteBuffer targetBuffer = ByteBuffer.wrap(IOUtils.toByteArray(targetInputStream));
                    Image source = new Image()
                            .withBytes(sourceBuffer);
                    Image target = new Image()
                            .withBytes(targetBuffer);
                    // Rekognition returns only matches whose similarity reaches this threshold, so
                    // an empty match list means no face in the target matched the source at 70 or
                    // more.
                    Float similarityThreshold = 70F;
                    CompareFacesRequest request = new CompareFacesRequest()
                            .withSourceImage(source)
                            .withTargetImage(target)
                            .withSimilarityThreshold(similarityThreshold);

                    // Only the listed Rekognition errors are caught here and reported as
                    // error_comparing_face; any other exception from the call propagates to the
                    // outer catch and becomes error_parsing_data.
                    try {
                        CompareFacesResult compareResult = client.compareFaces(request);
                        List <CompareFacesMatch> faceMatches = compareResult.getFaceMatches();
                        if (faceMatches.isEmpty()) {
                            if (listener != null) {
                                listener.onError(context.getString(R.string.not_match));
                            }
                            return;
                        }
                        // Only the first match is examined: both branches return, so any later
                        // matches are ignored.
                        for (CompareFacesMatch match: faceMatches)  {
                            ComparedFace face = match.getFace();
                            // The face confidence is truncated before comparing, so 69.9 becomes
                            // 69 and fails, while similarity is compared as a float.
                            if (match.getSimilarity() < 70 || face.getConfidence().intValue() < 70) {
                                if (listener != null) {
                                    listener.onError(context.getString(R.string.not_match));
                                }
                                return;
                            }

                            if (listener != null) {
                                listener.onSuccess(context.getString(R.string.match));
                            }
                            return;
                        }
                    } catch (AccessDeniedException | InvalidImageFormatException
                            | InvalidS3ObjectException | InvalidParameterException | ProvisionedThroughputExceededException ecf){
                        Log.e("error", ecf.getMessage());
                        if (listener != null) {
                            listener.onError(context.getString(R.string.error_comparing_face));
                        }
                    }
                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                    if (listener != null) {
                        listener.onError(context.getString(R.string.error_parsing_data));
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e("error", e.getMessage());
                if (listener != null) {
                    listener.onError(context.getString(R.string.error_parsing_data));
                }
            }
        });
    }



    /**
     * resultFullFace selects ALL attributes and enables the extra checks in proceedResult;
     * confirmation switches proceedResult to the turned-head check and a "confirmed" result.
     */
    public static void detectFace(final Context context, final File f, final boolean resultFullFace, final boolean confirmation, final OnServices listener) {
        AWSMobileClient.getInstance().initialize(context.getApplicationContext(), new com.amazonaws.mobile.client.Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails result) {
                if (!(result.getUserState() == UserState.SIGNED_IN)) {
                    if (listener != null) {
                        listener.onError(context.getString(R.string.not_signed_in));
                    }
                    return;
                }
                try {
                    AmazonRekognitionClient client = new AmazonRekognitionClient(AWSMobileClient.getInstance());
                    ByteBuffer imageBytes;
                    // The stream is closed as soon as the bytes are copied, before the request is
                    // built.
                    try (InputStream inputStream = new FileInputStream(f)) {
                        imageBytes = ByteBuffer.wrap(IOUtils.toByteArray(inputStream));
                    }
                    Image image = new Image()
                            .withBytes(imageBytes);
                    DetectFacesRequest request = new DetectFacesRequest()
                            .withAttributes(resultFullFace ? FACE_RESULT_ALL : FACE_RESULT_DEFAULT)
                            .withImage(image);

                    // Listed Rekognition errors map to error_parsing_data here; other exceptions,
                    // including any thrown inside proceedResult while reading face details, reach
                    // the outer catch and map to something_wrong.
                    try {
                        DetectFacesResult detectResult = client.detectFaces(request);
                        proceedResult(context, detectResult.getFaceDetails(), resultFullFace, confirmation, listener);

                    } catch (AccessDeniedException | InvalidImageFormatException
                            | InvalidS3ObjectException | InvalidParameterException | ProvisionedThroughputExceededException ecf){
                        Log.e("error3", ecf.getMessage());
                        if (listener != null) {
                            listener.onError(context.getString(R.string.error_parsing_data));
                        }
                    }
                } catch (Exception e) {
                    Log.e("error1", e.getMessage());
                    if (listener != null) {
                        listener.onError(context.getString(R.string.something_wrong));
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // A failure to initialize the mobile client is reported as something_wrong.
                Log.e("error2", e.getMessage());
                if (listener != null) {
                    listener.onError(context.getString(R.string.something_wrong));
                }
            }
        });
    }

    private static void uploadFile(final Context context, File file, boolean resultFullFace) {

    }

    // Checks quality, pose and expression of each detected face; on success reports either
    // "confirmed" or the last bounding box as "height,width,top,left".
    public static void proceedResult(final Context context, List<FaceDetail> faceDetails, boolean resultFullFace, boolean confirmation, OnServices listener) {
        // The listener is used without null checks here, so callers must pass a non-null one. An
        // empty list, which Rekognition returns when it finds no face, reports no_face_detected.
        if (faceDetails.isEmpty()) {
            listener.onError(context.getString(R.string.no_face_detected));
            return;
        }
        float height = 0;
        float width = 0;
        float top = 0;
        float left = 0;
        // Checks run in order for each face and the first failing one ends the call with its
        // message, so a photo that is both dark and blurry reports only dark_environment.
        for (FaceDetail detail: faceDetails) {
            height = detail.getBoundingBox().getHeight();
            width = detail.getBoundingBox().getWidth();
            top = detail.getBoundingBox().getTop();
            left = detail.getBoundingBox().getLeft();

            if (detail.getQuality().getBrightness() < 50) {
                listener.onError(context.getString(R.string.dark_environment));
                return;
            }
            if (detail.getQuality().getSharpness() < 60) {
                listener.onError(context.getString(R.string.blurry_photo));
                return;
            }
            if (detail.getConfidence() < 90) {
                listener.onError(context.getString(R.string.no_face_detected));
                return;
            }

            // Bounding box values are ratios of the image size, so the face must fill at least 40%
            // of the image height; a height of 0.35 reports too_far_from_camera.
            if (detail.getBoundingBox().getHeight() < (0.4)) {
                listener.onError(context.getString(R.string.too_far_from_camera));
                return;
            }

            if (!confirmation) {
                // The face is rejected only when pitch and yaw are both off, and the yaw tests
                // reduce to yaw above 5 or below -5. Values are truncated first, so pitch 8 with
                // yaw 3 passes, pitch 8 with yaw 6 fails, and pitch 5.9 counts as 5 and is within
                // range.
                if ((detail.getPose().getPitch().intValue() > 5 || detail.getPose().getPitch().intValue() < -5) && ((detail.getPose().getYaw().intValue() >= 0 && detail.getPose().getYaw().intValue() > 5) || (detail.getPose().getYaw().intValue() < 0 && detail.getPose().getYaw().intValue() < -5))) {
                    listener.onError(context.getString(R.string.head_straight_forward));
                    return;
                }
            } else {

                // In confirmation mode the head must be turned: a truncated yaw strictly between
                // -15 and 15 is rejected, so 14.9 becomes 14 and fails while -15.4 becomes -15 and
                // passes.
                if ((detail.getPose().getYaw().intValue() >= 0 && detail.getPose().getYaw().intValue() < 15) || (detail.getPose().getYaw().intValue() < 0 && detail.getPose().getYaw().intValue() > -15)) {
                    listener.onError(context.getString(R.string.turn_head_info));
                    return;
                }
            }

            // With DEFAULT attributes the glasses, eyes, mouth and smile fields are not requested,
            // so these checks run only for the full attribute set.
            if (!resultFullFace) {
                continue;
            }

            if (detail.getEyeglasses().getValue() && detail.getEyeglasses().getConfidence() >= 90) {
                listener.onError(context.getString(R.string.take_off_glasses));
                return;
            }
            if (detail.getSunglasses().getValue() && detail.getSunglasses().getConfidence() >= 90) {
                listener.onError(context.getString(R.string.take_off_sunglasses));
                return;
            }
            if ((!detail.getEyesOpen().getValue()) && detail.getEyesOpen().getConfidence() >= 90) {
                listener.onError(context.getString(R.string.eyes_not_detected));
                return;
            }
            // An open mouth counts only outside confirmation mode, while a smile with confidence
            // of 70 or more is rejected in both modes.
            if ((!confirmation && detail.getMouthOpen().getValue() && detail.getMouthOpen().getConfidence() >= 70) || ((detail.getSmile().getValue() && detail.getSmile().getConfidence() >= 70))) {
                listener.onError(context.getString(R.string.normal_expression));
                return;
            }
        }
        // Reaching this point means no face failed a check.
        if (confirmation) {
            listener.onSuccess("confirmed");
        } else {
            // Float concatenation turns height 0.5, width 0.4, top 0.2 and left 0.3 into the text
            // "0.5,0.4,0.2,0.3".
            listener.onSuccess(height + "," + width + "," + top + "," + left);
        }
    }



}

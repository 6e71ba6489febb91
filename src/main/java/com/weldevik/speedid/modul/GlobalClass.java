/*
 * Acts as the application object: it records itself for getInstance, owns one lazily built Volley
 * request queue that all added requests share, and holds one CallingManager4 for speech. In
 * attachBaseContext the manager is built from the base context, and init probes English and then
 * Indonesian text-to-speech support, storing the answers in the manager's SUPPORT_ENG and
 * SUPPORT_INDO flags. getCallingManager later reruns init on the same manager, so a flag that is
 * still unknown is probed before the listener hears back.
 */
package com.weldevik.speedid.modul;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.weldevik.speedid.utils.tts.CallingManager4;
import com.weldevik.speedid.utils.tts.TTSManager;

import org.json.JSONObject;

public class GlobalClass extends MultiDexApplication {
    public static final String TAG = "ReqQue";
    private RequestQueue mRequestQueue;
    private static GlobalClass mInstance;
    /**
     * Read by init and addSpeak, which both dereference it, so it has to be created before either
     * is called.
     */
    private CallingManager4 callMan = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);


        if (base != null) {
            // init TTS
            if (callMan == null)
                callMan = new CallingManager4(base);
            // The callback stores back the same object init was given, so callMan does not change
            // here.
            init(new CallingManager4.OnCallingManager4() {
                @Override
                public void onSuccess(CallingManager4 cm) {
                    callMan = cm;
                }

                @Override
                public void onError(String error){

                }
            });
        }
    }

    public static synchronized GlobalClass getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Null and empty tags become TAG (TextUtils.isEmpty treats null as empty), so
     * cancelPendingRequests(TAG) also reaches requests added by the one-argument overload.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        Log.d("Req update", String.valueOf(tag));
        // A retry count of zero gives each request a single attempt, and a timeout is reported as
        // an error instead of being resent.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //DefaultRetryPolicy set to 10s
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If nothing was ever queued, the queue is not created just to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Each branch ends in listener.onSuccess, and the flags carry the outcome. Flags that are
     * already set are not probed again. For example, after English fails, SUPPORT_ENG is false and
     * SUPPORT_INDO is still null, so the next call takes the second branch and probes only
     * Indonesian.
     */
    public void init(CallingManager4.OnCallingManager4 listener) {
        if (callMan.SUPPORT_ENG == null && callMan.SUPPORT_INDO == null) {
            Log.e("init", "init Language SUPPORT_ENG NULL, SUPPORT_INDO NULL");
            callMan.checkSupportEnglish(new TTSManager.OnTTSInit() {
                @Override
                public void onSuccess() {
                    callMan.SUPPORT_ENG = true;
                    callMan.checkSupportIndo(new TTSManager.OnTTSInit() {
                        @Override
                        public void onSuccess() {
                            Log.e("init", "init Language SUPPORT_ENG true, SUPPORT_INDO true");
                            callMan.SUPPORT_INDO = true;
                            listener.onSuccess(callMan);
                        }

                        @Override
                        public void onError(String error) {
                            Log.e("init", "init Language SUPPORT_ENG true, SUPPORT_INDO false");
                            callMan.SUPPORT_INDO = false;
                            listener.onSuccess(callMan);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    Log.e("init", "init Language SUPPORT_ENG false, SUPPORT_INDO null");
                    // Indonesian is not probed after English fails; SUPPORT_INDO stays null for a
                    // later init call to resolve.
                    callMan.SUPPORT_ENG = false;
                    listener.onSuccess(callMan);
                }
            });
        } else if (callMan.SUPPORT_ENG != null && callMan.SUPPORT_INDO == null) {
            Log.e("init", "init language SUPPORT_ENG !NULL, SUPPORT_INDO NULL");
            callMan.checkSupportIndo(new TTSManager.OnTTSInit() {
                @Override
                public void onSuccess() {
                    Log.e("init", "init language SUPPORT_ENG !NULL, SUPPORT_INDO true");
                    callMan.SUPPORT_INDO = true;
                    listener.onSuccess(callMan);
                }

                @Override
                public void onError(String error) {
                    Log.e("init", "init language SUPPORT_ENG !NULL, SUPPORT_INDO false");
                    callMan.SUPPORT_INDO = false;
                    listener.onSuccess(callMan);
                }
            });
        } else {
            // Reached when both flags are set, and also when only SUPPORT_INDO is set, because
            // neither earlier test covers that case.
            Log.e("init", "init language SUPPORT_ENG !NULL, SUPPORT_INDO !NULL");
            listener.onSuccess(callMan);
        }
    }

    public void getCallingManager(CallingManager4.OnCallingManager4 listener) {
        // Covers the case where attachBaseContext got no base context and so built no manager.
        if(callMan == null) {
            callMan = new CallingManager4(getApplicationContext());
        }

        init(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 cm) {
                listener.onSuccess(cm);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    public void addSpeak(JSONObject object){
        callMan.addSpeak(object);
    }

}

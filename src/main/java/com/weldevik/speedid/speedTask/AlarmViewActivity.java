/*
 * Shows the alarm screen and has the text from the "msg" extra spoken through a CallingManager4
 * obtained from GlobalClass. Once the manager reaches onSuccess it is kept in cm and given a
 * request with tag 04_standard, the message as callText and a bmring sound intro. A "language"
 * value is added only when the intent carries one. An error from the manager is ignored, so the
 * screen still shows, just without speech.
 */
package com.weldevik.speedid.speedTask;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.view.WindowCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.utils.tts.CallingManager4;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmViewActivity extends AppCompatActivity {
    CallingManager4 cm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.speed_task_alarm_activity);
        // The window draws behind the system bars, so the root is padded by their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        Intent _intent = getIntent();
        // Null when the intent has no "msg" extra; org.json's put then drops the callText key
        // rather than storing a null value.
        String msg = _intent.getStringExtra("msg");
        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 cmanager) {
                Log.e("CalMan", "CalMan onSuccess");
                cm = cmanager;
                try {

                    JSONObject jO = new JSONObject().put("tag", "04_standard")
                            .put("callText", msg)
                            .put("soundIntro", "bmring");
                    if (_intent.hasExtra("language") ) {
                        jO.put("language", _intent.getStringExtra("language"));
                    }
                    cm.addSpeak(jO);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
        initLayout();

    }

    private void initLayout() {
        
    }

    @Override
    public void onBackPressed() {
        // After the default back handling and finish, System.exit(0) ends the whole app process,
        // not only this screen.
        super.onBackPressed();
        finish();
        System.exit(0);
    }
}

/*
 * Runs a biometric check as soon as it is constructed and reports the outcome through
 * OnBiometricProcess. initBiometric asks BiometricManager whether authentication is possible; only
 * the success case goes on to initScanBio, which shows a BiometricPrompt whose callbacks forward
 * success, per-attempt rejection and final errors to the listener. When no biometric is enrolled,
 * the user is offered a popup that can open the system enrollment screen.
 */
package com.weldevik.speedid.utils.device;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.weldevik.speedid.utils.dialog.CommonPopup;

import java.util.concurrent.Executor;

public class BiometricHelper
{
    /**
     * Callbacks through which every outcome is reported; for a prompt that is shown, they arrive
     * on the main thread via the main executor.
     */
    public interface OnBiometricProcess
    {
        void onError(String errMessage);
        void onEmptyBio();
        void onSuccess();
        void onFailedAuth(String errMessage);
    }

    Context context;

    /**
     * Construction itself starts the check and may show a prompt or popup, so it must be done
     * where UI can be shown.
     */
    public BiometricHelper(Context context, OnBiometricProcess onBiometricProcess)
    {
        this.context = context;

        initBiometric(onBiometricProcess);
    }


    /**
     * Devices below Android Q never reach canAuthenticate and get onError straight away.
     */
    private void initBiometric(OnBiometricProcess onBiometricProcess)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {

            BiometricManager biometricManager = BiometricManager.from(context);
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    initScanBio(onBiometricProcess);
                    Log.e("biometricManager", "Perangkat mendukung biometrik dan terdaftar");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.e("biometricManager", "Perangkat tidak mendukung biometrik");
                    onBiometricProcess.onError("Perangkat tidak mendukung biometrik");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.e("biometricManager", "Perangkat mendukung biometrik tetapi tidak tersedia");
                    onBiometricProcess.onError("Perangkat tidak bisa digunakan /sibuk");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    // The popup's OK button opens biometric enrollment; Cancel and the other
                    // button do nothing.
                    CommonPopup.simplePopup2(context, "in", 0, "Perangkat biometrik belum diatur. Lakukan pengaturan?", "Ok", "Cancel", null, new CommonPopup.OnEvent() {
                        @Override
                        public void onOk() {
                            gotoBioSetting(context);

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onOther() {

                        }
                    });
                    Log.e("biometricManager", "Tidak ada sidik jari atau biometrik lainnya yang terdaftar");
                    // Called right after simplePopup2 returns, not from the popup callbacks, so
                    // the listener hears about the empty enrollment whatever the user chooses.
                    onBiometricProcess.onEmptyBio();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                    Log.e("biometricManager", "BIOMETRIC_ERROR_UNSUPPORTED");
                    onBiometricProcess.onError("Perangkat tidak mendukung biometrik");
                    break;
                case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                    Log.e("biometricManager", "BIOMETRIC_STATUS_UNKNOWN");
                    onBiometricProcess.onError("Perangkat tidak mendukung biometrik");
                    break;
                default:
                    Log.e("biometricManager", "BIOMETRIC_STATUS_DEFAULT_UNKNOWN");
                    onBiometricProcess.onError("Perangkat tidak mendukung biometrik");
                    break;
            }

        }
        else
        {
            Log.e("biometricManager", "BIOMETRIC_ERROR_UNSUPPORTED_API");
            onBiometricProcess.onError("Perangkat tidak mendukung biometrik");
        }
    }

    /**
     * Requires context to be a FragmentActivity, since it is cast to one for the BiometricPrompt
     * constructor.
     */
    private void initScanBio(OnBiometricProcess onBiometricProcess)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            Executor executor = ContextCompat.getMainExecutor(context);
            BiometricPrompt biometricPrompt = new BiometricPrompt((FragmentActivity) context, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);

                    Log.e("biometricPrompt", "Autentikasi sukses");
                    onBiometricProcess.onSuccess();
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    Log.e("biometricPrompt", "Autentikasi gagal");
                    onBiometricProcess.onFailedAuth("Autentikasi gagal");
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    Log.e("biometricPrompt", "Autentikasi error: " + errString);
                    onBiometricProcess.onError(errString.toString());
                }

            });

            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Autentikasi dengan Sidik Jari")
                    .setSubtitle("Gunakan sidik jari Anda untuk autentikasi")
                    .setNegativeButtonText("Batal")
                    .build();

            biometricPrompt.authenticate(promptInfo);
        }
        else
        {
            Log.e("eerr", "Biometric not support");
            onBiometricProcess.onError("Perangkat tidak mendukung biometrik");
        }
    }

    /**
     * Opens the system enrollment screen allowing strong biometrics or device credential; below
     * Android R it does nothing.
     */
    public static void gotoBioSetting(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    BIOMETRIC_STRONG | DEVICE_CREDENTIAL);
            context.startActivity(enrollIntent);
        }
    }
}

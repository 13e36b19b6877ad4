// Stand-in for the LeanCloud Android client (the service itself runs in-process):
// set-up, and the service's SMS codes. An SMS is "delivered" by writing "<phone> <code>" to the
// log under tag SMS, where a person (or a test, through ShadowLog) reads it as from the phone.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AVOSCloud {
    // "purpose:phone" -> the last code sent for it; a code is good for one successful check.
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    /** The service is in this process: there is no app id or key to check. */
    public static void initialize(Context context, String applicationId, String clientKey) {
    }

    public static void requestSMSCodeInBackgroud(String phone, final RequestMobileCodeCallback callback) {
        sendSmsCode("sms", phone);
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    public static void verifySMSCodeInBackground(String code, String phone, final AVMobilePhoneVerifyCallback callback) {
        final AVException e = takeSmsCode("sms", code, phone) == null ? invalidSmsCode() : null;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    /** Answers reach the app on the main looper, as the real client's do. */
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Codes here never expire; the real service's codes lapse after a time limit.
     */
    static synchronized void sendSmsCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(purpose + ":" + phone, code);
        Log.i("SMS", phone + " " + code);
    }

    /** Returns the phone the code was sent to (checked against phone when given), or null. */
    static synchronized String takeSmsCode(String purpose, String code, String phone) {
        Iterator<Map.Entry<String, String>> it = smsCodes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String sentTo = entry.getKey().substring(purpose.length() + 1);
            if (entry.getKey().startsWith(purpose + ":") && entry.getValue().equals(code)
                    && (phone == null || phone.equals(sentTo))) {
                it.remove();
                return sentTo;
            }
        }
        return null;
    }

    static AVException invalidSmsCode() {
        return new AVException(AVException.INVALID_SMS_CODE, "Invalid SMS code.");
    }
}

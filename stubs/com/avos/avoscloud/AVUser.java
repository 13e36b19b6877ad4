// Stand-in for the LeanCloud Android client (the service itself runs in-process):
// the user of the app, and the service's user table kept in memory for the process (object id,
// username, password, mobilePhoneNumber, mobilePhoneVerified, authData per platform).
// Sign-up by saving a new user, login by username, by phone or by third-party auth data (the
// user is made at first use), password change, SMS codes (see AVOSCloud) for phone verification
// and password reset. The current user is kept for the process until logOut.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike the real client, which sends its requests on a background thread, every method here that
 * takes a callback finishes its work on the user table before it returns, on the caller's thread.
 * Only the callback is posted to the main looper. saveInBackground() without a callback likewise
 * completes its save before returning.
 */
public class AVUser extends AVObject {
    private static final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
    private static AVUser currentUser;

    private String password;

    public AVUser() {
        super("_User", new HashMap<String, Object>());
    }

    private AVUser(Map<String, Object> record) {
        this();
        data.putAll(record);
        data.remove("password");
    }

    public static class AVThirdPartyUserAuth {
        final String accessToken;
        final String expiresAt;
        final String snsType;
        final String userId;

        public AVThirdPartyUserAuth(String accessToken, String expiresAt, String snsType, String userId) {
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
            this.snsType = snsType;
            this.userId = userId;
        }
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        data.put("username", username);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        data.put("mobilePhoneNumber", mobilePhoneNumber);
    }

    public static AVUser getCurrentUser() {
        return currentUser;
    }

    public static void logOut() {
        currentUser = null;
    }

    public void saveInBackground() {
        save();
    }

    /** Saving a user not yet stored signs it up and makes it the current user. */
    public void saveInBackground(final SaveCallback callback) {
        final AVException e = save();
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    private AVException save() {
        synchronized (users) {
            for (Map<String, Object> other : users) {
                if (other.get("objectId").equals(getObjectId())) {
                    continue;
                }
                if (getUsername() != null && getUsername().equals(other.get("username"))) {
                    return new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
                }
                Object phone = data.get("mobilePhoneNumber");
                if (phone != null && phone.equals(other.get("mobilePhoneNumber"))) {
                    return new AVException(AVException.USER_MOBILEPHONE_NUMBER_TAKEN,
                            "Mobile phone number has already been taken.");
                }
            }
            Map<String, Object> record = getObjectId() == null ? null : findBy("objectId", getObjectId());
            if (record == null) {
                data.put("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
                record = new HashMap<String, Object>();
                users.add(record);
                currentUser = this;
            }
            record.putAll(data);
            if (password != null) {
                record.put("password", password);
                password = null;
            }
            return null;
        }
    }

    public static void logInInBackground(String username, String password, final LogInCallback<AVUser> callback) {
        AVUser user = null;
        AVException error = null;
        try {
            user = logIn("username", username, password);
        } catch (AVException e) {
            error = e;
        }
        answer(callback, user, error);
    }

    /** Answers at once, on the calling thread. */
    public static AVUser loginByMobilePhoneNumber(String phone, String password) throws AVException {
        return logIn("mobilePhoneNumber", phone, password);
    }

    private static AVUser logIn(String key, String value, String password) throws AVException {
        synchronized (users) {
            Map<String, Object> record = findBy(key, value);
            if (record == null) {
                throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user");
            }
            if (password == null || !password.equals(record.get("password"))) {
                throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
            }
            currentUser = new AVUser(record);
            return currentUser;
        }
    }

    @SuppressWarnings("unchecked")
    public static void loginWithAuthData(AVThirdPartyUserAuth auth, final LogInCallback<AVUser> callback) {
        synchronized (users) {
            Map<String, Object> record = null;
            for (Map<String, Object> user : users) {
                Map<String, Object> authData = (Map<String, Object>) user.get("authData");
                Map<String, Object> platform = authData == null ? null : (Map<String, Object>) authData.get(auth.snsType);
                if (platform != null && auth.userId.equals(platform.get("uid"))) {
                    record = user;
                }
            }
            if (record == null) {
                String objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                record = new HashMap<String, Object>();
                record.put("objectId", objectId);
                record.put("username", auth.snsType + "_" + objectId);
                record.put("authData", new HashMap<String, Object>());
                users.add(record);
            }
            Map<String, Object> platform = new HashMap<String, Object>();
            platform.put("access_token", auth.accessToken);
            platform.put("expires_at", auth.expiresAt);
            platform.put("uid", auth.userId);
            ((Map<String, Object>) record.get("authData")).put(auth.snsType, platform);
            currentUser = new AVUser(record);
            answer(callback, currentUser, null);
        }
    }

    public void updatePasswordInBackground(String oldPassword, String newPassword, final UpdatePasswordCallback callback) {
        AVException e = null;
        synchronized (users) {
            Map<String, Object> record = findBy("objectId", getObjectId());
            if (record == null) {
                e = new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user");
            } else if (oldPassword == null || !oldPassword.equals(record.get("password"))) {
                e = new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The old password is wrong.");
            } else {
                record.put("password", newPassword);
            }
        }
        answer(callback, e);
    }

    public static void requestMobilePhoneVerifyInBackground(String phone, final RequestMobileCodeCallback callback) {
        final AVException e = sendToUser("verify", phone);
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    public static void verifyMobilePhoneInBackground(String code, final AVMobilePhoneVerifyCallback callback) {
        String phone = AVOSCloud.takeSmsCode("verify", code, null);
        final AVException e = phone == null ? AVOSCloud.invalidSmsCode() : null;
        if (phone != null) {
            synchronized (users) {
                Map<String, Object> record = findBy("mobilePhoneNumber", phone);
                if (record != null) {
                    record.put("mobilePhoneVerified", true);
                }
            }
        }
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    /** Users here have no email address, so no reset mail can be sent. */
    public static void requestPasswordResetInBackground(String email, final RequestPasswordResetCallback callback) {
        // The email argument is ignored, so every call fails with EMAIL_NOT_FOUND. The real
        // service instead sends a reset mail when a user with that email exists.
        final AVException e = new AVException(AVException.EMAIL_NOT_FOUND, "Could not find user with that email.");
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    public static void requestPasswordResetBySmsCodeInBackground(String phone, final RequestMobileCodeCallback callback) {
        final AVException e = sendToUser("reset", phone);
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    public static void resetPasswordBySmsCodeInBackground(String code, String newPassword, final UpdatePasswordCallback callback) {
        String phone = AVOSCloud.takeSmsCode("reset", code, null);
        AVException e = null;
        synchronized (users) {
            Map<String, Object> record = phone == null ? null : findBy("mobilePhoneNumber", phone);
            if (record == null) {
                e = AVOSCloud.invalidSmsCode();
            } else {
                record.put("password", newPassword);
            }
        }
        answer(callback, e);
    }

    /** The _User rows for AVQuery, passwords left out. */
    static List<Map<String, Object>> rows() {
        synchronized (users) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> record : users) {
                Map<String, Object> row = new HashMap<String, Object>(record);
                row.remove("password");
                rows.add(row);
            }
            return rows;
        }
    }

    private static AVException sendToUser(String purpose, String phone) {
        synchronized (users) {
            if (findBy("mobilePhoneNumber", phone) == null) {
                return new AVException(AVException.USER_MOBILE_PHONENUMBER_NOT_FOUND,
                        "Mobile phone number isn't found.");
            }
        }
        AVOSCloud.sendSmsCode(purpose, phone);
        return null;
    }

    private static Map<String, Object> findBy(String key, Object value) {
        for (Map<String, Object> record : users) {
            if (value != null && value.equals(record.get(key))) {
                return record;
            }
        }
        return null;
    }

    private static void answer(final LogInCallback<AVUser> callback, final AVUser user, final AVException e) {
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(user, e);
            }
        });
    }

    private static void answer(final UpdatePasswordCallback callback, final AVException e) {
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }
}

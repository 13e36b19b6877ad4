// Stand-in for the LeanCloud Android client (the service itself runs in-process):
// the error the client hands to callbacks or throws, with the service's code and message.
package com.avos.avoscloud;

/**
 * Only the codes used here; the real class has many more.
 */
public class AVException extends Exception {
    public static final int INVALID_CLASS_NAME = 103;
    public static final int USERNAME_PASSWORD_MISMATCH = 210;
    public static final int USER_DOESNOT_EXIST = 211;
    public static final int USERNAME_TAKEN = 202;
    public static final int EMAIL_NOT_FOUND = 205;
    public static final int USER_MOBILE_PHONENUMBER_NOT_FOUND = 213;
    public static final int USER_MOBILEPHONE_NUMBER_TAKEN = 214;
    public static final int INVALID_SMS_CODE = 603;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

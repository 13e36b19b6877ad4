/*
 * Wraps the AVOSCloud user API (SMS codes, sign-up, login by password, phone or third-party auth,
 * password reset and change, logout) behind a lazily created singleton. Each SDK callback's
 * AVException is turned into onSuccess when it is null and onError otherwise, reported through one
 * of two small callback interfaces. Several methods first ask NetDetector.isTimeOut() and, when it
 * returns true, skip the request without calling either callback. updatePasswd falls back to login
 * when no user is cached, and both of its success paths end in logOut, which also clears Session.
 */
package com.prilatia.user;

import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.RequestPasswordResetCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.prilatia.base.network.NetDetector;
import com.prilatia.framework.Session;
import com.prilatia.framework.WeToast;
import com.prilatia.user.login.ThirdUserBean;

public class UserManager {
    /**
     * Shared instance created on the first getInstance call; the class keeps no other fields, so
     * all methods act only on SDK and Session state.
     */
    public static UserManager INSTANCE;

    public static UserManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserManager();
        }
        return INSTANCE;
    }

    /**
     * Used by login and by updatePasswd's no-cached-user path; onSuccess hands over the user the
     * server returned.
     */
    public interface LoginCallBack {
        void onSuccess(AVUser user);

        void onError();
    }

    /**
     * Result-only callback: each method here calls onSuccess when the SDK reports a null
     * AVException, and onError for any other outcome.
     */
    public interface NormalCallBack {
        void onSuccess();

        void onError();
    }

    public void requestMobileVerify(String phonenumber, final NormalCallBack normalCallBack) {
        // When isTimeOut() is true the SMS request is never sent and normalCallBack is never
        // invoked, so a caller waiting on it gets no answer at all.
        if(!NetDetector.isTimeOut()) {
            AVUser.requestMobilePhoneVerifyInBackground(phonenumber, new RequestMobileCodeCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        normalCallBack.onSuccess();
                    } else {
                        normalCallBack.onError();
                    }
                }
            });
        }

    }

    /**
     * No timeout check here, so the verification request is always sent; the code is the one
     * requested through requestMobileVerify.
     */
    public void verifyMobile(String smscode, final NormalCallBack normalCallBack) {
        AVUser.verifyMobilePhoneInBackground(smscode,
                new AVMobilePhoneVerifyCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            normalCallBack.onSuccess();
                        } else {
                            normalCallBack.onError();
                        }
                    }
                });
    }

    /**
     * Unlike the other methods this uses the blocking SDK call, so the callback runs on the
     * calling thread before this method returns. Whatever the call returns is not kept; the
     * logged-in user is read back through getCurentUser.
     */
    public void loginByMobilePhoneNumber(String phone, String passwd, final NormalCallBack normalCallBack) {
        try {
            AVUser.loginByMobilePhoneNumber(phone, passwd);
            normalCallBack.onSuccess();
        } catch (AVException e) {
            normalCallBack.onError();
            e.printStackTrace();
        }
    }

    /**
     * Returns the SDK's cached user; updatePasswd treats a null result as "nobody logged in" and
     * logs in first.
     */
    public AVUser getCurentUser() {
        return AVUser.getCurrentUser();
    }

    /**
     * No timeout check; the reset mail is requested for whatever address is passed.
     */
    public void resetPassWdWithEmail(String emial, final NormalCallBack resetPassWdCallBack) {
        AVUser.requestPasswordResetInBackground(emial,
                new RequestPasswordResetCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            resetPassWdCallBack.onSuccess();
                        } else {
                            resetPassWdCallBack.onError();
                        }
                    }
                });
    }

    /**
     * First step of the SMS reset flow; the code the user receives is then passed to
     * updatePasswdBysms together with the new password.
     */
    public void requestPasswdBySms(String phone, final NormalCallBack normalCallBack) {
        if(!NetDetector.isTimeOut()){
            AVUser.requestPasswordResetBySmsCodeInBackground(phone, new RequestMobileCodeCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        normalCallBack.onSuccess();
                    } else {
                        e.printStackTrace();
                        normalCallBack.onError();
                    }
                }
            });
        }
    }

    public void updatePasswdBysms(String smscode, String newpasswd, final NormalCallBack normalCallBack) {
        if (!NetDetector.isTimeOut()){
            AVUser.resetPasswordBySmsCodeInBackground(smscode, newpasswd,
                    new UpdatePasswordCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                normalCallBack.onSuccess();
                            } else {
                                normalCallBack.onError();
                            }
                        }
                    });
        }

    }

    /**
     * Without a cached user it logs in with username and oldpasswd, then changes the password on
     * the returned user; with a cached user, username is ignored. In both branches the caller's
     * onSuccess runs first and logOut follows, so the new password must be used for the next
     * login. If the login fails, onError fires once via LoginCallBack.onError.
     */
    public void updatePasswd(final String username, final String oldpasswd, final String newpasswd, final NormalCallBack normalCallBack) {
        if (!NetDetector.isTimeOut()){
            AVUser avUser = getCurentUser();
            if (avUser == null) {
                UserManager.getInstance().login(username, oldpasswd, new LoginCallBack() {
                    @Override
                    public void onSuccess(AVUser avUser) {
                        avUser.updatePasswordInBackground(oldpasswd, newpasswd,
                                new UpdatePasswordCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            normalCallBack.onSuccess();
                                            UserManager.getInstance().logOut();
                                        } else {
                                            normalCallBack.onError();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError() {
                        normalCallBack.onError();
                    }
                });
            } else {
                avUser.updatePasswordInBackground(oldpasswd, newpasswd,
                        new UpdatePasswordCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    normalCallBack.onSuccess();
                                    UserManager.getInstance().logOut();
                                } else {
                                    normalCallBack.onError();
                                }
                            }
                        });
            }
        }
    }


    /**
     * Requests a generic SMS code through AVOSCloud rather than AVUser; verifySMSCode checks it.
     * No timeout check is made.
     */
    public void signwithPhone(String phone, final NormalCallBack normalCallBack) {
        AVOSCloud.requestSMSCodeInBackgroud(phone,
                new RequestMobileCodeCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            normalCallBack.onSuccess();
                        } else {
                            normalCallBack.onError();
                        }
                    }
                });
    }


    /**
     * The phone number is stored as both username and mobile number, so accounts created here can
     * log in through login() with the phone as username.
     */
    public void signUp(String phonenumber, String passwd, final NormalCallBack callBack) {
        AVUser user = new AVUser();// 新建 AVUser 对象实例
        user.setUsername(phonenumber);// 设置用户名
        user.setPassword(passwd);// 设置密码
        user.setMobilePhoneNumber(phonenumber);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    callBack.onSuccess();
                } else {
                    callBack.onError();
                }
            }
        });

    }

    /**
     * The SDK call takes the code first and the phone second, the reverse of this method's
     * parameter order.
     */
    public void verifySMSCode(String phone, String smscode, final NormalCallBack callback) {
        if (!NetDetector.isTimeOut()){
            AVOSCloud.verifySMSCodeInBackground(smscode, phone,
                    new AVMobilePhoneVerifyCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                callback.onSuccess();
                            } else {
                                callback.onError();
                            }
                        }
                    });
        }

    }


    /**
     * The timeout check runs inside the callback, after the server has answered. If isTimeOut() is
     * true at that moment, the result is dropped and neither loginCallBack method fires, even for
     * a valid login.
     */
    public void login(String username, String passwd, final LoginCallBack loginCallBack) {
        AVUser.logInInBackground(username, passwd, new LogInCallback<AVUser>() {
            public void done(AVUser user, AVException e) {
                if (!NetDetector.isTimeOut()) {
                    if (user != null) {
                        loginCallBack.onSuccess(user);
                    } else {
                        loginCallBack.onError();
                        e.printStackTrace();
                        // Only these two exact server messages produce a toast; any other failure
                        // reports onError with no message shown.
                        if (e.getMessage().equals("Could not find user")) {
                            WeToast.show("第一次来？先去注册怎么样");
                        } else if (e.getMessage().equals("The username and password mismatch.")) {
                            WeToast.show("密码错啦~");
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds auth data from the bean's token, expiry, third-party type and user id. Unlike the
     * other methods, normalCallBack may be null here and is checked before each call.
     */
    public void loginWithThreadPart(final ThirdUserBean thirduserben, final NormalCallBack normalCallBack) {
        if (!NetDetector.isTimeOut()) {
            AVUser.AVThirdPartyUserAuth authData = new AVUser.AVThirdPartyUserAuth(
                    thirduserben.getToken(), thirduserben.getExpires_in(),
                    thirduserben.getThirdType(), thirduserben.getUserId());
            AVUser.loginWithAuthData(authData,
                    new LogInCallback<AVUser>() {
                        @Override
                        public void done(AVUser u, AVException e) {
                            if (e == null) {
                                // The server username is overwritten with the bean's userName and
                                // saved in the background without waiting, so onSuccess can fire
                                // before that save finishes or even if it fails.
                                u.setUsername(thirduserben.getUserName());
                                u.saveInBackground();
                                if (normalCallBack != null) {
                                    normalCallBack.onSuccess();
                                }
                                Log.d("devtag", u.toString());
                            } else {
                                if (normalCallBack != null) {
                                    normalCallBack.onError();
                                }
                                Log.d("devtag", e.toString());
                            }
                        }
                    });
        }

    }

    /**
     * Clears the SDK's current user and then all Session data; the getCurentUser result is
     * discarded. updatePasswd calls this after each successful password change.
     */
    public void logOut() {
        getCurentUser();
        AVUser.logOut();
        Session.clearAll();
    }

}

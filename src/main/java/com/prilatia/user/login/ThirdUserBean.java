package com.prilatia.user.login;

/**
 * The account a third-party platform authorised: filled from the authorisation result and the
 * platform's user info, then used to log in with auth data.
 */
public class ThirdUserBean {
    private final String thirdType;
    private String userId;
    /**
     * Kept as text as it was set; nothing in this class parses or checks it.
     */
    private String expires_in;
    private String token;
    private String userName;
    private String imgUrl;

    /**
     * The platform type is fixed here and never changes; every other field stays null until its
     * setter runs, so a reader of this bean must allow for any of them being unset.
     */
    public ThirdUserBean(String thirdType) {
        this.thirdType = thirdType;
    }

    public String getThirdType() {
        return thirdType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}

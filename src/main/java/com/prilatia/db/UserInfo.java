/*
 * Holds a local user row as five strings, set through the constructor or the setters, none of them
 * checked or changed; the class is not Serializable.
 */
package com.prilatia.db;

/**
 * A row of the local user table.
 */
public class UserInfo {
    private String user_id;
    private String passWD;
    private String nikename;
    private String token;
    private String head;

    /**
     * Leaves every field null until a setter runs.
     */
    public UserInfo() {
    }

    /**
     * All five parameters are Strings, so arguments passed in the wrong order still compile; the
     * order is user_id, passWD, nikename, token, head.
     */
    public UserInfo(String user_id, String passWD, String nikename, String token, String head) {
        this.user_id = user_id;
        this.passWD = passWD;
        this.nikename = nikename;
        this.token = token;
        this.head = head;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPassWD() {
        return passWD;
    }

    public void setPassWD(String passWD) {
        this.passWD = passWD;
    }

    public String getNikename() {
        return nikename;
    }

    public void setNikename(String nikename) {
        this.nikename = nikename;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}

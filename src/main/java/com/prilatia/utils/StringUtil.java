/*
 * Holds two index-aligned lists, values and display labels, filled from "value@display" text,
 * single entries or a map, and used to supply spinner options. The static helpers check numeric
 * text and login or registration input, showing a WeToast message for the first rule that fails.
 */
package com.prilatia.utils;

import android.text.TextUtils;

import com.prilatia.framework.MResource;
import com.prilatia.framework.WeToast;
import com.telverex.wecheckscore.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	private List<String> displayList;
	private List<String> valueList;
	private String info;
	/**
	 * Example: "1@Math,2@English" gives values [1, 2] and displays [Math, English]. An entry
	 * without '@' throws ArrayIndexOutOfBoundsException.
	 */
	public StringUtil(String info){
		this.info = info;
		displayList = new ArrayList<String>();
		valueList = new ArrayList<String>();
		// Apostrophes are stripped before splitting.
		info=info.replaceAll("'", "");
		info=info.replaceAll("'", "");
		// entries look like "value@display", separated by commas
		String [] s = info.split(",");
		for(int i=0;i<s.length;i++){
			displayList.add(s[i].split("@")[1]);
			valueList.add(s[i].split("@")[0]);
		}
	}
	public StringUtil(){
		displayList = new ArrayList<String>();
		valueList = new ArrayList<String>();
	}
	public void addFromMap(Map map){
		Iterator iterator = map.keySet().iterator();
		while(iterator.hasNext()){
			String key = (String)iterator.next();
			// Inserting at index 0 reverses the iteration order but keeps both lists matched by
			// position.
			valueList.add(0,key);
			displayList.add(0,(String)map.get(key));
		}
	}
	/**
	 * Needs at least one '@'. Text before the first '@' becomes the value and text after it
	 * becomes the label.
	 */
	public void addString(String s){
		String a[] = s.split("@");
		valueList.add(a[0]);
		displayList.add(a[1]);
	}
	public List<String> getDisplayList(){
		return  displayList;
	}
	public List<String> getValueList(){
		return valueList;
	}

    /**
     * The pattern allows digits, at most one dot, then digits. "12.5", ".5" and "3." match, and so
     * does ".", while "-1" and "1e3" do not. Null or empty gives false.
     */
    public static boolean isNumeric(String str) {
        boolean result = false;
        if (!TextUtils.isEmpty(str)) {
            Pattern pattern = Pattern.compile("[0-9]*\\.?[0-9]*");
            Matcher isNum = pattern.matcher(str);
            if (isNum.matches()) {
                result = true;
                return result;
            } else {
                return result;
            }
        } else {
            return result;
        }
    }

    /**
     * The password is passed as its own confirmation, so only emptiness and length are checked. At
     * most one toast is shown, because checking stops at the first failure.
     */
    public static boolean checkLoginInput(String username, String password) {
        boolean result = false;
        result = checkUserName(username);
        if (!result) {
            return false;
        }
        result = false;
        result = checkPassWord(password, password);
        if (!result) {
            return false;
        }
        return true;
    }

    public static boolean checkUserName(String username) {
        boolean result = false;
        if (TextUtils.isEmpty(username)) {
            WeToast.show(MResource.getString(R.string.none_phone_number));
        } else {
            // Only the length, exactly 11, is checked here, not the characters.
            if (username.length() == 11) {
                result = true;
            } else {
                WeToast.show(MResource.getString(R.string.error_phone_number));
            }
        }
        return result;
    }

    public static boolean checkPassWord(String password, String confirmPassword) {
        boolean result = false;
        if (TextUtils.isEmpty(password)) {
            WeToast.show(MResource.getString(R.string.none_password));
        } else {
            // Allowed lengths run from 6 to 18 inclusive.
            if (password.length() < 6 || password.length() > 18) {
                WeToast.show(MResource.getString(R.string.error_password_length));
            } else {
                if (!password.equals(confirmPassword)) {
                    WeToast.show("两次输入密码不一致");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean checkVCode(String VCode) {
        boolean result = true;
        if (TextUtils.isEmpty(VCode)) {
            result = false;
            WeToast.show(MResource.getString(R.string.none_ensure_code));
        }
        return result;
    }
}

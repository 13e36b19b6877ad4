/*
 * Keeps app-wide settings in a private SharedPreferences file named "publicsetting", reached
 * through a singleton that is created on first use. Each setter writes one key and commits at
 * once. Each getter returns the stored value, or a fixed default when the key was never written.
 */
package com.prilatia.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilatia.framework.MResource;
import com.prilatia.update.UpdateManager;
import com.prilatia.window.AppEngine;
import com.telverex.wecheckscore.R;

public class PublicSettingManager {
	private final String PUBLICSETTING="publicsetting";
	private static PublicSettingManager INSTANCE;
	private PublicSettingManager() {
		initIfNeed();
	}

	/**
	 * The first call opens the preferences file through AppEngine's application context, so it
	 * must come after that context is available.
	 */
	public static PublicSettingManager getInstance(){
		if (INSTANCE==null){
			INSTANCE=new PublicSettingManager();
		}
		return INSTANCE; 
	}

	private SharedPreferences preference;

	private void initIfNeed() {
		if (preference==null) {
			preference=AppEngine.getInstance().getApplicationContext().getSharedPreferences(PUBLICSETTING, Context.MODE_PRIVATE);
		}
	}

	public void setCurrentVersion(int version){
		preference.edit().putInt("CurrentVersion", version).commit();
	}

	public int getCurrentVersion(){
		return preference.getInt("CurrentVersion", 0);
	}

	public void setIsFirstBoot(boolean isfirstboot){
		preference.edit().putBoolean("isfirstboot", isfirstboot).commit();
	}

	public boolean isFirstBoot(){
		// Reads true until setIsFirstBoot(false) has been stored.
		return preference.getBoolean("isfirstboot", true);
	}

    public void setLastUpdateTime(long time){
        preference.edit().putLong("lastupdatetime", time).commit();
    }

    public long getLastUpdateTime(){
        // When nothing is stored, the default is one DAY before now.
        // UpdateManager.checkIfNeedUpdate then finds now >= (now - DAY) + DAY, so the very first
        // automatic check counts as due.
        return preference.getLong("lastupdatetime", System.currentTimeMillis()-UpdateManager.DAY);
    }

    public void setExamListTime(long time){
        preference.edit().putLong("examlist_last_refresh_time", time).commit();
    }

    public long getExamListTime(){
        return preference.getLong("examlist_last_refresh_time", 0);
    }
    
    public void setCurrentGpaArithmetic(String gpaText){
        preference.edit().putString("currentGpaArithmetic", gpaText).commit();
    }
    
    public String getCurrentGpaArithmetic(){
        
        // When no choice has been saved, the default is the text of the gpaArithmetic1 string
        // resource.
        return preference.getString("currentGpaArithmetic", MResource.getString(R.string.gpaArithmetic1));
    }
    public void setLastLoginAccount(String account){
    	preference.edit().putString("lastLoginAccount", account).commit();
    }
    public String getLastLoginAccount(){
    	return preference.getString("lastLoginAccount","");
    }

	
}

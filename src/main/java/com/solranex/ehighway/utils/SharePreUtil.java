/*
 * Persists a few app flags, the device id and the login fields in one private SharedPreferences
 * file shared by every method here. Each setter has a getter that reads the same key, and a key
 * never written reads back as that getter's default. Every call reopens the file through the
 * context. Writes go through apply(): the in-memory copy changes at once and the disk write
 * happens in the background, so a read right after a set in the same process already sees the new
 * value.
 */
package com.solranex.ehighway.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solranex.ehighway.vo.LoginVO;

public class SharePreUtil {
	
	/**
	 * Name of the preferences file that all methods use; changing it makes every stored value read
	 * back as its default.
	 */
	private static final String SHARE_NAME = "nimei";
	
	public static boolean isFirstTimeOpen(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		// Defaults to true, so this stays true until setFirstTimeOpen stores false.
		return sp.getBoolean("first_open", true);
	}

	public static void setFirstTimeOpen(Context mContext, boolean firstTime){
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("first_open", firstTime);
		editor.apply();
	}
	

	public static boolean isFirstPay(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		// The boolean key "first_pay" is separate from the int key "isFirstPay" used by
		// setIsFirstPay and getIsFirstPay; writing one leaves the other unchanged.
		return sp.getBoolean("first_pay", true);
	}

	public static void setFirstPay(Context mContext, boolean firstPay) {
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("first_pay", firstPay);
		editor.apply();
	}


	public static void setRedDot(Context mContext,boolean isShowRedDot){
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("showRedDot", isShowRedDot);
		editor.apply();
	}
	
	/**
	 * The primitive result is autoboxed, so this never returns null; a key never written gives
	 * false.
	 */
	public static Boolean getRedDot(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean("showRedDot", false);
	}

	public static void setUserInfo(Context mContext, LoginVO loginVo) {
		// This method does not check for null, so mContext and loginVo must both be non-null.
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userCode", loginVo.getUserCode());
		editor.putString("token", loginVo.getToken());
		editor.putString("mobile",loginVo.getMobile());
		editor.apply();
	}

	public static LoginVO getUserInfo(Context mContext) {
		// A null context gives null rather than an empty LoginVO, so callers must handle both
		// cases.
		if(mContext == null)
			return null;
		LoginVO loginVo = new LoginVO();
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		// Missing keys read as "", so before any setUserInfo call the result has empty userCode,
		// token and mobile.
		loginVo.setUserCode(sp.getString("userCode", ""));
		loginVo.setToken(sp.getString("token", ""));
		loginVo.setMobile(sp.getString("mobile", ""));
		return loginVo;
	}

	public static void setDeviceId(Context mContext, String deviceID){
		if(mContext != null) {
			SharedPreferences sp = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("deviceID", deviceID);
			editor.apply();
		}
	}

	public static String getDeviceId(Context mContext){
		if(mContext == null)
			return null;
		SharedPreferences sp = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
		// Returns "" when no id has been stored and null only when the context is null.
		return sp.getString("deviceID", "");
	}

	public static void setIsFirstPay(Context mContext){
		if(mContext != null){
			SharedPreferences sp = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Always stores 1; no method here stores any other value under this key.
			editor.putInt("isFirstPay", 1);
			editor.apply();
		}

	}

	public static int getIsFirstPay(Context mContext){
		if(mContext != null){
			SharedPreferences sp = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
			// Gives -2 when the key was never written or the context is null, and 1 after
			// setIsFirstPay.
			return sp.getInt("isFirstPay", -2);
		}
		return -2;
	}

}

/*
 * Keeps the signed-in user's identity and two check-in flags in one private SharedPreferences file
 * named by USER_INFO. Every static method reopens that file through BlnApp's saved context, so
 * they work only after the Application has been created. putUserInfo stores the account and marks
 * the user signed in. The flag setters record check-in results, and the getters fall back to
 * defaults when a key is missing. logout wipes every key at once.
 */
package com.brivanix.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.android.BlnApp;
import com.brivanix.android.beans.BlnUserBean;

public class UserInfo {

    public static final String USER_INFO = "UserInfo";

    private static final String TAG = UserInfo.class.getSimpleName();

    public static void putPhoneChecked(boolean checked) {
        SharedPreferences sp = BlnApp.getContext().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("phoneChecked", checked);
        // apply writes to disk in the background, but the next read in this process already sees
        // the new value.
        editor.apply();
    }


    public static boolean isPhoneChecked() {
        SharedPreferences sp = BlnApp.getContext().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getBoolean("phoneChecked", false);
    }


    public static void putTicketChecked(boolean checked) {
        SharedPreferences sp = BlnApp.getContext().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ticketChecked", checked);
        editor.apply();
    }

    public static boolean isTicketChecked() {
        SharedPreferences sp = BlnApp.getContext().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getBoolean("ticketChecked", false);
    }

    public static void logout() {
        SharedPreferences sp = BlnApp.getContext().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear removes every key, including both check-in flags, so afterwards isSigned,
        // isPhoneChecked and isTicketChecked all return false.
        editor.clear().apply();
    }

    public static void putUserInfo(BlnUserBean blnUser) {

        //存储身份信息
        SharedPreferences sp = BlnApp.getContext().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("accountId", blnUser.getAccountId());
        editor.putString("token", blnUser.getToken());
        editor.putString("headImage", blnUser.getHeadImage());
        editor.putString("nickName", blnUser.getNickName());
        // This is the flag isSigned reads, and putUserInfo is the only method here that sets it
        // true.
        editor.putBoolean("state", true);

        editor.apply();
    }

    public static String getToken() {
        SharedPreferences sp = BlnApp.getContext().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getString("token", "");
    }

    public static int getAccountId() {
        SharedPreferences sp = BlnApp.getContext().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        // Returns 0 when no account has been stored.
        return sp.getInt("accountId", 0);
    }

    public static boolean isSigned() {
        SharedPreferences sp = BlnApp.getContext().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        return sp.getBoolean("state", false);
    }
}

/*
 * Stores a few ad-library flags and one int in a single private SharedPreferences file, through
 * one shared, lazily created instance. The constructor opens the file once, and every accessor
 * reuses that handle. Each setter writes one key and commits before returning. Each getter reads
 * one key and falls back to false or 0. When the handle could not be opened, setters return
 * without writing and getters return those same defaults, logging only when JMInfoEnv.MODE_LOG is
 * on. onDesytroy drops the shared instance, so the next getInstance call builds a fresh one.
 */
package com.zalbetro.jminfolib.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalbetro.jminfolib.JMInfoEnv;

public class JMInfoPref {

    private Context context;
    /**
     * Stays null when the context was null or opening the file threw; every accessor checks it
     * before use.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Shared by all callers; set by the first getInstance call and cleared by onDesytroy.
     */
    private static JMInfoPref jmInfoPref;

    /**
     * File name for the preferences; the other four constants are keys inside this one file.
     */
    private final static String JMInfoS = "JMINFO_S";
    private final static String JMInfoS_toast = "jminfoToast";
    private final static String JMInfoS_install = "jminfoInstall";
    private final static String JMInfoS_notToday = "jminfoNotToday";
    private final static String JMInfoS_today = "jminfoToday";

    private JMInfoPref(Context ct) {

        this.context = ct;

        // A null context still yields an instance, but one whose reads always give defaults and
        // whose writes are skipped.
        if(this.context != null) {

            try {

                this.sharedPreferences = this.context.getSharedPreferences(JMInfoS, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

            } catch (Exception e) {
                // The failure is only printed, so construction still succeeds with a null handle.
                e.printStackTrace();
            }

        }

    }

    public static JMInfoPref getInstance(Context ct) {

        // Once an instance exists, the ct argument is ignored, so the context passed on the first
        // call is the one whose preferences every later caller gets.
        if(jmInfoPref == null) {

            jmInfoPref = new JMInfoPref(ct);

            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "new JMInfoPref() is called");
        }

        return jmInfoPref;

    }

    /**
     * 토스트 메시지 출력 여부
     */
    public void setShowToast(boolean value) {

        if(sharedPreferences == null) {

            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "sharedPreferences is null ");
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null) {

            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "editor is null ");
            return;
        }

        editor.putBoolean(JMInfoS_toast, value);

        // commit writes to storage before returning, so a getter called right after sees the new
        // value; its boolean result is not used here.
        editor.commit();

        if(JMInfoEnv.MODE_LOG)
            Log.i("JMInfo", "setShowToast is ok value = " + value);

    }

    /**
     * 토스트 메시지 출력 여부 가져오기
     */
    public boolean getShowToast() {

        boolean value = false;

        if(sharedPreferences != null ) {

            // A key never written also reads as false, so a caller cannot tell an unset flag from
            // one set to false.
            value = sharedPreferences.getBoolean(JMInfoS_toast, false);
            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "getShowToast is ok value = " + value);

        } else {
            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "sharedPreferences is null");
        }

        return value;
    }

    /**
     * 앱 설치여부 지정하기
     */
    public void setAppInstall(boolean value) {

        if(sharedPreferences == null) {

            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "sharedPreferences is null ");
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null) {

            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "editor is null ");
            return;
        }

        editor.putBoolean(JMInfoS_install, value);

        editor.commit();

        if(JMInfoEnv.MODE_LOG)
            Log.i("JMInfo", "setAppInstall is ok value = " + value);
    }

    /**
     * 앱 설치여부 가져오기
     */
    public boolean getAppInstall() {

        boolean value = false;

        if(sharedPreferences != null ) {

            value = sharedPreferences.getBoolean(JMInfoS_install, false);
            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "getAppInstall is ok value = " + value);

        } else {
            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "sharedPreferences is null");
        }

        return value;
    }

    /**
     * 오늘 하루 보지않음설정
     */
    public void setDontShowToday(boolean value) {

        if(sharedPreferences == null) {

            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "sharedPreferences is null ");
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null) {

            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "editor is null ");
            return;
        }

        editor.putBoolean(JMInfoS_notToday, value);

        editor.commit();

        if(JMInfoEnv.MODE_LOG)
            Log.i("JMInfo", "setShowToday is ok value = " + value);

    }

    /**
     * 오늘 하루 보지않음설정 가져오기
     */
    public boolean getDontShowToday() {

        boolean value = false;

        if(sharedPreferences != null ) {

            value = sharedPreferences.getBoolean(JMInfoS_notToday, false);
            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "getShowToday is ok value = " + value);

        } else {
            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "sharedPreferences is null");
        }

        return value;
    }

    /**
     * 오늘 저장하기
     */
    public void setToday(int today) {

        if(sharedPreferences == null) {

            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "sharedPreferences is null ");
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null) {

            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "editor is null ");
            return;
        }

        // The int is stored exactly as given; any meaning such as a day number is up to the
        // caller.
        editor.putInt(JMInfoS_today, today);

        editor.commit();

        if(JMInfoEnv.MODE_LOG)
            Log.i("JMInfo", "addToday is ok value = " + today);

    }

    /**
     * 오늘 가져오기
     */
    public int getToday() {

        int today = 0;

        if(sharedPreferences != null ) {

            // 0 comes back both when the key was never written and when no handle exists.
            today = sharedPreferences.getInt(JMInfoS_today, 0);
            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "getShowToday is ok value = " + today);

        } else {
            if(JMInfoEnv.MODE_LOG)
                Log.i("JMInfo", "sharedPreferences is null");
        }

        return today;
    }

    /**
     * 종료시 호출
     */
    public void onDesytroy() {

        // Only the static reference is cleared; the values already committed stay in the file and
        // are read again by the next instance.
        if(jmInfoPref != null)
            jmInfoPref = null;

    }

}

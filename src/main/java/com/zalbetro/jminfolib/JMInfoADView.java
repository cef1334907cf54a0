/*
 * Shows full-screen and slide image ads over an Activity's window, using an ad list fetched from a
 * server and grouped into numbered sections in a shared archive. getADList fills the archive.
 * showAD and its force and random variants then start a worker thread that walks a section's ads,
 * downloads each image and parks on adShowObj until the ad on screen is dismissed. A touch, the X
 * button or the countdown thread dismisses it, and dismissADLayout calls loadNextAD to wake the
 * worker. Overlay views are found again among the decor view's children by their Integer tags, and
 * the not-today choice is saved through JMInfoPref and JMInfoDataBase. Shared flags such as
 * isShowAD, autoDismissBreak and isShowAD_foce coordinate the UI, worker and countdown threads:
 * showAD refuses to start while a run is active, and the force variants end the current run and
 * start theirs from the finish callback.
 */
package com.zalbetro.jminfolib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbetro.jminfolib.JMInfoEnv.ENUM_JMAD;
import com.zalbetro.jminfolib.JMInfoEnv.ENUM_TRANSPERANCY;
import com.zalbetro.jminfolib.archive.JMInfoADArchive;
import com.zalbetro.jminfolib.beans.BeanJMInfoList;
import com.zalbetro.jminfolib.beans.BeanJMInfoPackage;
import com.zalbetro.jminfolib.broadcast.JMInfoPackageReceiver;
import com.zalbetro.jminfolib.database.JMInfoDataBase;
import com.zalbetro.jminfolib.preferences.JMInfoPref;
import com.zalbetro.jminfolib.view.JMInfoSlideView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class JMInfoADView {


    /**
     * Archive key of the combined section that getAD builds in A_RAN_SEC mode from one weighted
     * pick of section 1 and one of section 2. The showRAN_SEC_force variants replay this section
     * after refreshing its slots with new picks.
     */
    private static final String AD_RANDOM_NUM = "9499";
    /**
     * Archive key of the closing section that getAD builds in A_RAN_SEC mode from one weighted
     * pick of section 4. finishAD refreshes slot 0 with a new pick and shows it.
     */
    private static final String AD_RANDOM_NUM_FINISH = "9000";
    private static final int TIME_OUT = 20000;

    private static JMInfoADView jmInfoADView;

    private Context context;
    private JMInfoRequest jmInfoRequest;
    private JMInfoPackageReceiver jmInfoPackageReceiver;
    private JMInfoADArchive jmInfoADArchive;
    /**
     * The Activity's decor view, set by rootGroupChange. Ad, progress and slide overlays are added
     * here as direct children and later found again by tag, so they sit above the whole content of
     * the window.
     */
    private ViewGroup rootViewGroup;
    private Activity activity;
    private boolean dontShowToastMSG = false;


    /**
     * Number of ads the worker walks in the current run: the section size, cut down to showCount
     * when that is positive and smaller. getRandomNum also logs it.
     */
    private int adCount;
    /**
     * Set by the worker before each download and cleared by loadNextAD. The worker waits on
     * adShowObj while it is true, so it holds the section loop until the ad on screen is gone or
     * the download has failed.
     */
    private boolean adShowWait;
    /**
     * Set by both force-finish methods. The worker checks it after each wakeup and leaves its loop
     * when it is true, so the remaining ads of the section are not shown.
     */
    private boolean adThreadFinish;
    /**
     * True when dismissADLayout(true) ended the run. It is passed to finishLastADThread so the
     * listener can tell a requested stop from a natural end. A normal dismiss and
     * adThreadForceFinish2 set it back to false.
     */
    private boolean userRequestFinish;


    /**
     * View tags for the ad overlay and the loading overlay. checkHaveView compares the Integer
     * tags of rootViewGroup's children with these values, so no other child of the decor view may
     * use the same numbers.
     */
    public static int TAG_JMINFO_AD = 92323332;
    public static int TAG_JMINFO_PROGRESS = 92323333;

    /**
     * Static, so the choice is shared by every instance. When false, showADLoadingProgress returns
     * at once and no loading overlay is added.
     */
    private static boolean showADLoading_ = true;

    private boolean isMode_debug = false;
    private boolean isMode_log = false;
    /**
     * Static. When set, getAD shows the retry dialog instead of sending the request if
     * NetworksUtil reports no network.
     */
    private static boolean isNetWorkCheck = false;


    /**
     * Static. When true, tapping an ad still reports the click and calls ad_clickedAD, but its URL
     * is not opened.
     */
    private static boolean customClickAble = false;

    public static boolean customSlideADClickAble = false;

    /**
     * Loop index of the ad on screen, or -1 when it is the run's last ad. The countdown thread
     * uses -1 to decide that it must fire the finish callbacks itself, and ad_dismissAD reports
     * this value.
     */
    private int dismissADNumber;
    /**
     * Section of the current run, set by the worker before its loop. The countdown thread reports
     * it through ad_dismissAD and finishLastADThread.
     */
    private String dismissSectionNumber;

    /**
     * Static flag handed to sort_prio_slide when getAD sorts an A_RAN_SEC list.
     */
    public static boolean slideRandom = false;


    /**
     * True from the start of getSlideAD until slideViewLoadComplete runs. A getSlideAD call in
     * that time is queued rather than started.
     */
    private boolean isSlideViewStart;
    /**
     * Set when a getSlideAD call arrives during a load. tempViewGroup2 and tempBoolean hold its
     * arguments, and a later call overwrites them, so only the latest queued call is replayed.
     */
    private boolean isSlideViewQue;
    private ViewGroup tempViewGroup2;
    private boolean tempBoolean;


    /**
     * Arguments saved by the force methods. finishInnerThread uses them to start the pending run
     * once the current run has ended.
     */
    private String section_;
    private int showADCount_;
    private boolean showXButton_;


    /**
     * Click URL sentinel. An ad whose click URL equals this string reports the click and calls the
     * listener but opens nothing.
     */
    private final String customClick = "customClick";
    /**
     * Parent size handed to configurationChangeSlide. changeSlide uses these values instead of
     * measuring when sizeLoad is true.
     */
    private int tempWidth;
    private int tempHeight;

    /* config 설정이 변경 될때 처리하려고.. */
    private FrameLayout tempSlideLayout;
    /**
     * Container and slide layout from the last slide load that had data. They are kept so the
     * slide can be moved or resized again after a configuration change.
     */
    private ViewGroup tempViewGroup;


    private boolean isPortrait = false;

    /**
     * True while the current ad is the install type, as set by setADType. The package receiver
     * reports install changes to the listener only in that state.
     */
    private boolean typeIsInstall = false;


    /**
     * Value stored in notTodayDivideInt outside ran-sec mode. When the X button closes the ad,
     * this value excludes only that ad for the day, the same way divide 2 does.
     */
    public static final int CUSTOM_SHOW_NOT_TODAY = 99;

    /**
     * Colour strings for the transparency levels that showADLayout uses: alpha 0x00, 0xCC, 0x7F
     * and 0xFF over black. showADLayout writes the same values as literals.
     */
    public final String BACK_COLOR_TRANSPERANCY100 = "#00000000";
    public final String BACK_COLOR_TRANSPERANCY80 = "#CC000000";
    public final String BACK_COLOR_TRANSPERANCY50 = "#7F000000";
    public final String BACK_COLOR_TRANSPERANCY0 = "#FF000000";

    public void setShowADLoading(boolean showADLoading) {
        // Writes a static field, so the setting applies to every instance.
        showADLoading_ = showADLoading;
    }

    private int color_loadingBackground = Color.parseColor("#44000000");



    public void setDontShowToastMSG(boolean dontShowToastMSG) {
        this.dontShowToastMSG = dontShowToastMSG;
    }

    /**
     * @param isDontShowTimeView true => 초단위 광고 재생 시간 보여주기 미 표시, false  : 초단위 광고 재생 시간 표시하기
     */
    public void setDontShowTimeView(boolean isDontShowTimeView) {
        // Stores the flag in showTimeView. showADLayout hides the countdown label when it is true
        // and then sets it back to false, so a true value affects only the next auto-dismissed ad.
        showTimeView = isDontShowTimeView;
    }


    /**
     * Set by setBackgroundTransPerancy. When true, setInnerAD keeps the chosen transparency
     * instead of its own background for each ad type.
     */
    private boolean isCustomBackground = false;

    public void setExtra1View(boolean showExtra1, ViewGroup extra1_viewGroup) {
        this.showExtra1 = showExtra1;
        this.extra1_viewGroup = extra1_viewGroup;
    }

    private JMInfoSlideView jmInfoSlideView;

    /**
     * True from the showAD call until the worker ends. It blocks new showAD calls, and
     * dismissADLayout wakes the worker only while it is set.
     */
    private boolean isShowAD;

    /**
     * 광고 종료 시간 기본 셋팅값 5초.
     */
    private int autoDismissTime;
    /**
     * Whole seconds and leftover milliseconds of autoDismissTime. The countdown thread sleeps the
     * seconds in 10 ms steps and then sleeps the remainder once.
     */
    private int autoDismissThreadCount;
    private int autoDismissThreadCount_Ex;

    private JMAdViewListener jmAdViewListener;

    private TextView adSupportTextView;
    private float adSupportTextSize;

    /**
     * Format of the countdown label. %d receives the number of seconds left, from
     * autoDismissThreadCount at first and then from the countdown thread.
     */
    private String adSupportText = "%d 초 후 광고가 사라집니다.";

    public void setSlideViewTime(int slideViewTime) {
        // The value is handed to the slide view by getSlideAD, so it must be set before that call
        // to take effect.
        this.slideViewTime = slideViewTime;
    }

    private int slideViewTime;

    public void setJmAdViewListener(JMAdViewListener jmAdViewListener) {
        this.jmAdViewListener = jmAdViewListener;
    }


    /*///////////////////// 화면처리 부분 */

    /**
     * <p>광고 화면의 모양 과 보이는 데이터들을 처리하는 레이아웃.</p>
     */
    private RelativeLayout ad_layout;


    /**
     * Inner box that holds the ad image and the X button. setInnerAD rebuilds it for each ad, and
     * sublayoutSizeChange gives it its size for the ad type.
     */
    private RelativeLayout sub_layout;

    /**
     * Sizes in pixels computed by setLayoutSize from base values in dp. sublayoutSizeChange,
     * setInnerAD and addNotTodayLayout read them when they build layouts.
     */
    private float sublayout_width;
    private float sublayout_height;
    private float sub_layout_padding = 0;

    private float sublayout_adimageview_witdh;
    private float sublayout_adimageview_height;

    private float sublayout_xButton_padding;

    private float sublayout_xButton_width;
    private float sublayout_xButton_height;
    private float sublayout_xButton_margin_top;
    private float sublayout_xButton_margin_bottom;
    private float sublayout_xButton_margin_left;
    private float sublayout_xButton_margin_right;

    private float today_margin_left;
    private float today_margin_right;

    private float sublayout_today_Button_width;
    private float sublayout_today_Button_height;
    /**
     * The font sizes are ints, so each scaling step truncates. For example, the X font in
     * landscape becomes 16 / 1.6 = 10, and the not-today font becomes 13 / 1.6, which truncates to
     * 8.
     */
    private int sublayout_today_font;

    private float sublayout_today_height;

    private boolean showTimeView;
    private boolean showExtra1;
    private ViewGroup extra1_viewGroup;

    private Button xButton;

    /**
     * 커스터마이징 가능하게 xbutton 이미지 R.drawable.xxx 를 달수 있도록 함. xml 에 색상값이랑 등등 이상하게 들어 먹지 안아서
     * 그냥 이미지로 받는다.
     */
    private static int xButtonID;
    /**
     * Static, so it is shared with every instance. setInnerAD switches it off again when xButtonID
     * is not positive, and the drawn X is used instead.
     */
    private static boolean adCustom_xButton = false;
    /**
     * Set while a force request waits for the current run to end. Further force requests are
     * ignored until finishInnerThread or a direct start clears it.
     */
    private boolean isShowAD_foce = false;

    private int sublayoit_xButton_font;


    // TODAY
    private RelativeLayout todayLayout;

    private int buttonNotTodayID;

    private static String appToastMSG = "App 설치가 완료되었습니다. 이제 유료콘텐츠를 사용하실 수 있습니다.";
    private static boolean showToast = false;

    /**
     * Static, so the list-not-ready toast appears once per process, however many instances or runs
     * follow.
     */
    public static boolean onceToast = false;


    /**
     * 광고 목록을 요청 중인지 여부.
     */
    private boolean isRequestiong = false;


    private JMInfoUtils jmInfoUtils;


    private RelativeLayout xButtonOutLayout;


    /**
     * Set by the random entry points. The next showAD copies it and clears it, so the random
     * choice applies to one run only. ad_random_int holds the weighted index of the ad to show.
     */
    private boolean ad_random_boo;
    private int ad_random_int;


    private JMInfoPref jmInfoPref;
    private JMInfoDataBase jmInfoDataBase;

    private JMPackageListener jmPackageListener;

    public void setAppInstallToastMSG(boolean showToast, String appToastMSG) {
        try {
            if (appToastMSG != null && !appToastMSG.trim().equals("")) {
                this.appToastMSG = appToastMSG;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.showToast = showToast;
    }


    private boolean show_loadProgressBar = false;

    /**
     * When true, the worker skips ads excluded for today and setInnerAD adds the not-today row.
     * Both finish paths reset it at the end of a run.
     */
    private boolean notTodayShow;
    /**
     * Ran-sec mode. The worker skips ads by their divide value: divide 1 uses the whole-day
     * preference and divide 2 the per-ad database. The not-today row then stores the choice by
     * divide.
     */
    private boolean mode_ransec = false;
    private int CURRENT_DISPLAY_STATE = 1;


    // 개발자가 설정한 안보임 이미지를 적용할 경우 쓰일 값들.
    private int notTodayResourceID_not_Click = 0;
    private int notTodayResourceID_Clicked = 0;

    private boolean notTodayButtonCustormizing;

    /**
     * State of the not-today toggle for the ad on screen. addNotTodayLayout resets it, and the X
     * button reads it after closing the ad.
     */
    private boolean notTodayButtonState;
    private int notTodayADIndexInt;
    private int notTodayDivideInt;

    private String notTodayText;

    public void setNotTodayShow(boolean notTodayShow) {
        this.notTodayShow = notTodayShow;
    }

    /**
     * Switches the not-today row to the given images and colours. A colour of 0 leaves the
     * default, because addNotTodayLayout applies these colours only when they are non-zero. A null
     * or blank text keeps the default label.
     */
    public void setNotTodayCustom(int customResource_not_clicked, int customResource_clicked, int notTodayLayoutBackgroundColor, int notTodayTextColor, String notTodayText) {
        this.notTodayButtonCustormizing = true;
        this.notTodayResourceID_not_Click = customResource_not_clicked;
        this.notTodayResourceID_Clicked = customResource_clicked;
        this.notTodayText = notTodayText;
        Log.i("JMInfo", "커스텀 컬러 값 notTodayLayoutBackgroundColor = " + notTodayLayoutBackgroundColor);
        this.notTodayLayoutBackgroundColor = notTodayLayoutBackgroundColor;
        Log.i("JMInfo", "커스텀 컬러 값 notTodayTextColor = " + notTodayTextColor);
        this.notTodayTextColor = notTodayTextColor;
    }

    private int notTodayLayoutBackgroundColor = 0;
    private int notTodayTextColor = 0;

    /* 실제 광고가 있을때와 광고가 실패 혹은 광고가 비있을때를 구분 해서 처리 하기 위한 리스너. */
    public interface JMAdViewListener {
        /**
         * These callbacks run on different threads: readyADView and the load failures on the
         * request callbacks, ad_noADs and packageChange on the worker thread, and dismiss and
         * click events on the UI thread.
         */
        void readyADView(int adSize);
        void ad_showAD(BeanJMInfoList itemData);
        void ad_noADs();
        void ad_dismissAD(String section, int adNumber, boolean isAutoDismiss);
        void ad_clickedAD(BeanJMInfoList itemData);
        void adloadFaild(String msg);
        void adsEmpty();
        void ad_imageLoadFaild();
        void packageChange(boolean isInstall, String packageName);
        void ad_clickError(String msg);
        void ad_xbuttonClicked();
        void ad_NetWork_Canceled();
        void ad_NetWork_Retry();
        void ad_notTodayShowClicked(BeanJMInfoList itemData);
        void ad_clickedExtra1();
        void ad_SlideADInfo(boolean isInfoExist);
        /**
         * Fired once per run, either by the worker or by the countdown thread after the last ad.
         * The boolean is userRequestFinish, which is true when a force dismiss ended the run.
         */
        void finishLastADThread(String sectionNumber, boolean isCompleteUserRequest);
    }

    /**
     * Countdown mode for the current ad, set by setADXButton as the opposite of the X button's
     * visibility.
     */
    private boolean autoDismiss;

    /**
     * Set by showRAN_SEC_force_noXButton. It hides the X button and the not-today row, and
     * dismissADLayout clears it once an ad has been removed.
     */
    private boolean force_ransec = false;

    /**
     * Tells the countdown thread to stop early. dismissADLayout sets it after a force finish in
     * countdown mode, and the countdown's final UI step resets it. While it is true, showAD
     * refuses to start.
     */
    private boolean autoDismissBreak;
    /**
     * Decides how getAD groups the fetched list: by padnum or by divide. infoList reads it when
     * the list arrives, so it must be set before the fetch.
     */
    private JMInfoADType jmInfoADType = JMInfoADType.A_SECTION;
    public enum JMInfoADType {
        A_SECTION,
        A_RAN_SEC
    }

    public void setJMInfoADType(JMInfoADType jmInfoADType) {
        // A null type is ignored, and the previous mode stays in effect.
        if (jmInfoADType == null) {
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "setJMInfoADType jmInfoADType is null");
            }
            return;
        }

        this.jmInfoADType = jmInfoADType;
        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "setJMInfoADType jmInfoADType is = " + jmInfoADType);
        }
    }


    /**
     * @param onOff 커스텀 광고 클릭이 가능하게 한다.
     */
    public void setCustomClick(boolean onOff) {
        // Writes a static field, so the setting applies to every instance.
        customClickAble = onOff;
    }

    public void setCustomSlideADClick(boolean onOff) {
        customSlideADClickAble = onOff;
    }

    public interface JMPackageListener {
        void packageChange(String packageName, BeanJMInfoPackage bjmip);
    }

    public void restricGetDeviceID(boolean onOff) {

        // Forwards the setting to the requester made in the constructor. showReq and clickReq
        // build their own requesters and copy only the debug and log flags to them.
        if (jmInfoRequest != null) {
            jmInfoRequest.setRestric_deviceID(onOff);
            String msg = "";
            if (onOff) {
                msg = "DeviceID 수집 허용안함.";
            } else {
                msg = "DeviceID 수집 허용";
            }
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", msg);
            }
        }
    }

    public void setSlideRandom(boolean slideRandom) {
        // Writes the static flag that getAD passes on when sorting an A_RAN_SEC list.
        this.slideRandom = slideRandom;
    }

    public void setNetworkCheck(boolean isNetWorkCheck) {
        this.isNetWorkCheck = isNetWorkCheck;
    }

    public void setLog(boolean log) {
        // Also stored in isMode_log, so the requesters that showReq and clickReq create use the
        // same setting.
        this.isMode_log = log;
        if (jmInfoRequest != null) {
            jmInfoRequest.setLog(log);
            if (log) {
                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "Log 표시 허용");
                }
            }
        }
    }

    public void setDebug(boolean isMode_debug) {
        // Also stored in isMode_debug, so the impression and click requesters made later go to the
        // same server.
        this.isMode_debug = isMode_debug;
        if (jmInfoRequest != null) {
            jmInfoRequest.setDebugMode(isMode_debug);
            String msg = "";
            if (isMode_debug) {
                msg = "DebugMode 테스트 서버로 접속합니다.";
            } else {
                msg = "DebugMode 해제 리얼 서버로 접속합니다.";
            }
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", msg);
            }
        }
    }

    private boolean showXButton;

    /* xButton 이 보이면 자동 종료하지 않는다. */
    private void setADXButton(boolean showXButton) {
        // A visible X button and auto-dismiss are exclusive. Showing the button turns the
        // countdown off, and hiding it turns the countdown on.
        this.showXButton = showXButton;

        if (showXButton) {

            autoDismiss = false;

        } else {

            /*AUTO DISMISS, 자동 광고 종료.*/
            autoDismiss = true;

        }


    }


    public void setCustomXButton(int customID_xButton) {

        // The flag ends up true for any ID. A non-positive ID is switched off later by setInnerAD,
        // which then draws the plain X.
        if (customID_xButton <= 0) {
            this.adCustom_xButton = false;
        }

        this.adCustom_xButton = true;
        this.xButtonID = customID_xButton;

    }


    public void setAutoDismissTime(int autoDismissTime) {
        // Values under one second are ignored. Example: 3500 gives a three-second countdown
        // followed by a final 500 ms sleep.
        if (autoDismissTime < 1000) {
            return;
        }
        this.autoDismissTime = autoDismissTime;
        this.autoDismissThreadCount = autoDismissTime / 1000;
        this.autoDismissThreadCount_Ex = autoDismissTime % 1000;
    }

    private Thread autoDismissThread;
    private JMInfoDownUtil jmInfoDownUtil;
    private BeanJMInfoList jmInfoList;

    /**
     * Transparency passed to showADLayout for every ad. setInnerAD replaces it with its own
     * background for each type unless isCustomBackground is set.
     */
    private ENUM_TRANSPERANCY defaultTransperancy = ENUM_TRANSPERANCY.e_t80;

    public void setBackgroundTransPerancy(ENUM_TRANSPERANCY backgroundTransPerancy) {
        this.isCustomBackground = true;
        this.defaultTransperancy = backgroundTransPerancy;
    }


    private void setUserDeviceInfo(Context context) {

        // Fills the shared JMInfoEnv density and size only while they are 0. Later calls only
        // refresh isPortrait, and destroyJMInfo sets them back to 0.
        if (context == null) {
            return;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            if (JMInfoEnv.INFO_DEVICE_DENSITY == 0) {
                JMInfoEnv.INFO_DEVICE_DENSITY = displayMetrics.density;
            }

            int dens = displayMetrics.densityDpi;
            float dense = displayMetrics.scaledDensity;

            if ( JMInfoEnv.INFO_DEVICE_WIDTH == 0) { // 초기 값이 0이면

                JMInfoEnv.INFO_DEVICE_WIDTH = displayMetrics.widthPixels;
                JMInfoEnv.INFO_DEVICE_HEIGHT = displayMetrics.heightPixels;

                // width, height 값은 항상 가로 세로만 계산 되기 때문에 크기는 같다 이럴때 세로가 큰값으로 해야 한다.
                if (JMInfoEnv.INFO_DEVICE_WIDTH > JMInfoEnv.INFO_DEVICE_HEIGHT) {


                    // The width keeps the shorter side and the height the longer one. For example,
                    // a landscape start of 2400 × 1080 stores width 1080 and height 2400.
                    JMInfoEnv.INFO_DEVICE_HEIGHT = JMInfoEnv.INFO_DEVICE_WIDTH;
                    JMInfoEnv.INFO_DEVICE_WIDTH = displayMetrics.heightPixels;

                    Log.i("JMInfo", "JMInfoEnv.INFO_DEVICE_WIDTH > JMInfoEnv.INFO_DEVICE_HEIGHT");

                } else {

                    JMInfoEnv.INFO_DEVICE_WIDTH = displayMetrics.widthPixels;
                    JMInfoEnv.INFO_DEVICE_HEIGHT = displayMetrics.heightPixels;

                    Log.i("JMInfo", "JMInfoEnv.INFO_DEVICE_WIDTH <= JMInfoEnv.INFO_DEVICE_HEIGHT");
                }


                Log.i("JMInfo", "디바이스 값 세팅. 초기 값 세팅. JMInfoEnv.INFO_DEVICE_WIDTH = " + JMInfoEnv.INFO_DEVICE_WIDTH + " JMInfoEnv.INFO_DEVICE_HEIGHT = " + JMInfoEnv.INFO_DEVICE_HEIGHT);

            } else {
                Log.i("JMInfo", "디바이스 값 세팅. 이미 값이 있음. JMInfoEnv.INFO_DEVICE_WIDTH = " + JMInfoEnv.INFO_DEVICE_WIDTH + " JMInfoEnv.INFO_DEVICE_HEIGHT = " + JMInfoEnv.INFO_DEVICE_HEIGHT);
            }

            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", String.format(Locale.KOREAN, "density = %f, densityDpi = %d,  scaledDensity = %f, INFO_DEVICE_WIDTH = %d, JMInfoEnv.INFO_DEVICE_HEIGHT = %d", JMInfoEnv.INFO_DEVICE_DENSITY, dens, dense, JMInfoEnv.INFO_DEVICE_WIDTH, JMInfoEnv.INFO_DEVICE_HEIGHT));
            }
        }

        /*screen의 orientation 파악.*/
        Resources resources = context.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                // Any orientation other than portrait counts as landscape here, and setLayoutSize
                // then shrinks the sizes.
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    isPortrait = true;
                } else {
                    isPortrait = false;
                }
            }

        }

    }

    private void setLayoutSize() {

        // Every size is set again from its base value on each call, so repeated calls do not
        // compound. Example: a portrait phone at density 3 gets a 930 × 1077 px box and an X
        // button of 23 × 3 + 5 = 74 px. In landscape the box is 310 / 1.6 × 3, about 581 px wide.
        float density = JMInfoEnv.INFO_DEVICE_DENSITY;

        // 4:3 의 기본 사이즈
        sublayout_width = 310;
        sublayout_height = 359;
        sub_layout_padding = 1;

        sublayout_adimageview_witdh = 310;
        sublayout_adimageview_height = 359;

        adSupportTextSize = 13.0f;

        // 광고 X 버튼사이즈
        sublayout_xButton_padding = 5;
        sublayout_xButton_width = 23;
        sublayout_xButton_height = 23;
        sublayout_xButton_margin_top = 7;
        sublayout_xButton_margin_bottom = 7;
        sublayout_xButton_margin_left = 7;
        sublayout_xButton_margin_right = 7;

        today_margin_left = 11.5f;
        today_margin_right = 7f;
        // 광고 x 버튼 폰트싸이즈
        sublayoit_xButton_font = 16;

        sublayout_today_height = 43;

        // 오늘보지 않기 사이즈
        sublayout_today_Button_width = 23;
        sublayout_today_Button_height = 23;
        sublayout_today_font = 13;

        // 가로 화면일 때 축소
        if (!isPortrait) {

            sublayout_width = 310 / 1.6f;
            sublayout_height = 359 / 1.6f;

            sublayout_adimageview_witdh = 310 / 1.6f;
            sublayout_adimageview_height = 359 / 1.6f;

            sublayout_today_height = 43 / 1.6f;

            // 오늘보지 않기 사이즈
            sublayout_today_Button_width = 23 / 1.6f;
            sublayout_today_Button_height = 23 / 1.6f;

            sublayoit_xButton_font /= 1.6f;
            sublayout_today_font /= 1.6f;
        }


        Log.i("JMInfo", "체크 원투 JMInfoEnv.INFO_DEVICE_DENSITY = " + JMInfoEnv.INFO_DEVICE_DENSITY);

        // Tablets use their own density from JMInfoEnv and shrink every size by a further 0.8
        // before that density is applied.
        if (JMInfoUtils.isTablet(context)) {

            // 태블릿
            density = JMInfoEnv.INFO_DEVICE_DENSITY_TABLET;
            Log.i("JMInfo", "체크 원투 이건 태블릿이다! density = " + density);


            sublayout_width *= 0.8f;
            sublayout_height *= 0.8f;

            sublayout_adimageview_witdh *= 0.8f;
            sublayout_adimageview_height *= 0.8f;

            sublayout_today_height *= 0.8f;
            // 오늘보지 않기 사이즈
            sublayout_today_Button_width *= 0.8f;
            sublayout_today_Button_height *= 0.8f;

            sublayoit_xButton_font *= 0.8f;
            sublayout_today_font *= 0.8f;


        } else {
            // 폰

            Log.i("JMInfo", "체크 원투 이건 폰이다.! density = " + density);
        }

        // A tablet density of zero or less falls back to the device density.
        if (density <= 0) {

            density = JMInfoEnv.INFO_DEVICE_DENSITY;
        }


        // 이건 사이즈에 대한 것
        if (density > 0) {

            // A device density of exactly 1 is replaced by 2.8, so a 310 dp box becomes 868 px
            // wide.
            if (JMInfoEnv.INFO_DEVICE_DENSITY == 1) {
                density = 2.8f;
            }

            sublayout_width *= density;
            sublayout_height *= density;

            sublayout_adimageview_witdh *= density;
            sublayout_adimageview_height *= density;

            // 광고 X 버튼사이즈
            sublayout_xButton_width *= density;
            sublayout_xButton_height *= density;
            sublayout_xButton_margin_top *= density;
            sublayout_xButton_margin_bottom *= density;
            sublayout_xButton_margin_left *= density;
            sublayout_xButton_margin_right *= density;

            today_margin_left *= density;
            today_margin_right *= density;

            sublayout_today_height *= density;

            // 오늘보지 않기 사이즈
            sublayout_today_Button_width *= density;
            sublayout_today_Button_height *= density;

            sub_layout_padding *= density;


            sublayoit_xButton_font *= density;
            sublayout_today_font *= density;
        }


        // The X padding is added after scaling, so it stays 5 px at any density.
        sublayout_xButton_width += sublayout_xButton_padding;
        sublayout_xButton_height += sublayout_xButton_padding;

    }
    public void onNewConfiguration(Configuration newConfig) {

        // Call from the host's onConfigurationChanged. Orientations other than portrait and
        // landscape keep the previous isPortrait, but the sizes are still computed again and
        // applied.
        if (newConfig == null) {
            return;
        }

        int screenOrientation = newConfig.orientation;

        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        }


        // 화면 조정용 상수 값들을 세팅하는 부분.
        setLayoutSize();
        // 세팅된 값들을 실제 레이아웃에 적용한다.
        sublayoutSizeChange();


        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "정보확인 screenOrientation = " + (isPortrait ? "Portrait" : "Landscape"));

        }
    }

    private ENUM_JMAD enum_jmad;

    private void sublayoutSizeChange() {

        // Reads the enum_jmad field set by setADType. Install and 4:3 boxes are centred at the
        // computed size, and the not-today row follows their width. The slide type spans the full
        // width at the bottom.
        if (sub_layout == null) {
            return;
        }


        if (enum_jmad == ENUM_JMAD.e_install) { // 인스톨일때


            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) sublayout_width, (int) sublayout_height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            sub_layout.setLayoutParams(layoutParams);


            if (todayLayout != null) {
                // 뷰의 attributes를 얻어와서 체인지한다.
                RelativeLayout.LayoutParams todayLayoutParams = (RelativeLayout.LayoutParams) todayLayout.getLayoutParams();
                if (todayLayoutParams != null) {
                    todayLayoutParams.width = (int) sublayout_width;
                    todayLayout.setLayoutParams(todayLayoutParams);

                }
            }


        } else if (enum_jmad == ENUM_JMAD.e_rectangle_16_2) { // 슬라이드 광고일때


            float sub_layout_height2 = 0;
            try {
                // The height comes from JMInfoUtils. If that call throws, the height stays 0.
                sub_layout_height2 = JMInfoUtils.getSlideADHeight(isPortrait);
                String msg = String.format(Locale.KOREAN, "e_rectangle_16_2 w = %d h = %f", JMInfoEnv.INFO_DEVICE_WIDTH, sub_layout_height2);
                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, (int) sub_layout_height2);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            sub_layout.setLayoutParams(layoutParams);


        } else { // 4:3


            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) sublayout_width, (int) sublayout_height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            sub_layout.setLayoutParams(layoutParams);


            if (todayLayout != null) {
                // 뷰의 attributes를 얻어와서 체인지한다.
                RelativeLayout.LayoutParams todayLayoutParams = (RelativeLayout.LayoutParams) todayLayout.getLayoutParams();
                if (todayLayoutParams != null) {
                    todayLayoutParams.width = (int) sublayout_width;
                    todayLayout.setLayoutParams(todayLayoutParams);

                }
            }

        }


    }



    private String currentPackage;

    /**
     * Starts the saved force run when the current run ends, whether the worker or the countdown
     * thread reports the end. Without a pending force request it does nothing.
     */
    private JMInfoInnerThreadListener jmInfoInnerThreadListener = new JMInfoInnerThreadListener() {
        @Override
        public void finishInnerThread(String sectionNumber, int showCount, boolean isXButton) {
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "finishInnerThread section = " + sectionNumber + " 자체 종료.");
            }
            if (isShowAD_foce) {
                isShowAD_foce = false;
                showAD(sectionNumber, showCount, isXButton);
            }
        }
    };

    /**
     * The order of steps matters: jmInfoUtils must exist before initJMInfoDownUtil hands it on,
     * and the package receiver is registered early with the given context.
     */
    public JMInfoADView(Context activity) {

        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoADView 생성자 호출");
        }

        context = activity;

        initRequester();

        initArchive();

        initJMInfoPackageReceiver();

        initVariable();

        // Runs on the UI thread after the last auto-dismissed ad of a run has closed. It resets
        // the per-run modes and then reports the end of the run.
        autoDismissCheckListener = new AutoDismissCheckListener() {
            @Override
            public void finishAutoDismissThread() {

                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "finishAutoDismissThread");
                }

                mode_ransec = false;
                notTodayShow = false;


                if (jmAdViewListener != null) {
                    jmAdViewListener.finishLastADThread(dismissSectionNumber, userRequestFinish);
                }

                if (jmInfoInnerThreadListener != null) {
                    jmInfoInnerThreadListener.finishInnerThread(section_, showADCount_, showXButton_);
                }


            }


        };

        if (context != null) {

            setUserDeviceInfo(context);
            setLayoutSize();

            jmInfoUtils = new JMInfoUtils(context);
            jmInfoPref = JMInfoPref.getInstance(context);
        }
        jmInfoDataBase = JMInfoDataBase.getInstance(context);
        // Clears the not-today records of an earlier day before any ad is shown. It does nothing
        // if the preference store was not created because the context was null.
        checkDate();
        // The code that posts to the UI thread relies on activity, so the context must be an
        // Activity; otherwise activity and rootViewGroup stay null.
        rootGroupChange(activity);


        initJMInfoDownUtil();


    }

    /**
     * When a slide load finishes, this releases the busy flag and replays the latest getSlideAD
     * call that was queued in the meantime.
     */
    private JMSlideViewListener jmSlideViewListener = new JMSlideViewListener() {
        @Override
        public void slideViewLoadComplete() {

            isSlideViewStart = false;
            if (isSlideViewQue) {
                isSlideViewQue = false;
                getSlideAD(tempViewGroup2, tempBoolean);

            }
        }
    };


    /**
     * True once getAD has stored a non-empty list, or when the shared archive already reports
     * ready data. Without it the worker ends at once and shows a toast.
     */
    private boolean adListReady = false;
    /**
     * Monitor shared by the worker's wait and the notifyAll in loadNextAD.
     */
    private Object adShowObj = new Object();

    private void rootGroupChange(Context activity) {

        // Only an Activity gives a window. Its decor view becomes the parent of every overlay this
        // class adds.
        if (activity instanceof Activity) {

            Activity hostActivity = (Activity) activity;
            this.activity = hostActivity;
            Window window = hostActivity.getWindow();

            View decorView = window.getDecorView();
            if (decorView instanceof ViewGroup) {

                ViewGroup rootView = (ViewGroup) decorView;
                rootViewGroup = rootView;

            }

        }


    }

    /**
     * Runs on its own thread, started by threadAutoDismiss for each auto-dismissed ad. Each second
     * it updates the label on the UI thread, and it checks autoDismissBreak every 10 ms, so a
     * break stops the count within about 10 ms. The dismiss itself is posted to the UI thread.
     */
    Runnable autoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: a count of 3 shows 3, 2 and 1, one second apart. After that the leftover
            // milliseconds are slept.
            if (autoDismissThreadCount > 0) {

                for (int m = autoDismissThreadCount; m > 0; m--) {


                    final int m2 = m;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            String supportText = String.format(Locale.KOREAN, adSupportText, m2);
                            if (adSupportTextView != null) {
                                adSupportTextView.setText(supportText);

                            }
                        }
                    });
                    for (int n = 0; n < 100; n++) {

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (autoDismissBreak) {
                            break;
                        }

                    }

                    if (autoDismissBreak) {
                        break;
                    }

                }
            }

            // After a break the leftover sleep is skipped, so the final step runs at once.
            if (!autoDismissBreak) {
                if (autoDismissThreadCount_Ex > 0) {
                    try {
                        Thread.sleep(autoDismissThreadCount_Ex);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            //위에서 정상혹은 비정상으로 brake 해도 최종적으로 광고 삭제해 줘야 해서 밑에 코드가 필요함.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read before the dismiss, which lets the worker go on to the next ad.
                    final boolean lastAD = dismissADNumber == -1;

                    // After a break, the force dismiss that set the flag has already removed the
                    // ad, so this step only resets the flag.
                    if (!autoDismissBreak) {
                        dismissADLayout(false);
                    }
                    autoDismissBreak = false;


                    // Only the section's last ad ends the run here; otherwise the worker ends it.
                    if (autoDismissCheckListener != null && lastAD) {
                        autoDismissCheckListener.finishAutoDismissThread();
                    }
                }
            });
        }
    };

    private ProgressDialog progressDialog;
    private RelativeLayout progressView;

    /**
     * autoDismissThreadCount_Ex keeps its default of 0, so the default countdown lasts exactly
     * five seconds.
     */
    private void initVariable() {
        // 기본값이 5초후 종료.
        autoDismissTime = 5000;
        autoDismissThreadCount = 5;

        // Kept in a field and logged; addNotTodayLayout generates a new id for each button it
        // builds.
        buttonNotTodayID = JMInfoUtils.generateViewId();
        Log.i("JMInfo", "오늘은 안보여줄거야 buttonNotTodayID = " + buttonNotTodayID);
    }

    private void initJMInfoDownUtil() {

        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoADView initJMInfoDownUtil");
        }
        // Receives jmInfoUtils, so it must be created after the constructor has built that helper.
        jmInfoDownUtil = new JMInfoDownUtil(context);
        jmInfoDownUtil.setJMInfoUtils(jmInfoUtils);


    }

    public void resetNotToday() {
        // Clears both stores: the whole-day flag used for divide 1 and the per-ad exclusions used
        // otherwise.
        if (jmInfoPref != null) {
            jmInfoPref.setDontShowToday(false);
        }
        if (jmInfoDataBase != null) {
            jmInfoDataBase.deleteAllHistory();
        }
    }

    private void checkDate() {
        Log.i("JMInfo", "checkDate 날짜 체크!");

        // Both stores are needed; without them no date is saved and nothing is cleared.
        if (jmInfoPref == null || jmInfoDataBase == null) {
            return;
        }

       /*오늘 날짜 획득.*/
        int saveToday = jmInfoPref.getToday();

        int today = JMInfoUtils.getDate();

        Log.i("JMInfo", "saveToday = " + saveToday + " today = " + today);

        // Compares the saved date with JMInfoUtils.getDate as plain integers. When the saved value
        // is smaller, the not-today data of that earlier date is cleared. The current date is
        // saved in both cases.
        if (saveToday < today) {

            jmInfoPref.setDontShowToday(false);
            jmInfoDataBase.deleteAllHistory();
            Log.i("JMInfo", "deleteAllHistory is called 전부 삭제 됨.");

        }
        jmInfoPref.setToday(today);

        Log.i("JMInfo", today + " 날짜가 저장 됨.");


    }

    public boolean dismissADLayout(boolean isForceFinish) {



        // A force finish marks the run as ended before anything is removed, and its own loadNextAD
        // wakes the worker so it can leave the loop. A normal dismiss clears userRequestFinish, so
        // the run is reported as a natural end.
        if (isForceFinish) {

            adThreadForceFinish();

        } else {
            userRequestFinish = false;
        }


        boolean result = false;
        try {
            result = removeADLayout(rootViewGroup, TAG_JMINFO_AD);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dismiss is reported only when an ad overlay was really removed. Clearing
        // force_ransec here lets the next ad show its X button and not-today row again.
        if (result) {

            if (jmAdViewListener != null) {
                jmAdViewListener.ad_dismissAD(dismissSectionNumber, dismissADNumber, autoDismiss);
            }

            if (force_ransec) {

                force_ransec = false;
            }


        }

        // Stops a running countdown so it cannot close the next ad or wake the worker a second
        // time. The countdown's final step resets this flag later.
        if (userRequestFinish) {
            if (autoDismiss) {
                autoDismissBreak = true;
            }
        }
        // 카운트 다운 쓰레드 돌고 있다가 광고를 삭제하는 경우라면 무한으로 쓰레드가 루핑하거나 새로운 광고를 깨우는 경우가 발생하여 브레이크 하지 않으면 안됨.


        if (result) {

            // The worker is woken only when an ad was actually removed, so a dismiss with nothing
            // on screen leaves the worker waiting.
            if (isShowAD) {

                loadNextAD();
                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "loadNextAD() is called");
                }
            }
        }


        return result;


    }


    private void showADLoadingProgress() {

        // 프로그래그 표시를 안한다.
        if (!showADLoading_) {
            return;
        }


        if (activity == null && rootViewGroup == null) {
            return;
        }

        // The overlay is built once and reused for every later load.
        if (progressView == null) {

            progressView = new RelativeLayout(context);
            // Consumes every touch, so the screen under the overlay cannot be used while loading.
            progressView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    return true;
                }
            });
            progressView.setBackgroundColor(color_loadingBackground);
            progressView.setTag(TAG_JMINFO_PROGRESS);
            progressView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));

            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);

            float wid = 100;

            try {
                // 100 dp expressed in pixels. A density of 0 gives 0 and falls back to 100 px.
                wid = JMInfoEnv.INFO_DEVICE_DENSITY * 100;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (wid <= 0) {
                wid = 100;
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) wid, (int) wid);
            // 중앙에 위치 시킨다.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(params);

            progressView.addView(progressBar);

        }


        boolean haveProgress = false;

        View v = checkHaveView(rootViewGroup, TAG_JMINFO_PROGRESS);
        if (v != null) {
            haveProgress = true;
        }
        // The reused overlay may still be attached. Removing it first keeps only one loading
        // overlay and avoids adding a view that already has a parent.
        if (haveProgress) {
            removeADLayout(rootViewGroup, TAG_JMINFO_PROGRESS);
        }

        rootViewGroup.addView(progressView);

    }

    private void dismissADLoadingProgress() {
        // 광고 삭제 되서 프로그래스바 삭제하지.
        removeADLayout(rootViewGroup, TAG_JMINFO_PROGRESS);

        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "dismissADLoadingProgress isShowAD = " + isShowAD);
        }
    }


    private void loadNextAD() {


        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "loadNextAD start");
        }

        // The wait flag is cleared under the monitor before notifyAll. A worker that checks the
        // flag later therefore finds it false and does not wait.
        synchronized (adShowObj) {
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "loadNextAD synchronized");
            }

            adShowWait = false;
            try {
                adShowObj.notifyAll();
                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "loadNextAD notifyAll");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "loadNextAD end");
        }

    }


    /**
     * Scans every child and returns the last one whose Integer tag matches, or null if none does.
     * Children with other tags or no tag are ignored.
     */
    private View checkHaveView(ViewGroup ad_layout_, int tag) {


        if (ad_layout_ == null) {
            return null;
        }
        int childCount = ad_layout_.getChildCount();
        View result = null;
        if (childCount > 0) {

            for (int i = 0; i < childCount; i++) {
                View child = null;
                try {
                    child = ad_layout_.getChildAt(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (child != null) {
                    Object viewTag = null;
                    try {
                        viewTag = child.getTag();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (viewTag != null && viewTag instanceof Integer) {

                        if (JMInfoEnv.MODE_LOG) {
                            Log.i("JMInfo", "checkHaveView viewTag =  " + viewTag.toString());
                        }
                        int childTag = (Integer) viewTag;

                        if (childTag == tag) {

                            if (JMInfoEnv.MODE_LOG) {
                                Log.i("JMInfo", "checkHaveView i have view");
                            }
                            result = child;
                        }
                    }
                }

                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "checkHaveView for i = " + i);
                }
            }

        }

        return result;

    }

    /**
     * Removes one matching child and returns true, or returns false when the parent is null or no
     * child matches.
     */
    private boolean removeADLayout(ViewGroup ad_layout_, int tag) {

        if (ad_layout_ == null) {
            return false;
        }

        boolean result = false;

        View v = checkHaveView(ad_layout_, tag);
        if (v != null) {
            result = true;
            ad_layout_.removeView(v);
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "removeADLayout remove view");
            }
        }

        return result;
    }

    public boolean isShowingADView() {

        // True while an ad overlay is attached to the decor view.
        if (rootViewGroup == null) {
            return false;
        }

        boolean result = false;

        View v = checkHaveView(rootViewGroup, TAG_JMINFO_AD);
        if (v != null) {
            result = true;
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "removeADLayout remove view");
            }
        }

        return result;
    }

    private void setADBackgroundColor(int backgroundColor) {

        // Recolours each direct child of rootViewGroup that is tagged as an ad overlay.
        int rootChildCount = rootViewGroup.getChildCount();

        if (rootChildCount > 0) {

            for (int i = 0; i < rootChildCount; i++) {

                View ch = rootViewGroup.getChildAt(i);
                Object tag = ch.getTag();
                if (tag != null && tag instanceof Integer) {
                    Integer childTag = (Integer) tag;
                    if (childTag == TAG_JMINFO_AD) {


                        try {
                            ch.setBackgroundColor(backgroundColor);
                            if (JMInfoEnv.MODE_LOG) {
                                Log.i("JMInfo", "setADBackgroundColor change background i = " + i);
                            }
                        } catch (Exception e) {
                            if (JMInfoEnv.MODE_LOG) {
                                Log.e("JMInfo", "setADBackgroundColor error change background i = " + i);
                            }
                            e.printStackTrace();
                        }
                    }
                }

                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "setADBackgroundColor background i = " + i);
                }

            }
        }

    }

    private void showADLayout(boolean canTouch, ENUM_TRANSPERANCY enum_t, ENUM_JMAD enum_jmad, String imagePath, BeanJMInfoList jmInfo_) {

        // Runs on the UI thread from the download callback. It builds and attaches the overlay,
        // starts the countdown when it applies, and reports the impression.
        if (rootViewGroup == null) {
            return;
        }


        ad_layout = new RelativeLayout(context);

        ad_layout.setTag(TAG_JMINFO_AD);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT);

        ad_layout.setLayoutParams(layoutParams);


        // Any other transparency value leaves the overlay without a background here, and
        // setInnerAD may still set one for the ad type.
        if (enum_t == ENUM_TRANSPERANCY.e_t100) {

            ad_layout.setBackgroundColor(Color.parseColor("#00000000"));


        } else if (enum_t == ENUM_TRANSPERANCY.e_t50) {

            ad_layout.setBackgroundColor(Color.parseColor("#7F000000"));


        } else if (enum_t == ENUM_TRANSPERANCY.e_t0) {

            ad_layout.setBackgroundColor(Color.parseColor("#FF000000"));


        } else if (enum_t == ENUM_TRANSPERANCY.e_t80) {

            ad_layout.setBackgroundColor(Color.parseColor("#CC000000"));


        }

        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "showADLayout touchable is " + canTouch);
        }
        // The worker's download callback passes false, so touches on the dimmed area are
        // swallowed. With true, a touch anywhere on the overlay dismisses the ad.
        if (!canTouch) {
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "showADLayout is not touchable");
            }
            ad_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // 광고를 클릭하면 삭제가 되기 때문에 동기화 문제?가 생길수 있다. 그래서 클릭해도 아무일이 일어나지 않도록 하면 된다.
                    return true;
                }
            });
        } else {


            ad_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override

                public boolean onTouch(View view, MotionEvent motionEvent) {


                    dismissADLayout(false);

                    return true;
                }
            });


        }

        // 슬라이드 형태의 광고는 터치를 아래로 넘긴다.
        if (enum_jmad == ENUM_JMAD.e_rectangle_16_2) {
            // The slide type replaces that listener with one that returns false, so touches reach
            // the app below.
            ad_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    return false;
                }
            });
        }

        // Builds sub_layout, the X button and the optional rows inside ad_layout before ad_layout
        // is attached.
        setInnerAD(enum_jmad, ad_layout, imagePath, jmInfo_);


        // 이전 AD_LAYOUT이 있나 확인후 삭제
        boolean isHaveAD = false;

        // A leftover overlay is removed first, so the new ad replaces the one on screen instead of
        // stacking on it.
        View v = checkHaveView(rootViewGroup, TAG_JMINFO_AD);
        if (v != null) {
            isHaveAD = true;
        }
        if (isHaveAD) {
            removeADLayout(rootViewGroup, TAG_JMINFO_AD);
        }

        rootViewGroup.addView(ad_layout);


        int adNumber = jmInfo_.getInfo_adindex();
        int pindex_ = jmInfo_.getInfo_pindex();

        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "광고를 보입니다. adindex = " + adNumber);

        }


        // In countdown mode, showTimeView decides whether the label is hidden. The countdown
        // thread then closes this ad when the time runs out.
        if (autoDismiss) {


            if (showTimeView) {
                showTimeView = false;
                //광고 초단위 보여주는 아이콘
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adSupportTextView.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adSupportTextView.setVisibility(View.VISIBLE);
                    }
                });
            }

            threadAutoDismiss();
        }
        try {
            // Reports the impression with the ad's pindex through a new requester.
            showReq(pindex_, adNumber);
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "Log 광고 요청했음 a=" + adNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jmAdViewListener != null) {
            jmAdViewListener.ad_showAD(jmInfo_);
        }

    }

    private void threadAutoDismiss() {

        // Starts a new thread for each ad, which runs autoDismissRunnable.
        autoDismissThread = new Thread(autoDismissRunnable);
        autoDismissThread.start();
    }

    private void slideLayoutChanger() {

        // Moves the slide layout from its current parent into tempViewGroup and sizes it from
        // tempWidth and tempHeight. It does nothing until a slide load has stored both.
        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "!!!!!!!!!! slideLayoutChanger");
        }


        if (tempViewGroup != null && tempSlideLayout != null) {

            ViewGroup parentView = (ViewGroup) tempSlideLayout.getParent();

            if (parentView != null) {
                parentView.removeView(tempSlideLayout);
                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "JMInfoSlide parentView 에서 제거 완료.");
                }
            }

            changeSlide(tempViewGroup, tempSlideLayout, true);

        }
    }

    private void setInnerAD(ENUM_JMAD enum_jmad, ViewGroup ad_layout_, String imagePath, final BeanJMInfoList jmInfo_) {


        // Builds a new sub_layout for every ad. The field then points at the box on screen, which
        // sublayoutSizeChange and addNotTodayLayout use.
        sub_layout = new RelativeLayout(context);
        ImageView adInnerImageView = new ImageView(context);


        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adInnerImageView.setLayoutParams(imageLayoutParams);
        adInnerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


        // The image is looked up in the archive by the name that the download reported.
        Drawable bitmapDrawable = jmInfoADArchive.getADImage(imagePath);

        adInnerImageView.setImageDrawable(bitmapDrawable);

        sub_layout.addView(adInnerImageView);

        adInnerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click URL. When it equals the sentinel, the handler stops after reporting
                // the click and calling the listener.
                String intent = jmInfo_.getInfo_mclick_url();

                final int adNumber = jmInfo_.getInfo_adindex();
                int pindex_ = jmInfo_.getInfo_pindex();
                if (jmInfoRequest != null) {
                    try {
                        clickReq(pindex_, adNumber);
                        if (JMInfoEnv.MODE_LOG) {
                            Log.i("JMInfo", "Log 클릭 요청했음 a=" + adNumber);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (jmAdViewListener != null) {
                    jmAdViewListener.ad_clickedAD(jmInfo_);
                }

                if (intent != null) {

                    if (JMInfoEnv.MODE_LOG) {
                        Log.i("JMInfo", "url!=null");
                    }
                    // 커스텀으로 하게 되면 이미지 클릭시 무조건 호출이 되기 때문에, 밑에 인터페이스를 호출하는 부분에서 보내준 값이 있다면 인터페이스로 동작하게 한다.
                    if (intent.equals(customClick)) {
                        if (JMInfoEnv.MODE_LOG) {
                            Log.i("JMInfo", "customClick");
                        }
                        return;
                    }

                }


                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "intent = " + intent);
                }

                // Opens the URL with a browsable VIEW intent. A failure, for example when no app
                // can handle the URL, is reported through ad_clickError with the exception
                // message.
                if (!customClickAble) {
                    try {
                        Intent intentActivity = new Intent();
                        intentActivity.setAction(Intent.ACTION_VIEW);
                        intentActivity.addCategory(Intent.CATEGORY_BROWSABLE);
                        intentActivity.setData(Uri.parse(intent));
                        context.startActivity(intentActivity);

                    } catch (Exception e) {
                        e.printStackTrace();
                        String msg = null;

                        try {
                            msg = e.getMessage();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        if (JMInfoEnv.MODE_LOG) {
                            Log.e("JMInfo", "error = " + msg);
                        }
                        if (jmAdViewListener != null) {
                            jmAdViewListener.ad_clickError(msg);
                        }

                    }
                }

            }
        });



        /* 안드로이드 4.2 미만에는 View.generateViewId 가 없어서 따로 처리한다. */
        int buildVersion = Build.VERSION.SDK_INT;
        String msg_ = null;

        // Below API 17 View.generateViewId is missing, so JMInfoUtils supplies the ids. The ids
        // let the RelativeLayout rules below refer to these views.
        if (buildVersion < 17) { // 4.2버전보다 아래일때.

            try {
                int imageViewId = JMInfoUtils.generateViewId();
                adInnerImageView.setId(imageViewId);
                int subLayoutId = JMInfoUtils.generateViewId();
                sub_layout.setId(subLayoutId);

            } catch (Exception e) {
                e.printStackTrace();
                try {
                    msg_ = e.getMessage();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (JMInfoEnv.MODE_LOG) {


                    Log.e("JMInfo", "under api 17 generateViewId msg = " + msg_);
                }
            }
        } else {
            try {
                adInnerImageView.setId(View.generateViewId());
                sub_layout.setId(View.generateViewId());


            } catch (Exception e) {
                e.printStackTrace();
                try {
                    msg_ = e.getMessage();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (JMInfoEnv.MODE_LOG) {


                    Log.e("JMInfo", "above api 17 generateViewId msg = " + msg_);
                }
            }

        }

        // Applies the size for the current ad type to the new sub_layout.
        sublayoutSizeChange();


        // 부모에 auto 다이얼로그 초단위 보여주는 view 추가
        ad_layout_.addView(sub_layout);

        // The label starts at the full number of seconds; the countdown thread overwrites it every
        // second.
        if (autoDismiss) {
            adSupportTextView = new TextView(context);

            adSupportTextView.setBackgroundColor(Color.parseColor("#ffffff"));
            adSupportTextView.setPadding(4, 4, 4, 4);

            String msg = String.format(Locale.KOREAN, adSupportText, autoDismissThreadCount);
            adSupportTextView.setText(msg);
            adSupportTextView.setTypeface(Typeface.DEFAULT);
            adSupportTextView.setTextColor(Color.BLACK);
            adSupportTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adSupportTextSize);

        }


        // adCustom_xButton true 인데 ID값이 없으면 원상태로 복귀
        if (adCustom_xButton && xButtonID <= 0) {
            adCustom_xButton = false;
        }


        // x버튼 버튼 생성 DismissLayout에서 안보인다면 같이 동요됨.
        xButton = new Button(context);
        xButton.setLayoutParams(new RelativeLayout.LayoutParams((int) sublayout_xButton_width, (int) sublayout_xButton_height));

        if (adCustom_xButton) {
            xButton.setBackgroundResource(xButtonID);
            xButton.setGravity(Gravity.CENTER);
            if (JMInfoEnv.MODE_LOG) {

                Log.i("JMInfo", "adCustom_xButton");
            }
        } else {
            xButton.setText("X");
            xButton.setPadding(0, 0, 0, 0);
            xButton.setGravity(Gravity.CENTER);
            xButton.setTextColor(Color.parseColor("#ffffff"));
            xButton.setBackgroundColor(Color.parseColor("#40000000"));

            xButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sublayoit_xButton_font);
            xButton.setTypeface(Typeface.DEFAULT_BOLD);

            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "no adCustom_xButton");
            }
        }

        int xButtonLayoutWidth = 0;
        int xButtonLayoutHeight = 0;


        // Hit area of the X button: the button plus its margins. At density 3 that is 74 + 21 + 21
        // = 116 px square.
        xButtonLayoutWidth = (int) sublayout_xButton_width + (int) sublayout_xButton_margin_left + (int) sublayout_xButton_margin_right;
        xButtonLayoutHeight = (int) sublayout_xButton_height + (int) sublayout_xButton_margin_top + (int) sublayout_xButton_margin_bottom;


        RelativeLayout.LayoutParams adXbutton_layoutParams = new RelativeLayout.LayoutParams(xButtonLayoutWidth, xButtonLayoutHeight);

        xButtonOutLayout = new RelativeLayout(context);
        xButtonOutLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        xButtonOutLayout.addView(xButton);
        RelativeLayout.LayoutParams xButtoninnerLayoutParams = (RelativeLayout.LayoutParams) xButton.getLayoutParams();
        xButtoninnerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        xButton.setLayoutParams(xButtoninnerLayoutParams);

        // The button itself does not take clicks, so taps reach the click listener of
        // xButtonOutLayout.
        xButton.setClickable(false);
        int sublayout_Id = adInnerImageView.getId();


        if (JMInfoEnv.MODE_LOG) {

            Log.i("JMInfo", "sub_layout id = " + sublayout_Id);
        }

        // Install and 4:3 ads get a light box on a dimmed overlay. The slide type gets a black
        // strip on a clear overlay. isCustomBackground keeps the caller's transparency in each
        // case.
        if (enum_jmad == ENUM_JMAD.e_install) {

            sub_layout.setBackgroundColor(Color.parseColor("#e1e1e1"));

            if (ad_layout != null) {
                if (!isCustomBackground) {
                    ad_layout.setBackgroundColor(Color.parseColor("#CC000000"));
                }


            }


            sub_layout.setPadding((int) sub_layout_padding, (int) sub_layout_padding, (int) sub_layout_padding, (int) sub_layout_padding);
            sub_layout.addView(xButtonOutLayout);
            adXbutton_layoutParams.addRule(RelativeLayout.ALIGN_TOP, sublayout_Id);

            // When the not-today row is shown below the box, the countdown label is not attached
            // to the overlay.
            if (notTodayShow || mode_ransec) {
                addNotTodayLayout(ad_layout_ , mode_ransec);
            } else {


                if (autoDismiss) {
                    //ADSupportTextView
                    if (adSupportTextView != null) {
                        ad_layout_.addView(adSupportTextView);

                        RelativeLayout.LayoutParams adSupportTextView_layoutParams = new RelativeLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        int subLayoutID = sub_layout.getId();
                        adSupportTextView_layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        adSupportTextView_layoutParams.addRule(RelativeLayout.BELOW, subLayoutID);
                        adSupportTextView.setLayoutParams(adSupportTextView_layoutParams);

                    }
                }
            }


        } else if (enum_jmad == ENUM_JMAD.e_rectangle_16_2) {

            sub_layout.setBackgroundColor(Color.parseColor("#000000"));

            if (ad_layout != null) {
                if (!isCustomBackground) {
                    ad_layout.setBackgroundColor(Color.parseColor("#00000000"));
                }

            }

            sub_layout.setPadding(0, 0, 0, 0);
            sub_layout.addView(xButtonOutLayout);
            adXbutton_layoutParams.addRule(RelativeLayout.ALIGN_TOP, sublayout_Id);

            // For the slide type the label sits at the right edge, above the strip.
            if (autoDismiss) {

                if (adSupportTextView != null) {
                    ad_layout_.addView(adSupportTextView);
                    RelativeLayout.LayoutParams adSupportTextView_layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    adSupportTextView_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    sublayout_Id = sub_layout.getId();
                    adSupportTextView_layoutParams.addRule(RelativeLayout.ABOVE, sublayout_Id);
                    adSupportTextView.setLayoutParams(adSupportTextView_layoutParams);
                }

            }

        } else {
            // 4:3 BG


            sub_layout.setBackgroundColor(Color.parseColor("#e1e1e1"));

            if (ad_layout != null) {
                if (!isCustomBackground) {
                    ad_layout.setBackgroundColor(Color.parseColor("#CC000000"));
                }

            }


            sub_layout.setPadding((int) sub_layout_padding, (int) sub_layout_padding, (int) sub_layout_padding, (int) sub_layout_padding);


            sub_layout.addView(xButtonOutLayout);
            adXbutton_layoutParams.addRule(RelativeLayout.ALIGN_TOP, sublayout_Id);


            if (notTodayShow || mode_ransec) {
                addNotTodayLayout(ad_layout_, mode_ransec);
            } else {


                if (autoDismiss) {
                    // ADSupportTextView
                    if (adSupportTextView != null) {
                        ad_layout_.addView(adSupportTextView);
                        RelativeLayout.LayoutParams adSupportTextView_layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        int subLayoutID = sub_layout.getId();
                        adSupportTextView_layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        adSupportTextView_layoutParams.addRule(RelativeLayout.BELOW, subLayoutID);
                        adSupportTextView.setLayoutParams(adSupportTextView_layoutParams);

                    }
                }

            }
        }


        // The X area is aligned with the top-right corner of the ad image.
        adXbutton_layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, sublayout_Id);
        xButtonOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (jmAdViewListener != null) {
                    jmAdViewListener.ad_xbuttonClicked();
                }
                // The ad is dismissed first, and the not-today choice for it is stored afterwards.
                dismissADLayout(false);

                // Divide 1 hides the whole section for the day through the preference. Divide 2
                // and CUSTOM_SHOW_NOT_TODAY exclude only this ad's index through the database.
                if (notTodayButtonState) {
                    // 광고를 저장한다.
                    if (notTodayDivideInt == 1) {
                        if (jmInfoPref != null) {
                            jmInfoPref.setDontShowToday(true);
                        }
                    } else if (notTodayDivideInt == 2) {
                        if (jmInfoDataBase != null) {
                            jmInfoDataBase.putExceptAD(notTodayADIndexInt);
                        }
                    } else if (notTodayDivideInt == CUSTOM_SHOW_NOT_TODAY) {
                        if (jmInfoDataBase != null) {
                            jmInfoDataBase.putExceptAD(notTodayADIndexInt);
                        }
                    }

                    if (JMInfoEnv.MODE_LOG) {

                        Log.i("JMInfo", "오늘만 보지 않기 데이터 저장 완료");
                    }
                }


            }
        });

        xButtonOutLayout.setLayoutParams(adXbutton_layoutParams);


        // force_ransec is checked after showXButton, so it hides the button even when the server
        // asked for one.
        if (showXButton) {

            xButtonOutLayout.setVisibility(View.VISIBLE);

        } else {
            xButtonOutLayout.setVisibility(View.GONE);
        }

        // 랜덤 강제 등을 하는 경우에는 아에 X 버튼 안보이게.
        if (force_ransec) {
            xButtonOutLayout.setVisibility(View.GONE);
        } else if (showXButton) {
            xButtonOutLayout.setVisibility(View.VISIBLE);
        }


    }

    private void addNotTodayLayout(ViewGroup ad_layout , boolean tempADRansec) {

        // 강제 랜덤 에 대한 처리.
        if(force_ransec) {
            // Builds the not-today row: a toggle button with a label, placed below sub_layout at
            // the box's width. With force_ransec set, no row is added.
            return;
        }

        todayLayout = new RelativeLayout(context);
        ad_layout.addView(todayLayout);

        // The toggle starts off for each new ad, so a choice made on the previous ad is not
        // carried over.
        notTodayButtonState = false;
        notTodayDivideInt = 0;
        notTodayADIndexInt = 0;

        Button button = new Button(context);

        int setButtonID = JMInfoUtils.generateViewId();
        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "setButtonID = " + setButtonID);
        }
        button.setId(setButtonID);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (jmAdViewListener != null) {
                    jmAdViewListener.ad_notTodayShowClicked(jmInfoList);
                }

                if (jmInfoList == null) {
                    return;
                }

                Button thiz = (Button) view;

                // The divide and index come from jmInfoList, the ad that the worker set as current
                // when this ad was shown.
                notTodayDivideInt = jmInfoList.getInfo_divide();


                // Outside ran-sec mode the divide is replaced by CUSTOM_SHOW_NOT_TODAY, so the
                // choice excludes only this one ad.
                if (!tempADRansec) {

                    notTodayDivideInt = CUSTOM_SHOW_NOT_TODAY;
                }


                notTodayADIndexInt = jmInfoList.getInfo_adindex();


                // Each tap flips the state. The custom images or the text labels show which way it
                // is set, and only the state at the time of the X tap is stored.
                if (!notTodayButtonState) {
                    notTodayButtonState = true;

                    if (notTodayButtonCustormizing) {
                        thiz.setBackgroundResource(notTodayResourceID_Clicked);
                    } else {
                        thiz.setText("눌림");
                    }

                } else {

                    // 버튼이 눌렸으면 다시 눌렸을때 원상태로 회귀한다.
                    notTodayButtonState = false;


                    if (notTodayButtonCustormizing) {
                        thiz.setBackgroundResource(notTodayResourceID_not_Click);
                    } else {

                        thiz.setText("안 눌림");
                    }
                }


            }
        });


        todayLayout.setBackgroundColor(Color.parseColor("#e1e1e1"));
        // These params belong to the button. With custom images the button takes the scaled
        // not-today button size; otherwise it wraps its text.
        RelativeLayout.LayoutParams todayLayout_layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        todayLayout_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        todayLayout_layoutParams.setMargins((int) today_margin_left, 0, (int) today_margin_right, 0);

        if (notTodayButtonCustormizing) {


            button.setBackgroundResource(notTodayResourceID_not_Click);

            if (notTodayLayoutBackgroundColor != 0) {
                try {
                    todayLayout.setBackgroundColor(notTodayLayoutBackgroundColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            todayLayout_layoutParams.width = (int) sublayout_today_Button_width;
            todayLayout_layoutParams.height = (int) sublayout_today_Button_height;

            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "sublayout_today_Button_width = " + sublayout_today_Button_width + " sublayout_today_Button_height = " + sublayout_today_Button_height);
            }

        } else {

            button.setTypeface(Typeface.DEFAULT);
            button.setText("안 눌림");
            button.setTextColor(Color.parseColor("#000000"));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, sublayout_today_font);
        }


        button.setLayoutParams(todayLayout_layoutParams);
        todayLayout.addView(button);


        TextView notTodayTextView = new TextView(context);
        RelativeLayout.LayoutParams todayTextLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        notTodayTextView.setLayoutParams(todayTextLayout);

        notTodayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sublayout_today_font);
        notTodayTextView.setTextColor(Color.parseColor("#000000"));
        notTodayTextView.setText("오늘만 보지 않기");
        notTodayTextView.setTypeface(Typeface.DEFAULT);

        if (notTodayButtonCustormizing) {
            if (notTodayTextColor != 0) {

                try {
                    notTodayTextView.setTextColor(notTodayTextColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (notTodayText != null && !notTodayText.trim().equals("")) {
                notTodayTextView.setText(notTodayText);
            }
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) notTodayTextView.getLayoutParams();

        int getButtonID = button.getId();
        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "getButtonID = " + getButtonID);
        }
        // The label sits to the right of the button, which relies on the id set above.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, getButtonID);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        notTodayTextView.setLayoutParams(layoutParams);
        todayLayout.addView(notTodayTextView);


        // The row is as wide as the ad box and sits below it. sublayoutSizeChange updates its
        // width after a configuration change.
        RelativeLayout.LayoutParams layoutParams_ = new RelativeLayout.LayoutParams((int) sublayout_width, (int) sublayout_today_height);

        todayLayout.setLayoutParams(layoutParams_);

        int sublayout_Id = sub_layout.getId();
        layoutParams_.addRule(RelativeLayout.BELOW,sublayout_Id);
        layoutParams_.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * Maps the server's ad type to the layout kind. Example: 1 is install, 2 is 4:3, 3 is the 16:2
     * slide strip, and any other value is 4:3. typeIsInstall is true only for type 1.
     */
    private void setADType(int adTypeNumber) {

        // 1 : 인스톨타입 2: 4:3 광고 3: 16:2 광고
        if (adTypeNumber == 1) {
            enum_jmad = ENUM_JMAD.e_install;
            typeIsInstall = true;
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "인스톨 형태의 광고 typeIsInstall=" + typeIsInstall);
            }
            return;
        } else if (adTypeNumber == 2) { // 4:3
            enum_jmad = ENUM_JMAD.e_rectangle_4_3;
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "4:3 형태의 광고 ");
            }
        } else if (adTypeNumber == 3) {
            enum_jmad = ENUM_JMAD.e_rectangle_16_2;
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "16:2 형태의 광고");
            }

        } else {
/* 디폴트 4:3 */
            enum_jmad = ENUM_JMAD.e_rectangle_4_3;

            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "else 4:3 형태의 광고");
            }

        }
        typeIsInstall = false;
    }


    /**
     * @return 광고 쓰레드가 돌고 있는지 아닌지를 return 한다.
     */
    public boolean checkADThread() {

        // True from the showAD call until the worker has finished.
        return isShowAD;
    }

    private void showAppInstallToast() {


        // The toast appears once until initAppInstallPreferences resets both flags. That reset
        // happens whenever an install-type ad finds its package missing, so the next install can
        // show it again.
        if (jmInfoPref != null && !jmInfoPref.getAppInstall() && !jmInfoPref.getShowToast() && activity != null && showToast) {
            try {
                // Also called from the show thread, so the toast is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, appToastMSG, Toast.LENGTH_LONG).show();
                    }
                });
                jmInfoPref.setAppInstall(true);
                jmInfoPref.setShowToast(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initAppInstallPreferences() {
        // Called when the needed app is missing, so the toast can show again once the app is
        // installed.
        if (jmInfoPref != null) {
            jmInfoPref.setAppInstall(false);
            jmInfoPref.setShowToast(false);
        }
    }


    /**
     * 광고플레이후 광고 종료를 확인하기위한 리스너
     */
    private AutoDismissCheckListener autoDismissCheckListener;

    interface AutoDismissCheckListener {
        void finishAutoDismissThread();
    }


    /**
     * 슬라이드 광고시작 여부를 확인하기 위한 리스너
     */
    private interface JMSlideViewListener {

        void slideViewLoadComplete();
    }


    /**
     * 이미지 광고시작 여부를 확인하기 위한 리스너
     */
    interface JMInfoInnerThreadListener {

        void finishInnerThread(String section, int showCount, boolean showXButton);
    }


    /**
     * Returns a weighted random index into the section's list, or 0 when the list is null, empty
     * or has no positive weight. Each ad index appears in a pool once for every unit of its
     * getInfo_randomnum weight.
     */
    private int getRandomNum(String section) {

        if (JMInfoEnv.MODE_LOG) {

            Log.i("JMInfo", "getRandomNum start");
        }

        ArrayList<Integer> list = new ArrayList<>();
        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "getRandomNum new arrNumber ");

        }
        ArrayList<Integer> addProbability = new ArrayList<>();

        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "getRandomNum new arrProbability ");
        }
        ArrayList<BeanJMInfoList> arrayList = jmInfoADArchive.getADInfo_section(section);


        if (JMInfoEnv.MODE_LOG) {

            Log.i("JMInfo", "getRandomNum new ArrayList<BeanJMInfoList> ");

        }
        int value = 0;

        if (arrayList != null) {

            int size_ = arrayList.size();

            if (size_ > 0) {

                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "getRandomNum ArrayList<BeanJMInfoList> size = " + size_);
                }

                if (JMInfoEnv.MODE_LOG) {

                    Log.i("JMInfo", "getRandomNum arrayList not null");

                }


                for (int i = 0; i < size_; i++) {
                    int a = arrayList.get(i).getInfo_randomnum();
                    if (a > 0) {
                        // 여기서 확률(확률이랑 같은 숫자)을 증폭시켜준다.
                        addProbability.add(a);
                        if (JMInfoEnv.MODE_LOG) {
                            Log.i("JMInfo", "getRandomNum addProbability = " + a + "\n i=" + i);
                        }

                        for (int k = 0; k < a; k++) {

                            // Example: weights 10, 0 and 30 give a pool of 40 entries, 10 holding
                            // index 0 and 30 holding index 2. Index 1 can never be picked.
                            list.add(i);

                        }
                    }
                }


                // No ad with a positive weight: no weighted choice, so 0.
                if (addProbability.isEmpty()) {
                    return value;
                }

                // 최소 확률 값을 구해서 그 값의 5%에 해당하는 랜덤을 돌려야 한다.
                float minN = Collections.min(addProbability);

                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "getRandomNum minN  = " + minN);
                }

                // valN is 500 divided by the smallest weight, truncated. Weights 10 and 30 give 50
                // draws; a smallest weight above 500 gives 0 draws, and 0 is returned.
                int valN =(int) (5.0f/(minN / 100.0f));


                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "getRandomNum valN  = " + valN);
                }

                Random random = new Random();
                int randomNumSize = list.size();

                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "getRandomNum randomNumSize  = " + randomNumSize);
                }

                if (valN > 0) {

                    if (JMInfoEnv.MODE_LOG) {
                        Log.i("JMInfo", "getRandomNum valN >0 ");
                    }

                    // Only the last draw is kept. Each draw picks index i with the chance of its
                    // weight over the total, so with weights 10 and 30 index 0 comes out a quarter
                    // of the time.
                    for (int n = 0; n < valN; n++) {
                        int random_num = random.nextInt(randomNumSize);

                        value = list.get(random_num);
                        // 여기서 value 값이 결정됨.
                    }
                }


                if (JMInfoEnv.MODE_LOG) {

                    Log.i("JMInfo", "getRandomNum 광고의 갯수 = " + size_ + " 연산(n) = " + minN + " value = " + value);
                }

            }
        }


        if (JMInfoEnv.MODE_LOG) {

            Log.i("JMInfo", "getRandomNum = " + value + "    total = " + adCount);
        }


        return value;

    }

    private void showNetworkAlert() {


        // Runs on the UI thread and cannot be cancelled by tapping outside. Each button dismisses
        // the dialog and reports the choice to the listener, which decides whether to call
        // getADList again.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("알림");
                builder.setMessage("네트워크 연결이 원활하지 않습니다.");
                builder.setCancelable(false);

                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (jmAdViewListener != null) {
                            jmAdViewListener.ad_NetWork_Canceled();
                        }

                    }
                });
                builder.setPositiveButton("재시도", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (jmAdViewListener != null) {
                            jmAdViewListener.ad_NetWork_Retry();
                        }
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

    }


    /**
     * Starts a worker thread that shows a section's ads one after another. showCount -1 shows them
     * all, and showXbutton applies when the server sends no X setting. It returns at once; results
     * arrive through JMAdViewListener.
     */
    public void showAD(String section, final int showCount, final boolean showXbutton) {


        // Copies and clears the random flag before any check, so the random choice applies only to
        // this call, even when the call is refused.
        boolean randomTemp = ad_random_boo;


        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "first boolean ad_random_boo = " + ad_random_boo + " randomTemp = " + randomTemp);
        }

        ad_random_boo = false;


        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "second boolean ad_random_boo = " + ad_random_boo + " randomTemp = " + randomTemp);

        }


        // Refuses while a run is active, or while the countdown of a force dismiss has not
        // finished its final step.
        if (isShowAD) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(context, "이미 광고가 호출중입니다.", Toast.LENGTH_SHORT).show();

                }
            });

            return;
        }

        if (autoDismissBreak) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(context, "광고 쓰레드 종료 대기 중입니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();

                }
            });

            return;
        }


        // Worker body. For each ad it decides whether the ad may show, downloads its image, then
        // waits until loadNextAD is called. Reaching the end, a force finish or random mode ends
        // the loop.
        Runnable showThread = new Runnable() {
            @Override
            public void run() {


                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "ShowAD Thread is Start");
                }


                // 광고 리스트가 준비되지 않았다.
                if (!adListReady) {
                    // Ends the run at once. isShowAD is cleared here because the finish callbacks
                    // are not reached on this path.
                    isShowAD = false;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!dontShowToastMSG && !onceToast) {
                                onceToast = true;
                                Toast.makeText(context, "데이터 리스트를 가져오지 못했습니다.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    if (JMInfoEnv.MODE_LOG) {
                        Log.i("JMInfo", "ShowAD Thread is End");
                    }
                    return;
                }


                // 광고의 갯수
                ArrayList<BeanJMInfoList> arrayList = jmInfoADArchive.getADInfo_section(section);
                // A missing or empty section ends the run with ad_noADs. These early returns do
                // not fire finishLastADThread.
                if (arrayList == null) {
                    isShowAD = false;
                    if (jmAdViewListener != null) {
                        jmAdViewListener.ad_noADs();
                    }

                    if (JMInfoEnv.MODE_LOG) {
                        Log.i("JMInfo", "광고가 존재 하지 않음. arrayList==null");
                        Log.i("JMInfo", "ShowAD Thread is End");
                    }
                    return;
                }

                int adArraySize = arrayList.size();

                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", section + "의 광고가 로드 됨. 사이즈는 " + adArraySize);
                }


                // Example: a section of 5 ads with showCount 3 shows 3, showCount -1 shows all 5,
                // and showCount 0 shows none and reports ad_noADs.
                adCount = adArraySize;


                if (adArraySize <= 0) {
                    isShowAD = false;
                    if (jmAdViewListener != null) {
                        jmAdViewListener.ad_noADs();
                    }

                    if (JMInfoEnv.MODE_LOG) {
                        Log.i("JMInfo", "광고가 존재 하지 않음. adArraySize<=0");
                        Log.i("JMInfo", "ShowAD Thread is End");
                    }
                    return;
                }

                if (showCount != -1) { // -1 이면 무제한.

                    if (showCount == 0) {
                        isShowAD = false;
                        adCount = 0;
                        if (jmAdViewListener != null) {
                            jmAdViewListener.ad_noADs();
                        }

                        if (JMInfoEnv.MODE_LOG) {
                            Log.i("JMInfo", "개발자가 광고를 보여주지 않기를 원함.");
                            Log.i("JMInfo", "ShowAD Thread is End");
                        }
                        return;
                    } else if (showCount > 0) {

                        // 광고 갯수가 보여줄 갯수 이상이면 보여줄 갯수로 줄인다.
                        if (adCount >= showCount) {
                            adCount = showCount;
                        }

                    }

                }


                dismissSectionNumber = section;

                // Loops over the list positions even in random mode. The random ad replaces the
                // current entry only after the skip checks, and the loop ends after the first ad
                // shown.
                for (int i = 0; i < adCount; i++) {

                    if (JMInfoEnv.MODE_LOG) {
                        Log.i("JMInfo", "광고 Thread for문 i = " + i + " size = " + adCount);
                    }

                    // 광고 정보를 획득한다.
                    jmInfoList = arrayList.get(i);
                    if (jmInfoList == null) {
                        continue;
                    }


                    // In not-today mode, an ad the database marks as excluded for today is
                    // skipped.
                    if (notTodayShow) { // 오늘만 보지 않기
                        if (jmInfoDataBase != null) {
                            int ad_index = jmInfoList.getInfo_adindex();

                            if (!jmInfoDataBase.showTodayAD(ad_index)) {
                                continue;
                            }
                        }
                    } else if (mode_ransec) {

                        int divideNum = jmInfoList.getInfo_divide();

                        if (divideNum == 1) {


                            boolean dontShowDay = false;
                            if (jmInfoPref != null) {
                                dontShowDay = jmInfoPref.getDontShowToday();
                            }


                            if (dontShowDay) {
                                continue;
                            }


                        } else if (divideNum == 2) {
                            if (jmInfoDataBase != null) {
                                int ad_index = jmInfoList.getInfo_adindex();

                                if (!jmInfoDataBase.showTodayAD(ad_index)) {
                                    continue;
                                }
                            }
                        }
                    }


                    /* 랜덤 모드일 때는 ad_random_int 위치의 광고로 jmInfoList 를 교체한다. */
                    if (randomTemp) {

                        // Random mode replaces the ad with the one at the weighted index chosen by
                        // getRandomNum.
                        jmInfoList = arrayList.get(ad_random_int);

                        if (JMInfoEnv.MODE_LOG) {
                            Log.i("JMInfo", "Random mode");
                        }
                    }

                    final String tempPack = jmInfoList.getInfo_mpackage();

                    if (JMInfoEnv.MODE_LOG) {
                        Log.i("JMInfo", "tempPack = " + tempPack);
                    }

                    int adTypeNumber = 0;
                    try {
                        adTypeNumber = jmInfoList.getInfo_adtype();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A missing or non-positive ad type skips the ad with a toast.
                    if (adTypeNumber > 0) {


                        String xButtonValue = null;
                        try {
                            xButtonValue = jmInfoList.getInfo_xbutton();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (JMInfoEnv.MODE_LOG) {
                            Log.i("JMInfo", "서버에서 가지고 온 xButton value = " + xButtonValue);
                        }
                        // The server's X setting wins when present; only the exact text true shows
                        // the button. Null, empty, "null" and "NULL" fall back to the caller's
                        // showXbutton.
                        if (xButtonValue == null || xButtonValue.equals("") || xButtonValue.equals("null") || xButtonValue.equals("NULL")) {
                            // 서버 값이 없으면 개발자가 지정한 값을 쓴다.
                            setADXButton(showXbutton);

                            if (JMInfoEnv.MODE_LOG) {
                                Log.i("JMInfo", "개발자가 지정한 변수로 적용 = " + showXbutton);
                            }
                        } else {
                            boolean xButtonBoo = false;
                            xButtonBoo = xButtonValue.equals("true");
                            setADXButton(xButtonBoo);

                            if (JMInfoEnv.MODE_LOG) {
                                Log.i("JMInfo", "서버에서 가지고 온 변수 적용 = " + xButtonBoo);
                            }
                        }


                        setADType(adTypeNumber);


                        // 인스톨 광고일때 처리.
                        if (enum_jmad == ENUM_JMAD.e_install) {


                            // An install ad without a package is skipped, since there is nothing
                            // to check.
                            if (tempPack == null) {


                                if (JMInfoEnv.MODE_LOG) {
                                    Log.i("JMInfo", "인스톨 형태의 광고에 패키지가 존재하지 않음. 서버 확인 바람");
                                }
                                continue;
                            }


                            if (jmInfoPackageReceiver != null) {
                                if (tempPack != null && !tempPack.trim().equals("")) {
                                    // The receiver is given the package of this ad, so it can
                                    // match install and removal broadcasts against it.
                                    jmInfoPackageReceiver.setMyPack(tempPack);
                                }

                            }

                            final boolean check = JMInfoUtils.isAppInstalled(context, tempPack);
                            currentPackage = tempPack;

                            // If the needed app is already installed, the ad is not shown and
                            // packageChange(true) is reported.
                            if (check) {


                                if (JMInfoEnv.MODE_LOG) {

                                    Log.i("JMInfo", "필요 앱이 이미 설치되어 있음. 광고 보이는 것은 패스.");
                                    Log.i("JMInfo", "ShowAD Thread is End");
                                }

                                try {

                                    showAppInstallToast();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                if (jmAdViewListener != null) {

                                    jmAdViewListener.packageChange(true, tempPack);


                                }
                                // In random mode the run ends here, since the loop shows just one
                                // ad.
                                if (randomTemp) {
                                    break;
                                }
                                continue;

                            } else {



                                initAppInstallPreferences();

                                if (jmAdViewListener != null) {
                                    jmAdViewListener.packageChange(false, tempPack);
                                }
                            }

                        }
                    } else {
                       /* 광고 타입  */
                        if (adTypeNumber <= 0) {
                            if (JMInfoEnv.MODE_LOG) {
                                Log.i("JMInfo", "광고 타입이 정의되지 않았습니다");
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(context, "광고 타입이 정의되지 않았습니다.", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            continue;
                        }

                    }


                    String imageUrl = jmInfoList.getInfo_mimage_url();


                    // applytest 주소는 vapplytest 로 바꿔서 받는다.
                    if (imageUrl.contains("http://applytest")) {

                        imageUrl = imageUrl.replace("applytest", "vapplytest");


                    }

                    // A new listener is set for each ad. It captures jmInfoList through the field,
                    // so the layout uses the ad that is current when the download completes.
                    jmInfoDownUtil.setDownloadImageListener(new JMInfoDownUtil.DownloadImageListener() {
                        @Override
                        public void downloadReady() {

                        }

                        @Override
                        public void downloadComplete(final String imageName) {

                            if (JMInfoEnv.MODE_LOG) {

                                Log.i("JMInfo", "광고 이미지 다운로드 완료");

                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 이 함수 안에서 광고가 보여질지 안보여질지 걸러진다.
                                    try {

                                        // Failures while building the layout are only printed. The
                                        // worker then stays parked until something calls
                                        // loadNextAD.
                                        showADLayout(false, defaultTransperancy, enum_jmad, imageName, jmInfoList);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    // 강제적으로 프로그래스 바 삭제. 너무 빠르게 지나 갈때 방어 코드.
                                    try {
                                        dismissADLoadingProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });


                        }

                        @Override
                        public void downloadError(String msg) {

                            if (JMInfoEnv.MODE_LOG) {

                                Log.i("JMInfo", "광고 이미지 다운로드 실패");
                            }
                            if (jmAdViewListener != null) {
                                jmAdViewListener.ad_imageLoadFaild();
                            }

                            // A failed download wakes the worker so it can move to the next ad.
                            if (isShowAD) {
                                loadNextAD();
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "광고 이미지 다운로드를 실패하였습니다.", Toast.LENGTH_SHORT).show();
                                    try {
                                        dismissADLoadingProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });


                        }
                    });

                    // 광고 보이고, dismiss 설정에 따라서, return, 다시 다음 광고 흐름으로 돌려야 하기 때문에.
                    if (i == (adCount - 1)) {
                        // Example: with 3 ads the indexes are 0, 1 and -1, and -1 tells the
                        // countdown thread that it closes the last ad.
                        dismissADNumber = -1;
                    } else {
                        dismissADNumber = i;
                    }
                    // The loading overlay is posted before the download starts, and
                    // downloadComplete removes it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showADLoadingProgress();
                        }
                    });

                    // 광고가 닫힐 때까지 기다린다. Set before the download starts, as a download
                    // that fails at once calls loadNextAD.
                    adShowWait = true;

                    jmInfoDownUtil.downloadImage(imageUrl);

                    if (JMInfoEnv.MODE_LOG) {
                        Log.i("JMInfo", "광고 이미지 다운로드 시작 url = " + imageUrl);
                    }


                    synchronized (adShowObj) {
                        if (JMInfoEnv.MODE_LOG) {

                            Log.i("JMInfo", "광고 Thread synchronized");
                        }

                        // The worker thread parks here until loadNextAD clears adShowWait and
                        // calls notifyAll. The loop re-checks the flag, so a wakeup without that
                        // call just waits again. adShowWait is set to true before the download
                        // starts, so a loadNextAD that runs between the download start and the
                        // wait is not lost.
                        while (adShowWait) {
                            if (JMInfoEnv.MODE_LOG) {

                                Log.i("JMInfo", "광고 Thread 광고를 정지합니다.");
                            }
                            try {
                                adShowObj.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // Random mode shows one ad, so the loop ends after its first wait, as it does
                    // after a force finish.
                    if (adThreadFinish || randomTemp) {

                        if (JMInfoEnv.MODE_LOG) {

                            Log.i("JMInfo", "광고 Thread 종료 요청으로 종료 합니다. i = " + i + " size = " + adCount);

                        }

                        break;
                    }

                }

                // 광고 쓰레드가 끝났음을 표시한다.
                isShowAD = false;


                // With auto dismiss, the finish callbacks fire from the countdown thread
                // (autoDismissCheckListener) once the section's last ad closes. Here they fire when
                // the X button is used, or when the run ended on another ad, so each run reports
                // finishLastADThread exactly once.
                if (!autoDismiss || dismissADNumber != -1) {
                    mode_ransec = false;

                    notTodayShow = false;

                    if (jmAdViewListener != null) {
                        jmAdViewListener.finishLastADThread(section, userRequestFinish);
                    }
                    if (jmInfoInnerThreadListener != null) {
                        jmInfoInnerThreadListener.finishInnerThread(section_, showADCount_, showXButton_);
                    }
                }


                if (JMInfoEnv.MODE_LOG) {

                    Log.i("JMInfo", "ShowAD Thread is ENDED");
                }
            }
        };

        Thread showADThread = new Thread(showThread);

        // Set on the calling thread before the worker starts, so a second showAD made right after
        // this one is refused.
        isShowAD = true;
        userRequestFinish = false;
        adThreadFinish = false;

        showADThread.start();

        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "ShowAD is Called");
        }
    }



    public void showAD_force(String section, int showADCount, boolean showXButton) {

        // Saves the arguments and, if a run is active, ends it with a force dismiss.
        // finishInnerThread then starts the saved run when the old run reports its end. With no
        // run active, it starts at once.
        if (isShowAD_foce) {
            if (JMInfoEnv.MODE_LOG) {

                Log.i("JMInfo", "isShowAD_foce = " + isShowAD_foce);

            }

            return;
        }

        isShowAD_foce = true;
        section_ = section;
        showADCount_ = showADCount;
        showXButton_ = showXButton;

        if (!isShowAD && !autoDismissBreak) {

            isShowAD_foce = false;
            showAD(section, showADCount, showXButton);
        } else {
            // The force dismiss wakes the worker with adThreadFinish set, so the worker leaves its
            // loop and fires the finish callbacks.
            dismissADLayout(true);
        }
    }

    public void configurationChangeSlide(ViewGroup viewGroup2, int tempParentWidth, int tempParentHeight) {
        // Needs an earlier getSlideAD that found slide data, since it moves tempSlideLayout. The
        // given size is stored and used instead of measuring the new parent.
        if (viewGroup2 == null) {
            return;
        }

        if (tempParentWidth <= 0 || tempParentHeight <= 0) {
            return;
        }

        tempWidth = tempParentWidth;
        tempHeight = tempParentHeight;

        ViewGroup parentView = (ViewGroup) tempSlideLayout.getParent();

        if (parentView != null) {
            parentView.removeView(tempSlideLayout);
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "JMInfoSlide parentView 에서 제거 완료.");
            }
        }
        changeSlide(viewGroup2, tempSlideLayout, true);


    }

    /* 임의의 viewGroup으로 갈아끼는 기능. */
    private void changeSlide(ViewGroup viewGroup_, FrameLayout slideLayout, boolean sizeLoad) {
        // Attaches slideLayout to viewGroup_ and starts the slide. sizeLoad true takes the stored
        // size; false measures the parent. A size of 0 waits for the next layout pass.
        int tempParentWidth = 0;
        int tempParentHeight = 0;

        if (JMInfoEnv.MODE_LOG) {

            Log.i("JMInfo", "!!!!!!!!!! changeSlide viewGroup__= " + viewGroup_ + " slideLayout = " + slideLayout);
        }


        if (viewGroup_ != null) {


            if (JMInfoEnv.MODE_LOG) {

                Log.i("JMInfo", "JMInfoSlide changeSlide parentView != null");
            }

            if (!sizeLoad) {
                tempParentWidth = viewGroup_.getWidth();
                tempParentHeight = viewGroup_.getHeight();
            } else {

                tempParentWidth = tempWidth;
                tempParentHeight = tempHeight;
            }


            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "JMInfoSlide 사이즈 사이즈를 보자. changeSlide tempParentWidth = " + tempParentWidth + " tempPrarentHeight = " + tempParentHeight);
            }
            // A parent that has not been laid out yet reports 0. Its size is then read in the
            // first onGlobalLayout callback.
            if (tempParentWidth != 0 && tempParentHeight != 0) {

                jmInfoSlideView.setLayoutSizeChange(tempParentWidth, tempParentHeight);

                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "JMInfoSlide changeSlide slideLayout 크기 적용 완료");
                }


                viewGroup_.addView(slideLayout);

                jmInfoSlideView.startSlide();
            } else {


                if (JMInfoEnv.MODE_LOG) {

                    Log.i("JMInfo", "JMInfoSlide changeSlide 크기를 얻어 오지 못했을 때.");

                }


                viewGroup_.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        if (JMInfoEnv.MODE_LOG) {

                            Log.i("JMInfo", "JMInfoSlide changeSlide onGlobalLayout");
                        }
                        int imParentWidth = 0;
                        int imParentHeight = 0;
                        imParentWidth = viewGroup_.getWidth();
                        imParentHeight = viewGroup_.getHeight();


                        if (JMInfoEnv.MODE_LOG) {
                            Log.i("JMInfo", "JMInfoSlide changeSlide OnGlobalLayoutListener tempParentWidth = " + imParentWidth + " tempPrarentHeight = " + imParentHeight);
                        }

                        jmInfoSlideView.setLayoutSizeChange(imParentWidth, imParentHeight);

                        if (JMInfoEnv.MODE_LOG) {
                            Log.i("JMInfo", "JMInfoSlide changeSlide OnGlobalLayoutListener slideLayout 크기 적용 완료");
                        }


                        viewGroup_.addView(slideLayout);


                        jmInfoSlideView.startSlide();
                        ViewTreeObserver obs = viewGroup_.getViewTreeObserver();
                        // The listener removes itself after its first run, so the slide is added
                        // and started once. The method name differs below API 16.
                        if (obs.isAlive()) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                                obs.removeOnGlobalLayoutListener(this);
                            } else {
                                obs.removeGlobalOnLayoutListener(this);
                            }


                            if (JMInfoEnv.MODE_LOG) {


                                Log.i("JMInfo", "JMInfoSlide  changeSlide OnGlobalLayoutListener 제거 완료.");
                            }
                        }

                    }
                });

            }
        }

    }

    /**
     * 첨부하고자 하는 viewgroup 을 받아서 뿌려준다.
     *
     * @param viewGroup
     */
    public void getSlideAD(final ViewGroup viewGroup, final boolean showToastMSG) {

        // Loads the slide ads of section 3 into the given container. While a load is running, the
        // call is queued and replayed by slideViewLoadComplete.
        if (isSlideViewStart) {

            if (viewGroup != null) {
                isSlideViewQue = true;
                tempViewGroup2 = viewGroup;
                tempBoolean = showToastMSG;
            }
            return;
        }

        isSlideViewStart = true;

        // The slide view is shared; the listener set below replaces the listener of any earlier
        // call.
        jmInfoSlideView = JMInfoSlideView.getInstance(context);


        jmInfoSlideView.setSlideTime(slideViewTime);

        jmInfoSlideView.setJMInfoSlideViewListener(new JMInfoSlideView.JMInfoSlideViewListener() {


            //슬라이드 광고 정보가 존재 할 때, 슬라이드 레이아웃 떨어지는 시점.

            @Override
            public void readySlideView(final FrameLayout slideLayout) {


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        if (JMInfoEnv.MODE_LOG) {
                            Log.i("JMInfo", "JMInfoSlide readySlideView is called");
                        }

                        // Section 3 is checked again when the slide layout is ready. With no data,
                        // only the optional toast appears.
                        ArrayList<BeanJMInfoList> jminfoList_slide = jmInfoADArchive.getADInfo_section("3");


                        if (jminfoList_slide != null && jminfoList_slide.size() != 0) {


                            if (JMInfoEnv.MODE_LOG) {
                                Log.i("JMInfo", "JMInfoSlide readySlideView 슬라이드 광고가 존재 함.");
                            }

                            if (jmAdViewListener != null) {
                                // 이미지 광고 정보 존재

                                jmAdViewListener.ad_SlideADInfo(true);
                            }


                            /* 화면 전환 시 slide 레이아웃을 옮기기 위해 해당 viewGroup을 저장한다. */
                            ViewGroup parentView = (ViewGroup) slideLayout.getParent();

                            // Detaches the layout from any earlier parent before changeSlide adds
                            // it to the new container.
                            if (parentView != null) {
                                parentView.removeView(slideLayout);

                                if (JMInfoEnv.MODE_LOG) {
                                    Log.i("JMInfo", "JMInfoSlide parentView 에서 제거 완료.");
                                }

                            }


                            tempViewGroup = viewGroup;
                            tempSlideLayout = slideLayout;

                            changeSlide(viewGroup, slideLayout, false);

                            // Completes the load here, so a call queued during this load runs now.
                            if (jmSlideViewListener != null) {
                                jmSlideViewListener.slideViewLoadComplete();
                            }
                            return;

                        }


                        if (JMInfoEnv.MODE_LOG) {
                            Log.i("JMInfo", "JMInfoSlide readySlideView 슬라이드 광고가 존재하지 않음.");
                        }

                        if (showToastMSG) {
                            Toast.makeText(context, "슬리이드 광고가 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }

            @Override
            public void slideStart() {

            }

            @Override
            public void slideEnd() {


            }

            @Override
            public void slideADShow(final BeanJMInfoList slideADData) {

                // Impressions and clicks of slide ads are reported with the ad's mindex rather
                // than pindex. A null ad is logged with index 0 and nothing is sent.
                final int adIndex;
                if (slideADData != null) {
                    adIndex = slideADData.getInfo_adindex();
                    int mindex = slideADData.getInfo_mindex();
                    showReq(mindex, adIndex);
                } else {
                    adIndex = 0;
                }

                if (JMInfoEnv.MODE_LOG) {

                    Log.i("JMInfo", "slideADShow adIndex = " + adIndex);
                }
            }

            @Override
            public void slideADClick(BeanJMInfoList slideADData) {
                final int adIndex;
                if (slideADData != null) {
                    adIndex = slideADData.getInfo_adindex();
                    int mindex = slideADData.getInfo_mindex();
                    clickReq(mindex, adIndex);
                } else {
                    adIndex = 0;
                }
                if (jmAdViewListener != null) {
                    jmAdViewListener.ad_clickedAD(slideADData);
                }
                if (JMInfoEnv.MODE_LOG) {

                    Log.i("JMInfo", "slideADShow adIndex = " + adIndex);
                }

            }

            @Override
            public void noSlideView(String msg) {
                if (jmSlideViewListener != null) {
                    jmSlideViewListener.slideViewLoadComplete();
                }
            }

        });


        ArrayList<BeanJMInfoList> jmInfoList_slide = jmInfoADArchive.getADInfo_section("3");

        // An empty section 3 ends the call before setData, and the busy flag is cleared so a later
        // call starts straight away.
        if (jmInfoList_slide == null || (jmInfoList_slide != null && jmInfoList_slide.size() == 0)) {
            // No slide load runs, so a later call is not queued.
            isSlideViewStart = false;
            if (jmAdViewListener != null) {
                // 이미지 광고 정보 없음.
                jmAdViewListener.ad_SlideADInfo(false);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showToastMSG) {
                        Toast.makeText(context, "슬리이드 광고가 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            return;
        }

        // Hands section 3 to the slide view. readySlideView or noSlideView follows, and each ends
        // the load through slideViewLoadComplete.
        jmInfoSlideView.setData(jmInfoADArchive.getADInfo_section("3"));

    }

    public void notifyTimeThread() {
        // Resumes or pauses the slide timer, and does nothing before the first getSlideAD.
        if (jmInfoSlideView == null) {
            return;
        }

        jmInfoSlideView.notifyTimeThread();
    }

    public void pauseTimeThread() {
        if (jmInfoSlideView == null) {
            return;
        }

        jmInfoSlideView.pauseTimeThread();
    }


    /**
     * Shows the closing section with a fresh pick from section 4, X button on and no count limit.
     * Like the other force methods, it first ends any active run.
     */
    public void finishAD() {

        if (isShowAD_foce) {

            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "isShowAD_foce = " + isShowAD_foce);
            }

            return;
        }
        isShowAD_foce = true;
        section_ = AD_RANDOM_NUM_FINISH;
        showADCount_ = -1;
        showXButton_ = true;
        mode_ransec = false;


        // 4번 광고를 섞는다.
        int savedIndexNum2 = getRandomNum("4");


        // Slot 0 of the closing section is replaced with the new pick, so each call can show a
        // different section 4 ad.
        ArrayList<BeanJMInfoList> mainList = jmInfoADArchive.getADInfo_section("4");
        Log.i("JMInfo","4번 광고의 갯수는 ? "+(mainList != null ? mainList.size() : 0));


        if (mainList != null) {


            // main list의 첫번째 아이템을 변경한다.

            if (mainList.size() > 0) {

                BeanJMInfoList tempInfoList = mainList.get(savedIndexNum2);

                ArrayList<BeanJMInfoList> mainList2 = jmInfoADArchive.getADInfo_section(AD_RANDOM_NUM_FINISH);


                if (mainList2 != null && tempInfoList != null) {


                    // main list2의 첫번째 아이템을 변경한다.

                    mainList2.set(0, tempInfoList);

                    if (JMInfoEnv.MODE_LOG) {

                        Log.i("JMInfo", "광고 랜덤으로 다시 섞음.4");
                    }

                }

            }
        }

        // An active run is ended, and finishInnerThread starts the closing section from the saved
        // arguments.
        if (isShowAD || autoDismissBreak) {


            dismissADLayout(true);
            return;


        } else {

            isShowAD_foce = false;
            showAD(section_, showADCount_, showXButton_);
        }


    }

    /**
     * Shows the combined ran-sec section with fresh picks from sections 1 and 2, the X button on
     * and ran-sec skipping rules. It first ends any active run.
     */
    public void showRAN_SEC_force() {

        if (isShowAD_foce) {

            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "isShowAD_foce = " + isShowAD_foce);
            }

            return;
        }
        isShowAD_foce = true;
        section_ = AD_RANDOM_NUM;
        showADCount_ = -1;
        showXButton_ = true;
        mode_ransec = true;


        // 1번 광고를 섞는다.
        int savedIndexNum = getRandomNum("1");

        ArrayList<BeanJMInfoList> mainList = jmInfoADArchive.getADInfo_section("1");
        if (mainList != null) {

            // main list의 첫번째 아이템을 변경한다.

            if (mainList.size() > 0) {

                BeanJMInfoList tempInfoList = mainList.get(savedIndexNum);

                ArrayList<BeanJMInfoList> mainList2 = jmInfoADArchive.getADInfo_section(AD_RANDOM_NUM);


                if (mainList2 != null && tempInfoList != null) {


                    // main list2의 첫번째 아이템을 변경한다.

                    mainList2.set(0, tempInfoList);

                    if (JMInfoEnv.MODE_LOG) {

                        Log.i("JMInfo", "광고 랜덤으로 다시 섞음.1");
                    }

                }

            }
        }

        // 2번 광고 섞음
        int savedIndexNum2 = getRandomNum("2");


        ArrayList<BeanJMInfoList> mainList2 = jmInfoADArchive.getADInfo_section("2");
        if (mainList2 != null) {


            // main list의 두번째 아이템을 변경한다.

            if (mainList2.size() > 0) {

                BeanJMInfoList tempInfoList = mainList2.get(savedIndexNum2);

                ArrayList<BeanJMInfoList> mainList3 = jmInfoADArchive.getADInfo_section(AD_RANDOM_NUM);


                if (mainList3 != null && tempInfoList != null) {


                    // 아이템이 하나뿐이면 첫번째를, 아니면 두번째 아이템을 변경한다.

                    if (mainList3.size() == 1) {
                        mainList3.set(0, tempInfoList);
                    } else {
                        mainList3.set(1, tempInfoList);
                    }


                    if (JMInfoEnv.MODE_LOG) {

                        Log.i("JMInfo", "광고 랜덤으로 다시 섞음.2");
                    }

                }

            }
        }

        if (isShowAD || autoDismissBreak) {


            dismissADLayout(true);
            return;


        } else {

            isShowAD_foce = false;
            showAD(section_, showADCount_, showXButton_);
        }

    }

    /**
     * Same as showRAN_SEC_force, but without an X button or not-today row. force_ransec hides both
     * until an ad is removed.
     */
    public void showRAN_SEC_force_noXButton() {


        if (isShowAD_foce) {

            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "isShowAD_foce = " + isShowAD_foce);
            }

            return;
        }
        isShowAD_foce = true;
        section_ = AD_RANDOM_NUM;
        showADCount_ = -1;
        // Without an X button the ad closes itself, unless the server asks for the button.
        showXButton_ = false;
        mode_ransec = true;
        force_ransec = true;


        // 1번 광고를 섞는다.
        int savedIndexNum = getRandomNum("1");

        ArrayList<BeanJMInfoList> mainList = jmInfoADArchive.getADInfo_section("1");
        if (mainList != null) {

            // main list의 첫번째 아이템을 변경한다.

            if (mainList.size() > 0) {

                BeanJMInfoList tempInfoList = mainList.get(savedIndexNum);

                ArrayList<BeanJMInfoList> mainList2 = jmInfoADArchive.getADInfo_section(AD_RANDOM_NUM);


                if (mainList2 != null && tempInfoList != null) {


                    // main list2의 첫번째 아이템을 변경한다.

                    mainList2.set(0, tempInfoList);
                    if (JMInfoEnv.MODE_LOG) {

                        Log.i("JMInfo", "광고 랜덤으로 다시 섞음.");
                    }

                }

            }
        }

        // 2번 광고 섞음
        int savedIndexNum2 = getRandomNum("2");


        ArrayList<BeanJMInfoList> mainList2 = jmInfoADArchive.getADInfo_section("2");
        if (mainList2 != null) {


            // main list의 두번째 아이템을 변경한다.

            if (mainList2.size() > 0) {

                BeanJMInfoList tempInfoList = mainList2.get(savedIndexNum2);

                ArrayList<BeanJMInfoList> mainList3 = jmInfoADArchive.getADInfo_section(AD_RANDOM_NUM);


                if (mainList3 != null && tempInfoList != null) {


                    // 아이템이 하나뿐이면 첫번째를, 아니면 두번째 아이템을 변경한다.

                    if (mainList3.size() == 1) {
                        mainList3.set(0, tempInfoList);
                    } else {
                        mainList3.set(1, tempInfoList);
                    }


                    if (JMInfoEnv.MODE_LOG) {

                        Log.i("JMInfo", "광고 랜덤으로 다시 섞음.2");
                    }

                }

            }
        }

        if (isShowAD || autoDismissBreak) {
            dismissADLayout(true);
            return;
        } else {

            isShowAD_foce = false;
            showAD(section_, showADCount_, showXButton_);
        }

    }


    /**
     * Shows one weighted random ad of the section. It does not end an active run, and when showAD
     * refuses, the random flag is cleared all the same.
     */
    public void showAD_Random(String section, int showADCount, boolean showXButton) {

        // 호출 중에 랜덤으로 띄우겠다는 의미임.
        ad_random_boo = true;
        ad_random_int = getRandomNum(section);

        isShowAD_foce = false;

        showAD(section, showADCount, showXButton);
    }

    /**
     * Picks a weighted random ad and saves the arguments. An active run is ended and the random
     * run starts from finishInnerThread; otherwise it starts at once.
     */
    public void showAD_Random_force(String section, int showADCount, boolean showXButton) {

        if (isShowAD_foce) {

            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "isShowAD_foce = " + isShowAD_foce);
            }

            return;
        }


        isShowAD_foce = true;
        ad_random_boo = true;
        ad_random_int = getRandomNum(section);
        section_ = section;
        showADCount_ = showADCount;
        showXButton_ = showXButton;


        //앞이 부분이 setRandom 이랑 틀린부분
        if (isShowAD || autoDismissBreak) {
            dismissADLayout(true);
        } else {
            isShowAD_foce = false;
            showAD(section, showADCount, showXButton);
        }
    }

    // 서버로부터 광고 정보를 받는다.


    public void getADList(final String groupName, final JMInfoMarket.E_Market mMarket, final boolean sortByRecent) {
        // Uses the grouping mode already set, and sorts by recency when sortByRecent is true.
        getAD(groupName, mMarket, sortByRecent);
    }

    public void getADList(final String groupName, final JMInfoMarket.E_Market mMarket, final boolean tempAll, JMInfoADType jmInfoADType) {
        // Sets the grouping mode first, then fetches with priority sorting.
        setJMInfoADType(jmInfoADType);
        getAD(groupName, mMarket, false);
    }

    private void getAD(final String groupName, final JMInfoMarket.E_Market mMarket, final boolean sortByRecent) {


        // Clears the archive before the request, so the old list is gone even when the fetch
        // fails.
        if (jmInfoADArchive != null) {
            // 다시 셋팅이 되기 때문에. 안에 있는 데이터들을 지우고 다시 셋팅한다.
            jmInfoADArchive.clearHashMap();
        }
        // The listener and request are set up on the UI thread. The listener replaces any earlier
        // one on the shared requester.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (jmInfoRequest != null) {
                    jmInfoRequest.setJmInfoListener(new JMInfoRequest.JMInfoListener() {
                        @Override
                        public void noInfoData() {

                        }

                        @Override
                        public void networkStart() {

                        }

                        @Override
                        public void infoList(ArrayList<BeanJMInfoList> bjmilList) {

                            // 받아온 목록을 이 부분에서 되도록 다 처리한다.

                            isRequestiong = false;

                            // Rebuilds the archive from the received list, then sorts it, sets
                            // adListReady and reports the size through readyADView.
                            if (jmInfoADArchive != null) {
                                jmInfoADArchive.clearADListArchive();

                                if (bjmilList != null && bjmilList.size() > 0) {

                                    String padString = null;

                                    for (BeanJMInfoList bjmil : bjmilList) {

                                        // A_SECTION files each ad under its padnum as text. Ads
                                        // whose show value is neither null, the text null nor true
                                        // are left out.
                                        if (jmInfoADType == JMInfoADType.A_SECTION) {

                                            int padNum = bjmil.getInfo_padnum();

                                            boolean isShow = true;


                                            try {

                                                padString = Integer.toString(padNum);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            String show_str = bjmil.getInfo_show();

                                            if (show_str == null || show_str.equals("null")) {
                                                isShow = true;

                                                if (JMInfoEnv.MODE_LOG) {
                                                    Log.i("JMInfo", "show_str==null");
                                                }
                                            } else {
                                                isShow = false;
                                                if (JMInfoEnv.MODE_LOG) {
                                                    Log.i("JMInfo", "show_str not null = " + show_str);
                                                }
                                                if (show_str.equals("true")) {
                                                    isShow = true;
                                                }
                                            }

                                            if (JMInfoEnv.MODE_LOG) {
                                                Log.i("JMInfo", "padStr = " + padString + " isShow = " + isShow);
                                            }

                                            if (!isShow) {

                                                if (JMInfoEnv.MODE_LOG) {

                                                    Log.i("JMInfo", "광고를 저장소에 추가하지 않음. info_show = " + isShow);
                                                }
                                                continue;
                                            }


                                            if (padString == null) {

                                                if (JMInfoEnv.MODE_LOG) {
                                                    Log.i("JMInfo", "광고를 저장소에 추가하지 못함. 서버에 넣은 광고 padnum 컬럼 확인.");
                                                }

                                                continue;
                                            }

                                            ArrayList<BeanJMInfoList> arrayListFromHashMap = jmInfoADArchive.getADInfo_section(padString);

                                            arrayListFromHashMap.add(bjmil);


                                            int imageadindex_ = bjmil.getInfo_adindex();
                                            if (JMInfoEnv.MODE_LOG) {
                                                Log.i("JMInfo", "put ad section = " + padString + " adindex = " + imageadindex_);
                                            }
                                        } else if (jmInfoADType == JMInfoADType.A_RAN_SEC) {


                                            // A_RAN_SEC files each ad under its divide as text,
                                            // and divide 0 is left out. The same show rule
                                            // applies.
                                            int divideNum = bjmil.getInfo_divide();

                                            boolean isShow = true;


                                            try {
                                                padString = Integer.toString(divideNum);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                            if (divideNum == 0 || padString == null) {
                                                if (JMInfoEnv.MODE_LOG) {

                                                    Log.i("JMInfo", "광고를 저장소에 추가하지 못함. 서버에 넣은 광고 divide_str 컬럼 확인.");
                                                }

                                                continue;
                                            }


                                            String show_str = bjmil.getInfo_show();


                                            if (show_str == null || show_str.equals("null")) {
                                                isShow = true;

                                                if (JMInfoEnv.MODE_LOG) {
                                                    Log.i("JMInfo", "show_str==null");
                                                }
                                            } else {
                                                isShow = false;
                                                if (JMInfoEnv.MODE_LOG) {
                                                    Log.i("JMInfo", "show_str not null = " + show_str);
                                                }
                                                if (show_str.equals("true")) {
                                                    isShow = true;
                                                }
                                            }

                                            if (JMInfoEnv.MODE_LOG) {
                                                Log.i("JMInfo", "divide_str = " + padString + " isShow = " + isShow);
                                            }

                                            if (!isShow) {

                                                if (JMInfoEnv.MODE_LOG) {

                                                    Log.i("JMInfo", "광고를 저장소에 추가하지 않음. info_show = " + isShow);
                                                }
                                                continue;
                                            }

                                            ArrayList<BeanJMInfoList> arrayListFromHashMap = jmInfoADArchive.getADInfo_section(padString);

                                            arrayListFromHashMap.add(bjmil);

                                            String mtitle = bjmil.getInfo_mtitle();
                                            Log.i("JMInfo", "광고추가 됨 divide_str = " + padString + " 타이틀 = " + mtitle);
                                        }

                                    }

                                    // Builds the combined section from one weighted pick of
                                    // section 1 followed by one of section 2, and the closing
                                    // section from one pick of section 4. Example: if only section
                                    // 2 has ads, the combined section holds just its pick.
                                    if (jmInfoADType == JMInfoADType.A_RAN_SEC) {

                                        if (JMInfoEnv.MODE_LOG) {

                                            Log.i("JMInfo", "랜덤 + 기능광고 만드는 중.");
                                        }
                                        //-----------------------------------------------------------
                                        // 1번 광고를 섞는다.
                                        int savedIndexNum = getRandomNum("1");

                                        // Both sections are created empty before the picks are
                                        // added, so the force methods find them even when a source
                                        // section is missing.
                                        jmInfoADArchive.putADInfo_section(AD_RANDOM_NUM,new ArrayList<BeanJMInfoList>());
                                        jmInfoADArchive.putADInfo_section(AD_RANDOM_NUM_FINISH,new ArrayList<BeanJMInfoList>());



                                        ArrayList<BeanJMInfoList> mainList = jmInfoADArchive.getADInfo_section("1");
                                        if (mainList != null) {


                                            if (mainList.size() > 0) {

                                                BeanJMInfoList tempInfoList = mainList.get(savedIndexNum);

                                                if (tempInfoList != null) {

                                                    jmInfoADArchive.getADInfo_section(AD_RANDOM_NUM).add(tempInfoList);
                                                }
                                            }
                                        }

                                        //-----------------------------------------------------------------
                                        // 2번 광고 섞음

                                        int savedIndexNum2 = getRandomNum("2");


                                        ArrayList<BeanJMInfoList> mainList2 = jmInfoADArchive.getADInfo_section("2");
                                        if (mainList2 != null) {


                                            if (mainList2.size() > 0) {

                                                BeanJMInfoList tempInfoList = mainList2.get(savedIndexNum2);

                                                if (tempInfoList != null) {

                                                    jmInfoADArchive.getADInfo_section(AD_RANDOM_NUM).add(tempInfoList);
                                                }
                                            }
                                        }

                                        //-----------------------------------------------------------------

                                        // 4번 광고 섞음

                                        int savedIndexNum4 = getRandomNum("4");


                                        ArrayList<BeanJMInfoList> mainList4 = jmInfoADArchive.getADInfo_section("4");
                                        if (mainList4 != null) {


                                            if (mainList4.size() > 0) {

                                                BeanJMInfoList tempInfoList4 = mainList4.get(savedIndexNum4);
                                                if (tempInfoList4 != null) {

                                                    jmInfoADArchive.getADInfo_section(AD_RANDOM_NUM_FINISH).add(tempInfoList4);
                                                }
                                            }
                                        }


                                    }

                                }


                                int adListSize = jmInfoADArchive.getADInfoSize();

                                if (adListSize > 0) {

                                    // A_SECTION sorts by recency or by priority. A_RAN_SEC sorts
                                    // by priority and passes slideRandom.
                                    if (jmInfoADType == JMInfoADType.A_SECTION) {
                                        if (sortByRecent) {
                                            jmInfoADArchive.sort();

                                            if (JMInfoEnv.MODE_LOG) {
                                                Log.i("JMInfo", "ADList sort by 최근순");
                                            }

                                        } else {

                                            jmInfoADArchive.sort_prio(true);
                                            if (JMInfoEnv.MODE_LOG) {
                                                Log.i("JMInfo", "ADList sort by 우선순위순");
                                            }
                                        }
                                    } else if (jmInfoADType == JMInfoADType.A_RAN_SEC) {

                                        jmInfoADArchive.sort_prio_slide(true, slideRandom);
                                    }
                                    adListReady = true;

                                } else {

                                    // An empty archive reports adsEmpty, and showAD then refuses
                                    // with the not-ready toast.
                                    adListReady = false;
                                    if (jmAdViewListener != null) {
                                        jmAdViewListener.adsEmpty();

                                    }
                                }


                                if (JMInfoEnv.MODE_LOG) {

                                    try {
                                        Log.i("JMInfo", "ADList size = " + adListSize);
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }


                                }


                                // The ready state is stored in the shared archive, so a later
                                // instance picks it up in initArchive.
                                if (jmInfoADArchive != null) {
                                    jmInfoADArchive.setIsDataReady(adListReady);
                                }


                                if (jmAdViewListener != null) {
                                    jmAdViewListener.readyADView(adListSize);
                                }

                            }

                            // 프로그래스 바 종료하자.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    dismissADLoadingProgress();
                                }
                            });
                        }


                        @Override
                        public void infoLast(BeanJMInfoList lastBJMIL) {

                        }

                        @Override
                        public void networkFaild(String msg) {
                            // Clears the busy flag, so a retry can send a new request.
                            isRequestiong = false;

                            if (jmAdViewListener != null) {

                                try {

                                    jmAdViewListener.adloadFaild(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        dismissADLoadingProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void networkEnd(String msg) {


                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    dismissADLoadingProgress();
                                }
                            });
                        }
                    });
                }


                // Only one request runs at a time; a call during a request shows a toast and sends
                // nothing.
                if (isRequestiong) {
                    Toast.makeText(context, "잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    boolean network = com.zalbetro.util.NetworksUtil.isNetworkAvailable(context);

                    if (JMInfoEnv.MODE_LOG) {
                        Log.i("JMInfo", "network = " + network);
                    }
                    // The network check applies only when enabled by setNetworkCheck; otherwise
                    // the request is sent regardless.
                    if (isNetWorkCheck) {

                        if (!network) {
                            showNetworkAlert();
                            return;
                        }
                    }
                    showADLoadingProgress();

                    jmInfoRequest.getInfoList_new_day(mMarket, groupName, false);
                    // Set after the request is sent. The list and failure callbacks clear it.
                    isRequestiong = true;


                }
            }
        });


    }


    private boolean setFinish(Context context, boolean setFinish) {
        // Finishes the given context when it is an Activity and setFinish is true, and returns
        // setFinish unchanged.
        if (context instanceof Activity) {
            Activity targetActivity = (Activity) context;
            if (setFinish) {
                targetActivity.finish();
            }
        }

        return setFinish;
    }


    private void initArchive() {

        // The archive is shared, so a list fetched by an earlier instance is reused when the
        // archive reports its data ready.
        jmInfoADArchive = JMInfoADArchive.getInstance(context);
        Log.i("JMInfo", "initArchive jmInfoADArchive = JMInfoADArchive.getInstance(context)");

        if (jmInfoADArchive.getIsDataReady()) {

            adListReady = true;
        }

    }

    private void initRequester() {
        // Runs in the constructor before any setter, so it starts with debug and log off. setDebug
        // and setLog update it later.
        jmInfoRequest = new JMInfoRequest(context);
        jmInfoRequest.setDebugMode(isMode_debug);
        jmInfoRequest.setLog(isMode_log);

    }

    private void initJMInfoPackageReceiver() {

        Log.i("JMInfo", " initJMInfoPackageReceiver 호출 됨.");
        // Creates the package receiver and its listener, then registers it through initJMInfo.
        jmInfoPackageReceiver = new JMInfoPackageReceiver();
        Log.i("JMInfo", "등록 될 jmInfoPackageReceiver = " + jmInfoPackageReceiver);
        jmPackageListener = new JMPackageListener() {
            @Override
            public void packageChange(String isPackage, BeanJMInfoPackage beanJMInfoPackage) {


                if (JMInfoEnv.MODE_LOG) {



                    Log.i("JMInfo", "패키지 체크 리시버안에 리시버 동작 함.");

                }

                if (JMInfoEnv.MODE_LOG) {
                    String pn = null;
                    String pi = null;
                    if (beanJMInfoPackage != null) {
                        pn = beanJMInfoPackage.getPackname();
                        pi = beanJMInfoPackage.isAppName();
                    }
                    Log.i("JMInfo", "packageChange" + " pn = " + pn + " pi = " + pi + "\ntypeIsInstall = " + typeIsInstall + " jmAdViewListener = " + jmAdViewListener);
                }


                // Only an install-type ad on screen makes a broadcast count. It then checks
                // whether the package now exists and reports that through packageChange.
                if (jmAdViewListener != null && typeIsInstall) {

                    if (JMInfoEnv.MODE_LOG) {

                        Log.i("JMInfo", "패키지 체크 리시버 동작. typeIsInstall is true");
                    }

                    String packageName = beanJMInfoPackage.isAppName();
                    if (packageName != null) {
                        try {
                            packageName = packageName.trim();
                            if (JMInfoEnv.MODE_LOG) {
                                Log.i("JMInfo", "패키지 이름은 " + packageName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("JMInfo", "패키지 이름 trim()실패.");
                        }


                    }

                    // A missing or blank package name from the broadcast ends the handler without
                    // a report.
                    if (packageName == null || (packageName != null && packageName.equals(""))) {

                        if (JMInfoEnv.MODE_LOG) {
                            Log.i("JMInfo", "checkPackage 가 null이거나 값이 없어서 동작 하지 않음.");
                        }
                        return;
                    }


                    boolean check = false;

                    try {
                        check = JMInfoUtils.isAppInstalled(context, packageName);

                        if (JMInfoEnv.MODE_LOG) {
                            Log.i("JMInfo", "인스톨 되었는지 체크 되었나? check = " + check);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("JMInfo", "인스톨 체크 에러." + check);
                    }


                    final String isAppN = beanJMInfoPackage.isAppName();
                    if (JMInfoEnv.MODE_LOG) {
                        if (JMInfoEnv.MODE_LOG) {

                            Log.i("JMInfo", "확인 BroadCast isAppName = " + isAppN);
                        }
                    }


                    // An install shows the one-time toast; a removal resets its flags so the toast
                    // can show again.
                    if (check) {

                        showAppInstallToast();

                    } else {
                        initAppInstallPreferences();

                    }

                    jmAdViewListener.packageChange(check, isAppN);
                    if (JMInfoEnv.MODE_LOG) {
                        Log.i("JMInfo", "동작 됨. packageChange check= " + check + " isAppN = " + isAppN);

                    }

                }
            }


        };

        initJMInfo(context);


    }


    private void initJMInfo(Context context) {
        if (JMInfoEnv.MODE_LOG) {

            Log.i("JMInfo", "initJMInfo 확인!!!!!!!!!!!!!!!");
        }

        registerReceiver(context);
        Log.i("JMInfo", "리시버 등록 됨.");

    }


    public String getNeedInstallPackname() {

        // Package of the last install-type ad the worker checked, or null before any.
        return currentPackage;
    }
    // 패키지 체크의 요 함수의 경우. 데이터리스트로부터 패키지를 갖고 오는게 아니라 직접 넣어줘야 함.
    public boolean checkAppInstalled(String packStr) {

        // Returns false when the install check throws.
        boolean result = false;
        try {
            result = JMInfoUtils.isAppInstalled(context, packStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean checkAppInstalled_section(String section) {
        // Checks only the package of the section's first ad. A missing section, a null first entry
        // or a blank package returns false.
        boolean result = false;
        ArrayList<BeanJMInfoList> arrayList;

        if (jmInfoADArchive != null) {
            arrayList = jmInfoADArchive.getADInfo_section(section);


            if (arrayList != null && arrayList.size() > 0) {

                BeanJMInfoList bjmil = arrayList.get(0);
                if (bjmil != null) {


                    String packname = bjmil.getInfo_mpackage();
                    if (packname != null && !packname.equals("")) {
                        return checkAppInstalled(packname);


                    }
                }
            }


        }


        return result;
    }


    public void destroyJMInfo(Context context) {

        // Ends the worker and unregisters the receiver first, then releases the slide view and the
        // shared archive.
        finishActivity();
        if (jmInfoSlideView != null) {

            try {
                jmInfoSlideView.finishAllSlideModule();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                jmInfoSlideView.jmInfoSlidefinish();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                jmInfoSlideView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (jmInfoADArchive != null) {


            jmInfoADArchive.clearHashMap();

            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "jmInfoADArchive clearHashMap 저장소가 클리어 됨.");
            }

            try {

                jmInfoADArchive.destroyJMInfoADArchive();
                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "jmInfoADArchive.destroyJMInfoADArchive() is called");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            jmInfoADArchive = null;

            if (JMInfoEnv.MODE_LOG) {

                Log.i("JMInfo", "jmInfoADArchive == null");
            }

        }

        // Resets the shared device values, so the next instance measures the display again.
        JMInfoEnv.INFO_DEVICE_DENSITY = 0;
        JMInfoEnv.INFO_DEVICE_WIDTH = 0;
        JMInfoEnv.INFO_DEVICE_HEIGHT = 0;


        if (JMInfoEnv.MODE_LOG) {


            Log.i("JMInfo", "destroyJMInfo");
        }
    }

    public void destorySlideAD() {

        // Each step catches its own exception, so the slide stop still runs if stopping the timer
        // fails, for example before any getSlideAD.
        try {

            jmInfoSlideView.stopTimeThread();
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "stopTimeThread 슬리이드뷰 시간 Thread 종료 요청");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            jmInfoSlideView.stopSlide();
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "stopTimeThread 슬리이드뷰 광고 Thread 종료 요청");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void finishActivity() {
        // Ends the ad thread without marking it as a user request, then unregisters the package
        // receiver with the context from the constructor.
        adThreadForceFinish2();
        try {


            unRegisterReceiver(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void adThreadForceFinish() {

        // Marks the run as a requested stop and wakes the worker, which leaves its loop after the
        // ad on screen.
        try {



            userRequestFinish = true;
            adThreadFinish = true;
            loadNextAD();


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private void adThreadForceFinish2() {

        // Like adThreadForceFinish, but the run is reported as not requested by the user.
        try {

            userRequestFinish = false;
            adThreadFinish = true;
            loadNextAD();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void registerReceiver(Context context) {

        // Listens for package additions and removals with the package scheme, which those
        // broadcasts use. A registration failure is only printed.
        Log.i("JMInfo", "registerReceiver called");
        // 인스톨과 삭제에 대한 접근을 위해 액션을 부여하는 부분.

        IntentFilter filter = new IntentFilter();

        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");

        filter.addDataScheme("package");

        if (jmInfoPackageReceiver != null) {
            jmInfoPackageReceiver.setJmPackageListener(jmPackageListener);
        }


        try {
            context.registerReceiver(jmInfoPackageReceiver, filter);
            Log.i("JMInfo", "registerReceiver success!");
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.i("JMInfo", "registerReceiver - 인스톨과 삭제에 대한 것 등록.");

    }


    private void unRegisterReceiver(Context context) {

        // Does nothing without a receiver. A failed unregister, for example when it was never
        // registered, is only printed.
        if (jmInfoPackageReceiver == null) {
            return;
        }
        try {
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "등록 해제  jmInfoPackageReceiver = " + jmInfoPackageReceiver);
            }
            context.unregisterReceiver(jmInfoPackageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            if (JMInfoEnv.MODE_LOG) {
                Log.e("JMInfo", "unRegisterReceiver faild");
            }
        }

        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "unRegisterReceiver  - install or remove");
        }
    }


    public void showReq(int pIndex, int adIndex) {


        // A new requester is made for each report, with the stored debug and log flags, so it does
        // not replace the listener of the shared list requester.
        JMInfoRequest jmInfoRequest_ = new JMInfoRequest(context);
        jmInfoRequest_.setDebugMode(isMode_debug);
        jmInfoRequest_.setLog(isMode_log);
        jmInfoRequest_.reqInfo(pIndex, adIndex);

        if (JMInfoEnv.MODE_LOG) {

            Log.i("JMInfo", "광고가 보여졌음을 서버에 알림.");
        }
    }

    public void clickReq(int pIndex, int adIndex) {

        // Same pattern as showReq, for a click report.
        JMInfoRequest jmInfoRequest_ = new JMInfoRequest(context);
        jmInfoRequest_.setDebugMode(isMode_debug);
        jmInfoRequest_.setLog(isMode_log);
        jmInfoRequest_.clickInfo(pIndex, adIndex);
        if (JMInfoEnv.MODE_LOG) {


            Log.i("JMInfo", "광고가 클릭되었음을 서버에 알림.");
        }
    }

    /**
     * Download callbacks carrying the saved image name or an error message.
     */
    private interface DownloadImageListener {

        void downloadComplete(String imageName);

        void downloadError(String msg);
    }

}

/*
 * Keeps one ad view per Context in a shared singleton map and applies common setup to each new
 * view. A view created while the map is empty gets the one-time setup: it fixes the package name
 * used for ad requests, turns off debug, log and the time view, enables the network check, starts
 * the ad download and may set the install toast. Views created later only get the network check,
 * and only when networkCheckAllView is set. Every view then gets the close-button and not-today
 * customisation and is stored under its context. The show, dismiss, configuration and timing
 * methods look the view up by context and do nothing when none is registered. Removing the last
 * view destroys the library resources, while removing any other view only finishes that view.
 */
package com.zalbetro.util;

import android.content.Context;
import android.content.res.Configuration;

import com.zalbetro.jminfolib.JMInfoADView;
import com.zalbetro.jminfolib.JMInfoMarket;
import com.zalbetro.jminfolib.beans.BeanJMInfoList;
import com.zalbetro.linkrank.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

import kr.co.lorrelin.inarow.english.BuildConfig;

/**
 * JMInfo Library AD View Container
 *
 * 컨텍스트별로 광고 뷰를 관리한다
 */
public class JMInfoADViewContainer {

    /**
     * Passed unchanged as the count argument of every show call made by this container.
     */
    public static final int MAX_AD_COUNT = -1;

    /**
     * Its emptiness decides both first-view setup and final teardown; creating a second view for
     * the same context replaces the earlier entry.
     */
    private HashMap<Context, JMInfoADView> adViews;

    private static final String TEST_PACKAGE_NAME = "com.zalbetro.test";

    /**
     * Market 지정
     */
    private static final JMInfoMarket.E_Market MARKET = BuildConfig.ConfigMarket;

    /**
     * 모든 뷰에서 네트워트 체크에러시 시작되게 할것인가
     */
    private boolean networkCheckAllView = false;

    /**
     * 닫기버튼 커스텀
     */
    private int closeDrawableResId = 0;

    /**
     * 설치완료 후 메시지
     */
    private int finishInstallStringResId = 0;

    /**
     * 인스턴스
     */
    private static JMInfoADViewContainer instance;

    /**
     * Fixed only when a view is created into an empty map, and sent with every ad-list request
     * after that.
     */
    private String packageName = "";
    private boolean isTest = false;


    private JMInfoADViewContainer() {
        this.adViews = new HashMap<Context, JMInfoADView>();
    }

    /**
     * Every caller shares this one instance, so its map and settings are global for the process.
     */
    public static JMInfoADViewContainer getInstance() {
        if(instance == null) {
            instance = new JMInfoADViewContainer();
        }
        return instance;
    }

    /**
     * 새로운 뷰 생성하기
     */
    public JMInfoADView createADView(Context context, JMInfoADView.JMAdViewListener jmAdViewListener){

        JMInfoADView jmInfoADView = new JMInfoADView(context);
        jmInfoADView.setJmAdViewListener(jmAdViewListener);

        // If every view is later removed, the next view created repeats this setup and fetches the
        // list again.
        if(adViews.isEmpty()) {

            if (isTest) {
                packageName = TEST_PACKAGE_NAME;
            } else {
                // The first view's context supplies the package name used for all later requests.
                packageName = context.getPackageName();
            }

            /**
             * 디버그 설정 변경
             */
            jmInfoADView.setDebug(false);

            /**
             * Log 출력 안함
             */
            jmInfoADView.setLog(false);

            /**
             * 시간 표시 안함
             */
            jmInfoADView.setDontShowTimeView(true);

            /**
             * 네트워크 체크
             */
            jmInfoADView.setNetworkCheck(true);

            /**
             * 광고 다운로드
             */
            getADList(jmInfoADView);

            /**
             * 설치완료  메시지 사용
             */
            if(finishInstallStringResId != 0) {
                // Applied only when the resource was set beforehand, so
                // setFinishInstallStringResId must be called before the first createADView for it
                // to take effect; the close-button resource likewise applies only to views created
                // after it is set.
                jmInfoADView.setAppInstallToastMSG(true, context.getText(finishInstallStringResId).toString());
            }

        } else {

            // Later views skip the download and debug setup; without this flag they receive no
            // network-check call here.
            if(networkCheckAllView) {
                /**
                 * 모든 뷰에서 네트워트 체크에러시 시작되게 할것인가 설정됬음
                 */
                jmInfoADView.setNetworkCheck(true);
            }

        }


        /**
         * 닫기버튼 커스텀
         */
        if(closeDrawableResId != 0)
            jmInfoADView.setCustomXButton(closeDrawableResId);


        /**
         * 오늘하루 보지않음 설정
         */
        jmInfoADView.setNotTodayCustom(R.drawable.ad_check, R.drawable.ad_check_on, 0, 0, "오늘 그만 보기");

        /**
         * 어레이에 추가하자
         */
        adViews.put(context, jmInfoADView);

        // The view is returned already registered, so later lookups by the same context find it.
        return jmInfoADView;
    }

    /**
     * 액티비티에 해당하는 뷰 가져오기
     */
    public JMInfoADView getADView(Context context) {
        // Returns null when no view was created for this context or it was already removed.
        return adViews.get(context);
    }

    /**
     * 해당 액티비티가 존재하는지 체크
     */
    public boolean containsAdView(Context context) {
        return adViews.containsKey(context);
    }

    /**
     * 해당 액티비티에 해당하는 뷰 삭제하기
     */
    public void removeADView(Context context) {

        // remove returns the stored view or null, so one call both deletes the entry and fetches
        // the view.
        JMInfoADView jmInfoADView = adViews.remove(context);

        if(jmInfoADView == null) {
            /**
             * 널값이다 해당 컨텍스트에 해당하는것이 없다
             */
            return;
        }

        // Emptiness is tested after removal, so the view being removed is the one that tears down
        // the shared resources when it was the last one.
        if(adViews.isEmpty()) {

            /**
             * 모든뷰가 삭제된후 JMInfo리소스를 날린다
             */
            jmInfoADView.destroyJMInfo(context);
        } else {

            /**
             * 본 뷰만 닫는다
             */
            jmInfoADView.finishActivity();
        }

    }


    /**
     * 모든 뷰에서 네트워트 체크에러시 시작되게 할것인가
     */
    public void setNetworkCheckAllView(boolean networkCheckAllView) {
        this.networkCheckAllView = networkCheckAllView;
    }

    /**
     * 광고 다운로드 시작하기
     */
    public void getADList(Context context) {

        // Re-requests the list for a view that already exists, reusing the package name fixed at
        // first creation.
        JMInfoADView jmInfoADView = adViews.get(context);

        getADList(jmInfoADView);
    }

    /**
     * Each request uses the stored packageName, the build-time MARKET and the A_RAN_SEC type, and
     * passes true for the flag argument.
     */
    private void getADList(JMInfoADView jmInfoADView) {
        /**
         * 새로운 광고가져오기
         */
        jmInfoADView.getADList(packageName, MARKET, true, JMInfoADView.JMInfoADType.A_RAN_SEC);
    }

    /**
     * 닫기 닫기버튼 지정하기
     */
    public void setCloseDrawableResId(int closeDrawableResId) {
        this.closeDrawableResId = closeDrawableResId;
    }

    /**
     * 설치후 완료 메시지 지정하기
     */
    public void setFinishInstallStringResId(int finishInstallStringResId) {
        this.finishInstallStringResId = finishInstallStringResId;
    }

    /**
     * AD 보여주기
     */
    public void showAD(Context context, String send_txt)
    {

        // Passing true as the last argument matches the ShowType dispatcher called with a set that
        // lacks AUTOCLOSE, for example an empty set.
        JMInfoADView jmInfoADView = adViews.get(context);
        if(jmInfoADView == null)
            return;

        /**
         * 광고 보여주기
         */
        jmInfoADView.showAD(send_txt, JMInfoADViewContainer.MAX_AD_COUNT, true);

    }

    /**
     * 쇼 타입 만들기
     */
    public static enum ShowType {
        /**
         * These types are combined in a set: FORCE and RANDOM choose which show method runs,
         * AUTOCLOSE inverts the last argument, and NOSHOWMSG turns the time view off.
         */
        FORCE,
        RANDOM,
        AUTOCLOSE,
        NOSHOWMSG
    }

    /**
     * Wraps the single type in an EnumSet so all variants go through one dispatcher.
     */
    public void showAD(Context context, String send_txt, ShowType showType) {
        showAD(context, send_txt, EnumSet.of(showType));
    }

    public void showAD(Context context, String send_txt, ShowType showType1, ShowType showType2) {
        showAD(context, send_txt, EnumSet.of(showType1, showType2));
    }

    public void showAD(Context context, String send_txt, Set<ShowType> showTypes)
    {

        JMInfoADView jmInfoADView = adViews.get(context);
        if(jmInfoADView == null)
            return;

        // Example: the set {FORCE, AUTOCLOSE} gives isForce true, isRandom false and backKeyClose
        // true, so showAD_force runs with false as its last argument.
        boolean isForce = showTypes.contains(ShowType.FORCE);
        boolean isRandom = showTypes.contains(ShowType.RANDOM);
        boolean backKeyClose = showTypes.contains(ShowType.AUTOCLOSE);
        // Nothing here turns the time view back on, so a later call without NOSHOWMSG keeps it
        // hidden for this view.
        if(showTypes.contains(ShowType.NOSHOWMSG)) {
            jmInfoADView.setDontShowTimeView(true);
        }

        // The combined case is tested first so that FORCE with RANDOM reaches the joint method
        // rather than either single one.
        if(isForce && isRandom) {
            jmInfoADView.showAD_Random_force(send_txt, JMInfoADViewContainer.MAX_AD_COUNT, !backKeyClose);
        } else if(isForce) {
            jmInfoADView.showAD_force(send_txt, JMInfoADViewContainer.MAX_AD_COUNT, !backKeyClose);
        } else if(isRandom) {
            jmInfoADView.showAD_Random(send_txt, JMInfoADViewContainer.MAX_AD_COUNT, !backKeyClose);
        } else {
            jmInfoADView.showAD(send_txt, JMInfoADViewContainer.MAX_AD_COUNT, !backKeyClose);
        }

    }

    /**
     * RAN_SEC 형태로 보여주는것
     */
    public void showADSec(Context context)
    {

        // Shows the A_RAN_SEC style directly, with no text and no count.
        JMInfoADView jmInfoADView = adViews.get(context);
        if(jmInfoADView == null)
            return;

        /**
         * 광고 보여주기
         */
        jmInfoADView.showRAN_SEC_force();

    }

    /**
     * 광고를 중지시키는 메소드
     */
    public void dismissAD(Context context)
    {
        JMInfoADView jmInfoADView = adViews.get(context);

        if(jmInfoADView == null)
            return;

        jmInfoADView.dismissADLayout(false);
    }

    /**
     * onConfigurationChanged 이벤트
     */
    public void onNewConfiguration(Context context, Configuration newConfig) {
        // Contexts without a registered view are ignored rather than reported.
        JMInfoADView jmInfoADView = adViews.get(context);
        if(jmInfoADView != null) {
            jmInfoADView.onNewConfiguration(newConfig);
        }
    }

    /**
     * 자동 닫힘 시간 설정
     */
    public void setAutoDismissTime(Context context,int dismissTime) {
        JMInfoADView jmInfoADView = adViews.get(context);
        if(jmInfoADView != null) {
            jmInfoADView.setAutoDismissTime(dismissTime);
        }
    }

    /**
     * 아무 처리도 하지 않는 기본 리스너
     */
    public static class SimpleJMAdViewListener implements JMInfoADView.JMAdViewListener {

        /**
         * Every callback is empty, so a caller can pass this listener or subclass it and override
         * only the events it needs.
         */
        @Override
        public void packageChange(boolean isInstallFinish, String packageName) {

        }

        @Override
        public void adloadFaild(String msg) {

        }

        @Override
        public void finishLastADThread(String lastDatas, boolean change) {

        }

        @Override
        public void ad_SlideADInfo(boolean error) {

        }

        @Override
        public void ad_xbuttonClicked() {

        }

        @Override
        public void ad_NetWork_Retry() {

        }

        @Override
        public void ad_NetWork_Canceled() {

        }

        @Override
        public void ad_imageLoadFaild() {

        }

        @Override
        public void ad_clickError(String msg) {

        }

        @Override
        public void ad_dismissAD(String lastDatas, int viewHeight, boolean isAnimation) {

        }

        @Override
        public void ad_notTodayShowClicked(BeanJMInfoList beanJMInfoList) {

        }

        @Override
        public void ad_clickedAD(BeanJMInfoList beanJMInfoList) {

        }

        @Override
        public void ad_clickedExtra1() {

        }

        @Override
        public void adsEmpty() {

        }

        @Override
        public void ad_showAD(BeanJMInfoList beanJMInfoList) {

        }

        @Override
        public void readyADView(int readyCount) {

        }

        @Override
        public void ad_noADs() {

        }

    }
}

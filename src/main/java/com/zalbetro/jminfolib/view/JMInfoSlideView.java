/*
 * Shows a paged horizontal ad banner: a FrameLayout wraps a HorizontalScrollView holding a row of
 * ten fixed pages, each with a ProgressBar placeholder until an image arrives. setData builds the
 * pages on the UI thread and marks the view ready. startSlide then starts an ad thread that, for
 * each ad in the list, downloads the image, asks the UI thread to scroll to the next page and
 * waits on obj. A time thread counts the slide time in 50 ms steps and, at the start of each
 * cycle, calls adSlideNotify to release the ad thread onto the next ad. The download callback
 * resumes that count once an image is shown, pauses it when there is one ad, and skips ahead on
 * failures; both threads share the flags and the tempVaule page counter.
 */
package com.zalbetro.jminfolib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalbetro.jminfolib.JMInfoADView;
import com.zalbetro.jminfolib.JMInfoDownUtil;
import com.zalbetro.jminfolib.JMInfoEnv;
import com.zalbetro.jminfolib.JMInfoUtils;
import com.zalbetro.jminfolib.archive.JMInfoADArchive;
import com.zalbetro.jminfolib.beans.BeanJMInfoList;

import java.util.ArrayList;

public class JMInfoSlideView {

	private Context context = null;

	private ArrayList<BeanJMInfoList> list;
	/**
	 * The ad being loaded or shown. The ad thread sets it, and the touch handler reads it to open
	 * and report a click.
	 */
	private BeanJMInfoList jmInfoList;
	private HorizontalScrollView scrollView;
	private FrameLayout rootView;

	/**
	 * Number of pages built in the row. The row is this many page widths wide, and nextSlide wraps
	 * after the last page however many ads the list holds.
	 */
	private static final int totalViewCount = 10;

	/**
	 * Number of ads the ad thread cycles through, taken from the list on the UI thread in setData.
	 */
	private int ad_size = 0;

	/**
	 * Singleton handed out by getInstance; jmInfoSlidefinish clears it so the next call builds a
	 * new one.
	 */
	private static JMInfoSlideView jmInfoSlideView;

	/**
	 * Monitor the ad thread waits on in adSlidePause and that adSlideNotify signals.
	 */
	private Object obj = new Object();

	/**
	 * Horizontal scroll offset in pixels last applied, which is a page index times widthSize.
	 */
	private int pointIndex = 0;

	/**
	 * Index of the next page nextSlide will scroll to, so the page shown is this value minus one.
	 * It runs from 0 to 10 and goes back to 0 once it passes 9.
	 */
	private int tempVaule;

	/**
	 * Set by stopSlide so the ad thread leaves its per-ad loop after waking; the thread clears it
	 * again.
	 */
	private boolean breakFor;//for문 강제 종료.

	private Activity activity;

	private int widthSize;
	private int heightSize;

	/**
	 * Monitor for pausing and waking the time thread.
	 */
	private Object timeObject = new Object();
	private int timeThreadCheckTime = 5000;//슬라이드 배너 시간.
	/**
	 * setSlideTime ignores any slide time below this many milliseconds.
	 */
	private final int limitTimeThreadCheckTime = 1000;

	/**
	 * Number of 50 ms sleeps per slide; the default of 100 matches the 5000 ms default slide time.
	 */
	private int timeThreadCheckFor = 100;

	/**
	 * Set by forceNextSlide so the time thread cuts its current count short.
	 */
	private boolean timeThreadForBreaker;

	private boolean isAllowReq;

	private boolean isReady; //광고 리스트가 준비되었는지???
	/**
	 * True from the moment startSlide starts the ad thread until that thread finishes. While it is
	 * set, setData keeps the old list and startSlide only drives the time thread.
	 */
	private boolean startThread;

	private boolean runThreadPause,runThread;//광고 슬라이드 Thread

	private boolean runTimeThreadPause,runTimeThread;//시간 슬라이드 Thread

	private JMInfoSlideViewListener jmInfoSlideViewListener;

	private JMInfoADArchive jmInfoADArchive;

	/**
	 * Index in the list of the ad being loaded; used only for logging.
	 */
	private int currentADIndex;

	private ViewGroup tempViewGroup;

	private JMInfoDownUtil jmInfoDownUtil;

	private int retrySlideAD = 5; //광고 가져오다가 에러발생될 경우 슬라이드 모듈 재시작할 회수
	//retrySlideAD 회수만큼 돌면 강제로 슬라이드 모듈 종료 시킴.

	private int retrySlideCount = 0;

	/**
	 * slideStart and slideEnd are called on the ad thread, slideADShow on the UI thread after an
	 * image is placed, and slideADClick from the scroll view's touch handler. readySlideView
	 * receives the root layout to place on screen.
	 */
	public interface JMInfoSlideViewListener{
		void slideStart();
		void slideADShow(BeanJMInfoList beanJMInfoList);

		//광고를 클릭했을 때
		void slideADClick(BeanJMInfoList beanJMInfoList);
		//슬라이드 뷰 준비가 되면...(데이터 가져왔을 경우에만 준비가 됨.)
		void readySlideView(FrameLayout slideLayout);
		//광고 없음
		void noSlideView(String reqResult);
		//광고 종료
		void slideEnd();
	}

	private JMInfoSlideView(Context context){
		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","constructer JMInfoSlideView");

		this.context = context;

		// Without an Activity context the layout is never built, since initLayout is only posted
		// through the activity.
		if(context != null && context instanceof Activity){
			activity = (Activity) context;
		}

		widthSize = (int) JMInfoUtils.getSildeWidth();
		heightSize = (int) JMInfoUtils.getSlideADHeight(true);

		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","widthSize = " + widthSize + " heightSize = " + heightSize);

		if(activity != null){

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","JMInfoSlideView activity is ok");

					initLayout();
				}
			});
		} else {
			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","JMInfoSlideView activity is null 액티비티를 넣어주세요.");
		}

		jmInfoDownUtil = new JMInfoDownUtil(context);
		jmInfoADArchive = JMInfoADArchive.getInstance(context);

		JMInfoUtils jmInfoUtils = new JMInfoUtils(context);
		jmInfoDownUtil.setJMInfoUtils(jmInfoUtils);
	}

	/**
	 * 슬라이드 배너 시간 변경함수.
	 * @param slideTime
	 */
	public void setSlideTime(int slideTime){
		// Slide times under limitTimeThreadCheckTime (1000 ms) are ignored and the current time is
		// kept.
		if(slideTime < limitTimeThreadCheckTime){
			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","Slide배너의 시간은 100이상이어야 합니다.");
			return;
		}
		timeThreadCheckTime = slideTime;
		// The time thread sleeps 50 ms per step, so the step count is the slide time divided by
		// 50; for example, 3000 ms gives 60 steps.
		timeThreadCheckFor = timeThreadCheckTime/50;
	}

	public static JMInfoSlideView getInstance(Context context){
		if(jmInfoSlideView == null){ jmInfoSlideView = new JMInfoSlideView(context); }
		return jmInfoSlideView;
	}

	public void setJMInfoSlideViewListener(JMInfoSlideViewListener jmInfoSlideViewListener){
		this.jmInfoSlideViewListener = jmInfoSlideViewListener;
	}

	private void initLayout(){
		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","JMInfoSlideView initLayout");
		// Only the first call builds the views, so the root keeps its scroll view as child 0,
		// which setLayoutSizeChange relies on.
		if(rootView == null){
			rootView = new FrameLayout(context);
			FrameLayout.LayoutParams rootViewLP = new FrameLayout.LayoutParams(widthSize,heightSize);
			rootView.setLayoutParams(rootViewLP);

			scrollView = new HorizontalScrollView(context);
			scrollView.setHorizontalScrollBarEnabled(false);
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					boolean isUse = false;

					int action = motionEvent.getAction();

					switch (action){
						// Consuming moves stops users from dragging between pages; only the code
						// scrolls the row.
						case MotionEvent.ACTION_MOVE:
							//손으로 밀어서 스크롤되지 않도록 이벤트 소비.
							isUse = true;
							break;
						// On a release, the current ad's click URL is opened as a browsable VIEW
						// intent unless JMInfoADView.customSlideADClickAble is set. The listener
						// is told of the click in both cases, and a failure to start the activity
						// is only logged.
						case MotionEvent.ACTION_POINTER_UP:
							case MotionEvent.ACTION_UP:{
								try {
									if(!JMInfoADView.customSlideADClickAble){
										String url = jmInfoList.getInfo_mclick_url();

										Intent popContent = new Intent();
										popContent.setAction(Intent.ACTION_VIEW);
										popContent.addCategory(Intent.CATEGORY_BROWSABLE);
										popContent.setData(Uri.parse(url));
										context.startActivity(popContent);

										if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","slide ad click url =  " + url);
									}

								} catch (Exception e) {
									e.printStackTrace();
									String errorMsg = e.getMessage();
									if(JMInfoEnv.MODE_LOG)Log.e("JMInfo","slide ad click errorMsg =  " + errorMsg);
								}

								if(jmInfoSlideViewListener != null){
									jmInfoSlideViewListener.slideADClick(jmInfoList);
								}

								if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","scrollView ACTION_UP or ACTION_POINTER_UP = " + action);
							}
						}

						if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","scrollView setOnTouchListener = " + isUse);

						// Only moves are consumed; returning false for the release lets the scroll
						// view still handle it.
						return isUse;
					}
			});

			FrameLayout.LayoutParams scrollViewLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			scrollView.setLayoutParams(scrollViewLP);

			rootView.addView(scrollView);
		}
	}

	/**
	 * 슬라이드 레이아웃이 바뀔 때 슬라이드 AD 레이아웃 크기를 변경해준다.
	 * @param width
	 * @param height 사용안함.
	 */
	public void setLayoutSizeChange(int width,int height){
		widthSize = width;

		// The new height comes from JMInfoUtils for the given width; the height argument is not
		// used.
		heightSize = (int) JMInfoUtils.getSlideADHeight(width);

		// A zero or negative width, as match-parent or wrap-content give, falls back to the device
		// width and the default slide height.
		if(width <= 0){
			widthSize = JMInfoEnv.INFO_DEVICE_WIDTH; //최대값 설정.
			heightSize = (int) JMInfoUtils.getSlideADHeight(true);

			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","JMInfoSlideView changeSlide width가 MatchParent이거나 wrapContent임. = " + width);
		}

		ViewGroup.LayoutParams params = rootView.getLayoutParams();
		if(params != null){
			params.width = widthSize;
			params.height = heightSize;

			rootView.setLayoutParams(params);

			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","JMInfoSlideView changeSlide rootView 적용 완료.");
		} else {
			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","JMInfoSlideView  changeSlide rootView 적용 완료.");
		}

		// Walks the tree addLayout built (scroll view, then the row, then each page), resizing the
		// row to ten page widths and each page to the new size.
		HorizontalScrollView scrollView = (HorizontalScrollView) rootView.getChildAt(0);
		if(scrollView != null){
			LinearLayout totalLinear = (LinearLayout) scrollView.getChildAt(0);
			if(totalLinear != null){

				FrameLayout.LayoutParams totalLinearParams = (FrameLayout.LayoutParams) totalLinear.getLayoutParams();
				if(totalLinearParams != null){
					totalLinearParams.width = (int) ((float) widthSize * totalViewCount);

					totalLinear.setLayoutParams(totalLinearParams);

					if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","JMInfoSlideView totalLinear 적용 완료.");

					for(int i=0;i<totalViewCount;i++){
						RelativeLayout inner = (RelativeLayout) totalLinear.getChildAt(i);
						if(inner != null){
							LinearLayout.LayoutParams innerItemParams = (LinearLayout.LayoutParams) inner.getLayoutParams();
							if(innerItemParams != null){
								innerItemParams.width = widthSize;
								innerItemParams.height = heightSize;

								inner.setLayoutParams(innerItemParams);
							}
						}
					}

					// Keeps the same page in view after a resize. The shown page is tempVaule
					// minus one, so with widthSize 720 and tempVaule 3 the view scrolls to 720 * 2
					// = 1440.
					int tempVaule = this.tempVaule;

					if(tempVaule > 0){
						tempVaule = tempVaule - 1;
					} else {
						tempVaule = 0;
					}

					if(tempVaule == 0){
						pointIndex = 0;
					} else if(tempVaule > 0){
						pointIndex = widthSize * tempVaule;
					}

					scrollView.scrollTo(pointIndex, 0);

					if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","JMInfoSlideView setLayoutSizeChange 전부 적용 완료.");
				}
			}
		}
	}

	/**
	 * 슬라이드 데이터가 들어왔을 때
	 * @param list
	 */
	public void setData(final ArrayList<BeanJMInfoList> list){
		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","JMInfoSlideView setData");

		if(list == null){
			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","JMInfoSlideView list is null");
			return;
		}

		// Once the ad thread runs, new data only marks the view ready again and hands back the
		// root; the running thread keeps cycling the old list.
		if(startThread){
			isReady = true;

			if(jmInfoSlideViewListener != null){
				jmInfoSlideViewListener.readySlideView(rootView);
			}

			return;
		}

		this.list = list;

		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","JMInfoSlideView list size = " + list.size());

		// ad_size and the pages are set later on the UI thread, after this method has returned.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int size = list.size();

				ad_size = size;
				addLayout(size);
			}
		});

	}

	private void addLayout(int size){
		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","addLayout size = " + size);

		if(scrollView == null)return;

		// Clears any earlier row, so a repeat call rebuilds all pages with fresh placeholders.
		scrollView.removeAllViews();

		if(size > 0){
			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","addLayout size>0 = " + size);

			LinearLayout totalLinear = new LinearLayout(context);

			totalLinear.setBackgroundColor(Color.parseColor("#00000000"));
			totalLinear.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams totalWidth = new LinearLayout.LayoutParams((int) ((float) widthSize * totalViewCount),LinearLayout.LayoutParams.MATCH_PARENT);
			totalLinear.setLayoutParams(totalWidth);

			// Always exactly totalViewCount pages are built, whatever the list size, and
			// totalLinear is as wide as all of them.
			for(int i=0;i<totalViewCount;i++){
				RelativeLayout inner_layout = new RelativeLayout(context);
				LinearLayout.LayoutParams inner_layoutParams = new LinearLayout.LayoutParams(widthSize,heightSize);

				inner_layout.setLayoutParams(inner_layoutParams);

				if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","inner_layout width = " + widthSize);

				ProgressBar progressBar = new ProgressBar(context);
				RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				progressBar.setLayoutParams(progressBarLayoutParams);

				inner_layout.addView(progressBar);

				totalLinear.addView(inner_layout);
			}

			scrollView.addView(totalLinear);
		}

		// Ready is set even for an empty list, in which case no pages exist.
		isReady = true;

		if(jmInfoSlideViewListener != null){
			jmInfoSlideViewListener.readySlideView(rootView);
		}
	}

	/**
	 * Runs on the UI thread once per ad. adNum is only logged; the page comes from tempVaule, not
	 * the ad's index, so with three ads the pages fill 0 to 9 in turn and the ads repeat across
	 * them.
	 */
	private void nextSlide(int adNum){
		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","nextSlide 다음 슬라이드 요청 = " + adNum);

		int one_pointIndex = widthSize;

		// After the tenth page the counter wraps. For example, 9 scrolls to 9 * widthSize and
		// becomes 10, and the next call resets it to 0.
		if(tempVaule > 9){
			tempVaule = 0;
		}

		// Going back to page 0 jumps without animation, so the row does not smooth-scroll back
		// across all pages; other pages slide smoothly.
		if(tempVaule == 0){
			pointIndex = 0;
			scrollView.scrollTo(pointIndex, 0);
		} else if(tempVaule > 0){
			pointIndex = one_pointIndex * tempVaule;
			scrollView.smoothScrollTo(pointIndex, 0);
		}

		tempVaule++;
	}

	private void addImage(ViewGroup viewGroup,Drawable drawable){
		// Targets the page nextSlide last scrolled to (tempVaule minus one), or page 0 before any
		// scroll.
		int tempVaule = this.tempVaule;

		if(tempVaule > 0){
			tempVaule = tempVaule - 1;
		} else {
			tempVaule = 0;
		}

		ViewGroup inner_layout = (ViewGroup) viewGroup.getChildAt(tempVaule);

		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","addImage 현재 광고 번호는 =  " + currentADIndex + " 레이앗 번호는 = " + tempVaule);

		if(inner_layout != null){

			// A reused page's earlier image is removed first, so each page holds at most one image
			// above its hidden ProgressBar.
			removeImageView(inner_layout);

			ImageView AD_Image = new ImageView(context);
			AD_Image.setImageDrawable(drawable);
			AD_Image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

			setVisibleProgress(inner_layout, false);

			inner_layout.addView(AD_Image);
		}
	}

	private void setVisibleProgress(ViewGroup viewGroup,boolean is_show){
		if(viewGroup == null)return;

		int state = View.VISIBLE;

		if(!is_show){
			// INVISIBLE rather than GONE keeps the bar's place in the page.
			state = View.INVISIBLE;
		}

		int childCount = viewGroup.getChildCount();

		if(childCount > 0){

			for(int i=0;i<childCount;i++){
				View view = viewGroup.getChildAt(i);
				if(view != null && view instanceof ProgressBar){
					view.setVisibility(state);

					break;
				}
			}
		}
	}

	private void removeImageView(ViewGroup viewGroup){
		if(viewGroup == null)return;

		int childCount = viewGroup.getChildCount();

		if(childCount > 0){

			for(int i=0;i<childCount;i++){
				View view = viewGroup.getChildAt(i);
				if(view != null && view instanceof ImageView){
					View viewTemp = view;
					// Removing a child shifts the later ones, so the loop stops after the first
					// ImageView. The placeholder shows again until a new image is added.
					viewGroup.removeView(viewTemp);

					setVisibleProgress(viewGroup, true);

					break;
				}
			}
		}

	}

	public void startSlide(){
		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","JMInfoSlideView startSlide");

		// setData must have built the pages first; otherwise this call does nothing.
		if(!isReady){
			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","startSlide 광고 슬라이드 리스트가 준비되지 않았습니다.");
			return;
		}

		// With the ad thread running, this only resumes the time count or restarts a time thread
		// that has ended.
		if(startThread){
			if(runTimeThread){
				notifyTimeThread();

				if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","startSlide 시간 Thread 깨우기.");
			} else {
				startTimeThread();

				if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","startSlide 시간 Thread 새로 시작.");
			}

			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","startSlide 광고 슬라이드 Thread가 돌아갈 때.");
			return;

		} else {
			Thread timeThread = new Thread(adThread);
			// The flags are set before start, so the thread's loop sees runThread true and a
			// second startSlide does not start another ad thread.
			runThread = true;
			startThread = true;
			timeThread.start();

			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","startSlide 광고 Thread 시작!");
		}
	}

	public void stopSlide(){
		// breakFor ends the per-ad loop and runThread ends the outer loop. The notify releases the
		// ad thread if it is waiting in adSlidePause.
		breakFor = true;
		runThread = false;
		adSlideNotify();

		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","stopSlide 광고 Thread 끝내기 요청!");
	}

	/**
	 * This is called from the ad thread. It waits on obj until adSlideNotify clears
	 * runThreadPause, or stopSlide has stopped the ad thread even when its notify came first, and
	 * the while loop guards against spurious wake-ups.
	 */
	public void adSlidePause(){
		runThreadPause = true;

		synchronized(obj){
			while(runThreadPause && runThread){
				if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","adSlidePause 광고 Thread 재우기.");

				try {
					obj.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","adSlidePause 광고 Thread 재우기 끝.");
			}
		}
	}

	public void adSlideNotify(){
		runThreadPause = false;

		synchronized(obj){
			try {
				obj.notifyAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","adSlideNotify 광고 Thread 깨우기.");
	}

	private void startTimeThread(){
		// Guards against a second time thread.
		if(runTimeThread){
			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","startTimeThread 시간 Thread가 이미 동작중입니다.");
			return;
		}

		Thread timeThread = new Thread(runnableTime);
		runTimeThread = true;
		timeThread.start();

		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","startTimeThread 시간 Thread 가 시!작!");
	}

	public void onWindowFocusChanged(boolean hasFocus){
		isAllowReq = hasFocus;
	}

	public void notifyTimeThread(){
		if(!runTimeThread){
			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","startTimeThread 시간 Thread가 동작하고 있지 않습니다.");
			return;
		}

		// Clearing the pause lets checkTimeThread return, so the time count goes on.
		runTimeThreadPause = false;

		synchronized(timeObject){

			try {
				timeObject.notifyAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","notifyTimeThread 시간 Thread 깨우기 요청.");
	}

	public void pauseTimeThread(){
		if(!runTimeThread){
			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","startTimeThread 시간 Thread가 동작하고 있지 않습니다.");
			return;
		}

		// The notify wakes a waiting time thread, which sees the flag still set and waits again. A
		// counting thread stops at its next 50 ms step.
		runTimeThreadPause = true;

		synchronized(timeObject){

			try {
				timeObject.notifyAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","pauseTimeThread 시간 Thread 멈추기");
	}

	/**
	 * The time thread calls this before each 50 ms step and blocks here while paused.
	 */
	private void checkTimeThread(){
		if(!runTimeThread){
			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","startTimeThread 시간 Thread가 동작하고 있지 않습니다.");
			return;
		}

		synchronized(timeObject){
			while(runTimeThreadPause){
				if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","checkTimeThread 시간 Thread stop 요청 적용 됨.");

				try {
					timeObject.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","checkTimeThread 시간 Thread stop 풀림.");
		}
	}

	/**
	 * forceNextSlide wakes the time thread, even a paused one, before runTimeThread is cleared,
	 * so the time thread ends at its next step.
	 */
	public void stopTimeThread(){
		forceNextSlide();
		runTimeThread = false;

		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","stopTimeThread 시간 Thread stop 요청");
	}

	/**
	 * Used on image failures and by stopTimeThread. After its current sleep, the time thread drops
	 * out of its count, calls adSlideNotify on its next cycle, and so moves the ad thread to the
	 * next ad before the slide time ends. It also resumes a paused count.
	 */
	private void forceNextSlide(){
		if(!runTimeThread){
			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","startTimeThread 시간 Thread가 동작하고 있지 않습니다.");
			return;
		}

		timeThreadForBreaker = true;

		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","forceNextSlide timeThreadForBreaker = " + timeThreadForBreaker);
		notifyTimeThread();

		if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","forceNextSlide 강제로 시간 쓰레드 for문 종료 후 다음 광고 요청.");
	}

	public void finishAllSlideModule(){
		// The time thread is stopped before the ad thread is released, so the ad thread leaves its
		// loops once awake; on its way out it calls stopTimeThread again.
		this.stopTimeThread();
		this.stopSlide();
	}

	/**
	 * JMInfo 슬라이드 종료
	 */
	public void jmInfoSlidefinish(){
		// Only the static reference is dropped; running threads keep going until
		// finishAllSlideModule stops them.
		if(jmInfoSlideView != null){
			try {
				jmInfoSlideView = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//광고 이미지 다운로드 쓰레드.
	Runnable adThread = new Runnable() {

		@Override
		public void run() {
			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","광고 슬라이드 Thread 시작 됨. ad_size = " + ad_size);

			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","광고 슬라이드 Thread가 시간 Thread를 시작하려함.");
			// The time thread is started and paused at once, so no slide time is counted until the
			// first image is shown.
			startTimeThread();
			pauseTimeThread();

			if(jmInfoSlideViewListener != null){
				jmInfoSlideViewListener.slideStart();
			}

			while(runThread){

				// Each pass downloads one ad and scrolls to the next page. It then waits in
				// adSlidePause until the time thread's next cycle or stopSlide releases it.
				for(int i=0;i<ad_size;i++){
					//그리기...
					jmInfoList = list.get(i);

					String imageURL = jmInfoList.getInfo_mimage_url();
					currentADIndex = i;

					// A new listener is set per ad; its callbacks read jmInfoList, which by then
					// points to the ad being loaded.
					jmInfoDownUtil.setDownloadImageListener(new JMInfoDownUtil.DownloadImageListener() {

						@Override
						public void downloadComplete(String filePath) {
							//슬라이드 광고.
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","광고 슬라이드 downloadComplete");
									LinearLayout root_ = (LinearLayout) scrollView.getChildAt(0);
									if(root_ != null){
										if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","광고 슬라이드 root_ != null");
										String fileName = "";
										if(imageURL != null){
											// The archive key is the part of the URL after the
											// last slash, for example c.png from a/b/c.png.
											fileName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
											if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","광고 슬라이드 fileName = " + fileName);
										}

										//이미지 가져오기.
										Drawable drawable = jmInfoADArchive.getADImage(fileName);
										if(drawable != null){
											if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","광고 슬라이드 drawable != null");

											addImage(root_, drawable);

											if(jmInfoSlideViewListener != null){
												jmInfoSlideViewListener.slideADShow(jmInfoList);
											}

											// With several ads the time count resumes, so the next
											// ad follows after the slide time; a single ad pauses
											// it so that ad stays.
											if(ad_size > 1){
												if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","!!!!!!!!!!!! adsize = " + ad_size + " 시간 thread 깨우기!!!!!!!!");
												notifyTimeThread();
											} else if(ad_size == 1){
												if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","############# adsize = " + ad_size + " 시간 thread 멈춤#############");
												pauseTimeThread();
											}
										} else {
											// retrySlideCount counts failures over the instance's
											// life, as nothing in the class resets it. It is
											// compared before its increment, so the seventh
											// failure (6 > 5) stops both threads, while earlier
											// failures skip to the next ad.
											if(retrySlideCount++ > retrySlideAD){
												finishAllSlideModule();

												if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","광고 슬라이드 drawable is null slide모듈 종료.");

												return;
											}

											forceNextSlide();

											if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","광고 슬라이드 drawable is null");
										}
									}
								}
							});
						}

						@Override
						public void downloadReady() {

						}

						@Override
						public void downloadError(String errorMsg) {
							if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","광고 Thread image downloadError = " + errorMsg);

							// Same failure rule as a missing drawable: the seventh failure ends
							// the module, and earlier ones skip ahead.
							if(retrySlideCount++ > retrySlideAD){
								finishAllSlideModule();

								if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","광고 Thread image downloadError slide모듈 종료.");

								return;
							}

							forceNextSlide();
						}
					});

					jmInfoDownUtil.setSlideAD(true);
					jmInfoDownUtil.downloadImage(imageURL);

					//다음 슬라이드 요청
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The page is chosen here on the UI thread; addImage later reads the
							// tempVaule this call leaves.
							nextSlide(currentADIndex);
						}
					});

					adSlidePause();//광고 Thread Off

					// After stopSlide the per-ad loop breaks, and the while loop then sees
					// runThread false.
					if(breakFor){
						breakFor = false;
						break;
					}
				}
			}

			stopTimeThread();

			if(jmInfoSlideViewListener != null){
				jmInfoSlideViewListener.slideEnd();
			}

			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","광고 슬라이드 Thread 끝.");

			// Cleared last, so startSlide starts a new ad thread only after this one has ended.
			startThread = false;
		}
	};

	//시간 쓰레드....
	private Runnable runnableTime = new Runnable() {

		@Override
		public void run() {
			// Each cycle first releases the ad thread onto its next ad. It then counts
			// timeThreadCheckFor steps of 50 ms (for example, 100 steps for 5000 ms) and waits
			// while runTimeThreadPause is set.
			while(runTimeThread){
				if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","runnableTime 시간 Thread 시작.");

				adSlideNotify();

				for(int i=0;i<timeThreadCheckFor;i++){
					checkTimeThread();

					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Checked after each sleep, so a forced advance takes effect within about 50
					// ms.
					if(timeThreadForBreaker){
						timeThreadForBreaker = false;

						if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","runnableTime 시간 Thread 안에서 timeThreadForBreaker = " + (timeThreadForBreaker));
						break;
					}
				}
			}

			if(JMInfoEnv.MODE_LOG)Log.i("JMInfo","runnableTime 시간 Thread 종료 됨.");
		}
	};
}

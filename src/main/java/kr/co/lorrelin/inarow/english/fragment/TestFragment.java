package kr.co.lorrelin.inarow.english.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.lorrelin.inarow.english.R;
import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.data.DBPool;
import kr.co.lorrelin.inarow.english.data.Random;
import kr.co.lorrelin.inarow.english.data.Word;
import kr.co.lorrelin.inarow.english.util.CustomTelManager;
import kr.co.lorrelin.inarow.english.util.WidthSwitch;
import kr.co.lorrelin.inarow.english.view.TestView2;

import org.ixnono.helpers.sound.SoundPoolManager;

/**
 * Runs one test over a word list in random order, counts O and X answers, and then opens
 * ScoreFragment.
 */
public class TestFragment extends Fragment implements TestView2.OnOXListener {
    // O X 가 있으면 보여주는 시간
    // O -> X or X -> O 일때 보여주는 시간과 X만 일때 보여주는 시간이 다르다
    private static final long TEST_YES_DELAY = 1500;               // 뜻을 아는 경우 뒤에 O X 보여주는 시간
    /**
     * X waits longer than O so the correct answer stays visible.
     */
    private static final long TEST_DELAY = 2000;                   // 뜻을 모르는 경우 뒤에서 정답을 보여주는 시간

    private View fragmentView;
    private Context context;
    
    private WidthSwitch langSwitch;
    private CustomTelManager ctm;
    private SharedPreferences sp;

    // for Test
    private int levelId;
    private int themeId;
    private TestView2.TestType testType;                            //시험 모양
    private TestView2 testView;                                     // 시험 뷰
    private Random randomList;                                      // Index 뽑기
    private ArrayList<Word> words;
    private ArrayList<Word> wrongWords;
    private int o = 0;                                              // 아는 수
    private int x = 0;                                              // 모르는 수

    // for UI
    private FrameLayout testLayout;
    private RelativeLayout testOXView;
    private ImageView testOXImage;
    private TextView testOXText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called; that is where the first test starts.
        setHasOptionsMenu(true);
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getContext();
        fragmentView = getView();

        // todo levelId, themeId or wordList(arg) Get
        Bundle arguments = getArguments();
        levelId = arguments.getInt("level_id", 0);
        themeId = arguments.getInt("theme_id", 1);
        words = arguments.getParcelableArrayList("words");

        // todo level, theme 안에 맞는 단어 DB 에서 꺼내온다 혹은 새로 시작일때
        wrongWords = arguments.getParcelableArrayList("wrong_words");
        //todo wrongsWord 다시 배열로 만들때
        if (wrongWords != null && !wrongWords.isEmpty()){
            words = wrongWords;
        }
        wrongWords = new ArrayList<>();
        // With no words passed in, the level and theme come from the database.
        if (words == null || words.isEmpty()){
            words = DBPool.getInstance(context).wordsWithLevelAndTheme(levelId, themeId);
        }

        // todo Test type 설정 -> 한글 / 영어
        sp = context.getSharedPreferences(Config.SP_SETTING, Context.MODE_PRIVATE);
        testType = TestView2.TestType.getTestType(sp.getString(Config.SP_LANGUAGE, ""));

        // todo View Reforming
        testLayout = (FrameLayout) fragmentView.findViewById(R.id.test_layout);
        testOXView = (RelativeLayout) fragmentView.findViewById(R.id.test_ox_view);
        testOXImage = (ImageView) testOXView.findViewById(R.id.test_ox_image);
        testOXText = (TextView) testOXView.findViewById(R.id.test_ox_text);

        // 전화가 올때 정지
        ctm = CustomTelManager.getInstance(context);
        // Pauses the current test while a call is active and resumes it afterwards.
        ctm.listen(new CustomTelManager.OnCallListener() {
            @Override
            public void onCallStart(String msg) {
                if (testView != null){
                    testView.pause();
                }
            }

            @Override
            public void onCallEnd(String msg) {
                if (testView != null && testView.isPaused()){
                    testView.resume();
                }
            }
        });


    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.test, menu);

        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(R.id.menu_lang);
        View view = MenuItemCompat.getActionView(item);
        langSwitch = (WidthSwitch) view.findViewById(R.id.lang_switch);
        if (testType == TestView2.TestType.ENG) {
            langSwitch.setChecked(true);
        }
        
        langSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Calling setChecked in the No handler fires this listener again; the flag makes that
            // second call a no-op.
            boolean changing = false ;  // setChecked 가 호출하면 다시 호출되므로
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (changing){
                    changing = false;
                    return;
                }
                changing = true; // fix loop call
                
                new AlertDialog.Builder(context)
                .setMessage(R.string.test_restart)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Switching language restarts the test from the first word with the new
                        // type, and saves the choice.
                        if (testView != null)
                            testView.finish();
                        testType = isChecked ? TestView2.TestType.ENG : TestView2.TestType.KOR;

                        // save to SharedPreferences
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(Config.SP_LANGUAGE, testType.toString());
                        editor.apply();

                        initTest();
                        changing = false;
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Turns the switch back; the flag set above makes the resulting callback
                        // return early.
                        buttonView.setChecked(!isChecked);
                    }
                })
                // Back or a tap outside answers No.
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        buttonView.setChecked(!isChecked);
                    }
                })
                .create().show();
            }
        });
        
        // The first test starts here, once langSwitch reflects the current type.
        initTest();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        if (testView != null)
            testView.pause();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        if (testView != null && testView.isPaused())
            testView.resume();
    }

    @Override
    public void onDestroyView() {
        // Removes a pending advance and ends the test so no callback reaches a destroyed view.
        super.onDestroyView();

        // remove before
        fragmentView.removeCallbacks(nextTestRunnable);

        // remove next test
        if (testView != null)
            testView.finish();

        // 전화 관련 종료
        if (ctm != null) ctm.removeListen();
    }
    
    /**********************************
     * Callback Function
     **********************************/
    @Override
    public void onO(TestView2 view) {
        // Ignores results from a test view that has already been replaced.
        if (view != testView)
            return;

        // 아는 단어라고 소리 나오게
        SoundPoolManager.playSound(context, 2, 0);

        // o 넣어주기
        o++;
        // 퀴즈 하나를 다했을때 O 보여주면서 다음으로 가도록
        testOXImage.setImageResource(R.drawable.test_o);
        testOXText.setText(R.string.test_o);
        testOXView.setVisibility(View.VISIBLE);

        // todo 답이 o 면 1.5초 후에 다음것
        fragmentView.postDelayed(nextTestRunnable, TEST_YES_DELAY);
    }

    @Override
    public void onX(TestView2 view) {
        if (view != testView)
            return;

        // 모르는 단어라고 소리 나오게
        SoundPoolManager.playSound(context, 3, 0);

        // x 넣어주기
        x++;
        // 틀린 단어 추가
        wrongWords.add(view.getWord());

        // todo 퀴즈 하나를 다했을때 X 보여주면서 다음으로 가도록
        testOXImage.setImageResource(R.drawable.test_x);
        testOXText.setText(R.string.test_x);
        testOXView.setVisibility(View.VISIBLE);
        // todo 답이 x 면 2초 후에 다음것
        fragmentView.postDelayed(nextTestRunnable, TEST_DELAY);
    }

    /**********************************
     * PRIVATE
     **********************************/
    private void initTest() {
        // todo remove before
        fragmentView.removeCallbacks(nextTestRunnable);

        // todo remove next test
        if (testView != null) {
            testView.finish();
            testView = null;
        }

        // todo 기존 View clear 하기
        testLayout.removeAllViews();
        testOXView.setVisibility(View.GONE);

        // A restarted test scores only its own answers.
        o = 0;
        x = 0;
        wrongWords = new ArrayList<>();

        // todo Index 단어장 Index 만들기
        randomList = new Random(words.size());                                       // Index 만들기

        // todo 첫 단어 Test 로 이어줌
        int pos = randomList.getRandom();                                           // 단어의 대한 Index 가져오기
        Word word = words.get(pos);                                                 // 단어 가져오기
        testView = new TestView2(context, word, testType);                          // 시험 만들어주기
        testView.setOnOXListener(this);

        // todo 생성한 시험 넣어주기
        testLayout.addView(testView);
    }

    private final Runnable nextTestRunnable = new Runnable() {
        @Override
        public void run() {
            nextTest();
        }
    };

    /**
     * Advances to the next word, or opens the score screen once every index has been used.
     */
    private void nextTest() {
        // todo Test 가 아직 진행중이면 다음 것을 실행하지 않는다.
        if (!testView.isFinished()) return;

        // todo 모든 Test 가 다 진행되었을때 결과를 보여준다.
        if (randomList.isEmpty()) {
            // todo Score 구하기 100점 만점 (Progress Animation Set MAX : 100)
            int score = o * 100 / (o + x);

            Bundle b = new Bundle();
            b.putInt("level_id", levelId);
            b.putInt("theme_id", themeId);
            b.putInt("score", score);
            // words is passed on so the score screen's buttons can rebuild this test.
            b.putParcelableArrayList("words", words);
            b.putParcelableArrayList("wrong_words", wrongWords);

            Fragment fragment = new ScoreFragment();
            fragment.setArguments(b);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_tab, fragment);
            transaction.commit();
        }
        // todo 모든 Test 가 다 진행되지 않을때 다음 Test 를 실행시킨다.
        else {
            final int pos = randomList.getRandom();

            // todo next test
            Word word = words.get(pos);                                                          // 단어 가져오기
            final TestView2 newTestView = new TestView2(context, word, testType);                // 시험 만들어주기
            newTestView.setOnOXListener(this);

            // todo 생성한 시험 넣어주기
            testLayout.addView(newTestView);
            
            // The old test stays in front so it slides out over the new one.
            testView.bringToFront();

            // todo 애니매이션을 하기 전에 가져온다
            Animation pushLeftFront = AnimationUtils.loadAnimation(context, R.anim.push_left_front);
            Animation pushLeftOut = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
            pushLeftOut.setAnimationListener(new Animation.AnimationListener() {
                private Handler handler = new Handler();

                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // 100 milliseconds 후에 수행
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragmentView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (testView.isFinished()) {
                                        if (newTestView.getVisibility() != View.VISIBLE)
                                            newTestView.setVisibility(View.VISIBLE);

                                        testLayout.removeView(testView);
                                        testView = null;
                                        testView = newTestView;
                                    }
                                }
                            });
                        }
                    }, 100);
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // todo O X View 가 있으면 없애기
            testOXView.setVisibility(View.GONE);

            // todo push_left
            View bg1 = fragmentView.findViewById(R.id.test_bg1);
            View bg2 = fragmentView.findViewById(R.id.test_bg2);
            View bg3 = fragmentView.findViewById(R.id.test_bg3);
            // The backgrounds slide together with the outgoing test.
            bg1.startAnimation(pushLeftFront);
            bg2.startAnimation(pushLeftFront);
            bg3.startAnimation(pushLeftFront);
            testView.startAnimation(pushLeftOut);
        }
    }
}

/*
 * Shows one four-choice vocabulary question with a five-second countdown and reports the outcome
 * to an OnOXListener. The constructor loads the words that share the target's level and theme,
 * puts the correct answer on a random button, fills the other buttons through Random, and starts
 * the timer runnable. A click, or the timer reaching zero, sets end, marks the correct button, and
 * calls onO or onX. Once end is set, later clicks and ticks do nothing. pause, resume and finish
 * let the owner stop the countdown, restart it, or detach the listener.
 */
package kr.co.lorrelin.inarow.english.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.lorrelin.inarow.english.R;
import kr.co.lorrelin.inarow.english.data.DBPool;
import kr.co.lorrelin.inarow.english.data.FontPool;
import kr.co.lorrelin.inarow.english.data.Random;
import kr.co.lorrelin.inarow.english.data.Word;

public class TestView2 extends LinearLayout implements View.OnClickListener {

    /**
     * The array length, 4, sizes testBtn, bounds correctAnswer and is passed to Random.
     */
    private static final int[] BUTTON_RES_ID = {R.id.test_btn1, R.id.test_btn2, R.id.test_btn3, R.id.test_btn4};

    private Context context;
    private DBPool db;
    private Button[] testBtn = new Button[BUTTON_RES_ID.length];
    private Word word;
    private ArrayList<Word> words;
    private Random randomObject;
    private TextView tvWord, tvTime;
    /**
     * time counts down from 5, one step per second.
     */
    private int correctAnswer, time = 5, level_id, theme_id, word_id;

    /**
     * The one flag that stops the timer and makes clicks do nothing. It is set by an answer, by
     * the timeout, or by finish.
     */
    private boolean end = false;
    private boolean paused = false;
    private OnOXListener listener;
    private TestType testType;
    private Runnable timeRunnable;
    private FontPool fontPool;
    private View view;

    /**
     * ENG shows the Korean meaning and offers English choices. KOR shows the English word and
     * offers Korean choices.
     */
    public enum TestType {
        KOR("KOR"), ENG("ENG");

        private String text;
        private static TestType defValue = TestType.KOR;

        TestType(String str) {
            this.text = str;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * Matching is exact and case-sensitive on the text, so null, empty or unknown strings such
         * as "eng" return KOR.
         */
        public static TestType getTestType(String str) {
            if (str == null || str.isEmpty())
                return defValue;

            for (TestType type : TestType.values()) {
                if (str.equals(type.toString())) return type;
            }

            return defValue;
        }
    }

    public TestView2(Context context, Word word, TestType testType) {
        super(context);
        this.context = context;
        this.word = word;
        this.testType = testType;
        db = DBPool.getInstance(context);
        fontPool = FontPool.getInstance(context);

        level_id = word.getLevel();
        theme_id = word.getThemeId();
        word_id = word.getWordId();
        words = db.wordsWithLevelAndTheme(level_id, theme_id);
        // Built from the number of words, the number of buttons and word_id - 1. getRandom then
        // supplies the indexes into words for the wrong choices.
        randomObject = new Random(words.size(), BUTTON_RES_ID.length, word_id - 1);

        // 시험 화면 구성
        view = inflate(context, R.layout.test_card, null);
        addView(view);

        tvWord = (TextView) view.findViewById(R.id.text_word_main);
        tvTime = (TextView) view.findViewById(R.id.test_time);
        tvTime.setTypeface(fontPool.getBoldItalic());
        // Posted so that it runs after layout, when getWidth returns the real width. In ENG mode,
        // with a width of 600 and padding of 20, the room is 560, so a meaning that measures 580
        // gets the small text size.
        post(new Runnable() {
            @Override
            public void run() {
                String str = "";
                if (testType == TestType.ENG) {
                    str = word.getKorea();
                } else if (testType == TestType.KOR) {
                    str = word.getEnglish();
                }

                if (testType == TestType.ENG) {
                    int padding = context.getResources().getDimensionPixelSize(R.dimen.test_text_padding);
                    int viewWidth = getWidth() - padding * 2;
                    float textWidth = tvWord.getPaint().measureText(str);
                    float textSize = 0;
                    if (viewWidth > textWidth)
                        textSize = context.getResources().getDimension(R.dimen.test_text_medium_size);
                    else
                        textSize = context.getResources().getDimension(R.dimen.test_text_small_size);

                    tvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }

                tvWord.setText(str);
            }
        });

        // Math.random() is below 1, so multiplying by 4 and truncating gives an index from 0 to 3.
        correctAnswer = (int) (Math.random() * testBtn.length);

        for (int i = 0; i < BUTTON_RES_ID.length; i++) {
            testBtn[i] = (Button) findViewById(BUTTON_RES_ID[i]);
            testBtn[i].setOnClickListener(this);

            if (testType == TestType.ENG) {
                testBtn[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.test_text_sub_big_size));
                // Clearing the transformation method shows the English choices in their own letter
                // case.
                testBtn[i].setTransformationMethod(null);
            }

            if (i != correctAnswer) {
                Word w = words.get(randomObject.getRandom());

                // If either Korean meaning contains the other, a new word is drawn once. The
                // replacement is used without being checked again.
                if (word.getKorea().contains(w.getKorea()) || w.getKorea().contains(word.getKorea()))
                    w = words.get(randomObject.getRandom());

                String text = "";
                if (testType == TestType.ENG)
                    text = w.getEnglish();
                else if (testType == TestType.KOR)
                    text = w.getKorea();

                testBtn[i].setText(text);
            }
        }

        // The correct button uses the same language as the wrong choices: English for ENG, Korean
        // otherwise.
        String text = "";
        if (testType == TestType.ENG)
            text = word.getEnglish();
        else
            text = word.getKorea();

        testBtn[correctAnswer].setText(text);

        timeRunnable = new Runnable() {
            @Override
            public void run() {
                if (end || paused)
                    return;

                // Decrements before displaying, so the view shows 4 after one second and reaches 0
                // after five, which counts as a wrong answer.
                tvTime.setText(String.valueOf(--time));
                if (time == 0) {
                    tvTime.setVisibility(INVISIBLE);
                    end = true;
                    testBtn[correctAnswer].setBackgroundResource(R.drawable.test_o_btn);
                    testBtn[correctAnswer].setTextColor(Color.WHITE);
                    if (listener != null)
                        listener.onX(TestView2.this);
                } else {
                    // The tick reposts itself until time runs out. It returns without reposting
                    // once end or paused is set.
                    postDelayed(this, 1000);
                }
            }
        };
        postDelayed(timeRunnable, 1000);

    }

    public void setOnOXListener(OnOXListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first click counts, because end is set before anything else is done. A wrong pick
     * marks itself with the X background and also highlights the correct button.
     */
    @Override
    public void onClick(View v) {
        if (end)
            return;

        end = true;
        Button btn = (Button) v;
        btn.setTextColor(Color.WHITE);
        tvTime.setVisibility(INVISIBLE);
        if (btn.equals(testBtn[correctAnswer])) {
            btn.setBackgroundResource(R.drawable.test_o_btn);
            if (listener != null)
                listener.onO(this);
        } else {
            btn.setBackgroundResource(R.drawable.test_x_btn);
            testBtn[correctAnswer].setBackgroundResource(R.drawable.test_o_btn);
            testBtn[correctAnswer].setTextColor(Color.WHITE);
            if (listener != null)
                listener.onX(this);
        }
    }

    /**
     * Drops the listener and sets end, so neither the pending tick nor a later click reports
     * anything.
     */
    public void finish() {
        listener = null;
        end = true;
    }

    public boolean isFinished() {
        return end;
    }

    public boolean isPaused() {
        return paused;
    }

    public Word getWord() {
        return word;
    }

    /**
     * Does nothing after end. Otherwise it removes the pending tick, and time keeps its remaining
     * count.
     */
    public void pause() {
        if (!end) {
            paused = true;
            removeCallbacks(timeRunnable);
        }
    }

    /**
     * The next tick comes a full second after resume, however far into a second the pause
     * happened.
     */
    public void resume() {
        if (timeRunnable == null || end)
            return;

        paused = false;
        postDelayed(timeRunnable, 1000);
    }

    public interface OnOXListener {
        void onO(TestView2 view);

        void onX(TestView2 view);
    }
}

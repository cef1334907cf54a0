/*
 * Shows one vocabulary card: a word with its meaning, then its example sentences one at a time,
 * with optional audio, automatic advancing and swipe navigation. About 300 ms after construction
 * the word phase starts; it plays the word clip repeat times when sound is on and then hands over
 * to a SentenceManager for the current sentence index. Each SentenceManager shows and highlights
 * one sentence, plays it or waits, reveals its meaning and, in auto mode, moves on; after the last
 * sentence the host is told through OnListener.onNext. finish() sets endWord, which the start
 * steps, buttons and word swipes check, so a finished card never restarts. onStop and onResume
 * pause and replay the current phase.
 */
package kr.co.lorrelin.inarow.english.view;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import kr.co.lorrelin.inarow.english.R;
import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.data.DBPool;
import kr.co.lorrelin.inarow.english.data.Sentence;
import kr.co.lorrelin.inarow.english.data.Word;
import kr.co.lorrelin.inarow.english.util.DownloadManager;

public class TrainingView2 extends LinearLayout {

    /**
     * Minimum horizontal travel in pixels, and minimum horizontal speed in pixels per second, both
     * measured in onFling, before a fling counts as a swipe on either layout.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    /**
     * Stays true until the first sentence starts, so example swipes are ignored while the word is
     * still being played.
     */
    private boolean isLoading = true;
    /**
     * Set only by finish() and never reset; once true, the word and sentence start steps, button
     * clicks and word swipes all do nothing.
     */
    private boolean endWord = false;

    private Word word;
    private ArrayList<Sentence> sentences;
    /**
     * Current sentence, kept between 0 and Config.SENTENCE_COUNT - 1 by setSentence; startSentence
     * reads this field, not the value passed to setSentence.
     */
    private int sentence_index;

    private DBPool db;
    private Context context;

    private RelativeLayout wordLayout;
    private RelativeLayout exampleLayout;

    private Handler mHandler;
    private OnListener listener;

    private RadioGroup exSeq;
    private TextView tvWord;
    private TextView tvMeaning;
    private TextView tvSentence;
    private TextView tvSentenceMeaning;
    private ToggleButton btnBm;

    private View btnNext;
    private View btnPrev;
    private View view;

    /**
     * Counts how many times a sentence meaning has been shown on this card; showMeaning uses it to
     * decide when to mark the word done.
     */
    private int finish;
    /**
     * Number of plays for each word or sentence clip, counted down by the completion listeners; 0
     * and 1 both give a single play.
     */
    private int repeat;

    /**
     * Cleared when a word or sentence clip cannot be created, which turns sound off for the rest
     * of this card.
     */
    private boolean isSound;
    private boolean isAuto;

    private MediaPlayer mPlayer;

    /**
     * Theme id passed to DownloadManager to build the audio file paths for the word and its
     * sentences.
     */
    private int oldThemeId;

    /**
     * Manager for the sentence now on screen; a finished manager cannot be started again, so every
     * new or replayed sentence gets a new one.
     */
    private SentenceManager sentenceManager;

    private boolean isPaused = false;

    public TrainingView2(Context context, Word word, boolean isSound, int repeat, boolean isAuto) {
        super(context);
        this.context = context;
        this.isSound = isSound;
        this.repeat = repeat;
        this.isAuto = isAuto;
        db = DBPool.getInstance(context);
        this.word = word;
        this.oldThemeId = db.getOldThemeId(word.getLevel(),word.getThemeId());
        sentence_index = 0;
        sentences = db.sentencesWithLevelAndThemeAndWord(word.getLevel(),word.getThemeId(),word.getWordId());
        view = View.inflate(context, R.layout.training_card, null);
        addView(view);

        wordLayout = (RelativeLayout) view.findViewById(R.id.word_layout);
        exampleLayout = (RelativeLayout) view.findViewById(R.id.example_layout);
        // Horizontal swipes on the word area leave this card: after finish() stops its audio, a
        // right swipe calls onPrev and a left swipe onNext.
        wordLayout.setOnTouchListener(new OnTouchListener() {

            GestureDetector wordGestureDetector;

            {
                wordGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Ignored once the card has finished, so a second swipe cannot navigate
                        // away a second time.
                        if (endWord) return false;
                        float distanceY = e2.getY() - e1.getY();
                        float distanceX = e2.getX() - e1.getX();
                        // Example: a drag from x 300 to x 120 with 20 px of vertical travel at
                        // -800 px/s passes both thresholds with a negative distance, so it goes to
                        // the next card. Any mostly horizontal fling returns true even when too
                        // short or slow, so it is consumed without effect.
                        if (Math.abs(distanceX) > Math.abs(distanceY)) {
                            if (Math.abs(distanceX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                                if (distanceX > 0) {
                                    finish();
                                    if (listener != null) listener.onPrev();
                                } else {
                                    finish();
                                    if (listener != null) listener.onNext();
                                }
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }

                    // Returning true on down lets the detector keep receiving the rest of the
                    // gesture; otherwise the touch listener would report the down as unhandled and
                    // get no later events.
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }
                });
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return wordGestureDetector.onTouchEvent(event);
            }
        });

        // Swipes on the example area step through sentences instead of cards: the current manager
        // is finished and the index moved by one before setSentence starts the new sentence.
        exampleLayout.setOnTouchListener(new OnTouchListener() {

            GestureDetector exampleGestureDetector;

            {
                exampleGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (isLoading) return false;
                        float distanceY = e2.getY() - e1.getY();
                        float distanceX = e2.getX() - e1.getX();
                        if (Math.abs(distanceX) > Math.abs(distanceY)) {
                            if (Math.abs(distanceX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                                // A right swipe goes back one sentence. Past either end,
                                // setSentence only clamps the index and starts nothing.
                                if (distanceX > 0) {
                                    if (sentenceManager != null) sentenceManager.finish();
                                    setSentence(--sentence_index);
                                } else {
                                    if (sentenceManager != null) sentenceManager.finish();
                                    setSentence(++sentence_index);
                                }
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }
                });
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return exampleGestureDetector.onTouchEvent(event);
            }
        });

        tvWord = (TextView) view.findViewById(R.id.text_word_main);
        tvMeaning = (TextView) view.findViewById(R.id.text_word_sub);
        tvSentence = (TextView) view.findViewById(R.id.text_example_eng);
        tvSentenceMeaning = (TextView) view.findViewById(R.id.text_example_kor);

        tvWord.setText(word.getEnglish());
        tvMeaning.setText(word.getKorea());

        finish = 0;
        btnBm = (ToggleButton) view.findViewById(R.id.btn_bm);
        btnNext = view.findViewById(R.id.btn_next);
        btnPrev = view.findViewById(R.id.btn_prev);

        // The toggle starts from the stored bookmark state; the listener is attached afterwards,
        // so this initial setting writes nothing to the database.
        btnBm.setChecked(word.isMyVoca());
        btnBm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Disable button to prevent double click
                buttonView.setEnabled(false);
                // The database write runs off the main thread; the toast and re-enabling are
                // posted back through the button, since views must be touched on their own thread.
                new Thread() {
                    public void run() {
                        final int resId;
                        if (isChecked) {
                            db.insertMyVoca(word);
                            resId = R.string.myvoca_insert;
                        } else {
                            db.deleteMyVoca(word);
                            resId = R.string.myvoca_delete;
                        }
                        word.setMyVoca(isChecked);
                        buttonView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
                                buttonView.setEnabled(true);
                            }
                        });
                    }
                }.start();
            }
        });
        // The buttons do the same as swipes on the word area and, like them, do nothing once the
        // card has finished.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (endWord) return;
                finish();
                if (listener != null) listener.onNext();
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (endWord) return;
                finish();
                if (listener != null) listener.onPrev();
            }
        });

        exSeq = (RadioGroup) view.findViewById(R.id.example_seq);

        // This handler belongs to the thread that built the view; every later UI update and delay
        // of the card, including the start of the word phase, goes through it.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startWord();
            }
        }, 300);
    }

    /**
     * Begins the sentence at sentence_index, replacing any running manager; clearing isLoading
     * here is what enables example swipes. The last index gets the longer delays in
     * SentenceManager.
     */
    private void startSentence() {
        if (endWord) return;
        isLoading = false;
        if (sentenceManager != null) sentenceManager.finish();
        sentenceManager = new SentenceManager(sentences.get(sentence_index), sentence_index == Config.SENTENCE_COUNT - 1);
        sentenceManager.start();
    }

    /**
     * Auto-advance step. On the last sentence it hands over to the next card, but only in auto
     * mode. Otherwise the post-increment passes the old index to setSentence for the range check,
     * while startSentence reads the already advanced field: index 0 becomes 1 and sentence 1
     * starts.
     */
    private void nextSentence() {
        if (endWord) return;
        if (sentence_index == Config.SENTENCE_COUNT - 1) {
            if (isAuto) listener.onNext();
        } else {
            setSentence(sentence_index++);
        }
    }

    /**
     * An out-of-range value is only clamped, without starting a sentence: -1 becomes 0, and
     * SENTENCE_COUNT becomes SENTENCE_COUNT - 1. Any in-range value starts the sentence at the
     * field's current value.
     */
    private void setSentence(int index) {
        if (index < 0) {
            sentence_index = 0;
        } else if (index >= Config.SENTENCE_COUNT) {
            sentence_index = Config.SENTENCE_COUNT - 1;
        } else {
            startSentence();
        }
    }

    /**
     * Switching auto off only clears the flag, which the pending steps read before advancing to
     * another sentence.
     */
    public void setAuto(boolean auto) {
        isAuto = auto;
        if (auto) {
            // 자동으로 변경된 경우 현재 읽고 있는 문장을 제한된 시간만큼만 읽고 다음으로 넘어간다
            if (sentenceManager != null) sentenceManager.resume();
        }
    }

    /**
     * Checks the radio button at index and unchecks every other one, walking the group's children
     * from last to first; each child is cast to RadioButton.
     */
    private void checkRadio(int index) {
        for (int i = exSeq.getChildCount(); --i >= 0; ) {
            RadioButton button = (RadioButton) exSeq.getChildAt(i);
            if (button != null) {
                button.setChecked(i == index);
            }
        }
    }

    /**
     * Stops the word clip without releasing it; startWord later releases and recreates it. The
     * current sentence manager is ended.
     */
    public void onStop() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        if (sentenceManager != null) sentenceManager.finish();
        isPaused = true;
    }

    /**
     * A non-null manager means the word phase was already passed, so a fresh manager replays the
     * current sentence from its start; otherwise the word itself is played again.
     */
    public void onResume() {
        if (endWord) return;
        if (sentenceManager != null) {
            sentenceManager.finish();
            sentenceManager = new SentenceManager(sentences.get(sentence_index), sentence_index == Config.SENTENCE_COUNT - 1);
            sentenceManager.start();
        } else {
            startWord();
        }
        isPaused = false;
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Plays the word clip and, through its completion listener, starts the first sentence after
     * the last repeat. When sound is off or the clip cannot be created, the sentence starts at
     * once.
     */
    private void startWord() {
        if (endWord) return;
        if (isSound) {
            if (mPlayer != null) {
                releasePlayer();
            }
            mPlayer = MediaPlayer.create(context, Uri.parse(DownloadManager.getWordFile(word, oldThemeId)));
            if (mPlayer == null) {
                isSound = false;
                startSentence();
            } else {
                listener.onWillBeStart();
                mPlayer.start();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    // Counted down before each replay. With repeat 3, the clip plays, replays at 2
                    // and at 1, and at 0 the player is released and sentences begin: three plays
                    // in all.
                    int remainRepeat = repeat;

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (endWord) return;
                        if (--remainRepeat > 0) {
                            mediaPlayer.start();
                        } else {
                            releasePlayer();
                            startSentence();
                        }
                    }
                });
            }
        } else {
            startSentence();
        }
    }

    /**
     * Nulls mPlayer after release, so later calls see no player and skip it.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Ends this card for good: its audio stops, and endWord blocks every later start. The swipe
     * and button handlers call it before notifying the listener.
     */
    public void finish() {
        releasePlayer();
        endWord = true;
        if (sentenceManager != null) sentenceManager.finish();
    }

    public void setOnFinishListener(OnListener listener) {
        this.listener = listener;
    }

    /**
     * 문장을 제어하는 객체
     */
    private class SentenceManager {
        private Sentence sentence;
        /**
         * started and endSentence together make start() run at most once per manager.
         */
        private boolean started = false;
        private boolean endSentence = false;
        private long sentenceDelay;     // 문장만 읽는 경우 딜레이 (다음 문장 혹은 단어로)
        private long meaningDelay;      // 문장과 뜻을 같이 읽는 경우 딜레이 (다음 문장 혹은 단어로)

        private MediaPlayer player;
        /**
         * Width in pixels available to one text line, used by adjustTextSize: the example area's
         * width when the manager is built, less the left and right margins.
         */
        private int textMaxSize;

        public SentenceManager(Sentence sentence, boolean isLast) {
            this.sentence = sentence;

            // The last sentence waits longer before advancing: 7 s instead of 4 s without sound
            // before the meaning, and 4 s instead of 3 s after the meaning is shown.
            sentenceDelay = isLast ? 7000L : 4000L;
            meaningDelay = isLast ? 4000L : 3000L;

            textMaxSize = exampleLayout.getWidth() - 2 * getResources().getDimensionPixelSize(R.dimen.training_example_left_right_margin);
        }

        /**
         * 시작
         */
        public void start() {
            if (endWord || endSentence || started) return;
            started = true;

            // View changes are posted to the handler. The sentence is shown with its meaning
            // hidden until showMeaning reveals it, and both texts are shrunk if they need more
            // than two lines.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkRadio(sentence_index);
                    tvSentence.setVisibility(View.VISIBLE);
                    tvSentenceMeaning.setVisibility(View.INVISIBLE);
                    setTextWithHighlight(tvSentence, sentence.getEnglish(), word.getEnglish());
                    tvSentenceMeaning.setText(sentence.getKorea());
                    adjustTextSize(tvSentence, R.dimen.training_example_eng_small);
                    adjustTextSize(tvSentenceMeaning, R.dimen.training_example_kor_small);
                }
            });

            if (isSound) {
                String fileName = DownloadManager.getSentenceFile(sentence, oldThemeId);
                player = MediaPlayer.create(context, Uri.parse(fileName));
                // As for the word, a sentence that cannot be prepared switches sound off for the
                // rest of this card, and the sentence goes on without audio.
                if (player == null) isSound = false;
            }
            // With sound, the clip plays repeat times and then waitMeaning reveals the meaning and
            // schedules the auto advance. Without sound, auto mode waits sentenceDelay first,
            // while manual mode shows the meaning at once.
            if (isSound) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    private int remainRepeat = repeat;
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (endWord || endSentence) return;
                        if (--remainRepeat > 0) {
                            mp.start();
                        } else {
                            waitMeaning();
                        }
                    }
                });
                player.start();
            } else {
                if (isAuto) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            waitMeaning();
                        }
                    }, sentenceDelay);
                } else {
                    showMeaning();
                }
            }
            // The listener is told each time a sentence starts, as it is for the word.
            if (listener != null) listener.onWillBeStart();
        }

        /**
         * 일시정지 후 시작
         */
        public void resume() {
            // Schedules the move to the next sentence meaningDelay after the call, only in auto
            // mode. The posted step checks the flags again, since the card or sentence may have
            // ended meanwhile; the finish() inside ends this manager, not the card.
            if (endWord || endSentence || !isAuto) return;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (endWord || endSentence) return;
                    finish();
                    if (isAuto) nextSentence();
                }
            }, meaningDelay);
        }

        /**
         * Runs when the sentence audio has played all its repeats: the player is freed, the auto
         * advance is scheduled and the meaning is revealed.
         */
        private void waitMeaning() {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            resume();
            showMeaning();
        }

        /**
         * Marks this manager ended, which stops its completion listener and any pending advance;
         * the views are left as they are.
         */
        public void finish() {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            endSentence = true;
        }

        private void showMeaning() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    tvSentenceMeaning.setVisibility(View.VISIBLE);
                }
            });
            // finish counts the meanings shown on this card across all sentences. When the last
            // sentence's meaning is shown and the count has reached 2, for example after the first
            // sentence's meaning and then the last one's, the word is stored as done and the count
            // restarts at 0.
            if (++finish >= 2 && sentence_index == Config.SENTENCE_COUNT - 1) {
                db.updateWordDone(word.getLevel(), word.getThemeId(), word.getWordId(), 1);
                finish = 0;
            }
        }

        /**
         * Highlights each case-insensitive occurrence of the word and of every alternative form
         * the database returns, then sets the result on the view.
         */
        private void setTextWithHighlight(TextView tv, String text, String word) {
            SpannableString spannableString = new SpannableString(text);
            setTextWithHighlightInner(spannableString, word);
            List<String> list = db.getAlternativeWord(word);
            for (String tmp : list) {
                setTextWithHighlightInner(spannableString, tmp);
            }
            tv.setText(spannableString);
        }

        private SpannableString setTextWithHighlightInner(SpannableString spannableString, String word) {
            // Searches a lower-cased copy, so Go matches go. For go in "Go and go on", spans cover
            // 0 to 2 and 7 to 9; each next search starts one character after the previous match.
            int index = spannableString.toString().toLowerCase().indexOf(word.toLowerCase());
            int length = word.length();
            while (index >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.toolbar_title)), index, index + length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), index, index + length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                index = spannableString.toString().toLowerCase().indexOf(word.toLowerCase(), index + 1);
            }
            return spannableString;
        }

        /**
         * Counts the lines the text would need at textMaxSize pixels with the view's current
         * paint, breaking at spaces, and switches to the smaller size when more than two are
         * needed.
         */
        private void adjustTextSize(TextView textView, int smallSizeResId) {
            String text = textView.getText().toString();
            TextPaint textPaint = textView.getPaint();
            int lines = 0;
            for (int startIndex = 0; startIndex < text.length(); ) {
                int lineStart = startIndex;
                // breakText returns how many characters from startIndex fit in textMaxSize, so
                // startIndex lands where this line would end.
                startIndex += textPaint.breakText(text, startIndex, text.length(), true, textMaxSize, null);
                ++lines;
                if (startIndex < text.length()) {
                    // While text remains, this steps back to the last space on this line so the
                    // next line starts on a word boundary, just after that space.
                    while (startIndex > lineStart && text.charAt(startIndex) != ' ')
                        startIndex--;
                    // A line with no space in it, such as one long word, ends the count here.
                    if (startIndex <= lineStart) break;
                    // Skips the space itself so it does not begin the next line.
                    startIndex++;
                }
            }
            // Two lines or fewer keep the current size; three or more switch to the small
            // dimension, applied in pixels.
            if (lines > 2) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(smallSizeResId));
            }
        }
    }

    /**
     * Callbacks to the card's host: onWillBeStart before the word and each sentence start, and
     * onPrev or onNext when the card is left by swipe or button; onNext also follows the last
     * sentence in auto mode.
     */
    public interface OnListener {

        void onWillBeStart();

        void onPrev();

        void onNext();
    }
}

/*
 * Robolectric tests for the theme tab screen: the word-card list and bookmarks, training with
 * wrap-around and auto mode, sound timing, the timed test, the score screen and its next-theme
 * rules, the language switch, and pausing on phone calls. The static helpers here are shared with
 * MyVocaTest. openTheme reaches a tab as a user would, cardList and current find the view being
 * shown, openTest starts a test, and button picks an answer. Time moves only through idle, which
 * advances the main looper clock, so countdowns and auto-advance delays are exact millisecond
 * steps rather than real waits.
 */
package kr.co.lorrelin.inarow.english;

import static kr.co.lorrelin.inarow.english.AppTestSupport.waitFor;
import static kr.co.lorrelin.inarow.english.MainScreenTest.next;
import static kr.co.lorrelin.inarow.english.MainScreenTest.openMain;
import static kr.co.lorrelin.inarow.english.MainScreenTest.openThemes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.data.DBPool;
import kr.co.lorrelin.inarow.english.data.Word;
import kr.co.lorrelin.inarow.english.fragment.ScoreFragment;
import kr.co.lorrelin.inarow.english.util.DownloadManager;
import kr.co.lorrelin.inarow.english.view.TestView2;
import kr.co.lorrelin.inarow.english.view.TrainingView2;

@RunWith(RobolectricTestRunner.class)
public class TabTest extends AppTestSupport {
    static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every task that comes due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the tabs of a level-1 theme from the theme list, as the user does. */
    static TabActivity openTheme(int position) throws Exception {
        // Builds a fresh main screen and theme list on each call, so a second call gives a new tab
        // that reflects the current database state.
        ThemeActivity themes = openThemes(openMain()).get();
        ((ListView) themes.findViewById(R.id.list)).performItemClick(null, position, position);
        final TabActivity tab = next(themes, TabActivity.class);
        waitFor(() -> cardList(tab) != null && cardList(tab).getChildCount() > 0);
        return tab;
    }

    static ListView cardList(TabActivity tab) {
        ViewGroup container = tab.findViewById(R.id.fragment_tab);
        // Returns null until the tab fragment's first child is a ListView, so waitFor can poll it
        // without a cast failure.
        return container.getChildCount() > 0 && container.getChildAt(0) instanceof ListView ? (ListView) container.getChildAt(0) : null;
    }

    /** Taps the test tab and waits for its first question. */
    static TestView2 openTest(TabActivity tab) throws InterruptedException {
        tab.findViewById(R.id.tab_test).performClick();
        // Waits for both the test layout and a TestView2 inside it, since the tab click builds
        // them later.
        waitFor(() -> tab.findViewById(R.id.test_layout) != null && current(tab, TestView2.class) != null);
        return current(tab, TestView2.class);
    }

    static <T extends View> T current(TabActivity tab, Class<T> type) {
        // The newest child of the test or training layout is the view being shown. An empty layout
        // gives getChildAt(-1), which yields null, and the cast passes it through.
        ViewGroup layout = tab.findViewById(type == TestView2.class ? R.id.test_layout : R.id.training_layout);
        return type.cast(layout.getChildAt(layout.getChildCount() - 1));
    }

    static Button button(TestView2 view, String text, boolean matching) {
        // Returns the first of the four answer buttons whose text equality with text equals
        // matching. With matching false it picks a wrong choice, and it fails with the text when
        // no button qualifies.
        for (int id : new int[]{R.id.test_btn1, R.id.test_btn2, R.id.test_btn3, R.id.test_btn4}) {
            Button button = view.findViewById(id);
            if (button.getText().toString().equals(text) == matching) {
                return button;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void wordCardsBookmarkAndOpenTraining() throws Exception {
        TabActivity tab = openTheme(0);
        assertEquals("01. Fruit", ((TextView) tab.findViewById(R.id.toolbar_title)).getText().toString());
        ListView list = cardList(tab);
        // The theme has five word cards, with the footer excluded from the adapter count.
        assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
        View first = list.getChildAt(0);
        assertEquals("apple", ((TextView) first.findViewById(R.id.text_word_main)).getText().toString());

        first.findViewById(R.id.btn_bm).performClick();
        waitFor(() -> tab.getString(R.string.myvoca_insert).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, DBPool.getInstance(tab).wordsMyVocaWithLevelAndTheme(1, 1).size());

        // Reopening the theme must show the bookmark toggle already checked from the database.
        TabActivity again = openTheme(0);
        assertTrue(((ToggleButton) cardList(again).getChildAt(0).findViewById(R.id.btn_bm)).isChecked());

        cardList(again).getChildAt(0).findViewById(R.id.middleLayout).performClick();
        idle(100);
        TrainingView2 training = current(again, TrainingView2.class);
        assertEquals("apple", ((TextView) training.findViewById(R.id.text_word_main)).getText().toString());
    }

    @Test
    public void testScoresAnswersAndRetriesTheWrongWords() throws Exception {
        TabActivity tab = openTheme(0);
        openTest(tab);

        // right, wrong, timeout, right, right: 3 of 5 is 60.
        for (int i = 0; i < 5; i++) {
            TestView2 view = current(tab, TestView2.class);
            String answer = view.getWord().getKorea();
            if (i == 1) {
                // The second answer is wrong and the third is left to time out, so both go into
                // the retry list.
                button(view, answer, false).performClick();
                assertEquals(tab.getString(R.string.test_x), ((TextView) tab.findViewById(R.id.test_ox_text)).getText().toString());
            } else if (i == 2) {
                idle(5000);
                assertTrue(view.isFinished());
            } else {
                button(view, answer, true).performClick();
                assertEquals(tab.getString(R.string.test_o), ((TextView) tab.findViewById(R.id.test_ox_text)).getText().toString());
            }
            // Waits out the pause between questions before reading the next view.
            idle(3000);
        }
        assertEquals("60", ((TextView) tab.findViewById(R.id.score_score)).getText().toString());
        assertEquals("Bad", ((TextView) tab.findViewById(R.id.score_word)).getText().toString());

        // The retry button replays the two missed words. Answering both right scores 100 and hides
        // the retry button.
        tab.findViewById(R.id.score_btn2).performClick();
        idle(100);
        for (int i = 0; i < 2; i++) {
            TestView2 view = current(tab, TestView2.class);
            button(view, view.getWord().getKorea(), true).performClick();
            idle(3000);
        }
        assertEquals("100", ((TextView) tab.findViewById(R.id.score_score)).getText().toString());
        assertEquals("Awesome", ((TextView) tab.findViewById(R.id.score_word)).getText().toString());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.score_btn2).getVisibility());
    }

    @Test
    public void testTypeIsReadBackAndTheSwitchRestartsAsEnglish() throws Exception {
        TabActivity tab = openTheme(0);
        TestView2 view = openTest(tab);
        // One answer is given before switching, so the restarted test must ignore it and score
        // only its own five answers.
        button(view, view.getWord().getKorea(), false).performClick();

        CompoundButton langSwitch = tab.findViewById(R.id.lang_switch);
        langSwitch.setChecked(true);
        // Switching the language asks for confirmation; the positive button stores ENG and
        // restarts the test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("ENG", tab.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("sp_language", ""));
        view = current(tab, TestView2.class);
        // After the switch the question shows the Korean meaning, and button fails unless one
        // choice is the English word.
        button(view, view.getWord().getEnglish(), true);
        assertEquals(view.getWord().getKorea(), ((TextView) view.findViewById(R.id.text_word_main)).getText().toString());

        // The restarted test scores only its own answers.
        for (int i = 0; i < 5; i++) {
            view = current(tab, TestView2.class);
            button(view, view.getWord().getEnglish(), true).performClick();
            idle(3000);
        }
        assertEquals("100", ((TextView) tab.findViewById(R.id.score_score)).getText().toString());

        TabActivity again = openTheme(0);
        openTest(again);
        // The stored language also sets the switch in a newly opened test.
        assertTrue(((CompoundButton) again.findViewById(R.id.lang_switch)).isChecked());
    }

    @Test
    public void callPausesTheTestCountdownAndResumesIt() throws Exception {
        TabActivity tab = openTheme(0);
        TestView2 view = openTest(tab);
        TelephonyManager telephony = (TelephonyManager) tab.getSystemService(Context.TELEPHONY_SERVICE);

        // A ringing call pauses the countdown, so ten seconds pass without the question finishing.
        // Once the call ends, six more seconds finish it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(view.isPaused());
        idle(10000);
        assertFalse(view.isFinished());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(view.isPaused());
        idle(6000);
        assertTrue(view.isFinished());
    }

    @Test
    public void trainingWrapsMarksDoneAndAsksAfterAPause() throws Exception {
        TabActivity tab = openTheme(0);
        tab.findViewById(R.id.tab_training).performClick();
        idle(100);
        TrainingView2 view = current(tab, TrainingView2.class);
        assertEquals("apple", ((TextView) view.findViewById(R.id.text_word_main)).getText().toString());

        // Going back from the first word (apple) wraps to the last (peach), and next wraps forward
        // to apple again.
        view.findViewById(R.id.btn_prev).performClick();
        idle(1000);
        view = current(tab, TrainingView2.class);
        assertEquals("peach", ((TextView) view.findViewById(R.id.text_word_main)).getText().toString());
        view.findViewById(R.id.btn_next).performClick();
        idle(1000);
        view = current(tab, TrainingView2.class);
        assertEquals("apple", ((TextView) view.findViewById(R.id.text_word_main)).getText().toString());

        // Auto mode: the three sentences and their meanings, then the next word; apple is done.
        idle(35000);
        Word apple = DBPool.getInstance(tab).wordsWithLevelAndTheme(1, 1).get(0);
        assertEquals(1, apple.getDone());
        assertEquals("banana", ((TextView) current(tab, TrainingView2.class).findViewById(R.id.text_word_main)).getText().toString());

        TelephonyManager telephony = (TelephonyManager) tab.getSystemService(Context.TELEPHONY_SERVICE);
        // A call during training pauses it. When the call ends a dialog appears, and its negative
        // button turns auto mode off and resumes.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(current(tab, TrainingView2.class).isPaused());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(tab.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("sp_auto", true));
        assertFalse(current(tab, TrainingView2.class).isPaused());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSentenceWithAWordWiderThanTheLineStillShows() throws Exception {
        TabActivity tab = openTheme(0);
        String longSentence = "Look: " + "x".repeat(300) + ".";
        // Replaces the first sentence of apple in the database file before training opens, so
        // training reads the long text.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(tab.getDatabasePath(Config.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        file.execSQL("UPDATE sentences SET english = ? WHERE level_id = 1 AND theme_id = 1 AND word_id = 1 AND sentences_id = 1", new Object[]{longSentence});
        file.close();

        tab.findViewById(R.id.tab_training).performClick();
        idle(3000);
        TextView sentence = current(tab, TrainingView2.class).findViewById(R.id.text_example_eng);
        assertEquals(longSentence, sentence.getText().toString());
    }

    private static void showScore(TabActivity tab, int level, int theme, int score) {
        // Shows a ScoreFragment for any level, theme and score with an empty wrong-word list. The
        // idle lets the asynchronous commit run.
        Bundle args = new Bundle();
        args.putInt("level_id", level);
        args.putInt("theme_id", theme);
        args.putInt("score", score);
        args.putParcelableArrayList("wrong_words", new ArrayList<Word>());
        ScoreFragment fragment = new ScoreFragment();
        fragment.setArguments(args);
        tab.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_tab, fragment).commit();
        idle(100);
    }

    @Test
    public void scoreWordsAndNextThemeAcrossLevelsAndTheLiteLimit() throws Exception {
        TabActivity tab = openTheme(0);
        // Pairs at each boundary: 90 and 89 fall on either side of Excellent/Good, and 70 and 69
        // on either side of Not Bad/Bad.
        String[][] words = {{"100", "Awesome"}, {"90", "Excellent"}, {"89", "Good"}, {"70", "Not Bad"}, {"69", "Bad"}};
        for (String[] word : words) {
            showScore(tab, 1, 1, Integer.parseInt(word[0]));
            assertEquals(word[1], ((TextView) tab.findViewById(R.id.score_word)).getText().toString());
        }

        // At level 0 the next-theme button is hidden.
        showScore(tab, 0, 1, 50);
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.score_btn3).getVisibility());

        // In the lite version, moving on from theme 10 shows the lite_limit toast and starts
        // nothing.
        showScore(tab, 1, 10, 50);
        tab.findViewById(R.id.score_btn3).performClick();
        assertEquals(tab.getString(R.string.lite_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(tab).getNextStartedActivity());

        // In the full version, the next theme after level 1 theme 11 is level 2 theme 1, and level
        // 3 theme 2 has no next, showing score_last.
        Config.setVersion(tab, Config.Version.FULL);
        showScore(tab, 1, 11, 50);
        tab.findViewById(R.id.score_btn3).performClick();
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("level_id", 0));
        assertEquals(1, intent.getIntExtra("theme_id", 0));

        showScore(tab, 3, 2, 50);
        tab.findViewById(R.id.score_btn3).performClick();
        assertEquals(tab.getString(R.string.score_last), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trainingPlaysTheWordAndSentenceSoundsRepeatTimes() throws Exception {
        TabActivity first = openTheme(0);
        // Creates 5356 empty files in the personal sound folder before the sound files of apple
        // and its first sentence are registered.
        for (int i = 0; i < 5356; i++) {
            new File(Config.personalMP3FileDir, "1_" + i + ".mp3").createNewFile();
        }
        Word apple = DBPool.getInstance(first).wordsWithLevelAndTheme(1, 1).get(0);
        String wordFile = DownloadManager.getWordFile(apple, 101);
        String sentenceFile = DownloadManager.getSentenceFile(
                DBPool.getInstance(first).sentence(1, 1, 1, 1), 101);
        for (String file : new String[]{wordFile, sentenceFile}) {
            // Registers the word file and the first sentence file with Robolectric's media player
            // at a duration of 1000 ms each, so playback completes on the simulated clock.
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource(first, Uri.parse(file)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Sets the repeat count to 2 before reopening the theme, so the new tab reads it.
        first.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("sp_repeat", 2).commit();

        TabActivity tab = openTheme(0);
        tab.findViewById(R.id.tab_training).performClick();
        idle(100);
        TextView sentence = current(tab, TrainingView2.class).findViewById(R.id.text_example_eng);
        // The first sentence is still blank 2.2 s after the training opened and shows 0.2 s later.
        // Its meaning stays hidden for a further 1.7 s and shows 0.2 s after that.
        idle(300 + 1900);
        assertEquals("", sentence.getText().toString());
        idle(200);
        assertEquals("This is my apple.", sentence.getText().toString());
        TextView meaning = current(tab, TrainingView2.class).findViewById(R.id.text_example_kor);
        idle(1700);
        assertEquals(View.INVISIBLE, meaning.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, meaning.getVisibility());

        // The second sentence has no sound file: it goes on without audio.
        idle(3100);
        assertEquals("I saw a apple yesterday.", sentence.getText().toString());
    }
}

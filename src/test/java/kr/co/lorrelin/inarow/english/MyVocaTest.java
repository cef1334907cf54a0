/*
 * Robolectric tests for saved words, run through the app's screens and its data classes. The tests
 * bookmark cards in theme tabs and list saved words grouped by day or by theme. They open a group
 * back into the tabs, delete groups, check theme completion in the database, and check that saved
 * words survive a database replacement. Views are driven through helpers shared with TabTest and
 * MainScreenTest. Results are checked both on screen and through DBPool or raw SQL on the database
 * file. Each test builds its own app state with startApp, openMain or openTheme.
 */
package kr.co.lorrelin.inarow.english;

import static kr.co.lorrelin.inarow.english.AppTestSupport.startApp;
import static kr.co.lorrelin.inarow.english.AppTestSupport.waitFor;
import static kr.co.lorrelin.inarow.english.MainScreenTest.next;
import static kr.co.lorrelin.inarow.english.TabTest.cardList;
import static kr.co.lorrelin.inarow.english.TabTest.openTheme;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.data.DBPool;
import kr.co.lorrelin.inarow.english.data.DateMyVocaData;
import kr.co.lorrelin.inarow.english.data.MyVoca;
import kr.co.lorrelin.inarow.english.data.ThemeMyVocaData;
import kr.co.lorrelin.inarow.english.data.Word;
import kr.co.lorrelin.inarow.english.view.TrainingView2;

@RunWith(RobolectricTestRunner.class)
public class MyVocaTest extends AppTestSupport {
    /**
     * Milliseconds in one day (86,400,000), used to date a saved word ten days back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Builds the row straight from the adapter with no recycled view, so rows can be read whether
     * or not the list has laid them out.
     */
    private static String row(ListView list, int position, int textId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void savedWordsByDateAndThemeOpenInTheTabsAndDelete() throws Exception {
        // Bookmarks the first card of the first two themes and polls until both rows reach the
        // database, since the insert is not checked synchronously.
        TabActivity fruit = openTheme(0);
        cardList(fruit).getChildAt(0).findViewById(R.id.btn_bm).performClick();
        TabActivity animals = openTheme(1);
        cardList(animals).getChildAt(0).findViewById(R.id.btn_bm).performClick();
        waitFor(() -> DBPool.getInstance(animals).getAllMyVoca().size() == 2);

        animals.findViewById(R.id.btnVoca).performClick();
        MyVocaActivity myVoca = next(animals, MyVocaActivity.class);
        assertEquals(myVoca.getString(R.string.menu_myvoca), ((TextView) myVoca.findViewById(R.id.toolbar_title)).getText().toString());
        ListView list = myVoca.findViewById(R.id.list);
        // Both words were saved today, so the date view shows one group; the word order inside the
        // group is not fixed, hence the regex.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0, android.R.id.text2).matches("(apple ~ horse|horse ~ apple)"));

        // Switching to theme grouping splits the same two words into one group per theme, keyed by
        // level and theme.
        myVoca.findViewById(R.id.myvoca_by_theme).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Lv.1-01", row(list, 0, android.R.id.text1));
        assertEquals("apple", row(list, 0, android.R.id.text2));
        assertEquals("Lv.1-02", row(list, 1, android.R.id.text1));

        // Clicking the second group starts an intent with level_id 0; the tab built from it shows
        // the saved-word title and only horse.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(myVoca).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("level_id", -1));
        // Robolectric records the started intent but does not launch it, so the activity is built
        // by hand from that intent.
        final TabActivity tab = org.robolectric.Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        waitFor(() -> cardList(tab) != null && cardList(tab).getChildCount() > 0);
        assertEquals(tab.getString(R.string.menu_myvoca), ((TextView) tab.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("horse", ((TextView) cardList(tab).getChildAt(0).findViewById(R.id.text_word_main)).getText().toString());

        // Long-clicks the first group through its listener and confirms; idling the main looper
        // lets the delete and list refresh run before the counts are checked.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lv.1-02", row(list, 0, android.R.id.text1));
        assertEquals(1, DBPool.getInstance(myVoca).getAllMyVoca().size());
    }

    @Test
    public void theFocusedCardOfAGroupOpensTrainingOnThatWord() throws Exception {
        MainActivity main = MainScreenTest.openMain();
        DBPool db = DBPool.getInstance(main);
        // Saves the second word of theme 1 and the fourth word of theme 2 directly, without going
        // through the cards.
        db.insertMyVoca(db.wordsWithLevelAndTheme(1, 1).get(1));
        db.insertMyVoca(db.wordsWithLevelAndTheme(1, 2).get(3));
        main.findViewById(R.id.btnVoca).performClick();
        MyVocaActivity myVoca = next(main, MyVocaActivity.class);
        ((ListView) myVoca.findViewById(R.id.list)).performItemClick(null, 0, 0);
        final TabActivity tab = org.robolectric.Robolectric.buildActivity(TabActivity.class, shadowOf(myVoca).getNextStartedActivity()).setup().get();
        waitFor(() -> cardList(tab) != null && cardList(tab).getChildCount() > 0);

        // The card list of the clicked group decides which word is first; tapping its middle
        // layout must open training on that same word.
        View card = cardList(tab).getChildAt(0);
        String word = ((TextView) card.findViewById(R.id.text_word_main)).getText().toString();
        card.findViewById(R.id.middleLayout).performClick();
        TabTest.idle(100);
        assertEquals(word, ((TextView) TabTest.current(tab, TrainingView2.class).findViewById(R.id.text_word_main)).getText().toString());
    }

    @Test
    public void groupsByDayAndByThemeAndDeletingOneKeepsTheOthers() throws Exception {
        Context context = startApp(true);
        DBPool db = DBPool.getInstance(context);
        List<Word> fruit = db.wordsWithLevelAndTheme(1, 1);
        List<Word> animals = db.wordsWithLevelAndTheme(1, 2);
        // Two words are saved today and one three days earlier, so the date grouping has two
        // groups and the theme grouping has two themes.
        Date today = new Date();
        // at 01:00 local time, which is still the day before in UTC where the time zone is ahead
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -3);
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        Date earlier = calendar.getTime();
        db.insertMyVocaWithDate(new MyVoca(fruit.get(0), today));
        db.insertMyVocaWithDate(new MyVoca(animals.get(0), today));
        db.insertMyVocaWithDate(new MyVoca(fruit.get(1), earlier));

        // wordsMyVoca(false) feeds the date grouping and wordsMyVoca(true) feeds the theme
        // grouping. Today's group comes first with two words, and the earlier group holds only
        // banana.
        DateMyVocaData byDate = new DateMyVocaData(context);
        byDate.putAllMyVoca(db.wordsMyVoca(false));
        assertEquals(2, byDate.size());
        assertEquals(2, byDate.getWords(0).size());
        assertEquals("banana", byDate.getWordsString(1));

        ThemeMyVocaData byTheme = new ThemeMyVocaData();
        byTheme.putAllMyVoca(db.wordsMyVoca(true));
        assertEquals(2, byTheme.size());
        // The fruit theme group holds apple and banana even though they were saved on different
        // days.
        assertEquals("Lv.1-01", byTheme.getKeyString(0));
        assertEquals(2, byTheme.getWords(0).size());

        // Deleting the earlier group removes only banana, leaving the two words saved today in the
        // database.
        assertTrue(byDate.delete(db, 1));
        assertEquals(1, byDate.size());
        assertEquals(2, db.getAllMyVoca().size());
    }

    @Test
    public void aThemeIsDoneWhenItsOwnWordsAreAllDone() throws Exception {
        Context context = startApp(true);
        DBPool db = DBPool.getInstance(context);
        // Opens the database file directly so rows can be added and theme flags read without
        // DBPool.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath(Config.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        int count = Config.getWordCount(1);
        // Adds words 6 up to the level's word count to theme 1, so the theme has as many words as
        // Config.getWordCount(1) reports.
        for (int word = 6; word <= count; word++) {
            file.execSQL("INSERT INTO words VALUES (1, 1, ?, 'word', '낱말', 0, '낱말')", new Object[]{word});
        }
        // A word of theme 2 is marked done first, so the checks can show that another theme's word
        // does not count toward theme 1.
        db.updateWordDone(1, 2, 1, 1);
        for (int word = 1; word < count; word++) {
            db.updateWordDone(1, 1, word, 1);
        }
        // With every theme-1 word except the last done, the theme flag is still 0; the last word
        // turns it to 1, while theme 2 stays 0.
        assertEquals(0, themeDone(file, 1));
        db.updateWordDone(1, 1, count, 1);
        assertEquals(1, themeDone(file, 1));
        assertEquals(0, themeDone(file, 2));
        file.close();
    }

    private static int themeDone(SQLiteDatabase file, int theme) {
        // Reads the done flag of one level-1 theme; moveToFirst assumes the row exists, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = file.rawQuery("SELECT done FROM themes WHERE level_id = 1 AND theme_id = ?", new String[]{String.valueOf(theme)})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void anOutdatedDatabaseIsReplacedAndKeepsSavedWordsWithTheirDates() throws Exception {
        IntroActivity first = startApp(true);
        DBPool db = DBPool.getInstance(first);
        Word apple = db.wordsWithLevelAndTheme(1, 1).get(0);
        // The saved date is cut down to whole seconds, so it can equal the date read back if
        // storage keeps only seconds.
        Date saved = new Date((new Date().getTime() - 10 * DAY) / 1000 * 1000);
        db.insertMyVocaWithDate(new MyVoca(apple, saved));
        db.updateWordDone(1, 1, 1, 1);
        // Removing the SP_NEWDB flag makes the next start treat the database as outdated; the
        // later checks expect the update dialog and the flag set again.
        first.getSharedPreferences(Config.SP_SETTING, Context.MODE_PRIVATE).edit().remove(Config.SP_NEWDB).commit();

        // Resets the process state so the second startApp runs the start-up path afresh.
        AppTestSupport.resetProcess();
        IntroActivity again = startApp(true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(again.getString(R.string.update_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        DBPool updated = DBPool.getInstance(again);
        // apple's done mark is gone after the replacement, while the saved word keeps its date.
        assertEquals(0, updated.wordsWithLevelAndTheme(1, 1).get(0).getDone());
        List<MyVoca> kept = new ArrayList<>(updated.wordsMyVoca(false));
        assertEquals(1, kept.size());
        assertEquals("apple", kept.get(0).getWord().getEnglish());
        assertEquals(saved, kept.get(0).getDate());
        assertTrue(again.getSharedPreferences(Config.SP_SETTING, Context.MODE_PRIVATE).getBoolean(Config.SP_NEWDB, false));

        // A reset to the bundled database can still save words.
        updated.resetDB(again);
        assertTrue(updated.insertMyVoca(apple));
    }
}

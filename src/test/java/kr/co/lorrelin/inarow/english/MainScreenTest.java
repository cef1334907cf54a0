/*
 * Covers navigation from the main screen through the theme list, the level drawer and the
 * settings, with the lite-version limits on levels and themes. The static helpers are also used by
 * the other test classes. next and nextController take the intent an activity started last, check
 * its target class and build that activity. openMain, openThemes and openDrawer chain these to
 * reach a screen the way a user does, waiting for the lists to fill. Progress and reset are
 * checked directly against the app's SQLite database.
 */
package kr.co.lorrelin.inarow.english;

import static kr.co.lorrelin.inarow.english.AppTestSupport.startApp;
import static kr.co.lorrelin.inarow.english.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import kr.co.lorrelin.inarow.english.data.Config;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {
    /** Starts the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        // Taking the intent consumes it, so each started activity can be taken once; the assertion
        // fails the test if the last start went to a different class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume, using the started
        // intent.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static MainActivity openMain() throws Exception {
        IntroActivity intro = startApp(true);
        intro.findViewById(R.id.intro_start).performClick();
        return next(intro, MainActivity.class);
    }

    static ActivityController<ThemeActivity> openThemes(MainActivity main) throws Exception {
        main.findViewById(R.id.main_level1).performClick();
        ActivityController<ThemeActivity> themes = nextController(main, ThemeActivity.class);
        final ListView list = themes.get().findViewById(R.id.list);
        // Waits until the theme list has both data and laid-out rows, since the tests read row
        // views by position.
        waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        return themes;
    }

    /** Opens the drawer with the home item and waits for its three levels. */
    static ExpandableListView openDrawer(ThemeActivity themes) throws InterruptedException {
        // The action bar's home item toggles the drawer.
        shadowOf(themes).clickMenuItem(android.R.id.home);
        final ExpandableListView levels = themes.findViewById(R.id.listLevel);
        // Three rows, one per level, all collapsed.
        waitFor(() -> levels.getExpandableListAdapter() != null && levels.getChildCount() == 3);
        return levels;
    }

    @Test
    public void mainScreenOpensLevelOneAndLimitsOtherLevelsInLite() throws Exception {
        MainActivity main = openMain();

        // In lite, level 2 is refused with a toast and nothing is started.
        main.findViewById(R.id.main_level2).performClick();
        assertEquals(main.getString(R.string.lite_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.main_level1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("level_id", 0));
    }

    @Test
    public void themeListShowsProgressAndLimitsTheEleventhThemeInLite() throws Exception {
        ActivityController<ThemeActivity> controller = openThemes(openMain());
        ThemeActivity themes = controller.get();
        ListView list = themes.findViewById(R.id.list);
        // Level 1 has 11 themes, and the lite limit falls on the last of them.
        assertEquals(11, list.getAdapter().getCount());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(themes.getDatabasePath(Config.DB_NAME).getPath(), null, 0);
        // Theme 1 is marked fully done and the first two words of theme 2 done, written straight
        // into the database.
        db.execSQL("UPDATE words SET done = 1 WHERE level_id = 1 AND theme_id = 1");
        db.execSQL("UPDATE words SET done = 1 WHERE level_id = 1 AND theme_id = 2 AND word_id <= 2");
        db.close();
        // Pausing and resuming makes the list reload progress from the database; the wait is for
        // theme 2's percentage text to appear.
        controller.pause().resume();
        waitFor(() -> ((TextView) list.getChildAt(1).findViewById(R.id.item_progress_text)).getText().length() > 0);

        View first = list.getChildAt(0);
        assertEquals("01", ((TextView) first.findViewById(R.id.item_header)).getText().toString());
        assertEquals("Fruit", ((TextView) first.findViewById(R.id.item_content)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_done).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.item_progress).getVisibility());
        // Theme 2, with two words done, shows 40%.
        assertEquals("40%", ((TextView) list.getChildAt(1).findViewById(R.id.item_progress_text)).getText().toString());
        // A theme with no word done shows neither the done mark nor the progress bar.
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.item_done).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.item_progress).getVisibility());

        // Position 10 is the 11th theme, which lite refuses.
        list.performItemClick(null, 10, 10);
        assertEquals(themes.getString(R.string.lite_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(themes).getNextStartedActivity());

        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(themes).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), intent.getComponent().getClassName());
        // Theme ids start at 1, so position 1 opens theme 2.
        assertEquals(2, intent.getIntExtra("theme_id", 0));
    }

    @Test
    public void comingBackToTheThemeListAndOpeningAThemeAtOnceWorks() throws Exception {
        ActivityController<ThemeActivity> controller = openThemes(openMain());
        ListView list = controller.get().findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        // Takes the first started intent so that the assertion below reads only the second.
        shadowOf(controller.get()).getNextStartedActivity();
        // A full trip away and back to the list, followed at once by another tap, must still open
        // the tapped theme.
        controller.pause().stop().restart().start().resume();
        list.performItemClick(null, 1, 1);
        assertEquals(2, shadowOf(controller.get()).getNextStartedActivity().getIntExtra("theme_id", 0));
    }

    @Test
    public void drawerOpensThemesLevelsAndScreens() throws Exception {
        ThemeActivity themes = openThemes(openMain()).get();
        final ExpandableListView levels = openDrawer(themes);
        final View drawerPanel = levels;
        assertTrue(drawerPanel.isShown());
        levels.expandGroup(1);
        // Level 2 stays collapsed in lite, and the refusal is shown as a toast.
        assertFalse(levels.isGroupExpanded(1));
        assertEquals(themes.getString(R.string.lite_limit), ShadowToast.getTextOfLatestToast());
        levels.expandGroup(0);
        // Expanding adds one child row, the grid of the level's themes.
        waitFor(() -> levels.getChildCount() == 4);
        final GridView grid = levels.findViewById(R.id.list_child);
        assertEquals(11, grid.getAdapter().getCount());

        // No sounds for level 1: the theme leads to the main screen's download.
        grid.performItemClick(null, 0, 0);
        // Choosing a theme closes the drawer first.
        waitFor(() -> !drawerPanel.isShown());
        Intent intent = shadowOf(themes).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // download_level tells the main screen which level's sounds to offer for download.
        assertEquals(1, intent.getIntExtra("download_level", 0));

        // With the level's sounds present it opens the theme's tabs.
        for (int i = 0; i < 5356; i++) {
            new File(Config.personalMP3FileDir, "1_" + i + ".mp3").createNewFile();
        }
        // Position 2 is theme 3.
        grid.performItemClick(null, 2, 2);
        waitFor(() -> shadowOf(themes).peekNextStartedActivity() != null);
        intent = shadowOf(themes).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("theme_id", 0));

        themes.findViewById(R.id.btnVoca).performClick();
        assertEquals(MyVocaActivity.class.getName(), shadowOf(themes).getNextStartedActivity().getComponent().getClassName());
        themes.findViewById(R.id.btnSet).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(themes).getNextStartedActivity().getComponent().getClassName());
        themes.findViewById(R.id.btnHome).performClick();
        intent = shadowOf(themes).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing main screen and clears the screens above
        // it, instead of stacking a new one.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        shadowOf(themes).clickMenuItem(android.R.id.home);
        // With the drawer open, back closes the drawer and leaves the activity running.
        themes.onBackPressed();
        assertFalse(drawerPanel.isShown());
        assertFalse(themes.isFinishing());
    }

    @Test
    public void settingsAreStoredReadBackAndResetClearsProgress() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.btnSet).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        assertEquals("버전 3.2.2", ((TextView) settings.findViewById(R.id.text_version)).getText().toString());
        // The repeat setting starts at ×1 by default.
        assertEquals(R.id.repeat_x1, ((RadioGroup) settings.findViewById(R.id.setting_repeat)).getCheckedRadioButtonId());

        settings.findViewById(R.id.sound_off).performClick();
        settings.findViewById(R.id.sound2_off).performClick();
        settings.findViewById(R.id.repeat_x3).performClick();
        settings.findViewById(R.id.auto_off).performClick();

        // A new settings screen reads the chosen options back from storage.
        ActivityController<SettingActivity> again = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity reopened = again.get();
        assertEquals(R.id.sound_off, ((RadioGroup) reopened.findViewById(R.id.setting_sound)).getCheckedRadioButtonId());
        assertEquals(R.id.sound2_off, ((RadioGroup) reopened.findViewById(R.id.setting_sound2)).getCheckedRadioButtonId());
        assertEquals(R.id.repeat_x3, ((RadioGroup) reopened.findViewById(R.id.setting_repeat)).getCheckedRadioButtonId());
        assertEquals(R.id.auto_off, ((RadioGroup) reopened.findViewById(R.id.setting_auto)).getCheckedRadioButtonId());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(reopened.getDatabasePath(Config.DB_NAME).getPath(), null, 0);
        // Marks theme 1 as done in every level, so the reset has progress to clear.
        db.execSQL("UPDATE words SET done = 1 WHERE theme_id = 1");
        reopened.findViewById(R.id.reset_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the confirm button posted before the database is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.database.Cursor cursor = db.rawQuery("SELECT SUM(done) FROM words", null);
        cursor.moveToFirst();
        // A SUM of 0 over all words means the reset cleared progress in every level and theme.
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        db.close();
    }
}

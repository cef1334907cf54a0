/*
 * Drives the level-sound download panel on the main screen through the UI and the test server.
 * Each test reaches the panel through openDownload, then taps it and checks the status text, the
 * downloading flag, the files under Config.personalMP3FileDir and any alert shown. openDownload
 * follows the path a user takes: theme list, drawer, level 1 grid, then the MainActivity that the
 * theme screen starts. Server fields set before a tap (stopped, pausing, truncating the archive)
 * choose which outcome a test sees.
 */
package kr.co.lorrelin.inarow.english;

import static kr.co.lorrelin.inarow.english.AppTestSupport.waitFor;
import static kr.co.lorrelin.inarow.english.MainScreenTest.openMain;
import static kr.co.lorrelin.inarow.english.MainScreenTest.openThemes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import kr.co.lorrelin.inarow.english.data.Config;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestSupport {
    /** A level-1 theme tapped in the drawer without the level's sounds: the main screen's panel. */
    private static MainActivity openDownload(boolean space) throws Exception {
        if (space) {
            // Free space is registered only when asked for; with none registered the free-space
            // check refuses the download, which tooLittleFreeSpaceIsRefused relies on.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        }
        final ThemeActivity themes = openThemes(openMain()).get();
        final ExpandableListView levels = MainScreenTest.openDrawer(themes);
        levels.expandGroup(0);
        // Four rows means the three level rows plus the one child row that holds the expanded
        // level's grid.
        waitFor(() -> levels.getChildCount() == 4);
        ((GridView) levels.findViewById(R.id.list_child)).performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(themes).peekNextStartedActivity() != null);
        Intent intent = shadowOf(themes).getNextStartedActivity();
        // The activity is built from the intent the theme screen started, so that intent's extras
        // are what make the panel show for level 1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(main.findViewById(R.id.down_layout).isShown());
        assertEquals(main.getString(R.string.download_status_wait), status(main));
        return main;
    }

    private static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.down_status_text)).getText().toString();
    }

    private static String alertMessage() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void levelSoundsDownloadUnzipAndOpenTheLevel() throws Exception {
        final MainActivity main = openDownload(true);
        main.findViewById(R.id.down_layout).performClick();
        assertTrue(main.isDownloading());
        // Polled, since downloading and unzipping run off the main thread; the status reaching
        // "complete" is the sign that both finished.
        waitFor(() -> main.getString(R.string.download_status_complete).equals(status(main)));
        assertFalse(main.isDownloading());
        assertTrue(new File(Config.personalMP3FileDir, "1_101_1.mp3").isFile());
        assertTrue(new File(Config.personalMP3FileDir, "1_101_2_3.mp3").isFile());
        // The temporary archive is gone once unzipping succeeds, while the extracted sounds stay.
        assertFalse(new File(Config.personalMP3FileDir, "__down1.zip").exists());
        assertEquals(100, ((ProgressDialog) ShadowAlertDialog.getLatestAlertDialog()).getProgress());

        // With the sounds now present, the same panel tap opens level 1's theme list instead of
        // downloading again.
        main.findViewById(R.id.down_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("level_id", 0));
    }

    @Test
    public void noServerAnsweringShowsTheNetworkError() throws Exception {
        MainActivity main = openDownload(true);
        // Stopping the server makes the connection itself fail; it is started again at the end so
        // the following tests have it.
        server.stop();
        main.findViewById(R.id.down_layout).performClick();
        assertEquals(main.getString(R.string.network_error), alertMessage());
        server.start();
    }

    @Test
    public void tooLittleFreeSpaceIsRefused() throws Exception {
        MainActivity main = openDownload(false);
        main.findViewById(R.id.down_layout).performClick();
        // download_storage0 takes two values, so it is formatted with empty values and only its
        // first eight characters are compared with the start of the alert text.
        assertTrue(alertMessage().startsWith(main.getString(R.string.download_storage0, "", "").substring(0, 8)));
        assertFalse(main.isDownloading());
    }

    @Test
    public void aCancelDeletesThePartialFileAndWaitsAgain() throws Exception {
        // The server holds the archive back for three seconds so that the back press lands while
        // the download is still running.
        server.archivePauseMillis = 3000;
        MainActivity main = openDownload(true);
        main.findViewById(R.id.down_layout).performClick();
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.download_cancel_ask), shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(main.isDownloading());
        assertEquals(main.getString(R.string.download_status_wait), status(main));
        // Polled rather than asserted at once, so the check does not depend on when the download
        // thread stops.
        waitFor(() -> !new File(Config.personalMP3FileDir, "__down1.zip").exists());
        assertFalse(new File(Config.personalMP3FileDir, "1_101_1.mp3").exists());
    }

    @Test
    public void aBrokenArchiveReportsTheUnzipFailure() throws Exception {
        server.truncateArchive = true;
        MainActivity main = openDownload(true);
        // A sound file of another level, made before the failure, shows whether the failure's
        // clean-up removes only this level's files; createNewFile returns true only if the file
        // did not already exist.
        File otherLevel = new File(Config.personalMP3FileDir, "2_101_1.mp3");
        assertTrue(otherLevel.createNewFile());
        main.findViewById(R.id.down_layout).performClick();
        // the unzip progress dialog shows first, then the failure alert
        final String fail = main.getString(R.string.unzip_fail);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && fail.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertFalse(main.isDownloading());

        // after OK, another level's sounds stay and the next tap downloads the level again
        server.truncateArchive = false;
        // truncateArchive was reset before this OK, so the retry below receives a whole archive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(otherLevel.isFile());
        main.findViewById(R.id.down_layout).performClick();
        waitFor(() -> main.getString(R.string.download_status_complete).equals(status(main)));
        assertTrue(new File(Config.personalMP3FileDir, "1_101_1.mp3").isFile());
    }
}

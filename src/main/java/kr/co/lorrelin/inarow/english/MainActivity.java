/*
 * Builds the main screen, where each level button goes through openLevel: in the Lite version it
 * refuses levels above 1, and otherwise it starts ThemeActivity for the level. At most one
 * DownloadManager panel lives in the main_download container at a time; it comes either from a
 * "download_level" extra above zero at creation or from a later goDownload call, and its finish
 * callback opens the level it downloaded. In Lite the shared JMInfoADViewContainer builds the
 * house-ad view and shows it once ads are ready. onResume sends the user back to IntroActivity
 * when no settings are loaded.
 */
package kr.co.lorrelin.inarow.english;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalbetro.util.JMInfoADViewContainer;

import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.util.DownloadManager;
import kr.co.lorrelin.inarow.english.util.DrawerManager;

import org.ixnono.helpers.sound.SoundPoolManager;

/**
 * The main screen: one button per level, the sound download panel and, in the Lite version, the
 * house ads.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Button i opens level i + 1, so this order must stay level 1, 2, 3.
     */
    private static final int[] LEVEL_BUTTON_ID = {R.id.main_level1, R.id.main_level2, R.id.main_level3};

    private Context context = this;
    private DrawerLayout menuDrawer;
    private DrawerManager drawerManager;
    private DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        menuDrawer = (DrawerLayout) findViewById(R.id.menu_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerManager = new DrawerManager(this, menuDrawer, toolbar);

        for (int i = 0; i < LEVEL_BUTTON_ID.length; i++) {
            // A final copy is needed for the listener; for example i = 2 gives level 3.
            final int level = i + 1;
            findViewById(LEVEL_BUTTON_ID[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLevel(level);
                }
            });
        }

        // The default of 0 means no panel; any positive level opens that level's download panel
        // right away.
        int downloadLevel = getIntent().getIntExtra("download_level", 0);
        if (downloadLevel > 0) {
            goDownload(downloadLevel);
        }

        // 라이트 버전에서만 홍보 광고 표시
        if (Config.isLite(context)) {
            JMInfoADViewContainer.getInstance().createADView(this, new JMInfoADViewContainer.SimpleJMAdViewListener() {
                @Override
                public void readyADView(int readyCount) {
                    // With zero ready ads nothing is shown.
                    if (readyCount > 0) {
                        // showADSec is posted with runOnUiThread so it runs on the UI thread
                        // whatever thread calls readyADView.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JMInfoADViewContainer.getInstance().showADSec(MainActivity.this);
                            }
                        });
                    }
                }

                @Override
                public void ad_NetWork_Retry() {
                    // On a network retry the ad list is fetched again for this activity.
                    JMInfoADViewContainer.getInstance().getADList(MainActivity.this);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null SETTING_DATA means the settings were never loaded in this process, so the user
        // restarts at the intro; CLEAR_TOP drops activities above an intro already in the task.
        if (Config.SETTING_DATA == null) {
            Intent intent = new Intent(this, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        // Title and drawer are refreshed on every resume, not only at creation.
        drawerManager.setTitle(R.string.app_name);
        drawerManager.refresh();
    }

    @Override
    protected void onDestroy() {
        if (downloadManager != null) {
            downloadManager.destroy();
        }
        // Called whether or not the Lite version built an ad view.
        JMInfoADViewContainer.getInstance().removeADView(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JMInfoADViewContainer.getInstance().onNewConfiguration(this, newConfig);
    }

    /**
     * The Lite version opens only level 1, as the drawer does.
     */
    private void openLevel(int level) {
        // In Lite, levels 2 and up only show the lite_limit toast: no sound and no new screen.
        if (Config.isLite(context) && level > 1) {
            Toast.makeText(context, R.string.lite_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        SoundPoolManager.playSound(context, 1, 0);
        Intent intent = new Intent(context, ThemeActivity.class);
        // ThemeActivity gets the level under "level_id".
        intent.putExtra("level_id", level);
        startActivity(intent);
    }

    public boolean isDownloading() {
        return downloadManager != null && downloadManager.isRunning();
    }

    /**
     * Shows the download panel of the level, in place of the panel of another level.
     */
    public void goDownload(int level) {
        // A panel for another level is destroyed and dropped; a panel for the same level is kept
        // and only started again below.
        if (downloadManager != null && downloadManager.getLevelId() != level) {
            downloadManager.destroy();
            downloadManager = null;
        }
        if (downloadManager == null) {
            downloadManager = new DownloadManager((ViewGroup) findViewById(R.id.main_download), level);
            downloadManager.setOnDownloadListener(new DownloadManager.OnDownloadListener() {
                @Override
                public void onFinished(int index) {
                    // The finished index goes through openLevel, so in Lite a finished level 2
                    // download still ends with the lite_limit toast.
                    openLevel(index);
                }

                @Override
                public void onCanceled(int index) {
                }
            });
        }
        // Runs on every call, for a new panel or a reused one.
        downloadManager.start();
    }

    public void mOnClick(View v) {
        // Click handler named in the layout, passed on to the drawer.
        drawerManager.mOnClick(v);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer gets the item first; only items it leaves go to the base class.
        if (drawerManager.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise a download panel gets the press, and only
        // when it returns true does the activity play the click sound and close.
        if (menuDrawer.isDrawerOpen(Gravity.START)) {
            menuDrawer.closeDrawer(Gravity.START);
        } else if (downloadManager == null || downloadManager.onBackPressed()) {
            SoundPoolManager.playSound(context, 1, 0);
            super.onBackPressed();
        }
    }
}

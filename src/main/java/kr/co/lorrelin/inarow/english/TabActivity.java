/*
 * Hosts one word list under three tabs that swap fragments in a single container. The list is
 * either a level-and-theme set read from DBPool or a list passed in the intent. onCreate starts a
 * SoundCheckThread and shows a blocking progress dialog; when the thread reports, its result is
 * stored as has_sound, the first WordFragment is installed, and that fragment dismisses the
 * dialog. The intent extras act as shared state: words, has_sound and the footer height measured
 * later are all written there and handed as arguments to each fragment that tabClick creates.
 * tabClick and goTraining use fragmentManager, which is set only when that first result arrives.
 */
package kr.co.lorrelin.inarow.english;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.data.DBPool;
import kr.co.lorrelin.inarow.english.data.Word;
import kr.co.lorrelin.inarow.english.fragment.TestFragment;
import kr.co.lorrelin.inarow.english.fragment.TrainingFragment;
import kr.co.lorrelin.inarow.english.fragment.WordFragment;
import kr.co.lorrelin.inarow.english.util.DrawerManager;
import kr.co.lorrelin.inarow.english.util.SoundCheckThread;

import org.ixnono.helpers.sound.SoundPoolManager;

public class TabActivity extends AppCompatActivity {

    private Context context = this;
    private DBPool dbPool;
    private ProgressDialog pDialog;
    private DrawerLayout menuDrawer;
    private DrawerManager drawerManager;
    private FragmentManager fragmentManager;
    /**
     * Holds only the first WordFragment; fragments installed later by tabClick or goTraining are
     * not stored here, so the footer sizing in onWindowFocusChanged works on this one.
     */
    private WordFragment fragment;

    // -5 means the footer height has not been measured yet
    private int footerSize = -5;
    /**
     * Id of the highlighted tab view. It is zero until the first fragment is installed and is
     * compared with the clicked view's id in tabClick.
     */
    private int currentViewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Intent intent = getIntent();
        // A level above zero selects the database path; zero, the default, means the word list
        // must already be in the intent.
        int level = intent.getIntExtra("level_id", 0);
        int theme = intent.getIntExtra("theme_id", 1);

        menuDrawer = (DrawerLayout) findViewById(R.id.menu_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerManager = new DrawerManager(this, menuDrawer, toolbar);

        SoundCheckThread thread;

        if (level > 0) {
            dbPool = DBPool.getInstance(context);
            // The loaded words go into this activity's own intent, so every fragment that receives
            // the intent extras as arguments sees the same list.
            intent.putParcelableArrayListExtra("words", dbPool.wordsWithLevelAndTheme(level, theme));
            // The title is the theme number padded to two digits, then the title DBPool returns;
            // for example, theme 3 gives "03. " followed by that title.
            String title = String.format(Locale.getDefault(), "%02d. %s", theme, dbPool.titleOfWords(level, theme));
            drawerManager.setTitle(title);
            thread = new SoundCheckThread(level);
        } else {
            drawerManager.setTitle(R.string.menu_myvoca);
            ArrayList<Word> theWords = intent.getParcelableArrayListExtra("words");
            // The caller must supply the list; an empty one shows a toast and closes the screen
            // before any thread or dialog is created.
            if (theWords.isEmpty()) {
                Toast.makeText(context, R.string.invalid, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Duplicates collapse in the set: words of levels 2, 2 and 5 give the array {2, 5}, in
            // the set's iteration order.
            HashSet<Integer> levels = new HashSet<>();
            for (Word w : theWords) {
                levels.add(w.getLevel());
            }
            int[] levelNumbers = new int[levels.size()];
            int j = 0;
            for (Integer integer : levels) {
                levelNumbers[j++] = integer;
            }
            thread = new SoundCheckThread(levelNumbers);
        }
        // The dialog is indeterminate and not cancelable, so the user waits until the first
        // WordFragment calls back or the activity is destroyed.
        pDialog = ProgressDialog.show(context, "", context.getString(R.string.wait), true, false);

        // The result is handed to the UI thread because fragment transactions and view changes
        // must happen there.
        thread.setOnResultListener(new SoundCheckThread.OnResultListener() {
            @Override
            public void onResult(final boolean has) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A screen closed or rotated away meanwhile gets no tab; one in the
                        // background, whose state is already saved, still gets it.
                        if (isDestroyed()) return;
                        fragmentManager = getSupportFragmentManager();
                        Intent intent = getIntent();
                        // Storing the result in the intent is what passes has_sound to the
                        // fragments that tabClick creates later.
                        intent.putExtra("has_sound", has);
                        fragment = new WordFragment();
                        fragment.setArguments(intent.getExtras());
                        fragment.setListener(new WordFragment.OnCalledListener() {
                            @Override
                            public void onCalled() {
                                pDialog.dismiss();
                            }
                        });
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.fragment_tab, fragment);
                        transaction.commitAllowingStateLoss();
                        // From here on, tabClick treats the word tab as current and ignores clicks
                        // on it.
                        currentViewId = R.id.tab_word;
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving its window when the screen closes before
        // the fragment reports back.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (fragment != null) {
                if (fragment instanceof WordFragment) {
                    ListView listView = fragment.getListView();
                    View footerView = fragment.getFooterView();
                    if (listView != null) {
                        int[] loc = new int[2];
                        listView.getLocationOnScreen(loc);
                        int fullHeight = listView.getHeight();
                        float height = fullHeight + loc[1];
                        int maxHeight = getResources().getDimensionPixelSize(R.dimen.row_max_height);
                        // The footer height is worked out once and then reused. height is the
                        // list's bottom edge on screen, and the footer gets three quarters of it;
                        // for example, a top of 300 and a height of 1500 give 1800, minus 450, so
                        // 1350 pixels.
                        if (footerSize == -5) {
                            footerSize = (int) height - (int) (height / 4.0f);
                            Intent intent = getIntent();
                            if (intent != null) {
                                // Kept in the intent extras so that fragments created later by
                                // tabClick receive it as an argument.
                                intent.putExtra("footerSize", footerSize);
                            }
                        }
                        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerSize));
                        Log.i("devlog", "height = " + height + " maxHeight = " + maxHeight + " loc[1] = " + loc[1] + " footerView.getLayoutParams().height = " + footerView.getLayoutParams().height);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Config.SETTING_DATA == null) {
            Intent intent = new Intent(this, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        drawerManager.refresh();
    }

    public void mOnClick(View v) {
        drawerManager.mOnClick(v);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerManager.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (menuDrawer.isDrawerOpen(Gravity.START)) {
            menuDrawer.closeDrawer(Gravity.START);
        } else {
            SoundPoolManager.playSound(context, 1, 0);
            super.onBackPressed();
        }
    }

    public void tabClick(View v) {
        // Clicking the tab already shown does nothing, not even the sound.
        if (currentViewId == v.getId()) {
            return;
        }

        Fragment f = null;
        switch (v.getId()) {
            case R.id.tab_word:
                f = new WordFragment();
                break;
            case R.id.tab_test:
                f = new TestFragment();
                break;
            case R.id.tab_training:
                f = new TrainingFragment();
                break;
        }
        // An id outside the three tabs leaves the screen unchanged but still plays the click
        // sound.
        if (f != null) {
            TextView tv = (TextView) findViewById(currentViewId);
            tv.setBackgroundColor(Color.WHITE);
            TextViewCompat.setTextAppearance(tv, R.style.TabStyle_Off);

            TextView tv2 = (TextView) v;
            tv2.setBackgroundColor(ContextCompat.getColor(context, R.color.main_bg));
            TextViewCompat.setTextAppearance(tv2, R.style.TabStyle_On);
            currentViewId = v.getId();

            // The new fragment gets the full intent extras, including words, has_sound and, once
            // it has been measured, footerSize.
            Bundle b = getIntent().getExtras();
            f.setArguments(b);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_tab, f);
            // commit, unlike the commitAllowingStateLoss used in onCreate, throws
            // IllegalStateException if called after the state is saved.
            transaction.commit();
        }
        SoundPoolManager.playSound(context, 1, 0);
    }

    /**
     * Switches to the training tab for a given word without a click. It does not check whether
     * that tab is already shown and does not play the sound. Its arguments carry only the word's
     * level, theme and word ids plus has_sound and words, not footerSize or the other extras.
     */
    public void goTraining(Word word) {
        TextView tv = (TextView) findViewById(currentViewId);
        tv.setBackgroundColor(Color.WHITE);
        TextViewCompat.setTextAppearance(tv, R.style.TabStyle_Off);

        TextView tv2 = (TextView) findViewById(R.id.tab_training);
        tv2.setBackgroundColor(ContextCompat.getColor(context, R.color.main_bg));
        TextViewCompat.setTextAppearance(tv2, R.style.TabStyle_On);
        currentViewId = R.id.tab_training;

        Intent i = getIntent();
        boolean has = i.getBooleanExtra("has_sound", false);
        ArrayList<Word> words = i.getParcelableArrayListExtra("words");
        Bundle b = new Bundle();
        b.putInt("level_id", word.getLevel());
        b.putInt("theme_id", word.getThemeId());
        b.putInt("word_id", word.getWordId());
        b.putBoolean("has_sound", has);
        b.putParcelableArrayList("words", words);
        Fragment f = new TrainingFragment();
        f.setArguments(b);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_tab, f);
        transaction.commit();

    }
}

/*
 * Lists the themes of one level and opens TabActivity for the theme tapped; the level comes from
 * the intent's level_id, which defaults to 1. Each onResume reloads the list from DBPool on a
 * background thread and swaps it in on the UI thread, so the progress shown in the rows is
 * refreshed on return from a theme. The inner adapter reads the activity's themes field on every
 * call, so the rows follow whatever list that field holds.
 */
package kr.co.lorrelin.inarow.english;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.data.DBPool;
import kr.co.lorrelin.inarow.english.data.Theme;
import kr.co.lorrelin.inarow.english.util.DrawerManager;

import org.ixnono.helpers.sound.SoundPoolManager;

public class ThemeActivity extends AppCompatActivity {

    private Context context = this;
    private DrawerLayout menuDrawer;
    private DrawerManager drawerManager;
    private ListView listView;
    private int level_id;
    /**
     * Starts empty, so the list shows no rows until the first load completes.
     */
    private ArrayList<Theme> themes;
    private ThemeListAdapter adapter;
    private DBPool dbPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        menuDrawer = (DrawerLayout) findViewById(R.id.menu_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerManager = new DrawerManager(this, menuDrawer, toolbar);

        Intent intent = getIntent();
        level_id = intent.getIntExtra("level_id", 1);

        themes = new ArrayList<>();

        dbPool = DBPool.getInstance(context);
        adapter = new ThemeListAdapter();
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In lite mode only positions 0 to 9, the first ten rows, open; later rows show a
                // toast instead and play no sound.
                if (Config.isLite(ThemeActivity.this.context) && position >= 10) {
                    Toast.makeText(ThemeActivity.this.context, R.string.lite_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
                SoundPoolManager.playSound(context, 1, 0);
                Theme p = (Theme) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, TabActivity.class);
                // A level_id above zero makes TabActivity load the words from the database itself.
                intent.putExtra("level_id", level_id);
                intent.putExtra("theme_id", p.getThemeId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Config.SETTING_DATA == null) {
            Intent intent = new Intent(this, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        drawerManager.setTitle("Level " + level_id);

        // A new load starts on every resume. Each finished load replaces the list, so the last one
        // to finish wins.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The field is replaced by a new list on the UI thread, where the adapter reads
                // the field, just before it is told of the change.
                final ArrayList<Theme> loaded = dbPool.themesWithLevel(level_id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        themes = loaded;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        thread.start();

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

    /**
     * Adapter over the activity's themes field; it keeps no copy, so its count and rows come from
     * whatever list the field holds at the time.
     */
    private class ThemeListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Resources res;
        private RelativeLayout.LayoutParams firstParam = null;
        private RelativeLayout.LayoutParams defaultParam = null;

        /**
         * Caches a row's child views in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        private class ViewHolder {
            TextView header;
            TextView content;
            ProgressBar progress;
            TextView progressText;
            ImageView done;
        }

        public ThemeListAdapter() {
            res = context.getResources();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public Object getItem(int position) {
            return themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change if the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Theme p = themes.get(position);
            // A null convertView means there is no row to reuse, so one is inflated and its holder
            // attached.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.theme_item, parent, false);
                holder.header = (TextView) convertView.findViewById(R.id.item_header);
                holder.content = (TextView) convertView.findViewById(R.id.item_content);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.item_progress);
                holder.progressText = (TextView) convertView.findViewById(R.id.item_progress_text);
                holder.done = (ImageView) convertView.findViewById(R.id.item_done);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The theme number is padded to two digits; for example, 7 shows as 07.
            holder.header.setText(String.format(Locale.getDefault(), "%02d", p.getThemeId()));
            holder.content.setText(p.getTitle());
            // Every branch sets all three visibilities because a recycled row may still show the
            // previous theme's state. A finished theme shows the done mark even if doing is
            // nonzero.
            if (p.isDone()) {
                holder.done.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.INVISIBLE);
                holder.progressText.setVisibility(View.INVISIBLE);
            } else if (p.getDoing() == 0f) {
                holder.done.setVisibility(View.INVISIBLE);
                holder.progress.setVisibility(View.INVISIBLE);
                holder.progressText.setVisibility(View.INVISIBLE);
            } else {
                holder.done.setVisibility(View.INVISIBLE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.VISIBLE);
                // doing is read as a fraction: 0.456 gives 45.6, which is truncated to 45, set as
                // the bar's progress and shown as "45%".
                int percentage = (int) (p.getDoing() * 100f);
                holder.progress.setProgress(percentage);
                holder.progressText.setText(percentage + "%");
            }
            return convertView;
        }
    }

}

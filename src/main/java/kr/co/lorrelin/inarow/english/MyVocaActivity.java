/*
 * Lists the saved words in groups: by the day they were saved (DateMyVocaData) or by level and
 * theme (ThemeMyVocaData), as the radio group picks. load replaces the data object with a fresh
 * one filled from DBPool.wordsMyVoca and refreshes the adapter. The adapter reads count, group
 * label and word summary straight from whatever data holds at draw time. Tapping a group starts
 * TabActivity with that group's words. A confirmed long press deletes the group through DBPool and
 * redraws the list. load runs on every resume and every radio change.
 */
package kr.co.lorrelin.inarow.english;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.data.DBPool;
import kr.co.lorrelin.inarow.english.data.DateMyVocaData;
import kr.co.lorrelin.inarow.english.data.MyVocaData;
import kr.co.lorrelin.inarow.english.data.ThemeMyVocaData;
import kr.co.lorrelin.inarow.english.util.DrawerManager;

import org.ixnono.helpers.sound.SoundPoolManager;

/**
 * The saved words, grouped by the day they were saved or by level and theme; a group opens in the
 * tabs, and a long press deletes it.
 */
public class MyVocaActivity extends AppCompatActivity {

    private Context context = this;
    private DrawerLayout menuDrawer;
    private DrawerManager drawerManager;
    private DBPool dbPool;
    /**
     * Replaced wholesale by load; the adapter and the listeners read this field at call time, so
     * they always see the current grouping.
     */
    private MyVocaData<?> data;
    /**
     * false means grouped by date, which matches the first data object made in onCreate.
     */
    private boolean byLevel = false;
    private MyVocaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvoca);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        menuDrawer = (DrawerLayout) findViewById(R.id.menu_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerManager = new DrawerManager(this, menuDrawer, toolbar);
        drawerManager.setTitle(R.string.menu_myvoca);

        dbPool = DBPool.getInstance(context);
        // An empty date grouping lets the adapter answer getCount before the first load in
        // onResume.
        data = new DateMyVocaData(context);
        adapter = new MyVocaAdapter();

        RadioGroup group = (RadioGroup) findViewById(R.id.myvoca_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than myvoca_by_theme means grouping by date.
                byLevel = checkedId == R.id.myvoca_by_theme;
                load();
            }
        });

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundPoolManager.playSound(context, 1, 0);
                Intent intent = new Intent(context, TabActivity.class);
                intent.putExtra("level_id", 0);
                // The list has no header view, so the row position is also the group index in
                // data.
                intent.putParcelableArrayListExtra("words", data.getWords(position));
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // position is captured for the dialog; "no" only closes it, and "yes" deletes that
                // group.
                new AlertDialog.Builder(context)
                        .setMessage(R.string.myvoca_delete_ask)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                data.delete(dbPool, position);
                                // The list is redrawn from data without a reload, so the rows
                                // shown are whatever data holds after delete.
                                adapter.notifyDataSetChanged();
                            }
                        }).show();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same check as the main screen: with no loaded settings the user goes back to the intro.
        if (Config.SETTING_DATA == null) {
            Intent intent = new Intent(this, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        // Reloaded on every resume, so words saved on other screens show up on return.
        load();
        drawerManager.refresh();
    }

    private void load() {
        // Each load builds a new container instead of clearing the old one.
        data = byLevel ? new ThemeMyVocaData() : new DateMyVocaData(context);
        // The same flag picks both the query passed to wordsMyVoca and the container that groups
        // its result.
        data.putAllMyVoca(dbPool.wordsMyVoca(byLevel));
        adapter.notifyDataSetChanged();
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

    private class MyVocaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One row per group, not per word.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.getWords(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; no stable ids are kept.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused; each one has two lines, with the group key on top and the group's
            // words below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(data.getKeyString(position));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(data.getWordsString(position));
            return convertView;
        }
    }
}

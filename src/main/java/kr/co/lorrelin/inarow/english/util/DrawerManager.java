/*
 * Sets up an activity's navigation drawer. It installs the toolbar as the action bar with a drawer
 * toggle, wires the vocabulary, home and settings buttons, and fills an expandable list with one
 * group per level; each group's only child is a grid of that level's themes. Theme lists for
 * levels 1 to 3 are read from DBPool on a worker thread into shared fields, and a Handler posts
 * the view work back to the constructing thread. refresh() reloads the lists the same way. Tapping
 * a theme checks that level's sound files, then opens TabActivity or routes to a download in
 * MainActivity.
 */
package kr.co.lorrelin.inarow.english.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import kr.co.lorrelin.inarow.english.MainActivity;
import kr.co.lorrelin.inarow.english.MyVocaActivity;
import kr.co.lorrelin.inarow.english.R;
import kr.co.lorrelin.inarow.english.SettingActivity;
import kr.co.lorrelin.inarow.english.TabActivity;
import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.data.DBPool;
import kr.co.lorrelin.inarow.english.data.FontPool;
import kr.co.lorrelin.inarow.english.data.Theme;
import kr.co.lorrelin.inarow.english.view.ExpandableHeightGridView;

import org.ixnono.helpers.sound.SoundPoolManager;

public class DrawerManager {

    /**
     * The activity passed to the constructor, kept as a Context for starting activities, toasts
     * and resources; the MainActivity checks depend on its runtime type.
     */
    private Context context;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle drawerToggle;
    private TextView toolbarTitle;
    private ActionBar actionBar;
    private MenuAdapter menuAdapter;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built this object;
     * the worker threads use it to reach the views.
     */
    private Handler handler;

    /**
     * Theme lists for levels 1, 2 and 3, written by worker threads and read by MenuAdapter and
     * each ButtonAdapter; they stay null until the first load finishes.
     */
    private ArrayList<Theme> themes1, themes2, themes3;

    /**
     * Set on the loading thread before the adapter is attached, so group and grid views built
     * afterwards can read it.
     */
    private FontPool fontPool;

    /**
     * The drawer layout must contain listLevel, btnVoca_text and btnVoca, and the toolbar a
     * toolbar_title view; the list only gets its adapter after the worker thread finishes, so it
     * shows nothing until then.
     */
    public DrawerManager(final AppCompatActivity context, DrawerLayout drawer, Toolbar toolbar) {
        this.context = context;

        this.drawer = drawer;

        final ExpandableListView listLevel = (ExpandableListView) drawer.findViewById(R.id.listLevel);
        final TextView btnVocaText = (TextView) drawer.findViewById(R.id.btnVoca_text);

        handler = new Handler();

        // The adapter is built here, after the three lists are set, because each ButtonAdapter
        // takes a list reference when it is created.
        new Thread() {
            @Override
            public void run() {
                DBPool dbPool = DBPool.getInstance(context);
                themes1 = dbPool.themesWithLevel(1);
                themes2 = dbPool.themesWithLevel(2);
                themes3 = dbPool.themesWithLevel(3);

                fontPool = FontPool.getInstance(context);

                menuAdapter = new MenuAdapter(context);

                // Attaching the adapter and styling the text are posted through the handler so the
                // views are changed on the thread that owns them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listLevel.setAdapter(menuAdapter);

                        // keep only one level expanded at a time; the lite version only opens the first level
                        listLevel.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                            // -1 means no group has been opened yet; a group refused in the lite
                            // branch never becomes the last expanded one.
                            private int lastExpandedPosition = -1;

                            @Override
                            public void onGroupExpand(int groupPosition) {
                                // In the lite version only group 0 (level 1) may stay open;
                                // expanding group 1 or 2 shows the limit toast and collapses it at
                                // once.
                                if (Config.getVersion(context) == Config.Version.LITE && groupPosition > 0) {
                                    Toast.makeText(context, R.string.lite_limit, Toast.LENGTH_SHORT).show();
                                    listLevel.collapseGroup(groupPosition);
                                } else {
                                    // Re-expanding the same group leaves it alone; otherwise, for
                                    // example, opening group 2 after group 0 collapses group 0.
                                    if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                                        listLevel.collapseGroup(lastExpandedPosition);
                                    }

                                    lastExpandedPosition = groupPosition;
                                }
                            }
                        });

                        btnVocaText.setTypeface(fontPool.getLight());
                        // A null transformation method shows the text exactly as set, cancelling
                        // any all-caps transformation from the layout or style.
                        btnVocaText.setTransformationMethod(null);
                    }
                });
            }
        }.start();

        // The toolbar must become the support action bar before getSupportActionBar() is read
        // below, or actionBar would not refer to it.
        context.setSupportActionBar(toolbar);

        this.actionBar = context.getSupportActionBar();
        // The built-in title is hidden and menu_icon replaces the up arrow; without an action bar
        // these settings are skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.menu_icon);
        }

        // The two string ids are the accessibility descriptions for the open and close actions;
        // the overrides only defer to the base class.
        this.drawerToggle = new ActionBarDrawerToggle(context, drawer, toolbar, R.string.yes, R.string.no) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        this.drawerToggle.setDrawerIndicatorEnabled(true);
        // Registering the toggle as a listener lets it follow the drawer's open and close state.
        this.drawer.addDrawerListener(this.drawerToggle);

        // Titles go to this custom TextView because the action bar's own title is turned off
        // above.
        this.toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        RelativeLayout btnVoca = (RelativeLayout) drawer.findViewById(R.id.btnVoca);
        btnVoca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the same click sound as the home and settings buttons before leaving.
                SoundPoolManager.playSound(context, 1, 0);
                Intent intent = new Intent(context, MyVocaActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Both overloads write to the custom toolbar title; the int form takes a string resource id.
     */
    public void setTitle(CharSequence title) {
        this.toolbarTitle.setText(title);
    }

    public void setTitle(int titleId) {
        this.toolbarTitle.setText(titleId);
    }

    /**
     * Returns true when the toggle consumed the item (the home button that opens or closes the
     * drawer), so the activity should stop handling it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Swaps the home button icon; does nothing when the activity has no action bar.
     */
    public void setHomeAsUpIndicator(int resId) {
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(resId);
        }
    }

    /**
     * Click handler for the home and settings buttons; any other view id is ignored.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btnHome:
                SoundPoolManager.playSound(context, 1, 0);
                Intent intent1 = new Intent(context, MainActivity.class);
                // CLEAR_TOP removes the activities sitting above a MainActivity already in the
                // task, returning to it instead of stacking on top of them.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent1);
                break;
            case R.id.btnSet:
                SoundPoolManager.playSound(context, 1, 0);
                Intent intent2 = new Intent(context, SettingActivity.class);
                context.startActivity(intent2);
                break;
        }
    }

    /**
     * Reloads all three levels off the UI thread; the views only change once the posted runnable
     * runs.
     */
    public void refresh() {
        new Thread() {
            @Override
            public void run() {
                DBPool dbPool = DBPool.getInstance(context);
                themes1 = dbPool.themesWithLevel(1);
                themes2 = dbPool.themesWithLevel(2);
                themes3 = dbPool.themesWithLevel(3);

                // If the first load has not built the adapter yet, only the fields are replaced
                // and there is nothing to notify.
                if (menuAdapter != null) {
                    // setData only swaps list references; it runs on the UI thread, where the
                    // views read them, just before they are told to redraw.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            menuAdapter.refreshAll();
                            // Notifying after refreshAll makes the list rebind its rows, so each
                            // grid is handed its adapter again and redraws with the new lists.
                            menuAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Expandable list model with a fixed three groups, one per level; each group has one child row
     * holding a grid, and that grid's ButtonAdapter supplies the theme cells.
     */
    private class MenuAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;
        private Context context;
        /**
         * One grid adapter per group at index level - 1, kept for the adapter's lifetime so
         * rebinding rows does not rebuild them.
         */
        private ButtonAdapter[] adapters;

        public MenuAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            // getGroupCount() gives 3, so adapters[0..2] serve levels 1..3.
            adapters = new ButtonAdapter[getGroupCount()];
            for (int i = 0; i < adapters.length; i++) {
                adapters[i] = new ButtonAdapter(context, i + 1);
            }
        }

        /**
         * levelId is 1-based and must be 1 to 3; refresh(2) updates adapters[1].
         */
        public void refresh(int levelId) {
            adapters[levelId - 1].setData();
        }

        public void refreshAll() {
            for (ButtonAdapter adapter : adapters) {
                adapter.setData();
            }
        }

        /**
         * Callers pass a grid cell position as childPosition, so it indexes the level's whole
         * theme list; group positions other than 0 to 2 give null.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            switch (groupPosition) {
                case 0:
                    return themes1.get(childPosition);
                case 1:
                    return themes2.get(childPosition);
                case 2:
                    return themes3.get(childPosition);
            }

            return null;
        }

        /**
         * Child ids are only positions, matching hasStableIds() returning false.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Builds the single child row of a group: a grid of that level's theme buttons whose
         * clicks lead to a lesson or to a download.
         */
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_child, parent, false);
                holder = new ChildViewHolder();
                holder.gridView = (ExpandableHeightGridView) convertView.findViewById(R.id.list_child);
                holder.gridView.setExpanded(true);
                // pass touches on to the parent view as well
                holder.gridView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false below leaves the event unconsumed, so the grid still
                        // handles its own scrolling and item clicks.
                        View p = (View) v.getParent();
                        if (p != null) {
                            p.onTouchEvent(event);
                        }
                        return false;
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // The adapter and click listener are set on every bind because a recycled row may have
            // shown another group.
            holder.gridView.setAdapter(adapters[groupPosition]);
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is the grid cell, which getChild uses as an index into this level's
                    // list.
                    final Theme item = (Theme) getChild(groupPosition, position);

                    // Lite limit: only level 1 themes with id 10 or less open; level 1 theme 11 or
                    // any level 2 theme shows the toast instead.
                    if (Config.getVersion(context) == Config.Version.LITE
                            && (item.getLevel() > 1 || item.getThemeId() > 10)) {
                        Toast.makeText(context, R.string.lite_limit, Toast.LENGTH_SHORT).show();
                    } else {
                        // Checks the sound files of this one level on a worker thread; onResult
                        // runs on that thread, which is why the failure branch posts its UI work.
                        SoundCheckThread soundCheckThread = new SoundCheckThread(item.getLevel());
                        soundCheckThread.setOnResultListener(new SoundCheckThread.OnResultListener() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    SoundPoolManager.playSound(context, 1, 0);
                                    Intent intent = new Intent(context, TabActivity.class);
                                    intent.putExtra("level_id", item.getLevel());
                                    intent.putExtra("theme_id", item.getThemeId());
                                    context.startActivity(intent);
                                } else {
                                    // sounds for this level are missing: go to the download
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The drawer is closed first so the download screen is
                                            // not left behind it.
                                            drawer.closeDrawer(GravityCompat.START);

                                            // Inside MainActivity the download starts in place
                                            // unless one is already running; from any other
                                            // activity MainActivity is opened with the level as
                                            // download_level.
                                            if (context instanceof MainActivity) {
                                                MainActivity mainActivity = ((MainActivity) context);
                                                if (mainActivity.isDownloading()) {
                                                    Toast.makeText(context, R.string.download_already_running, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    mainActivity.goDownload(item.getLevel());
                                                }
                                            } else {
                                                Intent intent = new Intent(context, MainActivity.class);
                                                intent.putExtra("download_level", item.getLevel());
                                                context.startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        soundCheckThread.start();
                    }
                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child per group: the whole level is shown as one grid row.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            switch (groupPosition) {
                case 0:
                    return themes1;
                case 1:
                    return themes2;
                case 2:
                    return themes3;
            }

            return null;
        }

        @Override
        public int getGroupCount() {
            return 3;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are the 1-based level numbers.
            return groupPosition + 1;
        }

        /**
         * Draws the level header; text color, arrow and background are set on every bind because
         * rows are recycled.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_group, parent, false);
                holder = new GroupViewHolder();
                holder.textLevel = (TextView) convertView.findViewById(R.id.text_level);
                holder.textLevel.setTypeface(fontPool.getLight());
                holder.textLevel.setTransformationMethod(null);
                holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // Group 0 reads "Level .1", group 2 reads "Level .3".
            holder.textLevel.setText("Level ." + (groupPosition + 1));

            if (isExpanded) {
                holder.textLevel.setTextColor(ContextCompat.getColor(context, R.color.drawer_button_text));
                holder.indicator.setBackgroundResource(R.drawable.menu_up);
                convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.drawer_button_expanded_back));
            } else {
                holder.textLevel.setTextColor(ContextCompat.getColor(context, R.color.drawer_group_text));
                holder.indicator.setBackgroundResource(R.drawable.menu_down);
                // Collapsed headers get a transparent background, clearing the expanded color a
                // recycled row may carry.
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Child rows are not selectable as a whole; taps are taken by the grid's item listener.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        private class GroupViewHolder {
            public TextView textLevel;
            public ImageView indicator;
        }

        private class ChildViewHolder {
            public ExpandableHeightGridView gridView;
        }

        /**
         * Grid adapter for one level, showing each theme as a numbered cell with a done or
         * in-progress mark.
         */
        class ButtonAdapter extends BaseAdapter {
            private ArrayList<Theme> themes;

            private Context context;

            private int levelId;

            public ButtonAdapter(Context context, int levelId) {
                this.context = context;
                this.levelId = levelId;

                setData();
            }

            /**
             * Points themes at the current shared list for this level, the same object and not a
             * copy; a levelId outside 1 to 3 gets an empty list, so getCount() returns 0.
             */
            public void setData() {
                switch (levelId) {
                    default:
                        themes = new ArrayList<>();
                        break;
                    case 1:
                        themes = themes1;
                        break;
                    case 2:
                        themes = themes2;
                        break;
                    case 3:
                        themes = themes3;
                        break;
                }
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
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                GridViewHolder holder;
                if (convertView == null) {
                    holder = new GridViewHolder();

                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.menu_child_item, parent, false);

                    holder.viewButton = (TextView) convertView.findViewById(R.id.menu_child_item_button);
                    holder.viewDo = convertView.findViewById(R.id.menu_do);
                    holder.doBack = convertView.findViewById(R.id.menu_do_back);
                    holder.done = (ImageView) convertView.findViewById(R.id.menu_done);
                    holder.ingTxt = convertView.findViewById(R.id.menu_ing_txt);

                    convertView.setTag(holder);
                } else {
                    holder = (GridViewHolder) convertView.getTag();
                }

                Theme theme = themes.get(position);

                // The theme id is shown with two digits, so 7 becomes "07"; Locale.US keeps ASCII
                // digits whatever the device locale is.
                holder.viewButton.setText(String.format(Locale.US, "%02d", theme.getThemeId()));
                holder.viewButton.setTypeface(fontPool.getLight());
                holder.viewButton.setTransformationMethod(null);

                // Three states: done shows the mark without the arc or progress text, in progress
                // adds the arc and text, and anything else hides the whole mark.
                if (theme.isDone()) {
                    // A recycled cell drops the progress arc of the theme it showed before.
                    holder.done.setImageDrawable(null);
                    holder.viewDo.setVisibility(View.VISIBLE);
                    holder.doBack.setVisibility(View.GONE);
                    holder.ingTxt.setVisibility(View.GONE);
                } else if (theme.getDoing() > 0) {
                    // progress arc starting at the top
                    int size = context.getResources().getDimensionPixelSize(R.dimen.drawer_item_done_size);
                    // ArcShape angles are in degrees clockwise from three o'clock, so 270 is the
                    // top; the sweep is 360 times getDoing().
                    ShapeDrawable shapeDrawable = new ShapeDrawable(new ArcShape(270, 360 * theme.getDoing()));
                    // Intrinsic size comes from the dimension resource, giving the ImageView a
                    // fixed size for the arc.
                    shapeDrawable.setIntrinsicWidth(size);
                    shapeDrawable.setIntrinsicHeight(size);
                    shapeDrawable.getPaint().setColor(ContextCompat.getColor(context, R.color.drawer_ing));
                    holder.done.setImageDrawable(shapeDrawable);
                    holder.viewDo.setVisibility(View.VISIBLE);
                    holder.doBack.setVisibility(View.VISIBLE);
                    holder.ingTxt.setVisibility(View.VISIBLE);
                } else {
                    // When viewDo is shown again for another theme, the branches above reset each
                    // child's visibility.
                    holder.viewDo.setVisibility(View.GONE);
                }

                return convertView;
            }

            private class GridViewHolder {
                public TextView viewButton;
                public View viewDo;
                public View doBack;
                public ImageView done;
                public View ingTxt;
            }
        }
    }
}

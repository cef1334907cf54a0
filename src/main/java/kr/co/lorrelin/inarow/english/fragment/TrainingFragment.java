/*
 * Shows the words passed in the fragment arguments one at a time, each inside a TrainingView2
 * placed in a frame layout, and moves to the previous or next word when that view calls back
 * through its listener, wrapping around at either end. Sound, repeat count and auto mode come from
 * the arguments combined with shared preferences, and auto mode can be toggled from the menu,
 * which saves it back. Playback stops on pause and when a phone call starts; on return or call end
 * a resume dialog may ask whether to keep auto mode. Changing word builds a new view, animates the
 * pair, and swaps the trainingView field only after the animation ends.
 */
package kr.co.lorrelin.inarow.english.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import kr.co.lorrelin.inarow.english.R;
import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.data.DBPool;
import kr.co.lorrelin.inarow.english.data.Word;
import kr.co.lorrelin.inarow.english.util.CustomTelManager;
import kr.co.lorrelin.inarow.english.util.ResumeDialogBuilder;
import kr.co.lorrelin.inarow.english.view.TrainingView2;

public class TrainingFragment extends Fragment implements TrainingView2.OnListener {

    private TrainingView2 trainingView;
    private DBPool db;
    private boolean isSound;
    private int repeat;
    private int level_id;
    private int theme_id;
    private int index;
    private boolean isAuto;
    /**
     * Lets the first onResume, which follows setup, pass without a resume dialog; every later
     * resume goes through showResumeDialog.
     */
    private boolean isFirst = true;
    private ArrayList<Word> words;
    private CustomTelManager ctm;
    private FrameLayout trainingLayout;
    private ToggleButton autoButton;
    private SharedPreferences sp;
    private View fragmentView;
    private Context context;
    private ResumeDialogBuilder rdb;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_training, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();
        fragmentView = getView();
        Bundle data = getArguments();
        // getArguments must not be null here or these calls fail; missing level and theme keys
        // fall back to 1.
        level_id = data.getInt("level_id", 1);
        theme_id = data.getInt("theme_id", 1);

        isSound = data.getBoolean("has_sound", false);
        sp = context.getSharedPreferences(Config.SP_SETTING, Context.MODE_PRIVATE);
        // Sound is on only when both the argument and the saved setting allow it; has_sound true
        // with the sound setting off gives false.
        isSound &= sp.getBoolean(Config.SP_SOUND, true);
        repeat = sp.getInt(Config.SP_REPEAT, 1);
        isAuto = sp.getBoolean(Config.SP_AUTO, true);

        // The list must hold at least one word, since words.get(index) below is called with index
        // 0 at least.
        words = data.getParcelableArrayList("words");
        // index is the place in words of the word with this level, theme and word id, as a group
        // holds words of several themes; the first word when none matches.
        int word_id = data.getInt("word_id", 1);
        index = 0;
        // The loop does not break, so if several entries match, the last one is chosen.
        for (int i = 0; i < words.size(); i++) {
            Word w = words.get(i);
            if (w.getLevel() == level_id && w.getThemeId() == theme_id && w.getWordId() == word_id) {
                index = i;
            }
        }
        mHandler = new Handler();
        trainingLayout = (FrameLayout) fragmentView.findViewById(R.id.training_layout);

        Word word = words.get(index);
        trainingView = new TrainingView2(context, word, isSound, repeat, isAuto);
        trainingView.setOnFinishListener(this);
        trainingLayout.addView(trainingView);

        ctm = CustomTelManager.getInstance(context);
        // A call stops the current view; when it ends, the resume dialog is offered, subject to
        // the checks in showResumeDialog.
        ctm.listen(new CustomTelManager.OnCallListener() {
            @Override
            public void onCallStart(String number) {
                if (trainingView != null) {
                    trainingView.onStop();
                }
            }

            @Override
            public void onCallEnd(String number) {
                showResumeDialog();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the current view so nothing plays while the fragment is hidden; playback comes
        // back through the resume dialog.
        if (trainingView != null) {
            trainingView.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        } else showResumeDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (trainingView != null) {
            // Ends the current view and drops the call listener, so call events after this no
            // longer reach this fragment.
            trainingView.finish();
        }

        if (ctm != null) {
            ctm.removeListen();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.training, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The auto item shows a toggle as its action view; it starts from the saved mode and each
        // change updates the view and the saved setting at once, so the next session starts in the
        // same mode.
        View view = MenuItemCompat.getActionView(menu.findItem(R.id.menu_auto));
        autoButton = (ToggleButton) view.findViewById(R.id.auto_button);
        autoButton.setChecked(isAuto);
        autoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isAuto = b;
                trainingView.setAuto(isAuto);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean(Config.SP_AUTO, isAuto);
                edit.apply();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the auto item when picked as a plain menu item: it flips the mode, swaps the
        // icon and saves the mode, leaving the toggle's checked state as it was.
        if (item.getItemId() == R.id.menu_auto) {
            if (isAuto) {
                isAuto = false;
                trainingView.setAuto(isAuto);
                item.setIcon(R.drawable.s_auto_off);
            } else {
                isAuto = true;
                trainingView.setAuto(isAuto);
                item.setIcon(R.drawable.s_auto_on);
            }
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(Config.SP_AUTO, isAuto);
            edit.apply();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showResumeDialog() {
        // The dialog appears only in auto mode, while the current view reports being paused, and
        // when none is open; rdb stays set while a dialog is showing, so a call end followed by a
        // resume does not stack two dialogs.
        if (isAuto && trainingView != null && trainingView.isPaused() && rdb == null) {
            rdb = new ResumeDialogBuilder(context);
            rdb.setYesListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Yes keeps auto mode and just resumes playback; clearing rdb lets a later
                    // pause show the dialog again.
                    trainingView.onResume();
                    dialog.dismiss();
                    rdb = null;
                }
            });

            rdb.setNoListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unchecking the toggle runs its listener, which turns auto off in the field,
                    // the view and the saved setting before playback resumes.
                    autoButton.setChecked(false);
                    trainingView.onResume();
                    Toast.makeText(context, R.string.auto_off, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    rdb = null;
                }
            });
            rdb.show();
        }
    }

    /**
     * index has already been moved by onPrev or onNext, so this builds the view for the new word
     * while the old one is still shown.
     */
    private void showNextWord(boolean isNext) {
        Word word = words.get(index);
        synchronized (trainingView) {
            trainingView.onStop();
            final TrainingView2 nextTrainingView = new TrainingView2(context, word, isSound, repeat, isAuto);

            nextTrainingView.setOnFinishListener(this);
            trainingLayout.addView(nextTrainingView);

            // Going forward, the old view is raised above the new one so it slides away on top;
            // going back, the new view, added last, stays on top and slides in.
            if (isNext) {
                trainingView.bringToFront();
            }

            // Forward pairs push_left_front with push_left_out, backward pairs push_left_back with
            // push_left_in; the in animation goes to the background views and the out animation to
            // the moving training view.
            int inResID = isNext ? R.anim.push_left_front : R.anim.push_left_back;
            int outResID = isNext ? R.anim.push_left_out : R.anim.push_left_in;

            Animation inAnim = AnimationUtils.loadAnimation(context, inResID);
            final Animation outAnim = AnimationUtils.loadAnimation(context, outResID);
            outAnim.setAnimationListener(new Animation.AnimationListener() {
                Handler handler = new Handler();

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The swap runs 100 ms after the out animation ends and is sent to the UI
                    // thread, since it changes the view hierarchy.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // swap the old view out for the new one once the transition is done
                                    if (nextTrainingView.getVisibility() != View.VISIBLE) {
                                        nextTrainingView.setVisibility(View.VISIBLE);
                                    }
                                    // The old view is removed and the field is repointed only
                                    // after the transition. Until then, trainingView still refers
                                    // to the outgoing view.
                                    trainingLayout.removeView(trainingView);
                                    trainingView = null;
                                    trainingView = nextTrainingView;
                                }
                            });
                        }
                    }, 100);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The three background views share one animation instance, so they move together.
            View ex_bg_view1 = fragmentView.findViewById(R.id.ex_bg1);
            View ex_bg_view2 = fragmentView.findViewById(R.id.ex_bg2);
            View ex_bg_view3 = fragmentView.findViewById(R.id.ex_bg3);
            ex_bg_view1.startAnimation(inAnim);
            ex_bg_view2.startAnimation(inAnim);
            ex_bg_view3.startAnimation(inAnim);

            // Whichever view carries the out animation, its end listener triggers the swap, so the
            // old view is removed in both directions.
            if (isNext) {
                trainingView.startAnimation(outAnim);
            } else {
                nextTrainingView.startAnimation(outAnim);
            }
        }

    }

    @Override
    public void onWillBeStart() {

    }

    @Override
    public void onPrev() {
        // Going back from the first word wraps to the last: with 5 words, index 0 becomes 4.
        if (index == 0) {
            index = words.size() - 1;
        } else {
            index--;
        }
        // The change is posted to the main handler instead of called directly, so it runs after
        // this callback from the current view has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showNextWord(false);
            }
        });
    }

    @Override
    public void onNext() {
        // Going forward from the last word wraps to the first: with 5 words, index 4 becomes 0.
        if (index == words.size() - 1) {
            index = 0;
        } else {
            index++;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showNextWord(true);
            }
        });
    }
}

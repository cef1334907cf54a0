/*
 * Shows the result of a finished test. It reads the level, theme, score and missed words from its
 * arguments, turns the score into a label, animates a progress bar toward it and wires three
 * buttons. The first two buttons put a new TestFragment into fragment_tab: one gets every argument
 * except the missed words, the other gets all of them. The third opens TabActivity at the next
 * theme, or at the first theme of the next level, then finishes the current activity. Buttons with
 * nothing to act on are hidden at the end of setup.
 */
package kr.co.lorrelin.inarow.english.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.lorrelin.inarow.english.R;
import kr.co.lorrelin.inarow.english.TabActivity;
import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.data.DBPool;
import kr.co.lorrelin.inarow.english.data.Word;

public class ScoreFragment extends Fragment {
    private View fragmentView;
    private Context context;

    private ProgressBar scoreProgress;
    private TextView scoreWord;
    private TextView scoreScore;

    /**
     * Kept as a field because the second button's listener reads it after setup; it is null when
     * the arguments carry no wrong_words.
     */
    private ArrayList<Word> wrongWords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_score, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getContext();
        fragmentView = getView();

        final Bundle arguments = getArguments();
        // Level 0 is the default and marks a test not started from a level; the third button is
        // hidden and ignored in that case.
        final int levelId = arguments.getInt("level_id", 0);
        final int themeId = arguments.getInt("theme_id", 1);
        // todo 만점 기준 몇점인가
        final int score = arguments.getInt("score", 0);
        // todo 틀린 단어 목록
        wrongWords = arguments.getParcelableArrayList("wrong_words");

        String scoreStr;
        // Thresholds are checked from the top, so the first match wins: 85 fails the 90 check and
        // passes 80, giving Good, and anything under 70 is Bad.
        if (score >= 100) scoreStr = "Awesome";
        else if (score >= 90) scoreStr = "Excellent";
        else if (score >= 80) scoreStr = "Good";
        else if (score >= 70) scoreStr = "Not Bad";
        else scoreStr = "Bad";


        scoreProgress = (ProgressBar) fragmentView.findViewById(R.id.score_progress);
        // Posting defers the animation until the view is attached and laid out; with one value,
        // ObjectAnimator runs progress from its current value to the score over one second,
        // slowing near the end.
        fragmentView.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animation = ObjectAnimator.ofInt(scoreProgress, "progress", score);
                animation.setDuration(1000);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
            }
        });

        scoreWord = (TextView) fragmentView.findViewById(R.id.score_word);
        scoreWord.setText(scoreStr);
        scoreScore = (TextView) fragmentView.findViewById(R.id.score_score);
        scoreScore.setText(String.valueOf(score));

        Button btn1 = (Button) fragmentView.findViewById(R.id.score_btn1);
        Button btn2 = (Button) fragmentView.findViewById(R.id.score_btn2);
        Button btn3 = (Button) fragmentView.findViewById(R.id.score_btn3);

        // todo 다시 시작은 Test 처음부터
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Bundle b = new Bundle();
                // Copying all arguments keeps level, theme and the words list, and removing
                // wrong_words makes the new test run the full list again.
                b.putAll(arguments);
                b.remove("wrong_words");

                Fragment frag = new TestFragment();
                frag.setArguments(b);
                runFragment(frag);
            }
        });

        // todo 틀린 문제는 틀린문제만 모인 Test
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no missed words there is nothing to retest.
                if (wrongWords.isEmpty()) return;

                Bundle b = new Bundle();
                // Keeping wrong_words in the copied arguments makes TestFragment test only the
                // missed words.
                b.putAll(arguments);

                Fragment frag = new TestFragment();
                frag.setArguments(b);
                runFragment(frag);
            }
        });

        // todo 다음 주제는 (Learn / Test 부터)
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 학습에서 시작한 경우 버튼이 안보이겠지만 버튼을 누를때를 맞아서
                if (levelId == 0) return;

                // 체험판 10단계
                if (themeId == 10 && Config.getVersion(context) == Config.Version.LITE) {
                    Toast.makeText(context, R.string.lite_limit, Toast.LENGTH_SHORT).show();
                    return;
                }

                // b stays null when there is no next theme, which skips the launch below.
                Bundle b = null;
                DBPool pool = DBPool.getInstance(context);
                // Theme ids are treated as running from 1 to the level's theme count, so theme 3
                // of 5 moves on to theme 4.
                int size = pool.getThemeSize(levelId);
                // 레벨의 마지막 단계가 아닌경우
                if (themeId < size) {
                    b = new Bundle();
                    b.putInt("level_id", levelId);
                    b.putInt("theme_id", themeId + 1);
                }
                // 레벨의 마지막 단계인 경우
                else {
                    // At the last theme the next level is probed, and a count of 0 means it does
                    // not exist; for example, theme 5 of 5 in level 2 moves to level 3, theme 1,
                    // only if level 3 has themes.
                    size = pool.getThemeSize(levelId + 1);
                    // 다음 레벨이 존재할때
                    if (size > 0) {
                        b = new Bundle();
                        b.putInt("level_id", levelId + 1);
                        b.putInt("theme_id", 1);
                    }
                    // 다음 레벨이 존재 하지 않을때
                    else {
                        Toast.makeText(context, R.string.score_last, Toast.LENGTH_LONG).show();
                    }
                }

                if (b != null) {
                    // The new TabActivity receives only level_id and theme_id, with no word lists.
                    Intent intent = new Intent(context, TabActivity.class);
                    intent.putExtras(b);
                    context.startActivity(intent);

                    // 스택이 늘지 않게 끝내주고 시작한다
                    getActivity().finish();
                }
            }
        });

        //todo 틀린 문제 없을때
        if (wrongWords == null || wrongWords.isEmpty()) {
            // INVISIBLE keeps the button's space in the layout, so the other buttons do not shift.
            btn2.setVisibility(View.INVISIBLE);
        }

        //todo 시작한 레벨이 없을때 ( LearnWordFragment 혹은 MyVoca 에서 시작)
        if (levelId == 0) {
            btn3.setVisibility(View.INVISIBLE);
        }
    }

    // todo 인자로 받은 Fragment 를 실행시켜준다
    private void runFragment(Fragment fragment) {
        // replace drops this score screen from fragment_tab, and since nothing is added to the
        // back stack, Back does not return to it.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_tab, fragment);
        transaction.commit();
    }
}

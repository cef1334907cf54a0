/*
 * Backs a scrolling list of word cards in which the card at the selected position is drawn large
 * and the others shrink step by step with their distance from it. Each time getView binds a row,
 * it fills in the word's English and Korean text and wires the tap and bookmark handlers. It then
 * starts a short animation from the size the card had at its previous distance to the size for its
 * new one. setMainPosition moves the selection and records whether it moved to a lower index,
 * which picks those starting sizes. Bookmark taps write to or delete from DBPool on a worker
 * thread and report back with a toast.
 */
package kr.co.lorrelin.inarow.english.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collection;

import kr.co.lorrelin.inarow.english.R;
import kr.co.lorrelin.inarow.english.TabActivity;
import kr.co.lorrelin.inarow.english.data.DBPool;
import kr.co.lorrelin.inarow.english.data.Word;

public class WordAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;
    private DBPool dbPool;
    /**
     * Private copy of the words passed in; list positions index into it, and getCount, getItem and
     * getItemId all read it.
     */
    private ArrayList<Word> word;
    /**
     * Selected position that getView compares each row against to pick its size, background and
     * tap behaviour; only setMainPosition changes it, always together with mainPosition.
     */
    private int currentItem = 0;

    /**
     * Pixel sizes read once from dimension resources. card_width and card_height are the selected
     * card's size, card_height_1 is the height of every other row, and card_width_1 to
     * card_width_6 are the widths used as a row's distance from the selection grows. All stay 0 if
     * the context has no Resources.
     */
    private int card_width = 0;
    private int card_height = 0;
    private int card_width_1 = 0;
    private int card_height_1 = 0;
    private int card_width_2 = 0;
    private int card_width_3 = 0;
    private int card_width_4 = 0;
    private int card_width_5 = 0;
    private int card_width_6 = 0;
    /**
     * Text sizes in pixels: the main_ pair is for the selected card's two lines, the sub_ pair for
     * every other card.
     */
    private int main_textSize_main = 0;
    private int main_textSize_sub = 0;
    private int sub_textSize_main = 0;
    private int sub_textSize_sub = 0;

    /**
     * Bounds for clamping a row's offset from mainPosition before its background lookup, so an
     * offset of -5 uses the -2 drawable and an offset of 7 uses the 4 drawable.
     */
    private final static int minVal = -2;
    private final static int maxVal = 4;
    /**
     * Kept equal to currentItem by setMainPosition; the animation end handler and setMainOrSub
     * measure background offsets from this field.
     */
    private int mainPosition;
    private int mainTextColor;
    private int subTextColor;
    private int subWordColor;

    /**
     * Background drawable per signed distance from the selected card, with key 0 the selected
     * card's own background; keys are appended in increasing order, the order
     * SparseIntArray.append handles without re-sorting.
     */
    private static SparseIntArray drawables = new SparseIntArray();

    static {
        drawables.append(-4, R.drawable.sub_tc4);
        drawables.append(-3, R.drawable.sub_tc3);
        drawables.append(-2, R.drawable.sub_tc2);
        drawables.append(-1, R.drawable.sub_tc1);
        drawables.append(0, R.drawable.card_bg);
        drawables.append(1, R.drawable.sub_c1);
        drawables.append(2, R.drawable.sub_c2);
        drawables.append(3, R.drawable.sub_c3);
        drawables.append(4, R.drawable.sub_c4);
    }

    /**
     * Last position given to setMainPosition, and whether the selection moved to a lower index;
     * getView uses the direction to choose each card's starting size.
     */
    private int prePosition = 0;
    private boolean currentScrollIsUP = false;
    private Resources resources;
    private Activity activity;

    /**
     * Reads every dimension and colour once so getView does no resource lookups; the Activity
     * reference is kept only when the context is one. The words go into a new list, but the Word
     * objects are shared with the caller, so bookmark changes made through setMyVoca are visible
     * outside.
     */
    public WordAdapter(Context context, Collection<? extends Word> collection) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (context instanceof Activity)
            activity = (Activity) context;
        resources = context.getResources();
        if (resources != null) {
            this.card_width = resources.getDimensionPixelSize(R.dimen.row_max_width);
            this.card_height = resources.getDimensionPixelSize(R.dimen.row_max_height);
            this.card_width_1 = resources.getDimensionPixelSize(R.dimen.row_1_width);
            this.card_height_1 = resources.getDimensionPixelSize(R.dimen.row_1_height);
            this.card_width_2 = resources.getDimensionPixelSize(R.dimen.row_2_width);
            this.card_width_3 = resources.getDimensionPixelSize(R.dimen.row_3_width);
            this.card_width_4 = resources.getDimensionPixelSize(R.dimen.row_4_width);

            this.card_width_5 = resources.getDimensionPixelSize(R.dimen.row_5_width);
            this.card_width_6 = resources.getDimensionPixelSize(R.dimen.row_6_width);
            this.main_textSize_main = resources.getDimensionPixelSize(R.dimen.word_text_size_main);
            this.main_textSize_sub = resources.getDimensionPixelSize(R.dimen.word_text_size_sub);
            this.sub_textSize_main = resources.getDimensionPixelSize(R.dimen.word_subtext_size_main);
            this.sub_textSize_sub = resources.getDimensionPixelSize(R.dimen.word_subtext_size_sub);
        }
        this.word = new ArrayList<>(collection);
        this.mainPosition = 0;
        dbPool = DBPool.getInstance(context);

        mainTextColor = ContextCompat.getColor(context, R.color.word_main);
        subTextColor = ContextCompat.getColor(context, R.color.word_sub);
        subWordColor = ContextCompat.getColor(context, R.color.subword);
    }

    @Override
    public int getCount() {
        return this.word.size();
    }

    /**
     * Identity comparison between a page view and the object instantiateItem returned for it,
     * which is the view itself.
     */
    public boolean isViewFromObject(View arg0, Object arg1) {
        return (arg0 == arg1);
    }


    /**
     * Inflates a fresh card for the position, sets only its text and the text and bookmark
     * references, and adds it straight to the pager; the returned view is the object later handed
     * to destroyItem and isViewFromObject.
     */
    public Object instantiateItem(ViewGroup pager, int position) {
        ViewHolder holder = new ViewHolder();
        View view = View.inflate(context, R.layout.wordcard, null);
        holder.wordMain = (TextView) view.findViewById(R.id.text_word_main);
        holder.wordSub = (TextView) view.findViewById(R.id.text_word_sub);
        holder.bm = (ToggleButton) view.findViewById(R.id.btn_bm);
        Word w = word.get(position);
        holder.wordMain.setText(w.getEnglish());
        holder.wordSub.setText(w.getKorea());
        view.setTag(holder);
        pager.addView(view);
        return view;
    }

    /**
     * Removes the page view that instantiateItem added.
     */
    public void destroyItem(ViewGroup pager, int position, Object view) {
        pager.removeView((View) view);
    }

    @Override
    public Object getItem(int position) {
        return word.get(position);
    }

    /**
     * Uses the word's database id as the row id rather than its position.
     */
    @Override
    public long getItemId(int position) {
        return word.get(position).getWordId();
    }

    /**
     * Reuses or inflates the row, sets text and handlers, and cancels any resize still running on
     * a recycled row. It then works out start and end sizes from d = position - currentItem and
     * the scroll direction, and hands them to chageViewSize.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row keeps its ViewHolder in the tag so later binds of the recycled view skip
        // findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.wordcard, null);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.testLayout);
            holder.middleLayout = (RelativeLayout) convertView.findViewById(R.id.middleLayout);
            holder.wordMain = (TextView) convertView.findViewById(R.id.text_word_main);
            holder.wordSub = (TextView) convertView.findViewById(R.id.text_word_sub);
            holder.bm = (ToggleButton) convertView.findViewById(R.id.btn_bm);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Word w = word.get(position);
        holder.wordMain.setText(w.getEnglish());
        holder.wordSub.setText(w.getKorea());
        // position is fixed at bind time but currentItem is read at tap time, so a tap opens
        // training only if this row is the selection at that moment and the context is a
        // TabActivity.
        holder.middleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem == position)
                    if (context instanceof TabActivity)
                        ((TabActivity) context).goTraining(w);
            }
        });
        // Set before the listener is attached, so the toggle shows the bound word's state;
        // setChecked does not fire a click listener.
        holder.bm.setChecked(w.isMyVoca());
        holder.bm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ToggleButton bm = (ToggleButton) v;
                // Kept disabled until the worker finishes, so a second tap cannot start an
                // overlapping insert or delete for the same word.
                bm.setEnabled(false);
                // The checked state is read here, after the tap has already toggled it, before the
                // row can be recycled for another word.
                final boolean checked = bm.isChecked();
                new Thread() {
                    public void run() {
                        final int toastResId;
                        // Runs on a worker thread so the database call stays off the UI thread.
                        if (checked) {
                            dbPool.insertMyVoca(w);
                            toastResId = R.string.myvoca_insert;
                        }else{
                            dbPool.deleteMyVoca(w);
                            toastResId = R.string.myvoca_delete;
                        }
                        // The in-memory word changes after the database call, so a later bind of
                        // this word shows the new state.
                        w.setMyVoca(checked);
                        // post runs the toast and the re-enabling on the UI thread, since the
                        // worker thread must not touch views.
                        bm.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, toastResId, Toast.LENGTH_SHORT).show();
                                bm.setEnabled(true);
                            }
                        });

                    }
                }.start();
            }
        });

        // chageViewSize stores each row's running AnimatorSet in holder.layout's tag; cancelling
        // it stops the old resize before this bind starts a new one on the recycled view.
        Object tag;
        AnimatorSet anima;
        if ((tag = holder.layout.getTag()) != null && tag instanceof AnimatorSet) {
            anima = (AnimatorSet) tag;
            anima.cancel();
        }
        // True only for the selected row; chageViewSize uses it to choose selected or unselected
        // styling at animation start and end.
        boolean chage = false;
        // Rows two or more steps away get the small text and faded colour at once; the two
        // neighbours keep their current look until the animation ends, so a card that was just
        // selected shrinks its text only after it has resized.
        if (currentItem != position && Math.abs(position - currentItem) != 1){
            holder.wordMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, sub_textSize_main);
            holder.wordSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, sub_textSize_sub);

            holder.wordMain.setTextColor(subWordColor);
            holder.wordSub.setTextColor(subWordColor);
        }


        // Start (_P) and end (_C) size of holder.layout. The start is the size at the card's old
        // distance: scrolling up, the old selection was one higher, so that distance was d - 1,
        // otherwise d + 1. With d = 2 and currentScrollIsUP true the width goes from card_width_1
        // to card_width_2; with it false, from card_width_3 to card_width_2.
        int _width_P = 0, _height_P = 0, _width_C = 0, _height_C = 0;

        // The parent of holder.layout must be a RelativeLayout for this cast. The selected card
        // gets its own shadow, and its temporary background depends on scroll direction until the
        // animation end replaces it with card_bg.
        if (currentItem == position) {
            ((RelativeLayout) holder.layout.getParent()).setBackgroundResource(R.drawable.box_shadow_06);
            //여기서 하나 고정카드
            if (currentScrollIsUP)
                holder.layout.setBackgroundResource(R.drawable.chage_card_tc);
            else
                holder.layout.setBackgroundResource(R.drawable.chage_card_sc);
            // Both neighbours had the card_width_1 by card_height_1 size, so the selected card
            // starts there whichever way the scroll went and ends at the full card size.
            _width_P = this.card_width_1;
            _height_P = this.card_height_1;
            _width_C = this.card_width;
            _height_C = this.card_height;
            chage = true;
        } else {
            ((RelativeLayout) holder.layout.getParent()).setBackgroundResource(R.drawable.box_shadow_07);
            // Rows four or more above the selection are capped: they end at card_width_4, like a
            // row four below, and use the -3 background while resizing.
            if (position - currentItem <= -4) {
                holder.layout.setBackgroundResource(drawables.get(-3));
                if (currentScrollIsUP) {
                    _width_P = this.card_width_5;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_4;
                    _height_C = this.card_height_1;
                } else {
                    _width_P = this.card_width_3;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_4;
                    _height_C = this.card_height_1;
                }
            } else if (position - currentItem <= -3) {
                holder.layout.setBackgroundResource(drawables.get(-3));
                if (currentScrollIsUP) {
                    _width_P = this.card_width_4;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_3;
                    _height_C = this.card_height_1;
                } else {
                    _width_P = this.card_width_2;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_3;
                    _height_C = this.card_height_1;
                }
            } else if (position - currentItem <= -2) {
                holder.layout.setBackgroundResource(drawables.get(-2));
                if (currentScrollIsUP) {
                    _width_P = this.card_width_3;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_2;
                    _height_C = this.card_height_1;
                } else {
                    _width_P = this.card_width_1;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_2;
                    _height_C = this.card_height_1;
                }
            } else if (position - currentItem == -1) {
                if (currentScrollIsUP) {
                    _width_P = this.card_width_2;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_1;
                    _height_C = this.card_height_1;
                } else {
                    _width_P = this.card_width;
                    _height_P = this.card_height;
                    _width_C = this.card_width_1;
                    _height_C = this.card_height_1;
                }
            } else if (position - currentItem == 1) {
                if (currentScrollIsUP) {
                    _width_P = this.card_width;
                    _height_P = this.card_height;
                    _width_C = this.card_width_1;
                    _height_C = this.card_height_1;
                } else {
                    _width_P = this.card_width_2;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_1;
                    _height_C = this.card_height_1;
                }
            } else if (position - currentItem == 2) {
                holder.layout.setBackgroundResource(drawables.get(2));
                if (currentScrollIsUP) {
                    _width_P = this.card_width_1;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_2;
                    _height_C = this.card_height_1;
                } else {
                    _width_P = this.card_width_3;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_2;
                    _height_C = this.card_height_1;
                }
            } else if (position - currentItem == 3) {
                holder.layout.setBackgroundResource(drawables.get(3));
                if (currentScrollIsUP) {
                    _width_P = this.card_width_2;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_3;
                    _height_C = this.card_height_1;
                } else {
                    _width_P = this.card_width_4;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_3;
                    _height_C = this.card_height_1;
                }
            } else if (position - currentItem == 4) {
                holder.layout.setBackgroundResource(drawables.get(4));
                if (currentScrollIsUP) {
                    _width_P = this.card_width_3;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_4;
                    _height_C = this.card_height_1;
                } else {
                    _width_P = this.card_width_5;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_4;
                    _height_C = this.card_height_1;
                }
            } else if (position - currentItem == 5) {
                holder.layout.setBackgroundResource(drawables.get(4));
                if (currentScrollIsUP) {
                    _width_P = this.card_width_4;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_5;
                    _height_C = this.card_height_1;
                } else {
                    _width_P = this.card_width_6;
                    _height_P = this.card_height_1;
                    _width_C = this.card_width_5;
                    _height_C = this.card_height_1;
                }
            } else {
                holder.layout.setBackgroundResource(drawables.get(4));
                _width_P = _width_C = this.card_width_6;
                _height_P = _height_C = this.card_height_1;
            }
        }
        // Every card animates over 70 × 2 = 140 ms, because chageViewSize doubles the duration it
        // is given.
        chageViewSize(holder.layout, _width_P, _width_C, _height_P, _height_C, 70, convertView, position, chage);
        return convertView;
    }

    /**
     * Animates vv's height and width together from the _P values to the _C values, then applies
     * the final text, colour, bookmark visibility and background when the animation ends.
     * holderView's tag must be the ViewHolder set in getView.
     */
    private void chageViewSize(final View vv, /*부모*/ int _width_P, /*자식*/ int _width_C, int _height_P, int _height_C, int _duration, final View holderView, final int position, final boolean currentPosition) {
        final ViewHolder viewHolder = (ViewHolder) holderView.getTag();

        AnimatorSet anim_All = new AnimatorSet();

        ValueAnimator anim_height = ValueAnimator.ofInt(_height_P, _height_C);
        anim_height.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // vv must already have layout params; each frame overwrites the size and asks for
                // a new layout pass.
                vv.getLayoutParams().height = (int) animation.getAnimatedValue();
                vv.requestLayout();
            }
        });
        anim_height.setInterpolator(new AccelerateInterpolator());
        ValueAnimator anim_width = ValueAnimator.ofInt(_width_P, _width_C);
        anim_width.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                vv.getLayoutParams().width = (int) animation.getAnimatedValue();
                vv.requestLayout();
            }
        });
        anim_All.setInterpolator(new AccelerateInterpolator());
        anim_All.setDuration(_duration * 2);
        anim_All.play(anim_height).with(anim_width);
        anim_All.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The hardware layer used during the resize is dropped again in both
                // onAnimationEnd and onAnimationCancel.
                try {
                    vv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // currentItem is read when the animation starts, not when it was built, so a
                // selection change in between affects which rows shrink their text here.
                if (!currentPosition) {//현재 아이템이 아닐경우
                    if (Math.abs(position - currentItem) != 1) {
                        viewHolder.wordMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, sub_textSize_main);
                        viewHolder.wordSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, sub_textSize_sub);
                    }
                } else {
                    viewHolder.bm.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    vv.setLayerType(View.LAYER_TYPE_NONE, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unselected rows end with the bookmark hidden, small faded text and a background
                // found by clamped offset; position 10 with mainPosition 13 gives -3, which is
                // clamped to -2.
                if (!currentPosition) {//현재 아이템이 아닐경우
                    viewHolder.bm.setVisibility(View.INVISIBLE);
                    viewHolder.wordMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, sub_textSize_main);
                    viewHolder.wordSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, sub_textSize_sub);
                    viewHolder.wordMain.setTextColor(subWordColor);
                    viewHolder.wordSub.setTextColor(subWordColor);
                    int _difCurrent = position - mainPosition;
                    _difCurrent = _difCurrent <= maxVal ? _difCurrent : maxVal;
                    _difCurrent = _difCurrent >= minVal ? _difCurrent : minVal;
                    viewHolder.layout.setBackgroundResource(drawables.get(_difCurrent));
                } else {
                    viewHolder.wordMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, main_textSize_main);
                    viewHolder.wordSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, main_textSize_sub);

                    viewHolder.wordMain.setTextColor(mainTextColor);
                    viewHolder.wordSub.setTextColor(subTextColor);
                    viewHolder.layout.setBackgroundResource(drawables.get(0));
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                try {
                    vv.setLayerType(View.LAYER_TYPE_NONE, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                animation.end();
                animation.cancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Stored so the next getView on this recycled row can find and cancel it.
        vv.setTag(anim_All);
        anim_All.start();
    }

    /**
     * Applies selected or unselected styling to a row at once, without resizing. view must be a
     * RelativeLayout whose tag is a ViewHolder; its first child takes the background by the same
     * clamped offset the animation end uses.
     */
    private void setMainOrSub(int position, View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if (position == mainPosition) {
            viewHolder.wordMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, main_textSize_main);
            viewHolder.wordSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, main_textSize_sub);

            viewHolder.wordMain.setTextColor(mainTextColor);
            viewHolder.wordSub.setTextColor(subTextColor);
            viewHolder.bm.setVisibility(View.VISIBLE);
        } else {
            viewHolder.wordMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, sub_textSize_main);
            viewHolder.wordSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, sub_textSize_sub);

            viewHolder.wordMain.setTextColor(subWordColor);
            viewHolder.wordSub.setTextColor(subWordColor);
            viewHolder.bm.setVisibility(View.INVISIBLE);
        }
        int _difCurrent = position - mainPosition;
        _difCurrent = _difCurrent <= maxVal ? _difCurrent : maxVal;
        _difCurrent = _difCurrent >= minVal ? _difCurrent : minVal;
        ((RelativeLayout) view).getChildAt(0).setBackgroundResource(drawables.get(_difCurrent));
    }


    /**
     * Direction changes only when the position does: from 5 to 3, 5 - 3 = 2 > 0, so
     * currentScrollIsUP becomes true; from 3 to 5 it becomes false; a repeated 5 leaves it as it
     * was. Rows bound by getView afterwards use the new currentItem and direction.
     */
    public void setMainPosition(int position) {
        if (prePosition != position) {
            if (prePosition - position > 0)
                currentScrollIsUP = true;
            else
                currentScrollIsUP = false;
            this.prePosition = position;
        }
        this.mainPosition = position;
        this.currentItem = mainPosition;
    }

    /**
     * View references kept in each row's tag; only getView fills layout and middleLayout.
     */
    private class ViewHolder {
        public RelativeLayout layout;
        public RelativeLayout middleLayout;
        public TextView wordMain;
        public TextView wordSub;
        public ToggleButton bm;
    }
}

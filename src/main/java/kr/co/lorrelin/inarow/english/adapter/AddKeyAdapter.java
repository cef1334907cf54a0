package kr.co.lorrelin.inarow.english.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One plain text row for each item of the given string array.
 */
public class AddKeyAdapter extends ArrayAdapter<CharSequence> {
    public AddKeyAdapter(Context context, int arrayResId) {
        // getTextArray keeps styled text, which is why the items are CharSequence.
        super(context, android.R.layout.simple_list_item_1, context.getResources().getTextArray(arrayResId));
    }
}

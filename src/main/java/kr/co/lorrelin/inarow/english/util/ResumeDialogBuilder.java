/*
 * Builds the alert that asks whether to resume interrupted automatic playback, with a fixed
 * message and yes and no buttons whose listeners the caller supplies. The setters return the
 * builder for chaining and must be called before create() or show().
 */
package kr.co.lorrelin.inarow.english.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class ResumeDialogBuilder {
    private AlertDialog.Builder builder;

    public ResumeDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        builder.setMessage("자동 재생이 잠시 중단되었습니다. 계속할까요?");
    }

    public ResumeDialogBuilder setYesListener(DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(android.R.string.yes, listener);
        return this;
    }

    public ResumeDialogBuilder setNoListener(final DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(android.R.string.no, listener);
        // cancelling the dialog counts as "no"
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // With a null listener the no button only dismisses, and cancelling does nothing.
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        return this;
    }

    public AlertDialog create() {
        return builder.create();
    }

    public AlertDialog show() {
        // show() creates the dialog and displays it at once; create() returns it without showing
        // it.
        return builder.show();
    }
}

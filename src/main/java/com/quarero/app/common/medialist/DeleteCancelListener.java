/*
 * Handles the cancel button of the delete progress dialog. It sets the photo activity's cancelled
 * flag, which DeleteCallback.onComplete reads to choose the canceled toast, then stops the running
 * operation and changes the dialog text to a canceling message.
 */
package com.quarero.app.common.medialist;

import android.content.DialogInterface;

import com.quarero.dr.novatek.bs.en.R;

import app.media.data.Cancelable;

public class DeleteCancelListener implements android.content.DialogInterface.OnClickListener {

    public final Cancelable cancelable;

    public final DeleteCallback callback;

    public DeleteCancelListener(DeleteCallback callback, Cancelable cancelable) {
        this.callback = callback;
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.activity.cancelled = true;
        cancelable.cancel();
        callback.progressText.setText(R.string.canceling);
    }
}

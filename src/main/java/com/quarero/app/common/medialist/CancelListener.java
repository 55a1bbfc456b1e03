/*
 * Cancel handler for a delete progress dialog. It flags the owning activity's cancelRequested,
 * asks the running operation to cancel, and switches the callback's progress text to the canceling
 * message.
 */
package com.quarero.app.common.medialist;

import android.content.DialogInterface;

import com.quarero.app.common.medialist.DeleteCallback.VideoDeleteCallback;
import com.quarero.dr.novatek.bs.en.R;

import app.media.data.Cancelable;

public class CancelListener implements DialogInterface.OnClickListener {
    public final VideoDeleteCallback deleteCallback;
    public final Cancelable cancelable;

    public CancelListener(VideoDeleteCallback deleteCallback, Cancelable cancelable) {

        this.deleteCallback = deleteCallback;
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // deleteCallback.activity holds the cancelRequested flag that deleteMediaItem sets back to
        // false before each delete starts.
        deleteCallback.activity.cancelRequested = true;
        cancelable.cancel();
        deleteCallback.progressText.setText(R.string.canceling);
    }
}

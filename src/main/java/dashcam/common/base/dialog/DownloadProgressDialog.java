/*
 * Extends the message dialog by inserting a horizontal progress bar into its column and by
 * replacing its buttons with a single cancel button.
 */
package dashcam.common.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.quarero.dr.novatek.bs.en.R;

/**
 * A progress dialog for a batch: a title, a horizontal progress bar in percent, a message and a
 * cancel button.
 */
public class DownloadProgressDialog extends AppDialogs {
    public final ProgressBar progressBar;

    public DownloadProgressDialog(Context context, String title) {
        super(context);
        setTitle(title);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The maximum of 100 makes setProgress take a percentage directly; the bar goes in at
        // index 1 of the column, between the title and the message.
        progressBar.setMax(100);
        ((android.view.ViewGroup) messageView.getParent()).addView(progressBar, 1);
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        // Removing all buttons first keeps at most one cancel button however often this is called;
        // a null listener only dismisses the dialog.
        buttonBar.removeAllViews();
        addButton(getContext().getText(R.string.cancel), listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setProgress(int percent) {
        progressBar.setProgress(percent);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }
}

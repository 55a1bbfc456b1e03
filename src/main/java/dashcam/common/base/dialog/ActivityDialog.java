/*
 * Builds its view in code: a horizontal row with a spinner followed by a text view, with no title
 * bar.
 */
package dashcam.common.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog: a spinner and an optional message.
 */
public class ActivityDialog extends Dialog {

    public ActivityDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 density-independent pixels converted to screen pixels; at density 2.0 this is 32.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setPadding(padding, padding, padding, padding);
        root.setGravity(android.view.Gravity.CENTER_VERTICAL);
        root.addView(new ProgressBar(context));
        TextView messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        messageView.setText(message);
        // A null message hides the text view, so the row holds only the spinner, as
        // BaseActivity.showLoading uses it.
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        root.addView(messageView);
        setContentView(root);
    }
}

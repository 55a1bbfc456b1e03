/*
 * Lays out a vertical column of title, message and right-aligned button bar in code, with the
 * window title removed. AppDialogBuilder collects text ids and listeners, and create fills a new
 * dialog: it sets the title and message, then adds a button for each nonzero text id. The views
 * stay public so subclasses such as the progress dialog can insert views and reset buttons.
 */
package dashcam.common.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's message dialog: a title, a message and up to two buttons, built by AppDialogBuilder.
 */
public class AppDialogs extends Dialog {
    public final TextView titleView;
    public final TextView messageView;
    public final LinearLayout buttonBar;

    public AppDialogs(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        // Hidden until setTitle gets non-empty text.
        titleView.setVisibility(View.GONE);
        messageView = new TextView(context);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        buttonBar = new LinearLayout(context);
        buttonBar.setGravity(android.view.Gravity.END);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttonBar);
        setContentView(root);
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Overrides Dialog.setTitle so titles land in the custom view instead of the removed window
     * title; null or empty text hides the title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    /**
     * A null listener just closes the dialog.
     */
    public void addButton(CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null listener replaces the default, so the dialog stays open unless that
                // listener dismisses it.
                if (listener == null) dismiss();
                else listener.onClick(AppDialogs.this, which);
            }
        });
        // Inserting at index 0 puts each new button left of the earlier ones; create adds positive
        // then negative, so the bar reads negative, positive.
        buttonBar.addView(button, 0);
    }

    public static class AppDialogBuilder {
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        /**
         * 0 means no button; any other value is a string resource id.
         */
        public int positiveText, negativeText;
        public DialogInterface.OnClickListener positiveListener, negativeListener;

        public AppDialogBuilder(Context context) {
            this.context = context;
        }

        public AppDialogBuilder setTitle(int titleId) {
            title = context.getText(titleId);
            return this;
        }

        public AppDialogBuilder setMessage(int messageId) {
            message = context.getText(messageId);
            return this;
        }

        public AppDialogBuilder setMessage(String text) {
            message = text;
            return this;
        }

        public AppDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = textId;
            positiveListener = listener;
            return this;
        }

        public AppDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = textId;
            negativeListener = listener;
            return this;
        }

        public AppDialogs create() {
            AppDialogs dialog = new AppDialogs(context);
            // A null title hides the title view.
            dialog.setTitle(title);
            dialog.messageView.setText(message);
            // The which value passed to the listener tells positive from negative when one
            // listener serves both buttons.
            if (positiveText != 0) dialog.addButton(context.getText(positiveText), positiveListener, DialogInterface.BUTTON_POSITIVE);
            if (negativeText != 0) dialog.addButton(context.getText(negativeText), negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * Shows the dialog and returns it, so the caller can dismiss it later.
         */
        public AppDialogs show() {
            AppDialogs dialog = create();
            dialog.show();
            return dialog;
        }
    }
}

/*
 * Base screen that subclasses extend: views passed to setClickListeners report to an overridable
 * onClick, onCreate calls refreshDisplay, and one lazily created loading dialog is shared by
 * showLoading and hideLoading. Setting lookups go through settingOptions, and the dialog helpers
 * return the user's pick or text through ChoiceListener and InputListener.
 */
package dashcam.common.app.core.session;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarero.dr.novatek.bs.en.R;

import app.dvr.connect.DvrConnector;
import app.util.ToastUtils;
import dashcam.common.base.dialog.ActivityDialog;

import java.util.List;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Sets the layout first, then paints the window's root view, so backgroundColor is a color
     * value, not a resource id.
     */
    public void setContentLayout(int layout, int backgroundColor) {
        setContentView(layout);
        getWindow().getDecorView().setBackgroundColor(backgroundColor);
    }

    /**
     * Makes this activity the click listener of each view.
     */
    public void setClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Empty here; subclasses override it to handle the views passed to setClickListeners.
     */
    @Override
    public void onClick(View v) {
    }

    /** The options of the dashcam's settings, for the screens that change them. */
    public SettingOptions settingOptions = new SettingOptions(this);
    /**
     * Created on the first showLoading and reused after that; it stays null until then, which
     * hideLoading checks.
     */
    public ActivityDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so an override sees the activity already created.
        refreshDisplay();
    }

    /**
     * Shows the screen's current values; called once the screen is built.
     */
    public void refreshDisplay() {
    }

    public void showLoading() {
        // Built with a null message, so only the spinner shows; repeated calls show the same
        // dialog instance.
        if (loadingDialog == null) loadingDialog = new ActivityDialog(this, null);
        loadingDialog.show();
    }

    /**
     * Callable from any thread.
     */
    public void hideLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    public void showToast(String text) {
        ToastUtils.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Leaves this dashcam: disconnects and closes the screen.
     */
    public void switchDevice() {
        DvrConnector.disconnect();
        finish();
    }

    /**
     * These three lookups pass straight to settingOptions; labels and values share indexes, so
     * position i of one list matches position i of the other.
     */
    public List<String> getOptionLabels(String attr) {
        return settingOptions.getOptionLabels(attr);
    }

    public List<String> getOptionValues(String attr) {
        return settingOptions.getOptionValues(attr);
    }

    public String getOptionLabel(String attr, String value) {
        return settingOptions.getOptionLabel(attr, value);
    }

    /**
     * checkedIndex is the item shown as selected, -1 for none. Picking an item does not close the
     * dialog; the listener gets the dialog and the picked index and must dismiss it itself.
     */
    public void showSingleChoiceDialog(String title, List<String> labels, int checkedIndex, final ChoiceListener listener) {
        new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(labels.toArray(new String[0]), checkedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onItemChosen(dialog, which);
            }
        }).show();
    }

    /**
     * Fills the field with text before the shared builder adds the hint and buttons.
     */
    public void showTextInputDialog(String title, String text, String hint, InputListener listener) {
        EditText input = new EditText(this);
        input.setText(text);
        showInputDialog(title, hint, input, listener);
    }

    /**
     * Masks the typed characters, and the field starts empty, unlike the text variant.
     */
    public void showPasswordInputDialog(String title, String hint, InputListener listener) {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showInputDialog(title, hint, input, listener);
    }

    /**
     * The field's text is read only when OK is pressed, so every edit up to then counts; both
     * buttons close the dialog after their listener returns, as AlertDialog buttons do.
     */
    public void showInputDialog(String title, String hint, final EditText input, final InputListener listener) {
        input.setHint(hint);
        new AlertDialog.Builder(this).setTitle(title).setView(input).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onInput(dialog, input.getText().toString());
            }
        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel(dialog);
            }
        }).show();
    }

    /** Hears which item of a single-choice dialog was picked. */
    public abstract static class ChoiceListener {
        /**
         * which is the zero-based position in the labels list passed to showSingleChoiceDialog.
         */
        public abstract void onItemChosen(DialogInterface dialog, int which);
    }

    /** Hears the text an input dialog was given, or its cancel. */
    public interface InputListener {
        void onInput(DialogInterface dialog, String text);

        void onCancel(DialogInterface dialog);
    }
}

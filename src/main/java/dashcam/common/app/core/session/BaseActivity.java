package dashcam.common.app.core.session;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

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

    @Override
    public void onClick(View v) {
    }
}

/*
 * Wraps one Glide load in a small builder: load, placeholder, error and listener fill fields, and
 * into starts the request. Before starting, into checks a shared set of paths that already failed
 * and shows the error picture for those without asking Glide again. A failure adds its path to
 * that set and every result goes to the listener.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads a picture, or a frame of a video file, into an ImageView with Glide and tells the listener
 * how it went. A path that failed once gets the error picture at once, so a caller that rebinds
 * its row on failure does not load it again and again.
 */
public class ImageLoadRequest {
    /**
     * Shared by every request in the process and synchronized, so reads and adds from any thread
     * see one set; nothing here removes a path, so a failed path keeps showing the error picture
     * while the set lives.
     */
    public static final Set<String> failedPaths = Collections.synchronizedSet(new HashSet<String>());

    public interface ImageLoadListener {
        void onResult(String path, boolean successful);
    }

    public final RequestManager glide;
    public String path;
    public int placeholder;
    public int error;
    public ImageLoadListener listener;

    public ImageLoadRequest(RequestManager glide) {
        this.glide = glide;
    }

    /**
     * Ties the Glide requests to the fragment's lifecycle, as Glide.with(Fragment) does.
     */
    public static ImageLoadRequest with(Fragment fragment) {
        return new ImageLoadRequest(Glide.with(fragment));
    }

    /**
     * Cancels any Glide load running into the view and releases what it held, so a recycled row
     * does not get a stale picture.
     */
    public static void clear(View view) {
        Glide.with(view).clear(view);
    }

    public void load(String path) {
        this.path = path;
    }

    public void placeholder(int resId) {
        placeholder = resId;
    }

    public void error(int resId) {
        error = resId;
    }

    public void listener(ImageLoadListener listener) {
        this.listener = listener;
    }

    /**
     * load must be called first, since path is both the Glide model and the key checked in
     * failedPaths.
     */
    public void into(ImageView view) {
        if (failedPaths.contains(path)) {
            view.setImageResource(error);
            return;
        }
        glide.load(path).placeholder(placeholder).error(error).centerCrop().listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                failedPaths.add(path);
                listener.onResult(path, false);
                // Returning false lets Glide go on to show the error picture in the target itself.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                listener.onResult(path, true);
                // false again leaves it to Glide to put the picture into the view.
                return false;
            }
        }).into(view);
    }
}

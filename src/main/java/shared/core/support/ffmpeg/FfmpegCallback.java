/*
 * Gives callers a class to extend with empty hooks, so each caller overrides only the FfmpegRunner
 * events it needs and ignores the rest.
 */
package shared.core.support.ffmpeg;

/**
 * Hears one FFmpeg run on the caller's main thread: onStart, onOutput per line of its output, then
 * onSuccess or onFailure with the whole output, then onFinish.
 */
public class FfmpegCallback {
    public void onStart() {
    }

    public void onOutput(String line) {
    }

    public void onSuccess(String output) {
    }

    public void onFailure(String output) {
    }

    public void onFinish() {
    }
}

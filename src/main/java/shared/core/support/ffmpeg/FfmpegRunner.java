/*
 * Starts the system's ffmpeg program on a new thread with -nostdin and the caller's arguments,
 * merges its error output into standard output and reads that line by line. Each line is kept in
 * one buffer and also posted to the main thread for onOutput. After the process exits, one last
 * post gives onSuccess for exit code 0 or onFailure otherwise, then onFinish. One Handler on the
 * main looper carries every post in order, so all onOutput calls arrive before the result.
 */
package shared.core.support.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs an FFmpeg command on its own thread through the system's ffmpeg program.
 */
public class FfmpegRunner {
    /**
     * args are ffmpeg's arguments without the program name. onStart runs at once; the other
     * callbacks are posted to the main thread.
     */
    public static void execute(final String[] args, final FfmpegCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        callback.onStart();
        new Thread() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                boolean succeeded = false;
                try {
                    // -nostdin stops ffmpeg from reading standard input, so it never waits there
                    // for keys.
                    List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
                    command.addAll(Arrays.asList(args));
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String outputLine = line;
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onOutput(outputLine);
                            }
                        });
                    }
                    // waitFor runs only once the merged output has ended, so the whole output is
                    // already collected when the exit code is checked.
                    succeeded = process.waitFor() == 0;
                } catch (Exception e) {
                    // Any exception, such as a missing ffmpeg program, leaves succeeded false and
                    // adds its text to the output that onFailure receives.
                    output.append(e);
                }
                final boolean success = succeeded;
                handler.post(new Runnable() {
                    public void run() {
                        if (success) callback.onSuccess(output.toString());
                        else callback.onFailure(output.toString());
                        callback.onFinish();
                    }
                });
            }
        }.start();
    }
}

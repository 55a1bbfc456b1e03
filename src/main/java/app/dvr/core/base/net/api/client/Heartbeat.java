/*
 * A single-thread scheduler runs one blocking heartbeat request at a time on its own thread.
 * Replies that failed to reach the dashcam are skipped, while real replies go to the listener
 * whatever their code.
 */
package app.dvr.core.base.net.api.client;

import app.dvr.connect.DvrApi;
import app.dvr.core.base.net.api.client.model.ApiResponse;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sends the heartbeat command every few seconds while connected and hands each reply's code
 * (the dashcam's state, negative for an error it reports) to the listener.
 */
public class Heartbeat {
    public static long intervalMillis = 5000L;

    public final Listener listener;
    public ScheduledExecutorService timer;

    public Heartbeat(Listener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        timer = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay counts from the end of each beat, and the first beat waits a full interval;
        // a request that times out pushes the next beat back.
        timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                ApiResponse reply = DvrApi.heartbeat(ResultCallback.<ApiResponse>newSync());
                if (reply.isDvr()) listener.onHeartbeat(reply.code);
            }
        }, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (timer != null) {
            // shutdownNow interrupts a beat in progress, and each start makes a new scheduler.
            timer.shutdownNow();
            timer = null;
        }
    }

    public interface Listener {
        void onHeartbeat(int code);
    }
}

/*
 * Copies a stream while reporting the running byte total: the output is wrapped in a
 * CountingOutputStream whose afterWrite hook hands the cumulative count to the listener after
 * every write. A listener is required, and neither stream is closed here.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

public class StreamCopier {
    public static void copyWithProgress(InputStream inputStream, OutputStream outputStream, final ProgressListener listener) throws IOException {
        if (listener == null)
            throw new IllegalArgumentException("listener should not be null, if you don't want listener, use @copy(in,out) one");
        CountingOutputStream countingOutputStream = new CountingOutputStream(outputStream) {
            @Override
            public void afterWrite(int n) throws IOException {
                super.afterWrite(n);
                // The count is cumulative: with a 65536-byte buffer and full reads, 150000 bytes
                // report 65536, 131072, then 150000.
                listener.onProgress(this.getByteCount());
            }
        };
        IOUtils.copy(inputStream, countingOutputStream, 65536);
    }

    public interface ProgressListener {
        void onProgress(long progress);
    }
}

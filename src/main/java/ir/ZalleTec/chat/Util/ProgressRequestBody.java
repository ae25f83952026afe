/*
 * Streams a file as an OkHttp request body and reports upload progress. writeTo copies the file to
 * the sink in 4096-byte chunks, works out the percentage sent after each chunk and posts a
 * progress callback whenever it changes. On a read or write failure it posts onError and rethrows;
 * after a full copy it posts onFinish. Every callback runs on the main thread and carries the type
 * value passed to the constructor, so one listener can tell several uploads apart.
 */
package ir.ZalleTec.chat.Util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    File file;
    String contentType;
    UploadCallbacks listener;
    int type;
    /**
     * Bound to the main looper so listener callbacks can touch views even though writeTo runs on
     * OkHttp's network thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage, int type);

        void onError(int type);

        void onFinish(int type);
    }

    public ProgressRequestBody(File file, String contentType, UploadCallbacks listener, int type) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public MediaType contentType() {
        // The content type string is handed to MediaType.parse unchanged.
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        // Reported length matches the bytes writeTo sends, provided the file does not change
        // between the two calls.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        byte data[] = new byte[4096];
        long uploaded = 0;
        int last = -1;
        FileInputStream input = new FileInputStream(file);
        try {
            int count;
            while ((count = input.read(data)) != -1) {
                sink.write(data, 0, count);
                uploaded += count;
                // For a 10000-byte file the chunks end at 4096, 8192 and 10000 bytes, giving 40,
                // 81 and 100 percent. An empty file never enters the loop, so there is no division
                // by zero.
                final int percentage = (int) (uploaded * 100 / fileLength);
                // post only when the percentage changes
                if (percentage != last) {
                    last = percentage;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgressUpdate(percentage, type);
                        }
                    });
                }
            }
        } catch (IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(type);
                }
            });
            // Rethrown so OkHttp still sees the failure; the finally block closes the stream and
            // the onFinish post below is skipped.
            throw e;
        } finally {
            input.close();
        }
        // Reached only after the whole file is written without an exception.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(type);
            }
        });
    }
}

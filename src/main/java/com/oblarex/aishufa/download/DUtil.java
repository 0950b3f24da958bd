/*
 * Builder collects the url, path, name and child count, and build hands the builder to a Task.
 * Task.start runs download on one new thread and then posts onFinish or onError. download opens
 * one connection to learn the length and range support and reports onStart. It then either streams
 * that same response into the file or closes it and splits the work across the fetchRanges
 * threads. All copy calls share the done counter and the throttled report, so progress covers the
 * whole file on either path.
 */
package com.oblarex.aishufa.download;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.oblarex.aishufa.download.callback.SimpleDownloadCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads a file over HTTP to path/name on a background thread. With childTaskCount above 1 and
 * a server that gives the length and accepts byte ranges, the file is fetched as that many ranges
 * in parallel. Events go to the callback on the main thread.
 */
public class DUtil {

    public static Builder init(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String url;
        private String path;
        private String name;
        /**
         * A value of 1 or below means a single stream.
         */
        private int childTaskCount = 1;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder childTaskCount(int childTaskCount) {
            this.childTaskCount = childTaskCount;
            return this;
        }

        public Task build() {
            return new Task(this);
        }
    }

    public static class Task {
        private static final long PROGRESS_INTERVAL_MS = 200;

        private final Builder builder;
        private final Handler main;
        /**
         * Bytes written by all threads together; it is atomic because the range threads add to it
         * at the same time.
         */
        private final AtomicLong done = new AtomicLong();
        /**
         * Content length from the first response, or -1 when the server sends none, which forces
         * the single-stream path.
         */
        private long total;
        /**
         * uptimeMillis of the last progress post, read and written under the Task's lock.
         */
        private long lastReport;

        private Task(Builder builder) {
            this.builder = builder;
            main = new Handler(builder.context.getMainLooper());
        }

        public void start(SimpleDownloadCallback callback) {
            new Thread(() -> {
                try {
                    File file = download(callback);
                    main.post(() -> callback.onFinish(file));
                } catch (Exception e) {
                    // Some exceptions have no message; toString then gives at least the class
                    // name.
                    String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                    main.post(() -> callback.onError(msg));
                }
            }, "DUtil").start();
        }

        private File download(SimpleDownloadCallback callback) throws Exception {
            File dir = new File(builder.path);
            // A path that exists as a file, or a directory that cannot be created, fails before
            // any network call.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File file = new File(dir, builder.name);
            // Sent without a Range header, so a 2xx here carries the full body; on the single path
            // this same response is the data stream.
            HttpURLConnection first = open(null);
            total = first.getContentLengthLong();
            // Only an Accept-Ranges value of bytes, with case ignored, allows splitting; a missing
            // header counts as no.
            boolean ranges = "bytes".equalsIgnoreCase(first.getHeaderField("Accept-Ranges"));
            main.post(() -> callback.onStart(0, total, 0));
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Truncates any earlier file of the same name, so bytes from a longer old file
                // cannot remain at the end.
                out.setLength(0);
                if (builder.childTaskCount <= 1 || total <= 0 || !ranges) {
                    copy(first, out, 0, callback);
                } else {
                    first.disconnect();
                    // Presizing lets each range thread seek to its own offset and write, in any
                    // order.
                    out.setLength(total);
                    fetchRanges(file, callback);
                }
            }
            return file;
        }

        private void fetchRanges(File file, SimpleDownloadCallback callback) throws Exception {
            // Ceiling division: a total of 10 with childTaskCount 3 gives a part of 4, so the
            // ranges are 0-3, 4-7 and 8-9.
            long part = (total + builder.childTaskCount - 1) / builder.childTaskCount;
            List<Thread> threads = new ArrayList<>();
            List<Exception> errors = new ArrayList<>();
            // There can be fewer ranges than childTaskCount: a total of 9 with 4 tasks gives a
            // part of 3, so only three ranges start, at 0, 3 and 6.
            for (long from = 0; from < total; from += part) {
                // end is inclusive, as in HTTP byte ranges, hence the minus one.
                long start = from, end = Math.min(total, from + part) - 1;
                Thread t = new Thread(() -> {
                    // Each thread opens its own handle on the presized file; rw mode does not
                    // truncate, so the length stays at total.
                    try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                        HttpURLConnection c = open("bytes=" + start + "-" + end);
                        // A server may ignore Range and answer 200 with the whole body; that
                        // answer is rejected here rather than written at this range's offset.
                        if (c.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                            throw new IOException("HTTP " + c.getResponseCode() + " for a range");
                        }
                        copy(c, out, start, callback);
                    } catch (Exception e) {
                        // errors is a plain ArrayList shared by all range threads, so each add is
                        // locked.
                        synchronized (errors) {
                            errors.add(e);
                        }
                    }
                }, "DUtil-" + start);
                threads.add(t);
                t.start();
            }
            for (Thread t : threads) {
                // Joins every range thread before errors are checked, so a failure is reported
                // only after all threads have stopped.
                t.join();
            }
            if (!errors.isEmpty()) {
                // Only the first recorded failure is rethrown; the others are dropped.
                throw errors.get(0);
            }
        }

        private HttpURLConnection open(String range) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(builder.url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (range != null) {
                c.setRequestProperty("Range", range);
            }
            int code = c.getResponseCode();
            // code / 100 keeps 200 to 299: 206 passes, while 416 fails and disconnects.
            if (code / 100 != 2) {
                c.disconnect();
                throw new IOException("HTTP " + code);
            }
            return c;
        }

        private void copy(HttpURLConnection c, RandomAccessFile out, long offset, SimpleDownloadCallback callback) throws IOException {
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = c.getInputStream()) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The seek and the write run together under the handle's lock, so the write
                    // lands at offset.
                    synchronized (out) {
                        out.seek(offset);
                        out.write(buffer, 0, n);
                    }
                    // offset tracks this stream's own position, separate from the shared done
                    // counter.
                    offset += n;
                    report(done.addAndGet(n), callback);
                }
            } finally {
                c.disconnect();
            }
        }

        private void report(long current, SimpleDownloadCallback callback) {
            long now = SystemClock.uptimeMillis();
            synchronized (this) {
                // Posts at most one update per 200 ms across all threads, except when current
                // equals total, which always posts so that listeners see the end.
                if (now - lastReport < PROGRESS_INTERVAL_MS && current != total) {
                    return;
                }
                lastReport = now;
            }
            // Example: 3000000 of 12000000 bytes gives 25.0; an unknown length reports 0.
            float progress = total > 0 ? current * 100f / total : 0;
            main.post(() -> callback.onProgress(current, total, progress));
        }
    }
}

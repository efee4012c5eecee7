/*
 * Stand-in for the Fetch2 download library, which no registry here serves. It downloads a
 * request's URL over HTTP to the request's file on a background thread and reports progress
 * (0 to 100) and completion on the main thread. pause(id) stops the transfer and keeps what is on
 * disk; resume(id) continues from there with a Range request, or starts over when the server
 * ignores the range. Written for this project from its callers.
 */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Fetch {
    private final FetchListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, Transfer> transfers = new HashMap<>();

    public Fetch(FetchListener listener) {
        this.listener = listener;
    }

    /** Starts the request from an empty file. */
    public synchronized void enqueue(Request request) {
        start(request, false);
    }

    public synchronized void pause(int id) {
        Transfer transfer = transfers.get(id);
        if (transfer != null) {
            transfer.stopped = true;
        }
    }

    public synchronized void resume(int id) {
        Transfer transfer = transfers.get(id);
        if (transfer != null && transfer.stopped) {
            start(transfer.request, true);
        }
    }

    private void start(Request request, boolean keep) {
        Transfer transfer = new Transfer(request, keep);
        transfers.put(request.getId(), transfer);
        transfer.start();
    }

    private class Transfer extends Thread {
        final Request request;
        final boolean keep;
        volatile boolean stopped;

        Transfer(Request request, boolean keep) {
            this.request = request;
            this.keep = keep;
        }

        @Override
        public void run() {
            File file = new File(request.getFile());
            long done = keep ? file.length() : 0;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                if (code == 416) {
                    finish();
                    return;
                }
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    done = 0;
                }
                long length = connection.getContentLengthLong();
                long total = length < 0 ? -1 : done + length;
                InputStream in = connection.getInputStream();
                try (FileOutputStream out = new FileOutputStream(file, done > 0)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    int reported = -1;
                    // A paused transfer writes nothing more once its read returns.
                    while ((n = in.read(buffer)) != -1 && !stopped) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Progress is reported only when its percentage changes, not for every read.
                        final int progress = total > 0 ? (int) (done * 100 / total) : reported;
                        if (progress != reported) {
                            reported = progress;
                            main.post(() -> listener.onProgress(request, progress));
                        }
                    }
                }
                if (stopped) {
                    connection.disconnect();
                } else {
                    in.close();
                    finish();
                }
            } catch (final Exception e) {
                if (!stopped) {
                    main.post(() -> listener.onError(request, e));
                }
            }
        }

        private void finish() {
            main.post(() -> {
                listener.onProgress(request, 100);
                listener.onCompleted(request);
            });
        }
    }
}

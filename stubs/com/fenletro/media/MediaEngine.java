/*
 * Stand-in for the media engine (a native library that receives camera streams and renders
 * them). This is a plain View that renders nothing: each channel opens its source (http(s)://
 * or file:// read on a background thread, or mic:// recorded from the microphone), writes what
 * arrives to a file:// or http(s):// destination (data:/ means the screen, so the bytes are only
 * counted), and reports a "close" event for the channel on the main thread when the source ends
 * or fails. Its counters can be queried until channelDestroy. It neither checks nor needs a
 * licence key.
 */
package com.fenletro.media;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaEngine extends View {
    public interface Callback {
        int onMediaEngineEvent(MediaEngineEvent evt);
    }

    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private final List<Callback> mCallbacks = new CopyOnWriteArrayList<Callback>();
    private final Map<Integer, Channel> mChannels = new ConcurrentHashMap<Integer, Channel>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public MediaEngine(Context context) {
        this(context, null);
    }

    public MediaEngine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Returns the engine id (never 0, which would mean failure). */
    public int create(String json, String position) {
        return sNextId.getAndIncrement();
    }

    public void addCallback(Callback callback) {
        if (!mCallbacks.contains(callback))
            mCallbacks.add(callback);
    }

    /** Opens a channel as the JSON describes; returns its id, or -1 for unreadable parameters. */
    public int channelCreate(Context ctx, String json) {
        String src, dst = null;
        try {
            JSONObject params = new JSONObject(json);
            src = params.getJSONArray("src").getJSONObject(0).getString("url");
            JSONArray dsts = params.optJSONArray("dst");
            if (dsts != null && dsts.length() > 0)
                dst = dsts.getJSONObject(0).optString("url", null);
        } catch (JSONException e) {
            return -1;
        }
        Channel channel = new Channel(sNextId.getAndIncrement(), src, dst);
        mChannels.put(channel.id, channel);
        channel.start();
        return channel.id;
    }

    /**
     * "query" answers the channel's counters in data; "play", "play.pause", "speaker.mute",
     * "mic.mute" ({value:0|1}) and "render.zoom" (a number) are applied. Null for an unknown
     * channel.
     */
    public MediaEngineEvent channelCtrl(int id, String verb, String json) {
        Channel channel = mChannels.get(id);
        if (channel == null)
            return null;
        MediaEngineEvent evt = new MediaEngineEvent(verb, id);
        try {
            if ("query".equals(verb)) {
                evt.data = channel.query().toString();
            } else if ("play".equals(verb)) {
                channel.setPaused(false);
            } else if ("play.pause".equals(verb)) {
                channel.setPaused(new JSONObject(json).optInt("value") != 0);
            } else if ("speaker.mute".equals(verb)) {
                channel.speakerMuted = new JSONObject(json).optInt("value") != 0;
            } else if ("mic.mute".equals(verb)) {
                channel.micMuted = new JSONObject(json).optInt("value") != 0;
            } else if ("render.zoom".equals(verb)) {
                channel.zoom = Float.parseFloat(json);
            }
        } catch (JSONException | NumberFormatException e) {
            evt.code = "invalid.param";
        }
        return evt;
    }

    /** Closes the channel; no "close" event is reported for a channel the app destroys. */
    public void channelDestroy(int id) {
        Channel channel = mChannels.remove(id);
        if (channel != null)
            channel.close();
    }

    public void destroyAllChannel() {
        for (Integer id : mChannels.keySet())
            channelDestroy(id);
    }

    public void destroy() {
        destroyAllChannel();
        mCallbacks.clear();
    }

    private void reportClose(int id) {
        final MediaEngineEvent evt = new MediaEngineEvent("close", id);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : mCallbacks)
                    callback.onMediaEngineEvent(evt);
            }
        });
    }

    private class Channel extends Thread {
        final int id;
        final String src, dst;
        volatile boolean closed, paused, speakerMuted, micMuted;
        volatile float zoom = 1;
        volatile long totalBytes, firstByteAt, lastByteAt;
        private volatile InputStream in;
        private volatile HttpURLConnection srcConnection;
        private final Object pauseLock = new Object();

        Channel(int id, String src, String dst) {
            super("mme-channel-" + id);
            this.id = id;
            this.src = src;
            this.dst = dst;
        }

        @Override
        public void run() {
            HttpURLConnection dstConnection = null;
            OutputStream out = null;
            try {
                if (dst != null && dst.startsWith("file://")) {
                    java.io.File file = new java.io.File(dst.substring("file://".length()));
                    file.getParentFile().mkdirs(); // the engine makes the recording's folder
                    out = new FileOutputStream(file);
                } else if (dst != null && dst.startsWith("http")) {
                    dstConnection = (HttpURLConnection) new URL(dst).openConnection();
                    dstConnection.setDoOutput(true);
                    dstConnection.setChunkedStreamingMode(0);
                    out = dstConnection.getOutputStream();
                }
                if (src.startsWith("mic://"))
                    recordMic(out);
                else
                    copy(openSource(), out);
                if (out != null)
                    out.close();
                if (dstConnection != null)
                    dstConnection.getResponseCode();
            } catch (IOException | RuntimeException e) {
                // the stream failed: reported as closed below
            } finally {
                closeQuietly(in);
                closeQuietly(out);
                if (dstConnection != null)
                    dstConnection.disconnect();
                // the channel stays queryable until the app destroys it
                boolean destroyed = closed;
                closed = true;
                if (!destroyed)
                    reportClose(id);
            }
        }

        private InputStream openSource() throws IOException {
            if (src.startsWith("file://")) {
                in = new FileInputStream(src.substring("file://".length()));
            } else {
                srcConnection = (HttpURLConnection) new URL(src).openConnection();
                srcConnection.setConnectTimeout(10000);
                srcConnection.setReadTimeout(30000);
                in = srcConnection.getInputStream();
            }
            return in;
        }

        private void copy(InputStream in, OutputStream out) throws IOException {
            byte[] buf = new byte[8192];
            int n;
            while (!closed && (n = in.read(buf)) != -1) {
                waitWhilePaused();
                if (out != null)
                    out.write(buf, 0, n);
                count(n);
            }
        }

        /** 8 kHz 16-bit mono PCM from the microphone; silence is sent while muted. */
        private void recordMic(OutputStream out) throws IOException {
            int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 1024);
            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            try {
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
                    throw new IOException("microphone unavailable");
                recorder.startRecording();
                byte[] buf = new byte[size];
                while (!closed) {
                    int n = recorder.read(buf, 0, buf.length);
                    if (n < 0)
                        throw new IOException("microphone read failed");
                    if (micMuted)
                        java.util.Arrays.fill(buf, 0, n, (byte) 0);
                    if (out != null)
                        out.write(buf, 0, n);
                    count(n);
                }
                recorder.stop();
            } finally {
                recorder.release();
            }
        }

        private void count(int n) {
            long now = System.currentTimeMillis();
            if (firstByteAt == 0)
                firstByteAt = now;
            lastByteAt = now;
            totalBytes += n;
        }

        /** played_duration: milliseconds from the first byte received to the latest. */
        JSONObject query() throws JSONException {
            boolean received = firstByteAt != 0;
            return new JSONObject()
                    .put("total_bytes", totalBytes)
                    .put("p2ping", 0)
                    .put("buffer_percent", received ? 100 : 0)
                    .put("buffering", received ? 0 : 1)
                    .put("played_duration", received ? lastByteAt - firstByteAt : 0);
        }

        void setPaused(boolean paused) {
            synchronized (pauseLock) {
                this.paused = paused;
                pauseLock.notifyAll();
            }
        }

        private void waitWhilePaused() {
            synchronized (pauseLock) {
                while (paused && !closed) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        void close() {
            closed = true;
            setPaused(false);
            interrupt();
            // unblocks a pending read; done off the caller's thread, as it may touch the network
            new Thread() {
                @Override
                public void run() {
                    if (srcConnection != null)
                        srcConnection.disconnect();
                    else
                        closeQuietly(in);
                }
            }.start();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}

// Stand-in for the android-youtube-player library's player view (a plain stand-in: no video is
// fetched or decoded). It shows the loaded video id, its position and state; the position runs on
// the main looper's clock while playing, is reported through onCurrentSecond every quarter second,
// and a tap toggles play/pause.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The view itself is the YouTubePlayer handed to listeners; in the library, the player is a
 * separate object that onReady supplies.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer {
    private static final long TICK_MS = 250;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AbstractYouTubePlayerListener> listeners = new ArrayList<>();
    private final TextView label;
    private String videoId = "";
    private float position;
    private boolean playing;
    private long lastTick;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // Position grows without bound: no video length exists here, so playback never reaches
            // an end as a real video would.
            if (playing) position += (now - lastTick) / 1000f;
            lastTick = now;
            for (AbstractYouTubePlayerListener l : new ArrayList<>(listeners)) l.onCurrentSecond(YouTubePlayerView.this, position);
            showState();
            handler.postDelayed(this, TICK_MS);
        }
    };

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> { if (playing) pause(); else play(); });
        showState();
    }

    public void addYouTubePlayerListener(AbstractYouTubePlayerListener listener) {
        listeners.add(listener);
        handler.post(() -> listener.onReady(this));
    }

    public void release() {
        handler.removeCallbacks(tick);
        listeners.clear();
        playing = false;
    }

    @Override
    public void loadVideo(String videoId, float startSeconds) {
        this.videoId = videoId;
        position = startSeconds;
        handler.removeCallbacks(tick);
        play();
        handler.post(tick);
    }

    @Override
    public void play() {
        lastTick = SystemClock.uptimeMillis();
        playing = true;
        showState();
    }

    @Override
    public void pause() {
        if (playing) position += (SystemClock.uptimeMillis() - lastTick) / 1000f;
        lastTick = SystemClock.uptimeMillis();
        playing = false;
        showState();
    }

    private void showState() {
        int s = (int) position;
        label.setText(String.format(Locale.US, "%s  %s  %d:%02d", playing ? "▶" : "❚❚", videoId, s / 60, s % 60));
    }
}

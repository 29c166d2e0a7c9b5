/*
 * Keeps one IjkMediaPlayer per view and reuses it: setVideoPath creates it on first use and resets
 * it afterwards, stopPlayback halts it but keeps it, and release frees it so the next setVideoPath
 * builds a new one. Every callback reads listener when it fires, so setListener may come before or
 * after playback starts.
 */
package com.calviza.yifenqian.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.util.LogUtil;
import player.PlayerListener;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A camera view of the play screen. It owns one player, plays the stream it is given and hands
 * the player's callbacks to its PlayerListener.
 */
public class VideoPlayerIJK extends FrameLayout {
    private IjkMediaPlayer player;
    private PlayerListener listener;

    public VideoPlayerIJK(Context context) {
        super(context);
    }

    public VideoPlayerIJK(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Plays path; a player that already plays is reset and prepared again. */
    public void setVideoPath(String path) {
        if (player == null) {
            player = createPlayer();
        } else {
            // reset returns the player to its idle state, the only state in which a new data
            // source is accepted.
            player.reset();
        }
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.d("video " + path + ": " + e);
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private IjkMediaPlayer createPlayer() {
        IjkMediaPlayer mp = new IjkMediaPlayer();
        mp.setOnPreparedListener(p -> {
            // Playback starts by itself once prepared, before the listener hears of it.
            p.start();
            if (listener != null) listener.onPrepared(p);
        });
        // With no listener, the error counts as unhandled (false).
        mp.setOnErrorListener((p, what, extra) -> listener != null && listener.onError(p, what, extra));
        mp.setOnVideoSizeChangedListener((p, width, height, sarNum, sarDen) -> {
            if (listener != null) listener.onVideoSizeChanged(p, width, height, sarNum, sarDen);
        });
        mp.setOnBufferingUpdateListener((p, percent) -> {
            if (listener != null) listener.onBufferingUpdate(p, percent);
        });
        mp.setOnSeekCompleteListener(p -> {
            if (listener != null) listener.onSeekComplete(p);
        });
        mp.setOnInfoListener((p, what, extra) -> listener != null && listener.onInfo(p, what, extra));
        mp.setOnCompletionListener(p -> {
            if (listener != null) listener.onCompletion(p);
        });
        return mp;
    }
}

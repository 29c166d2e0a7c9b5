/*
 * Collects the IMediaPlayer listener callbacks in one interface; onError and onInfo return a
 * boolean as in Android's MediaPlayer listeners, where true means the event was handled.
 */
package player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The callbacks of a video player, as com.calviza.yifenqian.play.view.VideoPlayerIJK forwards them.
 */
public interface PlayerListener {
    void onPrepared(IMediaPlayer mp);

    boolean onError(IMediaPlayer mp, int what, int extra);

    void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);

    void onBufferingUpdate(IMediaPlayer mp, int percent);

    void onSeekComplete(IMediaPlayer mp);

    boolean onInfo(IMediaPlayer mp, int what, int extra);

    void onCompletion(IMediaPlayer mp);
}

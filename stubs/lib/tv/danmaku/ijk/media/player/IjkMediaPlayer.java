// Stand-in for ijkplayer (not served by any registry; a video renderer, not rebuilt): only the members this app calls.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

/**
 * A player that renders nothing: prepareAsync reports prepared on the main looper, and the other
 * listeners are kept but never called.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean released;
    private OnPreparedListener onPreparedListener;

    @Override
    public void setDataSource(String path) {
        dataSource = path;
    }

    @Override
    public void prepareAsync() {
        if (released || dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        mainHandler.post(() -> {
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        });
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void reset() {
        mainHandler.removeCallbacksAndMessages(null);
        dataSource = null;
    }

    @Override
    public void release() {
        reset();
        released = true;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }
}

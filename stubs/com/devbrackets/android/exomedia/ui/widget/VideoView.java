/*
 * Stand-in for ExoMedia 4's VideoView (only ExoMedia 5, with another API, is served): a FrameLayout
 * holding an ExoPlayer 2.14.2 PlayerView without controls. setVideoURI prepares the media,
 * start() plays it, and the prepared, completion and error listeners hear the player's events.
 * The player is released when the view leaves its window.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Plays media through ExoPlayer's PlayerView with its controller turned off. Only the three
 * listener setters, setVideoURI and start are offered here, unlike ExoMedia's VideoView, which
 * also has pause, seekTo, position and duration calls among others.
 */
public class VideoView extends FrameLayout {

    private final PlayerView playerView;
    private SimpleExoPlayer player;
    private boolean prepared;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY && !prepared) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            } else if (state == Player.STATE_ENDED && onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (onErrorListener != null) {
                onErrorListener.onError(error);
            }
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerView = new PlayerView(context);
        playerView.setUseController(false);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Prepares the media at {@code uri}; the prepared listener is told when it can play. */
    public void setVideoURI(Uri uri) {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            player.addListener(playerListener);
            playerView.setPlayer(player);
        }
        prepared = false;
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
    }

    public void start() {
        if (player != null) {
            player.play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }
}

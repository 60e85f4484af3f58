/*
 * Stand-in for ExoMedia's OnPreparedListener (the ExoMedia served has another API): told when the
 * VideoView's media is ready to play.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}

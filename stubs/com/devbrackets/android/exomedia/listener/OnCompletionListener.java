/*
 * Stand-in for ExoMedia's OnCompletionListener (the ExoMedia served has another API): told when
 * the VideoView's media has played to its end.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}

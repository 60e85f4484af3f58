/*
 * Stand-in for ExoMedia's OnErrorListener (the ExoMedia served has another API): told when the
 * VideoView's media fails; returns whether it handled the error.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}

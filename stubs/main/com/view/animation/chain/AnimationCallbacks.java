package com.view.animation.chain;

/**
 * Replacement for the animation chain library's callbacks.
 */
public interface AnimationCallbacks {

    /** Called once when the whole chain has ended. */
    interface StopListener {
        void onStop();
    }
}

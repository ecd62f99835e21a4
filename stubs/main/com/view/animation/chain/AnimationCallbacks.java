/*
 * Replacement for the animation chain library's callbacks.
 */
package com.view.animation.chain;

public interface AnimationCallbacks {

    /** Called once when the whole chain has ended. */
    interface StopListener {
        void onStop();
    }
}

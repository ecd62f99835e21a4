/*
 * Replacement for the animation chain library, on android.animation: each step animates the
 * properties of one view together, and the steps play one after another.
 */
package com.view.animation.chain;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Chains AnimatorSet steps: thenAnimate opens a new step for a view, later property and timing
 * calls affect only that latest step, and start plays all steps in order, then calls any stop
 * listener.
 */
public class ViewAnimations {

    private final List<Animator> steps = new ArrayList<>();
    private View view;
    private AnimatorSet step;
    private AnimationCallbacks.StopListener stopListener;

    public static ViewAnimations animate(View view) {
        return new ViewAnimations().thenAnimate(view);
    }

    public ViewAnimations thenAnimate(View view) {
        this.view = view;
        step = new AnimatorSet();
        steps.add(step);
        return this;
    }

    public ViewAnimations alpha(float from, float to) {
        return property("alpha", from, to);
    }

    public ViewAnimations translationY(float from, float to) {
        return property("translationY", from, to);
    }

    private ViewAnimations property(String name, float from, float to) {
        step.play(ObjectAnimator.ofFloat(view, name, from, to));
        return this;
    }

    public ViewAnimations interpolator(TimeInterpolator interpolator) {
        step.setInterpolator(interpolator);
        return this;
    }

    public ViewAnimations duration(long duration) {
        step.setDuration(duration);
        return this;
    }

    public ViewAnimations startDelay(long startDelay) {
        step.setStartDelay(startDelay);
        return this;
    }

    public ViewAnimations onStop(AnimationCallbacks.StopListener listener) {
        stopListener = listener;
        return this;
    }

    public void start() {
        AnimatorSet chain = new AnimatorSet();
        chain.playSequentially(steps);
        chain.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
        chain.start();
    }
}

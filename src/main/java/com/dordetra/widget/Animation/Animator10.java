/*
 * Declares only the callback contracts for this package's animations: lifecycle events (start,
 * end, cancel, repeat) and pause/resume, each handed the animation that fired it.
 */
package com.dordetra.widget.Animation;

/**
 * Animation base of this package, with its listener callbacks.
 */
public abstract class Animator10 {

    public interface AnimatorListener {
        void onAnimationStart(Animator10 animation);

        void onAnimationEnd(Animator10 animation);

        void onAnimationCancel(Animator10 animation);

        void onAnimationRepeat(Animator10 animation);
    }

    public interface AnimatorPauseListener {
        void onAnimationPause(Animator10 animation);

        void onAnimationResume(Animator10 animation);
    }
}

/*
 * Empty implementations of every animation and pause callback, so a subclass overrides only the
 * events it needs to react to.
 */
package com.dordetra.widget.Animation;

public abstract class AnimatorListenerAdapter10 implements Animator10.AnimatorListener, Animator10.AnimatorPauseListener {

    @Override
	public void onAnimationCancel(Animator10 animation) {
    }

    @Override
	public void onAnimationEnd(Animator10 animation) {
    }

    @Override
	public void onAnimationRepeat(Animator10 animation) {
    }

    @Override
	public void onAnimationStart(Animator10 animation) {
    }

    @Override
	public void onAnimationPause(Animator10 animation) {
    }

    @Override
	public void onAnimationResume(Animator10 animation) {
    }

}

/*
 * Applies each animated value to the bottom bar's background, so the animator must produce Integer
 * colors or the cast fails.
 */
package com.galnovik.camera;

import android.animation.ValueAnimator;

final class BackgroundColorAnimator implements ValueAnimator.AnimatorUpdateListener {
    final MainActivity activity;
    
	BackgroundColorAnimator(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animator) {
		activity.bottomBar.setBackgroundColor(((Integer) animator.getAnimatedValue())
				.intValue());
    }
}

/*
 * Stand-in for the outside animation library com.tekle.oss.android.animation, which no registry
 * serves: only the members the app calls. flipTransition turns a ViewAnimator to its next child
 * with a flip (the shown child shrinks to an edge, the next one grows from it).
 */
package com.tekle.oss.android.animation;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT
	}

	private static final long HALF_FLIP_MS = 150;

	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir) {
		Animation out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		out.setDuration(HALF_FLIP_MS);
		Animation in = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		in.setDuration(HALF_FLIP_MS);
		in.setStartOffset(HALF_FLIP_MS);
		viewAnimator.setOutAnimation(out);
		viewAnimator.setInAnimation(in);
		viewAnimator.showNext();
	}
}

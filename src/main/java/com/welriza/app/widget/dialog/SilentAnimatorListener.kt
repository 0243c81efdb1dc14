/*
 * Implements every Animator.AnimatorListener callback with an empty body, so attaching it changes
 * no animation behaviour.
 */
package com.welriza.app.widget.dialog

import android.animation.Animator

class SilentAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}

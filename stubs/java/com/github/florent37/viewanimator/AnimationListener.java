/*
 * Stand-in for florent37 ViewAnimator's AnimationListener (com.github.florent37:viewanimator, not
 * served): the callback told when an animation ends.
 */
package com.github.florent37.viewanimator;

public class AnimationListener {

    private AnimationListener() {
    }

    public interface Stop {
        void onStop();
    }
}

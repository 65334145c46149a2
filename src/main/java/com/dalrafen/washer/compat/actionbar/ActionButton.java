/*
 * Wraps the pair of views made by ActionBar.createButton. Animations run on the inner image or
 * text view, while visibility, enabled state and getView act on the outer container that carries
 * the caller's id.
 */
package com.dalrafen.washer.compat.actionbar;

import android.view.View;
import android.view.animation.Animation;

public class ActionButton {
    private View targetView;
    private View userSee;

    /**
     * Index 0 is the visible child and index 1 is the container.
     */
    ActionButton(View[] view) {
        userSee = view[0];
        targetView = view[1];
    }

    public View getView() {
        return targetView;
    }

    public void startAnimation(Animation anim) {
        userSee.startAnimation(anim);
    }

    public void clearAnimation() {
        userSee.clearAnimation();
    }

    public void setVisibility(int visibility) {
        targetView.setVisibility(visibility);
    }

    public void setEnabled(boolean isEnabled) {
        targetView.setEnabled(isEnabled);
    }
}

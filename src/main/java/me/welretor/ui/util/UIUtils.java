/*
 * Shared view helpers: the app's primary colour and a pair of half-turn rotations that turn a view
 * upside down and back.
 */
package me.welretor.ui.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import me.welretor.R;

public class UIUtils {

    public static int getPrimaryColor(Context context) {
        return context.getResources().getColor(R.color.primary);
    }

    public static Animation getNormalToInvertedRotationAnimation() {
        // The two rotations run 0 to 180 and then 180 to 360, so flipping and unflipping keep
        // turning the same way.
        return createRotationAnimation(0, 180);
    }

    public static Animation getInvertedToNormalRotationAnimation() {
        return createRotationAnimation(180, 360);
    }

    private static Animation createRotationAnimation(float fromDegrees, float toDegrees) {
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        // Rotation is about the view's centre and lasts 300 ms, and fillAfter keeps the end angle
        // instead of snapping back to 0.
        animation.setFillAfter(true);
        return animation;
    }
}

/*
 * Entrance animation that places a view 200 px below its resting spot and fully transparent, then
 * raises it over 1000 ms with an overshoot and fades it in linearly over 1500 ms, both after
 * delayMs.
 */
package app.core;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.Nullable;

public class ViewEntranceAnimator {

    public static void animateIn(View view, int delayMs, @Nullable Animator.AnimatorListener listener) {
        int translationPx = 200;
        view.setTranslationY(translationPx);
        view.setAlpha(0f);
        int duration = 1500;
        view.animate()
                .setInterpolator(new OvershootInterpolator(1.00f))
                .translationY(0)
                .setDuration(1000)
                .setStartDelay(delayMs)
                .start();

        // The second animate() call returns the same ViewPropertyAnimator; the listener is set
        // only on this fade, so its end callback fires after the longer 1500 ms part.
        view.animate()
                .setInterpolator(new LinearInterpolator())
                .setDuration(duration)
                .setStartDelay(delayMs)
                .alpha(1)
                .setListener(listener)
                .start();
    }

}

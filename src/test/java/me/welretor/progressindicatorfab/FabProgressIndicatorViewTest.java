/*
 * Drives the view through partial and then full progress, advancing the main looper's clock to let
 * the animations finish. It counts listener calls to check that the completion callback fires
 * once.
 */
package me.welretor.progressindicatorfab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FabProgressIndicatorViewTest {

    @Test
    public void fullProgressTurnsTheFabWhiteShrinksSlidesAwayAndTellsTheListenerOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FabProgressIndicatorView view = new FabProgressIndicatorView(activity);
        activity.setContentView(view);
        final AtomicInteger completions = new AtomicInteger();
        view.setAllAnimationCompletedListerner(completions::incrementAndGet);

        // 60 is below full, so two seconds of animation must not reach the listener.
        view.setProgress(60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, completions.get());

        // Full progress with an icon and the flag set. After two seconds the listener has fired
        // once, the FAB's tint is white, the view is at half scale and it has been moved down by
        // the screen height.
        view.setProgress(100, android.R.drawable.ic_input_add, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, completions.get());
        FloatingActionButton fab = view.findViewById(R.id.fab);
        assertEquals(Color.WHITE, fab.getBackgroundTintList().getDefaultColor());
        assertEquals(0.5f, view.getScaleX(), 0.01f);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, view.getTranslationY(), 1f);

        // Restarting the animation after completion must not call the listener again.
        view.startAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, completions.get());
    }
}

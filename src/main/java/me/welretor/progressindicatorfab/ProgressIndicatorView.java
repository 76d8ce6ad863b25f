/*
 * Draws a white circular arc whose sweep shows a progress value out of 100, and animates both the
 * sweep and the arc's starting angle. setProgress records a target and runs a 500 ms linear
 * animator from the value currently shown to that target. startAnimation resets the shown value to
 * 0, replays up to the recorded target and spins the start angle through one full turn over 4 s.
 * Each animator frame updates a field and invalidates; onDraw then turns those fields into a
 * canvas arc inside bounds computed when the size changes. When the shown value first reaches 100,
 * the listener is called once and then cleared.
 */
package me.welretor.progressindicatorfab;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class ProgressIndicatorView extends View {

    private ValueAnimator mProgressAnimator;
    private ValueAnimator mRotationAnimator;
    public static final int START_ANIMATION_DURATION = 4000;
    private static final int MAX_PROGRESS = 100;

    /**
     * The target last passed to setProgress, while mActualProgress is the value currently drawn.
     */
    private float mProgress;
    private float mActualProgress;
    /**
     * The angle in degrees where the arc begins; as in Canvas.drawArc, 0 is the 3 o'clock position
     * and angles run clockwise.
     */
    private float mStartAngle;

    private int mViewRadius;
    public static final float INDICATOR_WIDTH = 0.14f;

    private int mSize;
    private Paint mIndicatorPaint;

    private static final int INDICATOR_COLOR = Color.WHITE;

    private RectF mIndicatorBounds;

    private ProgressAnimationListener mProgressAnimationListener;

    public interface ProgressAnimationListener{
        void onProgressAnimationComplete();
    }

    public ProgressIndicatorView(final Context context) {
        this(context, null);
    }

    public ProgressIndicatorView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ProgressIndicatorView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setProgressAnimationCompleteListener(ProgressAnimationListener progressAnimationListener){
        mProgressAnimationListener = progressAnimationListener;
    }

    public void startAnimation() {
        stopAnimation();
        // Frames from the rotation animator then replace this value with angles running from -90
        // up to 270.
        mStartAngle = 90;
        mRotationAnimator = createStartAnimator();
        mRotationAnimator.start();
        // The shown value restarts at 0, so the ring refills from empty up to the last target
        // given to setProgress.
        mActualProgress = 0;
        mProgressAnimator = createProgressAnimator(mActualProgress, mProgress);
        mProgressAnimator.start();
    }

    public void stopAnimation() {

        if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
            mProgressAnimator.cancel();
        }
        if (mRotationAnimator != null && mRotationAnimator.isRunning()) {
            mRotationAnimator.cancel();
        }
        invalidate();
    }



    /**
     * Sets the current progress to the specified value.
     *
     * @param currentProgress The value to set the progress to.
     */
    public void setProgress(final float currentProgress) {
        mProgress = currentProgress;
        // A running animator is cancelled so that only one of them writes mActualProgress, and the
        // new one starts from the value shown at this moment. Example: if 40 is shown
        // mid-animation and the new target is 70, the ring animates from 40 to 70 over 500 ms.
        if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
            mProgressAnimator.cancel();
        }
        mProgressAnimator = createProgressAnimator(mActualProgress, currentProgress);
        mProgressAnimator.start();
        invalidate();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Take the minimum of the given w & h so that if we are given a
        // wrap_content we will have a square.
        mSize = Math.min(w, h);

        // Calculate the radii for views.
        mViewRadius = (mSize / 2);

        setRingWidth();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Progress maps linearly to degrees, so 25 gives a 90-degree sweep and 100 a full circle.
        // Passing false for useCenter draws only the stroked arc, with no lines to the centre.
        final float progressAngle = 360f * (mActualProgress / MAX_PROGRESS);
        canvas.drawArc(mIndicatorBounds, mStartAngle, progressAngle, false, mIndicatorPaint);
    }



    private void setRingWidth() {
        // The ring is 14% of the radius, rounded. Example: a 200 px view has radius 100 and a ring
        // of 14, so the bounds run from 14 to 186. The stroke is centred on that path, which
        // leaves a 7 px gap to each edge.
        final int ringWidth = Math.round(mViewRadius * INDICATOR_WIDTH);

        mIndicatorPaint.setStrokeWidth(ringWidth);
        mIndicatorBounds =
                new RectF(ringWidth, ringWidth, mSize - ringWidth, mSize - ringWidth);
    }

    /**
     * Initialize the view.
     */
    private void init() {

        // Butt caps end the stroke flat at the swept angle, so the visible arc matches the
        // progress exactly.
        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setColor(INDICATOR_COLOR);
        mIndicatorPaint.setStyle(Paint.Style.STROKE);
        mIndicatorPaint.setStrokeCap(Paint.Cap.BUTT);
    }


    /**
     * Returns a ValueAnimator that sets the progress.
     *
     * @param start Progress to start from.
     * @param end   Progress to end at.
     * @return The animation.
     */
    private ValueAnimator createProgressAnimator(final float start, final float end) {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                mActualProgress = (Float) animation.getAnimatedValue();
                // Fires the first time a frame reaches 100 or more. Clearing the listener stops
                // later frames, or later animators, from firing it again until a new listener is
                // set.
                if (mActualProgress >= MAX_PROGRESS && mProgressAnimationListener != null){
                    mProgressAnimationListener.onProgressAnimationComplete();
                    mProgressAnimationListener = null;
                }
                invalidate();
            }
        });
        return valueAnimator;
    }


    /**
     * Returns a ValueAnimator that rotates the start angle of the progress ring once.
     *
     * @return The animation.
     */
    private ValueAnimator createStartAnimator() {
        // Going from -90 to 270 is one full turn that starts at the 12 o'clock position. A
        // decelerate factor of 2 makes the turn fast at first and slow near the end.
        final ValueAnimator startAnimator = ValueAnimator.ofFloat(-90,270);
        startAnimator.setDuration(START_ANIMATION_DURATION);
        startAnimator.setInterpolator(new DecelerateInterpolator(2f));
        startAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                mStartAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        return startAnimator;
    }
}

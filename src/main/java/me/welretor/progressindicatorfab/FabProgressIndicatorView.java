/*
 * Wraps a disabled floating action button together with a ring-shaped progress indicator, both
 * inflated into this frame layout. Callers pass progress through setProgress, which forwards it to
 * the ring and can also swap the button image, either at once or through a dim-and-restore fade.
 * When the ring reports full progress, this view tints the button white, shrinks itself to half
 * size and slides down by the screen height. Only then does it call the registered completion
 * listener, which is dropped when the view leaves its window.
 */
package me.welretor.progressindicatorfab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;

public class FabProgressIndicatorView extends FrameLayout implements ProgressIndicatorView.ProgressAnimationListener {

    private FloatingActionButton mFloatingActionButton;
    private ProgressIndicatorView mProgressIndicatorView;
    private AnimationCompleteListener mAnimationEndListener;


    public interface AnimationCompleteListener{
        void onAnimationCompleted();
    }

    public FabProgressIndicatorView(Context context) {
        this(context, null);
    }

    public FabProgressIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FabProgressIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setProgress(float progress, @DrawableRes int id, boolean fadeIn) {
        setProgress(progress);
        // An id of 0 changes only the progress and leaves the button image as it is.
        if (id != 0) {
            if (fadeIn) {
                startFadeAnimation(id);
            } else {
                setFabImage(id);
            }
        }
    }

    public void setAllAnimationCompletedListerner(AnimationCompleteListener animationEndListener){
        mAnimationEndListener = animationEndListener;
    }

    public void setProgress(float progress) {
        mProgressIndicatorView.setProgress(progress);
    }

    public void startAnimation() {
        mProgressIndicatorView.startAnimation();
    }

    @Override
    public void onProgressAnimationComplete() {
        // The screen height in pixels: sliding by this much moves the whole view past the bottom
        // edge of the screen.
        final int height = getResources().getDisplayMetrics().heightPixels;
        mFloatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        // scaleXBy(-.5f) is relative, so from the usual scale of 1 the view ends at 0.5. The
        // anticipate-overshoot interpolator first pulls back, then overshoots before it settles.
        animate().scaleXBy(-.5f)
                .scaleYBy(-.5f)
                .setDuration(400)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // setListener replaces the shrink's listener on this shared animator, so
                        // the shrink's end handler does not run again when the slide ends.
                        animate().translationYBy(height).setDuration(400).setInterpolator(new AnticipateInterpolator()).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (mAnimationEndListener != null){
                                    mAnimationEndListener.onAnimationCompleted();
                                }
                            }
                        });
                    }
                }).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mFloatingActionButton != null) {
            LayoutParams layoutParams = (LayoutParams) mFloatingActionButton.getLayoutParams();
            // Keeps the button at 86% of this view's size; for example, a 100x100 frame gives an
            // 86x86 button.
            layoutParams.height = (int) (h * 0.86F);
            layoutParams.width = (int) (w * 0.86F);
            mFloatingActionButton.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the listener means an exit animation that ends after the view is detached does
        // not call back into the owner.
        mAnimationEndListener = null;
    }

    private void startFadeAnimation(@DrawableRes final int id) {
        // Dims to 0.7, swaps the image when the dim ends, then fades back to full opacity. The
        // animator keeps its listener, so the fade back drops it to end the chain.
        mFloatingActionButton.clearAnimation();
        mFloatingActionButton.animate()
                .alpha(0.7f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        setFabImage(id);
                        mFloatingActionButton.animate().alpha(1f).setListener(null);
                    }
                });


    }

    private void setFabImage(@DrawableRes int id) {
        // The themed getDrawable overload exists from Lollipop on; older versions fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mFloatingActionButton.setImageDrawable(getResources().getDrawable(id, getContext().getTheme()));
        } else {
            mFloatingActionButton.setImageDrawable(getResources().getDrawable(id));
        }
    }

    private void init() {
        View v = inflate(getContext(), R.layout.fab_loader, this);
        mFloatingActionButton = (FloatingActionButton) v.findViewById(R.id.fab);
        // Disabled, so the button only shows state and does not fire click listeners.
        mFloatingActionButton.setEnabled(false);
        mProgressIndicatorView = (ProgressIndicatorView) v.findViewById(R.id.progress_indicator);
        // Registers this view so that the ring's full-progress event starts the exit animation.
        mProgressIndicatorView.setProgressAnimationCompleteListener(this);
        // Children are not clipped to this view's padding or to their own bounds while they draw
        // and animate.
        setClipToPadding(false);
        setClipChildren(false);
    }
}

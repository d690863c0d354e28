/*
 * Animates a view's layout height over 300 ms. Both public paths go through animate, which
 * rewrites the layout params' height on each frame and requests a layout. Expanding first measures
 * its target height; collapsing starts from the current height. Each path ends by restoring
 * WRAP_CONTENT, so later content changes resize the view normally.
 */
package net.brasaro.carhire.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Grows a view to its content's height, or shrinks it away. */
public final class AnimationHelper {
    private static final long DURATION = 300;

    private AnimationHelper() {
    }

    public static void expandVertival(View view) {
        expandVertival(view, null);
    }

    /** Shows the view, growing from 0 to its wrapped height. */
    public static void expandVertival(final View view, Animation.AnimationListener listener) {
        // Measuring at most the parent's width, with no height limit, gives the height the view
        // would wrap to; the view must already have a laid-out parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int target = view.getMeasuredHeight();
        // Set to 0 before the view becomes visible, so it never shows at full size for a frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animate(view, 0, target, ViewGroup.LayoutParams.WRAP_CONTENT, listener);
    }

    public static void collapseVertical(View view) {
        collapseVertical(view, null);
    }

    /** Shrinks the view to 0, then hides it. */
    public static void collapseVertical(final View view, final Animation.AnimationListener listener) {
        // The wrapper hides the view and restores its height before forwarding the end to the
        // caller's listener, so that listener sees the final state; repeats are not forwarded.
        animate(view, view.getHeight(), 0, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private static void animate(final View view, final int from, final int to, final int finalHeight,
            Animation.AnimationListener listener) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height becomes finalHeight, which may be WRAP_CONTENT
                // rather than a number; before that it interpolates, e.g. from 0 to 200 at time
                // 0.5 gives 100.
                view.getLayoutParams().height = interpolatedTime == 1 ? finalHeight : (int) (from + (to - from) * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework that the bounds change, since the layout height is altered
                // on each frame.
                return true;
            }
        };
        animation.setDuration(DURATION);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}

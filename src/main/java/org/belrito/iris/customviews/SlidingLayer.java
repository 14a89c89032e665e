/*
 * A FrameLayout that shows and hides itself by animating its translation and alpha from one edge.
 * openLayer and closeLayer flip the opened flag at once and then animate. The layer stays GONE
 * while closed, and onClosed hides it and tells the close listener, either immediately or when the
 * slide-out ends. The offset helpers turn the stick-to edge into a translation equal to the view's
 * own width or height, so the view must have been laid out for a visible slide.
 */
package org.belrito.iris.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A panel that slides in over the screen from the edge it sticks to (the notification layer at
 * the bottom of the home screen, the chat-kind picker under the new chat's toolbar) and slides
 * back out. It starts closed; listeners hear when it has closed.
 */
public class SlidingLayer extends FrameLayout {
    public static final int STICK_TO_RIGHT = -1;
    public static final int STICK_TO_LEFT = -2;
    public static final int STICK_TO_MIDDLE = -3;
    public static final int STICK_TO_TOP = -4;
    public static final int STICK_TO_BOTTOM = -5;

    /**
     * Length of both the slide in and the slide out.
     */
    private static final long ANIMATION_MILLIS = 250L;

    /**
     * Told when the layer has closed.
     */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Read only when an animation starts, so changing it while the layer is open affects only the
     * next slide.
     */
    private int stickTo = STICK_TO_BOTTOM;
    private boolean opened;
    private OnCloseListener onCloseListener;

    public SlidingLayer(Context context) {
        super(context);
        init();
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Starts hidden, matching opened being false.
        setVisibility(View.GONE);
    }

    /**
     * The edge the layer slides from (one of the STICK_TO_ values).
     */
    public void setStickTo(int stickTo) {
        this.stickTo = stickTo;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Slides the layer in (smooth) or shows it at once.
     */
    public void openLayer(boolean smoothAnim) {
        // A second open is ignored, so it neither restarts the slide nor resets the position.
        if (opened) {
            return;
        }
        opened = true;
        // Cancelling drops a running slide-out together with its end action, so reopening
        // mid-close keeps the layer visible and the close listener is not called.
        animate().cancel();
        setVisibility(View.VISIBLE);
        if (smoothAnim) {
            // Jumps to the off-screen position first and then slides to zero; for STICK_TO_BOTTOM
            // with height 600 it starts 600px down. Before the first layout the size is 0, so the
            // layer simply appears. STICK_TO_MIDDLE has no offset and fades in from alpha 0
            // instead.
            moveOut();
            animate().translationX(0f).translationY(0f).alpha(1f).setDuration(ANIMATION_MILLIS).start();
        } else {
            setTranslationX(0f);
            setTranslationY(0f);
            setAlpha(1f);
        }
    }

    /**
     * Slides the layer out (smooth) or hides it at once; the close listener is told when it is
     * gone.
     */
    public void closeLayer(boolean smoothAnim) {
        if (!opened) {
            return;
        }
        opened = false;
        animate().cancel();
        // A layer with no height yet has nothing to slide, so it closes at once, and the listener
        // is told before this method returns.
        if (smoothAnim && getHeight() > 0) {
            // opened is already false during the slide, so isOpened reports closed while the layer
            // is still moving out.
            animate().translationX(offsetX()).translationY(offsetY()).alpha(stickTo == STICK_TO_MIDDLE ? 0f : 1f)
                    .setDuration(ANIMATION_MILLIS).withEndAction(this::onClosed).start();
        } else {
            onClosed();
        }
    }

    private void onClosed() {
        // The translation stays at the off-screen offset; the next open resets it through moveOut
        // or the immediate branch.
        setVisibility(View.GONE);
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    private void moveOut() {
        setTranslationX(offsetX());
        setTranslationY(offsetY());
        setAlpha(stickTo == STICK_TO_MIDDLE ? 0f : 1f);
    }

    /**
     * RIGHT slides by +width and LEFT by -width; the other edges move only vertically or not at
     * all.
     */
    private float offsetX() {
        switch (stickTo) {
            case STICK_TO_RIGHT:
                return getWidth();
            case STICK_TO_LEFT:
                return -getWidth();
            default:
                return 0f;
        }
    }

    /**
     * TOP uses -height and BOTTOM +height; MIDDLE and the horizontal edges give 0.
     */
    private float offsetY() {
        switch (stickTo) {
            case STICK_TO_TOP:
                return -getHeight();
            case STICK_TO_BOTTOM:
                return getHeight();
            default:
                return 0f;
        }
    }
}

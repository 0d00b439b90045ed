/*
 * Replaces SurfaceView in Robolectric. Every lockCanvas hands out a Canvas on one 1080x1920
 * bitmap, so all drawing lands where the tests read it. Callbacks hear of the surface when the
 * view attaches. tap sends a down event and then an up event at one point.
 */
package com.brirelio.ballpuzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part that Robolectric leaves out: a surface of a fixed screen size that
 * MainActivity draws on, created once the view is attached, as Android does; and the
 * player's tap.
 */
@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {
    final Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas(Rect dirty) {
            // A new Canvas on the same bitmap each lock, so each frame draws over the last.
            return new Canvas(bitmap);
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        // Only callbacks added before attaching get surfaceCreated.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    static void tap(View view, float x, float y) {
        // Both events carry time 0 and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}

// Stand-in for the GL renderer thread: runs the view's renderer on the main looper, surface changed
// and a frame when the view is laid out at a new size, a frame per requestRender, and the queued
// events in order.
package com.bz.bige.stubs;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowRenderingGLSurfaceView extends ShadowGLSurfaceView {
    @RealObject private GLSurfaceView realView;
    private GLSurfaceView.Renderer renderer;
    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer r) {
        renderer = r;
        realView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    renderer.onSurfaceCreated(null, null);
                    renderer.onSurfaceChanged(null, right - left, bottom - top);
                    requestRender();
                }
            }
        });
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        main.post(r);
    }

    @Implementation
    protected void requestRender() {
        main.post(new Runnable() {
            public void run() {
                renderer.onDrawFrame(null);
            }
        });
    }
}

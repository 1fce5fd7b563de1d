package com.bz.bige;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's view. Its renderer hands the GL thread to the native core.
 */
public class bigeGLSurfaceView extends GLSurfaceView {
    // The context that bzTexture loads assets and files through.
    public static Context mContext;

    public bigeGLSurfaceView(Context context) {
        super(context);
        mContext = context;
        setRenderer(new bigeRenderer());
    }

    private static class bigeRenderer implements GLSurfaceView.Renderer {
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            bigeJNI.nativeOnSurfaceChanged(width, height);
        }
        public void onDrawFrame(GL10 gl) {
            bigeJNI.nativeOnDrawFrame();
        }
    }
}

package com.bz.bige;

import android.content.DialogInterface;
import android.opengl.GLSurfaceView;

/**
 * Reports a click on the message box mId to the engine, on the GL thread.
 */
public class DialogOkListener implements DialogInterface.OnClickListener {
    public int mId;
    private GLSurfaceView mGLView;

    public DialogOkListener(GLSurfaceView view) {
        mGLView = view;
    }

    public void onClick(DialogInterface dialog, int which) {
        final int id = mId;
        mGLView.queueEvent(new Runnable() {
            public void run() {
                report(id);
            }
        });
    }

    protected void report(int id) {
        bigeJNI.nativeOnMessageBoxOk(id);
    }
}

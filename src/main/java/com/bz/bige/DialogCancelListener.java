package com.bz.bige;

import android.opengl.GLSurfaceView;

/**
 * Reports a click on the cancel button of the message box mId to the engine, on the GL thread.
 */
public class DialogCancelListener extends DialogOkListener {
    public DialogCancelListener(GLSurfaceView view) {
        super(view);
    }

    @Override
    protected void report(int id) {
        bigeJNI.nativeOnMessageBoxCancel(id);
    }
}

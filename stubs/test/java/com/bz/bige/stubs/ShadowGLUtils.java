// Stand-in for the GL driver, part 3: keeps a copy of the last bitmap that texImage2D uploaded.
package com.bz.bige.stubs;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils {
    public static Bitmap uploaded;

    public static void reset() {
        uploaded = null;
    }

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        uploaded = bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}

// Stand-in for the GL driver, part 2: hands out texture and framebuffer names, keeps the bound
// framebuffer and the texture attached to each, reports a framebuffer with a texture complete, and
// records the textures deleted.
package com.bz.bige.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11ExtensionPack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gles_jni.GLImpl", isInAndroidSdk = false)
public class ShadowGLImpl {
    private static int lastName;
    private static int boundFramebuffer;
    private static final Map<Integer, Integer> attachedTexture = new HashMap<Integer, Integer>();
    public static final List<Integer> deletedTextures = new ArrayList<Integer>();

    public static void reset() {
        lastName = 0;
        boundFramebuffer = 0;
        attachedTexture.clear();
        deletedTextures.clear();
    }

    @Implementation protected static void _nativeClassInit() {}

    private static void generate(int n, int[] names, int offset) {
        for (int i = 0; i < n; i++) {
            names[offset + i] = ++lastName;
        }
    }

    @Implementation protected void glGenTextures(int n, int[] textures, int offset) { generate(n, textures, offset); }
    /**
     * Only records the names; unlike GL, a deleted texture stays attached to its framebuffer here.
     */
    @Implementation
    protected void glDeleteTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            deletedTextures.add(textures[offset + i]);
        }
    }

    @Implementation protected void glGenFramebuffersOES(int n, int[] framebuffers, int offset) { generate(n, framebuffers, offset); }
    @Implementation protected void glBindFramebufferOES(int target, int framebuffer) { boundFramebuffer = framebuffer; }

    @Implementation
    protected void glGetIntegerv(int pname, int[] params, int offset) {
        // Other pnames leave params unwritten, unlike GL.
        if (pname == GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES) {
            params[offset] = boundFramebuffer;
        }
    }

    @Implementation
    protected void glFramebufferTexture2DOES(int target, int attachment, int textarget, int texture, int level) {
        attachedTexture.put(boundFramebuffer, texture);
    }

    @Implementation
    protected int glCheckFramebufferStatusOES(int target) {
        // Complete whenever a nonzero texture is attached; GL also checks size and format.
        Integer texture = attachedTexture.get(boundFramebuffer);
        return texture != null && texture != 0 ? GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES
                : GL11ExtensionPack.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT_OES;
    }
}

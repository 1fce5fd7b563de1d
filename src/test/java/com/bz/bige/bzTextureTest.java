package com.bz.bige;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.bz.bige.stubs.ShadowGLImpl;
import com.bz.bige.stubs.ShadowGLUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import org.junit.Before;
import org.junit.Test;

public class bzTextureTest extends BigeHost {
    private BigeMain main;

    @Before
    public void startMain() {
        main = start();
    }

    @Test
    public void readsAssetFiles() {
        bzAndroidFile file = new bzAndroidFile(main.getAssets());
        assertTrue(file.isExistAssetFile("hello.txt"));
        assertEquals(false, file.isExistAssetFile("missing.txt"));
        assertArrayEquals("asset text\n".getBytes(StandardCharsets.UTF_8), file.getFileData("hello.txt"));
        // "asset text\n" is 5 + 1 + 4 + 1 = 11 bytes.
        assertEquals(11, file.getFileSize());
        assertNull(file.getFileData("missing.txt"));
        // A failed read returns null but leaves the size from the last successful read.
        assertEquals(11, file.getFileSize());
    }

    @Test
    public void makesTexturesFromImageFiles() throws Exception {
        bzTexture fromAssets = new bzTexture();
        // With the first flag true the image comes from assets; with false it is looked up in the
        // files dir, which is why the asset is copied there first.
        fromAssets.createFromImageFile("image.png", true, true);
        assertImageUploaded(fromAssets, 1);

        try (InputStream in = main.getAssets().open("image.png");
             FileOutputStream out = new FileOutputStream(main.getFilesDir() + "/image.png")) {
            out.write(in.readAllBytes());
        }
        bzTexture fromFiles = new bzTexture();
        fromFiles.createFromImageFile("image.png", false, false);
        assertImageUploaded(fromFiles, 2);

        // Clearing the upload first lets the null check prove that a missing file uploads nothing;
        // its texture id stays 0.
        ShadowGLUtils.reset();
        bzTexture missing = new bzTexture();
        missing.createFromImageFile("missing.png", false, true);
        assertEquals(0, missing.getTextureId());
        assertNull(ShadowGLUtils.uploaded);
    }

    /** The 3x5 image: red top-left, blue bottom-right, green elsewhere, padded to 4x8. */
    private void assertImageUploaded(bzTexture texture, int textureId) {
        // The id follows creation order within the test: 1 for the asset texture, 2 for the file
        // one.
        assertEquals(textureId, texture.getTextureId());
        assertEquals(4, texture.getWidth());
        assertEquals(8, texture.getHeight());
        assertEquals(3, texture.getImageWidth());
        assertEquals(5, texture.getImageHeight());
        Bitmap uploaded = ShadowGLUtils.uploaded;
        assertEquals(4, uploaded.getWidth());
        assertEquals(8, uploaded.getHeight());
        assertEquals(Color.RED, uploaded.getPixel(0, 0));
        assertEquals(Color.GREEN, uploaded.getPixel(1, 2));
        assertEquals(Color.BLUE, uploaded.getPixel(2, 4));
        // Column 3 and row 5 lie outside the 3x5 image, in the transparent padding.
        assertEquals(Color.TRANSPARENT, uploaded.getPixel(3, 0));
        assertEquals(Color.TRANSPARENT, uploaded.getPixel(0, 5));
    }

    @Test
    public void makesEmptyTextures() {
        bzTexture texture = new bzTexture();
        texture.createEmptyTexture(100, 60);
        // 100 pads to 128 and 60 to 64, the next powers of two.
        assertEquals(128, texture.getWidth());
        assertEquals(64, texture.getHeight());
        assertEquals(100, texture.getImageWidth());
        assertEquals(1, texture.getTextureId());
        assertEquals(128, ShadowGLUtils.uploaded.getWidth());
    }

    @Test
    public void makesAFontAtlasOnTheSixteenByEightGrid() {
        bzTexture font = new bzTexture();
        // The expected metrics below come from a bold default typeface at size 20, which the empty
        // font name must match.
        font.createFont("", 20);

        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(20);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // ascent is negative, so subtracting it adds the height above the baseline; the extra 1
        // separates cells.
        int cellHeight = metrics.leading - metrics.ascent + metrics.descent + 1;
        int cellWidth = font.getMaxTextSizeX();
        assertEquals(cellHeight, font.getMaxTextSizeY());
        assertEquals(metrics.ascent, font.getAlignHeight());
        // 'W' is code 87: column 7, row 5.
        assertEquals((int) paint.measureText("W"), font.getFontSizeX(7, 5));
        assertTrue(font.getFontSizeX(7, 5) > font.getFontSizeX(9, 4)); // wider than 'I'
        // A glyph's height is the cell height without the spacing pixel.
        assertEquals(cellHeight - 1, font.getFontSizeY(7, 5));
        assertEquals(cellWidth * 7, font.getFontPosX(7, 5));
        assertEquals(cellHeight * 5, font.getFontPosY(7, 5));

        Bitmap uploaded = ShadowGLUtils.uploaded;
        // highestOneBit(n - 1) × 2 is the smallest power of two at least n when n > 1: for n =
        // 100, highestOneBit(99) = 64, giving 128.
        assertEquals(Integer.highestOneBit(16 * cellWidth - 1) * 2, uploaded.getWidth());
        assertEquals(Integer.highestOneBit(8 * cellHeight - 1) * 2, uploaded.getHeight());
        assertTrue(hasInk(uploaded, cellWidth * 7, cellHeight * 5, cellWidth, cellHeight));
        // Cell (0, 0) holds code 0, which is left blank.
        assertEquals(false, hasInk(uploaded, 0, 0, cellWidth, cellHeight)); // code 0 is not drawn
    }

    @Test
    public void rendersWrappedWhiteTextWithTheAlignmentBits() {
        bzTexture text = new bzTexture();
        // The last argument selects alignment: 0 left, 1 right, 2 centered.
        text.initText("", 24, "one two three four", 128, 128, 0);
        Bitmap left = ShadowGLUtils.uploaded;
        assertEquals(128, left.getWidth());
        int[] ink = inkBounds(left);
        // Ink starts near the left edge, and its bottom past row 30 shows that a second line was
        // drawn.
        assertTrue(ink[0] < 8);
        assertTrue("wrapped to a second line", ink[3] > 30);
        assertTrue("one line is about 24 pixels", ink[1] < 24);

        text.initText("", 24, "Hi", 128, 128, 1);
        int[] right = inkBounds(ShadowGLUtils.uploaded);
        assertTrue(right[2] > 118 && right[0] > 80);

        text.initText("", 24, "Hi", 128, 128, 2);
        int[] center = inkBounds(ShadowGLUtils.uploaded);
        // 127 is the last column, so this compares the left and right margins, allowing 5 pixels
        // of difference.
        assertTrue(Math.abs(center[0] - (127 - center[2])) < 6);
        // The second and third calls delete ids 1 and 2; the third texture, id 3, is kept.
        assertEquals("each reload deletes the texture it replaces", Arrays.asList(1, 2), ShadowGLImpl.deletedTextures);
    }

    /** The texture is attached to a new framebuffer that the GL reports complete; the one bound before is bound again. */
    @Test
    public void makesARenderTextureAndRestoresTheFramebuffer() {
        // The current EGL context is reachable here because the test runner loads the EGL classes
        // in its sandbox. Binding 42 gives a framebuffer to check is restored.
        GL11ExtensionPack gl = (GL11ExtensionPack) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
        gl.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 42);

        bzTexture target = new bzTexture();
        target.initRenderTexture(300, 200);
        assertEquals(1, target.getTextureId());
        // Height 200 would pad to 256, but both sides come out at 512, the padding of the larger
        // side 300.
        assertEquals(512, ShadowGLUtils.uploaded.getWidth());
        assertEquals(512, ShadowGLUtils.uploaded.getHeight());
        int[] bound = new int[1];
        gl.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, bound, 0);
        assertEquals(42, bound[0]);

        target.initRenderTexture(8, 8);
        // Re-initializing deletes only the previous texture, id 1.
        assertEquals(Arrays.asList(1), ShadowGLImpl.deletedTextures);
    }

    private static boolean hasInk(Bitmap b, int x0, int y0, int w, int h) {
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                // Only exactly white pixels count, so anti-aliased grey edges do not.
                if (b.getPixel(x, y) == Color.WHITE) return true;
            }
        }
        return false;
    }

    /** {left, top, right, bottom} of the white pixels. */
    private static int[] inkBounds(Bitmap b) {
        // Bounds start inverted, so an image without white yields {width, height, -1, -1}.
        int[] r = {b.getWidth(), b.getHeight(), -1, -1};
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) == Color.WHITE) {
                    r[0] = Math.min(r[0], x);
                    r[1] = Math.min(r[1], y);
                    r[2] = Math.max(r[2], x);
                    r[3] = Math.max(r[3], y);
                }
            }
        }
        return r;
    }
}

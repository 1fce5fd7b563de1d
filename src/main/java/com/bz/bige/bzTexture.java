/*
 * Builds OpenGL ES textures on the current EGL context from image files, blank bitmaps, a
 * 128-character font atlas or wrapped text, and checks textures meant as render targets. Every
 * path first produces an Android Bitmap and hands it to load. load pads the bitmap to power-of-two
 * sizes, uploads it, recycles the bitmaps and swaps in the new texture id. Font creation also
 * fills per-character size and position tables and the cell size, which the font getters read
 * afterwards, so createFont must run before them.
 */
package com.bz.bige;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class bzTexture {
	/**
	 * Shared by every instance because it is static; it is only used to name the texture in GL
	 * error logs.
	 */
	private static String mFilename = "not_set";
	/**
	 * Zero means no texture is held; load deletes the previous non-zero id when it installs a new
	 * one.
	 */
	private int mTextureId = 0;	
	
	/**
	 * Shared decode options; create sets ARGB_8888 on them before each decode.
	 */
	private static final BitmapFactory.Options sBitmapOptions 
    	= new BitmapFactory.Options();

	/**
	 * textureWidth and textureHeight hold the size of the source bitmap, while imageWidth and
	 * imageHeight hold that size rounded up to powers of two, which is the real size of the
	 * uploaded texture.
	 */
	private int textureWidth;
	private int textureHeight;
	private int imageWidth;
	private int imageHeight;
	
	 /**
	  * The font atlas is a 16 by 8 grid, so its 128 cells map to character codes 0 to 127.
	  */
	 private int FONT_SIZE_WIDTH = 16;
     private int FONT_SIZE_HEIGHT = 8;
     private int FONT_CHARACTER_SIZE = FONT_SIZE_WIDTH * FONT_SIZE_HEIGHT;
     private Point[] mFontSizeList = new Point[FONT_CHARACTER_SIZE];
     private Point[] mFontPosList = new Point[FONT_CHARACTER_SIZE];
     
     /**
      * Cell size of the font atlas including the one pixel gap, set at the end of
      * createFontBitmap.
      */
     private Point mMaxTextSize = new Point();
	
    final int ALIGN_LEFT = 0;
    final int ALIGN_RIGHT = 1;
    final int ALIGN_CENTER = 2;
	
	public bzTexture() {
		
	}
	/**
	 * If decoding fails, load receives null and the texture is left as it was.
	 */
	public void createFromImageFile(String filename,boolean clamp, boolean isAssets) {
		mFilename = filename;
		Bitmap bitmap = create(filename,isAssets);	
		load(bitmap,clamp);		
	}
	
	public void createEmptyTexture(int width, int height) {
		Bitmap bitmap = createBitmap(width,height);	
		load(bitmap);	
	}
	public void createFont(String fontName, int fontSize) {
		Bitmap bitmap = createFontBitmap(fontName,fontSize);
		load(bitmap);		
	}

	/**
	 * Returns the unpadded source width, while getWidth returns the padded texture width; the
	 * heights follow the same split.
	 */
	public int getImageWidth() { return textureWidth; }
	public int getImageHeight() { return textureHeight; }
	public int getWidth() { return imageWidth; }
	public int getHeight() { return imageHeight; }
	public int getTextureId() { return mTextureId; }
	public int getMaxTextSizeX() { return mMaxTextSize.x; }
	public int getMaxTextSizeY() { return mMaxTextSize.y; }	
	
	/**
	 * Logs the name of the GL error, then the raw code together with the last filename set.
	 */
	private void printGLError(int gl_error) {
		if (gl_error == GL10.GL_INVALID_OPERATION) {
			Log.e("bzTexture","GL10.GL_INVALID_OPERATION");
		} else if (gl_error == GL10.GL_INVALID_ENUM) {
			Log.e("bzTexture","GL10.GL_INVALID_ENUM");
		} else if (gl_error == GL10.GL_INVALID_VALUE) {
			Log.e("bzTexture","GL10.GL_INVALID_VALUE");
		} else if (gl_error == GL10.GL_STACK_OVERFLOW) {
			Log.e("bzTexture","GL10.GL_STACK_OVERFLOW");
		} else if (gl_error == GL10.GL_STACK_UNDERFLOW) {
			Log.e("bzTexture","GL10.GL_STACK_UNDERFLOW");
		} else if (gl_error == GL10.GL_OUT_OF_MEMORY) {
			Log.e("bzTexture","GL10.GL_OUT_OF_MEMORY");
		} else {
			Log.e("bzTexture","UNKNOWN ERROR");
		} 
		Log.e("bzTexture", "load glGenTextures " + mFilename + " GLError: " + String.valueOf(gl_error));		
	}
	/**
	 * Uploads the bitmap into a new GL texture padded to power-of-two sizes, which replaces and
	 * deletes the previous one. On any GL error it logs and returns early, so mTextureId keeps its
	 * previous value.
	 */
	public void load(Bitmap _bitmap,boolean clamp)
	{
        // A null bitmap from a failed decode ends here, with no GL work and no change of state.
        if (_bitmap == null) {
        	return;
        }

		//GL取得//
    	EGL10 egl = (EGL10) EGLContext.getEGL();
    	// Uses the context that is current on the calling thread, so load must run where a GL
    	// context is current, such as the renderer thread.
    	EGLContext context = egl.eglGetCurrentContext();
    	GL10 gl = (GL10) context.getGL();
		
        int[] textures = new int[1];

        gl.glGenTextures(1, textures, 0);
        int error = gl.glGetError();
        if (error != GL10.GL_NO_ERROR) {
        	printGLError(error);
            return;
        }
        
        int texture_id = textures[0];

        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_id);
        // Until the upload, each failed check deletes the new id and recycles the source bitmap
        // before returning.
        error = gl.glGetError();
        if (error != GL10.GL_NO_ERROR) {
        	printGLError(error);
        	gl.glDeleteTextures(1, textures, 0);
        	_bitmap.recycle();
            return;
        }

        // The clamp flag only picks nearest versus linear filtering; wrapping is clamp-to-edge in
        // both cases.
        if (clamp) {
          gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
          gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        } else {
          gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
          gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        }

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,  GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,  GL10.GL_CLAMP_TO_EDGE);
        error = gl.glGetError();
        if (error != GL10.GL_NO_ERROR) {
        	printGLError(error);
        	gl.glDeleteTextures(1, textures, 0);
        	_bitmap.recycle();
            return;
        }

        // Modulate multiplies each texel by the current GL color, so white textures such as the
        // font atlas can be tinted when drawn.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, 
        			 GL10.GL_TEXTURE_ENV_MODE, 
        			 GL10.GL_MODULATE);
        error = gl.glGetError();
        if (error != GL10.GL_NO_ERROR) {
        	printGLError(error);
        	gl.glDeleteTextures(1, textures, 0);
        	_bitmap.recycle();
            return;
        }
        
        // The source size is recorded first; the next two blocks round only the image fields.
        textureWidth = _bitmap.getWidth();
        textureHeight = _bitmap.getHeight();
        imageWidth = textureWidth;
        imageHeight = textureHeight;
        
        //パワー2乗チェック
        if (0 != imageWidth && 0 != (imageWidth & (imageWidth -1)) ){
            int width = 1;
            while(width < imageWidth) {
            	width *= 2;
            }
            imageWidth = width;
        }
        if (0 != imageHeight && 0 != (imageHeight & (imageHeight -1)) ){
            int height = 1;
            while(height < imageHeight) {
            	height *= 2;
            }
            imageHeight = height;
        }
        
        // Source pixels go to the top-left corner of the new bitmap and the rest stays
        // transparent, e.g. a 100x60 image fills 100x60 of a 128x64 texture.
        Bitmap bitmap_pow2 = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        // Using textureWidth as the stride in both calls copies each row at the source width.
        int[] color_array = new int[textureWidth * textureHeight];
        _bitmap.getPixels(color_array,
        				  0,
        				  textureWidth,
        				  0, 
        				  0, 
        				  textureWidth, 
        				  textureHeight);

        bitmap_pow2.setPixels(color_array,
        				     0, 
        				     textureWidth,
        				     0, 
        				     0, 
        				     textureWidth, 
        				     textureHeight);
        
        // The caller's bitmap is recycled here, so it must not be used after load.
        _bitmap.recycle();
        
        // Only level 0 is uploaded; the filters set above use no mipmaps.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap_pow2, 0);
        // An upload error is only logged, and the new id still replaces the old one below.
        error = gl.glGetError();
        if (error != GL10.GL_NO_ERROR) {
        	printGLError(error);
        }
        
        bitmap_pow2.recycle();

        // The old texture is deleted only once the new one exists, so the held id never refers to
        // a deleted texture.
        if (mTextureId != 0) {
        	gl.glDeleteTextures(1, new int[] { mTextureId }, 0);
        }
        mTextureId = texture_id;
	}
	/**
	 * Defaults to linear filtering.
	 */
	public void load(Bitmap _bitmap)
	{
		load(_bitmap, false);
	}	
	/**
	 * Returns null when opening fails, which is logged, or when BitmapFactory cannot decode the
	 * stream; load ignores that null.
	 */
	public Bitmap create(String filename,boolean isAssets) {  
		mFilename = filename;
		sBitmapOptions.inPreferredConfig
		 = Bitmap.Config.ARGB_8888;
		  InputStream fileStream = null;
		  Bitmap bitmap = null;
		  
		  try{
		    // Asset paths are relative to the assets folder, and other paths to the app's private
		    // files directory, joined with a slash.
		    if (isAssets) {
		      fileStream = bigeGLSurfaceView.mContext
		                       .getResources().getAssets()
		                       .open(filename, AssetManager.ACCESS_BUFFER);		    	
		    } else {
		    	String file_name = bigeGLSurfaceView.mContext
		    		       .getFilesDir().toString() + "/" +  filename;
		          fileStream = new FileInputStream(file_name);
		    }
		    bitmap = BitmapFactory.decodeStream(
		                                 fileStream, null, sBitmapOptions);
		  } catch(IOException e) {
		    Log.e("bzTexture",
		          "open error " + e.getMessage());
		  } finally {
		    // The stream is closed in every case, including a failed decode.
		    if (fileStream != null) {
		      try {
		        fileStream.close();
		      } catch(IOException e) {
		      Log.e("bzTexture",
		                   "InputStream.close error: " + e.getMessage());
		      }
		    }
		  }
		    
		  return bitmap;
	}
	
	/**
	 * Row-major: cell (x, y) holds character code x + 16y, e.g. (1, 4) is 65.
	 */
	private int getFontIndex(int x, int y)
    {
	    return x + FONT_SIZE_WIDTH * y;
    }
	
	/**
	 * These getters are valid only after createFontBitmap has run, since it creates the table
	 * entries.
	 */
	public int getFontSizeX(int x,int y) {
		return mFontSizeList[getFontIndex(x,y)].x;
	}
	public int getFontSizeY(int x,int y) {
		return mFontSizeList[getFontIndex(x,y)].y;
	}
	public int getFontPosX(int x,int y) {
		return mFontPosList[getFontIndex(x,y)].x;
	}
	public int getFontPosY(int x,int y) {
		return mFontPosList[getFontIndex(x,y)].y;
	}	
	/**
	 * Font ascent from the last createFontBitmap; Android reports it as a negative offset above
	 * the baseline.
	 */
	private int mAlignHeight;
	public int getAlignHeight() { return mAlignHeight; }
	/**
	 * Measures all 128 codes, derives one uniform cell size from them, fills the position tables
	 * and draws the printable codes into a power-of-two bitmap.
	 */
	public Bitmap createFontBitmap(String fontName, int fontSize) {
		Paint textPaint = new Paint();
        AssetManager assets = bigeGLSurfaceView.mContext.getResources().getAssets();
        // フォントを指定.
      textPaint.setTypeface(fontName.equals("")?
          Typeface.create(Typeface.DEFAULT, Typeface.BOLD):Typeface.createFromAsset(assets, fontName));

        // Glyphs are drawn in opaque white so that the modulate mode set in load can color them.
        textPaint.setTextSize(fontSize);
        textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        
        Rect[] characterRect = new Rect[FONT_CHARACTER_SIZE];

        Point maxSize = new Point();
        Rect rect = new Rect();
        //一文字サイズを取得
        for (int j = 0; j < this.FONT_SIZE_HEIGHT; j++) {
            for (int i = 0; i < this.FONT_SIZE_WIDTH; i++) {
                int k = getFontIndex(i, j);
                // The advance from measureText becomes the character width; the bounds height
                // stored here is later replaced by the row height.
                textPaint.getTextBounds(""+(char)k, 0, 1, rect);
                mFontSizeList[k] = new Point();
    			mFontSizeList[k].x = (int)textPaint.measureText(""+(char)k);
                mFontSizeList[k].y = rect.height();
                
                characterRect[k] = new Rect();
                characterRect[k].left = rect.left;
                characterRect[k].top = rect.top;
                characterRect[k].right = rect.right;
                characterRect[k].bottom = rect.bottom;
                // maxSize.x ends as the widest ink bounds; maxSize.y is overwritten by the metrics
                // below.
                if (rect.width() > maxSize.x) {
                	maxSize.x = rect.width();
                }
                if (rect.height() > maxSize.y) {
                	maxSize.y = rect.height();
                }
            }
        }
        //フォントメトリックスの取得
        Paint.FontMetricsInt  fnt = textPaint.getFontMetricsInt();
        // Ascent is negative, so this adds the leading, ascent and descent magnitudes into one
        // line height, e.g. leading 0, ascent -24, descent 6 gives 30.
        maxSize.y = fnt.leading - fnt.ascent + fnt.descent;
        mAlignHeight = fnt.ascent;        
        
        // Adds a one pixel gap to every cell in both directions.
        maxSize.x += 1;
        maxSize.y += 1;
        //char位置を作成
        for (int j = 0; j < this.FONT_SIZE_HEIGHT; j++) {
            for (int i = 0; i < this.FONT_SIZE_WIDTH; i++) {
                int k = getFontIndex(i, j);
                mFontPosList[k] = new Point();
    			// Cells sit on a fixed pitch, e.g. with maxSize (21, 31) the cell for code 65 at
    			// (1, 4) starts at (21, 124).
    			mFontPosList[k].x = maxSize.x * i;
    			mFontPosList[k].y = maxSize.y * j;
                // Every character reports the same height, the row height without the gap pixel.
                this.mFontSizeList[k].y = maxSize.y - 1;
            }
        }
        
        // e.g. 16 * 21 = 336 rounds up to 512 and 8 * 31 = 248 rounds up to 256.
        int imageWidth = this.FONT_SIZE_WIDTH * maxSize.x;
        int imageHeight = this.FONT_SIZE_HEIGHT * maxSize.y;
        //２のべき乗に
        if (0 != imageWidth && 0 != (imageWidth & (imageWidth -1)) ){
            int width = 1;
            while(width < imageWidth) {
            	width *= 2;
            }
        	imageWidth = width;
        }
        if (0 != imageHeight && 0 != (imageHeight & (imageHeight -1)) ){
            int height = 1;
            while(height < imageHeight) {
            	height *= 2;
            }
            imageHeight = height;
        }

       
  	    Bitmap textImage = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
  	    Canvas cv = new Canvas(textImage);
        for (int j = 0; j < this.FONT_SIZE_HEIGHT; j++) {
            for (int i = 0; i < this.FONT_SIZE_WIDTH; i++) {
                int k = getFontIndex(i, j);
                // Control codes below 0x20 are measured and get a cell but are not drawn, so those
                // cells stay empty.
                if (k < 0x20 || k > 0x7F) {
                  continue;            	
                }
                Point pos = new Point();
                pos.x = mFontPosList[k].x;
                // Subtracting the negative ascent, plus the leading, moves the baseline down from
                // the cell top so glyph tops stay inside the cell.
                pos.y = mFontPosList[k].y - fnt.ascent + fnt.leading;
                cv.drawText(String.valueOf((char)k), pos.x, pos.y, textPaint);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(textImage
                ,0,0
                ,textImage.getWidth()
                ,textImage.getHeight());

        textImage.recycle();
        // The padded cell size is published only after the atlas is built.
        mMaxTextSize = maxSize;
		return bitmap;
	}
	/**
	 * Sets the size fields the same way load does and returns a transparent bitmap of exactly
	 * width x height; load recomputes all four fields from that bitmap.
	 */
	public Bitmap createBitmap(int width, int height) {
        this.imageWidth = width;
        this.textureWidth = width;
        this.imageHeight = height;
        this.textureHeight = height;

        //２のべき乗に
        if (0 != this.imageWidth && 0 != (this.imageWidth & (this.imageWidth -1)) ){
            int w = 1;
            while(w < this.imageWidth) {
                w *= 2;
            }
            this.imageWidth = w;
        }
        if (0 != this.imageHeight && 0 != (this.imageHeight & (this.imageHeight -1)) ){
            int h = 1;
            while(h < this.imageHeight) {
                h *= 2;
            }
            this.imageHeight = h;
        }

        Bitmap textImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap bitmap = Bitmap.createBitmap(textImage
                ,0,0
                ,textImage.getWidth()
                ,textImage.getHeight());
        textImage.recycle();

        return bitmap;		
	}
	/**
	 * Splits on newlines, then breaks each paragraph greedily at the longest prefix that fits in
	 * initWidth pixels; an empty paragraph adds no line, and a paragraph stops early if not even
	 * one character fits.
	 */
	private List<String> spliceText(Paint paint, String text, int initWidth) {
        String[] paragraphs = text.split("\n");
        List<String> linesList = new ArrayList<String>();
        for (int i = 0; i < paragraphs.length; i++) {
            String remainingText = paragraphs[i];
            int lineWidth;
            while ((lineWidth = paint.breakText(remainingText, true, initWidth,
                    null)) > 0) {
                linesList.add(remainingText.substring(0, lineWidth));
                remainingText = remainingText.substring(lineWidth);
            }
        }
        return linesList;
    }
	
	/**
	 * Renders wrapped white text into a width x height bitmap and uploads it with linear
	 * filtering; lines that run past height fall outside the bitmap.
	 */
	public void initText(String fontPath, int textSize,
			String _text,int width,int height,int type) {
        AssetManager assets = bigeGLSurfaceView.mContext.getResources().getAssets();
        Typeface typeface;
        if (fontPath.equals("")) {
        	typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else {
        	// A font asset that cannot be loaded falls back to the bold default typeface.
        	try {
        		typeface = Typeface.createFromAsset(assets, fontPath);
        	} catch( Exception e ) {
        		e.printStackTrace();
        		typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        	}        	
        }

        Bitmap textImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(textImage);
        
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        if ((type&ALIGN_LEFT)!= 0){
        	alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if ((type&ALIGN_RIGHT)!= 0){
        	alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }  else if ((type&ALIGN_CENTER)!= 0){
        	alignment = Layout.Alignment.ALIGN_CENTER;
        }
        // Wraps at width with single line spacing, no extra spacing and no font padding.
        StaticLayout layout = new StaticLayout(_text,
        					textPaint,
        					width,
        					alignment,
        					1.0f,
        					0,
        					false);        
        cv.translate(0,0);
        layout.draw(cv);
 		   
        Bitmap bitmap
 	     	= Bitmap.createBitmap(
 	     		textImage,
 	     		0, 0,
 	     		textImage.getWidth(),
 	     		textImage.getHeight());
        
        textImage.recycle();
        
        load(bitmap);        
	}
	
	/**
	 * Creates a square texture that is at least 8 pixels wide and checks that it can serve as a
	 * framebuffer color attachment, on a framebuffer that is deleted again.
	 */
	public void initRenderTexture(int width, int height) {
		 // Only changes the name used in error logs.
		 mFilename = "renderTexture";
		 // The older texture is deleted and the id reset to 0 first, so a failed load leaves 0.
		 int oldTextureId = mTextureId;
		 mTextureId = 0;
		 	int[] frameBuffer = new int[1];
	    	//GL取得//
	    	EGL10 egl = (EGL10) EGLContext.getEGL();
	    	EGLContext context = egl.eglGetCurrentContext();
	    	GL10 gl10 = (GL10) context.getGL();
	    	if (oldTextureId != 0) {
	    		gl10.glDeleteTextures(1, new int[] { oldTextureId }, 0);
	    	}
	    	// The cast requires the GL object to implement the OES framebuffer extension pack.
	    	GL11ExtensionPack gl = (GL11ExtensionPack) gl10;
	    	
	    	//フレームバッファ
	        int[] oldFrame = new int[1];
	        // The current binding is saved so it can be restored once the attachment has been
	        // checked, whatever the result.
	        gl.glGetIntegerv( GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, oldFrame, 0 );
	        int error = gl10.glGetError();
	        if (error != GL10.GL_NO_ERROR) {
	        	// The numeric tags 0 to 4 in the log mark which step failed.
	        	Log.e("bzTexture","0");
	        	printGLError(error);
	            return;
	        }

	        
        	// Smallest power of two from 8 up that covers both sides, e.g. 300x200 gives 512x512.
        	int texSize = 8;
        	while( texSize < width || texSize < height ) {
        		texSize *= 2;
        	}
	        
	        // load installs a blank texture as mTextureId, and that texture is what gets attached
	        // below.
	        load(Bitmap.createBitmap(texSize, texSize, Bitmap.Config.ARGB_8888));
	        
	        gl.glGenFramebuffersOES(1, frameBuffer, 0);
	        error = gl10.glGetError();
	        if (error != GL10.GL_NO_ERROR) {
	        	Log.e("bzTexture","1");
	        	printGLError(error);
	            return;
	        }
	        gl.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, frameBuffer[0]);
	        error = gl10.glGetError();
	        if (error != GL10.GL_NO_ERROR) {
	        	Log.e("bzTexture","2");
	        	printGLError(error);
	            return;
	        }
	        
	        // attach texture to the frame buffer
	        gl.glFramebufferTexture2DOES(
	        		GL11ExtensionPack.GL_FRAMEBUFFER_OES, 
	        		GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES,
	        		GL10.GL_TEXTURE_2D, mTextureId, 0);
	        // On an incomplete framebuffer the old binding is restored and the test framebuffer
	        // deleted, while the texture is kept.
	        int status = gl.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
	        if( GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES !=  status ) {
    			Log.e("bzTexture","3");
    			Log.e("bzTexture","glCheckFramebufferStatusOES" + String.valueOf(status));
	        	gl.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, oldFrame[0]);
	        	gl.glDeleteFramebuffersOES(1, frameBuffer, 0);
	        	return;
	        }
	        
	        gl.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, oldFrame[0]);
	        error = gl10.glGetError();
	        if (error != GL10.GL_NO_ERROR) {
	        	Log.e("bzTexture","4");
	        	printGLError(error);
	        }
	        // The framebuffer served only for the check.
	        gl.glDeleteFramebuffersOES(1, frameBuffer, 0);
	}
}

/*
 * Reads files packaged in the app's assets through one AssetManager. isExistAssetFile tests for a
 * file by trying to open it, and getFileData reads a whole asset into memory. getFileData also
 * records the length it read in fileSize, which getFileSize returns afterwards, so the size
 * belongs to the most recent getFileData call on the same instance.
 */
package com.bz.bige;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class bzAndroidFile {
    private AssetManager mAm;
    /**
     * Starts at -1, and getFileData sets it back to -1 before each read, so it only holds a length
     * once a read has finished.
     */
    private int fileSize = -1;
    public bzAndroidFile(AssetManager am)   {
        mAm = am;
    }

    public boolean isExistAssetFile(String fileName) {
        // Any failure to open, not just a missing file, makes this return false, and the finally
        // block closes a stream that did open.
        InputStream is = null;
        try {
            is = mAm.open(fileName);
            return true;
        } catch(final Exception e)  {
            return false;
        } finally {
            try {
                if( is != null )
                    is.close();
            } catch(IOException e)  {
                Log.e( "bzAndroidFile", "loadTexture::InputStream.close error: " + e.getMessage() );
            }
        }
    }

    public byte[] getFileData(String fileName) {
        InputStream is = null;
        try {

            is = mAm.open(fileName, AssetManager.ACCESS_BUFFER);

            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                fileSize = -1;
                // Copies 1024 bytes at a time until read returns -1 at end of stream. For example,
                // a 2500-byte asset takes three reads of 1024, 1024 and 452 bytes.
                while (true) {
                    int bytesRead = is.read(buffer);
                    if (bytesRead < 0) {
                        break;
                    }
                    os.write(buffer, 0, bytesRead);
                }
                byte[] bytes = os.toByteArray();
                fileSize = bytes.length;
                return bytes;
            } catch(IOException e)    {
                Log.e( "bzAndroidFile", "open error " + e.getMessage() );
            }
        } catch(IOException e) {
            Log.e( "bzAndroidFile", "open error " + e.getMessage() );
        } finally {
            try {
                if( is != null )
                    is.close();
            } catch(IOException e)  {
                Log.e( "bzAndroidFile", "loadTexture::InputStream.close error: " + e.getMessage() );
            }
        }
        // Reached only when opening or reading threw, so callers get null rather than partial
        // data.
        return null;
    }

    public int getFileSize() {
        return fileSize;
    }
}

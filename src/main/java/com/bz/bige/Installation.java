/*
 * Returns an id that stays fixed while the files directory keeps its INSTALLATION file. The first
 * call writes a random UUID there, and every call reads the whole file back. The method is
 * synchronized so two first calls cannot both write. Any I/O failure is rethrown as an unchecked
 * RuntimeException.
 */
package com.bz.bige;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * One random id per installation, kept in a file in the files directory.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";

    public static synchronized String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            // Once the file exists it is never rewritten, so the id changes only when the file is
            // deleted.
            if (!installation.exists()) {
                FileOutputStream out = new FileOutputStream(installation);
                out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                out.close();
            }
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Strings are stored as UTF-8 text and storages as Java-serialized objects, optionally gzipped,
 * all in the app's private files directory. loadStorage checks for the file first and falls back
 * to a fresh instance, so callers get an object on first run or after a bad read. A name must be
 * saved and loaded with the same compressed flag. I/O failures are logged through CoreLog, not
 * thrown.
 */
package com.eltenix.core.utils;

import android.content.Context;

import com.eltenix.core.logic.UserData;
import com.eltenix.core.utils.log.CoreLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Keeps the SDK's state as serialized objects and strings in the app's files, a file each name.
 */
public class IOUtils {

    public static void saveString(Context context, String name, String value) {
        try {
            // MODE_PRIVATE without append replaces any earlier contents of the file.
            OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(value.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            CoreLog.e("ElteNix", "", e);
        }
    }

    /**
     * Takes a File rather than a name. A missing file raises FileNotFoundException, an
     * IOException, so the result is null.
     */
    public static String loadString(File file) {
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, which stops the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            CoreLog.e("ElteNix", "", e);
            return null;
        }
    }

    /**
     * The object stored under name, or a new one from the type's no-argument constructor when nothing readable is
     * stored; compressed tells whether the file is gzipped.
     */
    public static <T> T loadStorage(Context context, Class<T> type, String name, boolean compressed) {
        if (isStorageExist(context, name)) {
            try {
                InputStream in = context.openFileInput(name);
                ObjectInputStream objects = new ObjectInputStream(compressed ? new GZIPInputStream(in) : in);
                T storage = type.cast(objects.readObject());
                objects.close();
                return storage;
            } catch (Exception e) {
                CoreLog.e("ElteNix", "Could not load " + name, e);
            }
        }
        try {
            // Needs an accessible no-argument constructor; otherwise null is returned.
            return type.newInstance();
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
            return null;
        }
    }

    public static void saveStorage(Context context, Object storage, String name, boolean compressed) {
        try {
            OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            ObjectOutputStream objects = new ObjectOutputStream(compressed ? new GZIPOutputStream(out) : out);
            objects.writeObject(storage);
            // Closing finishes the gzip trailer; without it a compressed file would be left
            // truncated.
            objects.close();
        } catch (IOException e) {
            CoreLog.e("ElteNix", "Could not save " + name, e);
        }
    }

    public static boolean isStorageExist(Context context, String name) {
        // getFileStreamPath resolves the name inside the same directory that openFileOutput writes
        // to.
        return context.getFileStreamPath(name).exists();
    }

    /**
     * The user data that earlier versions kept alone.
     */
    public static UserData loadDataStorage(Context context) {
        // Gzipped, under the name UserData.TAG.
        return loadStorage(context, UserData.class, UserData.TAG, true);
    }

    public static void deleteStorage(Context context, String name) {
        // The boolean result is ignored, so deleting a missing file is silent.
        context.deleteFile(name);
    }
}

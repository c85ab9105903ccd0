/*
 * Saves one Java-serialized object to a file in the app's private storage and reads it back by the
 * same file name. The caller casts the result of loadObject back to the type it saved.
 */
package com.valrilia.www.helpers;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectFileStore {
    public static void saveObject(Context context, String filename, Object object) throws IOException {
        // MODE_PRIVATE creates the file or replaces an existing one of that name, so each save
        // overwrites the last object instead of appending.
        FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(object);
        oos.close();
        fos.close();
    }

    public static Object loadObject(Context context, String filename) throws IOException, ClassNotFoundException {
        // Both streams close when the block ends, even if readObject throws.
        try (FileInputStream fis = context.openFileInput(filename);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            return ois.readObject();
        }
    }

}

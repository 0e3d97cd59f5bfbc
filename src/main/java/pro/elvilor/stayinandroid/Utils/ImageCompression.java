package pro.elvilor.stayinandroid.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompression {

    private static final int MAX_SIDE = 1024;

    private final Context context;

    public ImageCompression(Context context) {
        this.context = context;
    }

    /**
     * Scales the image down by powers of two until its longer side is at most 1024 px and saves it
     * as a JPEG in the app's files dir. Returns the input path when it cannot be decoded or saved.
     */
    public String compressImage(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int longerSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longerSide / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return filePath;
        }
        File compressed = new File(context.getFilesDir(), "compressed_" + new File(filePath).getName());
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return filePath;
        }
        return compressed.getAbsolutePath();
    }
}

package com.priterel.carpoold.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;

import com.priterel.carpoold.UserUtil.UtilImgTask;

import java.io.FileOutputStream;
import java.io.IOException;

/** Shows a picked or taken photo in an ImageView: scaled down, turned upright by its EXIF orientation. */
public class SetImage {
    private static final int MAX_SIDE = 480;

    public void setAlbumImageDrawble(String path, ImageView iv) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        op.inSampleSize = 1;
        while (Math.max(op.outWidth, op.outHeight) / (op.inSampleSize * 2) >= MAX_SIDE) op.inSampleSize *= 2;
        op.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, op);
        if (bitmap == null) return;
        int degrees = UtilImgTask.getImageOrientation(path);
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        iv.setImageBitmap(bitmap);
    }

    /** Shows the camera's bitmap and, when a path is given, writes it there as a JPEG. */
    public void setCameraImageDrawable(Bitmap bitmap, ImageView iv, String path) {
        iv.setImageBitmap(bitmap);
        if (path == null) return;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("SetImage", path, e);
        }
    }
}

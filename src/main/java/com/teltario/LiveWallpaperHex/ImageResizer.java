package com.teltario.LiveWallpaperHex;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
Image Resizer class
 */
public class ImageResizer {

     /*
    Singleton
     */
    private static ImageResizer instance;

    private ImageResizer() {
    }

    public static ImageResizer getInstance() {
        if (instance == null) {
            instance = new ImageResizer();
        }
        return instance;
    }

    // Compress rate
    private final int compress = MyConstants.COMPRESSED_IMAGE_QUALITY;

    /*
    Resize image.
    - Resize proportionally, then cut from center to fit the requested width / height (in memory, no save)
    - If the resized image is smaller than the requested size it is returned uncropped
     */
    public Bitmap cropAndResizeImage(Bitmap src_image, int new_width, int new_height) {

        int width = src_image.getWidth();
        int height = src_image.getHeight();

        // Images wider than tall take this branch: the height is matched first and the surplus
        // width is cut from both sides.
        if (height < width) {
            Log.i("TAG", "cropAndResizeImage: portrait w " + width + ",h" + height);
            /* - resize new image proportional to the requested height first
             - if new image width is bigger then crop width (screen width) - in memory (no save) */


            float ratio = (float) width / height;

            // new width is relative to the requested height
            float new_img_width = new_height * ratio;

            Log.i("TAG", "cropAndResizeImage: original image ratio is " + ratio + "  new image width will be " + new_img_width);
            Bitmap cache_img = getResizedBitmap(src_image, (int) new_img_width, new_height);
            Log.i("TAG", "cropAndResizeImage: image resized to " + cache_img.getWidth() + "X" + cache_img.getHeight());
            // get current image size
            int image_width = cache_img.getWidth(); // will be new width
            // if image bigger then crop or equal then width perform trim / cut
            if (image_width >= new_width) {
                // Centered horizontal crop. For example, 4000x3000 to 1080x1920 gives ratio 1.333
                // and a resized width of 2560, so the offset is (2560-1080)/2 = 740.
                int crop_offset = (image_width - new_width) / 2;
                cache_img = Bitmap.createBitmap(cache_img, crop_offset, 0, new_width, new_height);
                Log.i("TAG", "cropAndResizeImage: cropped returned image size is " + cache_img.getWidth() + "X" + cache_img.getHeight());
                // return cropped image, since larger or equal to screen w/h
                return cache_img;
            } else {
                Log.i("TAG", "cropAndResizeImage: no crop returned image size is " + cache_img.getWidth() + "X" + cache_img.getHeight());
                // The result can be narrower than new_width here, so callers cannot rely on
                // getting exactly the requested size.
                return cache_img; // return not cropped, since smaller then screen w/h
            }

        } else {
            Log.i("TAG", "cropAndResizeImage: portrait w " + width + ",h" + height);
            /* - resize new image proportional first
             - if new image width is bigger then crop width (screen width) - in memory (no save)
             - if new height is bigger then crop height (screen height) - in memory (no save) */


            float ratio = (float) height / width;

            // new height is relative to the requested width
            float new_img_height = new_width * ratio;

            Bitmap cache_img;
            // too short for the screen: resize to the requested height and cut the width instead
            if (new_img_height < new_height) {
                // Here width/height > new_width/new_height, so a width scaled to new_height is at
                // least new_width and the crop below stays in bounds. For example, 1000x1200 to
                // 1080x1920 gives 1296 < 1920, a resize to 1600x1920 and an offset of 260.
                cache_img = getResizedBitmap(src_image, (int) (new_height * ((float) width / height)), new_height);
                int crop_offset = (cache_img.getWidth() - new_width) / 2;
                Log.w("TAG", "cropAndResizeImage: portrait " + crop_offset);
                cache_img = Bitmap.createBitmap(cache_img, crop_offset, 0, new_width, new_height); // cut
                Log.i("TAG", "cropAndResizeImage: cropped returned image size is " + cache_img.getWidth() + "X" + cache_img.getHeight());
                return cache_img;
            }

            Log.i("TAG", "cropAndResizeImage: original image ratio is " + ratio + "  new image height will be " + new_img_height);
            cache_img = getResizedBitmap(src_image, new_width, (int) new_img_height);
            Log.i("TAG", "cropAndResizeImage: image resized to " + cache_img.getWidth() + "X" + cache_img.getHeight());
            // get current image size
            int image_height = cache_img.getHeight(); // will be new height
            if (image_height >= new_height) {
                // Centered vertical crop. For example, 1000x3000 to 1080x1920 resizes to
                // 1080x3240, so the offset is 660.
                int crop_offset = (image_height - new_height) / 2;
                Log.w("TAG", "cropAndResizeImage: portrait " + crop_offset);
                cache_img = Bitmap.createBitmap(cache_img, 0, crop_offset, new_width, new_height); // cut
                Log.i("TAG", "cropAndResizeImage: cropped returned image size is " + cache_img.getWidth() + "X" + cache_img.getHeight());
                // return cropped image, since larger or equal to screen w/h
                return cache_img;
            } else {
                Log.i("TAG", "cropAndResizeImage: no crop returned image size is " + cache_img.getWidth() + "X" + cache_img.getHeight());
                return cache_img; // return not cropped, since smaller then screen w/h
            }
        }


    }

    /**
     * Scales each axis on its own to exactly the given size, without keeping the aspect ratio and
     * without filtering.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
    }


    /**
     * Expects outWidth and outHeight already filled in by a bounds-only decode.
     */
    private int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {


            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;

        // Cap the decoded pixel count at twice the requested pixel count
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Grows the factor one step at a time until the decoded pixel count fits the cap. For
        // example, 4000x3000 with a request of 1000x1000 gives min(3, 4) = 3, and 12e6/9 = 1.33e6
        // is within the 2e6 cap, so 3 is kept.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }


    // Return absolute file path
    private String getRealPathFromURI(Context context, String contentUri) {
        Uri u = Uri.parse(contentUri);
        Cursor cursor = context.getContentResolver().query(u, null, null, null, null);
        if (cursor == null) {
            // With no cursor from the resolver, the path part of the URI itself is returned.
            return u.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    // Return new file name for caching
    private String getFilename(Context context) {

        // Generate timestamped name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name has a resolution of one second, so two calls within the same second give the
        // same path.
        File dir_cache = new File(context.getCacheDir().getPath(), "resizingimagescach");

        // Create cache dir if missing
        if (!dir_cache.exists()) {
            dir_cache.mkdirs();
        }
        return dir_cache.getAbsolutePath() + "/" + "IMG_" + timeStamp + ".jpg";

    }
}

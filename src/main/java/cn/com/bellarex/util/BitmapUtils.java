package cn.com.bellarex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;

import cn.com.bellarex.launcher.util.LauncherQueries;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 类描述：BitmapUtils
 */
public class BitmapUtils {
    public static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * decodeFile
     * 
     * @param file
     * @return Bitmap
     */
    public static Bitmap decodeFile(String file) {
        return decodeFile(file, new Options());
    }

    /**
     * decodeFile
     * 
     * @param file
     * @param opts
     * @return Bitmap
     */
    public static Bitmap decodeFile(String file, Options opts) {
        Bitmap bitmap = null;
        // inPurgeable is set on the caller's Options object too, so a passed-in Options is
        // modified.
        opts.inPurgeable = true;
        byte[] imageData = null;
        File imageFile = new File(file);
        if (imageFile.exists() && imageFile.length() > 0) {
            imageData = readBytes(new File(file));
        }
        if (imageData != null) {
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);
        }

        // 通过decodeByteArray()转换的Bitmap如果为空
        if (bitmap == null) {
            // When reading the bytes or decoding them fails, the file is decoded again straight
            // from its path as a fallback.
            bitmap = BitmapFactory.decodeFile(file, opts);
        }

        return bitmap;
    }

    /**
     * 根据File得到byte数组
     * 
     * @param file
     * @return byte[]
     */
    private static byte[] readBytes(File file) {
        ByteArrayOutputStream baos = null;
        FileInputStream fis = null;
        byte[] bytes = null;
        try {
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream(4096);
            byte[] buffer = new byte[4096];
            int c;
            while (true) {
                c = fis.read(buffer);
                if (c == -1) {
                    break;
                }
                baos.write(buffer, 0, c);
            }
            baos.close();
            fis.close();
            bytes = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * Calculate an inSampleSize for use in a
     * {@link BitmapFactory.Options} object when decoding bitmaps using the
     * decode* methods from {@link BitmapFactory}.
     * 
     * @param options
     *            An options object with out* params already populated (run
     *            through a decode* method with inJustDecodeBounds==true
     * @param reqWidth
     *            The requested width of the resulting bitmap
     * @param reqHeight
     *            The requested height of the resulting bitmap
     * @return The value to be used for inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        /*
         * 一般解析图片，都是设置为解析图片大小的一半，所以处理极长宽比的图片，会因为采样时，按照1/2去解析，而变成长宽极小，解析失败
         * 因此，这里加个判断，如果是极长宽比的图片，传入的长宽就相应扩展
         */
        if (width * 6 < height && height > 4000) {// 长宽之比>6，专门处理这种图片
            reqWidth = 500;
            reqHeight = 500;
        }

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize)

            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down
            // further
            final float totalReqestsPixelsSize = reqWidth * reqHeight * 2;

            // Sampling grows until the pixel count is at most twice the requested area; for
            // 4000x3000 at 500x500, 12,000,000 / n² must be at most 500,000, so n becomes 5.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqestsPixelsSize) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledFile(String file, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final Options options = new Options();
        options.inJustDecodeBounds = true;
        // RGB_565 每个像素点占2字节，能减少图片占用的内存资源
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(file, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * 
     * 根据屏幕宽度缩放图片
     * 
     * @return
     */
    public static Bitmap adjustForScreen(Bitmap bitmap, int screenWidth, int screenHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 缩放基数
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        // 480*800、480*854、600*1024、540*960
        if (screenWidth >= 480 && screenWidth < 720) {
            Matrix matrix = new Matrix();
            matrix.postScale(0.75f * scaleX, 0.75f * scaleY);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        // 720*1280
        else if (screenWidth >= 720 && screenWidth < 1080) {
        }
        // 1080*1800
        else if (screenWidth >= 1080) {
            Matrix matrix = new Matrix();
            matrix.postScale(1.5f * scaleX, 1.5f * scaleY);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return bitmap;
    }

    /**
     * 解码
     **/
    public static Bitmap decodeSampledCached(String fileName, int reqWidth, int reqHeight) {
        // The text "null" is treated the same as a null name and gives no bitmap.
        if (fileName == null || fileName.equals("null")) {
            return null;
        }

        String path = LauncherQueries.queryPath(fileName);
        return decodeSampledFile(path, reqWidth, reqHeight);
    }

}

/*
 * Static helpers that decode, downsample, rotate, crop, round, compress and save Android bitmaps,
 * mostly from image files on disk. The file-loading paths first decode only the bounds, pick an
 * inSampleSize, then decode again from the same file descriptor, correct rotation from the EXIF
 * orientation tag, and hand the bitmap to saveBitmapWithQuality or compressToBytesWithQuality.
 * Thumbnails go through loadBitmapScaled, which may use a JPEG's embedded EXIF thumbnail, and then
 * through cropCenter and fitBitmapToSize. Several helpers recycle the bitmap passed in, so callers
 * must not reuse an input after handing it over. Most failures are caught and returned as null or
 * false.
 */
package cn.com.bellarex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.com.bellarex.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils2 {
	
	/**
	 * 判断是否是JPEG类型文件
	 * @param path
	 * @return 是,返回{@code true};否,返回{@code false}
	 */
	public static boolean isJpeg(String path) {
		// A null or empty path gives false; the test compares only the extension,
		// case-insensitively, and never reads the file's bytes.
		if (!TextUtils.isEmpty(path)) {
			String ext = FileUtils.getExtension(path);
			return "jpg".equalsIgnoreCase(ext)
					|| "jpeg".equalsIgnoreCase(ext)
					|| "jpe".equalsIgnoreCase(ext);
		} else {
			return false;
		}
	}
	
	/**
	 * 判断是否是PNG类型文件
	 * @param path
	 * @return 是,返回{@code true};否,返回{@code false}
	 */
	public static boolean isPng(String path) {
		if (!TextUtils.isEmpty(path)) {
			String ext = FileUtils.getExtension(path);
			return "png".equalsIgnoreCase(ext);
		} else {
			return false;
		}
	}
    
	/**
	 * 获取Intent中携带的图片的路径
	 * @param context
	 * @param intent
	 * @return
	 */
    public static String getImagePathFromIntent(Context context, Intent intent) {
        // For ACTION_SEND with EXTRA_STREAM, content URIs are resolved through the MediaStore DATA
        // column and file URIs give their path directly, while any other scheme leaves null.
        String path = null;
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action) && intent.hasExtra(Intent.EXTRA_STREAM)) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                        path = queryDataPath(context, uri);
                    } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                        path = uri.getPath();
                    }
                }
            } else {
                Uri data = intent.getData();
                // Only content URIs are resolved here, so a file: URI in the intent data yields
                // null on this branch.
                path = queryDataPath(context, data);
            }
        }
        return path;
    }
    
    private static String queryDataPath(Context context, Uri uri) {
        // Returns null for a null or non-content URI, a null or empty cursor, or a provider
        // without the DATA column (index -1).
        String path = null;
        if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor c = context.getContentResolver().query(uri, new String[] {
                MediaStore.Images.ImageColumns.DATA
            }, null, null, null);
            try {
                if (c != null && c.moveToFirst()) {
                    int index = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index >= 0) {
                        path = c.getString(index);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return path;
    }

    
	/**
	 * 压缩图片
	 * @param source 要压缩的文件(源文件)
	 * @param dest  压缩后的文件目的文件
	 * @return
	 */
	public static boolean compressFile(File source, File dest) {
		boolean result = false;
		// A missing source or a null dest leaves the result false without touching the file
		// system.
		if (source != null && source.exists()) {
			if (dest != null) {
				FileInputStream fis = null;
				try {
					// Files of at most 512000 bytes that are already JPEG or PNG by extension are
					// copied unchanged; larger files and other extensions are decoded downsampled
					// and re-encoded.
					if (512000L >= source.length()
							&& (isJpeg(source.getAbsolutePath()) || isPng(source
									.getAbsolutePath()))) {
						result = FileUtils.copyFile(source, dest);
					} else {
						// Anything not named as JPEG is written as PNG, a lossless format that
						// ignores the quality value of 0.
						CompressFormat format = CompressFormat.PNG;
						int quality = 0;
						if (isJpeg(source.getAbsolutePath())) {
							format = CompressFormat.JPEG;
							quality = 85;
						}
						final BitmapFactory.Options opts = new BitmapFactory.Options();
				        opts.inJustDecodeBounds = true; // 只解码width/height等信息
				        fis = new FileInputStream(source.getAbsolutePath());
						FileDescriptor fd = fis.getFD();
				        // BitmapFactory leaves the descriptor's position unchanged, which is why
				        // the same fd can be decoded a second time below.
				        BitmapFactory.decodeFileDescriptor(fd, null, opts);
				        opts.inJustDecodeBounds = false;
				        
				        //设置压缩比例
				        int scale = (int)(source.length() / 204800L);
						// Files under 204800 bytes give 0, which is clamped to 1 (no
						// downsampling).
						opts.inSampleSize = scale > 0 ? scale : 1;	
						Bitmap bm = BitmapFactory.decodeFileDescriptor(fd, null, opts);

						// A failed decode leaves the result false; an EXIF read error from
						// correctOrientationInPlace is caught below and also gives false.
						if (bm != null) {
							result = saveBitmapWithQuality(correctOrientationInPlace(source.getAbsolutePath(),bm), format,
									quality, dest);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 加载本地图片
	 * @param file
	 * @return
	 */
	public static Bitmap loadBitmap(File file) {
        Bitmap bm = null;
        FileInputStream fis = null;
        if (file != null && file.exists()) {
			try {
				// The format and quality are used only on the downsampling branch, where the
				// decoded bitmap is re-encoded to bytes and decoded again.
				CompressFormat format = CompressFormat.PNG;
				int quality = 0;
				// Small JPEG or PNG files are decoded at full size; other files are downsampled so
				// the longer side lands near 720 pixels, or 1024 for JPEG.
				if (512000L >= file.length()
						&& (isJpeg(file.getAbsolutePath()) || isPng(file
								.getAbsolutePath()))) {
					// decodeFile may return null; correctOrientation passes null through
					// unchanged, and the fallback after the try block then takes over.
					bm = BitmapFactory.decodeFile(file.getAbsolutePath());
					// 纠正方向
					bm = correctOrientation(file.getAbsolutePath(), bm);
				} else {
					int targetWidth = 720;
					if (isJpeg(file.getAbsolutePath())) {
						format = CompressFormat.JPEG;
						quality = 85;
						targetWidth = 1024;
					}
					final BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					fis = new FileInputStream(file.getAbsolutePath());
					FileDescriptor fd = fis.getFD();
					BitmapFactory.decodeFileDescriptor(fd, null, opts);
					opts.inJustDecodeBounds = false;

					// Example: a 4000x3000 JPEG has length 4000, and 4000 / 1024 = 3.9 truncates
					// to 3, so inSampleSize is 3.
					int length = Math.max(opts.outWidth, opts.outHeight);
					int scale = (int) (length / (float) targetWidth);
					// Images whose longer side is below the target give 0, which is clamped to 1.
					opts.inSampleSize = scale <= 0 ? 1 : scale;
					 // If the decode returns null, compressToBytesWithQuality returns null and bm
					 // stays null.
					 byte[] bytes = compressToBytesWithQuality(BitmapFactory.decodeFileDescriptor(fd, null, opts), format, quality);
					 if (bytes != null) {
						bm = BitmapFactory.decodeByteArray(bytes, 0,
								bytes.length);
						// 纠正方向
						bm = correctOrientation(file.getAbsolutePath(), bm);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Any path that leaves bm null, including caught IOException or OutOfMemoryError,
			// falls back to the smaller 320-pixel decode of loadBitmapScaled.
			if (bm == null) {
				bm = loadBitmapScaled(file.getAbsolutePath(), 1);
			}
		}
        return bm;
	}

	/**
	 * 生成缩略图并保存
	 * @param source
	 * @param dest
	 * @return
	 */
	public static boolean saveThumbnail(File source, File dest) {
		boolean result = false;
		if (source != null && source.exists()) {
			if (dest != null) {
				CompressFormat format = CompressFormat.PNG;
				int quality = 0;
				// JPEG sources are saved as JPEG at quality 90 and all others as PNG.
				if (isJpeg(source.getAbsolutePath())) {
					format = CompressFormat.JPEG;
					quality = 90;
				}
				// Size 3 makes loadBitmapScaled return a 128x128 center crop; a null result makes
				// saveBitmapWithQuality return false.
				Bitmap bm = loadBitmapScaled(source.getAbsolutePath(), 3);
				result = saveBitmapWithQuality(bm, format, quality, dest);
			}
		}
		return result;
	}

	/**
	 * 保存bitmap到文件中,
	 * 
	 * @param bitmap
	 * @param format
	 * @param file
	 * @return 是否成功
	 */
	public static boolean saveBitmap(Bitmap bitmap,
			Bitmap.CompressFormat format, File file) {
		return saveBitmapWithQuality(bitmap, format, 100, file);
	}

	/**
	 * 保存bitmap到文件中,
	 * 
	 * @param bitmap
	 * @param format
	 * @param quality
	 * @param file
	 * @return 是否成功
	 */
	public static boolean saveBitmapWithQuality(Bitmap bitmap,
			Bitmap.CompressFormat format, int quality, File file) {
		// Returns false for a null file or a null or recycled bitmap; an existing file is
		// overwritten because FileOutputStream truncates it.
		boolean result = false;
		FileOutputStream fos = null;

		if (file != null && bitmap != null && !bitmap.isRecycled()) {
			try {
				if (!file.exists()) {
					// Missing parent directories are created from the canonical path, so relative
					// paths resolve against the working directory.
					String path = file.getCanonicalPath();
					if (path.lastIndexOf(File.separator) >= 0) {
						File outDir = new File(path.substring(0,
								path.lastIndexOf(File.separator)));
						if (!outDir.exists()) {
							outDir.mkdirs();
						}
					}
					file.createNewFile();
				}
				// The failures of mkdirs and createNewFile are not checked directly; this exists
				// test is what stops writing when the file could not be created.
				if (file.exists()) {
					fos = new FileOutputStream(file);
					// The result is compress's own return value, so an encoder failure gives false
					// even though the file now exists.
					result = bitmap.compress(format, quality, fos);
					fos.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * 压缩图片bitmap为字节流
	 * 
	 * @param bitmap
	 * @param format
	 * @return
	 */
	public static byte[] compressToBytes(Bitmap bitmap,
			Bitmap.CompressFormat format) {

		return compressToBytesWithQuality(bitmap, format, 100);

	}

	public static byte[] compressToBytesWithQuality(Bitmap bitmap,
			Bitmap.CompressFormat format, int quality) {
		// Returns null for a null bitmap or when an exception is thrown before toByteArray; the
		// boolean from compress is ignored, so a failed encode can still return an empty array.
		byte[] result = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				bitmap.compress(format, quality, baos);
				baos.flush();
				result = baos.toByteArray();
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * 缩放图片
	 * 
	 * @param path
	 * @return null means file not found or failed to load
	 *         该方法得类型为图片类型的文件，而且只读
	 */
	public static Bitmap loadBitmapScaled(String path, int size) {
		Bitmap scaledBitmap = null;
		FileInputStream fis = null;
		// Size 1 targets a 320-pixel side and at most 196608 pixels (for example 512x384); every
		// other size targets 128 pixels and 180*180 = 32400 pixels.
		boolean useLargeScale = size == 1;
		int targetWidth = useLargeScale ? 320 : 128;
		
		int maxNumOfPixels = useLargeScale ? 196608 : 180 * 180;
		// JPEG files first try the EXIF-aware decode; a null there, or any other file type, falls
		// through to a plain two-pass decode.
		if (isJpeg(path)) {
			scaledBitmap = decodeSampledWithExif(path, targetWidth,
					maxNumOfPixels);
		}

		if (scaledBitmap == null) {
			try {
				fis = new FileInputStream(path);
				FileDescriptor fd = fis.getFD();
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd, null, options);
				// A missing file (FileNotFoundException) or unreadable bounds (width or height -1)
				// returns null.
				if (options.mCancel || options.outWidth == -1
						|| options.outHeight == -1) {
					return null;
				}
				options.inSampleSize = calculateSampleSize(options, targetWidth,
						maxNumOfPixels);
				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				scaledBitmap = BitmapFactory.decodeFileDescriptor(fd, null,
						options);
			} catch (IOException e) {
				Log.e("ImageUtil", "", e);
				return null;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Only size 3 is center-cropped to 128x128; the recycle flag 2 frees the sampled bitmap
		// once a cropped copy exists.
		if (size == 3) {
			scaledBitmap = cropCenter(scaledBitmap, 128, 128, 2);
		}
		return scaledBitmap;
	}

	/**
	 * 缩放
	 * 
	 * @param bitmap
	 * @param width
	 * @param height
	 * @param recycle
	 * @return
	 */
	public static Bitmap cropCenter(Bitmap bitmap, int width, int height,
			int recycle) {
		if (bitmap == null) {
			return null;
		}
		// A portrait bitmap is scaled so its width matches, otherwise so its height matches;
		// fitBitmapToSize recomputes the scale from the aspect ratios and replaces or drops this
		// matrix.
		float scale = bitmap.getWidth() < bitmap.getHeight() ? (float) width
				/ bitmap.getWidth() : (float) height / bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Bit 1 forces the scale-and-crop path in fitBitmapToSize; the caller's bit 2 decides
		// whether the input is recycled.
		return fitBitmapToSize(matrix, bitmap, width, height, recycle | 1);
	}

	/**
	 * calculate sample size
	 * 
	 * @param options
	 * @param targetWidth
	 * @param maxNumOfPixels
	 * @return 计算得到的sampleSize
	 */
	private static int calculateSampleSize(Options options, int targetWidth,
			int maxNumOfPixels) {
		// Small factors round up to a power of two and larger ones to a multiple of 8: 3 becomes
		// 4, 8 stays 8, 9 becomes 16, 17 becomes 24.
		int initialSize = computeInSampleSize(options, targetWidth,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * compute in sample size
	 * 
	 * @param options
	 * @param targetWidth
	 * @param maxNumOfPixels
	 * @return
	 */
	private static int computeInSampleSize(Options options, int targetWidth,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lowerBound keeps the decoded pixel count within maxNumOfPixels, and upperBound keeps
		// both sides at or above targetWidth; -1 disables either bound.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (targetWidth == -1) ? 128 : (int) Math.min(
				Math.floor(w / targetWidth), Math.floor(h / targetWidth));
		// When the pixel cap needs a larger factor than the width allows, the cap wins. Example:
		// 200x150 with target 320 gives upper 0 and lower 1, so 1.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		// With both limits set the larger upperBound is returned. Example: 4000x3000, target 320,
		// cap 196608 gives lower ceil(sqrt(61.04)) = 8 and upper min(12, 9) = 9, so 9, which
		// calculateSampleSize rounds to 16.
		if ((maxNumOfPixels == -1) && (targetWidth == -1)) {
			return 1;
		} else if (targetWidth == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * fit bitmap to size
	 * 
	 * @param matrix
	 * @param source
	 * @param targetWidth
	 * @param targetHeight
	 * @param options
	 * @return 按照bitmap原始大小和目标大小对图片进行缩放
	 *         bitmap尺寸不和目标尺寸一致，那就优先把目标尺寸一个方向按比例缩放,然后截取中间一块。
	 */
	private static Bitmap fitBitmapToSize(Matrix matrix, Bitmap bitmap,
			int targetWidth, int targetHeight, int options) {
		// Bit 1 of options forces scaling and bit 2 allows recycling the input.
		boolean force = (options & 1) != 0;
		boolean recycle = (options & 2) != 0;
		int deltaX = bitmap.getWidth() - targetWidth;
		int deltaY = bitmap.getHeight() - targetHeight;
		// When scaling is not forced and the bitmap is smaller than the target on either side, it
		// is drawn unscaled and centered on a transparent target-sized bitmap.
		if (!force && (deltaX < 0 || deltaY < 0)) {
			Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			// A negative half-delta (bitmap narrower than the target) is clamped to 0, so the
			// source rectangle starts at the bitmap edge.
			int deltaXHalf = Math.max(0, deltaX / 2);
			int deltaYHalf = Math.max(0, deltaY / 2);
			Rect src = new Rect(deltaXHalf, deltaYHalf, deltaXHalf
					+ Math.min(targetWidth, bitmap.getWidth()), deltaYHalf
					+ Math.min(targetHeight, bitmap.getHeight()));
			int dstX = (targetWidth - src.width()) / 2;
			int dstY = (targetHeight - src.height()) / 2;
			Rect dst = new Rect(dstX, dstY, targetWidth - dstX, targetHeight
					- dstY);
			canvas.drawBitmap(bitmap, src, dst, null);
			if (recycle) {
				bitmap.recycle();
			}
			return result;
		}
		float bitmapWidthF = bitmap.getWidth();
		float bitmapHeightF = bitmap.getHeight();
		float bitmapAspect = bitmapWidthF / bitmapHeightF;
		float viewAspect = (float) targetWidth / targetHeight;
		// The scale makes the bitmap cover the target: a wider bitmap matches the target height,
		// otherwise the width. Example: 400x300 into 128x128 gives 128/300 = 0.427, about 171x128,
		// then a crop starting at x = 21.
		if (bitmapAspect > viewAspect) {
			float scale = targetHeight / bitmapHeightF;
			// A scale from 0.9 to 1 is skipped, since the bitmap is then at most about 11% larger
			// than the target and the crop below still fits.
			if (scale < .9F || scale > 1F) {
				matrix.setScale(scale, scale);
			} else {
				matrix = null;
			}
		} else {
			float scale = targetWidth / bitmapWidthF;
			if (scale < .9F || scale > 1F) {
				matrix.setScale(scale, scale);
			} else {
				matrix = null;
			}
		}
		Bitmap b1;
		if (matrix != null) {
			b1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} else {
			b1 = bitmap;
		}
		// The original is recycled only when a separate scaled copy exists.
		if (recycle && b1 != bitmap) {
			bitmap.recycle();
		}

		deltaX = Math.max(0, b1.getWidth() - targetWidth);
		deltaY = Math.max(0, b1.getHeight() - targetHeight);
		Bitmap b2 = Bitmap.createBitmap(b1, deltaX / 2, deltaY / 2, targetWidth,
				targetHeight);

		// createBitmap can return b1 itself when the crop covers it; otherwise b1 is freed if the
		// caller allowed recycling or if b1 is an intermediate copy made here.
		if (b2 != b1 && (recycle || b1 != bitmap)) {
			b1.recycle();
		}

		return b2;
	}

	/**
	 * 对一个JPG图片文件进行解码：result from the EXIF thumbnail if it is large
	 * enough; otherwise, result is from {@link
	 * android.graphics.BitmapFactory#decodeFile(String,
	 * android.graphics.BitmapFactory.Options)}
	 * 
	 * @param path
	 * @param targetWidth
	 * @param maxNumOfPixels
	 * @return
	 */
	private static Bitmap decodeSampledWithExif(String path, int targetWidth,
			int maxNumOfPixels) {
		Bitmap destBitmap = null;
		byte[] thumbnailData = null;
		// A null path returns null; an EXIF read failure leaves no thumbnail and no rotation.
		if (path != null) {
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(path);
				if (exif != null) {
					thumbnailData = exif.getThumbnail();
				}
			} catch (IOException e) {
				Log.w("ImageUtil", e);
			}
			Options options = new BitmapFactory.Options();
			Options optionsHasExif = new BitmapFactory.Options();
			int w1 = 0;
			if (thumbnailData != null) {
				optionsHasExif.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(thumbnailData, 0,
						thumbnailData.length, optionsHasExif);

				optionsHasExif.inSampleSize = calculateSampleSize(
						optionsHasExif, targetWidth, maxNumOfPixels);
				// Example: a 160x120 thumbnail with target 128 and cap 32400 gives factor 1, so w1
				// = 160.
				w1 = optionsHasExif.outWidth / optionsHasExif.inSampleSize;
			}
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateSampleSize(options,
					targetWidth, maxNumOfPixels);
			// Example: a 4000x3000 original gives lower 20 and upper 23, rounded to 24, so w2 =
			// 166; since 160 < 166 the original is decoded.
			int w2 = options.outWidth / options.inSampleSize;

			// 缩略图不小于原图采样后的宽度时使用缩略图，否则解码原图
			if (thumbnailData == null || w1 < w2) {
				options.inJustDecodeBounds = false;
				destBitmap = BitmapFactory.decodeFile(path, options);
			} else {
				optionsHasExif.inJustDecodeBounds = false;
				destBitmap = BitmapFactory.decodeByteArray(
						thumbnailData, 0, thumbnailData.length,
						optionsHasExif);
			}
			// Only the three rotation values map to degrees; other values, including the mirrored
			// orientations, leave 0 and no rotation.
			int orientation = exif != null ? exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 0) : 0;
			float degrees = 0F;
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90F;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180F;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270F;
				break;
			}
			destBitmap = rotateBitmap(destBitmap, degrees);
		}
		return destBitmap;
	}
	

	/**
	 * 根据文件路径名得到Exif来纠正图片方向，并返回纠正好方向的Bitmap
	 * 
	 * @param path
	 * @param bitmap
	 * @return
	 */
	public static Bitmap correctOrientation(String path, Bitmap bitmap) {
		// An EXIF read failure is treated as no rotation, and the input is then returned as is.
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		int orientation = 0;
		if (exif != null) {
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
		}
		float degrees = 0F;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90F;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180F;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270F;
			break;
		}
		return rotateBitmap(bitmap, degrees);
	}

	/**
	 * 
	 * @param bitmap
	 * @param degrees
	 * @return 旋转图片
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		// A zero angle or null bitmap returns the same object; otherwise a rotated copy is
		// returned and the input is recycled, so callers must use only the return value.
		if (degrees != 0F && bitmap != null) {
			Matrix rotateMatrix = new Matrix();
			rotateMatrix.setRotate(degrees);
			Bitmap destBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
			if (bitmap != null && destBitmap != null) {
				bitmap.recycle();
			}
			bitmap = destBitmap;
		}
		return bitmap;
	}

	/**
	 * 旋转图片并进入内存
	 * 
	 * @param path
	 * @param bitmap
	 * @return
	 * @throws IOException
	 * @throws OutOfMemoryError
	 */
	private static Bitmap correctOrientationInPlace(String path, Bitmap bitmap)
			throws IOException, OutOfMemoryError {
		// Unlike correctOrientation, an EXIF read failure is thrown to the caller, and
		// createBitmap is called even for 0 degrees.
		ExifInterface exif = new ExifInterface(path);
		int orientation = 0;
		if (exif != null) {
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
		}
		float degrees = 0F;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90F;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180F;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270F;
			break;
		}
		Matrix rotateMatrix = new Matrix();
		// createBitmap moves the transformed bounds to the origin, so the pivot point does not
		// change the output pixels.
		rotateMatrix
				.setRotate(degrees, bitmap.getWidth(), bitmap.getHeight());
		Bitmap destBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
		// createBitmap may return the source itself, which must then not be recycled.
		if (bitmap != destBitmap) {
			bitmap.recycle();
			bitmap = destBitmap;
		}
		return bitmap;
	}
	
	/**
	 * 转换成圆角图片，并缩放图片
	 * @param bitmap
	 * @param imageView
	 * @param cornerRadius
	 * @return 如果转换失败,返回原图
	 */
	public static Bitmap toRoundedBitmapForView(Bitmap bitmap, ImageView imageView, int cornerRadius) {
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		// A view that has not been laid out reports 0, so the bitmap's own size is used instead.
		int w = imageView.getWidth();
		int h = imageView.getHeight();
		w = (w > 0) ? w : bWidth;
		h = (h > 0) ? h : bHeight;
		Rect r1;
		Rect r2;
		
		//处理需要展现的图片的比例
		switch (imageView.getScaleType()) {
		case CENTER_INSIDE:
			//等比缩放
			int scaledW;
			int scaledH;
			// Downscales only, keeping the aspect ratio, centered in the view. Example: a 200x100
			// view and a 400x400 bitmap give scaledH 100, scaledW 100 and r2 from (50,0) to
			// (150,100).
			if (((float) w / h) > ((float) bWidth / bHeight)) {
				scaledH = Math.min(h, bHeight);
				scaledW = (int) (bWidth / ((float) bHeight / scaledH));
			} else {
				scaledW = Math.min(w, bWidth);
				scaledH = (int) (bHeight / ((float) bWidth / scaledW));
			}
			//左顶点
			float bxc = (w - scaledW) / 2;
			float byc = (h - scaledH) / 2;
			
			r1 = new Rect(0, 0, bWidth, bHeight);
			r2 = new Rect((int) bxc, (int) byc, (int) bxc + scaledW, (int) byc + scaledH);
			break;
		case CENTER_CROP:
			int bw = bWidth;
			int bh = bHeight;
			float bX = 0;
			float bY = 0;
			// The source is cropped to the view's aspect ratio. Example: a 200x100 view and a
			// 400x400 bitmap give bh = 200, bY = 100 and r1 from (0,100) to (400,300); the output
			// shrinks to the crop size if that is smaller than the view.
			if (((float) w / h) > ((float) bWidth / bHeight)) {
				//原图压缩成高度为h的图片，并截取宽度
				bh = (int) (h * ((float) bWidth / w));
				bY = (bHeight - bh) / 2;
			} else {
				//原图压缩成宽度为w的图片，并截取高度
				bw = (int) (w * ((float) bHeight / h));
				bX = (bWidth - bw) / 2;
			}
			w = Math.min(w, bw);
			h = Math.min(h, bh);
			r1 = new Rect((int) bX, (int) bY, (int) bX + bw, (int) bY + bh);
			r2 = new Rect(0, 0, w, h);
			break;
		case FIT_XY:
			r1 = new Rect(0, 0, bWidth, bHeight);
			r2 = new Rect(0, 0, w, h);
			break;
		case CENTER:
		case MATRIX:
			{
				// No scaling: the centered overlap of view and bitmap is copied one to one.
				w = Math.min(w, bWidth);
				h = Math.min(h, bHeight);
				float bx = ((bWidth - w) / 2);
				float by = ((bHeight - h) / 2);

				r1 = new Rect((int) bx, (int) by, (int) bx + w, (int) by + h);
				r2 = new Rect(0, 0, w, h);
			}
			break;
		default:
			// For the fit types one output side shrinks to keep the aspect ratio, with the whole
			// bitmap drawn at the top left. Example: a 200x100 view and a 400x400 bitmap give a
			// 100x100 output.
			if (((float) w / h) > ((float) bWidth / bHeight)) {
				w = (int) (bWidth / ((float) bHeight / h));
			} else {
				h = (int) (bHeight / ((float) bWidth / w));
			}
			r1 = new Rect(0, 0, bWidth, bHeight);
			r2 = new Rect(0, 0, w, h);
			break;
		}
		
		// On OutOfMemoryError the original bitmap is returned unrounded.
		Bitmap rounded = bitmap;
			try {
				rounded = drawRoundedBitmap(bitmap, cornerRadius, r1, r2, w, h);
			} catch (OutOfMemoryError e) {
				if (DebugLog.enabled) {
					DebugLog.warn("ImageUtil", "Can't create bitmap with rounded corners. Not enough memory.");
				}
			}
			return rounded;
		}
		
	/**
	 * 创建带有圆角的图片
	 * @param src 
	 * @param cornerRadius
	 * @param r1
	 * @param r2
	 * @param w
	 * @param h
	 * @return
	 */
	private static Bitmap drawRoundedBitmap(Bitmap src, int cornerRadius, Rect r1,
			Rect r2, int w, int h) {
		// The output starts fully transparent; a black rounded rectangle over r2 forms the mask,
		// and SRC_IN keeps the bitmap's pixels only inside it, so the corners and any area outside
		// r2 stay transparent.
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		
		final Paint paint = new Paint();
		final RectF rect = new RectF(r2);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, r1, rect, paint);
		
		return result;
	}
	
	/**
	 * 按指定宽高缩放图片
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Width and height are scaled independently, so the aspect ratio can change; the input
			// is not recycled, and createBitmap may return it unchanged when the size already
			// matches.
			float scaleWidth = ((float) newWidth) / w;
			float scaleHeight = ((float) newHeight) / h;
			matrix.postScale(scaleWidth, scaleHeight);
			return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		} else {
			return null;
		}
	}
}

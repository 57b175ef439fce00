/*
 * Static helpers over java.io files that catch IO errors themselves, log them under TAG and report
 * failure through the return value instead of throwing. createFile, writeBytes and copyFile make
 * missing parent folders through ensureParentDir first. Every stream or RandomAccessFile they open
 * is closed in a finally block through close, which swallows close errors.
 */
package cn.com.bellarex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import cn.com.bellarex.DebugLog;

/**
 * File helpers. Reads return null and writes return false when the file system refuses them.
 */
public class FileUtils
{
	private static final String TAG = "FileUtils";

	/** Creates the parent folders and an empty file where none exists yet. */
	public static void createFile(File file)
	{
		try
		{
			ensureParentDir(file);
			// createNewFile leaves an existing file untouched and just returns false.
			file.createNewFile();
		}
		catch (IOException e)
		{
			DebugLog.log(TAG, "createFile " + file + ": " + e.getMessage());
		}
	}

	public static void ensureParentDir(File file)
	{
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
	}

	public static void delete(File file)
	{
		if (file != null && file.exists())
		{
			file.delete();
		}
	}

	/** 1023 B, 1.5 KB, 2.3 MB */
	public static String formatSize(long size)
	{
		if (size < 1024)
		{
			// Below 1024 the exact count is shown. Above that one decimal is kept, rounded: 1536
			// gives "1.5 KB" and 2411724 gives "2.3 MB".
			return size + " B";
		}
		if (size < 1024 * 1024)
		{
			return String.format("%.1f KB", size / 1024f);
		}
		return String.format("%.1f MB", size / (1024f * 1024f));
	}

	/** The text after the last dot of the name, without the dot; null when there is none. */
	public static String getExtension(String name)
	{
		if (name == null)
		{
			return null;
		}
		int dot = name.lastIndexOf('.');
		int slash = name.lastIndexOf('/');
		// The dot must come after the last slash: "dir.v2/readme" gives null, "a/b.txt" gives
		// "txt", and "b." gives an empty string.
		return dot > slash ? name.substring(dot + 1) : null;
	}

	public static byte[] readBytes(File file)
	{
		// A missing or empty file has length 0, so end is -1 and the ranged read returns an empty
		// array, not null.
		return readBytes(file, 0, file.length() - 1);
	}

	/**
	 * Bytes from start to end, both included; an end past the end of the file stops at the last
	 * byte.
	 */
	public static byte[] readBytes(File file, long start, long end)
	{
		// End is clamped first: for a 10-byte file, start 4 and end 99 read bytes 4 to 9, six
		// bytes.
		end = Math.min(end, file.length() - 1);
		if (start < 0 || end < start)
		{
			return new byte[0];
		}
		RandomAccessFile raf = null;
		try
		{
			raf = new RandomAccessFile(file, "r");
			byte[] data = new byte[(int) (end - start + 1)];
			raf.seek(start);
			raf.readFully(data);
			return data;
		}
		catch (IOException e)
		{
			DebugLog.log(TAG, "readBytes " + file + ": " + e.getMessage());
			return null;
		}
		finally
		{
			close(raf);
		}
	}

	public static String readString(File file)
	{
		byte[] data = readBytes(file);
		// Decoded with the platform's default charset, the same one writeFile encodes with.
		return data == null ? null : new String(data);
	}

	public static void writeFile(File file, String text, boolean append)
	{
		writeBytes(file, text.getBytes(), append);
	}

	public static boolean writeBytes(File file, byte[] data, boolean append)
	{
		FileOutputStream out = null;
		try
		{
			ensureParentDir(file);
			out = new FileOutputStream(file, append);
			out.write(data);
			return true;
		}
		catch (IOException e)
		{
			DebugLog.log(TAG, "writeBytes " + file + ": " + e.getMessage());
			return false;
		}
		finally
		{
			close(out);
		}
	}

	/** Writes data at the given offset, leaving the rest of the file as it is. */
	public static void writeChunk(File file, byte[] data, long offset)
	{
		RandomAccessFile raf = null;
		try
		{
			// Mode "rw" creates a missing file, but no parent folders are made here; writing past
			// the end grows the file.
			raf = new RandomAccessFile(file, "rw");
			raf.seek(offset);
			raf.write(data);
		}
		catch (IOException e)
		{
			DebugLog.log(TAG, "writeChunk " + file + ": " + e.getMessage());
		}
		finally
		{
			close(raf);
		}
	}

	public static boolean copyFile(File source, File dest)
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new FileInputStream(source);
			ensureParentDir(dest);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int n;
			// read gives -1 at the end; the loop also stops on 0, which a blocking file stream
			// does not return for a non-empty buffer.
			while ((n = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, n);
			}
			return true;
		}
		catch (IOException e)
		{
			DebugLog.log(TAG, "copyFile " + source + ": " + e.getMessage());
			return false;
		}
		finally
		{
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}

package cn.com.bellarex.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtil
{
  /**
   * Copies one entry to the given path and returns true only when the copy reached end of stream
   * without an IOException.
   */
  private static boolean extractEntry(ZipFile paramZipFile, ZipEntry paramZipEntry, String paramString)
  {
    boolean bool = false;
    InputStream localInputStream;
    try
    {
      localInputStream = paramZipFile.getInputStream(paramZipEntry);
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
      return bool;
    }
    File localFile = new File(paramString);
    if (localFile.getParentFile() != null)
      localFile.getParentFile().mkdirs();
    OutputStream localOutputStream;
    try
    {
      localOutputStream = new FileOutputStream(localFile);
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
      return bool;
    }
    byte[] arrayOfByte = new byte[8192];
    try
    {
      while (true)
      {
        int i = localInputStream.read(arrayOfByte);
        // A read of zero or less is taken as end of entry.
        if (i <= 0)
        {
          bool = true;
          break;
        }
        localOutputStream.write(arrayOfByte, 0, i);
      }
    }
    catch (IOException localIOException2)
    {
      localIOException2.printStackTrace();
    }
    try
    {
      localInputStream.close();
      localOutputStream.close();
    }
    catch (IOException localIOException3)
    {
      localIOException3.printStackTrace();
    }
    return bool;
  }

  /**
   * True when the second path equals the first or lies under it after both are made canonical, so
   * ".." segments and symlinks are resolved first.
   */
  private static boolean isWithinDir(String paramString1, String paramString2)
  {
    try
    {
      String str1 = new File(paramString1).getCanonicalPath();
      String str2 = new File(paramString2).getCanonicalPath();
      // The trailing separator keeps a sibling such as "/data/outX" from matching "/data/out".
      String str3 = str1.endsWith(File.separator) ? str1 : str1 + File.separator;
      return (str2.equals(str1)) || (str2.startsWith(str3));
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      return false;
    }
  }

  /**
   * Extracts every entry into the target folder and returns false if the archive cannot be opened
   * or any entry escapes the folder or fails to copy.
   */
  public static boolean unzip(String paramString1, String paramString2)
  {
    boolean bool = false;
    File localFile = new File(paramString1);
    ZipFile localZipFile;
    try
    {
      localZipFile = new ZipFile(localFile);
    }
    catch (ZipException localZipException)
    {
      localZipException.printStackTrace();
      return bool;
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
      return bool;
    }
    File localFile1 = new File(paramString2);
    if ((!localFile1.exists()) || (!localFile1.isDirectory()))
      localFile1.mkdirs();
    Enumeration<? extends ZipEntry> localEnumeration = localZipFile.entries();
    bool = true;
    while (localEnumeration.hasMoreElements())
    {
      ZipEntry localZipEntry = localEnumeration.nextElement();
      if (localZipEntry.isDirectory())
      {
        String str1 = paramString2 + File.separator + localZipEntry.getName();
        // Entries whose name resolves outside the target folder are skipped and mark the result
        // false.
        if (!isWithinDir(paramString2 + File.separator, str1))
        {
          bool = false;
          continue;
        }
        File localFile2 = new File(str1);
        if (!localFile2.exists())
          localFile2.mkdirs();
      }
      else
      {
        String str2 = paramString2 + File.separator + localZipEntry.getName();
        // every entry is extracted; one failure makes the whole result false
        if (!isWithinDir(paramString2 + File.separator, str2))
          bool = false;
        else if (!extractEntry(localZipFile, localZipEntry, str2))
          bool = false;
      }
    }
    try
    {
      localZipFile.close();
    }
    catch (IOException localIOException2)
    {
      localIOException2.printStackTrace();
    }
    return bool;
  }
}

/*
 * Extracts every entry of a zip archive into an output directory and refuses entries whose
 * canonical path falls outside that directory. unzip walks the entries, creates directory entries
 * itself and passes file entries to extractEntry to copy; isWithinDir guards both kinds. Errors
 * are printed, not thrown. Any rejected or failed entry makes the final result false, but the
 * remaining entries are still extracted.
 */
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
   * Returns true only when the copy loop reaches end of stream; failing to open either stream, or
   * a read or write error, gives false, while close errors after a full copy leave it true.
   */
  private static boolean extractEntry(ZipFile zipFile, ZipEntry entry, String destPath)
  {
    boolean copied = false;
    InputStream in;
    try
    {
      in = zipFile.getInputStream(entry);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return copied;
    }
    File file = new File(destPath);
    // Parent folders are created here, so an entry can be written even when the archive has no
    // directory entry for its folder.
    if (file.getParentFile() != null)
      file.getParentFile().mkdirs();
    OutputStream out;
    try
    {
      out = new FileOutputStream(file);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      return copied;
    }
    byte[] buffer = new byte[8192];
    try
    {
      while (true)
      {
        int i = in.read(buffer);
        if (i <= 0)
        {
          copied = true;
          break;
        }
        out.write(buffer, 0, i);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    try
    {
      in.close();
      out.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return copied;
  }

  private static boolean isWithinDir(String dirPath, String path)
  {
    try
    {
      String dir = new File(dirPath).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      // The trailing separator keeps a sibling such as /out2/a from passing as inside /out; the
      // equals test still admits the directory itself.
      String dirPrefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
      return (target.equals(dir)) || (target.startsWith(dirPrefix));
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }
  }

  public static boolean unzip(String zipPath, String outputDir)
  {
    boolean allExtracted = false;
    File file = new File(zipPath);
    ZipFile zip;
    try
    {
      zip = new ZipFile(file);
    }
    catch (ZipException e)
    {
      e.printStackTrace();
      return allExtracted;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return allExtracted;
    }
    File outputDirFile = new File(outputDir);
    if ((!outputDirFile.exists()) || (!outputDirFile.isDirectory()))
      outputDirFile.mkdirs();
    Enumeration<? extends ZipEntry> entries = zip.entries();
    allExtracted = true;
    while (entries.hasMoreElements())
    {
      ZipEntry entry = entries.nextElement();
      if (entry.isDirectory())
      {
        String entryPath = outputDir + File.separator + entry.getName();
        // An entry named ../x canonicalizes to the parent of outputDir, so it fails this check and
        // is skipped.
        if (!isWithinDir(outputDir + File.separator, entryPath))
        {
          allExtracted = false;
          continue;
        }
        File entryDir = new File(entryPath);
        if (!entryDir.exists())
          entryDir.mkdirs();
      }
      else
      {
        String entryPath = outputDir + File.separator + entry.getName();
        // every entry is extracted; one failure makes the whole result false
        if (!isWithinDir(outputDir + File.separator, entryPath))
          allExtracted = false;
        else if (!extractEntry(zip, entry, entryPath))
          allExtracted = false;
      }
    }
    try
    {
      zip.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return allExtracted;
  }
}

/*
 * Splits an AMR file into roughly equal byte ranges sized by a target number of seconds, and
 * estimates a file's length in milliseconds from its size. splitAmrFile reads the whole file
 * through readFileBytes, slices it in proportion to the requested seconds and writes each slice
 * next to the source as name_i.amr. It adds the AMR header to every slice after the first.
 * estimateDuration takes its byte count from getAmrPayloadSize, which drops the six-byte header
 * when present, and divides it by an entry of frameSizes.
 */
package cn.com.bellarex.image;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class AmrFileUtils {

    // 分割AMR文件
    public static String[] splitAmrFile(Context context, String path, int duration, int colciSize) throws IOException {
        // Throws before any reading when the path is missing or is a directory; the source name,
        // extension included, becomes the prefix of each segment name.
        File originalFile = new File(path);
        String targetFolder = "";
        if (originalFile.exists() && !originalFile.isDirectory()) {
            targetFolder = originalFile.getName();
        } else {
            throw new IOException("no sd card");
        }
        Log.d("FileUtils", "splitAmrFileByTime 源文件大小: " + originalFile.length());

        File splitFolder = originalFile.getParentFile();
        // amr文件头

        byte[] head = "#!AMR\n".getBytes();
        FileOutputStream fos = null;
        // Ceiling division: duration 70 with colciSize 25 gives (70+24)/25 = 3 segments.
        int count = (duration + colciSize - 1) / colciSize;
        String[] files = new String[count];
        byte[] array = readFileBytes(originalFile);
        if (array == null) {
            throw new IOException("read failed");
        }

        // 计算出每个时间段的byte长度
        int averByte = (array.length * colciSize) / duration;
        // averByte, computed above, scales the whole file, header included, to colciSize seconds:
        // a 14006-byte file with 25 and 70 gives 350150/70 = 5002 bytes per segment.
        Log.d("FileUtils", "splitAmrFileByTime 每个byte长度  " + averByte);
        for (int i = 0; i < count; i++) {

            // Segments are written beside the source, and an existing file with the same name is
            // overwritten.
            File segmentFile = new File(splitFolder, targetFolder + "_" + i + ".amr");
            fos = new FileOutputStream(segmentFile);
            // 除第一段外，其余分段需加入amr头信息
            if (i != 0) {
                // Segment 0 needs no added header because slicing starts at byte 0 of the whole
                // file, which already holds the source's own header.
                fos.write(head);
            }
            // With 5002 bytes per segment, the segments cover 0–5002, 5002–10004 and 10004–15006,
            // and the last is clamped to 14006.
            int start = i * averByte;
            int end = start + averByte;
            // 判断边界
            if (end > array.length) {
                end = array.length;
            }

            Log.d("FileUtils", "每个byte起始,结束位置  " + start + "------" + end);

            byte[] splitArray = new byte[end - start];
            int index = 0;
            // 复制该段的字节
            for (int j = start; j < end; j++) {
                splitArray[index] = array[j];
                index++;
            }
            fos.write(splitArray);
            fos.close();

            files[i] = segmentFile.getAbsolutePath();
        }

        return files;
    }


    /**
     * 估算AMR文件时长（毫秒）
     *
     * @param mode 帧大小表的下标
     * @param path 文件路径
     * @return 时长（毫秒）
     */
    public static int estimateDuration(int mode, String path) {
        // 计算出有多少个帧
        int packetSize = frameSizes[mode];

        // Mode 1 selects 14 bytes per frame, so a 14014-byte payload gives 1001 frames.
        int frame = getAmrPayloadSize(path) / packetSize;
        // 每帧20ms，不足1秒按1秒计
        int duration = frame * 20 + (frame % 50 > 0 ? 1000 : 0);
        // 1001 frames give 20020 ms plus 1000 because 1001 % 50 is 1, so 21020; a frame count
        // divisible by 50 gets no extra second.
        return duration;
    }

    /**
     * Indexed by the mode argument of estimateDuration; the only caller shown passes 1.
     */
    private static int[] frameSizes = new int[]{13, 14, 16,
            18, 20, 21, 27, 32, 0};


    public static int getAmrPayloadSize(String path) {
        File f = new File(path);
        // If the file cannot be opened or read, payloadSize stays 0.
        int length = (int) f.length();
        // 去掉AMR 头部分的字节长度(6字节)，读取失败时为0
        int payloadSize = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            // 表头前6个字符为 #!AMR\n
            byte[] buffer = new byte[6];
            fis.read(buffer);
            String tag = new String(buffer);
            // Only an exact six-byte match counts as a header; otherwise the whole length is
            // treated as payload.
            if (tag.equals("#!AMR\n")) {
                payloadSize = length - 6;
            } else {
                payloadSize = length;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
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
        return payloadSize;
    }

    /**
     * 文件读取为byte
     *
     * @param file 要读取的文件
     * @return 文件内容
     */
    public static byte[] readFileBytes(File file) {
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;
        // Copies in 1024-byte chunks into memory, so the whole file must fit in the heap; an
        // OutOfMemoryError or any exception yields null, which splitAmrFile turns into an
        // IOException.
        byte[] temp = new byte[1024];
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            out = new ByteArrayOutputStream();
            int size = 0;
            while ((size = in.read(temp)) != -1) {
                out.write(temp, 0, size);
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return out.toByteArray();
    }

}

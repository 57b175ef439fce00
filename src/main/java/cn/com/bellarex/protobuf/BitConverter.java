/*
 * Static helpers for the binary packet format. They convert shorts and ints to and from
 * little-endian bytes, GZIP-compress byte arrays and streams, and AES-encrypt with a key taken
 * from the MD5 digest of a text key. They also split a command number into its logic, version and
 * action parts, or build one from them. The byte-array compress and decompress wrap in-memory
 * streams around the stream versions, which copy in 1024-byte chunks until the input ends.
 */
package cn.com.bellarex.protobuf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BitConverter {
    /**
     * Writes the least significant byte first; for example 0x01020304 becomes {0x04, 0x03, 0x02,
     * 0x01}.
     */
    public static byte[] getBytes(int data) {
        byte[] bytes = new byte[4];
        bytes[3] = (byte) ((data >> 24) & 0xFF); // 高字节
        bytes[2] = (byte) ((data >> 16) & 0xFF);
        bytes[1] = (byte) ((data >> 8) & 0xFF);
        bytes[0] = (byte) (data & 0xFF); // 低字节
        return bytes;
    }

    public static byte[] getBytes(short data) {
        byte[] bytes = new byte[2];
        bytes[1] = (byte) ((data >> 8) & 0xFF);
        bytes[0] = (byte) (data & 0xFF);
        return bytes;
    }

    static short getShort(byte[] bytes, int offset) {
        short s = 0;
        for (int i = 0; i < 2; i++) {
            // The sign test plus the low seven bits gives the unsigned value of each byte, the
            // same as b & 0xFF, and byte i is shifted left by 8*i. For example {0x34, 0x12} gives
            // 0x1234.
            s |= (short) (((bytes[offset + i] < 0 ? 128 : 0) + (bytes[offset
                    + i] & 0x7f)) << (i * 8));
        }
        return s;
    }

    public static int getInt(byte[] bytes, int offset) {
        int interger = 0;
        for (int i = 0; i < 4; i++) {
            // The same little-endian rebuild over four bytes, so offset+3 must lie inside the
            // array.
            interger |= ((bytes[offset + i] < 0 ? 128 : 0) + (bytes[offset + i] & 0x7f)) << (i * 8);
        }
        return interger;
    }

    private static final int BUFFER = 1024;

    public static byte[] decompress(byte[] bytes) throws Exception {
        // 初始化源字节数组的输入流
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);

        // 初始化解压缩字节数组的输出流
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // 调用解压缩输出的方法
        decompress(input, output);

        // 获取解压缩字节数组
        byte[] byteResult = output.toByteArray();

        output.flush();
        output.close();
        input.close();

        return byteResult;
    }

    public static void decompress(InputStream input, OutputStream output) throws Exception {
        GZIPInputStream gzipInputStream = new GZIPInputStream(input);

        byte[] data = new byte[BUFFER];
        int count;
        // read returns -1 at the end of the GZIP data; if the input has no valid GZIP header, the
        // GZIPInputStream constructor above throws first.
        while ((count = gzipInputStream.read(data, 0, BUFFER)) != -1) {
            output.write(data, 0, count);
        }

        // 解压缩完毕后关闭流
        gzipInputStream.close();
    }

    /**
     * 压缩源字节数组
     * 
     * @param bytes 源字节数组
     * @return 压缩后的字节数组
     */
    public static byte[] compress(byte[] bytes) throws Exception {
        // 初始化源字节数组的输入流
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);

        // 初始化压缩字节数组的输出流
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // 调用压缩的方法输出
        compress(input, output);

        // 获取压缩字节数组
        byte[] byteResult = output.toByteArray();

        output.flush();
        output.close();
        input.close();

        return byteResult;
    }

    /**
     * 压缩输出流
     * 
     * @param input 源输入流
     * @param output 压缩输出流
     */
    public static void compress(InputStream input, OutputStream output) throws Exception {

        // GZIPOutputStream的默认的压缩缓存是512个字节
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(output);

        byte[] data = new byte[BUFFER];
        int count;
        while ((count = input.read(data, 0, BUFFER)) != -1) {
            gzipOutputStream.write(data, 0, count);
        }

        // 压缩完毕后关闭和结束
        gzipOutputStream.finish();
        // finish above has already written the GZIP trailer; close also closes the output stream
        // passed in.
        gzipOutputStream.flush();
        gzipOutputStream.close();
    }

    /**
     * Returns null when the key is null. Otherwise the 16-byte MD5 digest of the key's UTF-8 bytes
     * serves as an AES-128 key. Cipher.getInstance("AES") uses the provider's default mode and
     * padding, so both ends must share those settings to round-trip.
     */
    public static byte[] Decrypt(byte[] sSrc, String sKey) throws Exception {
        // 判断Key是否为空
        if (sKey == null) {
            System.out.print("Key为空null");
            return null;
        }
        // 由Key的MD5摘要生成密钥
        byte[] raw = shortmd5(sKey);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(sSrc);
    }

    // 加密
    public static byte[] Encrypt(byte[] sSrc, String sKey) throws Exception {
        // Uses the same key derivation as Decrypt, so data encrypted here decrypts there with the
        // same text key.
        if (sKey == null) {
            System.out.print("Key为空null");
            return null;
        }
        // 由Key的MD5摘要生成密钥
        byte[] raw = shortmd5(sKey);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(sSrc);
    }

    // 获得MD5摘要算法的 byte[]
    private static byte[] shortmd5(String content) throws Exception {

        // MD5 摘要
        MessageDigest md = MessageDigest.getInstance("MD5");
        // 使用指定的字节更新摘要
        md.update(content.getBytes("UTF-8"));
        // 获得摘要
        return md.digest();
    }

    /**
     * A command number packs three parts in decimal, as logic*10000 + version*100 + action. Values
     * up to 10000 have no logic part and yield 0 here and in the two getters below.
     */
    public static int getLogicId(int cmd) {
        if (cmd > 10000) {
            return cmd / 10000;
        } else {
            return 0;
        }
    }

    public static int getVersionId(int cmd) {
        int v = 0;
        if (cmd > 10000) {
            int logicId = getLogicId(cmd);
            // Example: cmd 20305 gives logic 2, so the version is 203 - 200 = 3.
            v = (cmd / 100) - (logicId * 100);
        }
        return v;
    }

    public static int getActionId(int cmd) {
        int a = 0;
        if (cmd > 10000) {
            int logicId = getLogicId(cmd);
            int versionId = getVersionId(cmd);
            // For 20305: 20305 - 20000 - 300 = 5.
            a = cmd - (logicId * 10000) - (versionId * 100);
        }
        return a;
    }

    /**
     * Reverses the three getters: parts 2, 3 and 5 give 20305. If any part is zero or negative,
     * the result is 0.
     */
    public static int getCmd(int logicId, int versionId, int actionId) {
        int cmd = 0;
        if (logicId > 0 && versionId > 0 && actionId > 0) {
            cmd = (logicId * 10000) + (versionId * 100) + actionId;
        }
        return cmd;
    }
}

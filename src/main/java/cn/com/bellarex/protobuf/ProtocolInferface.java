/*
 * Frames PBObject messages into a binary packet and reads such packets back from a stream. wrapper
 * serializes the entity, optionally compresses and encrypts it, and prepends a 21-byte header plus
 * any option bytes. parserProtocolEntity reads the header with parserHeader, the option bytes with
 * parserOpt, and then the body, into a ProtocolEntity. parserBody turns that raw entity into a
 * PBObject, undoing encryption and compression in the reverse order. The static EncryptedKey is
 * shared by both directions, so it must be set before encrypted packets are built or read.
 */
package cn.com.bellarex.protobuf;

import com.feinno.serialization.Serializer;
import com.feinno.serialization.protobuf.ProtoEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ProtocolInferface {
    public static final byte FORMAT = 0x00;
    public static final byte VERSION = 0x1E;
    /**
     * Size of the fixed header: 2 size, 1 version, 4 user id, 4 cmd, 2 seq, then 1 byte each for
     * offset, format and flags, 2 for client type, 2 for client version and 1 for localcity.
     */
    public static final int EMPTYBODYLENGTH = 21;

    /**
     * Shared by every call; when it is null or blank, wrapper sends bodies unencrypted, while
     * parserBody still passes it to Decrypt for any packet flagged as encrypted.
     */
    private static String EncryptedKey;

    public static void setEncryptedKey(String key) {
        EncryptedKey = key;
    }

    public static byte[] wrapper(PBObject pbObject) throws Exception {
        ByteArrayOutputStream outputStream = null;
        byte[] body = null;
        // Bit 0x01 marks a compressed body and bit 0x02 an encrypted one; parserBody tests the
        // same two bits.
        int gzipFlag = 0;
        try {
            if (pbObject.getEntity() != null) {
                body = pbObject.getEntity().toByteArray();
                try {
                    /*
                     * 判断是否需要进行压缩
                     */
                    if (body != null && body.length > 512) {
                        // 对于不合法GZIP文件的返回值，然后使用原数据包构建一个新包。
                        byte[] tempBody = BitConverter.compress(body);
                        body = tempBody;
                        gzipFlag = gzipFlag | 0x01;
                    }

                    /*
                     * 判断是否需要进行AES加密
                     */
                    if (pbObject.needEncrypte() && EncryptedKey != null
                            && !EncryptedKey.trim().equals("")) {
                        byte[] preEncryptionBody = body;
                        body = BitConverter.Encrypt(preEncryptionBody, EncryptedKey);
                        gzipFlag = gzipFlag | 0x02;
                    }
                } catch (Exception e) {
                    // If compression throws, the body stays uncompressed and no flag is set; if
                    // encryption throws, the compressed body is sent with only 0x01 set, so the
                    // flags still match the bytes.
                    System.out.println(String.format("compress exception! Error: %s",
                            e));
                }
            }

            // With no entity, or an entity that serializes to null, the packet carries only the
            // header and options.
            if (body == null) {
                body = new byte[0];
            }

            // Example: a 100-byte body with a 4-byte option gives 21 + 100 + 4 = 125, written as
            // the leading size field.
            int totalSize = EMPTYBODYLENGTH + body.length
                    + (pbObject.getOption() != null ? pbObject.getOption().length : 0);
            outputStream = new ByteArrayOutputStream(totalSize);
            outputStream.write(BitConverter.getBytes((short) totalSize)); // int/4byte,需强转为short/2byte
            outputStream.write(VERSION);
            outputStream.write(BitConverter.getBytes(pbObject.getUserId()));
            outputStream.write(BitConverter.getBytes(pbObject.getCMD()));
            // A response carries the seq of the request it answers; a request takes the next one.
            outputStream.write(BitConverter.getBytes(pbObject.isRequest() ? pbObject.getSeq() : pbObject.getMsgId()));

            if (pbObject.getOption() != null && pbObject.getOption().length > 0) {
                // The offset byte marks where the body starts, so a receiver reads offset - 21
                // option bytes; 4 option bytes give 25. Options longer than 234 bytes would not
                // fit in the byte.
                outputStream.write((byte) (pbObject.getOption().length + EMPTYBODYLENGTH));
            } else {
                outputStream.write(EMPTYBODYLENGTH);
            }
            // parserBody treats 0x80 as a response and anything else as a request.
            outputStream.write(pbObject.isRequest() ? FORMAT : (byte) 0x80);
            outputStream.write((byte) gzipFlag);
            // An unmapped client type or version aborts the whole packet with IllegalAccessError
            // rather than sending an unknown id.
            if (ClientInfoMap.hasType(pbObject.getClientType())) {
                int nClientType = ClientInfoMap.getTypeIdFromType(pbObject.getClientType());
                outputStream.write(BitConverter.getBytes((short) nClientType));
            } else {
                throw new IllegalAccessError("wrapper, not found client type map key, clientType= "
                        + pbObject.getClientType());
            }

            if (pbObject.getClientVersion() == null) {
                throw new IllegalAccessError("wrapper, client version is null, clientVersion= "
                        + pbObject.getClientVersion());
            }
            String clientVersion = null;
            // Only major.minor is looked up, so "5.0.0" becomes "5.0"; a version with no dot
            // leaves clientVersion null for the lookup.
            String[] items = pbObject.getClientVersion().split("[.]");
            if (items != null && items.length >= 2) {
                clientVersion = items[0] + "." + items[1];
            }
            if (ClientInfoMap.hasVersion(clientVersion)) {
                int nClientVersion = ClientInfoMap.getVersionIdFromVersion(clientVersion);
                outputStream.write(BitConverter.getBytes((short) nClientVersion));
            } else {
                throw new IllegalAccessError("wrapper, not found client version map key, "
                        + "clientVersion= " + pbObject.getClientVersion());
            }

            // Fills the last header byte (index 20), which brings the fixed part to 21 bytes;
            // parserHeader reads it but stores nothing from it.
            outputStream.write((byte) 0x0); // localcity

            if (pbObject.getOption() != null && pbObject.getOption().length > 0) {
                outputStream.write(pbObject.getOption());
            }
            if (body != null && body.length > 0) {
                outputStream.write(body);
            }

            return outputStream.toByteArray();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从流中读入 length个字节,并把内容按顺序存入数组中 length
     * 版本-用户id-包指令-序列号-opt长度-ct-cv-body长度-(可选)localcity-addition-body(若有)
     * 
     * @param in
     * @throws IOException
     */
    public static int parserHeader(InputStream in, ProtocolEntity entity) throws IOException {
        // Matches EMPTYBODYLENGTH; the header must be read in full before offset and packageSize
        // are known.
        final int headerLength = 21;

        byte[] header = new byte[headerLength];
        int currentLength = 0;
        int receiveLength = 0;

        // A single read may return fewer bytes than asked for, so reading repeats until all 21
        // arrive; -1 means the peer closed and leaves the entity partly filled.
        while (currentLength != headerLength) {
            receiveLength = in.read(header, currentLength, headerLength - currentLength);
            if (-1 == receiveLength) { // 远端关闭连接
                return -1;
            }
            currentLength = currentLength + receiveLength;
        }

        entity.packageSize = BitConverter.getShort(header, 0); // index : 0-1
        entity.ver = header[2] & 0xFF; // index : 2
        entity.userId = BitConverter.getInt(header, 3); // index : 3-6
        entity.cmd = BitConverter.getInt(header, 7); // index : 7-10
        entity.seq = BitConverter.getShort(header, 11); // index : 11-12
        entity.offset = header[13] & 0xFF; // index : 13
        entity.format = header[14] & 0xFF; // index : 14
        entity.zipFlag = header[15] & 0xFF; // index : 15

        entity.ct = BitConverter.getShort(header, 16); // index : 16-17
        entity.cv = BitConverter.getShort(header, 18); // index : 18-19

        return 0;
    }

    /**
     * 从流中读入 opt中长度的字节
     */
    private static int parserOpt(InputStream in, ProtocolEntity entity) throws IOException {
        // offset counts the header plus options, so an offset of 25 means 4 option bytes.
        int optLength = entity.offset - EMPTYBODYLENGTH;
        entity.opt = new byte[optLength];

        int currentLength = 0;
        int receiveLength = 0;

        while (currentLength != optLength) {
            receiveLength = in.read(entity.opt, currentLength, optLength - currentLength);
            if (-1 == receiveLength) { // 远端关闭连接
                return -1;
            }
            currentLength = currentLength + receiveLength;
        }

        return 0;
    }

    /**
     * 解析实体包
     * 
     * @param in
     * @return ProtocolEntity
     * @throws IOException IOException
     */
    public static ProtocolEntity parserProtocolEntity(InputStream in) throws IOException {
        ProtocolEntity entity = new ProtocolEntity();
        int ret = 0;
        // 读取包头固定部分
        ret = parserHeader(in, entity);
        if (-1 == ret) {
            return null;
        }
        // An offset of 21 or less means no options, and opt stays null.
        if (entity.offset > EMPTYBODYLENGTH) {
            // 如果包有 option 内容,则读取Option
            ret = parserOpt(in, entity);
            if (-1 == ret) {
                return null;
            }
        }

        // 根据body长度,读取数据
        entity.bodyLength = entity.packageSize - entity.offset;

        // The body length is whatever remains of packageSize after offset; with a packageSize of
        // 125 and an offset of 25, 100 bytes are read.
        entity.body = new byte[entity.bodyLength];
        int receiveLength = 0;
        int currentLength = 0;
        while (currentLength != entity.bodyLength) {
            receiveLength = in.read(entity.body, currentLength, entity.bodyLength - currentLength);
            if (-1 == receiveLength) { // 远端关闭连接
                return null;
            }
            currentLength = currentLength + receiveLength;
        }

        return entity;
    }

    /**
     * 由ProtocolEntity实体获得PBObject包
     * 
     * @param entity
     * @return PBObject from_server
     * @throws Exception
     */
    public static PBObject parserBody(ProtocolEntity entity) throws Exception {
        // A request is created when format is anything other than 0x80, matching the byte wrapper
        // writes.
        boolean isRsp = ((entity.format == 0x80) ? true : false);
        String ct = "LAUNCHER";
        String cv = "5.0.0";
        // The version id is looked up only when the type id is known; otherwise both defaults are
        // kept.
        if (ClientInfoMap.hasTypeId(entity.ct)) {
            ct = ClientInfoMap.getTypeFromTypeId(entity.ct);
            cv = ClientInfoMap.getVersionFromVersionId(entity.cv);
        }

        PBObject pbObject = new PBObject(entity.cmd, PBObject.FROM_SERVER, !isRsp, entity.userId, ct,
                cv);
        pbObject.setMsgId((short) entity.seq);
        // The decoding class comes from the cmd and depends on direction, so the same cmd can map
        // to different request and response types.
        String className = (isRsp) ? ClientInfoMap.getRspProtoEntityFromCmd(entity.cmd)
                : ClientInfoMap.getReqProtoEntityFromCmd(entity.cmd);
        if (className != null) {
            pbObject.setOption(entity.opt);
            /*
             * 解密
             */
            if ((entity.zipFlag & 0x02) > 0) {
                // Decryption comes first because wrapper encrypted after compressing; reversing
                // these steps would hand encrypted bytes to decompress.
                entity.body = BitConverter.Decrypt(entity.body, EncryptedKey);
            }
            /*
             * 解压缩
             */
            if ((entity.zipFlag & 0x01) > 0) {
                entity.body = BitConverter.decompress(entity.body);
            }
            // The class name is loaded by reflection, so a mapped name that is not on the
            // classpath fails with ClassNotFoundException.
            @SuppressWarnings("unchecked")
            ProtoEntity protoEntity = (ProtoEntity) Serializer.decode(
                    Class.forName(className),
                    entity.body);
            pbObject.setEntity(protoEntity);
            pbObject.setPackageSize(entity.packageSize);
        } else {
            // An unmapped cmd is logged and yields null instead of an exception, so callers must
            // check for null.
            System.err.println("parserBody.className = " + className + ", entity = " + entity);

            return null;
        }

        return pbObject;
    }

    /**
     * Holds one packet as read from the wire; each int keeps -1 until that field has been parsed,
     * and the trailing comments give each field's width on the wire.
     */
    public static class ProtocolEntity {
        public int packageSize = -1; // short
        public int ver = -1; // byte
        public int userId = -1; // int
        public int cmd = -1; // int
        public int seq = -1; // short
        public int offset = -1; // byte
        public int format = -1; // byte
        public int zipFlag = -1; // byte
        public int ct = -1; // short
        public int cv = -1; // short
        public byte[] opt;
        public int bodyLength = -1;
        public byte[] body;

        @Override
        public String toString() {
            // The body is decoded as text using the platform charset, so compressed or encrypted
            // bodies print as unreadable characters.
            return "ProtocolEntity [packageSize=" + packageSize + ", ver=" + ver + ", userId="
                    + userId + ", cmd=" + cmd + ", seq=" + seq + ", offset=" + offset + ", format="
                    + format
                    + ", zipFlag=" + zipFlag + ", ct=" + ct + ", cv=" + cv + ", opt="
                    + Arrays.toString(opt)
                    + ", bodyLength=" + bodyLength + ", body="
                    + (body == null ? null : new String(body)) + "]";
        }
    }
}

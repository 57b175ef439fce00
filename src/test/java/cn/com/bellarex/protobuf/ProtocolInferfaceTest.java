/*
 * Checks the protocol layer in two ways. Serializer must encode and decode ProtoEntity classes,
 * including nested lists and a packed integer list written by hand. ProtocolInferface must wrap a
 * PBObject into a frame that parses back in two steps: the header with parserProtocolEntity, then
 * the body with parserBody. The frame tests compare the parsed command, message id, user id,
 * request flag and entity fields with what went in.
 */
package cn.com.bellarex.protobuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.bellarex.protobuf.message.SendBulkSmsV5ReqArgs;
import cn.com.bellarex.protobuf.message.SendSMSV5RspArgs;
import cn.com.bellarex.protobuf.receiver.BNNotifyCollectionReqArgs;
import cn.com.bellarex.protobuf.receiver.Buddy;
import cn.com.bellarex.protobuf.receiver.ContactListInfo01;
import cn.com.bellarex.protobuf.receiver.UserInfoQuotaFrequency;

import com.feinno.serialization.Serializer;
import com.feinno.serialization.protobuf.ProtoEntity;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class ProtocolInferfaceTest {

    @Test
    public void nestedListsRoundTrip() throws Exception {
        Buddy buddy = new Buddy();
        buddy.setUserId(101);
        buddy.setNickName("小明");
        // A negative sid tests that signed values come back with their sign.
        buddy.setSid(-5);
        ContactListInfo01 contacts = new ContactListInfo01();
        contacts.setVersion("7");
        contacts.setPageIndex(1);
        // The second Buddy has no fields set; a size of 2 after decoding shows an all-default
        // element is not dropped.
        contacts.setBuddies(Arrays.asList(buddy, new Buddy()));
        UserInfoQuotaFrequency quota = new UserInfoQuotaFrequency();
        quota.setName("sms");
        quota.setDayLimit(10);
        BNNotifyCollectionReqArgs args = new BNNotifyCollectionReqArgs();
        args.setType(BNNotifyCollectionReqArgs.TYPE_CONTACT_LIST);
        args.setContactList(contacts);
        args.setQuotaFrequency(Arrays.asList(quota));

        byte[] bytes = args.toByteArray();
        BNNotifyCollectionReqArgs back = Serializer.decode(BNNotifyCollectionReqArgs.class, bytes);

        // TYPE_CONTACT_LIST decodes to the string "ContactList".
        assertEquals("ContactList", back.getType());
        assertEquals("7", back.getContactList().getVersion());
        assertEquals(2, back.getContactList().getBuddies().size());
        assertEquals("小明", back.getContactList().getBuddies().get(0).getNickName());
        assertEquals(-5, back.getContactList().getBuddies().get(0).getSid());
        assertEquals(10, back.getQuotaFrequency().get(0).getDayLimit());
        // Encoding the decoded object again must give the same bytes, so field order and default
        // handling match in both directions.
        assertArrayEquals(bytes, back.toByteArray());
    }

    @Test
    public void packedIntegerListDecodes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        // A packed repeated field is written as one length-delimited field 1, holding the values
        // back to back.
        out.writeTag(1, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        // The length is the sum of the varint sizes: 1 byte for 5, 2 for 300 and 10 for -1, since
        // a negative int32 is sign-extended to 64 bits, which makes 13.
        out.writeUInt32NoTag(CodedOutputStream.computeInt32SizeNoTag(5)
                + CodedOutputStream.computeInt32SizeNoTag(300)
                + CodedOutputStream.computeInt32SizeNoTag(-1));
        out.writeInt32NoTag(5);
        out.writeInt32NoTag(300);
        out.writeInt32NoTag(-1);
        // CodedOutputStream buffers its writes, so without flush the byte array could be empty or
        // short.
        out.flush();

        SendBulkSmsV5ReqArgs args = Serializer.decode(SendBulkSmsV5ReqArgs.class, bytes.toByteArray());

        // Field 1 of SendBulkSmsV5ReqArgs decodes as the target user id list, with -1 keeping its
        // sign.
        assertEquals(Arrays.asList(5, 300, -1), args.getTargetUserIds());
    }

    @Test
    public void requestFrameParsesBack() throws Exception {
        SendBulkSmsV5ReqArgs args = new SendBulkSmsV5ReqArgs();
        args.setTargetUserIds(new ArrayList<Integer>(Arrays.asList(11, -2)));
        // 600 ASCII characters encode to 600 UTF-8 bytes, past the 512 noted below.
        char[] text = new char[600];
        Arrays.fill(text, 'x');
        args.setContent(new String(text)); // over 512 bytes, so the body is gzipped
        PBObject request = newPBObject(ClientInfoMap.getCmdFromProtoEntity(args), args); // as SocketRequest

        byte[] frame = ProtocolInferface.wrapper(request);
        ProtocolInferface.ProtocolEntity header =
                ProtocolInferface.parserProtocolEntity(new ByteArrayInputStream(frame));
        // The body is parsed from the header object, so the header must be read from the stream
        // first.
        PBObject parsed = ProtocolInferface.parserBody(header);

        // The lowest bit of zipFlag marks the gzipped body.
        assertEquals(1, header.zipFlag & 0x01);
        // 30102 is the command that getCmdFromProtoEntity gives for SendBulkSmsV5ReqArgs.
        assertEquals(30102, parsed.getCMD());
        assertEquals(request.getMsgId(), parsed.getMsgId());
        // The user id is the one set in newPBObject, and the client type and version are compared
        // as the parsed frame gives them.
        assertEquals(123456, parsed.getUserId());
        assertEquals("LAUNCHER", parsed.getClientType());
        assertEquals("5.2", parsed.getClientVersion());
        assertTrue(parsed.isRequest());
        SendBulkSmsV5ReqArgs back = (SendBulkSmsV5ReqArgs) parsed.getEntity();
        assertEquals(args.getTargetUserIds(), back.getTargetUserIds());
        assertEquals(args.getContent(), back.getContent());
    }

    @Test
    public void responseFrameDecodesToRspClass() throws Exception {
        SendSMSV5RspArgs rsp = new SendSMSV5RspArgs();
        rsp.setStatusCode(SendSMSV5RspArgs.SEND_SUCCESS);
        rsp.setReason("ok");
        // A reply echoes the seq of the request it answers.
        PBObject reply = new PBObject(ClientInfoMap.CMD_SEND_SMS_V5, PBObject.FROM_SERVER, false, 123456,
                ClientInfoMap.TYPE_ANDROID, "5.2.1");
        // The message id is a short, and 77 has to come back unchanged in the parsed frame.
        reply.setMsgId((short) 77);
        reply.setEntity(rsp);
        byte[] frame = ProtocolInferface.wrapper(reply);

        PBObject parsed = ProtocolInferface.parserBody(
                ProtocolInferface.parserProtocolEntity(new ByteArrayInputStream(frame)));

        assertFalse(parsed.isRequest());
        assertEquals(77, parsed.getMsgId());
        SendSMSV5RspArgs back = (SendSMSV5RspArgs) parsed.getEntity();
        // SEND_SUCCESS comes back as status code 280.
        assertEquals(280, back.getStatusCode());
        assertEquals("ok", back.getReason());
    }

    /** Fills a PBObject the way NetworkManager does (constructor, 4 option bytes, user id, cmd). */
    private static PBObject newPBObject(int cmd, ProtoEntity entity) {
        // Four zero bytes fill the option field before the user id, command and entity are set.
        PBObject pb = new PBObject((byte) 1, true, ClientInfoMap.TYPE_ANDROID, "5.2.1");
        pb.setOption(new byte[4]);
        pb.setUserId(123456);
        pb.setCMD(cmd);
        pb.setEntity(entity);
        return pb;
    }
}

/*
 * Represents one frame of the socket protocol: a fixed 20-byte header followed by a UTF-8 body.
 * build parses an incoming frame by filling the header and then reading wLen minus 20 body bytes.
 * toBytes serialises an outgoing frame by recomputing the header checksum and then writing header
 * and body. wLen must equal the body's byte length plus 20, and setContent keeps that in step.
 * Heartbeat and internal packets skip the base send-success and dispatch hooks.
 */
package ai.rrr.rwp.socket.internal;

import bizsocket.tcp.Packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

public class RwpPacket extends Packet {

    public static final byte START_FLAG = (byte) 0xFF;
    /**
     * Fixed sequence number that RwpPacketFactory gives every heartbeat.
     */
    public static final byte HEARTBEAT_SEQ = 0x7F;
    /**
     * Body used when a request has none, so every outgoing frame carries at least these two bytes.
     */
    public static final String EMPTY_CONTENT = "{}";
    public final Header header = new Header();
    public RwpCmd cmd;
    public String content;
    /**
     * Set by RwpPacketFactory for requests carrying an internal attachment; checked by
     * onSendSuccessful and onDispatch.
     */
    public boolean internal;
    /**
     * Shared counter, read and advanced only inside the synchronized nextSequence.
     */
    private static short currentSequence = 1;

    public RwpPacket() {
        super();
    }

    /**
     * Returns the current value and then advances it. After 32766 is handed out the counter
     * restarts at 1, so values stay within a signed short. Example: successive calls return 32765,
     * 32766, 1, 2.
     */
    static synchronized short nextSequence() {
        short sequence = currentSequence;
        currentSequence++;
        if (sequence == 32766) {
            currentSequence = 1;
        }
        return sequence;
    }

    public static RwpPacket build(Packet reusable, BufferedSource readerBuffer) throws IOException {
        RwpPacket packet;
        // An RwpPacket passed as reusable gets its header, content and cmd overwritten, but its
        // internal flag keeps its old value.
        if (reusable !=null && reusable instanceof RwpPacket){
            packet = (RwpPacket) reusable;
        }else {
            packet = new RwpPacket();
        }
        Header.build(packet.header, readerBuffer);
        // Body byte count is wLen minus the 20 header bytes. A wLen below 20 gives a negative
        // count, which Okio rejects.
        packet.content = readerBuffer.readString(packet.header.wLen - 20, Charset.forName("utf-8"));
        packet.cmd = RwpCmdKt.valueOf(packet.header.wCmd);
        return packet;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getPacketID() {
        // The packet ID is the sequence number written as decimal text.
        return String.valueOf(header.wSeq);
    }

    @Override
    public void setPacketID(String packetID) {
        // A non-numeric ID makes Integer.valueOf throw; the exception is swallowed and wSeq stays
        // unchanged.
        try {
            header.wSeq = Integer.valueOf(packetID);
        } catch (Throwable ignored) {
        }
    }

    public void setContent(String content) {
        this.content = content;
        if (header != null) {
            // Counts UTF-8 bytes, not characters. "{}" gives 22, and each three-byte character
            // adds 3.
            header.wLen = (int) ByteString.encodeUtf8(content).size() + 20;
        }
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedSink bufferedSink = Okio.buffer(Okio.sink(out));
        try {
            try {
                // The checksum is recomputed at every serialisation, so header changes made after
                // construction are covered.
                header.calcCrc();
            } catch (Throwable ignored) {
            }
            header.writeHeader(bufferedSink);
            // A null body writes the header alone.
            if (content != null) {
                ByteString byteString = ByteString.encodeUtf8(content);
                bufferedSink.write(byteString);
            }
            bufferedSink.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public void setCommand(int command) {
        // Keeps cmd, header.wCmd and the base-class command in step.
        this.cmd = RwpCmdKt.valueOf(command);
        header.wCmd = command;
        super.setCommand(command);
    }

    @Override
    public String getDescription() {
        // When cmd is null, the base description is used instead.
        if (cmd != null) {
            return cmd.getDesc();
        }
        return super.getDescription();
    }

    @Override
    public void onPrepareReuse() {

    }

    @Override
    public void onRecycle() {

    }

    @Override
    public void onSendSuccessful() {
        // Heartbeats and internal packets return early and never reach the base send-success hook.
        if (getCommand() == RwpCmd.HEARTBEAT.getValue() || internal) {
            return;
        }
        super.onSendSuccessful();
    }

    @Override
    public void onDispatch() {
        // Heartbeat, quote push and internal packets are not passed to the base dispatch.
        if (getCommand() == RwpCmd.HEARTBEAT.getValue() || getCommand() == RwpCmd.PUSH_QUOTE.getValue() || internal) {
            return;
        }
        super.onDispatch();
    }

    @Override
    public String toString() {
        return "TradePacket " + getDescription() + " {" + "header=" + header + ", content='" + content + '\'' + '}';
    }


    /**
     * Header fields in wire order. 16-bit fields are stored in ints and the session id in a long,
     * so they can hold unsigned values.
     */
    public static class Header {

        public byte bStartFlag;
        public byte bVer;
        public byte bEncryptFlag;
        public byte bFrag;
        public int wLen;// packet length

        public int wCmd;// protocol command
        public int wSeq;// sequence of sending

        public int wCrc;//crc checking
        public long dwSID;// session id

        /**
         * Fragment total and this fragment's index. RwpRequestQueue reads them when bFrag is
         * non-zero.
         */
        public int wTotal;
        public int wCurSeq;

        public Header() {

        }

        /**
         * Reads the 20 header bytes big-endian in wire order. The 0xffff mask turns each signed
         * short into its unsigned value: bytes FF FE give 65534, not -2.
         */
        public static Header build(Header header, BufferedSource readerBuffer) throws IOException {
            header.bStartFlag = readerBuffer.readByte();
            header.bVer = readerBuffer.readByte();
            header.bEncryptFlag = readerBuffer.readByte();
            header.bFrag = readerBuffer.readByte();

            header.wLen = readerBuffer.readShort() & 0xffff;
            header.wCmd = readerBuffer.readShort() & 0xffff;

            header.wSeq = readerBuffer.readShort() & 0xffff;
            header.wCrc = readerBuffer.readShort() & 0xffff;

            header.dwSID = readerBuffer.readInt() & 0xffffffff;

            header.wTotal = readerBuffer.readShort() & 0xffff;
            header.wCurSeq = readerBuffer.readShort() & 0xffff;
            return header;
        }

        /**
         * Writes fields in the same order build reads them. Each short cast keeps only the low 16
         * bits, so 65536 is written as 0.
         */
        private void writeHeader(BufferedSink buffer) throws IOException {
            buffer.writeByte(bStartFlag);
            buffer.writeByte(bVer);
            buffer.writeByte(bEncryptFlag);
            buffer.writeByte(bFrag);

            buffer.writeShort((short) wLen);
            buffer.writeShort((short) wCmd);

            buffer.writeShort((short) wSeq);
            buffer.writeShort((short) wCrc);

            buffer.writeInt((int) dwSID);
            buffer.writeShort((short) wTotal);
            buffer.writeShort((short) wCurSeq);
        }

        /**
         * Assembles four bytes little-endian, b[0] lowest. Example: {0x01, 0x02, 0x03, 0x04} gives
         * 0x04030201.
         */
        public static int byte2int(byte[] b) {
            return (b[0] & 0xFF) |
                    (b[1] << 8 & 0xFF00) |
                    (b[2] << 24 >>> 8) |
                    (b[3] << 24);
        }


        /**
         * Puts a in the high half and b in the low half, each with its two bytes swapped. Example:
         * a = 0x0102, b = 0x0304 gives 0x02010403.
         */
        public static int htons(short a, short b) {
            byte[] target = new byte[4];
            target[3] = (byte) (a & 0xff);
            target[2] = (byte) (a >> 8 & 0xff);
            target[1] = (byte) (b & 0xff);
            target[0] = (byte) (b >> 8 & 0xff);
            return byte2int(target);
        }

        /**
         * XORs five 32-bit words: the flag bytes, length with command, sequence with checksum,
         * session id, and total with index. The result is then folded to 16 bits. wCrc is zeroed
         * first so the previous checksum does not feed the sequence word.
         */
        public void calcCrc() throws IOException {
            wCrc = 0;
            int dwCrc = 0;
            int headFlag = byte2int(new byte[]{bStartFlag, bVer, bEncryptFlag, bFrag});
            dwCrc = dwCrc ^ headFlag;

            int lenCmd = htons((short) wLen, (short) wCmd);
            dwCrc = dwCrc ^ lenCmd;


            int seqCrc = htons((short) wSeq, (short) wCrc);
            dwCrc = dwCrc ^ seqCrc;


            long sid = dwSID;
            dwCrc = dwCrc ^ (int) sid;

            long totalCurSeq = htons((short) wTotal, (short) wCurSeq);
            dwCrc = dwCrc ^ (int) totalCurSeq;


            // Folds the high half into the low half. Example: 0x12345678 gives 0x1234 ^ 0x5678 =
            // 0x444C. For a negative dwCrc the signed shift leaves sign bits above bit 15, which
            // writeHeader's short cast drops.
            wCrc = (dwCrc >> 16) ^ (dwCrc & 0x0000ffff);
        }

        @Override
        public String toString() {
            return "Header{" +
                    "bStartFlag=" + bStartFlag +
                    ", bVer=" + bVer +
                    ", bEncryptFlag=" + bEncryptFlag +
                    ", bFrag=" + bFrag +
                    ", wLen=" + wLen +
                    ", wCmd=" + wCmd +
                    ", wSeq=" + wSeq +
                    ", wCrc=" + wCrc +
                    ", dwSID=" + dwSID +
                    ", wTotal=" + wTotal +
                    ", wCurSeq=" + wCurSeq +
                    '}';
        }
    }


}

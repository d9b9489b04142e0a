/*
 * Builds RwpPacket frames for the bizsocket library. An outgoing request gets the start flag, its
 * command, a sequence number and a body with a matching wLen. Heartbeats go through the same path.
 * Incoming frames are read from the stream header first, then body.
 */
package ai.rrr.rwp.socket.internal;

import android.text.TextUtils;

import bizsocket.tcp.Packet;
import bizsocket.tcp.PacketFactory;
import bizsocket.tcp.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import okio.BufferedSource;
import okio.ByteString;

public class RwpPacketFactory extends PacketFactory {

    private static final int GZIP_FLAG = 0;

    @Override
    public Packet getRequestPacket(Packet reusable, Request request) {
        RwpPacket packet = new RwpPacket();
        packet.header.bStartFlag = (byte) 0xFF;
        packet.header.bEncryptFlag = GZIP_FLAG;
        packet.setCommand(request.command());
        // Heartbeats always carry HEARTBEAT_SEQ; every other request takes the next value from the
        // shared counter.
        if (request.command() != RwpCmd.HEARTBEAT.getValue()) {
            packet.header.wSeq = RwpPacket.nextSequence();
        } else {
            packet.header.wSeq = RwpPacket.HEARTBEAT_SEQ;
        }
        String content = null;
        if (request.body() != null) {
            content = request.body().utf8();
        }
        // A null or empty body becomes "{}", so wLen here is never below 22.
        if (TextUtils.isEmpty(content)) {
            content = RwpPacket.EMPTY_CONTENT;
        }
        // Length uses UTF-8 bytes plus the 20 header bytes, the same rule setContent applies.
        packet.header.wLen = (int) ByteString.encodeUtf8(content).size() + 20;
        packet.content = content;
        // Any non-null value under the "internal" attachment key marks the packet internal.
        if (request.getFromAttach("internal")!=null) {
            packet.internal = true;
        }
        return packet;
    }

    @Override
    public Packet getHeartBeatPacket(Packet reusable) {
        // A heartbeat is an ordinary request with the heartbeat command and the "{}" body.
        return getRequestPacket(reusable, new Request.Builder().command(RwpCmd.HEARTBEAT.getValue()).utf8body(RwpPacket.EMPTY_CONTENT).build());
    }

    @Override
    public Packet getRemotePacket(Packet reusable, BufferedSource source) throws IOException {
        RwpPacket packet = new RwpPacket();
        packet.header.bStartFlag = source.readByte();
        packet.header.bVer = source.readByte();
        packet.header.bEncryptFlag = source.readByte();
        packet.header.bFrag = source.readByte();

        packet.header.wLen = source.readShort() & 0xffff;
        packet.header.wCmd = source.readShort() & 0xffff;

        packet.header.wSeq = source.readShort() & 0xffff;
        packet.header.wCrc = source.readShort() & 0xffff;

        packet.header.dwSID = source.readInt() & 0xffffffff;

        packet.header.wTotal = source.readShort() & 0xffff;
        packet.header.wCurSeq = source.readShort() & 0xffff;

        byte[] body = source.readByteArray(packet.header.wLen - 20);

        // The body is decoded with the platform default charset.
        packet.content = new String(body);
        packet.setCommand(packet.header.wCmd);
        return packet;
    }


    /**
     * Inflates gzip data in 1 KB chunks. Null or empty input is returned as it is, and malformed
     * data makes GZIPInputStream throw IOException.
     */
    private static byte[] decompressForGzip(byte[] body) throws IOException {
        if (body == null || body.length == 0) {
            return body;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        GZIPInputStream ungzip = new GZIPInputStream(in);
        byte[] buffer = new byte[1024];
        int n;
        while ((n = ungzip.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }

        byte[] b = out.toByteArray();

        return b;
    }


}

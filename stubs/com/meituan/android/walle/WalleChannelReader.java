/* Stand-in for Walle (com.meituan.android.walle): only the members that the app calls. */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel that Walle writes into the APK Signing Block: the pair with id 0x71777777
 * holds JSON such as {"channel":"abc"}. Null when the APK has no such block or pair, or cannot
 * be read.
 */
public class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final String SIG_BLOCK_MAGIC = "APK Sig Block 42";

    public static String getChannel(Context context) {
        String apkPath = context.getApplicationInfo().sourceDir;
        if (apkPath == null) {
            return null;
        }
        try {
            String json = readChannelJson(apkPath);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static String readChannelJson(String apkPath) throws IOException {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            // The End of Central Directory record ends the file, followed only by its comment
            // of at most 0xFFFF bytes.
            int tailSize = (int) Math.min(apk.length(), EOCD_MIN_SIZE + 0xFFFF);
            long tailStart = apk.length() - tailSize;
            ByteBuffer tail = read(apk, tailStart, tailSize);
            long eocd = -1;
            for (int offset = tailSize - EOCD_MIN_SIZE; offset >= 0; offset--) {
                if (tail.getInt(offset) == EOCD_SIGNATURE
                        && (tail.getShort(offset + 20) & 0xFFFF) == tailSize - EOCD_MIN_SIZE - offset) {
                    eocd = tailStart + offset;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long centralDirectory = read(apk, eocd + 16, 4).getInt(0) & 0xFFFFFFFFL;
            if (centralDirectory < 24) {
                return null;
            }
            // The signing block sits right before the central directory and ends with its size
            // (8 bytes) and the magic (16 bytes).
            ByteBuffer footer = read(apk, centralDirectory - 24, 24);
            byte[] magic = new byte[16];
            footer.position(8);
            footer.get(magic);
            if (!SIG_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
                return null;
            }
            long blockSize = footer.getLong(0);
            long pairsStart = centralDirectory - blockSize;
            long pairsEnd = centralDirectory - 24;
            if (blockSize < 24 || pairsStart < 0) {
                return null;
            }
            // Each pair is an 8-byte length, then a 4-byte id and length - 4 bytes of value.
            long position = pairsStart;
            while (position + 12 <= pairsEnd) {
                ByteBuffer header = read(apk, position, 12);
                long pairLength = header.getLong(0);
                int id = header.getInt(8);
                if (pairLength < 4 || position + 8 + pairLength > pairsEnd) {
                    return null;
                }
                if (id == CHANNEL_BLOCK_ID) {
                    ByteBuffer value = read(apk, position + 12, (int) (pairLength - 4));
                    return new String(value.array(), StandardCharsets.UTF_8);
                }
                position += 8 + pairLength;
            }
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}

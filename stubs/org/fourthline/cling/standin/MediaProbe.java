/*
 * Part of the stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry
 * serves: not a Cling API, but the in-process network of stand-in devices that its control point
 * talks to. Written for this replacement.
 */
package org.fourthline.cling.standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads what the stand-in devices need to know from the start of a media file: duration and audio
 * format of a WAV (with its LIST/INFO title, artist, album and genre), duration and frame size of
 * an AVI, pixel size of a JPEG or PNG. What it can't tell stays -1 or null.
 */
final class MediaProbe {

    static final class Info {
        long durationMillis = -1;
        long sampleRate = -1;
        int bitsPerSample = -1;
        int channels = -1;
        long bytesPerSecond = -1;
        int width = -1;
        int height = -1;
        String title;
        String artist;
        String album;
        String genre;
    }

    private MediaProbe() {
    }

    static Info probe(InputStream stream) throws IOException {
        Info info = new Info();
        DataInputStream in = new DataInputStream(stream);
        byte[] head = new byte[12];
        int n = readUpTo(in, head);
        try {
            if (n >= 12 && tag(head, 0).equals("RIFF")) {
                String form = tag(head, 8);
                if (form.equals("WAVE") || form.equals("AVI ")) {
                    readRiffChunks(in, (le32(head, 4) & 0xFFFFFFFFL) - 4, info);
                }
            } else if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
                readJpeg(in, head, n, info);
            } else if (n >= 8 && (head[0] & 0xFF) == 0x89 && tag(head, 1).startsWith("PNG")) {
                byte[] ihdr = new byte[12];
                if (readUpTo(in, ihdr) == 12) {
                    info.width = be32(ihdr, 4);
                    info.height = be32(ihdr, 8);
                }
            }
        } catch (EOFException e) {
            // a cut file: keep what was read
        }
        return info;
    }

    /**
     * Walks RIFF chunks within the given number of bytes, going into LIST chunks except the movie
     * data.
     */
    private static void readRiffChunks(DataInputStream in, long budget, Info info) throws IOException {
        byte[] header = new byte[8];
        while (budget >= 8) {
            in.readFully(header);
            budget -= 8;
            String id = tag(header, 0);
            long size = le32(header, 4) & 0xFFFFFFFFL;
            long padded = size + (size & 1);
            if (id.equals("LIST") && size >= 4) {
                byte[] type = new byte[4];
                in.readFully(type);
                String listType = tag(type, 0);
                if (listType.equals("movi")) {
                    skip(in, padded - 4);
                } else if (listType.equals("INFO")) {
                    readInfo(in, size - 4, info);
                    skip(in, padded - size);
                } else {
                    readRiffChunks(in, size - 4, info);
                    skip(in, padded - size);
                }
            } else if (id.equals("fmt ") && size >= 16) {
                byte[] fmt = new byte[(int) padded];
                in.readFully(fmt);
                info.channels = le16(fmt, 2);
                info.sampleRate = le32(fmt, 4) & 0xFFFFFFFFL;
                info.bytesPerSecond = le32(fmt, 8) & 0xFFFFFFFFL;
                info.bitsPerSample = le16(fmt, 14);
            } else if (id.equals("data")) {
                if (info.bytesPerSecond > 0) {
                    info.durationMillis = size * 1000 / info.bytesPerSecond;
                }
                skip(in, padded);
            } else if (id.equals("avih") && size >= 40) {
                byte[] avih = new byte[(int) padded];
                in.readFully(avih);
                long microsPerFrame = le32(avih, 0) & 0xFFFFFFFFL;
                long frames = le32(avih, 16) & 0xFFFFFFFFL;
                info.durationMillis = microsPerFrame * frames / 1000;
                info.width = le32(avih, 32);
                info.height = le32(avih, 36);
            } else {
                skip(in, padded);
            }
            budget -= padded;
        }
    }

    private static void readInfo(DataInputStream in, long size, Info info) throws IOException {
        byte[] body = new byte[(int) size];
        in.readFully(body);
        int pos = 0;
        while (pos + 8 <= body.length) {
            String id = tag(body, pos);
            int length = le32(body, pos + 4);
            int start = pos + 8;
            if (length < 0 || start + length > body.length) break;
            int end = start;
            while (end < start + length && body[end] != 0) end++;
            String value = new String(body, start, end - start, StandardCharsets.UTF_8).trim();
            if (value.length() > 0) {
                if (id.equals("INAM")) info.title = value;
                else if (id.equals("IART")) info.artist = value;
                else if (id.equals("IPRD")) info.album = value;
                else if (id.equals("IGNR")) info.genre = value;
            }
            pos = start + length + (length & 1);
        }
    }

    /**
     * Looks for the frame header (SOF0 to SOF15 but not DHT, JPG or DAC) for the pixel size.
     */
    private static void readJpeg(DataInputStream in, byte[] head, int n, Info info) throws IOException {
        // The 12 bytes already read are put back in front of the rest.
        DataInputStream jpeg = new DataInputStream(new java.io.SequenceInputStream(
                new java.io.ByteArrayInputStream(head, 2, n - 2), in));
        while (true) {
            int b = jpeg.readUnsignedByte();
            if (b != 0xFF) continue;
            int marker = jpeg.readUnsignedByte();
            while (marker == 0xFF) marker = jpeg.readUnsignedByte();
            if (marker == 0xD8 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) continue;
            if (marker == 0xD9 || marker == 0xDA) return;
            int length = jpeg.readUnsignedShort();
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                jpeg.readUnsignedByte();
                info.height = jpeg.readUnsignedShort();
                info.width = jpeg.readUnsignedShort();
                return;
            }
            skip(jpeg, length - 2);
        }
    }

    private static int readUpTo(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) break;
            total += n;
        }
        return total;
    }

    private static void skip(DataInputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                in.readByte();
                skipped = 1;
            }
            count -= skipped;
        }
    }

    private static String tag(byte[] b, int offset) {
        return new String(b, offset, 4, StandardCharsets.ISO_8859_1);
    }

    private static int le16(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8;
    }

    private static int le32(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | (b[o + 3] & 0xFF) << 24;
    }

    private static int be32(byte[] b, int o) {
        return (b[o] & 0xFF) << 24 | (b[o + 1] & 0xFF) << 16 | (b[o + 2] & 0xFF) << 8 | (b[o + 3] & 0xFF);
    }
}

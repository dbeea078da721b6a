// Part of the stand-in for the event's web server (see EventServer): writes the PNG images it
// serves (solid-colour pictures and QR passes), with a few lines of zlib PNG encoding.
package stubs.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    private Png() {
    }

    /** A width x height picture in one colour (0xRRGGBB). */
    static byte[] solid(int width, int height, int rgb) {
        byte[] row = new byte[width * 3];
        for (int x = 0; x < width; x++) {
            row[3 * x] = (byte) (rgb >> 16);
            row[3 * x + 1] = (byte) (rgb >> 8);
            row[3 * x + 2] = (byte) rgb;
        }
        byte[][] rows = new byte[height][];
        for (int y = 0; y < height; y++) rows[y] = row;
        return encode(width, height, rows);
    }

    /** A QR code of the text, black on white, size x size pixels. */
    static byte[] qr(String text, int size) {
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Map.of(EncodeHintType.MARGIN, 2, EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int w = m.getWidth(), h = m.getHeight();
        byte[][] rows = new byte[h][w * 3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                byte v = m.get(x, y) ? 0 : (byte) 255;
                rows[y][3 * x] = v;
                rows[y][3 * x + 1] = v;
                rows[y][3 * x + 2] = v;
            }
        }
        return encode(w, h, rows);
    }

    /** A colour derived from the text, so each path has its own colour and keeps it. */
    static int colourOf(String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(b);
        return (int) crc.getValue() & 0xFFFFFF;
    }

    private static byte[] encode(int width, int height, byte[][] rows) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < height; y++) {
                    z.write(0); // filter type: none
                    z.write(rows[y]);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(width);
            d.writeInt(height);
            d.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB, deflate, no filter, no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}

package zenvavel;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Makes input files for the tests.
 */
public final class TestFiles {

    private TestFiles() {
    }

    /**
     * A segment: start address and its bytes.
     */
    public static byte[] segment(int start, byte... data) {
        // The end address is inclusive: 100 bytes at $3000 end at $3063. Empty data gives start -
        // 1.
        int end = start + data.length - 1;
        byte[] s = new byte[4 + data.length];
        // Addresses are stored low byte first. Bits above 16 are dropped by the casts.
        s[0] = (byte) start;
        s[1] = (byte) (start >> 8);
        s[2] = (byte) end;
        s[3] = (byte) (end >> 8);
        System.arraycopy(data, 0, s, 4, data.length);
        return s;
    }

    /**
     * A RUN segment.
     */
    public static byte[] run(int address) {
        // The RUN vector segment is $02E0-$02E1, holding the address low byte first.
        return segment(0x2E0, (byte) address, (byte) (address >> 8));
    }

    /**
     * An INIT segment.
     */
    public static byte[] init(int address) {
        // The INIT vector segment is $02E2-$02E3, holding the address low byte first.
        return segment(0x2E2, (byte) address, (byte) (address >> 8));
    }

    /**
     * Bytes 0, 1, 2, ... of the length.
     */
    public static byte[] bytes(int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            // Gives 1, 8, 15, … wrapping modulo 256, so the bytes are not simply 0, 1, 2.
            b[i] = (byte) (i * 7 + 1);
        }
        return b;
    }

    /**
     * Writes a DOS 2 binary file of the segments.
     */
    public static Path binary(Path file, byte[]... segments) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Only the file starts with $FFFF. Segments follow without their own header.
        bos.write(0xFF);
        bos.write(0xFF);
        for (byte[] s : segments) {
            bos.write(s);
        }
        Files.write(file, bos.toByteArray());
        return file;
    }

    /**
     * One segment of 256 bytes at $2000 with RUN $2000.
     */
    public static Path oneSegmentWithRun(Path dir) throws Exception {
        return binary(dir.resolve("game.xex"), segment(0x2000, bytes(256)), run(0x2000));
    }

    /**
     * Two code segments, each followed by an INIT segment, and a RUN segment.
     */
    public static Path twoInits(Path dir) throws Exception {
        // Each INIT follows its own segment, so the loader runs it before the next segment loads.
        return binary(dir.resolve("inits.xex"), segment(0x3000, bytes(100)), init(0x3000),
                segment(0x4000, bytes(50)), init(0x4000), run(0x4000));
    }
}

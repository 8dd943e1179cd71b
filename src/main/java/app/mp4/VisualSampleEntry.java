package app.mp4;

import dhq__.x6.e;
import dhq__.x6.f;
import dhq__.y6.d;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * Sample entry for video; the no-argument form always uses the type "avc1".
 */
public final class VisualSampleEntry extends AbstractSampleEntry implements d {

    public String compressorName = "";
    public int depth = 24;
    public double horizontalResolution = 72;
    public long[] preDefined = new long[3];
    public int frameCount = 1;
    public int height;
    public int width;
    public double verticalResolution = 72;

    public String getCompressorName() {
        return compressorName;
    }

    public int getDepth() {
        return depth;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getHeight() {
        return height;
    }

    public double getHorizontalResolution() {
        return horizontalResolution;
    }

    public double getVerticalResolution() {
        return verticalResolution;
    }

    public int getWidth() {
        return width;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHorizontalResolution(double horizontalResolution) {
        this.horizontalResolution = horizontalResolution;
    }

    public void setVerticalResolution(double verticalResolution) {
        this.verticalResolution = verticalResolution;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public VisualSampleEntry() {
        super("avc1");
    }

    // 78 bytes of fixed fields plus the child boxes; the header takes 16 bytes for large boxes
    @Override
    public long b() {
        // The 78 fixed bytes after the header plus whatever size E() reports for the children.
        long contentSize = E() + 78L;
        long sizeLess = contentSize + 8L;
        // Sizes of 2^32 or more do not fit the 32-bit size field, so the 16-byte header is used; k
        // forces it even for small boxes. For example, children of 4294967210 bytes give
        // 4294967288 + 8 = 4294967296, which takes the 16-byte header.
        int largeBox = k || sizeLess >= 4294967296L ? 16 : 8;
        return contentSize + largeBox;
    }

    @Override
    public void g(WritableByteChannel channel) throws IOException {

        channel.write(H());
        // Exactly 78 bytes; the fields below must add up to that or put() overflows the buffer.
        ByteBuffer bb = ByteBuffer.allocate(78);
        ((Buffer) bb).position(6);
        e.e(bb, dataReferenceIndex);
        e.e(bb, 0);
        e.e(bb, 0);
        e.g(bb, preDefined[0]);
        e.g(bb, preDefined[1]);
        e.g(bb, preDefined[2]);
        e.e(bb, getWidth());
        e.e(bb, getHeight());
        e.b(bb, getHorizontalResolution());
        e.b(bb, getVerticalResolution());
        e.g(bb, 0L);
        e.e(bb, getFrameCount());
        // The compressor name is a length byte followed by at most 31 bytes, padded to 32 in all;
        // a name whose encoding is longer than 31 bytes overruns the fixed layout.
        e.i(bb, f.c(getCompressorName()));
        bb.put(f.b(getCompressorName()));
        int count = f.c(getCompressorName());
        while (count < 31) {
            count++;
            bb.put((byte) 0);
        }
        e.e(bb, getDepth());
        // Writes 65535, which is -1 as a signed 16-bit value.
        e.e(bb, 65535);
        // Rewind sends all 78 bytes from the start; the position after the puts is not used.
        channel.write((ByteBuffer) ((Buffer) bb).rewind());
        // Children follow the fixed fields, which matches the size counted in b().
        G(channel);
    }

    public VisualSampleEntry(String type) {
        super(type);
    }

}

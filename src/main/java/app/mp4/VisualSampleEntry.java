package app.mp4;

import com.coremedia.iso.IsoTypeWriter;
import com.coremedia.iso.Utf8;
import com.coremedia.iso.boxes.Container;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * Sample entry for video; the no-argument form always uses the type "avc1".
 */
public final class VisualSampleEntry extends AbstractSampleEntry implements Container {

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
    public long getSize() {
        // The 78 fixed bytes after the header plus whatever size getContainerSize() reports for the children.
        long contentSize = getContainerSize() + 78L;
        long sizeLess = contentSize + 8L;
        // Sizes of 2^32 or more do not fit the 32-bit size field, so the 16-byte header is used; largeBox
        // forces it even for small boxes. For example, children of 4294967210 bytes give
        // 4294967288 + 8 = 4294967296, which takes the 16-byte header.
        int largeBox = this.largeBox || sizeLess >= 4294967296L ? 16 : 8;
        return contentSize + largeBox;
    }

    @Override
    public void getBox(WritableByteChannel channel) throws IOException {

        channel.write(getHeader());
        // Exactly 78 bytes; the fields below must add up to that or put() overflows the buffer.
        ByteBuffer bb = ByteBuffer.allocate(78);
        ((Buffer) bb).position(6);
        IsoTypeWriter.writeUInt16(bb, dataReferenceIndex);
        IsoTypeWriter.writeUInt16(bb, 0);
        IsoTypeWriter.writeUInt16(bb, 0);
        IsoTypeWriter.writeUInt32(bb, preDefined[0]);
        IsoTypeWriter.writeUInt32(bb, preDefined[1]);
        IsoTypeWriter.writeUInt32(bb, preDefined[2]);
        IsoTypeWriter.writeUInt16(bb, getWidth());
        IsoTypeWriter.writeUInt16(bb, getHeight());
        IsoTypeWriter.writeFixedPoint1616(bb, getHorizontalResolution());
        IsoTypeWriter.writeFixedPoint1616(bb, getVerticalResolution());
        IsoTypeWriter.writeUInt32(bb, 0L);
        IsoTypeWriter.writeUInt16(bb, getFrameCount());
        // The compressor name is a length byte followed by at most 31 bytes, padded to 32 in all;
        // a name whose encoding is longer than 31 bytes overruns the fixed layout.
        IsoTypeWriter.writeUInt8(bb, Utf8.utf8StringLengthInBytes(getCompressorName()));
        bb.put(Utf8.convert(getCompressorName()));
        int count = Utf8.utf8StringLengthInBytes(getCompressorName());
        while (count < 31) {
            count++;
            bb.put((byte) 0);
        }
        IsoTypeWriter.writeUInt16(bb, getDepth());
        // Writes 65535, which is -1 as a signed 16-bit value.
        IsoTypeWriter.writeUInt16(bb, 65535);
        // Rewind sends all 78 bytes from the start; the position after the puts is not used.
        channel.write((ByteBuffer) ((Buffer) bb).rewind());
        // Children follow the fixed fields, which matches the size counted in getSize().
        writeContainer(channel);
    }

    public VisualSampleEntry(String type) {
        super(type);
    }

}

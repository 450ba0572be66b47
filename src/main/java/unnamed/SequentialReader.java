/*
 * Every read first checks its bounds against the whole array. It then masks each byte with 0xFF,
 * so Java's signed bytes become 0..255, and puts the bytes together in the chosen order.
 * MetadataParser makes one reader for the JPEG from offset 0 and another that starts at the TIFF
 * header.
 */
package unnamed;

/**
 * Reads unsigned integers from a byte array at offsets counted from a base position, in big-endian
 * (Motorola) or little-endian (Intel) order.
 */
public final class SequentialReader
{
    private final byte[] buffer;
    private final int base;
    private final boolean bigEndian;

    public SequentialReader(byte[] buffer, int base, boolean bigEndian)
    {
        this.buffer = buffer;
        this.base = base;
        this.bigEndian = bigEndian;
    }

    public int getUInt8(int index) throws ReadException
    {
        check(index, 1);
        return buffer[base + index] & 0xFF;
    }

    public int getUInt16(int index) throws ReadException
    {
        check(index, 2);
        int b0 = buffer[base + index] & 0xFF;
        int b1 = buffer[base + index + 1] & 0xFF;
        // For the bytes 0x12 0x34, big-endian gives 0x1234 and little-endian gives 0x3412.
        return bigEndian ? (b0 << 8) | b1 : (b1 << 8) | b0;
    }

    /**
     * Values above Integer.MAX_VALUE come back negative.
     */
    public int getUInt32(int index) throws ReadException
    {
        check(index, 4);
        int b0 = buffer[base + index] & 0xFF;
        int b1 = buffer[base + index + 1] & 0xFF;
        int b2 = buffer[base + index + 2] & 0xFF;
        int b3 = buffer[base + index + 3] & 0xFF;
        return bigEndian ? (b0 << 24) | (b1 << 16) | (b2 << 8) | b3 : (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
    }

    private void check(int index, int count) throws ReadException
    {
        // The index counts from base, so the end test adds base as well; a negative index is
        // refused too.
        if (index < 0 || base + index + count > buffer.length)
        {
            throw new ReadException("Cannot read " + count + " bytes at " + index);
        }
    }
}

package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the metadata of a JPEG image (its size, and its EXIF orientation) or of a PSD image (its
 * header) from a stream.
 */
public final class MetadataParser
{
    private static final int PSD_SIGNATURE = 0x38425053; // "8BPS"
    private static final int EXIF_SIGNATURE = 0x45786966; // "Exif"
    private static final int ORIENTATION_TAG = 274;

    /**
     * Reads the whole stream. With readExif false, a JPEG's EXIF segment is skipped.
     */
    public static MetadataStore read(InputStream input, boolean readExif) throws MetadataParseException, IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        while ((count = input.read(chunk)) != -1)
        {
            out.write(chunk, 0, count);
        }
        byte[] bytes = out.toByteArray();

        MetadataStore metadata = new MetadataStore();
        SequentialReader reader = new SequentialReader(bytes, 0, true);
        try
        {
            if (bytes.length >= 2 && reader.getUInt16(0) == 0xFFD8)
            {
                readJpeg(reader, bytes, metadata, readExif);
            }
            else if (bytes.length >= 4 && reader.getUInt32(0) == PSD_SIGNATURE)
            {
                PsdHeaderReader.parse(reader, metadata);
            }
            else
            {
                throw new MetadataParseException("Unsupported file type");
            }
        }
        catch (ReadException e)
        {
            throw new MetadataParseException(e.getMessage());
        }
        return metadata;
    }

    /**
     * Walks the segments that follow the start-of-image marker, up to the start of the scan: a
     * start-of-frame segment gives the size, an APP1 "Exif" segment the orientation.
     */
    private static void readJpeg(SequentialReader reader, byte[] bytes, MetadataStore metadata, boolean readExif)
            throws ReadException, MetadataParseException
    {
        int pos = 2;
        while (pos + 4 <= bytes.length)
        {
            if (reader.getUInt8(pos) != 0xFF)
            {
                throw new MetadataParseException("No JPEG marker at " + pos);
            }
            int marker = reader.getUInt8(pos + 1);
            if (marker == 0xFF)
            {
                // fill byte
                pos++;
                continue;
            }
            // end of image, start of scan
            if (marker == 0xD9 || marker == 0xDA)
            {
                break;
            }
            // The length counts its own two bytes.
            int segmentLength = reader.getUInt16(pos + 2);
            int data = pos + 4;
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
            {
                // precision, height, width
                ImageSizeDirectory directory = metadata.getDirectory(ImageSizeDirectory.class);
                directory.setInt(1, reader.getUInt16(data + 1));
                directory.setInt(3, reader.getUInt16(data + 3));
            }
            else if (marker == 0xE1 && readExif && segmentLength >= 8 && reader.getUInt32(data) == EXIF_SIGNATURE)
            {
                readExifOrientation(reader, bytes, data + 6, metadata);
            }
            pos += 2 + segmentLength;
        }
    }

    /**
     * Looks for the orientation among the entries of IFD0, in the TIFF structure that starts at
     * tiffStart. Failures are recorded as directory errors.
     */
    private static void readExifOrientation(SequentialReader jpegReader, byte[] bytes, int tiffStart, MetadataStore metadata)
            throws ReadException
    {
        int byteOrder = jpegReader.getUInt16(tiffStart);
        if (byteOrder != 0x4D4D && byteOrder != 0x4949)
        {
            metadata.getDirectory(OrientationDirectory.class).addError("Invalid TIFF byte order");
            return;
        }
        // Offsets inside the TIFF structure count from its start.
        SequentialReader reader = new SequentialReader(bytes, tiffStart, byteOrder == 0x4D4D);
        try
        {
            if (reader.getUInt16(2) != 42)
            {
                metadata.getDirectory(OrientationDirectory.class).addError("Invalid TIFF marker");
                return;
            }
            int ifd0 = reader.getUInt32(4);
            int entryCount = reader.getUInt16(ifd0);
            for (int i = 0; i < entryCount; i++)
            {
                // tag, type, count, value: 12 bytes; a single SHORT value sits in the value's first
                // two bytes.
                int entry = ifd0 + 2 + 12 * i;
                if (reader.getUInt16(entry) == ORIENTATION_TAG)
                {
                    metadata.getDirectory(OrientationDirectory.class).setInt(ORIENTATION_TAG, reader.getUInt16(entry + 8));
                    break;
                }
            }
        }
        catch (ReadException e)
        {
            metadata.getDirectory(OrientationDirectory.class).addError("Unable to read Exif IFD0");
        }
    }
}

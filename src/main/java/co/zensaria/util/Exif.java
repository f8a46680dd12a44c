package co.zensaria.util;

/**
 * Reads the orientation straight from the bytes of a JPEG, such as the ones a camera hands over.
 */
public class Exif {

    private static final int TAG_ORIENTATION = 0x0112;

    /**
     * Returns the clockwise rotation in degrees (0, 90, 180 or 270) that the EXIF orientation tag
     * asks for, or 0 when the JPEG has no such tag.
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            return 0;
        }

        // Walk the marker segments until the EXIF APP1 segment.
        int offset = 2;
        while (offset + 4 <= jpeg.length && (jpeg[offset] & 0xFF) == 0xFF) {
            int marker = jpeg[offset + 1] & 0xFF;
            // Start of scan or end of image: the metadata segments are over.
            if (marker == 0xDA || marker == 0xD9) {
                return 0;
            }
            int length = read(jpeg, offset + 2, 2, false);
            if (length < 2 || offset + 2 + length > jpeg.length) {
                return 0;
            }
            if (marker == 0xE1 && length >= 8 && read(jpeg, offset + 4, 4, false) == 0x45786966
                    && read(jpeg, offset + 8, 2, false) == 0) {
                return getOrientation(jpeg, offset + 10, length - 8);
            }
            offset += 2 + length;
        }
        return 0;
    }

    /**
     * Reads the orientation from the TIFF block at start: byte order, then the first IFD's entries.
     */
    private static int getOrientation(byte[] jpeg, int start, int length) {
        if (length < 8) {
            return 0;
        }
        int byteOrder = read(jpeg, start, 4, false);
        boolean littleEndian;
        if (byteOrder == 0x49492A00) {
            littleEndian = true;
        } else if (byteOrder == 0x4D4D002A) {
            littleEndian = false;
        } else {
            return 0;
        }

        int ifd = read(jpeg, start + 4, 4, littleEndian);
        if (ifd < 8 || ifd + 2 > length) {
            return 0;
        }
        int count = read(jpeg, start + ifd, 2, littleEndian);
        for (int entry = start + ifd + 2; count > 0 && entry + 12 <= start + length; count--, entry += 12) {
            if (read(jpeg, entry, 2, littleEndian) == TAG_ORIENTATION) {
                // A SHORT value sits in the first two bytes of the entry's value field.
                switch (read(jpeg, entry + 8, 2, littleEndian)) {
                    case 3:
                        return 180;
                    case 6:
                        return 90;
                    case 8:
                        return 270;
                    default:
                        return 0;
                }
            }
        }
        return 0;
    }

    private static int read(byte[] bytes, int offset, int length, boolean littleEndian) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            int b = bytes[littleEndian ? offset + length - 1 - i : offset + i] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }
}

package unnamed;

/**
 * Reads the PSD file header data.
 * 
 */
public final class PsdHeaderReader {

	/**
	 * Offsets are absolute from the start of the reader. Failures are recorded as directory errors
	 * instead of being thrown.
	 */
	public static void parse(SequentialReader reader, MetadataStore metadata) {
		PsdHeaderDirectory directory = metadata.getDirectory(PsdHeaderDirectory.class);
        try {
            // signature "8BPS"
            if (reader.getUInt32(0) != 943870035) {
            	directory.addError("Invalid PSD file signature");
				return;
			}


            // version
        	final int version = reader.getUInt16(4);
			// A rejected header leaves every tag unset.
			if (version != 1 && version != 2) {
            	directory.addError("Invalid PSD file version (must be 1 or 2)");
				return;
			}
			
			// Bytes 6 to 11 are skipped.
			directory.setInt(1, reader.getUInt16(12)); // channel count
			directory.setInt(2, reader.getUInt32(14)); // image height
			directory.setInt(3, reader.getUInt32(18)); // image width
			directory.setInt(4, reader.getUInt16(22)); // bits per channel
			directory.setInt(5, reader.getUInt16(24)); // color mode


		} catch (ReadException e) {
        	directory.addError("Unable to read PSD header");
		}

	}
	
    
}

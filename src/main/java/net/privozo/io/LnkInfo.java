package net.privozo.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the target path of a Microsoft Windows shortcut (.lnk) file.
 */
public class LnkInfo {
	/** Set this true to debug */
	private static final boolean DEBUG = false;

	private boolean fileMissing = false;
	/**
	 * The absolute path (after converting a US-ASCII byte array to a String)
	 * This is null if the .lnk file could not be read.
	 */
	private String linkedPath;

	private int fileAttributes;

//	HasLinkTargetId ( 0x00000001 )
	public static final int FLAGS_SHELL_ITEM_ID_LIST_IS_PRESENT = 0x0001;
//	Points to a file or directory ( 0x00000002 )
	public static final int FLAGS_POINTS_TO_FILE_OR_DIRECTORY = 0x0002;
//	Has description string ( 0x00000004 )
	public static final int FLAGS_HAS_DESCRIPTION_STRING = 0x0004;
//	Has relative path string ( 0x00000008 )
	public static final int FLAGS_HAS_RELATIVE_PATH_STRING = 0x0008;
//	Has working dir string ( 0x00000010 )
	public static final int FLAGS_HAS_WORKING_DIRECTORY = 0x0010;
//	Has command line arguments string ( 0x00000020 )
	public static final int FLAGS_HAS_COMMAND_LINE_ARGUMENTS = 0x0020;
//	Has custom icon location string ( 0x00000040 )
	public static final int FLAGS_HAS_CUSTOM_ICON = 0x0040;

	/**
	 * File attribute bits of the link target
	 */
	public static final int READONLY_BIT   = 0x0001;
	public static final int HIDDEN_BIT     = 0x0002;
	public static final int SYSTEM_BIT     = 0x0004;
	public static final int VOLUME_LABEL_BIT =          0x0008;
	public static final int DIRECTORY_BIT  = 0x0010;
	public static final int ARCHIVE_BIT    = 0x0020;
	public static final int ENCRYPTED_BIT  = 0x0040;
	public static final int MAYBE_NORMAL_BIT =          0x0080;
	public static final int TEMPORARY_BIT  = 0x0100;
	public static final int SPARSE_FILE_BIT =           0x0200;
	public static final int HAS_REPARSE_BIT =           0x0400;
	public static final int COMPRESSED_BIT = 0x0800;
	public static final int OFFLINE_BIT =    0x1000;

	private static final int SHELL_OFFSET = 0x4C;

	private static final int FILE_ATTRIBUTES_OFFSET = 0x18;

	/**
	 * Only a missing file sets fileMissing. Any other read failure, or a file too short for the
	 * offsets it holds, leaves linkedPath null with fileMissing still false.
	 */
	public LnkInfo(File file) {
		try {
			parse(file);
		} catch (FileNotFoundException e) {
			this.fileMissing = true;
		} catch (IndexOutOfBoundsException e) {
			// An empty or truncated file: linkedPath stays null
		}
	}

	public boolean isFileMissing() {
		return this.fileMissing;
	}

	/**
	 * Attributes stay 0 when the file could not be read, so this is then false.
	 */
	public boolean isDirectory() {
		return 0 != (fileAttributes & DIRECTORY_BIT);
	}

	/**
	 * @return the absolute file path (after converting a US-ASCII byte array 
	 * to a String) or null if the .lnk file could not be read.
	 * The target could be a file or a directory.
	 */
	public String getLinkedPath() {
		return linkedPath;
	}

	/**
	 * @param file the .lnk file
	 * @throws FileNotFoundException 
	 */
	private void parse(File file) throws FileNotFoundException {
		byte[] b;

		try {
			b = readFileContents(file);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			// File could not be read
			return;
		}
		
		// Header fields are little-endian: link flags at 0x14, target attributes at 0x18.
		final int flags = bytes2int(b, 0x14);

	    fileAttributes = bytes2int(b, FILE_ATTRIBUTES_OFFSET);
		
		int shellItemIdListSize = 0;
		if ((flags & FLAGS_SHELL_ITEM_ID_LIST_IS_PRESENT) != 0) {
			// The 2-byte size counts the list but not itself, hence the extra 2. Example: size
			// 0x0100 puts LinkInfo at 0x4C + 2 + 256 = 0x14E.
			shellItemIdListSize = bytes2short(b, SHELL_OFFSET);
			shellItemIdListSize += 2;
		}
		// With the flag clear, LinkInfo starts directly at 0x4C.
		final int offsetAfterShellItemIdList = SHELL_OFFSET + shellItemIdListSize;

		String basePath = null;
		int volumeIdSize = 0;
		int commonPathSize = 0;
		final int linkInfoStart = offsetAfterShellItemIdList;
		final int linkInfoFlags = bytes2int(b, linkInfoStart + 0x08);

		// Bit 0x1 selects a local base path found through the offset at +0x10. Bit 0x2 selects the
		// network form, whose offset is at +0x14.
		if (0 != (linkInfoFlags & 0x1)) {
			// To find the startpos of the filename, we start from the current
			// offset and then jump the size of the linkinfo read from the file
			final int startpos = linkInfoStart + bytes2int(b, linkInfoStart + 0x10);
			basePath = getNullDelimitedString(b, startpos);
		} else if(0 != (linkInfoFlags & 0x2)) {
			// Use a CommonNetworkRelativeLink instead of a LinkInfo
			// whose NetName offset is at +0x08 of that structure
			int location = linkInfoStart + bytes2int(b, linkInfoStart + 0x14);
			basePath = getNullDelimitedString(b, location + bytes2int(b, location + 0x08));
		}

		// the offset of the file name is stored at 0x18 of the LinkInfo
		final int startpos = linkInfoStart + bytes2int(b, linkInfoStart + 0x18);
		String fileName = getNullDelimitedString(b, startpos);

		// Base and suffix are joined with a backslash. Example: "C:\dir" and "a.txt" give
		// "C:\dir\a.txt". An empty suffix adds no backslash. With neither bit set, only the suffix
		// is used.
		linkedPath = (basePath != null ? basePath + (fileName.isEmpty() ? "" : "\\") : "") + fileName;
	}

	/**
	 * @param buffer
	 * @param offset 	the byte offset of the first character of the string
	 * @return the String starting at the offset and going to the first null character or the end of the buffer
	 */
	private static String getNullDelimitedString(byte[] buffer, final int offset) {
		int len = 0;
		// Stops at the first zero byte or the buffer end, so an unterminated string is still
		// returned.
		for (int i = 0, blen = buffer.length; (offset + i) < blen && buffer[offset + i] != 0; ++i) {
			++len;
		}
		// Decoded with the platform default charset.
		return new String(buffer, offset, len);
	}

	/**
	 * Little-endian: bytes 0x34, 0x12 give 0x1234. Masking with 0xff stops sign extension.
	 */
	private static int bytes2short(byte[] bytes, int offset) {
		int val = (int) (bytes[offset + 1] & 0xff);
		val <<= 8;
		val |= (int) (bytes[offset] & 0xff);
		return val;
	}

	/**
	 * Little-endian: bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678. A high top byte yields a
	 * negative int.
	 */
	private static int bytes2int(byte[] bytes, int offset) {
		int val = bytes[offset + 3] & 0xff;
		val <<= 8;
		val |= bytes[offset + 2] & 0xff;
		val <<= 8;
		val |= bytes[offset + 1] & 0xff;
		val <<= 8;
		val |= bytes[offset] & 0xff;
		return val;
	}

	/**
	 * Reads the whole file into memory in 256-byte chunks.
	 */
	private static byte[] readFileContents(File file) throws FileNotFoundException, IOException {
		final byte[] data;
		final FileInputStream in;

		in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buf[] = new byte[256];

		int count;
		while (-1 != (count = in.read(buf))) {
			out.write(buf, 0, count);
		}
		in.close();
		data = out.toByteArray();
		return data;
	}

	/**
	 * Decides by the case-insensitive name only.
	 */
	public static boolean isMicrosoftWindowsLink(File file) {
		// TODO to be more accurate, we should check the first 4 bytes.
		return file.getName().toLowerCase().endsWith(".lnk");
	}

	/**
	 * Returns the argument unchanged unless its name ends in .lnk and its target could be read.
	 */
	public static File followLink(File file) {
		File result = file;

		if (isMicrosoftWindowsLink(file)) {
			LnkInfo link = new LnkInfo(file);
			if (link.getLinkedPath() != null) {
				result = new File(link.getLinkedPath());
			}
		}

		return result;
	}

}

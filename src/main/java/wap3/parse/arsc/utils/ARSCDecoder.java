/*
 * Walks a compiled resource table in its on-disk chunk layout through MyRandomAccessFile: the
 * table header, then each package, then the string pools, type specs and type chunks inside it,
 * building a ResPackage model. While reading simple colour entries, it writes replacement colours
 * back to the file at each entry's own offset, so the model and the file end up with the same
 * values. Chunks are read in file order, and some depend on earlier ones: the type string pool
 * must come before any type spec, and the key string pool and the type spec must come before the
 * type chunks of that id.
 */
package wap3.parse.arsc.utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wap3.parse.arsc.bean.ResColorValue;
import wap3.parse.arsc.bean.ResIntValue;
import wap3.parse.arsc.bean.ResPackage;
import wap3.parse.arsc.bean.ResResSpec;
import wap3.parse.arsc.bean.ResResource;
import wap3.parse.arsc.bean.ResType;
import wap3.parse.arsc.bean.ResValue;

/**
 * Decodes a resources.arsc (resource table) chunk by chunk and rewrites colour entries in place.
 */
public class ARSCDecoder {

	/**
	 * Chunk type codes, read from the first two bytes of each chunk header.
	 */
	private static final int CHUNK_STRING_POOL = 0x0001;
	private static final int CHUNK_TABLE = 0x0002;
	private static final int CHUNK_PACKAGE = 0x0200;
	private static final int CHUNK_TYPE = 0x0201;
	private static final int CHUNK_TYPE_SPEC = 0x0202;

	/**
	 * Type chunk flags that choose the layout of the entry offset array in readType.
	 */
	private static final int TYPE_FLAG_SPARSE = 0x01;
	private static final int TYPE_FLAG_OFFSET16 = 0x02;
	/**
	 * Entry flags: complex marks a bag entry, compact a packed 8-byte entry.
	 */
	private static final int ENTRY_FLAG_COMPLEX = 0x01;
	private static final int ENTRY_FLAG_COMPACT = 0x08;

	/**
	 * Data types that readType turns into ResIntValue or ResColorValue; 0x1c to 0x1f are the four
	 * colour types, and replacements always use the first.
	 */
	private static final int TYPE_INT_DEC = 0x10;
	private static final int TYPE_INT_HEX = 0x11;
	private static final int TYPE_FIRST_COLOR_INT = 0x1c;
	private static final int TYPE_LAST_COLOR_INT = 0x1f;

	/**
	 * Indexed by the low four bits of uiMode; indexes 0 and 1 both add nothing.
	 */
	private static final String[] UI_MODE_TYPES = { "", "", "-desk", "-car",
			"-television", "-appliance", "-watch", "-vrheadset" };

	public static class ARSCData {
		private final ResPackage[] mPackages;

		public ARSCData(ResPackage[] packages) {
			mPackages = packages;
		}

		public ResPackage[] getPackages() {
			return mPackages;
		}
	}

	private final MyRandomAccessFile mFile;
	/**
	 * Resource name to replacement colour, applied alike in every package and configuration of the
	 * table.
	 */
	private final Map<String, Integer> mColors;

	private ARSCDecoder(MyRandomAccessFile file, Map<String, Integer> colors) {
		mFile = file;
		mColors = colors;
	}

	/**
	 * Decodes the table and gives every simple `color` entry whose name is a key of colors that
	 * colour (data type TYPE_INT_COLOR_ARGB8), written in place; bag entries stay as they are.
	 */
	public static ARSCData modifyArsc(MyRandomAccessFile file,
			Map<String, Integer> colors) throws AndrolibException {
		// An IOException from reading or writing is rethrown wrapped, so the method declares only
		// AndrolibException.
		try {
			return new ARSCDecoder(file, colors).readTable();
		} catch (IOException e) {
			throw new AndrolibException(e);
		}
	}

	private ARSCData readTable() throws IOException, AndrolibException {
		// Table header: type at offset 0, header size at 2, total size at 4; the sizes are
		// unsigned, hence the masks.
		ByteBuffer header = mFile.read(0, 12);
		if (header.getShort(0) != CHUNK_TABLE) {
			throw new AndrolibException("not a resource table");
		}
		List<ResPackage> packages = new ArrayList<ResPackage>();
		long end = header.getInt(4) & 0xffffffffL;
		long pos = header.getShort(2) & 0xffff;
		// Hops from chunk to chunk by each chunk's own size, reading only the 8-byte headers of
		// chunks that are not packages.
		while (pos < end) {
			// the global string pool holds only values this decoder does not keep: skipped
			ByteBuffer chunk = mFile.read(pos, 8);
			if (chunk.getShort(0) == CHUNK_PACKAGE) {
				packages.add(readPackage(pos));
			}
			pos += chunk.getInt(4) & 0xffffffffL;
		}
		return new ARSCData(packages.toArray(new ResPackage[packages.size()]));
	}

	private ResPackage readPackage(long start) throws IOException {
		// The first 8 bytes give the header size; the full header is then read again to reach the
		// string pool offsets.
		ByteBuffer header = mFile.read(start, 8);
		int headerSize = header.getShort(2) & 0xffff;
		long end = start + (header.getInt(4) & 0xffffffffL);
		header = mFile.read(start, headerSize);
		// Offsets of the type and key string pools, relative to the package start; comparing them
		// with each string pool chunk's position tells which pool it is.
		int typeStrings = header.getInt(268);
		int keyStrings = header.getInt(276);

		ResPackage pkg = new ResPackage();
		String[] typeNames = null;
		String[] keyNames = null;
		// Type ids are one byte, so 256 slots cover every id.
		ResType[] types = new ResType[256];
		ResResSpec[][] specs = new ResResSpec[256][];
		long pos = start + headerSize;
		while (pos < end) {
			ByteBuffer head = mFile.read(pos, 8);
			int type = head.getShort(0);
			int size = head.getInt(4);
			if (type == CHUNK_STRING_POOL && pos - start == typeStrings) {
				typeNames = readStrings(mFile.read(pos, size));
			} else if (type == CHUNK_STRING_POOL && pos - start == keyStrings) {
				keyNames = readStrings(mFile.read(pos, size));
			} else if (type == CHUNK_TYPE_SPEC) {
				ByteBuffer b = mFile.read(pos, 16);
				int id = b.get(8) & 0xff;
				// Type ids start at 1 while the pool starts at 0, so id 1 takes typeNames[0].
				types[id] = new ResType(typeNames[id - 1]);
				// Sized by the spec's entry count, so the type chunks of this id can index it by
				// entry index.
				specs[id] = new ResResSpec[b.getInt(12)];
			} else if (type == CHUNK_TYPE) {
				readType(pkg, pos, mFile.read(pos, size), types, specs, keyNames);
			}
			pos += size & 0xffffffffL;
		}
		return pkg;
	}

	/**
	 * Reads the entries of one type chunk (one type in one configuration) at pos into pkg.
	 */
	private void readType(ResPackage pkg, long pos, ByteBuffer b, ResType[] types,
			ResResSpec[][] specs, String[] keyNames) throws IOException {
		// Type chunk header: id at 8, flags at 9, entry count at 12, entries start at 16, and the
		// configuration from 20.
		int id = b.get(8) & 0xff;
		int flags = b.get(9) & 0xff;
		int count = b.getInt(12);
		int entriesStart = b.getInt(16);
		int headerSize = b.getShort(2) & 0xffff;
		ResType type = types[id];
		String qualifiers = qualifiers(b, 20);
		// Only entries of the type named "color" are ever rewritten.
		boolean colors = "color".equals(type.getName());
		for (int i = 0; i < count; i++) {
			int index = i;
			int offset;
			// Sparse: each 4-byte slot holds the entry index and the offset divided by 4, so slot
			// (5, 2) is index 5 at entriesStart + 8; absent entries have no slot at all.
			if ((flags & TYPE_FLAG_SPARSE) != 0) {
				index = b.getShort(headerSize + i * 4) & 0xffff;
				offset = (b.getShort(headerSize + i * 4 + 2) & 0xffff) * 4;
			} else if ((flags & TYPE_FLAG_OFFSET16) != 0) {
				offset = b.getShort(headerSize + i * 2) & 0xffff;
				if (offset == 0xffff) {
					continue;
				}
				offset *= 4;
			} else {
				// Plain 32-bit offsets in bytes, with -1 for a missing entry.
				offset = b.getInt(headerSize + i * 4);
				if (offset == -1) {
					continue;
				}
			}
			int entry = entriesStart + offset;
			int entryFlags = b.getShort(entry + 2) & 0xffff;
			boolean compact = (entryFlags & ENTRY_FLAG_COMPACT) != 0;
			// a compact entry holds its key in the size field and its value's type and data in
			// place of the flags' high byte and the key, so its value sits at the entry itself
			int key = compact ? b.getShort(entry) & 0xffff : b.getInt(entry + 4);
			// A non-compact entry keeps its value after the entry's size bytes; with either
			// layout, value + 3 is the data type byte and value + 4 the data.
			int value = compact ? entry : entry + (b.getShort(entry) & 0xffff);
			// The first configuration seen for an index names the spec, and later ones reuse it.
			if (specs[id][index] == null) {
				specs[id][index] = new ResResSpec(type, keyNames[key]);
			}
			ResResSpec spec = specs[id][index];

			ResValue resValue;
			// Bag entries become a plain ResValue and are never rewritten.
			if ((entryFlags & ENTRY_FLAG_COMPLEX) != 0) {
				resValue = new ResValue();
			} else {
				int dataType = b.get(value + 3) & 0xff;
				int data = b.getInt(value + 4);
				Integer color = colors ? mColors.get(spec.getName()) : null;
				// A name found in colors replaces the value whatever its original data type.
				if (color != null) {
					dataType = TYPE_FIRST_COLOR_INT;
					data = color;
					// Since b starts at pos, pos + value is the file offset of the value. Five
					// bytes are written: the data type, then the data least significant byte
					// first, so 0xff112233 writes 1c 33 22 11 ff. Only the file changes; b keeps
					// the old bytes, while dataType and data carry the new ones into the model.
					mFile.write(pos + value + 3, new byte[] { (byte) dataType,
							(byte) data, (byte) (data >> 8), (byte) (data >> 16),
							(byte) (data >> 24) });
				}
				// Any other data type, strings and references included, is kept only as a plain
				// ResValue.
				if (dataType >= TYPE_FIRST_COLOR_INT && dataType <= TYPE_LAST_COLOR_INT) {
					resValue = new ResColorValue(data, null);
				} else if (dataType == TYPE_INT_DEC || dataType == TYPE_INT_HEX) {
					resValue = new ResIntValue(data, null);
				} else {
					resValue = new ResValue();
				}
			}
			pkg.getValuesFile(type, qualifiers).addResource(
					new ResResource(spec, qualifiers, resValue));
		}
	}

	/**
	 * The qualifiers of a configuration for its language, region, UI mode and SDK version, e.g.
	 * "-zh-rCN", "-night", "" for the default one.
	 */
	private static String qualifiers(ByteBuffer b, int config) {
		StringBuilder q = new StringBuilder();
		// Language is at config + 8 and 9, region at + 10 and 11; a zero byte means unset.
		if (b.get(config + 8) != 0) {
			q.append('-').append((char) b.get(config + 8)).append((char) b.get(config + 9));
		}
		if (b.get(config + 10) != 0) {
			q.append("-r").append((char) b.get(config + 10)).append((char) b.get(config + 11));
		}
		// uiMode sits at config + 29 and is read only when the configuration's size field at
		// config says the structure is longer than 29 bytes.
		int uiMode = b.getInt(config) > 29 ? b.get(config + 29) & 0xff : 0;
		// Low nibble 3 adds "-car"; values of 8 and above add nothing.
		if ((uiMode & 0x0f) < UI_MODE_TYPES.length) {
			q.append(UI_MODE_TYPES[uiMode & 0x0f]);
		}
		// Bits 0x30: 0x20 means night, 0x10 or 0x30 notnight. With language "zh", region "CN",
		// uiMode 0x21 and sdk 0, the result is "-zh-rCN-night".
		if ((uiMode & 0x30) != 0) {
			q.append((uiMode & 0x30) == 0x20 ? "-night" : "-notnight");
		}
		// Fields not read here, such as density or orientation, do not show in the string, so
		// configurations that differ only there share one string and one ResValuesFile.
		int sdk = b.getShort(config + 24) & 0xffff;
		if (sdk != 0) {
			q.append("-v").append(sdk);
		}
		return q.toString();
	}

	/**
	 * Reads the strings of a string pool chunk, UTF-8 or UTF-16.
	 */
	private static String[] readStrings(ByteBuffer b) {
		// Header size at 2, string count at 8, flags at 16 (0x100 for UTF-8), string data start at
		// 20; the offset array follows the header.
		int headerSize = b.getShort(2) & 0xffff;
		int count = b.getInt(8);
		boolean utf8 = (b.getInt(16) & 0x100) != 0;
		int stringsStart = b.getInt(20);
		String[] strings = new String[count];
		for (int i = 0; i < count; i++) {
			// Each offset is relative to the string data start.
			int p = stringsStart + b.getInt(headerSize + i * 4);
			if (utf8) {
				// the length in characters, then in bytes; each 1 byte, or 2 with the high bit set
				p += (b.get(p) & 0x80) != 0 ? 2 : 1;
				// A two-byte length such as 0x81 0x23 reads as (0x01 << 8) | 0x23 = 291 bytes.
				int length = b.get(p++) & 0xff;
				if ((length & 0x80) != 0) {
					length = ((length & 0x7f) << 8) | (b.get(p++) & 0xff);
				}
				strings[i] = new String(b.array(), p, length, StandardCharsets.UTF_8);
			} else {
				// the length in UTF-16 units, 2 bytes, or 4 with the high bit set
				int length = b.getShort(p) & 0xffff;
				p += 2;
				if ((length & 0x8000) != 0) {
					// 0x8001 followed by 0x0002 gives (1 << 16) | 2 = 65538 units.
					length = ((length & 0x7fff) << 16) | (b.getShort(p) & 0xffff);
					p += 2;
				}
				// UTF-16 lengths count two-byte units, hence length * 2 bytes.
				strings[i] = new String(b.array(), p, length * 2, StandardCharsets.UTF_16LE);
			}
		}
		return strings;
	}
}

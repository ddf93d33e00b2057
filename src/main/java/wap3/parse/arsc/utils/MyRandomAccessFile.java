/*
 * Wraps a RandomAccessFile so callers read fixed-size little-endian blocks and overwrite bytes at
 * absolute offsets; every call seeks first, so calls may come in any order.
 */
package wap3.parse.arsc.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A RandomAccessFile read in whole blocks as little-endian buffers and written at given offsets.
 */
public class MyRandomAccessFile {
	private final RandomAccessFile mFile;

	public MyRandomAccessFile(RandomAccessFile file) {
		mFile = file;
	}

	/**
	 * Reads length bytes at pos into a little-endian buffer whose offsets count from pos.
	 */
	public ByteBuffer read(long pos, int length) throws IOException {
		byte[] buf = new byte[length];
		mFile.seek(pos);
		// readFully fails with EOFException rather than returning a short buffer when fewer than
		// length bytes remain.
		mFile.readFully(buf);
		return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
	}

	public void write(long pos, byte[] data) throws IOException {
		mFile.seek(pos);
		mFile.write(data);
	}

	public void close() throws IOException {
		mFile.close();
	}
}

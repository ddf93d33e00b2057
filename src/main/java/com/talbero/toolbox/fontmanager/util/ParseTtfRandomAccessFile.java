package com.talbero.toolbox.fontmanager.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ParseTtfRandomAccessFile extends RandomAccessFile {

	/**
	 * TTFFile预处理部分参数
	 */
	private int fontRevision;
	private int tableVersionNumber;
	private int version;
	private int checkSumAdjustment;
	private int magicNumber;
	private int unitsPerEm;
	private int numTables;
	private int searchRange;
	private int rangeShift;
	private int entrySelector;
	private int flags;

	public ParseTtfRandomAccessFile(String name, String mode)
			throws FileNotFoundException {
		super(name, mode);
	}

	public int getUnitsPerEm() throws IOException {
		goToUnitPerEmPos();
		unitsPerEm = readUnsignedShort();
		return unitsPerEm;
	}

	/**
	 * Writes 2 bytes at the offset that getUnitsPerEm reads, so the file must be opened in a
	 * writable mode.
	 */
	public void modifyUnitsPerEm(int unitPerEm) throws IOException {
		goToUnitPerEmPos();
		modify(unitPerEm);
	}

	private void modify(int unitPerEm) throws IOException {
		writeShort(unitPerEm);
	}

	/**
	 * Reads the header from offset 0 and goes to the head table at the offset its directory entry
	 * gives, leaving the pointer 18 bytes into that table, on unitsPerEm.
	 */
	private void goToUnitPerEmPos() throws IOException {
		seek(0);
		// 1.4byte+ 2byte+ 2byte + 2byte +2byte = 12byte
		version = readInt();
		numTables = readUnsignedShort();
		searchRange = readUnsignedShort();
		entrySelector = readUnsignedShort();
		rangeShift = readUnsignedShort();
		// table directory = tag 4byte + checkSum 4byte + offset 4byte + length 4byte = 16byte
		for (int i = 0; i < numTables; i++) {
			int tag = readInt();
			skipBytes(4);
			long offset = readInt() & 0xffffffffL;
			skipBytes(4);
			if (tag == 0x68656164) { // "head"
				seek(offset);
				break;
			}
		}
		tableVersionNumber = readInt();
		fontRevision = readInt();
		checkSumAdjustment = readInt();
		magicNumber = readInt();
		flags = readUnsignedShort();
	}
}

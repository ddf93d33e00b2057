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

	public int getUnitPerEmPos() throws IOException {
		goToUnitPerEmPos();
		unitsPerEm = readUnsignedShort();
		return unitsPerEm;
	}

	/**
	 * Writes 2 bytes at the offset that getUnitPerEmPos reads, so the file must be opened in a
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
	 * Reads from the current file pointer, so the pointer must be at offset 0 before each call.
	 * This assumes the head table starts right after the table directory. Example: 3 tables give
	 * 12 + 48 + 18, leaving the pointer at offset 78 on unitsPerEm.
	 */
	private void goToUnitPerEmPos() throws IOException {
		// 1.4byte+ 2byte+ 2byte + 2byte +2byte = 12byte
		version = readInt();
		numTables = readUnsignedShort();
		searchRange = readUnsignedShort();
		entrySelector = readUnsignedShort();
		rangeShift = readUnsignedShort();
		// table directory = 4byte + 4byte + 4byte + 4byte = 16byte
		skipBytes(numTables * 16);
		tableVersionNumber = readInt();
		fontRevision = readInt();
		checkSumAdjustment = readInt();
		magicNumber = readInt();
		flags = readUnsignedShort();
	}
}

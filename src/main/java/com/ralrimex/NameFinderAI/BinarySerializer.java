/*
 * Reads and writes a little-endian binary file or stream with one object that is either in read
 * mode or write mode, set by startReading or startWriting. Each serialize overload writes its
 * argument when writing and returns the stored value when reading, so one routine can both save
 * and load an object if the caller assigns the result back. Every stream starts with an int
 * version, and reading is accepted only when that version is at least the required one. Strings
 * are a byte length followed by UTF-8 bytes, and int arrays are raw 4-byte values with no length.
 * close releases whichever streams are open.
 */
package com.ralrimex.NameFinderAI;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;
import com.ralrimex.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class BinarySerializer {
	private LittleEndianDataOutputStream _dataOutputStream;
	private BufferedOutputStream _bufferedOutputStream;
	private FileOutputStream _fileOutputStream;

	private LittleEndianDataInputStream _dataInputStream;
	private InputStream _fileInputStream;

	private boolean _writeMode;

	/**
	 * Reused scratch space for reading int arrays; it starts at 4096 ints, grows when a larger
	 * array is read and never shrinks.
	 */
	byte tempBuffer[] = new byte[16 * 1024];
	
	/**
	 * Wraps the stream in a 64 KiB buffer and reads the 4-byte version. For example, stored
	 * version 3 with required 2 gives true. A lower version, or a stream too short to hold the
	 * version, gives false.
	 */
	public boolean startReading(InputStream inputStream, int requiredVersion) {
		_writeMode = false;

		_fileInputStream = inputStream;

		_dataInputStream = new LittleEndianDataInputStream(
				new BufferedInputStream(_fileInputStream, 64 * 1024));

		try {
			int version = readInt();

			if (version >= requiredVersion) {
				return true;
			}
		} catch (IOException e) {

		}

		return false;
	}

	/**
	 * A missing file returns false before any reader is created; otherwise this behaves like the
	 * stream overload.
	 */
	public boolean startReading(String filename, int requiredVersion) {
		_writeMode = false;

		try {
			_fileInputStream = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			return false;
		}

		_dataInputStream = new LittleEndianDataInputStream(
				new BufferedInputStream(_fileInputStream, 64 * 1024));

		try {
			int version = readInt();

			if (version >= requiredVersion) {
				return true;
			}
		} catch (IOException e) {

		}

		return false;
	}

	/**
	 * FileOutputStream replaces any existing file. The version goes first so that startReading can
	 * check it.
	 */
	void startWriting(String filename, int writeVersion) {
		_writeMode = true;

		try {
			_fileOutputStream = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			Utils.Assert(false, "Cannot write cache file");
		}

		_bufferedOutputStream = new BufferedOutputStream(_fileOutputStream,
				64 * 1024);

		_dataOutputStream = new LittleEndianDataOutputStream(
				_bufferedOutputStream);

		try {
			_dataOutputStream.writeInt(writeVersion);
		} catch (IOException e) {
			Utils.Assert(false, "Cannot write file");
		}

	}

	/**
	 * Output streams are closed outermost first, then the input streams. Each field is set to null
	 * afterwards, so a second call does nothing.
	 */
	void close() {
		if (_dataOutputStream != null) {
			try {
				_dataOutputStream.close();
			} catch (IOException e) {
				Utils.Assert(false, "Cannot write cache file");
			}

			_dataOutputStream = null;
		}

		if (_bufferedOutputStream != null) {
			try {
				_bufferedOutputStream.close();
			} catch (IOException e) {
				Utils.Assert(false, "Cannot write cache file");
			}

			_bufferedOutputStream = null;
		}

		if (_fileOutputStream != null) {
			try {
				_fileOutputStream.close();
			} catch (IOException e) {
				Utils.Assert(false, "Cannot write cache file");
			}

			_fileOutputStream = null;
		}

		if (_dataInputStream != null) {
			try {
				_dataInputStream.close();
			} catch (IOException e) {
				Utils.Assert(false, "Cannot write cache file");
			}

			_dataInputStream = null;
		}

		if (_fileInputStream != null) {
			try {
				_fileInputStream.close();
			} catch (IOException e) {
				Utils.Assert(false, "Cannot write cache file");
			}

			_fileInputStream = null;
		}

	}

	public boolean isWriting() {
		return _writeMode;
	}

	/**
	 * In write mode the argument is returned unchanged; in read mode it is ignored and the stored
	 * value is returned.
	 */
	int serialize(int value) throws IOException {
		if (_writeMode) {
			write(value);
		} else {
			value = readInt();
		}
		return value;
	}

	public int readInt() throws IOException {
		return _dataInputStream.readInt();
	}

	public void write(int value) throws IOException {
		_dataOutputStream.writeInt(value);
	}

	double serialize(double value) throws IOException {
		if (_writeMode) {
			write(value);
		} else {
			value = readDouble();
		}
		return value;
	}

	private double readDouble() throws IOException {
		return _dataInputStream.readDouble();
	}

	private void write(double value) throws IOException {
		_dataOutputStream.writeDouble(value);
	}

	boolean serialize(boolean value) throws IOException {
		if (_writeMode) {
			write(value);
		} else {
			value = readBool();
		}
		return value;
	}

	public boolean readBool() throws IOException {
		return _dataInputStream.readBoolean();
	}

	public void write(boolean value) throws IOException {
		_dataOutputStream.writeBoolean(value);
	}

	float serialize(float value) throws IOException {
		if (_writeMode) {
			writeFloat(value);
		} else {
			value = readFloat();
		}
		return value;
	}

	private float readFloat() throws IOException {
		return _dataInputStream.readFloat();
	}

	private void writeFloat(float value) throws IOException {
		_dataOutputStream.writeFloat(value);
	}

	String serialize(String value) throws IOException {
		if (_writeMode) {
			write(value);
		} else {
			value = readString();
		}
		return value;
	}

	/**
	 * Reads a 4-byte byte count, then exactly that many bytes, and decodes them as UTF-8.
	 */
	private String readString() throws IOException {
		int len = readInt();

		byte[] buffer = new byte[len];

		_dataInputStream.readFully(buffer);

		String result = new String(buffer, "UTF-8");

		return result;
	}

	private void write(String value) throws IOException {
		byte[] buffer = value.getBytes("UTF-8");

		// The prefix counts bytes, not characters: "né" is stored as length 3.
		write(buffer.length);

		_dataOutputStream.write(buffer);
	}

	/**
	 * Stored as a count followed by each string. In read mode the argument is ignored and a new
	 * ArrayList is returned.
	 */
	List<String> serialize(List<String> value) throws IOException {
		if (_writeMode) {
			write(value.size());
			for (int i = 0; i < value.size(); i++) {
				write(value.get(i));
			}
		} else {
			int count = readInt();
			value = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				value.add(readString());
			}
		}
		return value;
	}

	/**
	 * No length is stored, so the caller's array size decides how many ints are read. The array is
	 * filled in place with one readFully of length*4 bytes.
	 */
	public void serialize(int[] values) throws IOException {
		if (_writeMode) {
			write(values);
		} else {
			if (values.length * 4 > tempBuffer.length) {
				tempBuffer = new byte[values.length * 4];
			}

			_dataInputStream.readFully(tempBuffer, 0, values.length * 4);

			// Assemble little-endian ints from the raw bytes
			for (int i = 0; i < values.length; i++) {
				// The lowest byte comes first: bytes 01 00 00 00 give 1.
				values[i] = ((tempBuffer[i * 4 + 3] & 0xFF) << 24)
						| ((tempBuffer[i * 4 + 2] & 0xFF) << 16)
						| ((tempBuffer[i * 4 + 1] & 0xFF) << 8)
						| ((tempBuffer[i * 4 + 0] & 0xFF) << 0);

			}
		}
	}

	public void write(int[] values) throws IOException {
		for (int i = 0; i < values.length; i++) {
			byte[] buffer = new byte[4];
			// The low byte is written first, matching the reader: 0x12345678 becomes 78 56 34 12.
			buffer[0] = (byte) ((values[i] >> 0) & 0x0ff);
			buffer[1] = (byte) ((values[i] >> 8) & 0x0ff);
			buffer[2] = (byte) ((values[i] >> 16) & 0x0ff);
			buffer[3] = (byte) ((values[i] >> 24) & 0x0ff);
			_dataOutputStream.write(buffer, 0, buffer.length);
		}
	}

	/**
	 * Always false while writing. When reading, it is true once the buffered stream reports no
	 * bytes available without blocking.
	 */
	public boolean isEmpty() throws IOException {
		if (_writeMode == true)
			return false;

		if (_dataInputStream.available() == 0)
			return true;

		return false;
	}

}

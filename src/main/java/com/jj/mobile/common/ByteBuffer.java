package com.jj.mobile.common;

/**
 * A byte buffer that grows as bytes are added.
 */
public class ByteBuffer {

	private byte[] bytes = new byte[1024];
	private int length = 0;

	public void addBytes(byte[] src, int offset, int count) {
		if (length + count > bytes.length) {
			byte[] larger = new byte[Math.max(bytes.length * 2, length + count)];
			System.arraycopy(bytes, 0, larger, 0, length);
			bytes = larger;
		}
		System.arraycopy(src, offset, bytes, length, count);
		length += count;
	}

	/**
	 * The bytes as a String in the platform charset, the one FileUtil's writers use.
	 */
	@Override
	public String toString() {
		return new String(bytes, 0, length);
	}
}

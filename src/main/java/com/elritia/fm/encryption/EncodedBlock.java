package com.elritia.fm.encryption;

/**
 * Base type that holds a byte payload with a separately stored length.
 */
abstract class EncodedBlock {
	/** The binary data content */
	public byte[] payload;

	public int length;
}

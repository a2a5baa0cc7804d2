/*
 * Converts between bytes and standard Base64 text (A–Z, a–z, 0–9, +, / with = padding). The String
 * overloads use the platform default charset and delegate to the byte[] versions.
 */
package com.elritia.fm.encryption;

public class RenrenBase64 {
	public static final byte[] decode(String s) {
		if(s==null)
			return null;
		return decode(s.getBytes());
	}

	/**
	 * Maps characters to 6-bit values inside the passed array itself, so the caller's bytes are
	 * changed. The output size is the unpadded length minus a quarter of the full length: 8 chars
	 * ending in "==" give 6 - 2 = 4 bytes.
	 */
	public static final byte[] decode(byte[] buffer) {
		int i = 0;
		int j = buffer.length;
		for (; buffer[j - 1] == '='; j--);
		byte[] deccode = new byte[j - buffer.length / 4];
		for (int k = 0; k < buffer.length; k++) {
			if (buffer[k] == '=')
				buffer[k] = 0;
			else if (buffer[k] == '/')
				buffer[k] = 63;
			else if (buffer[k] == '+')
				buffer[k] = 62;
			else if ((buffer[k] >= '0') && (buffer[k] <= '9'))
				buffer[k] += 4;
			else if ((buffer[k] >= 'a') && (buffer[k] <= 'z'))
				buffer[k] -= 71;
			else if ((buffer[k] >= 'A') && (buffer[k] <= 'Z'))
				buffer[k] -= 65;
		}
		int n = 0;
		int m = 0;
		// Each full 4-char group gives 3 bytes; the checks below the loop write the one or two
		// bytes that a padded last group carries.
		for (; n < deccode.length - 2; m += 4) {
			deccode[n] = ((byte) ((buffer[m] << 2 & 0xFF) | (buffer[(m + 1)] >>> 4 & 0x3)));
			deccode[(n + 1)] = ((byte) ((buffer[(m + 1)] << 4 & 0xFF) | (buffer[(m + 2)] >>> 2 & 0xF)));
			deccode[(n + 2)] = ((byte) ((buffer[(m + 2)] << 6 & 0xFF) | buffer[(m + 3)] & 0x3F));
			n += 3;
		}
		if (n < deccode.length)
			deccode[n] = ((byte) ((buffer[m] << 2 & 0xFF) | (buffer[(m + 1)] >>> 4 & 0x3)));
		n++;
		if (n < deccode.length)
			deccode[n] = ((byte) ((buffer[(m + 1)] << 4 & 0xFF) | (buffer[(m + 2)] >>> 2 & 0xF)));
		return deccode;
	}

	public static final String encode(String s) {
		return encode(s.getBytes());
	}

	public static final String encode(byte[] buffer) {
		if (buffer == null)
			return null;
		// Two zero bytes of slack keep the reads of j+1 and j+2 in bounds; the output is (n+2)/3*4
		// chars, e.g. 4 chars for 1 byte.
		byte[] t = new byte[buffer.length + 2];
		System.arraycopy(buffer, 0, t, 0, buffer.length);
		byte[] encoded = new byte[t.length / 3 << 2];

		int j = 0;
		int k = 0;
		for (; j < buffer.length; j += 3) {
			encoded[k] = ((byte) (t[j] >>> 2 & 0x3F));
			encoded[(k + 1)] = ((byte) (t[(j + 1)] >>> 4 & 0xF | t[j] << 4 & 0x3F));
			encoded[(k + 2)] = ((byte) (t[(j + 2)] >>> 6 & 0x3 | t[(j + 1)] << 2 & 0x3F));
			encoded[(k + 3)] = ((byte) (t[(j + 2)] & 0x3F));
			k += 4;
		}
		for (k = 0; k < encoded.length; k++)
			if (encoded[k] < 26)
				encoded[k] = ((byte) (encoded[k] + 65));
			else if (encoded[k] < 52)
				encoded[k] = ((byte) (encoded[k] + 97 - 26));
			else if (encoded[k] < 62)
				encoded[k] = ((byte) (encoded[k] + 48 - 52));
			else if (encoded[k] < 63)
				encoded[k] = 43;
			else
				encoded[k] = 47;
		// Indexes past (n*4)/3 become '=': two for 1 input byte, one for 2 bytes, none for 3.
		for (k = encoded.length - 1; k > (buffer.length << 2) / 3; k--)
			encoded[k] = 61;
		return new String(encoded);
	}

}

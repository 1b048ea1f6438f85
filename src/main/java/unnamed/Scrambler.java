package unnamed;

/** Scrambles a body by XOR with the key repeated over it; decode is the same operation. */
public final class Scrambler {
	public static byte[] encode(byte[] data, byte[] key) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return out;
	}

	public static byte[] decode(byte[] data, byte[] key) {
		return encode(data, key);
	}
}

package sw.term.core;

/**
 * 16 位 PCM 与 8 位 G.711 A 律样本之间的转换, 供 PcmConverterCodec 使用.
 * LittleEndian/BigEndian 指 16 位 PCM 的字节序; count 为样本数(即 8 位数据的字节数).
 */
class PcmConversion {

	public static void encodeLittleEndian(byte[] src, int srcOffset, byte[] dst, int dstOffset, int count) {
		for (int i = 0; i < count; i++) {
			int p = srcOffset + i * 2;
			short s = (short) ((src[p] & 0xff) | (src[p + 1] << 8));
			dst[dstOffset + i] = linearToAlaw(s);
		}
	}

	public static void encodeBigEndian(byte[] src, int srcOffset, byte[] dst, int dstOffset, int count) {
		for (int i = 0; i < count; i++) {
			int p = srcOffset + i * 2;
			short s = (short) ((src[p] << 8) | (src[p + 1] & 0xff));
			dst[dstOffset + i] = linearToAlaw(s);
		}
	}

	public static void decodeLittleEndian(byte[] src, int srcOffset, byte[] dst, int dstOffset, int count) {
		for (int i = 0; i < count; i++) {
			short s = alawToLinear(src[srcOffset + i]);
			dst[dstOffset + i * 2] = (byte) s;
			dst[dstOffset + i * 2 + 1] = (byte) (s >> 8);
		}
	}

	public static void decodeBigEndian(byte[] src, int srcOffset, byte[] dst, int dstOffset, int count) {
		for (int i = 0; i < count; i++) {
			short s = alawToLinear(src[srcOffset + i]);
			dst[dstOffset + i * 2] = (byte) (s >> 8);
			dst[dstOffset + i * 2 + 1] = (byte) s;
		}
	}

	// G.711 A 律压缩: 13 位幅度分 8 段, 每段 4 位尾数, 偶数位取反
	private static byte linearToAlaw(short pcm) {
		int sign = (pcm >= 0) ? 0x80 : 0x00;
		int mag = (pcm >= 0) ? pcm : -pcm - 1;
		mag >>= 3; // 13 位
		int seg = 0;
		for (int v = mag >> 5; v != 0; v >>= 1) {
			seg++;
		}
		int aval;
		if (seg == 0) {
			aval = (mag >> 1) & 0x0f;
		} else {
			if (seg > 7) {
				seg = 7;
				mag = 0xfff;
			}
			aval = (seg << 4) | ((mag >> seg) & 0x0f);
		}
		return (byte) ((aval | sign) ^ 0x55);
	}

	private static short alawToLinear(byte a) {
		int v = (a & 0xff) ^ 0x55;
		int seg = (v >> 4) & 0x07;
		int t = ((v & 0x0f) << 4) + 8;
		if (seg >= 1) {
			t += 0x100;
		}
		if (seg > 1) {
			t <<= (seg - 1);
		}
		return (short) (((v & 0x80) != 0) ? t : -t);
	}
}

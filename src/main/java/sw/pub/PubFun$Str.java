package sw.pub;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PubFun$Str {
	//解析从start开始、以0结尾的字符串
	private static NameRange decodeString(byte[] content, int start, int end, String enc) {
		NameRange	name=new NameRange();
		if(content==null || start<0 || start>=end || end>content.length) {
			if(name.name==null) {
				name.name="";
			};
			return name;
		}
		
		name.end=start;
		name.start=start;
		while (name.end < end && content[name.end] != 0) {
			name.end++;
		}

		// A null or empty enc uses the platform default charset.
		if (enc == null || enc.isEmpty()) {
			name.name = new String(content, name.start, name.end - name.start);
		} else {
			try {
				name.name = new String(content, name.start, name.end - name.start, enc);
			} catch (UnsupportedEncodingException e) {
				System.err.println("Str.getString() exception|"+e.toString());
			}
		}
		// An unsupported charset yields "" rather than null.
		if (name.name == null) {
			name.name = "";
		}

		return name;
	}

	private static byte[] encodeString(String value, String enc) {
		byte[] bytes = null;
		if (value != null) {
			if (enc == null || enc.isEmpty()) {
				bytes = value.getBytes();
			} else {
				try {
					bytes = value.getBytes(enc);
				} catch (UnsupportedEncodingException e) {
					System.err.println("Str._string2Bytes() exception|" + e.toString());
				}
			}
		}
		return bytes;
	}

	public static String getString(ByteBuffer data, String enc) {
		NameRange name = decodeString(data.array(), data.position(), data.limit(), enc);
		
		// Moves the position past the 0 terminator, so the next read starts at the following
		// field.
		if (name.end != -1) {
			((Buffer) data).position(name.end+1);

		}
		return name.name;
	}

	public static String getString(byte[] content, int start, int end, String enc) {
		return decodeString(content, start, end, enc).name;
	}

	/**
	 * Always writes a trailing 0, so a null value writes only the terminator. The count includes
	 * it: "ab" in ASCII writes 3 bytes and returns 3.
	 */
	public static int putString(ByteBuffer data, String value, String enc) {
		int num = 0;
		byte[] tmp = encodeString(value, enc);
		if (tmp != null) {
			data.put(tmp);
			num = num + tmp.length;
		}
		data.put((byte) 0);
		num = num + 1;
		return num;
	}

	public static int putString(byte[] content, int start, String value, String enc) {
		int num = 0;
		byte[] tmp = encodeString(value, enc);
		// If the string plus its terminator does not fit, only the terminator is written at start.
		if(tmp != null && (start + tmp.length + 1) <= content.length){
			System.arraycopy(tmp, 0, content, start, tmp.length);
			num = num + tmp.length;
		}
		content[start + num] = 0;
		num = num + 1;
		return num;
	}
}

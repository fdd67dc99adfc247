package sw.pub;

public class PubFun$Num {
	/**
	 * Each parser returns defdata for null or unparsable text. Only null skips the attempt, so ""
	 * or " 5" prints a trace and falls back. Out-of-range values such as "128" for a byte also
	 * fall back.
	 */
	public static byte parseByte(String srcstr,byte defdata) {
		if (srcstr != null) {
			try {
				defdata=Byte.parseByte(srcstr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defdata;
	}

	public static short parseShort(String srcstr,short defdata) {
		if (srcstr != null) {
			try {
				defdata=Short.parseShort(srcstr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defdata;
	}

	public static int parseInt(String srcstr, int defdata) {
		if (srcstr != null) {
			try {
				defdata=Integer.parseInt(srcstr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defdata;
	}
	
	//按指定进制进行转换
	public static int parseIntEx(String srcstr, int radix, int defdata) {
		if (srcstr != null) {
			try {
				// A radix outside Character.MIN_RADIX..MAX_RADIX also throws NumberFormatException
				// and yields defdata.
				defdata=Integer.parseInt(srcstr, radix);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defdata;
		
	}

	public static long parseLong(String srcstr,long defdata) {
		if (srcstr != null) {
			try {
				defdata=Long.parseLong(srcstr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defdata;
	}
	
	public static float parseFloat(String srcstr,float defdata) {
		if (srcstr != null) {
			try {
				defdata=Float.parseFloat(srcstr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defdata;
	}

	public static double parseDouble(String srcstr,double defdata) {
		if (srcstr != null) {
			try {
				defdata=Double.parseDouble(srcstr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defdata;
	}
}

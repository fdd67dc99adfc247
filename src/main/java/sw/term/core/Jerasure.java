package sw.term.core;

import java.nio.ByteBuffer;

public class Jerasure {
	static {
		System.loadLibrary("jerasure");		
	}
	/**
	 * Holds the native context created by init; uninit releases it when the object is finalized.
	 */
	private int cdata;
	public Jerasure() {
		init();
	}
	/**
	 * Native memory is freed only at garbage collection, so its release time is not predictable.
	 */
	@Override
	protected void finalize() throws Throwable {
		uninit();
		super.finalize();
	}

	/**
	 * Sets cdata to the native context; its return value is not used.
	 */
	private native int  init();
	private native void uninit();
	
	/**
	 * 执行splite数据 
	 * @param k [i ] 原始包数
	 * @param m [i ] 纠错包数
	 * @param w [i ] 码表(长度,1代表chart)
	 * @param dataPtrs [i ] 输入数据(缓存)指针
	 * @param codePtrs [o ] 纠错数据(缓存)指针
	 * @param buf_size [i ] 包长度(有效数据长度)
	 * @return 0 失败 !0 成功
	 */
	public native int matrix_encode(int k, int m, int w, ByteBuffer dataPtrs[], 
    		ByteBuffer codePtrs[], int buf_size);
	
	/**
	 * 执行decode数据
	 * @param k [i ] 原始包数
	 * @param m [i ] 纠错包数
	 * @param w [i ] 码表(1代表chart)
	 * @param erasures [i ] 错误索引数组,以0下标开始,原来 只有k个,索引可以是(0..k-1),(k..k+m-1)
	 * @param dataPtrs [o ] 原始数据缓存,其中可以存在任何数据(未赋值)
	 * @param codePtrs [i ] 冗余数据缓存,其中可以存在任何数据(未赋值)
	 * @param buf_size [i ] 包长度(有效数据长度)
	 * @return 0 失败 !0 成功
	 */
    public native int matrix_decode(int k, int m, int w, int erasures[], ByteBuffer dataPtrs[], 
    		ByteBuffer codePtrs[], int buf_size);
}

package sw.term.core;

import android.view.SurfaceView;

import java.nio.ByteBuffer;

/** 
 * 视频渲染类接口
 *
 */
public interface IVideoRender {
	/**
	 * 启动渲染
	 * @param sView [i ] 渲染面板
	 * @param inWidth [i ] 输入图像宽度
	 * @param inHeight [i ] 输入图像高度
	 */
	public void start(SurfaceView sView, int inWidth, int inHeight);
	
	
	/**
	 * 输入图像数据
	 * @param inDdata [i ] 输入数据
	 * @param length [i ] 数据长度
	 */
	public void inData(ByteBuffer inDdata, int length, int width, int height, int offs, int widthStride, long misc);
	
	
	/**
	 * Returns how the image is scaled to fit the surface.
	 */
	public int getFillMode();
	
	
	public void stop();
	
	
	public  void release();
	/**
	 * Returns the surface passed to start.
	 */
	public SurfaceView getSurfaceView();
}

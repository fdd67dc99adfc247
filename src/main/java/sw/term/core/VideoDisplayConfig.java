package sw.term.core;

import android.view.SurfaceView;

/**
 * Settings for drawing video onto a view.
 */
public class VideoDisplayConfig {
	public static class FILLMODE {
		public static final int SCALE_TO_FIT = 1; // scale to fit display
		public static final int KEEP_SCALE_WITH_CROPPING = 2; // keep scale, cropping video frame to fit surface
		public static final int KEEP_SCALE_WITH_BLANK = 3; // keep scale, draw with blank if any
		public static final int ORIGINAL_SIZE = 4; // original size, (center cropping if needed)
	}
	
	// public attributes
	public SurfaceView displayView = null; // display surface view
	public int fillMode = FILLMODE.SCALE_TO_FIT; // refer to FILLMODE
	/**
	 * Only capture uses this; decoders ignore it.
	 */
	public int backBuffers = 3; // for capture only, 2-3 recommend
	
	// alloc
	public VideoDisplayConfig() {
		
	}
	
	// alloc
	public VideoDisplayConfig(SurfaceView view, int fillMode, int backBuffers) {
		this.displayView = view;
		this.fillMode = fillMode;
		this.backBuffers = backBuffers;
	}
}

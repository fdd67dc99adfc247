/*
 * Audio rendering returns a new AudioTrackRender on each call, and video rendering returns null.
 */
package sw.term.core;

public class SwMediaRender {
	
	public static IAudioRender openAudioRender() {
	
		return new AudioTrackRender();
	}
	
	public static IVideoRender openVideoRender() {
		return null;
	}
	
}

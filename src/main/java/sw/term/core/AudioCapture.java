/*
 * Records PCM audio with an Android AudioRecord and pushes it to a callback one frame at a time.
 * The constructor fixes the source and format. start builds a new recorder, attaches an echo
 * canceler when the platform offers one, and launches a reader thread. stop clears the recording
 * flag and tears both down. The reader thread runs only while the flag is set and its recorder is
 * still the current one, reading fixed-size frames into one reused buffer.
 */
package sw.term.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;

import java.nio.ByteBuffer;

import sw.pub.LogFile;

class AudioCapture implements IAudioCapture {
	private static final String TAG = "AudioCapture";

	/**
	 * Static, so every instance shares it. It holds the session id of the recorder started most
	 * recently, and any stop call resets it to 0.
	 */
	public static int audioSessionId = 0;

	// attributes
	private AudioRecord audioRecord = null;
	private int audioSource = 0;
	private int sampleRate = 16000;
	private int bitsPerSample = 16;
	private int channels = 1;
	private int frameSizeMs = 40;
	private int frameBytes = 0;
	
	// callback
	private IAudioCaptureCallback callback = null;
	
	// recording flag
	private volatile Boolean recording = false;
	
	// AEC module
	private AcousticEchoCanceler echoCanceler = null;
	
	// alloc
	public AudioCapture(int captureSource, int sampleRate, int bitsPerSample,
			int channels, IAudioCaptureCallback callback) {
		this.audioSource = captureSource;
		this.sampleRate = sampleRate;
		this.bitsPerSample = bitsPerSample;
		this.channels = channels;
		this.callback = callback;
	}

	public void start() {
		try {
			// Calling start again replaces the old recorder. The old reader thread then finds that
			// its recorder is no longer the current one and leaves its loop.
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
			
			int androidSource = toAndroidSource(audioSource);
			int androidChn = (channels == 1) ? AudioFormat.CHANNEL_IN_MONO
					: AudioFormat.CHANNEL_IN_STEREO;
			int androidBitWidth = (bitsPerSample == 8) ? AudioFormat.ENCODING_PCM_8BIT
					: AudioFormat.ENCODING_PCM_16BIT;
			int androidMinBuffSize = AudioRecord.getMinBufferSize(sampleRate, androidChn,
					androidBitWidth);
			// Bytes per frame. The division by 1000 truncates before the multiply: 16000 Hz, 16
			// bits, mono and 40 ms give 32000 / 1000 = 32, times 40 = 1280, while 44100 Hz gives
			// 88 * 40 = 3520.
			frameBytes = sampleRate * bitsPerSample * channels / 8 / 1000 * frameSizeMs;
			
			// The recorder's internal buffer is the platform minimum, which does not depend on
			// frameBytes.
			audioRecord = new AudioRecord(androidSource, sampleRate,
					androidChn, androidBitWidth, androidMinBuffSize);
			audioRecord.startRecording();
			recording = true;

			audioSessionId = audioRecord.getAudioSessionId();
			LogFile.i(TAG, "Audio capture start");
			
			if (AcousticEchoCanceler.isAvailable()) {
				if (echoCanceler != null)
					echoCanceler.release();
				echoCanceler = AcousticEchoCanceler.create(audioSessionId);
				if (echoCanceler != null && !echoCanceler.getEnabled()) {
					echoCanceler.setEnabled(true);
					LogFile.i(TAG, "AEC start OK");
				}
				else LogFile.i(TAG, "AEC create fail");
			}
			
			Thread t = new Thread(new AudioCaptureThread(audioRecord));
			t.start();
			
		} catch (Exception e) {
			// Failures are logged and not rethrown, so the caller cannot tell from start whether
			// capture began.
			LogFile.e(TAG, "start audio record exception|" + e.toString());
		}
	}

	public void stop() {
		recording = false;
		// Reset here so the shared id does not point at a recorder that is being released.
		audioSessionId = 0;
		
		try {
			if (echoCanceler != null) {
				echoCanceler.release();
				echoCanceler = null;
			}
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
				LogFile.i(TAG, "Audio capture stopped");
			}
		} catch (Exception e) {
			LogFile.e(TAG, "stop audio record exception|" + e.toString());
		}
	}

	public void release() {
		stop();
	}

	public void setFrameSize(int frameSize) {
		this.frameSizeMs = frameSize;
		frameBytes = sampleRate * bitsPerSample * channels / 8 / 1000 * frameSizeMs;
	}

	public int toAndroidSource(int captureSource) {
		int value;

		switch (captureSource) {
		case SOURCE.MIC:
			value = MediaRecorder.AudioSource.MIC;
			break;
		case SOURCE.CALL:
			value = MediaRecorder.AudioSource.VOICE_CALL;
			break;
		case SOURCE.CALL_DOWNLINK:
			value = MediaRecorder.AudioSource.VOICE_DOWNLINK;
			break;
		case SOURCE.CALL_UPLINK:
			value = MediaRecorder.AudioSource.VOICE_UPLINK;
			break;
		case SOURCE.COMMUNICATION:
			value = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
			break;
		default:
			value = MediaRecorder.AudioSource.DEFAULT;
			break;
		}

		return value;
	}
	
	/**
	 * Holds the recorder it was started with, so the loop can tell when start or stop has replaced
	 * or cleared the current one.
	 */
	class AudioCaptureThread implements Runnable {
		private final AudioRecord record;

		AudioCaptureThread(AudioRecord record) {
			this.record = record;
		}

		public void run() {
			LogFile.i(TAG, "AudioCapThread running");
			ByteBuffer audioData = ByteBuffer.allocateDirect(frameBytes);
			int length = 0;

			// Either check ends the thread. stop clears the flag and nulls audioRecord, and a
			// later start installs a different recorder.
			while ((recording) && (record == audioRecord)) {
				// The same direct buffer of frameBytes capacity is passed on every read, so a
				// callback that keeps it sees it overwritten by the next frame. A zero or negative
				// read ends the thread.
				length = record.read(audioData, audioData.capacity());
				if (length <= 0)
					break;

				if (callback != null) {
					// The field is read once into a local so that the null check and the call use
					// the same reference.
					IAudioCaptureCallback cb = callback;
					cb.onAudioCapData(audioData, length, AudioCapture.this);
				}
			}
			LogFile.i(TAG, "AudioCapThread exit");
		}
	}
}

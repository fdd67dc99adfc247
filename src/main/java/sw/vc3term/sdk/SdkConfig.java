/*
 * Holds process-wide settings for audio, video capture and streaming in static fields, and
 * implements SdkMain.IConfig either by writing those fields or by forwarding calls to the UABase,
 * MediaStream and MediaGraphSend objects given to the constructor. The constructor must run first,
 * because it stores those collaborators, the default display, an AudioDeviceManager and the static
 * instance that matchCapSize reads. loadDeviceInfo then fills the camera tables and color formats.
 * When no camera count is stored in SharedPreferences, it opens each camera and caches the results
 * there; otherwise it reads the saved values back. videoLock guards video settings and
 * audioCfgLock guards audio codec settings, and capture changes end in mediaEngine.resetCamera,
 * sometimes on a new thread.
 */
package sw.vc3term.sdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.view.Display;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.term.core.SwMediaCapture;
import sw.term.core.SwMediaCodec;
import sw.vc3term.sdk.SdkDef.AudioCfg;
import sw.vc3term.sdk.SdkDef.CaptionCfg;
import sw.vc3term.sdk.SdkDef.VideoCfg;

/**
 * Every method works on static fields, so constructing a second SdkConfig replaces the
 * collaborators and the instance used by the first.
 */
class SdkConfig implements SdkMain.IConfig
{
    private static final String PREFERENCE_FILE_KEY_NAME = "sw.vc3term.sdk.PREFERENCE_FILE_KEY";
    private static final String TAG = "SdkConfig";
    /**
     * Assigned at the end of the constructor; matchCapSize calls getSupportedVideoCapSize through
     * it.
     */
    private static SdkConfig instance = null;
    public static Context appContext;
    public static String localIp = "0.0.0.0";
    public static UABase uaBase = null;
    public static MediaStream mediaStream;
    public static MediaGraph mediaGraph;
    public static MediaGraphSend mediaEngine;
    public static Display display = null;
    public static boolean started = false;
    /**
     * selectVideoCapDev checks this to decide whether a device change must also restart the
     * camera.
     */
    public static boolean capturing = false;
    public static boolean debugFlag = false;
    /**
     * When true, isPreviewSizeValid accepts any size larger than 176x144 without checking the
     * camera's supported list or the per-device rules.
     */
    public static boolean skipSizeCheck = false;

    public static String deviceName = null;
    public static String localAddr = null;
    public static String vsIP = null;
    public static int localMediaId = 0;

    public static AudioDeviceManager audioDevMgr = null;
    public static OrientationListener orientationListener = null;
    public static SensorManager sensorManager = null;
    public static Sensor orientationSensor = null;
    /**
     * Starts as true, so the constructor skips the sensor lookup and
     * OrientationListener.registerSensor finds no sensor, unless this is set to false before
     * construction.
     */
    public static boolean sensorDisabled = true;
    /**
     * Degrees, one of 0, 90, 180 or 270, written by OrientationListener.onSensorChanged.
     */
    public static int deviceOrientation = 0;

    /**
     * calcVolumeLevel returns this value in place of any computed level of 10 or more.
     */
    public static final int MAX_LEVEL = 64;
    public static int cameraCount = 0;
    /**
     * The three camera arrays are indexed by camera id and are sized to cameraCount by
     * loadCameraInfo; they stay null when no camera is found.
     */
    public static int[] cameraFacings = null;
    public static int[] cameraOrientations = null;
    public static int[] cameraMaxZoom = null;

    /**
     * Fallback {width, height} rows for capture devices 4, 5 and 8, used when no probed size list
     * exists for that id; matchCapSize falls back to the first row when nothing matches.
     */
    public static int[][] commonSizes = new int[][]
            {
                    {
                            1920, 1080
                    },
                    {
                            1280, 720
                    },
                    {
                            720, 576
                    },
                    {
                            704, 576
                    },
                    {
                            352, 288
                    },
                    };
    /**
     * Fallback rows for capture devices 6 and 7, which add 640x480 to the common list.
     */
    public static int[][] extendedSizes = new int[][]
            {
                    {
                            1920, 1080
                    },
                    {
                            1280, 720
                    },
                    {
                            720, 576
                    },
                    {
                            704, 576
                    },
                    {
                            640, 480
                    },
                    {
                            352, 288
                    },
                    };
    /**
     * Fallback rows for capture device 9.
     */
    public static int[][] lowSizes = new int[][]
            {
                    {
                            1920, 1080
                    },
                    {
                            1280, 720
                    },
                    {
                            640, 480
                    },
                    {
                            320, 240
                    },
                    };

    /**
     * Indexed as [camera][entry][0 = width, 1 = height]; an entry stays null for a camera that had
     * no accepted sizes.
     */
    public static int[][][] previewSizes = null;
    /**
     * Indexed as [camera][entry][0 = min, 1 = max], read back from the ranges that
     * getSupportedPreviewFpsRange reported.
     */
    public static int[][][] previewFpsRanges = null;

    /**
     * When false, AudioDeviceManager.setSpeakerphone returns without touching the speaker.
     */
    public static boolean audioRouting = true;
    /**
     * startSco2 and stopSco2 return at once unless this is true.
     */
    public static boolean bluetoothScoEnabled = false;
    public static boolean speakerOn = true;
    /**
     * setAudioMode only stores this value; selectAudioOutDev applies it through setAudioMode2.
     */
    public static int audioMode = AudioManager.MODE_IN_COMMUNICATION;

    public static Object audioCfgLock = new Object();
    public static AudioCfg audioCfg = new AudioCfg();

    /**
     * Output device 2 means speakerphone, so selectAudioOutDev turns the speaker on only for that
     * value.
     */
    public static int audioOutDevType = 2;
    /**
     * The volumes are treated as percentages, and each is turned into a level by calcVolumeLevel.
     */
    public static int audioOutVolume = 100;
    public static int audioInVolume = 100;
    public static boolean audioOutSelected = false;

    /**
     * Levels run from 1 to 9, or MAX_LEVEL for quiet settings; a higher volume gives a lower
     * level, as traced in calcVolumeLevel.
     */
    public static int audioOutLevel = 0;
    public static int audioInLevel = 0;
    public static boolean echoCancel = false;

    /**
     * Guards videoCapDevId, both preview surfaces and the fields that setVideoCfg writes.
     */
    public static Object videoLock = new Object();
    public static VideoCfg videoCfg = new VideoCfg();
    /**
     * Devices 0 and 1 pair with primaryPreview and all other ids with secondaryPreview, as in
     * setVideoCapPreviewSurface.
     */
    public static int videoCapDevId = 0;
    public static SurfaceView primaryPreview = null;
    public static SurfaceView secondaryPreview = null;
    /**
     * Stays at -1 until setVideoCapFlip is called, then holds 1 for flipped and 0 for not flipped.
     */
    public static int videoFlip = -1;
    public static boolean videoFlipUV = false;

    /**
     * getVideoCfg(true) uses these only when both are non-zero; setVideoCfg sets both back to 0
     * after a size change or an auto-mode call.
     */
    public static int overrideCapWidth = 0;
    public static int overrideCapHeight = 0;

    /**
     * Both color formats are recomputed by loadColorFormats, so these initial values hold only
     * until loadDeviceInfo runs.
     */
    public static int videoCapColorFormat = ImageFormat.NV21;
    @SuppressLint("InlinedApi")
    public static int videoEncColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

    /**
     * setVideoCfg sets these under videoLock on every call: encoder settings changed, and decode,
     * fill or jitter settings changed, compared with the previous config.
     */
    public static boolean encodingChanged = false;
    public static boolean captureChanged = false;

    /**
     * Must be assigned before setNetCapDevParam, which writes straight into its fields.
     */
    public static NetCapture.NetCapParams netCapParams;

    public static Object configLock = new Object();
    public static String pendingName = null;
    public static int pendingMediaId = 0;

    public static boolean loopAudioOn = false;

    public static int videoBitrateCap = 0;

    /**
     * Stores the collaborators in static fields so that static helpers and later calls use the
     * most recent ones.
     */
    public SdkConfig(
            Context context,
            UABase uaBase,
            MediaGraph mediaGraph,
            MediaGraphSend mediaEngine,
            MediaStream mediaStream
    )
    {
        SdkConfig.appContext = context;
        SdkConfig.uaBase = uaBase;
        SdkConfig.mediaGraph = mediaGraph;
        SdkConfig.mediaEngine = mediaEngine;
        SdkConfig.mediaStream = mediaStream;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        audioDevMgr = new AudioDeviceManager(context);

        // Both sensor fields stay null unless sensorDisabled was cleared first.
        if (!sensorDisabled)
        {
            sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null)
                orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        }

        // The listener is created here but receives no events until registerSensor is called.
        orientationListener = new OrientationListener();

        instance = this;
    }

    @Override
    public void setRegisterType(int mode, int duration)
    {
        uaBase.setRegisterType(mode, duration);
    }

    @Override
    public void setMediaBitrate(int dir, int size, int ptsize, int pbsize)
    {
        uaBase.setMediaBitrate(dir, size, ptsize, pbsize);
    }

    @Override
    public void setLocalIP(String ip)
    {
        mediaStream.setLocalIP(ip);
    }

    @Override
    public void selectAudioOutDev(int outDev)
    {
        // The output levels are recomputed from the stored volumes so they stay in step with the
        // device choice.
        audioOutDevType = outDev;
        audioOutSelected = true;

        audioOutLevel = calcVolumeLevel(audioOutVolume);
        audioInLevel = calcVolumeLevel(audioInVolume);

        // For example, outDev 2 turns the speakerphone on, while 1 or 3 turns it off; the audio
        // mode is set before the speaker state.
        speakerOn = outDev == 2;

        audioDevMgr.setAudioMode2(audioMode);
        audioDevMgr.setSpeakerphone(speakerOn);
    }

    @Override
    public void setAudioMode(int mode)
    {
        // Takes effect only at the next selectAudioOutDev call.
        audioMode = mode;
    }

    @Override
    public int getCurAudioOutDevType()
    {
        return audioOutDevType;
    }

    @Override
    public void setAudioOutVolume(int volume, int devType)
    {
        audioOutVolume = volume;
        audioOutLevel = calcVolumeLevel(audioOutVolume);
    }

    /**
     * A direction of 0 sets an absolute volume, and any other value is passed to
     * adjustStreamVolume as its adjustment, so 0 cannot be used to request ADJUST_SAME here.
     */
    @Override
    public void setAudioOutVolume(int streamType, int volume, boolean speakerphone, int flags, int direction)
    {
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (direction == 0)
        {
            int maxVolume = audioManager.getStreamMaxVolume(streamType);
            audioManager.setSpeakerphoneOn(speakerphone);
            // Scales the percentage with integer division; for example, volume 50 on a stream with
            // a maximum of 15 sets 750 / 100 = 7.
            audioManager.setStreamVolume(streamType, volume * maxVolume / 100, flags);
        }
        else
        {
            audioManager.setSpeakerphoneOn(speakerphone);
            audioManager.adjustStreamVolume(streamType, direction, flags);
        }
    }

    @Override
    public int getAudioOutVolume(int devType)
    {
        return audioOutVolume;
    }

    /**
     * Returns the stream volume as a percentage, but it sets the speakerphone state before
     * reading, so calling it changes routing.
     */
    @Override
    public int getAudioOutVolume(int streamType, boolean speakerphone)
    {
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(streamType);
        // A maximum of 0 would cause a division by zero below, so it reports 0 instead.
        if (maxVolume <= 0)
            return 0;

        audioManager.setSpeakerphoneOn(speakerphone);
        int currentVolume = audioManager.getStreamVolume(streamType);
        // For example, current 7 with a maximum of 15 gives 700 / 15 = 46.
        return (currentVolume * 100 / maxVolume);
    }

    @Override
    public void setAudioInVolume(int volume, int devType)
    {
        audioInVolume = volume;
        audioInLevel = calcVolumeLevel(audioInVolume);
    }

    @Override
    public int getAudioInVolume(int devType)
    {
        return audioInVolume;
    }

    @Override
    public void setEnableAEC(boolean enable)
    {
        echoCancel = enable;
    }

    @Override
    public boolean getEnableAEC()
    {
        return echoCancel;
    }

    /**
     * Capture devices 3 to 8 map to ids 4 to 9 without asking the hardware. Device 1 returns the
     * first back-facing camera and device 2 the first front-facing one. Any other value, including
     * 0, or no camera facing the asked way, returns -1.
     */
    @Override
    public int getCameraId(int capDevId)
    {
        if (capDevId == 3)
        {
            return 4;
        }
        else if (capDevId == 4)
        {
            return 5;
        }
        else if (capDevId == 5)
        {
            return 6;
        }
        else if (capDevId == 6)
        {
            return 7;
        }
        else if (capDevId == 7)
        {
            return 8;
        }
        else if (capDevId == 8)
        {
            return 9;
        }
        else
        {
            int cams = SwMediaCapture.getNumberOfCameras();

            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < cams; id++)
            {
                SwMediaCapture.getCameraInfo(id, info);
                if (capDevId == 1 &&
                        info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                {
                    return id;
                }
                else if (capDevId == 2 &&
                        info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                {
                    return id;
                }
            }
            return -1;
        }
    }

    /**
     * Reverses getCameraId: ids 4 to 9 give devices 3 to 8. Any other id must be a valid hardware
     * camera and gives 1 for back-facing or 2 for any other facing; out-of-range ids give -1.
     */
    @Override
    public int getCameraType(int cameraId)
    {
        if (cameraId == 4)
            return 3;
        else if (cameraId == 5)
            return 4;
        else if (cameraId == 6)
            return 5;
        else if (cameraId == 7)
            return 6;
        else if (cameraId == 8)
            return 7;
        else if (cameraId == 9)
            return 8;
        else
        {
            int cams = SwMediaCapture.getNumberOfCameras();
            if (cameraId < 0 || cameraId >= cams)
                return -1;

            Camera.CameraInfo info = new Camera.CameraInfo();
            SwMediaCapture.getCameraInfo(cameraId, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                return 1;
            else
                return 2;
        }
    }

    @Override
    public void selectVideoCapDev(final int devId)
    {
        // The device id is written under videoLock because setVideoCapPreviewSurface reads it
        // under the same lock to decide whether a reset is needed.
        synchronized (videoLock)
        {
            videoCapDevId = devId;
            if (videoCapDevId == 6 ||
                    videoCapDevId == 7)
            {
                if (videoCapDevId != 7)
                    videoCapDevId = 6;
                else
                    videoCapDevId = 7;
            }
        }

        // Also published to PubCfg.cameraID, outside the lock.
        PubCfg.cameraID = videoCapDevId;

        // A live capture is reset on a new thread, so this call returns before the camera
        // restarts.
        if (capturing)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    mediaEngine.resetCamera();
                }
            }
            ).start();
        }
    }

    @Override
    public void setNetCapDevParam(int pluginId,
                                  String addr,
                                  String username,
                                  String password,
                                  String rtspUrl,
                                  int rtspTransMode)
    {
        // The narrowing cast wraps values outside -128..127; for example, 300 becomes 44.
        netCapParams.pluginId = (byte) pluginId;
        netCapParams.addr = addr;
        netCapParams.username = username;
        netCapParams.password = password;
        netCapParams.rtspUrl = rtspUrl;
        netCapParams.rtspTransMode = rtspTransMode;
    }

    @Override
    public int getCurVideoCapDevId()
    {
        return videoCapDevId;
    }

    /**
     * preserved 0 sets the primary surface and 1 sets the secondary one; other values change
     * nothing. A reset happens only when a new non-null surface belongs to the group of the
     * current device: primary for devices 0 and 1, secondary for the rest.
     */
    @Override
    public void setVideoCapPreviewSurface(SurfaceView surface, int preserved)
    {
        boolean changed = false;
        synchronized (videoLock)
        {
            if (preserved == 0)
            {
                if (primaryPreview != surface)
                {
                    primaryPreview = surface;
                    if (primaryPreview != null && (videoCapDevId == 0 ||
                            videoCapDevId == 1))
                    {
                        changed = true;
                    }
                }
            }
            else if (preserved == 1)
            {
                if (secondaryPreview != surface)
                {
                    secondaryPreview = surface;
                    if (secondaryPreview != null && (
                            videoCapDevId != 0
                                    && videoCapDevId != 1)
                            )
                    {
                        changed = true;
                    }
                }
            }
        }

        // Unlike selectVideoCapDev, this reset runs on the calling thread, outside videoLock.
        if (changed)
        {
            mediaEngine.resetCamera();
        }
    }

    @Override
    public void setVideoCapFlip(boolean flip)
    {
        if (flip)
            videoFlip = 1;
        else
            videoFlip = 0;
    }

    @Override
    public void setVideoCapFlipUV(boolean flipUV)
    {
        videoFlipUV = flipUV;
    }

    @Override
    public AudioCfg getAudioCfg()
    {
        // Returned as a copy taken under audioCfgLock, so it never mixes fields from before and
        // after a concurrent setAudioCfg.
        synchronized (audioCfgLock)
        {
            return audioCfg.clone();
        }
    }

    /**
     * Copies field by field into the shared object under the lock, so the caller's object is not
     * kept and getAudioCfg never sees a half-written config.
     */
    @Override
    public void setAudioCfg(AudioCfg cfg)
    {
        synchronized (audioCfgLock)
        {
            audioCfg.sampleRate = cfg.sampleRate;
            audioCfg.bitsPerSample = cfg.bitsPerSample;
            audioCfg.channels = cfg.channels;

            audioCfg.encCodec = cfg.encCodec;
            audioCfg.encBitrate = cfg.encBitrate;

            audioCfg.audioPrior = cfg.audioPrior;
            audioCfg.fecLostPercent = cfg.fecLostPercent;
        }
    }

    /**
     * Works on a clone, so callers may change the result freely. For example, with 1920x1080
     * configured and an override of 1280x720, getVideoCfg(true) returns 1280x720 with every other
     * field from videoCfg.
     */
    @Override
    public VideoCfg getVideoCfg(boolean override)
    {
        VideoCfg cfg = videoCfg.clone();
        if (override && overrideCapWidth != 0 && overrideCapHeight != 0)
        {
            cfg.capWidth = overrideCapWidth;
            cfg.capHeight = overrideCapHeight;
        }
        return cfg;
    }

    /**
     * autoMode adjusts the caller's cfg in place before comparing it. A call with autoMode false
     * records the baseline bitrate and size that later auto-mode calls limit or restore against.
     */
    @Override
    public void setVideoCfg(VideoCfg cfg, boolean autoMode)
    {
        boolean sizeChanged, rateChanged;
        boolean enChanged = false;
        boolean capChanged = false;

        if (autoMode)
        {
            videoCfg.modeMemberCodecMode = cfg.modeMemberCodecMode;

            // Limits the requested bitrate to the baseline when a baseline exists; for example, a
            // baseline of 1024 and a request of 2048 give 1024.
            if (videoCfg.modeMemberInitBandWidth > 0 && videoCfg.modeMemberInitBandWidth < cfg.encBitrate)
            {
                cfg.encBitrate = videoCfg.modeMemberInitBandWidth;
            }

            // 0: bitrate only, 1: back to the initial capture size, -1: restore all initial values
            if (videoCfg.modeMemberCodecMode == 0)
            {
                rateChanged = videoCfg.encBitrate != cfg.encBitrate;
                sizeChanged = false;
            }
            else if (videoCfg.modeMemberCodecMode == 1)
            {
                // Mode 1 replaces the requested capture size with the baseline size but keeps the
                // requested bitrate, limited above.
                cfg.capWidth = videoCfg.modeMemberInitCapWidth;
                cfg.capHeight = videoCfg.modeMemberInitCapHeight;
                rateChanged = videoCfg.encBitrate != cfg.encBitrate;
                sizeChanged = videoCfg.capWidth != cfg.capWidth || videoCfg.capHeight != cfg.capHeight;
            }
            else if (videoCfg.modeMemberCodecMode == -1)
            {
                if (cfg.encBitrate != videoCfg.modeMemberInitBandWidth ||
                        cfg.capWidth != videoCfg.modeMemberInitCapWidth ||
                        cfg.capHeight != videoCfg.modeMemberInitCapHeight)
                {
                }
                // Mode -1 is a single-use reset: it switches the mode back to 0 and overwrites the
                // request with the baseline bitrate and size at 30 fps.
                videoCfg.modeMemberCodecMode = 0;
                cfg.encBitrate = videoCfg.modeMemberInitBandWidth;
                cfg.capWidth = videoCfg.modeMemberInitCapWidth;
                cfg.capHeight = videoCfg.modeMemberInitCapHeight;
                cfg.capFps = 30;
            }
        }

        // The change flags are computed against the previous videoCfg before any field is
        // overwritten below.
        sizeChanged = videoCfg.capWidth != cfg.capWidth ||
                videoCfg.capHeight != cfg.capHeight;
        enChanged = videoCfg.encCodec != cfg.encCodec
                || videoCfg.encBitrate != cfg.encBitrate
                || videoCfg.encKeyInterval != cfg.encKeyInterval
                || videoCfg.fecLostPercent != cfg.fecLostPercent;
        capChanged = videoCfg.decType != cfg.decType
                || videoCfg.fillmode != cfg.fillmode
                || videoCfg.jitterRestorePacks != cfg.jitterRestorePacks;

        synchronized (videoLock)
        {
            videoCfg.capWidth = cfg.capWidth;
            videoCfg.capHeight = cfg.capHeight;
            // The stored frame rate is set to 30 whatever cfg.capFps holds.
            videoCfg.capFps = 30;

            videoCfg.encCodec = cfg.encCodec;
            videoCfg.encBitrate = cfg.encBitrate;
            videoCfg.encKeyInterval = cfg.encKeyInterval;

            videoCfg.decType = cfg.decType;
            videoCfg.fillmode = cfg.fillmode;

            videoCfg.fecLostPercent = cfg.fecLostPercent;

            videoCfg.smoothRatio = cfg.smoothRatio;

            videoCfg.jitterEnable = cfg.jitterEnable;
            videoCfg.jitterRestorePacks = cfg.jitterRestorePacks;

            // Only explicit calls update the baseline, so auto-mode adjustments never move the
            // point they return to.
            if (!autoMode)
            {
                videoCfg.modeMemberInitBandWidth = cfg.encBitrate;
                videoCfg.modeMemberInitCapWidth = cfg.capWidth;
                videoCfg.modeMemberInitCapHeight = cfg.capHeight;
            }

            encodingChanged = enChanged;
            captureChanged = capChanged;
        }

        // Clears the override so getVideoCfg(true) does not keep reporting a size chosen for the
        // old configuration.
        if (sizeChanged)
        {
            overrideCapWidth = 0;
            overrideCapHeight = 0;
        }

        // Every auto-mode call resets the camera on the calling thread, even when nothing changed;
        // calls with autoMode false leave the camera as it is here.
        if (autoMode)
        {
            overrideCapWidth = 0;
            overrideCapHeight = 0;
            mediaEngine.resetCamera();
        }

        // The send bandwidth is updated only for a positive bitrate, so 0 leaves the previous
        // limit in place.
        if (cfg.encBitrate > 0)
        {
            mediaStream.setSendMaxBandwidth(cfg.encBitrate, cfg.smoothRatio);
        }
    }

    @Override
    public void setStreamProtocol(int protocol)
    {
        mediaStream.setTransProto(protocol);
    }

    /**
     * The camera controls below pass cameraId unchanged to the camera settings object of
     * mediaEngine.
     */
    @Override
    public void setCameraZoom(int cameraId, int zoom)
    {
        mediaEngine.getCameraSettings().setZoom(cameraId, zoom);
    }

    @Override
    public void setCameraFocusMode(int cameraId, String mode)
    {
        mediaEngine.getCameraSettings().setFocusMode(cameraId, mode);
    }

    @Override
    public void setCameraWhiteBalance(int cameraId, String balance)
    {
        mediaEngine.getCameraSettings().setWhiteBalance(cameraId, balance);
    }

    @Override
    public void setCameraColorEffect(int cameraId, String effect)
    {
        mediaEngine.getCameraSettings().setColorEffect(cameraId, effect);
    }

    @Override
    public void setCameraFocusAreas(int cameraId, List<Camera.Area> focusAreas)
    {
        mediaEngine.getCameraSettings().setFocusAreas(cameraId, focusAreas);
    }

    @Override
    public void setCameraDisplayOrientation(int cameraId, int rotation)
    {
        mediaEngine.getCameraSettings().setDisplayOrientation(cameraId, rotation);
    }

    @Override
    public void autoFocusCamera(int cameraId, Camera.AutoFocusCallback callback)
    {
        mediaEngine.getCameraSettings().autoFocus(cameraId, callback);
    }

    /**
     * Reads the cached maximum; it returns 0 before loadDeviceInfo has run or for an id outside
     * the probed cameras.
     */
    @Override
    public int getCameraMaxZoom(int cameraId)
    {
        if (cameraMaxZoom != null && cameraId >= 0 && cameraId < cameraMaxZoom.length)
            return cameraMaxZoom[cameraId];
        else
            return 0;
    }

    /**
     * A probed list for this id wins, even for ids 4 to 9 when that many cameras were probed.
     * Otherwise the fixed tables are used, and any other id gets a single 0x0 row.
     */
    @Override
    public int[][] getSupportedVideoCapSize(int capDevId)
    {
        if (previewSizes != null &&
                capDevId >= 0 && capDevId < previewSizes.length &&
                previewSizes[capDevId] != null)
        {
            return previewSizes[capDevId];
        }

        if (capDevId == 6 ||
                capDevId == 7)
        {
            return extendedSizes;
        }
        else if (capDevId == 4 ||
                capDevId == 5 ||
                capDevId == 8)
        {
            return commonSizes;
        }
        else if (capDevId == 9)
        {
            return lowSizes;
        }
        else
        {
            // A single 0x0 row instead of an empty array means matchCapSize rewrites an unmatched
            // size to 0x0.
            int[][] sizes = new int[1][2];
            sizes[0][0] = sizes[0][1] = 0;
            return sizes;
        }
    }

    /**
     * Returns a new one-element array holding 25 for every device.
     */
    @Override
    public int[] getSupportedVideoCapFps(int capDevId)
    {
        int[] fpsRange = new int[]
                {
                        25
                        };
        return fpsRange;
    }

    /**
     * Returns true on an exact width and height match. Otherwise it rewrites size in place to the
     * first supported row and returns false; for example, device 9 with {800, 600} becomes {1920,
     * 1080}. A size that is null or does not have two elements is returned unchanged with false.
     */
    public static boolean matchCapSize(int capDevId, int[] size)
    {
        boolean matched = false;

        // Relies on the constructor having set instance; calling this before any SdkConfig exists
        // throws a NullPointerException here.
        int[][] capSizes = instance.getSupportedVideoCapSize(capDevId);
        if (capSizes == null || capSizes.length <= 0 || size == null || size.length != 2)
            return matched;

        for (int i = 0; i < capSizes.length; i++)
        {
            if (capSizes[i] == null || capSizes[i].length != 2)
                continue;

            if (capSizes[i][0] == size[0] && capSizes[i][1] == size[1])
            {
                matched = true;
                break;
            }
        }

        if (!matched)
        {
            if (capSizes[0].length == 2)
            {
                size[0] = capSizes[0][0];
                size[1] = capSizes[0][1];
            }
        }

        return matched;
    }

    @Override
    public int GetMediaTransRate(int payloadType)
    {
        if (mediaStream != null)
            return mediaStream.GetMediaTransRate(payloadType);
        else
            return 0;
    }

    @Override
    public String GetSendDestIP(int payloadType)
    {
        return mediaStream.GetSendDestIP(payloadType);
    }

    @Override
    public MediaStream getMediaStream()
    {
        return mediaStream;
    }

    /**
     * The flag is stored even when mediaEngine is null, so getLoopAudioStat reports the request
     * and not whether audio loopback actually started.
     */
    @Override
    public void loopAudio(boolean on)
    {
        loopAudioOn = on;

        if (loopAudioOn && mediaEngine != null)
            mediaEngine.start(1, 1);
        else if (mediaEngine != null)
            mediaEngine.stop(1, 1);
    }

    @Override
    public boolean getLoopAudioStat()
    {
        return loopAudioOn;
    }

    /**
     * Resets on a background thread and returns at once; there is no ordering with resets started
     * by selectVideoCapDev.
     */
    @Override
    public void restartCamera()
    {
        Thread t = new Thread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mediaEngine != null)
                            mediaEngine.resetCamera();
                    }
                }
        );
        t.start();
    }

    /**
     * Exact, case-sensitive comparison; null on either side gives false.
     */
    public static boolean isDeviceName(String name)
    {
        if (deviceName == null || name == null)
            return false;

        if (deviceName.compareTo(name) == 0)
            return true;
        else
            return false;
    }

    @Override
    public void setCaption(CaptionCfg cfg)
    {

    }

    /**
     * Returns the display's Surface.ROTATION_* constant, 0 to 3, not degrees, and 0 before the
     * constructor has stored a display.
     */
    public static int getDisplayRotation()
    {
        int rotation = 0;
        if (display != null)
            rotation = display.getRotation();

        return rotation;
    }

    /**
     * Needs appContext, so it must run after the constructor. Camera tables and color formats are
     * each probed once and then served from the preferences file on later launches.
     */
    public void loadDeviceInfo()
    {
        LogFile.i(TAG, "Device info: Manufacture[" + Build.MANUFACTURER + "], Model[" + Build.MODEL + "], Product[" + Build.PRODUCT + "]");

        // Init MediaCodecInfo information, for encoding and decoding
        SwMediaCodec.getMediaCodecInfo();

        SharedPreferences preferences = appContext.getSharedPreferences(PREFERENCE_FILE_KEY_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            loadCameraInfo(preferences);
            loadColorFormats(preferences);
        }
    }

    /**
     * A stored value of -1, or no stored value, starts probing; the result is saved even when it
     * is 0, so an encoder that reports no formats is not queried again.
     */
    @SuppressLint("InlinedApi")
    private void loadColorFormats(SharedPreferences preferences)
    {
        videoEncColorFormat = preferences.getInt("VideoEncColorFormat", -1);
        if (videoEncColorFormat == -1)
        {
            videoEncColorFormat = 0;
            boolean i420 = false, nv12 = false, nv21 = false;
            int formats[] = SwMediaCodec.getSupportedVideoEncodeColorFormats(2);
            if (formats != null && formats.length > 0)
            {
                // Starts from the first reported format, then prefers semi-planar, then the TI
                // packed semi-planar format, then planar.
                videoEncColorFormat = formats[0];
                for (int i = 0; i < formats.length; i++)
                {
                    if (formats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
                        i420 = true;
                    else if (formats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                        nv12 = true;
                    else if (formats[i] == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
                        nv21 = true;
                }

                if (nv12)
                    videoEncColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                else if (nv21)
                    videoEncColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar;
                else if (i420)
                    videoEncColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                else
                    videoEncColorFormat = formats[0];
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("VideoEncColorFormat", videoEncColorFormat);
            // commit writes synchronously, so the saved value is on disk before capture formats
            // are derived from it.
            editor.commit();
        }

        // A planar encoder format, or the other numeric value listed beside it, makes the camera
        // deliver YV12; all other encoder formats use NV21.
        if (videoEncColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
                videoEncColorFormat == 2130706944)
            videoCapColorFormat = ImageFormat.YV12;
        else
            videoCapColorFormat = ImageFormat.NV21;

        LogFile.i(TAG, "videoCapColorFormat=" + videoCapColorFormat + ", videoEncColorFormat=" + videoEncColorFormat);
    }

    /**
     * Probing runs only when "cam_count" is absent from the preferences. Each camera is opened,
     * queried and released, and its facing, orientation, accepted sizes, fps ranges and maximum
     * zoom are stored under keys that contain its index. The read-back section after that runs on
     * every call.
     */
    private void loadCameraInfo(SharedPreferences preferences)
    {
        cameraCount = preferences.getInt("cam_count", -1);
        if (cameraCount == -1)
        {
            SharedPreferences.Editor editor = preferences.edit();
            cameraCount = Camera.getNumberOfCameras();
            editor.putInt("cam_count", cameraCount);
            for (int i = 0; i < cameraCount; i++)
            {
                // A failure for one camera is logged and the loop goes on; keys that were never
                // written for it read back as 0 later.
                Camera.CameraInfo info = null;
                try
                {
                    info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);

                    String prefName = "cam_" + i + "_facing";
                    editor.putInt(prefName, info.facing);

                    prefName = "cam_" + i + "_orientation";
                    editor.putInt(prefName, info.orientation);
                }
                catch (Exception e)
                {
                    LogFile.i(TAG, "getCameraSupportParams() exception|" + e.getMessage());
                }

                Camera camera = null;
                try
                {
                    camera = Camera.open(i);
                    Camera.Parameters params = camera.getParameters();

                    int sizeCount = 0;
                    List<Camera.Size> pvSizes = null;
                    LinkedList<int[]> desiredSizes = null;

                    // When the camera reports no separate video sizes, preview sizes are used
                    // instead and are also limited to camcorder profile sizes through
                    // desiredSizes; otherwise desiredSizes stays null.
                    pvSizes = params.getSupportedVideoSizes();
                    if (pvSizes == null)
                    {
                        pvSizes = params.getSupportedPreviewSizes();
                        desiredSizes = getPreviewSizes(i);
                    }

                    if (pvSizes != null)
                    {
                        ListIterator<Camera.Size> iterator = pvSizes.listIterator();
                        while (iterator.hasNext())
                        {
                            Camera.Size size = iterator.next();
                            if (isPreviewSizeValid(size.width, size.height, params, desiredSizes))
                            {
                                String n = prefKey("preview_size", "width", i, sizeCount);
                                editor.putInt(n, size.width);
                                n = prefKey("preview_size", "height", i, sizeCount);
                                editor.putInt(n, size.height);
                                // Only accepted sizes advance the counter, so the stored entries
                                // stay numbered 0 to count-1 with no gaps.
                                sizeCount++;
                            }
                        }
                        editor.putInt("cam_" + i + "_preview_size_count", sizeCount);
                    }

                    List<int[]> rangeList = params.getSupportedPreviewFpsRange();
                    if (rangeList != null)
                    {
                        int rangeCount = rangeList.size();
                        String countKey = "cam_" + i + "_fps_count";
                        // The count is stored as the list size before the entries are written, and
                        // the counter is reused below as the entry index.
                        editor.putInt(countKey, rangeCount);

                        ListIterator<int[]> rangeI = rangeList.listIterator();
                        rangeCount = 0;
                        while (rangeI.hasNext())
                        {
                            int range[] = rangeI.next();
                            String n = prefKey("fps", "min", i, rangeCount);
                            editor.putInt(n, range[0]);

                            // A range with a single element stores only its minimum; the maximum
                            // then reads back as 0.
                            if (range.length > 1)
                            {
                                n = prefKey("fps", "max", i, rangeCount);
                                editor.putInt(n, range[1]);
                            }
                            rangeCount++;
                        }
                    }

                    String maxKey = "cam_" + i + "_max_zoom";
                    editor.putInt(maxKey, params.getMaxZoom());

                    // Each camera is released on both the success and the exception path, so the
                    // next camera can be opened.
                    camera.release();
                }
                catch (Exception e)
                {
                    LogFile.i(TAG, "getCameraSupportParams() exception|" + e.getMessage());
                    if (camera != null)
                        camera.release();
                }
            }

            // Commits whatever was gathered, including partial data for cameras that threw.
            editor.commit();
        }

        // Arrays are sized from cameraCount, so previewSizes is indexed by camera id here.
        // getSupportedVideoCapSize indexes it by the selected capture device, which is a camera id
        // (selectVideoCapDev takes what getCameraId returns).
        if (cameraCount > 0)
        {
            LogFile.i(TAG, "CameraNum: " + cameraCount);
            // With cameraCount 0 these arrays stay null, so getSupportedVideoCapSize falls back to
            // the fixed tables and getCameraMaxZoom returns 0.
            previewSizes = new int[cameraCount][][];
            previewFpsRanges = new int[cameraCount][][];
            cameraMaxZoom = new int[cameraCount];

            cameraFacings = new int[cameraCount];
            cameraOrientations = new int[cameraCount];
            for (int i = 0; i < cameraCount; i++)
            {
                String s = "cam_" + i + "_facing";
                cameraFacings[i] = preferences.getInt(s, 0);
                s = "cam_" + i + "_orientation";
                cameraOrientations[i] = preferences.getInt(s, 0);

                // Facing 0 is logged as back because Camera.CameraInfo.CAMERA_FACING_BACK is 0.
                LogFile.i(TAG, "Camera["
                        + i + "], facing[" + cameraFacings[i] + (cameraFacings[i] == 0 ? "-back" : "-front")
                        + "], orientation[" + cameraOrientations[i] + "]"
                );

                String countKey = "cam_" + i + "_preview_size_count";
                int count = preferences.getInt(countKey, 0);
                // A count of 0 leaves previewSizes[i] null, which getSupportedVideoCapSize treats
                // as having no probed list.
                if (count > 0)
                {
                    previewSizes[i] = new int[count][];

                    for (int j = 0; j < count; j++)
                    {
                        previewSizes[i][j] = new int[2];
                        String n = prefKey("preview_size", "width", i, j);
                        previewSizes[i][j][0] = preferences.getInt(n, 0);
                        n = prefKey("preview_size", "height", i, j);
                        previewSizes[i][j][1] = preferences.getInt(n, 0);
                    }
                }

                countKey = "cam_" + i + "_fps_count";
                count = preferences.getInt(countKey, 0);
                if (count > 0)
                {
                    previewFpsRanges[i] = new int[count][];

                    for (int j = 0; j < count; j++)
                    {
                        previewFpsRanges[i][j] = new int[2];
                        String n = prefKey("fps", "min", i, j);
                        previewFpsRanges[i][j][0] = preferences.getInt(n, 0);
                        n = prefKey("fps", "max", i, j);
                        previewFpsRanges[i][j][1] = preferences.getInt(n, 0);
                    }
                }

                String maxKey = "cam_" + i + "_max_zoom";
                cameraMaxZoom[i] = preferences.getInt(maxKey, 0);
            }
        }
    }

    /**
     * Collects the frame sizes of every camcorder profile this camera has, without duplicates and
     * in the order of the quality array.
     */
    @SuppressLint("InlinedApi")
    private LinkedList<int[]> getPreviewSizes(int i)
    {
        LinkedList<int[]> desiredSizes = new LinkedList<int[]>();
        int qualitys[] = new int[16];
        qualitys[0] = CamcorderProfile.QUALITY_1080P;
        qualitys[1] = CamcorderProfile.QUALITY_480P;
        qualitys[2] = CamcorderProfile.QUALITY_720P;
        qualitys[3] = CamcorderProfile.QUALITY_CIF;
        qualitys[4] = CamcorderProfile.QUALITY_HIGH;
        {
            qualitys[5] = CamcorderProfile.QUALITY_LOW;
            qualitys[6] = CamcorderProfile.QUALITY_QCIF;
            qualitys[7] = CamcorderProfile.QUALITY_QVGA;
        }
        qualitys[8] = CamcorderProfile.QUALITY_TIME_LAPSE_1080P;
        qualitys[9] = CamcorderProfile.QUALITY_TIME_LAPSE_480P;
        qualitys[10] = CamcorderProfile.QUALITY_TIME_LAPSE_720P;
        qualitys[11] = CamcorderProfile.QUALITY_TIME_LAPSE_CIF;
        qualitys[12] = CamcorderProfile.QUALITY_TIME_LAPSE_HIGH;
        qualitys[13] = CamcorderProfile.QUALITY_TIME_LAPSE_LOW;
        qualitys[14] = CamcorderProfile.QUALITY_TIME_LAPSE_QCIF;
        qualitys[15] = CamcorderProfile.QUALITY_TIME_LAPSE_QVGA;

        for (int q = 0; q < qualitys.length; q++)
        {
            int t = qualitys[q];
            if (CamcorderProfile.hasProfile(i, t))
            {
                CamcorderProfile p = CamcorderProfile.get(i, t);
                // The 480P profile adds 720x480, 704x480 and 640x480 instead of the size the
                // profile itself reports.
                if (t == CamcorderProfile.QUALITY_480P)
                {
                    addSize(desiredSizes, 720, 480);
                    addSize(desiredSizes, 704, 480);
                    addSize(desiredSizes, 640, 480);
                }
                else
                {
                    addSize(desiredSizes, p.videoFrameWidth, p.videoFrameHeight);
                }
            }
        }

        return desiredSizes;
    }

    /**
     * A linear search skips sizes already present, so the list stays free of duplicates.
     */
    private void addSize(LinkedList<int[]> desiredSizes, int width, int height)
    {
        boolean exists = false;
        Iterator<int[]> iterator = desiredSizes.iterator();
        while (iterator.hasNext())
        {
            int vs[] = iterator.next();
            if (vs[0] == width && vs[1] == height)
            {
                exists = true;
                break;
            }
        }
        if (!exists)
        {
            desiredSizes.add(new int[]
                    {
                            width, height
                    }
            );
        }
    }

    /**
     * Checks a size in order: it must be larger than 176x144, so 176x144 fails and 320x240 passes.
     * It must appear in the supported preview list and, when desiredSizes is given, in that list
     * too. It must then pass the per-device exclusions at the end.
     */
    private boolean isPreviewSizeValid(int width, int height, Camera.Parameters params, LinkedList<int[]> desiredSizes)
    {
        String btManu = Build.MANUFACTURER;
        String buProdu = Build.PRODUCT;

        if (width <= 176 || height <= 144)
        {
            return false;
        }
        else if (skipSizeCheck)
        {
            return true;
        }

        // The do-while(false) runs the block once; a null preview list counts as no match and
        // rejects the size.
        do
        {
            boolean breaked = false;
            List<Camera.Size> psizes = params.getSupportedPreviewSizes();
            if (psizes != null)
            {
                ListIterator<Camera.Size> iterator = psizes.listIterator();
                while (iterator.hasNext())
                {
                    Camera.Size size = iterator.next();
                    if (size.width == width && size.height == height)
                    {
                        breaked = true;
                        break;
                    }
                }
            }
            if (!breaked)
                return false;
        }
        while (false);

        if (desiredSizes != null)
        {
            boolean breaked = false;
            Iterator<int[]> iterator = desiredSizes.iterator();
            while (iterator.hasNext())
            {
                int[] vs = iterator.next();
                if (vs != null && vs.length == 2 && vs[0] == width && vs[1] == height)
                {
                    breaked = true;
                    break;
                }
            }
            // A size missing from desiredSizes is rejected, except 1920x1080, 1280x720 and 720x576
            // for one manufacturer value. This path returns early, so the exclusions below apply
            // only to sizes that passed the desired-list check.
            if (!breaked)
            {
                breaked = false;
                if (btManu != null && btManu.compareToIgnoreCase("HIK") == 0)
                {
                    if (width == 1920 && height == 1080 ||
                            width == 1280 && height == 720 ||
                            width == 720 && height == 576)
                    {
                        breaked = true;
                    }
                }
                return breaked;
            }
        }

        // The exclusions compare Build.MANUFACTURER, and in the second case Build.PRODUCT,
        // ignoring case.
        if (btManu != null && btManu.compareToIgnoreCase("Xiaomi") == 0)
        {
            if (
                    width == 720 && height == 480 ||
                            width == 352 && height == 288 ||
                            width == 320 && height == 240
                    )
            {
                return false;
            }
        }
        else if (btManu != null && btManu.compareToIgnoreCase("unknown") == 0 &&
                buProdu != null && buProdu.compareToIgnoreCase("msm8625") == 0)
        {
            // For the second device match, anything of at least 1280x720, and 800x600, is
            // rejected.
            if (
                    width >= 1280 && height >= 720 ||
                            width == 800 && height == 600
                    )
            {
                return false;
            }
        }

        return true;
    }

    private String prefKey(String type, String name, int i, int j)
    {
        // For example, prefKey("fps", "min", 0, 2) gives "cam_0_fps_2_min"; writing and reading
        // must use the same arguments.
        return "cam_" + i + "_" + type + "_" + j + "_" + name;
    }

    private int calcVolumeLevel(int vol)
    {
        // Integer division rounds the volume to the nearest ten: 100 gives 10 - 10 + 1 = 1, 50
        // gives 6, 20 gives 9, and 10 or less gives 10 or 11, which the checks below turn into
        // MAX_LEVEL.
        int level = 10 - (vol + 5) / 10 + 1;
        if (level < 1)
            level = 1;
        if (level >= 10)
            level = MAX_LEVEL;

        return level;
    }

    /**
     * Wraps the system AudioManager and reads the outer class's static routing and Bluetooth
     * flags.
     */
    class AudioDeviceManager
    {
        private final static String TAG = "AudioDevMng";
        private Context context = null;

        private AudioManager audioManager = null;

        /**
         * On SCO_AUDIO_STATE_CONNECTED it routes audio over Bluetooth SCO and unregisters itself;
         * other states leave it registered and waiting.
         */
        private BroadcastReceiver scoReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state)
                {
                    if (audioManager != null)
                    {
                        audioManager.setBluetoothScoOn(true);
                        context.unregisterReceiver(this);
                    }
                }
            }
        };

        public AudioDeviceManager(Context context)
        {
            this.context = context;
            if (context != null)
                audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
        }

        public void refreshSpeaker(boolean onspeaker)
        {
            if (audioRouting)
            {
                AudioManager manager = audioManager;
            }
        }

        /**
         * Errors from the system call are logged and not passed on to the caller.
         */
        public void setSpeakerphone(boolean onspeaker)
        {
            if (!audioRouting || audioManager == null)
                return;

            try
            {
                audioManager.setSpeakerphoneOn(onspeaker);
            }
            catch (Exception e)
            {
                LogFile.e(TAG, "setSpeakerphoneOn() exception|" + e.toString());
            }
        }

        public void setAudioMode2(int mode)
        {
            //1: MODE_RINGTONE; 2: MODE_IN_CALL; 3:MODE_IN_COMMUNICATION
            if (mode >= AudioManager.MODE_NORMAL && mode <= AudioManager.MODE_IN_COMMUNICATION)
            {
                audioManager.setMode(mode);
            }
        }

        /**
         * Starts SCO first and then registers scoReceiver, which turns SCO routing on once the
         * link reports connected.
         */
        public void startSco2()
        {
            if (!bluetoothScoEnabled || context == null
                    || audioManager == null)
                return;

            if (audioManager.isBluetoothScoAvailableOffCall())
            {
                try
                {
                    LogFile.i(TAG, "BluetoothScoAvailableOffCall");
                    audioManager.startBluetoothSco();
                    context.registerReceiver(scoReceiver, new IntentFilter(
                            AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
                }
                catch (Exception e)
                {
                    LogFile.e(TAG, "startSco() exception|" + e.toString());
                }
            }
        }

        public void stopSco2()
        {
            if (!bluetoothScoEnabled || audioManager == null
                    || context == null)
                return;

            if (audioManager.isBluetoothScoAvailableOffCall())
            {
                try
                {
                    // Routing is switched off before the link is stopped. If the receiver has
                    // already unregistered itself, unregisterReceiver throws
                    // IllegalArgumentException, which the catch logs.
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                    context.unregisterReceiver(scoReceiver);
                }
                catch (Exception e)
                {
                    LogFile.e(TAG, "stopSco() exception|" + e.toString());
                }
            }
        }
    }

    /**
     * Turns orientation sensor readings into one of four device orientations stored in
     * deviceOrientation.
     */
    class OrientationListener implements SensorEventListener
    {
        public void registerSensor()
        {
            if (sensorManager != null && orientationSensor != null)
            {
                sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        public void unregisterSensor()
        {
            if (sensorManager != null)
            {
                sensorManager.unregisterListener(this);
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            // The larger of the two tilt angles decides the axis. For example, Y 5 and Z 30 give
            // 0; Y 10 and Z -60 give 180; Y 70 and Z 5 give 270; Y -70 and Z 5 give 90.
            if (Math.abs(event.values[SensorManager.DATA_Y]) < Math.abs(event.values[SensorManager.DATA_Z]))
            {
                deviceOrientation = (event.values[SensorManager.DATA_Z] > 0) ? 0 : 180;
            }
            else
            {
                deviceOrientation = (event.values[SensorManager.DATA_Y] > 0) ? 270 : 90;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
    }
}

/*
 * Connects one network MediaStream, one local MediaGraphSend and a map of MediaGraphRecv receivers
 * keyed by rid, and forwards their events to a Listener. Incoming packets arrive in onData and are
 * routed by flags or header: to direct share, to echo tracking, or to the receiver whose rid
 * follows a 'VSTP' marker. Encoded local frames come back through onEncodedFrame and go out
 * through the stream. A start request for a remote name whose rid is not yet known is parked as a
 * PendingRequest for up to 10 s, and restartRecv completes it. streamLock, engineLock and recvLock
 * each guard their own objects, and init must run before any other call.
 */
package sw.vc3term.sdk;

import android.annotation.SuppressLint;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.pub.PubFun;
import sw.vc3term.sdk.preprocess.MPreRecv;

/**
 * Implements the stream, sender, receiver and direct-share callbacks, so this object is the single
 * sink for all of them.
 */
class MediaGraph implements MediaStream.DataCallback, MediaGraphSend.SendListener,
        RecvGraphBase.IMGraphRecvCallback, MediaGraphDirectShare.DirectShareCallback {

    private static final String TAG = "MediaGraph";
    private Listener listener = null;

    /**
     * Each lock guards the field just below it. Methods in this class take them one at a time and
     * never nest them.
     */
    private Object streamLock = new Object();
    private MediaStream stream = null;
    private Object engineLock = new Object();
    private MediaGraphSend engine = null;

    private Object recvLock = new Object();
    /**
     * Receivers keyed by rid, the value carried in bytes 4 to 7 of incoming packets.
     */
    private HashMap<Integer, MediaGraphRecv> recvs = null;
    /**
     * Start requests for remote names with no rid yet. Guarded by recvLock together with recvs.
     */
    private LinkedList<PendingRequest> pendingRequests = null;

    private SdkMain sdkMain = null;

    private MediaGraphDirectShare directShare = null;

    private EchoStatusManager echoManager = null;

    @SuppressLint("UseSparseArrays")
    public void init(Listener l, SdkMain sdkMain) {
        listener = l;

        this.sdkMain = sdkMain;

        synchronized (streamLock) {
            stream = new MediaStream();
            stream.init(this);
        }

        synchronized (engineLock) {
            engine = new MediaGraphSend();
            engine.setup(this, sdkMain);
        }
        synchronized (recvLock) {
            recvs = new HashMap<>(31);
            pendingRequests = new LinkedList<>();
        }

        if (PubCfg.bDirectShareReplaceVideo) {
            if (directShare == null) {
                directShare = new MediaGraphDirectShare(this.sdkMain, this);
            }
        }

        if (PubCfg.bUseNewUAMode) {
            echoManager = new EchoStatusManager();
            echoManager.Init();
        }
    }

    /**
     * Runs in a fixed order: it clears every destination and stops all local and remote streams,
     * then releases the stream and the sender, and finally drops the receiver map and the pending
     * list. init must be called again before further use.
     */
    public void release() {
        clearDestination(255);

        stopAll();

        synchronized (streamLock) {
            if (stream != null) {
                stream.release();
                stream = null;
            }
        }

        synchronized (engineLock) {
            if (engine != null) {
                engine.release();
                engine = null;
            }
        }

        synchronized (recvLock) {
            if (recvs != null) {
                recvs.clear();
                recvs = null;
            }
            if (pendingRequests != null) {
                pendingRequests.clear();
                pendingRequests = null;
            }
        }

        if (directShare != null) {
            directShare = null;
        }

        if (echoManager != null) {
            echoManager.Release();
            echoManager = null;
        }
    }

    /**
     * A parked start request. refreshExpiry sets expireTime to now plus 10000 ms, and
     * updatePending drops entries with other names once that time has passed.
     */
    class PendingRequest {
        public static final int TIMEOUT_MS = 10000;
        public String name = null;
        public int flags = 0;
        public SurfaceView view = null;
        public int option = 0;
        public long expireTime = 0;

        public void refreshExpiry() {
            expireTime = System.currentTimeMillis() + TIMEOUT_MS;
        }
    }

    /**
     * Operations understood by updatePending.
     */
    class Action {
        public static final int ACTION_START = 1;
        public static final int ACTION_STOP = 2;
        public static final int ACTION_REMOVE_FLAG = 3;
        public static final int ACTION_CLEAR = 4;
    }

    public void startStream() {
        synchronized (streamLock) {
            if (stream != null) {
                stream.start();
            }
        }
    }

    public void stopStream() {
        synchronized (streamLock) {
            if (stream != null) {
                stream.stop();
            }
        }
    }

    public MediaStream getStream() {
        return stream;
    }

    public MediaGraphSend getEngine() {
        return engine;
    }

    /**
     * A local device name starts the sender with flags. A remote name starts a receiver at once
     * when rid is non-zero, or parks the request in pendingRequests for restartRecv. Flag value 2,
     * which the log message ties to video, is refused on the local camera preview surface.
     */
    public void startRecv(String name, int rid, int flags, SurfaceView view, int option) {
        if (SdkConfig.isDeviceName(name)) {
            //local
            synchronized (engineLock) {
                if (engine != null) {
                    engine.start(flags, 1);
                }
            }
        } else {
            if ((flags & 2) != 0) {
                if (view == SdkConfig.primaryPreview) {
                    LogFile.e(TAG, "can't preview video on local camera preview surface");
                    return;
                }
            }

            synchronized (recvLock) {
                if (rid != 0) {
                    getOrCreateRecv(name, rid, flags, view, option);
                } else {
                    updatePending(Action.ACTION_START, name, flags, view, option);
                }
            }
            // The listener is told of the start even when the request was only parked.
            if (listener != null) {
                listener.onStreamStarted(name, flags);
            }
        }
    }

    /**
     * For the local device, recvInstance is passed to the sender as its flags. For a remote name
     * the listener is told first; then those flags are cleared from any pending request and the
     * receivers with that name are stopped.
     */
    public void stopRecv(String name, int recvInstance) {
        if (SdkConfig.isDeviceName(name)) {
            //local
            synchronized (engineLock) {
                if (engine != null) {
                    engine.stop(recvInstance, 1);
                }
            }
        } else {
            if (listener != null) {
                listener.onStreamStopped(name, recvInstance);
            }
            synchronized (recvLock) {
                updatePending(Action.ACTION_REMOVE_FLAG, name, recvInstance, null, 0);
                stopRecvs(false, name, recvInstance);
            }
        }
    }

    /**
     * 255 stands for every media type here. Pending requests are dropped and all receivers are
     * removed.
     */
    public void stopAll() {
        synchronized (engineLock) {
            if (engine != null) {
                engine.stop(255, 1);
            }
        }
        synchronized (recvLock) {
            updatePending(Action.ACTION_CLEAR, null, 0, null, 0);
            stopRecvs(true, null, 255);
        }
    }

    /**
     * Sets the stream's address first, then starts the sender for the same media type with mode 2,
     * the mode that clearDestination stops.
     */
    public void setDestination(int mediaType, String remote, int dstPort, boolean p2p) {
        synchronized (streamLock) {
            if (stream != null) {
                stream.setDstIP(remote, dstPort, mediaType, p2p);
            }
        }
        synchronized (engineLock) {
            if (engine != null) {
                engine.start(mediaType, 2);
            }
        }

        if(listener != null) {
            listener.onDestSet(mediaType, remote);
        }
    }

    /**
     * 255 removes every destination; the stream is handed a null address for the removed media
     * flags (setDstIP takes the port before the flags).
     */
    public void clearDestination(int mediaType) {
        // The sender is stopped before the address is cleared, the reverse of the order in
        // setDestination.
        synchronized (engineLock) {
            if (engine != null) {
                engine.stop(mediaType, 2);
            }
        }
        synchronized (streamLock) {
            if (stream != null) {
                stream.setDstIP(null, 0, mediaType, false);
            }
        }

        if(listener != null) {
            listener.onDestCleared(mediaType);
        }
    }

    /**
     * A null name or path is ignored. For a remote name, every receiver with that media name gets
     * the path, not just the first one.
     */
    public void takeSnapshot(String name, String path) {
        if (name == null) return;
        if (path == null) return;

        if (SdkConfig.isDeviceName(name)) {
            synchronized (engineLock) {
                if (engine != null) {
                    engine.takeSnapshot(path);
                }
            }
        } else {
            synchronized (recvLock) {
                if (recvs != null) {
                    for (Map.Entry<Integer, MediaGraphRecv> entry : recvs.entrySet()) {
                        MediaGraphRecv r = entry.getValue();
                        if (r != null) {
                            String mediaName = r.getMediaName();
                            if (mediaName != null && mediaName.compareTo(name) == 0) {
                                r.setVideoSnapshotFileName(path);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the answer of the first receiver with a matching name, or 0 when none matches or
     * recvs is null.
     */
    public int getBitRate(String name, int flags, int val) {
        synchronized (recvLock) {
            if (recvs != null) {
                for (Map.Entry<Integer, MediaGraphRecv> entry : recvs.entrySet()) {
                    MediaGraphRecv recv = entry.getValue();
                    if (recv != null) {
                        String mediaName = recv.getMediaName();
                        if (mediaName != null) {
                            if (mediaName.compareTo(name) == 0) {
                                return recv.getBitRate(name, flags, val);
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Caller must hold recvLock. With removeAll, every receiver is stopped with 255 and reported
     * to the listener, and after the loop all of them leave the map even if not idle. Otherwise
     * only receivers named name are stopped for recvid, and each is removed, with its buffers
     * released, only once it is idle.
     */
    private void stopRecvs(boolean removeAll, String name, int recvid) {
        if (recvs == null) {
            return;
        }
        Iterator<Map.Entry<Integer, MediaGraphRecv>> iterator = recvs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, MediaGraphRecv> entry = iterator.next();
            MediaGraphRecv recv = entry.getValue();
            if (recv == null) {
                continue;
            }
            String mediaName = recv.getMediaName();
            if (!removeAll && (mediaName == null || name == null || mediaName.compareTo(name) != 0)) {
                continue;
            }
            recv.stop(removeAll ? 255 : recvid);
            if (recv.isIdle()) {
                iterator.remove();
                recv.releaseBuffers();
            }

            // 通知界面收流停止
            if (removeAll) {
                listener.onStreamStopped(mediaName, 255);
            }
        }
        if (removeAll) {
            recvs.clear();
        }
        // Requests a collection after receivers may have released their buffers.
        System.gc();
    }

    /**
     * Completes a parked request once its rid is known. The pending entry is removed, and a
     * receiver is started with its stored flags, view and option. With no pending entry for name,
     * nothing happens.
     */
    public void restartRecv(String name, int rid) {
        synchronized (recvLock) {
            PendingRequest r = updatePending(Action.ACTION_STOP, name, 0, null, 0);
            if (r != null) {
                getOrCreateRecv(name, rid, r.flags, r.view, r.option);
            }
        }
    }

    /**
     * Has an effect only in the new UA mode, where echoManager exists.
     */
    public void addEchoTerm(String sName, String sKey){
        if(echoManager != null)
            echoManager.AddTerm(sName, sKey);
    }

    // 回显终端更新(非新增): 移除该终端
    public void onTermUpdate(String sName, String sKey){
        if(echoManager != null)
            echoManager.RemoveTerm(sName, sKey);
    }

    /**
     * Caller holds recvLock. Reuses the receiver for rid if one exists, and otherwise creates,
     * binds and stores a new one. start is called in both cases with the given flags, view and
     * option.
     */
    private MediaGraphRecv getOrCreateRecv(String name, int rid, int flags, SurfaceView view, int option) {
        MediaGraphRecv graph = null;
        if (recvs != null) {
            graph = recvs.get(rid);
            if (graph == null) {

                graph = new MediaGraphRecv();
                graph.bindMedia(this, name, rid);

                recvs.put(rid, graph);
            }

            graph.start(flags, view, option);
        }
        return graph;
    }

    /**
     * Caller holds recvLock. One pass handles an entry with the same name by action. START ORs in
     * the flags, takes the new view only when flag 2 is set, and refreshes expiry. STOP removes
     * the entry and returns it. REMOVE_FLAG clears the flags and removes the entry once none
     * remain. Other entries past expireTime are pruned in every pass except CLEAR.
     */
    private PendingRequest updatePending(int action, String name, int flags, SurfaceView view, int option) {
        PendingRequest ret = null;
        if (pendingRequests != null) {
            if (action == Action.ACTION_CLEAR) {
                pendingRequests.clear();
            } else {
                long ct = System.currentTimeMillis();
                ListIterator<PendingRequest> iterator = pendingRequests.listIterator();
                while (iterator.hasNext()) {
                    PendingRequest r = iterator.next();
                    if (r.name != null && name != null && r.name.compareTo(name) == 0) {
                        if (action == Action.ACTION_START) {
                            r.flags = r.flags | flags;
                            if ((flags & 2) != 0) {
                                r.view = view;
                            }
                            r.refreshExpiry();
                            ret = r;
                        } else if (action == Action.ACTION_STOP) {
                            iterator.remove();
                            ret = r;
                        } else if (action == Action.ACTION_REMOVE_FLAG) {
                            // For example, flags 3 with 1 removed leave 2, and the entry stays;
                            // removing 2 then leaves 0, and the entry goes.
                            r.flags = r.flags & (~flags);
                            if (r.flags == 0) {
                                iterator.remove();
                            }
                        }
                        // A matching entry skips the expiry check, so its age never removes it in
                        // this pass.
                        continue;
                    }
                    if (ct > r.expireTime) {
                        iterator.remove();
                    }
                }
                // A START with no matching entry adds a new one. STOP returns an entry only when a
                // match was found.
                if (action == Action.ACTION_START && ret == null) {
                    ret = new PendingRequest();
                    ret.name = name;
                    ret.flags = flags;
                    ret.view = view;
                    ret.option = option;
                    ret.refreshExpiry();
                    pendingRequests.add(ret);
                }
            }
        }
        return ret;
    }

    private void checkRecvs() {
        synchronized (recvLock) {
            if (recvs == null) return;
            for (Map.Entry<Integer, MediaGraphRecv> entry : recvs.entrySet()) {
                MediaGraphRecv r = entry.getValue();
            }
        }
    }


    /**
     * Returns {width, height}, or {0, 0} when name is null or nothing matches. The local device
     * reports the configured capture size. A remote name uses the video info of the first matching
     * receiver, fetched with type 2.
     */
    public int[] getVideoSize(String name) {

        int[] size = {0, 0};
        if (null == name) {
            return size;
        }
        if (SdkConfig.isDeviceName(name)) {
            // 本地
            if (sdkMain != null && sdkMain.config() != null) {
                SdkDef.VideoCfg videoCfg = sdkMain.config().getVideoCfg(true);
                size[0] = videoCfg.capWidth;
                size[1] = videoCfg.capHeight;
            }
        } else {
            // 远程
            synchronized (recvLock) {
                if (recvs != null) {
                    for (Map.Entry<Integer, MediaGraphRecv> entry : recvs.entrySet()) {
                        MediaGraphRecv r = entry.getValue();
                        if (r != null) {
                            String mediaName = r.getMediaName();
                            if (mediaName != null && mediaName.compareTo(name) == 0) {
                                MPreRecv.MediaInfoVideo mediaInfoVideo = (MPreRecv.MediaInfoVideo) r.getMediaInfo(2);
                                size[0] = mediaInfoVideo.width;
                                size[1] = mediaInfoVideo.height;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return size;
    }

    @Override
    public void onData(int flags, byte[] data, int offset, int size, MediaStream stream) {
        if ((flags == 8) && (directShare != null)) {
            directShare.inData(data, offset, size, stream.getDirectShareSrcAddr());
        } else if (flags == 512) {
            if (this.echoManager != null) {
                // Bytes 4 to 7 form a little-endian rid; for example 0x01 0x02 0x00 0x00 gives
                // 513. Its decimal string is the key looked up in echo tracking.
                int rid = (data[4] & 0xff) | ((data[5] & 0xff) << 8) | ((data[6] & 0xff) << 16) | ((data[7] & 0xff) << 24);
                this.echoManager.onRecvEchoData(rid + "");
            }
        } else if (size >= 8 && data[0] == (byte)'V'
                && data[1] == (byte)'S'
                && data[2] == (byte)'T'
                && data[3] == (byte)'P') {
            // Same little-endian rid as above. A packet whose rid has no receiver is dropped.
            int rid = (data[4] & 0xff)
                    | ((data[5] & 0xff) << 8)
                    | ((data[6] & 0xff) << 16)
                    | ((data[7] & 0xff) << 24);
            synchronized (recvLock) {
                if (recvs != null) {
                    MediaGraphRecv recv = recvs.get(rid);
                    if (recv != null) {
                        recv.feedPacket(flags, data, offset, size);
                    }
                }
            }
        }
    }

    @Override
    public void onEncodedFrame(int type, byte[] data, int offset, int size) {
        if (PubCfg.bDirectShareReplaceVideo && PubCfg.bStartDirectShare && type == 2) {
            return;
        }
        synchronized (streamLock) {
            if (stream != null) {
                stream.sendData(type, data, offset, size);
            }
            // Each time a camera video frame is handled, the direct-share frame counter is reset
            // to 0.
            if (directShare != null && type == 2) {
                directShare.setFrameNo(0);
            }
        }
    }

    @Override
    public void onSnapshot(String fileName, boolean success) {
        if (listener != null) {
            listener.onSnapshotTaken(SdkConfig.deviceName, fileName, success);
        }
    }

    public void onSnapshotNotify(String streamID, String imgFileName) {
        // 空实现
    }

    @Override
    public void onMediaRecvGraphSnapshotResult(String streamID, String imgFileName, boolean bSuccess) {
        if (listener != null)
            listener.onSnapshotTaken(streamID, imgFileName, bSuccess);
    }

    @Override
    public void onMediaRecvGraphPreviewState(String streamID, int flag, int status, int instance) {
        if (listener != null)
            listener.onPreviewState(streamID, flag, status, instance);
    }

    @Override
    public void onMediaRecvGraphStatInfo(String streamID, MPreRecv.RecvStatInfo info) {
        if (listener != null)
            listener.onStatInfo(streamID, info);
    }

    @Override
    public void onBandwidthEstimstor(int event, int value, int maxBitRate, int audioBitRate, int videoBitRate, byte[] data, int size) {
        if (stream != null) {
            stream.onBandwidthEstimstor(event, value, maxBitRate, audioBitRate, videoBitRate, data, size);
        }
    }

    @Override
    public void onMediaRecvCaptionInfo(String streamID, MPreRecv.MediaInfoVideo videoInfo) {
        if (listener != null)
            listener.onCaptionInfo(streamID, videoInfo);
    }

    @Override
    public void onFrame(int source, int type, byte[] data, int offset, int size) {
        if (PubCfg.bDirectShareReplaceVideo && PubCfg.bStartDirectShare) {
            if (engine == null || !engine.isVideoSending())
                return;

            synchronized (streamLock) {
                if (stream != null) {
                    stream.sendData(type, data, offset, size);
                }
            }
        }
    }

    /**
     * Notifications toward the UI. doWhat carries the flags or instance from the start or stop
     * call, or 255 when everything is stopped.
     */
    interface Listener {
        void onStreamStarted(String name, int doWhat);

        void onStreamStopped(String name, int doWhat);

        void onDestSet(int mediaType, String remote);

        void onDestCleared(int mediaType);

        void onSnapshotTaken(String fullPath, String name, boolean success);

        void onPreviewState(String name, int flag, int stats, int instance);

        void onStatInfo(String name, MPreRecv.RecvStatInfo info);

        void onCaptionInfo(String streamID, MPreRecv.MediaInfoVideo info);
    }

    /**
     * Tracks remote terminals by key, with the time of their last echo packet. AddTerm and
     * RemoveTerm change the map, and onData refreshes entries through onRecvEchoData. A thread
     * started by Init scans for entries silent for 60 s until Release clears running.
     */
    public class EchoStatusManager{

        private Object lock = new Object();
        /**
         * Keyed by sKey. onRecvEchoData looks entries up by the decimal rid string, so only
         * entries added under that form of key are ever refreshed.
         */
        private Map<String, EchoInfo> terms = new HashMap<String, EchoInfo>();

        /**
         * volatile so that the cleanup thread sees the write made by Release.
         */
        private volatile boolean running = false;
        private CleanupTask cleanupTask = null;

        public class EchoInfo{
            public String sName = null;
            public long lastTime = 0;
        }

        public void Init(){
            running = true;

            cleanupTask = new CleanupTask();
            new Thread(cleanupTask).start();
        }

        public void Release(){
            running = false;

            cleanupTask = null;
        }

        class CleanupTask implements Runnable{
            @Override
            public void run() {
                // Sleeps 100 ms between checks while the map is empty.
                while(EchoStatusManager.this.running) {
                    if(EchoStatusManager.this.terms.isEmpty()){
                        PubFun.sleep(100L);
                        continue;
                    }

                    // Collects at most 64 names per pass, taken from entries not refreshed within
                    // the last 60000 ms.
                    Vector<String> removeNames = new Vector<String>(64);
                    synchronized(lock){
                        for(String str : terms.keySet()){
                            if(str == null) break;
                            if(removeNames.size() >= 64) break;

                            if(System.currentTimeMillis() - terms.get(str).lastTime < 60 * 1000){
                                continue;
                            }

                            removeNames.add(terms.get(str).sName);
                        }
                    }

                    for(String str : removeNames){
                        // 超时终端未做处理
                    }
                }
            }
        }

        /**
         * A key that is already present is left as it is, including its timestamp.
         */
        public void AddTerm(String sName, String sKey){
            synchronized(lock){
                if(!terms.containsKey(sKey)){
                    EchoInfo eTmp = new EchoInfo();
                    eTmp.sName = sName;
                    eTmp.lastTime = System.currentTimeMillis();
                    terms.put(sKey, eTmp);
                }
            }
        }

        public void RemoveTerm(String sName, String sKey){
            synchronized(lock){
                if(terms.containsKey(sKey)){
                    terms.remove(sKey);
                }
            }
        }

        /**
         * Unknown keys are ignored. A known key gets lastTime set to now, which keeps it out of
         * the cleanup scan for another 60 s.
         */
        public void onRecvEchoData(String sRid){
            if(!terms.containsKey(sRid)) return;

            synchronized(lock){
                EchoInfo eInfo = terms.get(sRid);
                if(eInfo == null) return;
                eInfo.lastTime = System.currentTimeMillis();
                terms.put(sRid, eInfo);
            }
        }
    }
}

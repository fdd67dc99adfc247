/*
 * Turns incoming video transport packets into complete encoded frames and hands them, with parsed
 * frame details, to RecvCallback, while reporting receive statistics to StatCallback about every
 * two seconds. doRecvPreprocess accepts packets marked 'S' whose type nibble is 0x01, 0x07, 0x09
 * or 0x0a. Type 0x0a first passes through a lazily built CJitterRecover and type 0x09 through a
 * lazily built RS FEC recoverer; both feed their output back through the inner callback classes
 * until repack packets reach dealRepackPacket. assembleRepackFrame collects fragments by byte
 * offset into frameBuffer; dealRepackPacket then checks the frame header and checksum, extracts
 * caption and size details, joins chunked codec 1 data through assemblePacket264 when needed, and
 * reports the frame. GetPacketNum derives a per-packet number for loss statistics, using its own
 * running state in the fields at the end of the class.
 */
package sw.vc3term.sdk.preprocess;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import struct.JavaStruct;
import struct.StructException;

import sw.pub.LogFile;

public class CVideoRecv extends CMPreRecvBase {

    // 解析所需结构体
    private CMediaPreDef.VIDEOFRAMEHEADER videoFrameHeader = new CMediaPreDef.VIDEOFRAMEHEADER();
    /**
     * Filled from the 18 bytes that follow a caption string in a completed frame. It is read only
     * when the flag byte five bytes before the caption is nonzero and those 18 bytes fit in
     * frameBuffer.
     */
    private CMediaPreDef.FrameCaptionHeaderEx2 captionHeader = new CMediaPreDef.FrameCaptionHeaderEx2();

    /**
     * State of the frame currently being assembled. FrameNoLowByte identifies the frame and
     * packcounter counts the packets still missing; packcounter drops by one for each new
     * fragment, and the frame is complete when it reaches zero.
     */
    private CMediaPreDef.REPACKHEADEREX lastRepackHeaderEx = new CMediaPreDef.REPACKHEADEREX();
    /**
     * Shared decode target: GetPacketNum and dealRepackPacket both unpack into it, and type 0x01
     * headers are converted into it, so assembleRepackFrame always receives the extended form.
     */
    private CMediaPreDef.REPACKHEADEREX repackHeaderEx = new CMediaPreDef.REPACKHEADEREX();
    private CMediaPreDef.REPACKHEADER repackHeader = new CMediaPreDef.REPACKHEADER();

    /**
     * Tracks the frame number and the count of chunks gathered so far for the chunked codec 1 data
     * held in packet264Buffer.
     */
    private CMediaPreDef.Packet264 packet264State = new CMediaPreDef.Packet264();
    private CMediaPreDef.Packet264 packet264Header = new CMediaPreDef.Packet264();
    private CJitterRecover.JitterPacketHeader jitterPacketHeader = new CJitterRecover.JitterPacketHeader();

    // 组帧
    private byte[] frameBuffer = new byte[512 * 1024];
    /**
     * Created on demand when a frame flagged for the optimized x264 layout is rebuilt from an
     * incomplete set of fragments. It is reallocated whenever frameBufferSize changes, so both
     * buffers stay the same size.
     */
    private byte[] optimizedFrameBuffer = null;
    /**
     * Allocated length of frameBuffer. assembleRepackFrame grows it in whole multiples and falls
     * back to 512 KB when growth would leave the 512 KB to 2 MB range.
     */
    private int frameBufferSize = 512 * 1024;
    private int optimizedBufferSize = 512 * 1024;

    /**
     * Holds the joined chunk payloads of one codec 1 frame. packet264Length is the number of valid
     * bytes and packet264BufferSize the allocated length.
     */
    private byte[] packet264Buffer = new byte[512 * 1024];
    private int packet264BufferSize = 512 * 1024;
    private int packet264Length = 0;

    /**
     * Last frame number seen by SWFECFrameCallback. Zero means none yet, so the first call seeds
     * it and counts a gap of zero.
     */
    private int lastFrameNo = 0;

    private MPreRecv.MediaInfoVideo mediaInfo = new MPreRecv.MediaInfoVideo();

    // stat
    private MPreRecv.RecvStatInfo recvStatInfo = new MPreRecv.RecvStatInfo();
    /**
     * Created by the first accepted packet in doRecvPreprocess. Until then reportStatInfo and the
     * frame-number callback return without doing anything.
     */
    private CMediaPreDef.StatInfoManager statManager = null;
    /**
     * Offsets and lengths of the fragments stored for the current frame, up to 1024 entries. They
     * are used to drop duplicates, sum the frame length and rebuild incomplete frames.
     */
    private CMediaPreDef.UNPACKSTATUS unpackStatus = new CMediaPreDef.UNPACKSTATUS();

    // fec
    private CSWFECBase fecRecover = null;

    /**
     * Built on the first type 0x0a packet with jitterCallback, so the packets it releases reenter
     * the path at DealFECPacket.
     */
    private CJitterRecover jitterRecover = null;

    private SWFECResumeCallback resumeCallback = new SWFECResumeCallback();
    private SWFECFrameCallback frameNoCallback = new SWFECFrameCallback();
    private SWJitterCallback jitterCallback = new SWJitterCallback();

    /**
     * Reused scratch arrays: header bytes are copied here from the packet before JavaStruct.unpack
     * decodes them into the matching header object.
     */
    private byte[] repackHeaderExBytes = new byte[32];
    private byte[] repackHeaderBytes = new byte[32];
    private byte[] packetHeaderBytes = new byte[32];
    private byte[] videoHeaderBytes = new byte[128];
    private byte[] packet264HeaderBytes = new byte[128];

    @Override
    public void doRecvPreprocess(byte[] packetbuffer, int offset, int length) {
        // An optional VSTP preamble is skipped. The marker check reads four bytes before any
        // length check, so callers must pass at least four bytes.
        if (packetbuffer[offset] == 'V' && packetbuffer[offset + 1] == 'S' && packetbuffer[offset + 2] == 'T' && packetbuffer[offset + 3] == 'P') {
            offset += CMediaPreDef.VSTP.GetSize();
            length -= CMediaPreDef.VSTP.GetSize();
        }
        // Stops when nothing is left after the preamble.
        if (length <= 0 || offset < 0) {
            return;
        }
        if (packetbuffer[offset] != 'S') {
            return;
        }

        // The low nibble of the second byte selects the packet kind; the high nibble is not
        // checked here.
        short type = (short) (packetbuffer[offset + 1] & 0x0f);
        if (type != 0x01 && type != 0x07 && type != 0x09 && type != 0x0a) {
            return;
        }

        if (statManager == null) {
            statManager = new CMediaPreDef.StatInfoManager();
            statManager.lastStatTime = System.currentTimeMillis();
        }
        // Counts bytes after the preamble; reportStatInfo turns this total into the bitrate
        // figure.
        statManager.packetLenTotal += length;
        long packetid = 0;
        // For repack packets this call advances the running packet-number state, so calling it
        // twice for one packet would shift every later number.
        packetid = GetPacketNum(packetbuffer, offset, length);
        statManager.OnRecvPacket((int) packetid);

        if (type == 0x0a) {
            // Jitter-wrapped packets are reordered first. Whatever CJitterRecover releases comes
            // back through SWJitterCallback into DealFECPacket, not into this method.
            if (jitterRecover == null) {
                jitterRecover = new CJitterRecover();
                jitterRecover.InitRecover(jitterCallback, 0, 10, 1);
            }
            jitterRecover.DealJitterDataEx(packetbuffer, offset, length, 0);
            return;
        }
        DealFECPacket(packetbuffer, offset, length);
    }

    /**
     * Second stage of the path. FEC packets go to the RS recoverer: its rebuilt data packets reach
     * dealRepackPacket through SWFECResumeCallback, and the frame numbers it reports feed
     * SWFECFrameCallback. All other packets go straight to repack assembly. Unlike
     * doRecvPreprocess, this method does not skip a VSTP preamble before reading the type.
     */
    public void DealFECPacket(byte[] packetbuffer, int offset, int length) {
        short type = (short) (packetbuffer[offset + 1] & 0x0f);
        if (type == 0x09) {
            // The recoverer is built on the first FEC packet, set to channel 0, and kept for the
            // life of this instance.
            if ((fecRecover) == null) {
                fecRecover = new CSWVC3RSFEC();
                (fecRecover).InitResume(resumeCallback, frameNoCallback, 0);
                (fecRecover).SetChannel((byte) 0);
            }
            (fecRecover).ResumePacket(packetbuffer, offset, length, 0, 0);
        } else {
            dealRepackPacket(packetbuffer, offset, length);
        }
    }

    /**
     * Parses one repack packet and passes its payload to assembleRepackFrame. When that returns a
     * positive total length, the method checks the completed frame held at the start of
     * frameBuffer and reports it. It returns without reporting on any parse failure, unknown type
     * or failed check.
     */
    private void dealRepackPacket(byte[] packet, int offset, int length) {
        // The preamble check is repeated because packets also arrive here from the FEC and jitter
        // callbacks, not only from doRecvPreprocess.
        if (packet[offset] == 'V' && packet[offset + 1] == 'S' && packet[offset + 2] == 'T' && packet[offset + 3] == 'P') {
            offset += CMediaPreDef.VSTP.GetSize();
            length -= CMediaPreDef.VSTP.GetSize();
        }
        if (packet[offset] != 'S') {
            return;
        }
        int retValue = 0;
        short type = (short) (packet[offset + 1] & 0x0f);
        if (type == 0x01) {
            repackHeader.Reset();
            System.arraycopy(packet, offset, repackHeaderBytes, 0, CMediaPreDef.REPACKHEADER.GetSize());
            try {
                JavaStruct.unpack(repackHeader, repackHeaderBytes);
            } catch (StructException e) {
                e.printStackTrace();
                return;
            }
            // Short headers carry a 16-bit offset, and the mask keeps it non-negative; for
            // example, a value of -2 becomes 65534.
            int realOffset = ((int) repackHeader.Getoffset()) & 0x0FFFF;
            repackHeaderEx.Reset();
            repackHeaderEx.Setoffset(realOffset);
            repackHeaderEx.Setpackcounter(repackHeader.packcounter);

            repackHeaderEx.FrameNoLowByte = repackHeader.FrameNoLowByte;

            offset += CMediaPreDef.REPACKHEADER.GetSize();
            // The payload begins right after the short header, and its length is the packet length
            // minus that header.
            retValue = assembleRepackFrame(packet, offset, length - CMediaPreDef.REPACKHEADER.GetSize(), repackHeaderEx);
        } else if (type == 0x07) {
            repackHeaderEx.Reset();
            System.arraycopy(packet, offset, repackHeaderExBytes, 0, CMediaPreDef.REPACKHEADEREX.GetSize());
            try {
                JavaStruct.unpack(repackHeaderEx, repackHeaderExBytes);
            } catch (StructException e) {
                e.printStackTrace();
                return;
            }
            offset += CMediaPreDef.REPACKHEADEREX.GetSize();
            retValue = assembleRepackFrame(packet, offset, length - CMediaPreDef.REPACKHEADEREX.GetSize(), repackHeaderEx);
        } else {
            return;
        }

        // A positive value is the summed fragment length of a completed frame. Zero means still
        // waiting or a duplicate; negative values mean the offset or the buffer size was out of
        // range.
        if (retValue > 0) {
            videoFrameHeader.Reset();
            // The frame header fills the first 86 bytes of frameBuffer; the offset-zero fragment
            // puts it there.
            System.arraycopy(frameBuffer, 0, videoHeaderBytes, 0, 86);
            try {
                JavaStruct.unpack(videoFrameHeader, videoHeaderBytes);
            } catch (StructException e) {
                e.printStackTrace();
                return;
            }
            if (videoFrameHeader.prefix != 'S') {
                return;
            }

            // 仅支持 H264 / H265 的 FourCC
            if (videoFrameHeader.GetForcc() != 875967048 && videoFrameHeader.GetForcc() != 892744264) {
                return;
            }

            // Code size is capped at 2 MB, and header plus code must fit in frameBuffer, so the
            // checksum and later reads stay within the array.
            if (videoFrameHeader.CodecOffset < 0 || videoFrameHeader.GetCodeSize() < 0 || videoFrameHeader.GetCodeSize() > 2 * 1024 * 1024) {
                return;
            }
            if (videoFrameHeader.GetHeaderRealSize() < 0
                    || videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() > frameBuffer.length) {
                return;
            }
            // The checksum covers the code bytes only, starting at the end of the header and
            // running for CodeSize bytes. A mismatch drops the frame.
            int checksum = CMediaPreDef.CalcChecksumValueByInt(frameBuffer, videoFrameHeader.GetHeaderRealSize(), videoFrameHeader.GetCodeSize());
            if (videoFrameHeader.ChecksumLowByte != checksum) {
                return;
            }

            // mediaInfo
            mediaInfo.meidaId = mediaId;
            mediaInfo.mediaType = mediaType;
            mediaInfo.frameNo = videoFrameHeader.GetFrameNo();
            mediaInfo.timestamp = videoFrameHeader.Gettimestamp(0);
            mediaInfo.codec = CMediaPreDef.GetCodecIDByFourcc(videoFrameHeader.GetForcc());
            // Width is the high 16 bits of WH and height the low 16 bits; WH = 0x07800438 gives
            // 1920 and 1080.
            mediaInfo.width = (videoFrameHeader.GetWH() >> 16) & 0x0FFFF;
            mediaInfo.height = (videoFrameHeader.GetWH()) & 0x0FFFF;
            mediaInfo.fps = videoFrameHeader.FrameRate;
            mediaInfo.bitrate = 0;
            mediaInfo.keyInterval = 0;
            mediaInfo.captionPos = 0;
            // Bit 0x10 of dwFlags maps to flag 1; anything else maps to 2.
            mediaInfo.flag = ((videoFrameHeader.dwFlags & 0x10) == 0x10) ? 1 : 2;

            // caption
            int fNameLen = 0;
            byte[] newcaption = null;
            // Caption text starts 6 bytes past the end of the code, after six metadata bytes. It
            // is read only when that position lies inside the received frame and its first byte is
            // nonzero.
            if (videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() + 6 < retValue
                    && frameBuffer[videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() + 6] != 0) { // 字幕
                // Scans at most 64 bytes for the terminating zero, and fNameLen includes that
                // zero, so "AB" followed by 0 gives 3. With no zero within 64 bytes, fNameLen
                // stays 0 and the caption is empty.
                for (int k = 0; k < 64 && videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() + 6 + k < frameBuffer.length; k++) {
                    if (frameBuffer[videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() + 6 + k] == 0) {
                        fNameLen = k + 1;
                        break;
                    }
                }
                newcaption = new byte[fNameLen];
                System.arraycopy(frameBuffer, videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() + 6,
                        newcaption, 0, fNameLen);

                try {
                    mediaInfo.sCaption = new String(newcaption, "GBK");
                    byte[] nameByte = mediaInfo.sCaption.getBytes("GBK");
                    // 重新编码后长度或倒数第二个字节不一致时，去掉该字节后重新解码
                    if (newcaption.length >= 2
                            && (nameByte.length != newcaption.length || nameByte.length < 2 || nameByte[nameByte.length - 2] != newcaption[newcaption.length - 2])) {
                        // The last byte of newcaption is the terminator, so index length - 2 is
                        // the final text byte.
                        newcaption[newcaption.length - 2] = 0;
                        mediaInfo.sCaption = new String(newcaption, "GBK");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    LogFile.i("CVideoRecv", "sCaption catch exception! " + e.toString());
                }

                // The byte five before the caption acts as a flag. When it is nonzero and 18 bytes
                // fit after the caption string, the extended caption header is decoded from there.
                if (frameBuffer[videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() + 6 - 5] != 0
                        && videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() + 6 + fNameLen + 18 <= frameBuffer.length) {
                    byte[] captionstrBuffer = new byte[18];

                    System.arraycopy(frameBuffer, videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() + 6 + fNameLen,
                            captionstrBuffer, 0, captionstrBuffer.length);
                    try {
                        JavaStruct.unpack(captionHeader, captionstrBuffer);
                    } catch (StructException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Bit 0 of the extended flag clears the caption text but keeps the colour and
                    // layout values read below.
                    if ((captionHeader.GetFlag() & 1) == 1) {
                        mediaInfo.sCaption = "";
                    }
                    mediaInfo.nCaptionColor = captionHeader.GetCaptionColor();

                    // The six bytes before the caption are laid out as follows: byte 0 is the
                    // caption type, byte 1 the flag byte, and bytes 2 to 5 a little-endian 32-bit
                    // offset percent. Bytes 10 00 00 00 give an offset of 10.
                    mediaInfo.nCaptionType = frameBuffer[videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() + 6 - 6];
                    mediaInfo.nCaptionOffsetPercent =
                            (frameBuffer[videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() + 6 - 4] & 0x0FF) |
                                    ((frameBuffer[videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() + 6 - 3] & 0x0FF) << 8) |
                                    ((frameBuffer[videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() + 6 - 2] & 0x0FF) << 16) |
                                    (frameBuffer[videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() + 6 - 1] << 24);
                    mediaInfo.nBackColor = captionHeader.GetBackColor();
                    mediaInfo.nViewWidth = captionHeader.GetViewWidth();
                    byte flag = frameBuffer[videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize() + 6 - 5];
                    // Flag bit 0x40 turns on the background colour, and bits 1 to 3 give a
                    // vertical percent value from 0 to 7; flag 0x46 yields true and 3.
                    mediaInfo.bUseBackColor = (flag & 0x40) != 0;
                    mediaInfo.nVerticalPercent = (flag & 0x0e) >> 1;
                }
            } else {
                mediaInfo.sCaption = "";
            }

            try {
                // The raw header bytes are decoded whole, so any zero padding in HostNameEx stays
                // in the string as NUL characters.
                mediaInfo.srcName = new String(videoFrameHeader.HostNameEx, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogFile.i("CVideoRecv", "HostNameEx catch exception! " + e.toString());
            }

            // The frame is reported only if the received bytes cover both header and code.
            if (retValue < videoFrameHeader.GetHeaderRealSize() + videoFrameHeader.GetCodeSize()) {
                return;
            }

            // 拆包 - 264
            int toSize = videoFrameHeader.GetCodeSize();
            int toOffset = videoFrameHeader.GetHeaderRealSize();
            // Codec 1 code that does not begin with a 00 00 00 01 start code is treated as a
            // series of chunks, each with a Packet264 head. The frame number from that head
            // replaces the one taken from the video header.
            if (mediaInfo.codec == 1 && !(frameBuffer[toOffset] == 0 && frameBuffer[toOffset + 1] == 0 && frameBuffer[toOffset + 2] == 0 && frameBuffer[toOffset + 3] == 1)) {

                packet264Header.Reset();

                if (toSize < CMediaPreDef.Packet264.GetHeadSize()) {
                    return;
                }
                System.arraycopy(frameBuffer, toOffset, packet264HeaderBytes, 0, CMediaPreDef.Packet264.GetHeadSize());
                try {
                    JavaStruct.unpack(packet264Header, packet264HeaderBytes);
                } catch (StructException e) {
                    e.printStackTrace();
                    return;
                }
                toSize -= CMediaPreDef.Packet264.GetHeadSize();
                toOffset += CMediaPreDef.Packet264.GetHeadSize();
                mediaInfo.frameNo = packet264Header.GetFrameNo();
                // Chunks from successive repack frames collect in packet264Buffer, and the joined
                // data is reported only once the chunk count reaches the head's total.
                retValue = assemblePacket264(frameBuffer, toOffset, toSize, packet264Header);
                if (retValue > 0) {

                    // Report Media data
                    try {
                        // Exceptions from the callback are caught and printed so that later
                        // packets are still processed. reportStatInfo is skipped in that case
                        // because it runs after the callback.
                        RecvCallback.onAfterRecvPreprocess(mediaInfo, packet264Buffer, 0, packet264Length);
                        reportStatInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Report Media data
                try {
                    // The code is passed in place inside frameBuffer, so the callback must copy
                    // anything it keeps before later packets overwrite the buffer.
                    RecvCallback.onAfterRecvPreprocess(mediaInfo, frameBuffer, toOffset, toSize);
                    reportStatInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts one reported frame. Once at least 2000 ms have passed since the window began, it
     * publishes rates and loss figures and starts a new window. Loss values are in units of
     * 1/10000, so 500 means 5%.
     */
    private void reportStatInfo() {
        if (statManager == null) return;
        statManager.frameCount++;
        long curTime = System.currentTimeMillis();
        if ((curTime - statManager.lastStatTime) >= 2000) {
            recvStatInfo.mediaId = mediaId;
            recvStatInfo.mediaType = mediaType;
            // The window is nominally two seconds, so halving the frame count gives frames per
            // second; 50 frames give 25.
            recvStatInfo.frameRate = statManager.frameCount >> 1;
            // Bytes over two seconds times 8 bits, halved for one second and divided by 1024,
            // equals bytes divided by 256; 256000 bytes give 1000.
            recvStatInfo.bitRate = statManager.packetLenTotal >> 8;
            if (statManager.lostPacketResumedTotal <= 0) {
                recvStatInfo.lostPacketResumed = 0;
            } else {
                // Share of expected packets that never arrived, based on assembly counts: 95
                // received of 100 expected gives 10000 - 9500 = 500.
                recvStatInfo.lostPacketResumed = 10000 - (statManager.lostPacketResumedCount * 10000 / statManager.lostPacketResumedTotal);
            }
            if (statManager.totalRecvPacketNum > 0) {
                // Network loss is lost divided by lost plus received: 5 lost and 95 received give
                // 500. When nothing was received, the previous window's value is kept.
                recvStatInfo.lostPacketNet = statManager.lostPacketNum * 10000 / (statManager.totalRecvPacketNum + statManager.lostPacketNum);
            }

            if (recvStatInfo.lostPacketNet < 0) {
                recvStatInfo.lostPacketNet = 0;
            }
            if (recvStatInfo.lostPacketResumed < 0) {
                recvStatInfo.lostPacketResumed = 0;
            }
            recvStatInfo.lostPacketNum = statManager.lostPacketNum;
            recvStatInfo.totalRecvPacketNum = statManager.totalRecvPacketNum;
            recvStatInfo.jitterNum = statManager.jitterNum;
            recvStatInfo.statTime = curTime;

            if (StatCallback != null) {
                StatCallback.onRecvStatInfo(recvStatInfo);
            }

            // The next window is timed from curTime rather than from the previous window's start.
            statManager.Reset();
            statManager.lastStatTime = curTime;
        }
    }

    /**
     * Stores one fragment at its byte offset in frameBuffer and returns the total frame length
     * once every fragment of the frame is in. It returns 0 while waiting or for ignored packets,
     * and -1, -2 or -3 on size, offset or header errors. When a new frame number arrives while the
     * previous frame is still incomplete, that frame may first be rebuilt and reported from the
     * fragments already held.
     */
    private int assembleRepackFrame(byte[] packet, int offset, int length, CMediaPreDef.REPACKHEADEREX packExHeader) {
        // Every call counts as one received packet for the recovery loss figure in reportStatInfo.
        statManager.lostPacketResumedCount++;

        if (packExHeader.FrameNoLowByte != lastRepackHeaderEx.FrameNoLowByte) {
            // Gap between frame numbers modulo 256, which stays correct across wrap-around: from
            // 0xFE to 0x01 it is 3. The expected count grows by the new frame's packet count plus
            // one per skipped frame, so 5 packets with a gap of 3 add 7.
            int nDiff = (packExHeader.FrameNoLowByte - lastRepackHeaderEx.FrameNoLowByte + (0x100)) % (0x100);
            statManager.lostPacketResumedTotal = statManager.lostPacketResumedTotal + packExHeader.GetPackcounter() + nDiff - 1;
        }

        if (packExHeader.Getoffset() + length > 2 * 1024 * 1024) {
            return -1;
        }
        if (packExHeader.Getoffset() + length > frameBufferSize) {
            // Grows to the smallest whole multiple of the current size that covers the need. At
            // 512 KB, needing 700 KB gives i = 1 and j = 2, hence 1 MB. Arrays.copyOf keeps the
            // bytes already assembled.
            int i = (packExHeader.Getoffset() + length) / frameBufferSize;
            int j = ((packExHeader.Getoffset() + length) % frameBufferSize > 0) ? (i + 1) : i;
            frameBufferSize *= j;
            // A result outside 512 KB to 2 MB resets the size to 512 KB and rejects the packet; in
            // that case the buffer is not reallocated.
            if ((frameBufferSize < 512 * 1024) || frameBufferSize > 2 * 1024 * 1024) {
                frameBufferSize = 512 * 1024;
                return -2;
            }
            frameBuffer = Arrays.copyOf(frameBuffer, frameBufferSize);
        }

        if (repackHeaderEx.Getoffset() < 0 || repackHeaderEx.Getoffset() >= 2 * 1024 * 1024) {
            return -2;
        }

        // A nonzero packcounter means the previous frame still lacks fragments. A different frame
        // number means that frame cannot complete, so its partial data is tried here before the
        // state is replaced below.
        if (lastRepackHeaderEx.packcounter != 0 && packExHeader.FrameNoLowByte != lastRepackHeaderEx.FrameNoLowByte) {
            // A partial frame is usable only if its offset-zero fragment, which holds the video
            // header, was stored.
            if (unpackStatus.IsFirstPacketRecved() == 1) {

                videoFrameHeader.Reset();
                System.arraycopy(frameBuffer, 0, videoHeaderBytes, 0, 86);
                try {
                    JavaStruct.unpack(videoFrameHeader, videoHeaderBytes);
                } catch (StructException e) {
                    e.printStackTrace();
                    return -3;
                }
                int headerSize = videoFrameHeader.GetHeaderRealSize();
                // Only frames whose header sets the optimized x264 flag and whose header is at
                // least 86 bytes are rebuilt; any other incomplete frame is dropped without a
                // report.
                if (videoFrameHeader.prefix == 'S' && (videoFrameHeader.IsUseOptimizex264() == 1) && headerSize >= 86) {
                    if (optimizedFrameBuffer == null || optimizedBufferSize != frameBufferSize) {
                        optimizedBufferSize = frameBufferSize;
                        optimizedFrameBuffer = new byte[optimizedBufferSize];
                    }

                    // The fragment with the largest offset is held back and appended last; the
                    // others are copied in the order they were stored. An offset-zero fragment
                    // always sits at index 0, because storing it resets the list. Fragments that
                    // neither start at 0 nor begin with a 00 00 00 01 start code are skipped.
                    int nOddOffsetIndex = unpackStatus.findMaxOffsetIndex();
                    int nCurIndex = 0;
                    for (int i = 0; i < unpackStatus.count; i++) {
                        if (i != nOddOffsetIndex) {
                            if (!(unpackStatus.offset[i] == 0 || (frameBuffer[unpackStatus.offset[i]] == 0 && frameBuffer[unpackStatus.offset[i] + 1] == 0
                                    && frameBuffer[unpackStatus.offset[i] + 2] == 0 && frameBuffer[unpackStatus.offset[i] + 3] == 1))) {
                                System.out.println("UnpackToFrame error, not nalu");
                            } else {
                                System.arraycopy(frameBuffer, unpackStatus.offset[i], optimizedFrameBuffer, nCurIndex, unpackStatus.len[i]);
                                nCurIndex += unpackStatus.len[i];
                            }
                        }
                    }
                    System.arraycopy(frameBuffer, unpackStatus.offset[nOddOffsetIndex], optimizedFrameBuffer, nCurIndex, unpackStatus.len[nOddOffsetIndex]);
                    nCurIndex += unpackStatus.len[nOddOffsetIndex];
                    // Number of bytes after the header. The check below accepts it only if it is
                    // positive and not above CodeSize.
                    int realnCurIndex = nCurIndex - headerSize;

                    // 最后一个分片未超出码流末尾时补零，否则去掉超出的部分
                    if (unpackStatus.offset[nOddOffsetIndex] + unpackStatus.len[nOddOffsetIndex] <= videoFrameHeader.GetCodeSize() + headerSize) {
                        // 数据末尾补7个0
                        for (int i = 0; i < 7; i++) {
                            optimizedFrameBuffer[nCurIndex + i] = 0;
                        }
                    } else {
                        // When the last fragment ends past header plus CodeSize, the overhang is
                        // trimmed; ending 40 bytes past that point cuts the length by 40.
                        realnCurIndex -= unpackStatus.offset[nOddOffsetIndex] + unpackStatus.len[nOddOffsetIndex] - (videoFrameHeader.GetCodeSize() + headerSize);
                    }
                    if (realnCurIndex > 0 && realnCurIndex <= videoFrameHeader.GetCodeSize()) {

                        // mediaInfo
                        mediaInfo.meidaId = mediaId;
                        mediaInfo.mediaType = mediaType;
                        mediaInfo.frameNo = videoFrameHeader.GetFrameNo();
                        mediaInfo.timestamp = videoFrameHeader.Gettimestamp(0);
                        mediaInfo.codec = CMediaPreDef.GetCodecIDByFourcc(videoFrameHeader.GetForcc());
                        mediaInfo.width = (videoFrameHeader.GetWH() >> 16) & 0x0FFFF;
                        mediaInfo.height = (videoFrameHeader.GetWH()) & 0x0FFFF;
                        mediaInfo.fps = videoFrameHeader.FrameRate;
                        mediaInfo.bitrate = 0;
                        mediaInfo.keyInterval = 0;
                        mediaInfo.captionPos = 0;
                        mediaInfo.flag = ((videoFrameHeader.dwFlags & 0x10) == 0x10) ? 1 : 2;

                        try {
                            mediaInfo.srcName = new String(videoFrameHeader.HostNameEx, "GBK");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // The rebuilt data keeps the header at the front, so the code starts at
                        // the header size, as it does in a complete frame.
                        int toSize = realnCurIndex;
                        int toOffset = videoFrameHeader.GetHeaderRealSize();

                        // Report Media data
                        try {
                            RecvCallback.onAfterRecvPreprocess(mediaInfo, optimizedFrameBuffer, toOffset, toSize);
                            reportStatInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Handles fragments at a nonzero offset. A new frame number starts fresh state from this
        // fragment's packet count, duplicates by offset are dropped, and the payload is copied to
        // its offset.
        if (packExHeader.Getoffset() != 0) {
            if (packExHeader.FrameNoLowByte != lastRepackHeaderEx.FrameNoLowByte) {
                // 新的一帧，重置组帧状态
                lastRepackHeaderEx.Reset();
                lastRepackHeaderEx.offset = packExHeader.Getoffset();
                lastRepackHeaderEx.packcounter = packExHeader.GetPackcounter();
                lastRepackHeaderEx.FrameNoLowByte = packExHeader.FrameNoLowByte;

                unpackStatus.Reset();
            }

            // 过滤重复包
            boolean IsSamePacket = false;
            for (int i = 0; i < unpackStatus.count; i++) {
                if (packExHeader.Getoffset() == unpackStatus.offset[i]) {
                    IsSamePacket = true;
                    break;
                }
            }
            if (IsSamePacket) {
                return 0;
            }

            // The destination end is at most frameBufferSize, which never exceeds
            // frameBuffer.length, because a failed growth only shrinks the size value.
            System.arraycopy(packet, offset, frameBuffer, packExHeader.Getoffset(), length);

            // At most 1024 fragments are tracked; one more drops the whole frame and clears the
            // assembly state.
            if (unpackStatus.count < 1024) {
                unpackStatus.offset[unpackStatus.count] = packExHeader.Getoffset();
                unpackStatus.len[unpackStatus.count] = length;
                unpackStatus.count++;
            } else {
                unpackStatus.Reset();
                lastRepackHeaderEx.Reset();
                return 0;
            }

            lastRepackHeaderEx.packcounter--;
        } else {
            // Offset-zero packets whose type high nibble is 1 are ignored entirely.
            if ((packExHeader.type & 0xF0) == 0x10) {
                return 0;
            }

            short packCount = lastRepackHeaderEx.packcounter;

            // An offset-zero fragment always restarts the frame: the packet count and frame number
            // come from this packet, and the fragment list is reset to hold only this one.
            // Fragments of the same frame stored earlier therefore leave the list, and the header
            // lands at the start of frameBuffer.
            lastRepackHeaderEx.Reset();
            lastRepackHeaderEx.packcounter = packExHeader.GetPackcounter();
            lastRepackHeaderEx.FrameNoLowByte = packExHeader.FrameNoLowByte;

            System.arraycopy(packet, offset, frameBuffer, 0, length);

            unpackStatus.Reset();
            unpackStatus.offset[unpackStatus.count] = packExHeader.Getoffset();
            unpackStatus.len[unpackStatus.count] = length;
            unpackStatus.count++;

            lastRepackHeaderEx.packcounter--;
        }

        // Zero remaining means the frame is complete, and its length is the sum of the stored
        // fragment lengths, for example 1400 + 1400 + 600 = 3400.
        if (lastRepackHeaderEx.packcounter == 0) {
            int len = 0;
            for (int i = 0; i < unpackStatus.count; i++) {
                len += unpackStatus.len[i];
            }
            return len;
        }
        return 0;
    }

    /**
     * Appends one chunk of codec 1 data to packet264Buffer. It returns the total joined length
     * once as many chunks as the head's total have arrived, and 0 otherwise. Invalid sizes also
     * return 0.
     */
    private int assemblePacket264(byte[] packet, int offset, int length, CMediaPreDef.Packet264 packet264Head) {
        int packetSize = packet264Head.GetPacketSize();
        // The chunk must fit both within the bytes left in the frame and within the source array.
        if (packetSize <= 0 || packetSize > length || offset < 0 || offset + packetSize > packet.length) {
            return 0;
        }
        if (packet264Length + packetSize > packet264BufferSize) {
            // Grows to the next multiple above the need: at 512 KB, needing 600 KB gives i = 2,
            // hence 1 MB. An exact multiple still adds one more step.
            int i = (packet264Length + packetSize) / packet264BufferSize + 1;
            packet264BufferSize *= i;
            // Outside 512 KB to 2 MB, the partial data is discarded and the sizes reset.
            if (packet264BufferSize < 512 * 1024 || packet264BufferSize > 2 * 1024 * 1024) {
                packet264State.Reset();
                packet264Length = 0;
                packet264BufferSize = 512 * 1024;
                return 0;
            }
            packet264Buffer = Arrays.copyOf(packet264Buffer, packet264BufferSize);
        }

        if (packet264Buffer == null) {
            return 0;
        }

        // A chunk from a different frame number restarts accumulation; chunks of the same frame
        // are appended in arrival order.
        if (packet264State.GetFrameNo() != packet264Head.GetFrameNo()) {
            packet264State.Reset();
            packet264Length = 0;
            packet264State.SetFrameNo(packet264Head.GetFrameNo());
        }

        System.arraycopy(packet, offset, packet264Buffer, packet264Length, packetSize);
        packet264Length += packetSize;
        packet264State.SetPacketNum((short) (packet264State.GetPacketNum() + 1));
        // After completion the state is kept, so accumulation restarts only when a chunk with a
        // new frame number arrives.
        if (packet264State.GetPacketNum() >= packet264Head.GetPacketTotalNum()) {
            return packet264Length;
        }
        return 0;
    }

    @Override
    public long GetPacketNum(byte[] packet, int offset, int length) {
        long packetNum = 0;
        if (packet[offset] == 'V' && packet[offset + 1] == 'S' && packet[offset + 2] == 'T' && packet[offset + 3] == 'P') {
            offset += CMediaPreDef.VSTP.GetSize();
            length -= CMediaPreDef.VSTP.GetSize();
        }
        if (length <= 0 || offset < 0) {
            return 0;
        }
        if (packet[offset] != 'S') {
            return 0;
        }
        short type = (short) (packet[offset + 1] & 0x0f);
        if (type != 0x01 && type != 0x07 && type != 0x09 && type != 0x0a) {
            return 0;
        }
        if (type == 0x0a) {
            System.arraycopy(packet, offset, packetHeaderBytes, 0, 20);
            try {
                JavaStruct.unpack(jitterPacketHeader, packetHeaderBytes);
            } catch (StructException e) {
                e.printStackTrace();
                return 0;
            }
            jitterPacketHeader.GetSize();
            jitterPacketHeader.GetSize();
            // Jitter packets carry their number directly in a 20-byte header.
            return jitterPacketHeader.GetPacketNo();
        } else if (type == 0x09) {
            CSWFECBase.VC3FECPacketHeaderEx fecPacketHeader = new CSWFECBase.VC3FECPacketHeaderEx();
            fecPacketHeader.Reset();
            byte[] fecHeaderBytes = new byte[32];
            System.arraycopy(packet, offset, fecHeaderBytes, 0, CSWFECBase.VC3FECPacketHeaderEx.GetSize());
            try {
                JavaStruct.unpack(fecPacketHeader, fecHeaderBytes);
            } catch (StructException e) {
                e.printStackTrace();
                LogFile.i("VC3FECPacketHeaderEx", e.toString());
                return 0;
            }
            // Version 1 carries the number itself; versions 2 and 3 build it from the group number
            // and the index within the group.
            if (fecPacketHeader.Getversion() == 1) {
                return fecPacketHeader.GetPacketNo();
            } else if (fecPacketHeader.Getversion() == 2) {
                if (fecPacketHeader.GroupParam < 0 || fecPacketHeader.GroupParam > 100) {
                    return 0;
                }
                short s = CSWVC3RSFEC.RSMatrix[fecPacketHeader.GroupParam];
                // Each group counts as RSMatrix[GroupParam] + 16 packets; with s = 8, group 3 and
                // index 5 give 3 * 24 + 5 = 77.
                long packetNo = fecPacketHeader.GetGroupNo() * (s + 16) + fecPacketHeader.GroupIntraNo;
                return packetNo;
            } else if (fecPacketHeader.Getversion() == 3) {
                CSWFECBase.VC3RSFECHeaderEx fecPacketHeaderEx = new CSWFECBase.VC3RSFECHeaderEx();
                fecPacketHeaderEx.Reset();
                System.arraycopy(packet, offset, fecHeaderBytes, 0, CSWFECBase.VC3RSFECHeaderEx.GetSize());
                try {
                    JavaStruct.unpack(fecPacketHeaderEx, fecHeaderBytes);
                } catch (StructException e) {
                    e.printStackTrace();
                    LogFile.i("VC3FECPacketHeaderEx RSEx", e.toString());
                    return 0;
                }
                // GroupParam holds the data count in its low byte and the ECC count in the next
                // byte. With 10 and 4, group 2 and index 3 give 2 * 14 + 3 = 31.
                int nDataCount = fecPacketHeaderEx.GroupParam & 0xFF;
                int nECCCount = (fecPacketHeaderEx.GroupParam & 0xFF00) >> 8 & 0xFF;
                if (nDataCount <= 0 || nECCCount <= 0) {
                    return 0;
                }
                long packetNo = fecPacketHeaderEx.GetGroupNo() * (nECCCount + nDataCount) + fecPacketHeaderEx.GroupIntraNo;
                return packetNo;
            }
            return 0;
        } else if (type == 0x01 || type == 0x07) {
            // Repack headers carry only a frame-number low byte and a packet count, so the
            // sequence number is estimated from the previous call.
            long tempPacketLastNum = lastPacketNo;
            byte frameno = 0;
            short totalPacketCount = 0;
            if (type == 0x01) {
                repackHeader.Reset();
                System.arraycopy(packet, offset, repackHeaderBytes, 0, CMediaPreDef.REPACKHEADER.GetSize());
                try {
                    JavaStruct.unpack(repackHeader, repackHeaderBytes);
                } catch (StructException e) {
                    LogFile.i("VideoRecv RepackHeader", e.toString());
                    return 0;
                }
                frameno = repackHeader.FrameNoLowByte;
                totalPacketCount = (short) repackHeader.packcounter;
            } else {
                repackHeaderEx.Reset();
                System.arraycopy(packet, offset, repackHeaderExBytes, 0, CMediaPreDef.REPACKHEADEREX.GetSize());
                try {
                    JavaStruct.unpack(repackHeaderEx, repackHeaderExBytes);
                } catch (StructException e) {
                    LogFile.i("VideoRecv RepackHeaderEx", e.toString());
                    return 0;
                }
                frameno = repackHeaderEx.FrameNoLowByte;
                totalPacketCount = repackHeaderEx.GetPackcounter();
            }
            // Before any state exists, the packet gets number 0 and records how many more packets
            // its frame should bring.
            if (lastFrameNoLowByte == 0 && lastNeedPacketNum == 0 && lastPacketNo == 0) {   // 第一个包
                lastNeedPacketNum = totalPacketCount - 1;
            } else {
                // Same frame: one fewer packet is still expected, and the number advances by one.
                if (lastFrameNoLowByte == frameno) {
                    lastNeedPacketNum--;
                    packetNum = tempPacketLastNum + 1;

                } else {
                    int nDiff = (256 + frameno - lastFrameNoLowByte) % 256;

                    // Gaps of 1 to 20 frames count as moving forward, and gaps above 245 as moving
                    // back by 256 - nDiff frames. Any other gap is treated as unrelated and yields
                    // 0.
                    if (nDiff < 1 || nDiff > 20) {
                        if (nDiff > 245) {
                            // Moving back: the number drops by min(count, 4) per frame, floored at
                            // 1. From 50, going back 2 frames with 3 packets each gives 50 - 6 =
                            // 44.
                            nDiff = 256 - nDiff;
                            short PacketCountForDiffFrame = totalPacketCount;
                            if (PacketCountForDiffFrame > 4) {
                                PacketCountForDiffFrame = 4;
                            }
                            if (tempPacketLastNum > nDiff * PacketCountForDiffFrame) {
                                packetNum = tempPacketLastNum - nDiff * PacketCountForDiffFrame;
                            } else {
                                packetNum = 1;
                            }
                        } else {
                            packetNum = 0;
                        }
                    } else {
                        // Moving forward: skip the packets the previous frame still owed, then add
                        // min(count, 4) per frame when the gap exceeds 1. From 100, owing 2, with
                        // gap 3 and count 6: 100 + 2 + 1 = 103, and adding 4 * 3 gives 115.
                        if (lastNeedPacketNum > 0) {
                            packetNum = tempPacketLastNum + lastNeedPacketNum + 1;
                        } else {
                            packetNum = tempPacketLastNum + 1;
                        }
                        if (nDiff > 1) {
                            short PacketCountForDiffFrame = totalPacketCount;
                            if (PacketCountForDiffFrame > 4) {
                                PacketCountForDiffFrame = 4;
                            }
                            packetNum += PacketCountForDiffFrame * nDiff;
                        }
                    }
                    // The new frame is expected to bring totalPacketCount - 1 more packets.
                    lastNeedPacketNum = totalPacketCount - 1;
                }
            }
            // The result, narrowed to int, becomes the base for the next call.
            lastPacketNo = (int) packetNum;
            lastFrameNoLowByte = frameno;

            return packetNum;
        } else {
            return 0;
        }
    }


    /**
     * Receives data packets rebuilt by the FEC recoverer and feeds them into repack assembly,
     * bypassing the packet counting in doRecvPreprocess.
     */
    public class SWFECResumeCallback implements CSWFECBase.IResumeCallback {
        @Override
        public void onResumeData(byte[] packet, int offset, int length, int user, int channel, int flag1, int flag2) {
            dealRepackPacket(packet, offset, length);
        }
    }

    /**
     * Adds the frame-number progress reported by the FEC recoverer to statManager. It does nothing
     * until the first accepted packet has created statManager.
     */
    public class SWFECFrameCallback implements CSWFECBase.IFrameNoCallback {
        @Override
        public void onFrameNoCallback(int frameno, int user) {
            if (statManager != null) {
                statManager.lostPacketNetCount++;

                if (lastFrameNo == 0) {
                    lastFrameNo = frameno;
                }
                // Gap since the last reported frame: 10 followed by 13 adds 3. A negative or
                // oversized gap is counted as 1.
                int nDiff = (frameno - lastFrameNo);
                if (nDiff < 0 || nDiff > 0xFFFF) {
                    nDiff = 1;
                    System.out.println("onFrameNoCallback nDiff = " + nDiff);
                }
                if (nDiff != 1) {
                    System.out.println("onFrameNoCallback nDiff = " + nDiff);
                }
                statManager.lostPacketNetTotal += (nDiff);
                lastFrameNo = frameno;
            }
        }
    }

    /**
     * Forwards packets released by the jitter stage into DealFECPacket, so a jitter packet may
     * carry either FEC or repack data.
     */
    public class SWJitterCallback implements CJitterRecover.ISendCallback {
        @Override
        public void onSendData(byte[] packet, int offset, int length, int mediaId, int groupId) {
            DealFECPacket(packet, offset, length);
        }
    }

    /**
     * Running state for repack numbering in GetPacketNum: the last number returned, the packets
     * still expected from the last frame, and that frame's low byte. All three being zero means no
     * packet has been seen yet.
     */
    private long lastPacketNo = 0;
    private int lastNeedPacketNum = 0;
    private byte lastFrameNoLowByte = 0;
}

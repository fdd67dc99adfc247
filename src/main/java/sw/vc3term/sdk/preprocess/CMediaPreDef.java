/*
 * Defines the byte layouts of the media packet headers sent over the network (audio, video,
 * screen, repack fragments, FEC groups, captions, tunnel tags), plus codec, media-type and flag
 * constants and conversion helpers. Each @StructClass orders its fields by @StructField for the
 * struct library, and each constant GetSize equals the sum of its field widths. Where a multi-byte
 * field has accessors, Set reverses its bytes before storing and Get reverses them back, so direct
 * field access sees the stored order. StatInfoManager and UNPACKSTATUS keep per-stream receive
 * state, and static helpers translate between the two audio codec numberings and between video
 * codec IDs and FOURCC codes.
 */
package sw.vc3term.sdk.preprocess;

import struct.StructClass;
import struct.StructField;

public class CMediaPreDef {
    /**
     * Value 'S' (0x53), written as the first byte of several headers by their Reset methods.
     */
    public static final byte PREFIX_SINOWAVE = 'S';
    public static final int STATINFOMANAGERPERIOD=2*1000;
    public final static int FRAMECAPTIONLENGTHMAX = 63;


    /**
     * Reverses the four bytes of n, e.g. 0x12345678 becomes 0x78563412; the top byte is masked
     * with 0xff after the arithmetic shift so the sign of a negative n does not leak into the
     * result. Applying it twice returns n, which is why the same call serves both the Set and the
     * Get accessors.
     */
    public static int OverTurnInt(int n){
        return (n<<24)|((n&0xff00)<<8)|((n&0xff0000)>>8)|(((n&0xff000000)>>24)&0xff);
    }
    /**
     * Swaps the two bytes of n, e.g. 0x1234 becomes 0x3412; masking before shifting discards the
     * sign extension added by the short-to-int promotion, and the cast keeps the low 16 bits.
     */
    public static short OverTurnShort(short n){
        return (short) (((n&0xff)<<8)|((n&0xff00)>>8));
    }
    /**
     * Three one-byte fields, so GetSize is 3 and no byte reversal is involved.
     */
    @StructClass
    public static class VC3COMMONHEADER {
        @StructField(order = 0)
        public byte prefix;
        @StructField(order = 1)
        public byte version;
        @StructField(order = 2)
        public byte majortype;
        public static int GetSize(){
            return 3;
        }
        public void Reset() {
            prefix = PREFIX_SINOWAVE;
            version = 0x1f;
            majortype = VC3MajorType.VC3MT_AUDIO;
        }
    }
    /**
     * Codes for VC3COMMONHEADER.majortype; VC3MT_MAX equals the count of the six codes before it.
     */
    public static class VC3MajorType{
        public final static int VC3MT_NULL = 0;
        public final static int VC3MT_AUDIO = 1;
        public final static int VC3MT_VIDEO = 2;
        public final static int VC3MT_DESKTOP = 3;
        public final static int VC3MT_DATA = 4;
        public final static int VC3MT_CMD = 5;
        public final static int VC3MT_MAX = 6;
    }
    /**
     * Layout is subtype(1) + offset(4) + packcounter(2) + FrameNoLowByte(1) = 8 bytes, matching
     * GetSize. The offset and packcounter fields hold byte-reversed values, so read and write them
     * through their Get/Set pairs. Reset can zero them directly because zero is the same in either
     * byte order.
     */
    @StructClass
    public static class VC3REPACKHEADER {
        @StructField(order = 0)
        public byte subtype;
        @StructField(order = 1)
        public int offset;
        public void Setoffset(int value){
            this.offset = OverTurnInt(value);
        }
        public int Getoffset(){
            return OverTurnInt(this.offset);
        }
        @StructField(order = 2)
        public short packcounter;
        public void Setpackcounter(short value){
            this.packcounter = OverTurnShort(value);
        }
        public short Getpackcounter(){
            return OverTurnShort(this.packcounter);
        }
        @StructField(order = 3)
        public byte FrameNoLowByte;
        public static int GetSize(){
            return 8;
        }
        public void Reset() {
            subtype = 6;
            offset = 0;
            packcounter = 0;
            FrameNoLowByte = 0;
        }
    }
    /**
     * Five-byte layout subtype(1) + formattag(1) + CodeSize(2) + CodeOffset(1). The formattag byte
     * packs three values: bit 0 is the next-segment flag, bits 1 to 3 the block count and bits 4
     * to 7 the format tag.
     */
    @StructClass
    public static class VC3AUDIOCOMMON {
        @StructField(order = 0)
        public byte subtype;
        @StructField(order = 1)
        public byte formattag;
        /**
         * The three setters only OR bits in and never clear them, so formattag must be zero (for
         * example after Reset) before they are used. Example: Setnextsegment(1), Setblocks(3) and
         * Setformattag(7) give 0x01|0x06|0x70 = 0x77.
         */
        public void Setnextsegment(byte value){
            this.formattag |= (byte)(value&1);
        }
        /**
         * Only the low three bits of value survive. Value 9 (binary 1001) shifts to 0x12 and masks
         * to 0x02, so Getblocks then reads 1.
         */
        public void Setblocks(byte value){
            this.formattag |= (byte)((value<<1)&0xe);
        }
        public void Setformattag(byte value){
            this.formattag |= (byte)((value<<4)&0xf0);
        }
        public int Getnextsegment(){
            return this.formattag&1;
        }
        /**
         * Masks before and after the shift, so a negative formattag byte still yields 0..7; 0x77
         * gives 0x06>>1 = 3.
         */
        public int Getblocks(){
            return ((this.formattag&0xe) >> 1)&0x7;
        }
        /**
         * formattag is sign-extended when promoted, so the final &0xf keeps the result in 0..15; a
         * stored byte 0xF7 yields 15.
         */
        public int Getformattag(){
            return ((this.formattag&0xf0) >> 4)&0xf;
        }
        @StructField(order = 2)
        public short CodeSize;
        public void SetCodeSize(short CodeSize){
            this.CodeSize = OverTurnShort(CodeSize);
        }
        public short GetCodeSize(){
            return OverTurnShort(this.CodeSize);
        }
        @StructField(order = 3)
        public byte CodeOffset;
        public void Reset() {
            subtype = 0;
            formattag = 0;
            CodeSize = 0;
            CodeOffset = 0;
        }
        /**
         * An instance method here, unlike most GetSize methods in this class; it returns the fixed
         * 5-byte length, which does not include any CodeOffset bytes.
         */
        public int GetSize(){
            return 5;
        }

    }
    public static class VC3AUDIOSUBTYPE{
        public final static int ADOST_FRAME_NORMAL = 0;
        public final static int ADOST_FRAME_APPEND = 1;
        public final static int ADOST_FRAME_REPACK = 2;
        public final static int ADOST_REPACK = 3;
        public final static int ADOST_FEC = 4;
        public final static int ADOST_JITTER = 5;
        public final static int ADOST_REPACK_EX = 6;
    }
    /**
     * The 5-byte common header followed by a byte-reversed two-byte FrameNo, 7 bytes in all, as
     * GetSize reports.
     */
    @StructClass
    public static class VC3AUDIOFRAMEHEADER {
        @StructField(order = 0)
        public VC3AUDIOCOMMON Common=new VC3AUDIOCOMMON();
        @StructField(order = 1)
        public short FrameNo;
        public void SetFrameNo(short frameno){
            this.FrameNo = OverTurnShort(frameno);
        }
        public short GetFrameNo(){
            return OverTurnShort(this.FrameNo);
        }
        /**
         * Adds CodeOffset, taken as a signed byte, to Common.GetSize() (5); CodeOffset 2 gives 7.
         */
        public int GetNetSize(){
            return Common.GetSize()+Common.CodeOffset;
        }
        public int GetSize(){
            return Common.GetSize()+2;
        }
        public void Reset() {
            Common.Reset();
            FrameNo = 0;
        }
    }
    /**
     * 旧协议(类型 2/3)音频帧头, 由 CAudioRecv 解析. 固定部分 16 字节, 编码数据从
     * GetNetSize() 处开始; int/short 字段按字节反序存放, 经 Get 方法读取.
     */
    @StructClass
    public static class AUDIOFRAMEHEADER {
        @StructField(order = 0)
        public byte prefix;          // 前缀, 固定为 0x53
        @StructField(order = 1)
        public byte type;            // 低 4 位为协议类型
        @StructField(order = 2)
        public byte wFormatTag;      // 编码格式 AudioCodeC, 0..8
        @StructField(order = 3)
        public byte NextSegmentFlag; // 后面是否还有分段
        @StructField(order = 4)
        public int FrameNo;
        @StructField(order = 5)
        public short CodeSize;
        @StructField(order = 6)
        public byte CodeOffset;      // 固定部分之后、编码数据之前的字节数
        @StructField(order = 7)
        public byte Reserve;
        @StructField(order = 8)
        public int SrcIP;
        /**
         * No setters exist for this header; these getters undo the byte reversal when reading the
         * parsed fields.
         */
        public int GetFrameNo(){
            return OverTurnInt(this.FrameNo);
        }
        public short GetCodeSize(){
            return OverTurnShort(this.CodeSize);
        }
        public int GetSrcIP(){
            return OverTurnInt(this.SrcIP);
        }
        /**
         * CodeOffset is masked to 0..255 before the addition, so a stored byte 0xC8 counts as 200
         * and the result is 216.
         */
        public int GetNetSize(){
            return GetSize() + (CodeOffset & 0xFF);
        }
        public static int GetSize(){
            return 16;
        }
        /**
         * Copies the stored values field by field, so the reversed ints and shorts stay reversed
         * in the copy and the same getters apply to it.
         */
        public void Clone(AUDIOFRAMEHEADER other) {
            prefix = other.prefix;
            type = other.type;
            wFormatTag = other.wFormatTag;
            NextSegmentFlag = other.NextSegmentFlag;
            FrameNo = other.FrameNo;
            CodeSize = other.CodeSize;
            CodeOffset = other.CodeOffset;
            Reserve = other.Reserve;
            SrcIP = other.SrcIP;
        }
        public void Reset() {
            prefix = 0;
            type = 0;
            wFormatTag = 0;
            NextSegmentFlag = 0;
            FrameNo = 0;
            CodeSize = 0;
            CodeOffset = 0;
            Reserve = 0;
            SrcIP = 0;
        }
    }
    /**
     * The common header plus a byte-reversed four-byte SrcIP, 9 bytes per GetSize. GetNetSize adds
     * CodeOffset to the 5-byte common length.
     */
    @StructClass
    public static class VC3AUDIOAPPENDFRAMEHEADER {
        @StructField(order = 0)
        public VC3AUDIOCOMMON Common=new VC3AUDIOCOMMON();
        @StructField(order = 1)
        public int SrcIP;
        public void SetSrcIP(int SrcIP){
            this.SrcIP = OverTurnInt(SrcIP);
        }
        public int GetSrcIP(){
            return OverTurnInt(this.SrcIP);
        }
        public int GetNetSize(){
            return Common.GetSize()+Common.CodeOffset;
        }
        public int GetSize(){
            return Common.GetSize()+4;
        }
        public void Reset() {
            Common.Reset();
            SrcIP = 0;
        }
    }
    /**
     * The common header, a two-byte FrameNo and a four-byte SrcIP, both stored byte-reversed,
     * 5+2+4 = 11 bytes.
     */
    @StructClass
    public static class VC3AUDIOREPACKHEADER {
        @StructField(order = 0)
        public VC3AUDIOCOMMON Common=new VC3AUDIOCOMMON();
        @StructField(order = 1)
        public short FrameNo;
        public void SetFrameNo(short frameno){
            this.FrameNo = OverTurnShort(frameno);
        }
        public short GetFrameNo(){
            return OverTurnShort(this.FrameNo);
        }
        @StructField(order = 2)
        public int SrcIP;
        public void SetSrcIP(int SrcIP){
            this.SrcIP = OverTurnInt(SrcIP);
        }
        public int GetSrcIP(){
            return OverTurnInt(this.SrcIP);
        }
        public int GetNetSize(){
            return Common.GetSize()+Common.CodeOffset;
        }
        public int GetSize(){
            return Common.GetSize()+2+4;
        }
        public void Reset() {
            Common.Reset();
            FrameNo = 0;
            SrcIP = 0;
        }
    }

    /**
     * Records the fragments of one frame as parallel offset/len arrays; only the first count
     * entries are meaningful.
     */
    public static class UNPACKSTATUS {
        /**
         * count must stay at or below this, because the scans index both arrays up to count.
         */
        public final static int UNPACKET_NUM_MAX = 1024;
        public int count;
        public int[] offset = new int[UNPACKET_NUM_MAX];
        public int[] len = new int[UNPACKET_NUM_MAX];

        /**
         * Zeroes all 1024 slots as well as count, so any slot read before it is written again
         * holds zero.
         */
        public void Reset() {
            count = 0;
            for (int i = 0; i < UNPACKET_NUM_MAX; i++) {
                offset[i] = 0;
                len[i] = 0;
            }
        }

        /**
         * Returns the index of the largest offset among the first count entries; ties keep the
         * earliest index, and when count is 0 or every offset is 0 the result is 0. Offsets {0,
         * 800, 800, 400} give index 1.
         */
        int findMaxOffsetIndex() {
            int maxoffset = 0;
            int index = 0;
            for (int i = 0; i < count; i++) {
                if (maxoffset < offset[i]) {
                    maxoffset = offset[i];
                    index = i;
                }
            }
            return index;
        }

        /**
         * Returns 1 when some recorded fragment starts at offset 0 with a positive length, else 0;
         * an entry with offset 0 and len 0 does not count.
         */
        public int IsFirstPacketRecved() {
            for (int i = 0; i < count; i++) {
                if (offset[i] == 0 && len[i] > 0) {
                    return 1;
                }
            }
            return 0;
        }

    }
    /**
     * Fields prefix through CodecOffset take 21 bytes (1+1+4+4+4+1+1+4+1). After them come
     * HostName 16, ChecksumLowByte 1, timestamp 12, BandWidth 2 and Resevred 2, totalling 33, then
     * HostNameEx 32, for 65.
     */
    @StructClass
    public static class VIDEOFRAMEHEADER {

        @StructField(order = 0)
        public byte prefix;
        @StructField(order = 1)
        public byte type;
        @StructField(order = 2)
        public int flagFOURCC;
        /**
         * The Set/Get pairs store and read byte-reversed values, so compare a value read with
         * GetForcc against GetFOURCC results, as IsUseOptimizex264 does.
         */
        public void SetForcc(int rawvalue){
            this.flagFOURCC = OverTurnInt(rawvalue);
        }
        public int GetForcc(){
            return OverTurnInt(this.flagFOURCC);
        }
        @StructField(order = 3)
        public int WidthHeight;
        public void SetWH(int rawvalue){
            this.WidthHeight = OverTurnInt(rawvalue);
        }
        public  int GetWH(){
            return OverTurnInt(this.WidthHeight);
        }

        @StructField(order = 4)
        public int FrameNo;
        public void SetFrameNo(int rawvalue){
            this.FrameNo = OverTurnInt(rawvalue);
        }
        public int GetFrameNo(){
            return OverTurnInt(this.FrameNo);
        }

        @StructField(order = 5)
        public byte FrameRate;
        @StructField(order = 6)
        public byte dwFlags;

        @StructField(order = 7)
        public int CodeSize;
        public void SetCodeSize(int rawvalue){
            this.CodeSize = OverTurnInt(rawvalue);
        }
        public int GetCodeSize(){
            return OverTurnInt(this.CodeSize);
        }

        @StructField(order = 8)
        public byte CodecOffset;

        @StructField(order = 9)
        public byte[] HostName = new byte[16];
        @StructField(order = 10)
        public byte ChecksumLowByte;
        @StructField(order = 11)
        public int[] timestamp=new int[3];
        /**
         * i must be 0, 1 or 2, since the array holds three entries.
         */
        public void Settimestamp(int i,int value){
            this.timestamp[i] = OverTurnInt(value);
        }
        public int Gettimestamp(int i){
            return OverTurnInt(this.timestamp[i]);
        }
        @StructField(order = 12)
        public short BandWidth;
        public void SetBandWidth(short BandWidth){
            this.BandWidth = OverTurnShort(BandWidth);
        }
        public short GetBandWidth(){
            return OverTurnShort(this.BandWidth);
        }
        @StructField(order = 13)
        public short Resevred;
        @StructField(order = 14)
        public byte[] HostNameEx = new byte[32];

        /**
         * Returns the 21 bytes of leading fields plus CodecOffset, read as a signed byte. With
         * CodecOffset set to GetCodecOffset() (33) the result is 54, the end of Resevred; with
         * GetCodecOffsetEx() (65) it is 86, the end of HostNameEx.
         */
        public int GetHeaderRealSize() {
            return CodecOffset + 12 + 9;
        }

        /**
         * Returns 1 only for an H264 FOURCC with bit 8 of Resevred set; Resevred is tested as
         * stored, without byte reversal.
         */
        public int IsUseOptimizex264() {
            if (GetForcc() == GetFOURCC('H', '2', '6', '4') && ((Resevred >> 8) & 0x01) == 1) {
                return 1;
            }
            return 0;
        }

        /**
         * prefix becomes 'S'; every other field, including each array element, returns to zero.
         */
        public void Reset() {
            prefix = PREFIX_SINOWAVE;
            type = 0;
            flagFOURCC = 0;
            WidthHeight = 0;
            FrameNo = 0;
            FrameRate = 0;
            dwFlags = 0;
            CodeSize = 0;
            CodecOffset = 0;
            BandWidth = 0;
            Resevred = 0;
            for (int i = 0; i < 16; i++) {
                HostName[i] = 0;
            }
            ChecksumLowByte = 0;
            for (int i = 0; i < 3; i++) {

                timestamp[i] = 0;
            }
            for (int i = 0; i < 32; i++) {

                HostNameEx[i] = 0;
            }
        }
        /**
         * Tests bit 11 (0x0800) of Resevred as stored. SetUseAccelerometer sets or clears that
         * same bit and leaves the others unchanged, including bit 8, which IsUseOptimizex264
         * reads.
         */
        public boolean  IsUseAccelerometer(){
            if (((Resevred >> 11) & 0x01) == 1) {
                return true;
            }
            return false;
        }
        public void SetUseAccelerometer(boolean bUse){
            if(bUse==true) {
                Resevred = (short) (Resevred | (short) 0x0800);
            }else{
                Resevred = (short) (Resevred & (short) 0xF7FF);
            }
        }
        /**
         * 33 is the byte count from HostName through Resevred (16+1+12+2+2), for a header that
         * ends at Resevred.
         */
        public static int GetCodecOffset() {
            return 33;
        }

        /**
         * 65 adds the 32-byte HostNameEx to the 33 above.
         */
        public static int GetCodecOffsetEx() {
            return 65;
        }
    }

    /**
     * The full video header followed by four ints. Only nBandWidth has a getter, which undoes its
     * byte reversal.
     */
    @StructClass
    public static class SCREENFRAMEHEADER {
        @StructField(order = 0)
        public VIDEOFRAMEHEADER VideoHeader=new VIDEOFRAMEHEADER();
        @StructField(order = 1)
        public int nBitCount;
        @StructField(order = 2)
        public int nBandWidth;
        public int GetBandWidth(){
            return OverTurnInt(this.nBandWidth);
        }

        @StructField(order = 3)
        public int nCursorPos;
        @StructField(order = 4)
        public int nflag;

        public void Reset() {
            VideoHeader.Reset();
            nBitCount = 0;
            nBandWidth = 0;
            nCursorPos = 0;
            nflag = 0;
        }

    }

    /**
     * Nine-byte layout prefix(1) + type(1) + offset(4) + packcounter(2) + FrameNoLowByte(1).
     * Unlike REPACKHEADER, offset here is four bytes and packcounter two, and both are
     * byte-reversed.
     */
    @StructClass
    public static class REPACKHEADEREX {
        @StructField(order = 0)
        public byte prefix;
        @StructField(order = 1)
        public byte type;

        @StructField(order = 2)
        public int offset;

        @StructField(order = 3)
        public short packcounter;
        @StructField(order = 4)
        public byte FrameNoLowByte;
        public static int GetSize(){
            return 9;
        }
        public void Setoffset(int value){
            this.offset = OverTurnInt(value);
        }
        public void Setpackcounter(short value){
            this.packcounter = OverTurnShort(value);
        }
        public int Getoffset(){
            return OverTurnInt(this.offset);
        }
        public short GetPackcounter(){
            return OverTurnShort(this.packcounter);
        }
        public void Reset() {
            prefix = PREFIX_SINOWAVE;
            type = 7;
            offset = 0;
            packcounter = 0;
            FrameNoLowByte = 0;
        }
    }
    /**
     * Six-byte layout with a two-byte offset and a one-byte packcounter, so only offset goes
     * through byte reversal.
     */
    @StructClass
    public static class REPACKHEADER {
        @StructField(order = 0)
        public byte prefix;
        @StructField(order = 1)
        public byte type;

        @StructField(order = 2)
        public short offset;
        public void Setoffset(short value){
            this.offset = OverTurnShort(value);
        }
        public short Getoffset(){
            return OverTurnShort(this.offset);
        }
        @StructField(order = 3)
        public byte packcounter;
        @StructField(order = 4)
        public byte FrameNoLowByte;
        public static int GetSize(){
            return 6;
        }
        public void Reset() {
            prefix = PREFIX_SINOWAVE;
            type = 0x01;
            offset = 0;
            packcounter = 0;
            FrameNoLowByte = 0;
        }
    }
    /**
     * Eight bytes: the four ASCII characters VSTP written by Reset, then a source address stored
     * byte-reversed by SetuSourceIP.
     */
    @StructClass
    public static class VSTP {
        @StructField(order = 0)
        public byte[] szFlag = new byte[4]; //VSTP


        @StructField(order = 1)
        public int uSourceIP;
        public void SetuSourceIP(int value){
            this.uSourceIP =  OverTurnInt(value);
        }


        public void Reset() {
            szFlag[0] = 'V';
            szFlag[1] = 'S';
            szFlag[2] = 'T';
            szFlag[3] = 'P';
            uSourceIP = 0;
        }
        public static int GetSize(){
            return 8;
        }
    }
    /**
     * Twenty bytes: a VSTP tag and source (4+4), then a PATP tag, a four-byte destination, a
     * stream-type byte, a reserved byte and a two-byte payload length (4+4+1+1+2). No accessors
     * exist, so the multi-byte fields are written and read as stored.
     */
    @StructClass
    public static class PATP {
        @StructField(order = 0)
        public byte[] szFlagvstp = new byte[4]; //VSTP

        @StructField(order = 1)
        public int uSourceIP;

        @StructField(order = 2)
        public byte[] szFlag = new byte[4]; //PATP

        @StructField(order = 3)
        public int uDestIP;

        @StructField(order = 4)
        public byte    StreamType;

        @StructField(order = 5)
        public byte    Reserved;

        @StructField(order = 6)
        public short    wPayloadLen;


        public void Reset() {
            szFlagvstp[0] = 'V';
            szFlagvstp[1] = 'S';
            szFlagvstp[2] = 'T';
            szFlagvstp[3] = 'P';
            uSourceIP = 0;
            szFlag[0] = 'P';
            szFlag[1] = 'A';
            szFlag[2] = 'T';
            szFlag[3] = 'P';
            uDestIP = 0;
            StreamType = 0x00;
            Reserved = 0x00;
            wPayloadLen = 0;
        }
        public static int GetSize(){
            return 20;
        }
    }
    /**
     * Each value is a distinct single bit, so values can be combined with OR and tested with AND;
     * OTHER is the top bit and is negative as a Java int.
     */
    public static class MediaType {
        public static final int AUDIO = 0x00000001;
        public static final int VIDEO = 0x00000002;
        public static final int DATA = 0x00000004;
        public static final int DS = 0x00000008;
        public static final int CMD = 0x00000010;
        public static final int VIDEO_EX2 = 0x00000020;
        public static final int VIDEO_EX3 = 0x00000040;
        public static final int VIDEO_USER = 0x00000080;
        public static final int TALK = 0x00000100;
        public static final int ECHO = 0x00000200;
        public static final int OTHER = 0x80000000;
    }

    /**
     * GetVC3AudioCodec and GetAndriodAudioCodec translate these numbers to and from the AudioCodeC
     * numbering that the wFormatTag field uses.
     */
    public static class AudioCodecType {
        public static final int ALAW = 1;
        public static final int ULAW = 2;

        public static final int OPUS = 3;
        public static final int ADPCM = 4;
    }

    public static class VideoSize {
        public static final int VIDEO_CIF_WIDTH = 352;
        public static final int VIDEO_CIF_HEIGHT = 288;

        public static final int VIDEO_4CIF_WIDTH = 704;
        public static final int VIDEO_4CIF_HEIGHT = 576;

        public static final int VIDEO_720_WIDTH = 1280;
        public static final int VIDEO_720_HEIGHT = 720;

        public static final int VIDEO_1080_WIDTH = 1920;
        public static final int VIDEO_1080_HEIGHT = 1080;

    }

    public static class FrameType {
        public static final int I = 1, P = 2, B = 3;
    }

    public static class VideoCodecType {
        public static final int H264 = 1;
        public static final int H264_HIGH = 2;
        public static final int MPEG4 = 3;
        public static final int MPEG_HIGH = 4;
        public static final int H265 = 5;
        public static final int H265_HIGH = 6;

        public static final int DEC_HARD  = 20;
        public static final int DEC_SOFT  = 21;
    }

    public static class FlagInfo {
        public static final int VIRTUALSTREAM = 0x0001;
        public static final int FRAMETYPE = 0x0010;
        public static final int ADDTITLE = 0x0020;
        public static final int SCANVIDEOBYSCENE = 0x0040;
        public static final int FORCENAME = 0x0080;
    }

    /**
     * Counts gaps and reorderings in the packet numbers fed to OnRecvPacket.
     */
    public static class StatInfoManager {
        public long lastStatTime;
        public int frameCount;

        public int lostPacketResumedCount;
        public int lostPacketResumedTotal;
        public int lostPacketNetCount;
        public int lostPacketNetTotal;

        public int packetLenTotal;
        public int lastRecvPacketNo;

        public int lostPacketNum;
        public int totalRecvPacketNum;
        public int jitterNum;

        /**
         * lastRecvPacketNo and lastStatTime keep their values, so the next packet is still
         * compared with the last one seen before the reset.
         */
        public void Reset() {
            frameCount = 0;
            lostPacketResumedCount = 0;
            lostPacketResumedTotal = 0;
            lostPacketNetCount = 0;
            lostPacketNetTotal = 0;
            packetLenTotal = 0;
            lostPacketNum = 0;
            totalRecvPacketNum = 0;
            jitterNum = 0;
        }

        /**
         * Only differences between -99 and 99 update the counters; a larger jump just
         * resynchronises lastRecvPacketNo. Starting with last 10, packet 11 changes nothing and 14
         * adds 3 to lostPacketNum. A following 12 then adds 2 to jitterNum and 12-14-1 = -3 to
         * lostPacketNum, so a late packet cancels the earlier loss. A duplicate (difference 0)
         * subtracts 1 from lostPacketNum.
         */
        public void OnRecvPacket(int packetno) {
            if (packetno - lastRecvPacketNo > -100 && packetno - lastRecvPacketNo < 100) {
                if (packetno - lastRecvPacketNo != 1) {
                    if (packetno - lastRecvPacketNo < 0) {
                        jitterNum += (lastRecvPacketNo - packetno);
                    }
                    lostPacketNum += (packetno - lastRecvPacketNo - 1);
                }
            }
            lastRecvPacketNo = packetno;
            totalRecvPacketNum++;

        }
    }

    /**
     * Carries no struct annotations, unlike its neighbours; GetSize returns 13, the sum
     * 1+1+1+4+4+1+1 of the field widths.
     */
    public static class FECGROUPHEADER {
        public byte prefix;
        public byte type;

        public byte GroupParam;
        public int  CodeSize;
        public int  GroupNo;

        public byte SubGroupNo;
        public byte GroupInnerNo;

        public void Reset() {
            prefix = 0;
            type = 0;

            GroupParam = 0;
            CodeSize = 0;
            GroupNo = 0;

            SubGroupNo = 0;
            GroupInnerNo = 0;
        }

        public static int GetSize() {
            return 13;
        }
    };

    /**
     * 24-byte header, per GetHeadSize. Only frame number, packet number, packet total and packet
     * size have reversing accessors; dwFrameType, dwNalutype and the reserved ints are used as
     * stored.
     */
    @StructClass
    public static class Packet264{

        @StructField(order = 0)
        public int        dwFrameNum;
        @StructField(order = 1)
        public short        dwPacketNum;
        @StructField(order = 2)
        public short        dwPacketTotalNum;
        @StructField(order = 3)
        public short        dwFrameType;
        @StructField(order = 4)
        public short        dwNalutype;
        @StructField(order = 5)
        public int  nPacketSize;
        public void SetPacketSize(int size){
            nPacketSize = OverTurnInt(size);
        }
        public int GetPacketSize(){
            return OverTurnInt(nPacketSize);
        }
        @StructField(order = 6)
        public int        dwReserve;
        @StructField(order = 7)
        public int        dwReserve1;

        public void Reset() {
            dwFrameNum = 0;
            dwPacketNum = 0;
            dwPacketTotalNum = 0;
            dwFrameType = 0;
            dwNalutype = 0;
            nPacketSize = 0;
            dwReserve = 0;
            dwReserve1 = 0;
        }
        public void SetFrameNo(int value){
            dwFrameNum = OverTurnInt(value);
        }
        public int GetFrameNo(){
            return OverTurnInt(dwFrameNum);
        }
        public void SetPacketNum(short value){
            dwPacketNum = OverTurnShort(value);
        }
        public short GetPacketNum(){
            return OverTurnShort(dwPacketNum);
        }
        public void SetPacketTotalNum(short value){
            dwPacketTotalNum = OverTurnShort(value);
        }
        public short GetPacketTotalNum(){
            return OverTurnShort(dwPacketTotalNum);
        }
        public static int GetHeadSize() {
            return 4 + 2 + 2 + 2 + 2 + 4 + 4 + 4;
        }

    }


    /**
     * Seven bytes: type, reserve, four-byte nOffsetPercentage and one data byte; nOffsetPercentage
     * has no reversing accessor.
     */
    @StructClass
    public static class FRAMECAPTIONHEADER {
        @StructField(order = 0)
        public byte	nType;
        @StructField(order = 1)
        public byte	reserve;
        @StructField(order = 2)
        public int  nOffsetPercentage;
        @StructField(order = 3)
        public byte	data;
        public void Reset(){
            this.nType = 0;
            this.reserve = 0;
            this.nOffsetPercentage = 0;
            this.data = 0;
        }
        public static int GetSize(){
            return 1+1+4+1;
        }
    }

    /**
     * wSize plus four ints, 18 bytes of fields. GetSize here returns the byte-reversed wSize
     * field, not a constant.
     */
    @StructClass
    public static class FrameCaptionHeaderEx2 {
        @StructField(order = 0)
        public short wSize;
        @StructField(order = 1)
        public int dwBackColor;
        @StructField(order = 2)
        public int dwCaptionColor;
        @StructField(order = 3)
        public int dwViewWidth;
        @StructField(order = 4)
        public int dwFlag;
        public short GetSize(){
            return OverTurnShort(wSize);
        }
        public int GetBackColor(){
            return OverTurnInt(dwBackColor);
        }
        public int GetCaptionColor(){
            return OverTurnInt(dwCaptionColor);
        }
        public int GetViewWidth(){
            return OverTurnInt(dwViewWidth);
        }
        public int GetFlag(){
            return OverTurnInt(dwFlag);
        }
        public void Reset(){
            this.wSize = 0;
            this.dwBackColor = 0;
            this.dwCaptionColor = 0;
            this.dwViewWidth = 0;
            this.dwFlag = 0;
        }
    }

    /**
     * Codes 0 to 8 for the wFormatTag field of AUDIOFRAMEHEADER. MAX_AUDIO_CODECS is their count,
     * and GetVC3AudioCodec returns it for unsupported input.
     */
    public static class AudioCodeC{
        public final static int CODEC_AMR = 0;
        public final static int CODEC_ADPCM_32K = 1;
        public final static int CODEC_ADPCM_12K = 2;
        public final static int CODEC_ADPCM_16K = 3;
        public final static int CODEC_ADPCM_8K = 4;
        public final static int CODEC_AMR_5K = 5;
        public final static int CODEC_UNUSED = 6;
        public final static int CODEC_OPUS = 7;
        public final static int CODEC_G711U = 8;
        public final static int MAX_AUDIO_CODECS = 9;
    }


    public final static int VIDEOBUFFERSIZEINIT = 1024*512;//音视频输出缓冲区大小
    public final static int VIDEOBUFFERSIZEMAX = 1024*1024*2; //视频最大缓冲区大小
    public final static int ENCODE_BUFFER_RESERVE = 256;
    public final static int MAXUDPPACKSIZE=966;
    public final static int ASM_MAXAUDPACKSIZE=800;

    public final static int AUDIOBUFFERSIZEMAX =12800;
    public final static int SCREENBUFFERSIZEINIT =1024*16;


    /**
     * Adds every fourth byte from nOffset (i = 0, 4, 8, ... below nLen) and keeps the low eight
     * bits. Signed bytes leave that result unchanged: 0x80 and 0x90 sum to -240, whose low byte
     * 0x10 equals that of 128+144. The range check only prints the values and the loop still runs,
     * so callers must keep nOffset+nLen-1 within buf.
     */
    public static byte CalcChecksumValueByInt(byte[] buf,int nOffset, int nLen) {
        if(nOffset<0 || nOffset>2048 || nLen<=0 || nLen>2*1024*1024)
        {
            System.out.println("nOffset = "+nOffset+", nLen = "+nLen);
        }
        int bytecount = 0;
        for (int i = 0; i < nLen; i += 4)
        {
            bytecount += buf[nOffset+i] ;
        }
        return  (byte)(bytecount&0xff);
    }
    /**
     * Puts hiword in the upper 16 bits. loword must lie in 0..0xFFFF because it is ORed in whole.
     * Low 0x0280 and high 0x01E0 give 0x01E00280.
     */
    public static int MackLong(int loword,int hiword){
        return ((int)(hiword<<16))|loword;
    }

    /**
     * Packs ch0 into the lowest byte and ch3 into the highest: 'H','2','6','4' give 0x34363248.
     * Each char must be below 0x80, because the byte cast sign-extends larger values and their
     * ones bits would overwrite the higher bytes.
     */
    public static int GetFOURCC(char ch0,char ch1, char ch2, char ch3){
        return ((byte)(ch0)|((byte)(ch1)<<8)|((byte)(ch2)<<16)|((byte)(ch3)<<24));
    }
    /**
     * The normal and HIGH variant of each codec map to the same FOURCC; any other ID, including
     * DEC_HARD and DEC_SOFT, yields 0.
     */
    public static int GetFourccByCodecID(int nCodecID){
        if(nCodecID==VideoCodecType.H264 ||nCodecID==VideoCodecType.H264_HIGH ){
            return GetFOURCC('H','2','6','4');
        }
        if(nCodecID==VideoCodecType.MPEG4 ||nCodecID==VideoCodecType.MPEG_HIGH ){
            return GetFOURCC('X','V','I','D');
        }
        if(nCodecID==VideoCodecType.H265 ||nCodecID==VideoCodecType.H265_HIGH ){
            return GetFOURCC('H','2','6','5');
        }
        return 0;
    }
    /**
     * Both the H264 and X264 FOURCCs give H264, and no HIGH ID is ever returned, so H264_HIGH
     * converted to a FOURCC and back becomes H264. Unknown FOURCCs give 0.
     */
    public static int GetCodecIDByFourcc(int flagFOURCC) {
        if (flagFOURCC == GetFOURCC('H', '2', '6', '4') ||
                flagFOURCC == GetFOURCC('X', '2', '6', '4')) {
            return VideoCodecType.H264;
        } else if (flagFOURCC == GetFOURCC('X', 'V', 'I', 'D')) {
            return VideoCodecType.MPEG4;
        } else if (flagFOURCC == GetFOURCC('H', '2', '6', '5')) {
            return VideoCodecType.H265;
        } else {
            return 0;
        }
    }
    /**
     * ADPCM always maps to the 16K variant. ALAW and any other input give MAX_AUDIO_CODECS (9),
     * which lies outside the 0..8 code range.
     */
    public static int GetVC3AudioCodec(int type) {
        if (type == AudioCodecType.OPUS) {
            return AudioCodeC.CODEC_OPUS;
        } else if (type == AudioCodecType.ULAW) {
            return AudioCodeC.CODEC_G711U;
        } else if (type == AudioCodecType.ADPCM) {
            return AudioCodeC.CODEC_ADPCM_16K;
        } else {
            return AudioCodeC.MAX_AUDIO_CODECS;
        }
    }

    /**
     * All four ADPCM rates collapse to ADPCM, so CODEC_ADPCM_8K comes back from GetVC3AudioCodec
     * as CODEC_ADPCM_16K. The AMR codes, CODEC_UNUSED and unknown values give 0, which no
     * AudioCodecType constant uses.
     */
    public static int GetAndriodAudioCodec(int type) {
        if (type == AudioCodeC.CODEC_OPUS) {
            return AudioCodecType.OPUS;
        } else if (type == AudioCodeC.CODEC_ADPCM_8K ||
                type == AudioCodeC.CODEC_ADPCM_12K ||
                type == AudioCodeC.CODEC_ADPCM_16K ||
                type == AudioCodeC.CODEC_ADPCM_32K) {
            return AudioCodecType.ADPCM;
        } else if (type == AudioCodeC.CODEC_G711U) {
            return AudioCodecType.ULAW;
        } else {
            return 0;
        }
    }
    /**
     * Any code not listed, including OPUS, the AMR codes and out-of-range values, falls through to
     * 16000.
     */
    public static int GetAudioSampleRate(int type) {

        if (type == CMediaPreDef.AudioCodeC.CODEC_ADPCM_8K) {
            return 8000;
        } else if (type == CMediaPreDef.AudioCodeC.CODEC_ADPCM_12K) {
            return 12000;
        } else if (type == CMediaPreDef.AudioCodeC.CODEC_ADPCM_16K) {
            return 16000;
        } else if (type == CMediaPreDef.AudioCodeC.CODEC_ADPCM_32K) {
            return 32000;
        } else if (type == CMediaPreDef.AudioCodeC.CODEC_G711U) {
            return 8000;
        } else {
            return 16000;//opus
        }
    }

    /**
     * Writes the low 16 bits of value in little-endian order and ignores the rest: 0x1234 gives
     * pat[0]=0x34 and pat[1]=0x12.
     */
    public static void SetWord(byte[] pat,int value){
        pat[0]=(byte) (value & 0x00FF);
        pat[1]=(byte) (value >> 8);
    }

    public static int GetWord(byte[] pat){
        return 0;
    }
}

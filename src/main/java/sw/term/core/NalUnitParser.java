/*
 * Scans H.264 or H.265 byte streams for 00 00 01 or 00 00 00 01 start codes and classifies the NAL
 * unit that follows. findStartCode searches forward from an offset, checkStartCode tests only the
 * offset itself, and parseAll repeats the search until a wanted kind turns up. Each call first
 * clears the public result fields, then fills in where the unit starts, its start-code length, its
 * two header bytes and its kind.
 */
package sw.term.core;

/*
 h264/h265 编码流分析，获取NalUnit（I帧，不考虑P，B）
 提供NalUnit位置定位，类型解析
 */
class NalUnitParser {

    public final static int KIND_UNKNOWN = 0;
    public final static int KIND_SPS = 1; //序列参数集
    public final static int KIND_IDR = 2; //IDR帧（h264 类型5，h265 类型19）
    public final static int PARSE_SPS = 1; //应该解析SPS
    public final static int PARSE_IDR = 2; //应该解析IDR帧
    public final static int PARSE_OTHER = 3; //应该解析其他帧

    public int startIndex = -1;
    public int startCodeLength = 0; //3 or 4
    public byte nalHeader = 0;
    public byte nalHeaderExt = 0;
    public int nalType = 0; //KIND_UNKNOWN/KIND_SPS/KIND_IDR/PARSE_OTHER

    /**
     * 在data中定位 NalUnit(一个nal帧: sps/irp/otr 任意一个即可)
     * 每次调用后，都会重新定位一次
     *
     * @param data
     * @param offset
     * @param size
     * @param codecType
     */
    public void findStartCode(byte[] data, int offset, int size, int codecType) {

        this.reset();

        if (data == null || offset < 0 || size <= 0)
            return;

        // size works as an end position in data rather than a length from offset, since index is
        // compared with it directly.
        int index = offset, maxSize = size;

        // find start code
        while ((index + 3) < maxSize) {

            // match: 00 00 01 或 00 00 00 01
            if ((data[index] == 0) && (data[index + 1] == 0)
                    && ((data[index + 2] == 1)
                    || ((data[index + 2] == 0) && (data[index + 3] == 1)))) {

                this.startIndex = index;
                this.startCodeLength = (data[startIndex + 2] == 1) ? 3 : 4;
                // Header bytes are read only when position index + 5 lies before size; otherwise
                // nalHeader stays 0 and the unit is left unclassified.
                if (maxSize > index + 5) {
                    this.nalHeader = data[index + startCodeLength];
                    this.nalHeaderExt = data[index + startCodeLength + 1];
                }
                break;
            } else {
                index++;
            }
        }

        // A codecType of 0, or a header byte of 0, leaves nalType as KIND_UNKNOWN.
        if (codecType != 0 && this.nalHeader != 0)
            parseNalHeader(codecType);
    }

    /**
     * 逐个查找 NALU，直到找到 firstNalUnitType 类型的 NALU 或找不到时停止
     *
     * @param data
     * @param offset
     * @param size
     * @param codecType
     * @param firstNalUnitType SPS/PPS/IDR
     */
    public void parseAll(byte[] data, int offset, int size, int codecType, int firstNalUnitType) {

        // Stops on the first unit whose nalType equals firstNalUnitType and leaves the fields
        // describing it; if none is found, the fields end reset.
        int index = offset, maxSize = size;

        // find all nalu unit
        do {
            findStartCode(data, index, maxSize, codecType);
            // Resumes just past the found start code so the next search finds the following unit;
            // when nothing is found, startIndex is -1 and the loop ends.
            index = this.startIndex + this.startCodeLength;
        } while ((this.nalType != firstNalUnitType) && (this.startIndex >= 0));
    }

    /**
     * 判断data开始位置，是否有 NalUnit
     *
     * @param data
     * @param offset
     * @param size
     * @param codecType
     * @return
     */
    public boolean checkStartCode(byte[] data, int offset, int size, int codecType) {
        // Unlike findStartCode, only the bytes at offset are tested, with no scan forward.
        this.reset();

        // match: 00 00 01 或 00 00 00 01
        if (data != null && offset >= 0 && size > 0
                && (data[offset] == 0) && (data[offset + 1] == 0)
                && ((data[offset + 2] == 1)
                || ((data[offset + 2] == 0) && (data[offset + 3] == 1)))) {
            this.startIndex = offset;
            this.startCodeLength = (data[startIndex + 2] == 1) ? 3 : 4;
            if (size > offset + 5) {
                this.nalHeader = data[startIndex + startCodeLength];
                this.nalHeaderExt = data[startIndex + startCodeLength + 1];
            }
        }

        if (codecType != 0 && this.nalHeader != 0)
            parseNalHeader(codecType);

        return this.startIndex >= 0;
    }

    /**
     * 是否关键帧
     *
     * @return
     */
    public int isKeyFrame() {
        // SPS and IDR units both count as key frames and return 1; anything else returns 0.
        return (this.nalType == KIND_SPS || this.nalType == KIND_IDR) ? 1 : 0;
    }

    /**
     * 数据分类: sps, irp or other
     *
     * @param codecType 1, h264; 2, h265
     */
    private void parseNalHeader(int codecType) {

        if (codecType == 1) {
            // H.264 keeps the type in the low five bits: header 0x67 gives 7, an SPS, and 0x65
            // gives 5, an IDR.
            byte type = (byte) (this.nalHeader & 0x1f);
            if (type == 7) {
                this.nalType = KIND_SPS;
            } else if (type == 5) {
                this.nalType = KIND_IDR;
            } else {
                this.nalType = PARSE_OTHER;
            }
        } else if (codecType == 2) {
            // H.265 keeps it in bits 1 to 6: header 0x40 gives 32, classed as KIND_SPS, and 0x26
            // gives 19, an IDR.
            byte type = (byte) ((this.nalHeader & 0x7e) >> 1);
            if (type == 32) {
                this.nalType = KIND_SPS;
            } else if (type == 19) {
                this.nalType = KIND_IDR;
            } else {
                this.nalType = PARSE_OTHER;
            }
        }
    }

    private void reset() {

        this.startIndex = -1;
        this.startCodeLength = 0;
        this.nalHeader = 0;
        this.nalHeaderExt = 0;
        this.nalType = KIND_UNKNOWN;
    }
}

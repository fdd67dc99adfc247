package sw.vc3term.sdk.preprocess;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import struct.JavaStruct;

/** A received video packet's number from its Reed-Solomon FEC header (version 3): group × group size + place in the group. */
public class VideoFecHeaderTest {
    @Test
    public void theNumberCountsThePlaceInTheGroup() throws Exception {
        CSWFECBase.VC3RSFECHeaderEx header = new CSWFECBase.VC3RSFECHeaderEx();
        header.Reset();
        header.datatype = 0x09;
        header.Setversion((byte) 3);
        header.GroupParam = (short) (4 << 8 | 10); // 10 data packets and 4 redundant ones a group
        header.SetGroupNo(2);
        header.GroupIntraNo = 5;
        byte[] packet = JavaStruct.pack(header);
        assertEquals(2 * 14 + 5, new CVideoRecv().GetPacketNum(packet, 0, packet.length));
    }
}

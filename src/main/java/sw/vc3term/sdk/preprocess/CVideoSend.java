/*
 * Wraps each encoded video frame in place for sending: a frame header goes into the space reserved
 * before the data, and a caption header goes right after it. splitIntoPackets cuts header, data
 * and caption into MAXUDPPACKSIZE chunks and writes a repack header in front of each. Each packet
 * then goes straight to pacing or through an FEC builder whose output returns via
 * SWFECSendCallback. applySmoothing optionally paces with CSmoothSend, and sendToCallback adds the
 * VSTP header and hands the packet to SendCallback. Every header is written into the caller's
 * array, so each stage needs free bytes before its offset.
 */
package sw.vc3term.sdk.preprocess;

import android.provider.Settings;

import java.io.UnsupportedEncodingException;

import struct.JavaStruct;
import struct.StructException;

import sw.pub.PubCfg;

//本地视频发送类 CMPreSendBase 预处理父类
public class CVideoSend extends CMPreSendBase {

    /***************************对象实例声明区域**************************/
    private CMediaPreDef.VIDEOFRAMEHEADER frameHeader = new CMediaPreDef.VIDEOFRAMEHEADER();
    private CMediaPreDef.FRAMECAPTIONHEADER captionHeader = new CMediaPreDef.FRAMECAPTIONHEADER();
    private CMediaPreDef.REPACKHEADEREX repackHeader = new CMediaPreDef.REPACKHEADEREX();

    /**
     * Created on first use while smoothRatio is non-zero.
     */
    private CSmoothSend smoothSender = null;  //平滑发送
    /**
     * Created for the first packet with a non-zero fecLostPercent; its settings stay fixed
     * afterwards.
     */
    private CSWFECBase fecBuilder = null;     //前向纠错
    private SWFECSendCallback fecSendCallback = new SWFECSendCallback();
    /**********************************************************************/
    private long lastRotationCheckTime = 0;          //最后检查时间
    private int autoRotateSetting = 0;                 //自动旋转设置
    /**
     * Stays -1 until the accelerometer gives a usable reading; afterwards the last usable angle is
     * reused.
     */
    private int screenAngle= -1;

    //数据发送预处理
    @Override
    public void doSendPreprocess(final int frameNo, final byte[] dataArry, final int dataOffset, final int dataLen, final long timestamp, final int flag)
    {
        //检查自动旋转性，若已经太长时间没检查，则安排此检查
        if(System.currentTimeMillis() - lastRotationCheckTime > 2000) {
            try {
                autoRotateSetting = android.provider.Settings.System.getInt(PubCfg.context.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION);  //自动旋转
            } catch (Settings.SettingNotFoundException e) {
                // A missing setting counts as auto-rotate off.
                autoRotateSetting = 0;
                e.printStackTrace();
            }
            lastRotationCheckTime = System.currentTimeMillis();
        }

        //数据前预留空间不足或长度无效视为无效包
        if(dataOffset < 256 || dataLen < 0) return;

        //一些预处理
        frameHeader.Reset();
        frameHeader.prefix = 0x53;        //S
        frameHeader.type = 7;
        // cfg must be a MPreSend.CfgVideo, or these casts throw.
        frameHeader.SetForcc(CMediaPreDef.GetFourccByCodecID(((MPreSend.CfgVideo)cfg).codec));
        frameHeader.SetWH(CMediaPreDef.MackLong(((MPreSend.CfgVideo)cfg).height, ((MPreSend.CfgVideo)cfg).width));     //视频分辨率
        frameHeader.SetFrameNo(frameNo);

        frameHeader.FrameRate = (byte) ((MPreSend.CfgVideo)cfg).fps;
        // Frames passed with flag 1 get dwFlags 0x10, which the receiver turns back into flag 1.
        frameHeader.dwFlags = (byte) ( flag == 1 ? 0x10 : 0 );  //I帧
        frameHeader.Settimestamp(0, (int) timestamp);
        frameHeader.CodecOffset = (byte) CMediaPreDef.VIDEOFRAMEHEADER.GetCodecOffsetEx();
        frameHeader.SetCodeSize(dataLen);

        // The checksum covers only the encoded data, not the headers.
        frameHeader.ChecksumLowByte = CMediaPreDef.CalcChecksumValueByInt(dataArry, dataOffset, dataLen );
        // The cast to short keeps only the low 16 bits of the configured bitrate.
        frameHeader.SetBandWidth((short) ((MPreSend.CfgVideo)cfg).bitrate);
        if(autoRotateSetting == 1) {
            float accX = -PubCfg.accSensorValue[0];
            float accY = -PubCfg.accSensorValue[1];
            float accZ = -PubCfg.accSensorValue[2];
            float lengthXY = accX * accX + accY * accY;
            float lengthZ = accZ * accZ;
            // An angle is computed only when the X-Y magnitude is at least half the Z magnitude
            // (4·xy² ≥ z²) and the vector is non-zero; otherwise the previous angle stays.
            if((lengthXY * 4) >= lengthZ && lengthXY + lengthZ > 0)
            {
                // 57.2957795 converts radians to degrees, and the sign of Y flips for cameraID 1.
                // With sensor values (0, -9.8, z) and cameraID not 1, accY is 9.8, atan2(-9.8, 0)
                // is -90 and the angle is 270; with cameraID 1 it is 90.
                screenAngle = (int)(180 - Math.round((PubCfg.cameraID != 1)?(float)Math.atan2(-accY,accX) * 57.2957795f:(float)Math.atan2(accY,accX) * 57.2957795f));  //角度转换
                while(screenAngle >= 360){
                    screenAngle -= 360;
                }
                while(screenAngle < 0){
                    screenAngle += 360;
                }
            }

            if(screenAngle>=0 && screenAngle<=359) {
                frameHeader.SetUseAccelerometer(true);
                // The angle travels in timestamp slot 2, marked by SetUseAccelerometer.
                frameHeader.Settimestamp(2, screenAngle);
            }
        }

        if(((MPreSend.CfgVideo)cfg).width > 352){
            int height = ((MPreSend.CfgVideo)cfg).height;
        }

        //填充媒体名称
        byte[] mediaName = null;
        if(((MPreSend.CfgVideo)cfg).mediaName != null) {
            try {
                mediaName = ((MPreSend.CfgVideo) cfg).mediaName.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if(mediaName != null) {
            // The GBK bytes are cut to at most 15 for HostName and 31 for HostNameEx.
            int mediaNameLen = mediaName.length < 15 ? mediaName.length : 15;
            System.arraycopy(mediaName, 0, frameHeader.HostName, 0, (mediaNameLen));

            mediaNameLen = mediaName.length < 31 ? mediaName.length : 31;
            System.arraycopy(mediaName, 0, frameHeader.HostNameEx, 0, (mediaNameLen));
        }

        captionHeader.Reset();
        byte[] headerBuffer = null;
        byte[] captionBuffer = null;
        try {
            headerBuffer = JavaStruct.pack(frameHeader);
            captionBuffer = JavaStruct.pack(captionHeader);
        } catch (StructException e) {
            e.printStackTrace();
        }
        if(headerBuffer != null && captionBuffer != null) {
            int realHeaderSize = frameHeader.GetHeaderRealSize();
            // The header must fit in front of the data with more than 80 bytes still free before
            // it, which the repack and VSTP headers use later.
            if (realHeaderSize <= 0 || realHeaderSize + 80 >= dataOffset)  //预留空间过小
                return;
            int copyOffset = dataOffset - realHeaderSize;       //帧数据前用于存帧数据头
            System.arraycopy(headerBuffer, 0, dataArry, copyOffset, realHeaderSize);  //帧数据后用于存字幕信息
            // The caption header sits right after the data, so the array needs that many free
            // bytes past dataOffset + dataLen.
            System.arraycopy(captionBuffer, 0, dataArry, copyOffset + realHeaderSize + dataLen, CMediaPreDef.FRAMECAPTIONHEADER.GetSize());
            splitIntoPackets(dataArry, copyOffset, copyOffset + realHeaderSize + dataLen + CMediaPreDef.FRAMECAPTIONHEADER.GetSize());  //首偏移，末偏移
        }
    }

    //分包
    private void splitIntoPackets(byte[] dataArry, int frameInfoStartOffset, int frameDataEndOffset)
    {
        //数据前需要有放置重打包头的空间
        if(frameInfoStartOffset < repackHeader.GetSize())
            return;

        // A span of 2.5 times MAXUDPPACKSIZE gives 2 full packets plus a remainder of half a
        // packet, so 3 packets are sent.
        int fullPacketCount = (frameDataEndOffset-frameInfoStartOffset)/CMediaPreDef.MAXUDPPACKSIZE;           //首先算出所有的全包
        int mod = (frameDataEndOffset-frameInfoStartOffset)%CMediaPreDef.MAXUDPPACKSIZE;                     //最后一包的剩余长度
        int totalPacketNumber = mod == 0 ? fullPacketCount : fullPacketCount + 1;

        for(int i=0;i<totalPacketNumber;++i)
        {
            int toffset = i*CMediaPreDef.MAXUDPPACKSIZE;                 //分包后偏移

            /**********重打包逻辑************/
            repackHeader.Reset();
            repackHeader.type = 7;
            // Bits 24 to 31 of FrameNo mark every packet of the frame; packcounter carries the
            // total so the receiver knows when all have arrived.
            repackHeader.FrameNoLowByte = (byte)((frameHeader.FrameNo&0xFF000000) >> 24);                       //帧序号高8位

            repackHeader.Setoffset(toffset);         //存放偏移
            repackHeader.Setpackcounter((short) totalPacketNumber);	//包头计数,设置为包总数

            byte[] headerBuff = null;
            byte[] vstpBuff = null;
            try {
                headerBuff = JavaStruct.pack(repackHeader);
                vstpBuff = JavaStruct.pack(VSTPHeader);
            } catch (StructException e) {
                e.printStackTrace();
            }
            if(headerBuff == null || vstpBuff == null)
                return;

            // Each repack header overwrites the final bytes of the previous chunk, so packets are
            // built and passed on one at a time in this order.
            int dataBufOffset = toffset + frameInfoStartOffset - repackHeader.GetSize();                //起始偏移

            // The length passed on includes the repack header: a full chunk plus header, or for a
            // last partial chunk the remainder plus header.
            System.arraycopy(headerBuff, 0, dataArry, dataBufOffset, repackHeader.GetSize());

            //FEC冗余包构建
            applyFec(dataArry, dataBufOffset, (i == (totalPacketNumber - 1) && mod > 0) ? (mod + repackHeader.GetSize()) : (CMediaPreDef.MAXUDPPACKSIZE+repackHeader.GetSize()));
        }
    }

    //前向纠错
    private void applyFec(byte[] dataArry,int dataOffset,int dataLen)
    {
        if( ((MPreSend.CfgVideo)cfg).fecLostPercent == 0)
        {
            //平滑发送
            applySmoothing(dataArry,dataOffset,dataLen);
        }
        else
        {
            if(fecBuilder == null)
            {
                fecBuilder = new CSWVC3RSFEC();//rs纠错初始化
                // The FEC level is fecLostPercent added to FECMatrix_RS_Base; encoded packets come
                // back through fecSendCallback rather than a return value.
                fecBuilder.InitBuildFEC(9,((MPreSend.CfgVideo)cfg).fecLostPercent + CSWFECBase.FECMatrixIndex.FECMatrix_RS_Base, fecSendCallback,0,(byte)1);
            }
            fecBuilder.BuildPacket(dataArry,dataOffset,dataLen,mediaId);


        }
    }

    //平滑发送
    private void applySmoothing(byte[] dataArry,int dataOffset,int dataLen)
    {
        if( ((MPreSend.CfgVideo)cfg).smoothRatio != 0)
        {
            if(smoothSender==null) smoothSender =new CSmoothSend();

            // The configured bitrate is multiplied by 1024 and smoothRatio by 100, so a ratio of
            // 1.5 becomes 150.
            smoothSender.Smooth(dataLen, ((MPreSend.CfgVideo)cfg).bitrate*1024, (int) (((MPreSend.CfgVideo)cfg).smoothRatio * 100));//带宽
        }

        sendToCallback(dataArry,dataOffset,dataLen);
    }

    //准备发送数据
    private void sendToCallback(byte[] dataArry,int dataOffset,int dataLen)
    {
        boolean jitterEnable = ((MPreSend.CfgVideo)cfg).jitterEnable;

        if(SendCallback!=null)
        {
            byte[] headerBuff = null;
            try {
                headerBuff = JavaStruct.pack(VSTPHeader);
            } catch (StructException e) {
                e.printStackTrace();
            }

            if(headerBuff == null)
                return;
            // The VSTP header goes into the bytes just before dataOffset, so at least its size
            // must be free there.
            if(dataOffset<CMediaPreDef.VSTP.GetSize()) //判断空间是否足够
                return;
            int headerOffset = dataOffset-CMediaPreDef.VSTP.GetSize();
            int nextDataLen = dataLen + CMediaPreDef.VSTP.GetSize();
            //**********************在偏移位置dataoffset前放上vstp头****************
            System.arraycopy(headerBuff, 0, dataArry, headerOffset, CMediaPreDef.VSTP.GetSize());

            try {
                // Offset and length now include the VSTP header.
                SendCallback.onAfterSendPreprocess(mediaId, cfg.mediaType, dataArry, headerOffset, nextDataLen);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each packet the FEC builder emits is paced and sent like a packet without FEC.
     */
    public class SWFECSendCallback implements CSWFECBase.ISendCallback {

        @Override
        public void onSendData(byte[] pData, int offset, int nLen, int user) {
            //收到FEC编码后的数据，平滑发送
            applySmoothing(pData, offset, nLen);
        }
    }

}

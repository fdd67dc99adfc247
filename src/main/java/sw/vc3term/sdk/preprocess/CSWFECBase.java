/*
 * Defines the sizes, limits and index values for forward error correction, plus several
 * packet-header layouts whose field order is fixed by @StructField. It also defines a base object
 * that holds send and receive state together with the callback interfaces that deliver output.
 * Multi-byte header numbers are stored through CMediaPreDef.OverTurnInt or OverTurnShort. The
 * getters apply the same call on read and mask the result to an unsigned value. The subtype byte
 * packs packet type, FEC type and version into three bit ranges, which the paired setters and
 * getters fill and extract.
 */
package sw.vc3term.sdk.preprocess;

import struct.StructClass;
import struct.StructField;

/**
 * Holds constants, header structs and per-instance channel, build and resume state. Every build
 * and resume method here does nothing and returns 0.
 */
public class CSWFECBase{
	
	public static final int FEC_DATA_COUNT_MAX = 34;                  	// FEC数据报文最大数
	public static final int FEC_REDU_COUNT_MAX = 6;                    	// FEC冗余报文最大数
	public static final int FEC_PACKET_MAX = 2048;                          // FEC包最大长度
	public static final int FEC_PACKET_HEAD_RES =  256;	  	            // FEC包预留头
	public static final int FEC_PACKET_HEAD_MAX = 256;                    // FEC包头。
	
	/**
	 * 256 reserved header bytes plus 2048 packet bytes gives 2304.
	 */
	public static final int FEC_PACKET_TOTAL_LEN_MAX = (FEC_PACKET_HEAD_RES + FEC_PACKET_MAX);// FEC包长度
	public static final int FEC_PACKET_PREFIX = 9;
	/**
	 * 60 * 1000 gives 60000 milliseconds.
	 */
	public static final int FEC_TIMEOUT = (60*1000);                   		// FEC超时ms

	// 生成矩阵序号
	public static class FECMatrixIndex{                  
		/**
		 * Plain matrix indices run from 0 to 12, so FECMatrix_MAX is 13, one past the last index.
		 */
		public static final int FECMatrix_2_1  = 0;          
		public static final int FECMatrix_4_3  = 1;                         
		public static final int FECMatrix_4_4  = 2;                         
		public static final int FECMatrix_6_4  = 3;                         
		public static final int FECMatrix_9_3  = 4;                         
		public static final int FECMatrix_9_4  = 5;                         
		public static final int FECMatrix_10_4 = 6;                        
		public static final int FECMatrix_10_5 = 7;                        
		public static final int FECMatrix_15_5 = 8;                        
		public static final int FECMatrix_20_5 = 9;                        
		public static final int FECMatrix_24_6 = 10;                       
		public static final int FECMatrix_29_6 = 11;                       
		public static final int FECMatrix_34_6 = 12;
		public static final int FECMatrix_MAX = 13;

		/**
		 * RS indices start at 1000, so they cannot overlap the plain range 0 to 12. RS_100 is 1100
		 * and FECMatrix_RS_Max is 1101, one past the last.
		 */
		public static final int FECMatrix_RS_Base = 1000;  
		public static final int FECMatrix_RS_0 = (FECMatrix_RS_Base + 0);
		public static final int FECMatrix_RS_1 = (FECMatrix_RS_Base + 1);
		public static final int FECMatrix_RS_100 = (FECMatrix_RS_Base + 100);
		public static final int FECMatrix_RS_Max  = (FECMatrix_RS_100+ 1);
	}	

    @StructClass
	public static class FECMatrix{
        
		/**
		 * Allocates a 6 by 34 table, one row per redundancy packet slot and one column per data
		 * packet slot. Reset loops over the same constants, so the array must keep this shape.
		 */
		public FECMatrix(){
			wValue = new short[FEC_REDU_COUNT_MAX][FEC_DATA_COUNT_MAX];
		}
		/**
		 * Zeroes both counts and all 6 * 34 = 204 table entries in place, without reallocating.
		 */
		public void Reset(){
			wNumDataCnt = 0;
			wNumReduCnt = 0;
			for (int i=0; i<FEC_REDU_COUNT_MAX; i++){
				for(int j=0; j<FEC_DATA_COUNT_MAX; j++){
					wValue[i][j] = 0;
				}
			}
		}
        @StructField(order = 0)
		public short	wNumDataCnt;
		@StructField(order = 1)
		public short	wNumReduCnt;
		@StructField(order = 2)
		public short	wValue[][]; // [FEC_REDU_COUNT_MAX][FEC_DATA_COUNT_MAX]
	}

    @StructClass
    public static class RSFECMatrix {
        @StructField(order = 0)
        public short wNumDataCnt;
        @StructField(order = 1)
        public short wNumReduCnt;

        public void Reset () {
            wNumDataCnt = 0;
            wNumReduCnt = 0;
        }

    }

    public static final int RS_FEC_DATA_COUNT_MAX = 64;
    public static final int RS_FEC_REDU_COUNT_MAX = 96;
    /**
     * RS_0 through RS_100 span 101 values, which equals this count.
     */
    public static final int SWVC3_RS_FEC_MATRIX_MAX = 101;
    public static final int RS_FEC_WORD_SIZE = 8;
    public static final int RS_FEC_DATA_COUNT = 16;

    @StructClass
    public static class VC3RSFECHeaderEx { //20    
        @StructField(order = 0)
        public byte prefix;
        @StructField(order = 1)
        public byte datatype;
        @StructField(order = 2)
        public byte subtype;// bit0-bit2包类型;bit3=0:数据包,bit3=1:冗余包;bit4-bit7:版本号;
        @StructField(order = 3)
        public short GroupParam;
        @StructField(order = 4)
        public int GroupNo;			//数据分组号
        @StructField(order = 5)
        public int PacketNo;		//分组组内包号
        @StructField(order = 6)
        public int CodeSize;		    //有效数据代码size
        @StructField(order = 7)
        public byte CodeOffset;	    //数据包内，有效数据相对offset
        @StructField(order = 8)
        public byte tagOffset;
        @StructField(order = 9)
        public byte GroupIntraNo;	    //分组内序号
        
        /**
         * Always 0, and no member of this class reads it.
         */
        public static int GettagOffset() {
            return 0;
        }

        /**
         * Header size plus tag offset.
         */
        public int GetNetSize()
        {
            // The 20 here must match GetSize, and tagOffset is counted from the end of the header.
            return tagOffset + 20;
        }
        
        /** Three bytes, the two-byte GroupParam, three ints and three bytes. */
        public static int GetSize()
        {
            return 20;
        }
        
        /**
         * CodeOffset plus 19, which is one less than GetSize. A CodeOffset of 1 gives 20.
         */
        public int GetNetSizeEx() {
            return CodeOffset + 19;
        }
        
        public void Reset()
        {
            // Setting subtype to 0 matters because the subtype setters only OR bits in. Without a
            // Reset, bits left over from an earlier packet would stay set.
            this.prefix = 0x53;
            this.datatype = 0;
            this.subtype = 0;
            this.GroupParam = 0;
            this.GroupNo = 0;
            this.PacketNo = 0;
            this.CodeSize = 0;
            this.GroupIntraNo = 0;
            this.CodeOffset = 0;
            this.tagOffset = 0;
        }
        
        /**
         * ORs the low three bits of the argument into subtype and never clears bits. So set each
         * field once after Reset. For example, SetPacketType(1), SetFECType(1) and Setversion(3)
         * give 0x01 | 0x08 | 0x30 = 0x39.
         */
        public void SetPacketType(byte Packettype)
        {
            this.subtype |= (Packettype & 0x7);// bit0~bit2
        }
        
        public void SetFECType(byte FECtype)
        {
            this.subtype |= (FECtype << 3) & 0x8; // bit3
        }
        
        public void Setversion(byte version)
        {
            this.subtype |= (version << 4) & 0xF0; // bit4~bit7
        }
        public byte GetPacketType()
        {
            return (byte) (this.subtype & 0x7);
        }
        public byte GetFECType()
        {
            // Masks bit 3 and shifts it down. With subtype 0x39 this returns 1, and Getversion
            // returns 3.
            return (byte) (((this.subtype & 0x8) >> 3) & 1);
        }
        public byte Getversion()
        {
            // The trailing & 0xF discards sign-extension bits. For example, a subtype byte of 0xF0
            // (negative as a byte) still yields 15.
            return (byte) (((this.subtype & 0xF0) >> 4) & 0xF);
        }
        
        /**
         * The cast to int keeps only the low 32 bits of the long. The stored field holds the
         * OverTurnInt form, not the plain number.
         */
        public void SetGroupNo(long no)
        {
            this.GroupNo = CMediaPreDef.OverTurnInt((int)no);
        }
        public long GetGroupNo()
        {
            // Masking with 0xFFFFFFFFL reads the 32 bits as unsigned. An int of -1 therefore
            // returns 4294967295 rather than a negative number.
            long no = CMediaPreDef.OverTurnInt(this.GroupNo) & 0xFFFFFFFFL;
            return no;
        }
        public void SetPacketNo(long no)
        {
            this.PacketNo = CMediaPreDef.OverTurnInt((int)no);
        }
        public long GetPacketNo()
        {
            long no = CMediaPreDef.OverTurnInt(this.PacketNo) & 0xFFFFFFFFL;
            return no;
        }
        public void SetCodeSize(int size)
        {
            this.CodeSize = CMediaPreDef.OverTurnInt(size);
        }
        public int GetCodeSize()
        {
            // Unlike the group and packet numbers, the result is not masked, so it comes back as a
            // signed int.
            return CMediaPreDef.OverTurnInt(this.CodeSize);
        }
    }
    @StructClass
    public static class FECPacketHeader{
		@StructField(order=0)
		public byte prefix;
		@StructField(order=1)
		public byte type;
		@StructField(order=2)
		public byte subtype;// bit0-bit2包类型;bit3=0:数据包,bit3=1:冗余包;bit4-bit7:版本号;
		@StructField(order=3)
		public byte GroupParam;
		@StructField(order=4)
		public int GroupNo;			//数据分组号
		@StructField(order=5)
		public int PacketNo;		//分组组内包号
		@StructField(order=6)
		public int nCodeSize;		//有效数据代码size
		@StructField(order=7)
		public byte GroupIntraNo;	//分组内序号
		@StructField(order=8)
		public byte CodeOffset;	//数据包内，有效数据相对offset
		@StructField(order=9)
		public byte tagOffset;
		@StructField(order=10)
		public byte Reserve;
		
		public void SetGroupNo(int no)
		{
			this.GroupNo = CMediaPreDef.OverTurnInt(no);
		}
		public void Reset()
		{	
			// Leaves prefix at 0x53 and every other field at 0, which matches the Reset of the Ex
			// headers.
			prefix = 0x53;
			this.type = 0;
			this.subtype = 0;
			this.GroupParam = 0;                                  
			this.GroupNo = 0;                                     
			this.PacketNo = 0;                                    
			this.nCodeSize = 0;                                   			                
			this.GroupIntraNo = 0;
			this.CodeOffset = 0;
			this.tagOffset = 0;
			this.Reserve = 0;
		}		
	}
	
    @StructClass
	public static class FECPayload{
		@StructField(order=0)
		public int Payloadlen;
		
		public static int GetSize()
		{
			// Size of the single int field.
			return 4;
		}
		public void SetPayloadlen(int len)
		{
			// Stores the OverTurnInt form, and this class has no getter to reverse it.
			this.Payloadlen = CMediaPreDef.OverTurnInt(len);
		}
		public void Reset() 
		{
			this.Payloadlen = 0;
		}
		
	};

    @StructClass
	public static class VC3FECPacketHeader{
		
		@StructField(order=0)
		public byte datatype;
		@StructField(order=1)
		public byte subtype;// bit0-bit2包类型;bit3=0:数据包,bit3=1:冗余包;bit4-bit7:版本号;
		@StructField(order=2)
		public byte GroupParam;
		@StructField(order=3)
		public short GroupNo;		//数据分组号
		@StructField(order=4)
		public short PacketNo;		//分组组内包号
		@StructField(order=5)
		public short CodeSize;		    //有效数据代码size
		@StructField(order=6)
		public byte GroupIntraNo;	    //分组内序号
		@StructField(order=7)
		public byte CodeOffset;	    //数据包内，有效数据相对offset
		@StructField(order=8)
		public byte tagOffset;
		
 
		public void SetPacketType(byte Packettype)
		{
			this.subtype |= (Packettype & 0x7);// bit0~bit2
		}
		
		public void SetFECType(byte FECtype)
		{
			this.subtype |= (FECtype << 3) & 0x8; // bit3
		}
		
		public void Setversion(byte version)
		{
			this.subtype |= (version << 4) & 0xF0; // bit4~bit7
		}
		public byte GetPacketType()
		{
			return (byte) (this.subtype & 0x7);
		}
		public byte GetFECType()
		{
			return (byte) (((this.subtype & 0x8) >> 3) & 1);
		}
		public byte Getversion()
		{
			return (byte) (((this.subtype & 0xF0) >> 4) & 0xF);
		}
		
		public void SetGroupNo(int no)
		{
			// The cast to short keeps only the low 16 bits. GetGroupNo masks with 0xFFFF, so
			// values round-trip only within 0 to 65535. For example, 70000 comes back as 4464.
			this.GroupNo = CMediaPreDef.OverTurnShort((short)no);
		}
		
		public int GetGroupNo()
		{
			return CMediaPreDef.OverTurnShort(this.GroupNo)&0xFFFF;
		}
		
		public void SetPacketNo(int no)
		{
			this.PacketNo = CMediaPreDef.OverTurnShort((short)no);
		}
		
		public int GetPacketNo()
		{
			return CMediaPreDef.OverTurnShort(this.PacketNo)&0xFFFF;
		}
		
		public void SetCodeSize(int size)
		{
			// The same 16-bit limit applies here, so the code size must be at most 65535.
			this.CodeSize = CMediaPreDef.OverTurnShort((short)size);
		}
		
		public int GetCodeSize()
		{
			return CMediaPreDef.OverTurnShort(this.CodeSize)&0xFFFF;
		}
		
		public void Reset()
		{
			this.datatype = 0;
			this.subtype = 0;
			this.GroupParam = 0;                                  
			this.GroupNo = 0;                                     
			this.PacketNo = 0;                                    
			this.CodeSize = 0;                                    			                
			this.GroupIntraNo = 0;
			this.CodeOffset = 0;
			this.tagOffset = 0;
		}
		
		public static int GetSize()
		{
			// Three bytes, three shorts and three bytes add up to 12.
			return 12;
		}
		public  int GetNetSize()
		{
			// Header size plus the per-packet tag offset. A tagOffset of 4 gives 16.
			return tagOffset+12;
		}
		public  int GetNetSizeEx()
		{
			// CodeOffset plus 11, one less than GetSize. GetRealPosition computes the same value
			// for this header type.
			return CodeOffset+11;
		}
	};
	
    @StructClass
	public static class VC3FECPayload{
		@StructField(order=0)
		public short Payloadlen;
		public static int GetSize()
		{
			return 2;
		}
		public void SetPayloadlen(int len)
		{
			// A length above 65535 loses its high bits in the short cast. GetPayloadlen reads the
			// field back unsigned.
			this.Payloadlen = CMediaPreDef.OverTurnShort((short)len);
		}
		
		public int GetPayloadlen()
		{
			return CMediaPreDef.OverTurnShort(this.Payloadlen)&0xFFFF;
		}
		public void Reset() 
		{
			this.Payloadlen = 0;
		}
	};
	public static class VC3FECPacketType
	{
		/**
		 * A value of 1 fits within the three packet-type bits of subtype.
		 */
		public static final byte VC3FEC_Type_Normal = 0;				// 普通
		public static final byte VC3FEC_Type_Special = 0x01;			// 特殊帧
		public static final byte VC3FEC_Type_MAX = (0x02);
	}
    @StructClass
    public static class VC3FECPacketHeaderEx{
		@StructField(order=0)
		public byte prefix;
		@StructField(order=1)
		public byte datatype;
		@StructField(order=2)
		public byte subtype;// bit0-bit2包类型;bit3=0:数据包,bit3=1:冗余包;bit4-bit7:版本号;
		@StructField(order=3)
		public byte GroupParam;
		@StructField(order=4)
		public int GroupNo;		//数据分组号
		@StructField(order=5)
		public int PacketNo;		//分组组内包号
		@StructField(order=6)
		public int CodeSize;		    //有效数据代码size
		@StructField(order=7)
		public byte GroupIntraNo;	    //分组内序号
		@StructField(order=8)
		public byte CodeOffset;	    //数据包内，有效数据相对offset
		@StructField(order=9)
		public byte tagOffset;
		
        public void SetPacketType(byte Packettype)
        {
            this.subtype |= (Packettype & 0x7);// bit0~bit2
        }
        
        public void SetFECType(byte FECtype)
        {
            this.subtype |= (FECtype << 3) & 0x8; // bit3
        }
        
        public void Setversion(byte version)
        {
            this.subtype |= (version << 4) & 0xF0; // bit4~bit7
        }
        public byte GetPacketType()
        {
            return (byte) (this.subtype & 0x7);
        }
        public byte GetFECType()
        {
            return (byte) (((this.subtype & 0x8) >> 3) & 1);
        }
        public byte Getversion()
        {
            return (byte) (((this.subtype & 0xF0) >> 4) & 0xF);
        }
        
        public void SetGroupNo(long no)
        {
            this.GroupNo = CMediaPreDef.OverTurnInt((int)no);
        }
        public long GetGroupNo()
        {
            long no = CMediaPreDef.OverTurnInt(this.GroupNo) & 0xFFFFFFFFL;
            return no;
        }
        public void SetPacketNo(long no)
        {
            this.PacketNo = CMediaPreDef.OverTurnInt((int)no);
        }
        public long GetPacketNo()
        {
            long no = CMediaPreDef.OverTurnInt(this.PacketNo) & 0xFFFFFFFFL;
            return no;
        }
        public void SetCodeSize(int size)
        {
            this.CodeSize = CMediaPreDef.OverTurnInt(size);
        }
        public int GetCodeSize()
        {
            return CMediaPreDef.OverTurnInt(this.CodeSize);
        }
        
         
		public void Reset()
		{	
			prefix = 0x53;
			this.datatype = 0;
			this.subtype = 0;
			this.GroupParam = 0;                                  
			this.GroupNo = 0;                                     
			this.PacketNo = 0;                                    
			this.CodeSize = 0;                                    			                
			this.GroupIntraNo = 0;
			this.CodeOffset = 0;
			this.tagOffset = 0;
		}
		
		public static int GetSize()
		{
			// Four bytes, three ints and three bytes make 19. GettagOffset is 0, so the result
			// stays 19.
			return 19 - GettagOffset();
		}
		public int GetNetSize()
		{
			return tagOffset + 19;
		}
		public int GetNetSizeEx()
		{
			// CodeOffset plus 18. This matches GetRealPosition for the Ex header as long as
			// GettagOffset returns 0.
			return CodeOffset + 18 - GettagOffset();
		}
		public  static int GettagOffset(){			
			return 0;
		}
		
	};
    
    public static class FECPacketType
    {
        public static final byte FEC_Type_Video = 0;   //视频数据包
        public static final byte FEC_Type_Audio = 1;   //音频数据包
        public static final byte FEC_Type_Data = 0x02; //数据数据包
        /**
         * 0x7 is the largest value that fits the three packet-type bits of subtype.
         */
        public static final byte FEC_Type_MAX = 0x7;
    }
    
    public static class FECType
    {
        /**
         * These two values are what SetFECType writes into bit 3.
         */
        public static final byte FEC_Data = 0;    //FEC数据包
        public static final byte FEC_Redu = 1;    //FEC冗余包
    }
    
	public static class SWFECVersion
    {
        /**
         * All four values fit in the four version bits, bits 4 to 7.
         */
        public static final byte SWFECVersion_nor = 0x01;    //普通的包
        public static final byte SWFECVersion_RS = 0x02;
		public static final byte SWFECVersion_RSEx = 0x03;
        public static final byte SWFECVersion_Max = 0x04;
    }
	
	/**
	 * Set through SetChannel and read through GetChannel. No other member of this class touches
	 * it.
	 */
	public int Channel;	
    /**
     * Build-side counters and context. The spelling is kept as declared, and nothing in this class
     * updates these fields.
     */
    public int BuidPacketNo;
    public int BuidGroupNo;
    public int BuidGroupIntraNo;
    public int BuildFlag;
    public int BuildUser;
	
    public void SetChannel(int channel)
	{
		this.Channel = channel;
	}
	
	public int GetChannel()
	{
		return this.Channel;
	}
    //VC3RS
    public static int GetRealPosition(VC3FECPacketHeader vc3fecPacketHeader)
    {
		// Adds the 11 bytes that follow the first header byte to CodeOffset. A CodeOffset of 1
		// gives 12, which is the header size.
		return vc3fecPacketHeader.CodeOffset + 11;
    }
	
    public static int GetCodeOffset(VC3FECPacketHeader vc3fecPacketHeader)
    {
    	// Returns 1 without reading the header.
    	return 1;
    }
    
    //VC3RS EX
    public static int GetRealPosition(VC3FECPacketHeaderEx vc3fecPacketHeader)
    {
		// The Ex form adds 18. A CodeOffset of 1 gives 19, the Ex header size.
		return vc3fecPacketHeader.CodeOffset + 18;
    }
	
    public static int GetCodeOffset(VC3FECPacketHeaderEx vc3fecPacketHeaderEx)
    {
    	return 1;
    }
    
    public static int GetRealTagSize(VC3FECPacketHeader vc3fecPacketHeader)
    {
    	// Same result as GetNetSize on the header. A tagOffset of 4 gives 16 here and 23 for the
    	// Ex overload.
    	return vc3fecPacketHeader.tagOffset + VC3FECPacketHeader.GetSize(); //+12
    }
    public static int GetRealTagSize(VC3FECPacketHeaderEx vc3fecPacketHeaderEx)
    {
    	return vc3fecPacketHeaderEx.tagOffset + VC3FECPacketHeaderEx.GetSize();
    }
	
	// 发送
	public long SendTick;
	/**
	 * Packet type chosen for sending, which InitBuildFEC receives as a parameter.
	 */
	public int PacketType;
	public ISendCallback BuildCallBack;
	
	// 接收
	public long RecveTick;	
	/**
	 * Receive-side tracking of the group, packet and type last handled. No code in this class
	 * reads or writes these fields.
	 */
	public boolean bLostPacket;
	public int EFCDataType;
	public long ResGroupNo;
	public int ResGroupIntraNo;
	public long ResPacketNo; 
	public int ResPacketType;   
	public long ResFinGopNo;
	
	public IFrameNoCallback FrameNoCallBack;
	public IResumeCallback ResumeCallBack;
	
	/**
	 * Context values handed to the resume callback alongside the recovered data.
	 */
	public int ResumeUser;
	public int ResumeFlag1;
	public int ResumeFlag2;
	
	/**
	 * Accepts a buffer slice and a user value. In this class it sends nothing and returns 0.
	 */
	public int BuildPacket(byte[] data, int dataStart, int length, int user)
    {
		return 0;
    }
	
	/**
	 * Takes the channel, packet type, send callback, user value and version. This base version
	 * stores none of them and returns 0.
	 */
	public int InitBuildFEC(int Channel, 
			int PacketType,
			ISendCallback SendCallBack,
			int BuildUser,
			byte version)
	{
		return 0;
	}
	
	public int ReleaseBuild()
	{
		return 0;
	}
	
	/**
	 * This base version registers no callbacks and returns 0, so FrameNoCallBack and
	 * ResumeCallBack remain unset.
	 */
	public int InitResume(IResumeCallback ResumeCallBack,
			   IFrameNoCallback FrameNoCallBack,
			   int ResumeUser)
	{
		return 0;
	}
	
	public int ReleaseResume()
	{
		return 0;
	}
	
	/**
	 * Takes one received packet slice with its real size and code position. Here it recovers
	 * nothing and returns 0.
	 */
	public int ResumePacket(byte[] packet, 
			int Start, int Len, int PacketRealSize, int Position)
	{
		return 0;
	}

    /**
     * Receives each built packet as a buffer, offset and length, plus the build user value.
     */
    public interface ISendCallback{
		public void onSendData(byte byData[], int offset, int len, int user);
	}
    
    public interface IResumeCallback {
		/**
		 * CSWVC3RSFEC passes its ResumeUser, Channel, ResumeFlag1 and ResumeFlag2 as the last four
		 * arguments.
		 */
		public void onResumeData(byte byData[], int offset,int len, 
				int user, int channel, int flag1, int flag2);
	}
    
    public interface IFrameNoCallback
	{
		/**
		 * Reports a packet number together with a user value.
		 */
		public void onFrameNoCallback(int packetNo, int user);
	}
}

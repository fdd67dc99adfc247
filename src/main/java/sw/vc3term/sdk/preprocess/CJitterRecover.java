/*
 * Reorders incoming audio packets by sequence number before handing their payload to a callback.
 * InitRecover sets the callback and sizes the slot table. DealJitterDataEx checks each packet's
 * 20-byte header and plays the packet at once when it is the next expected number; otherwise it
 * stores it in a free slot. deliverReadyPackets then drains stored packets that have become next
 * in line. A change of groupId, a full table or a long run of late packets resets the shared
 * JitterGroup state, and stored packets age by one per incoming packet until their TTL runs out.
 */
package sw.vc3term.sdk.preprocess;

import struct.JavaStruct;
import struct.StructClass;
import struct.StructException;
import struct.StructField;

/**
 * 缓存恢复
 *  抖动缓冲还原
 */
public class CJitterRecover {
	public static final int JITTER_BUFFER_LEN = 2048;
	public static final int JITTER_BUFFER_LEN_MAX = 65536;
	public static final int JITTER_PACKET_MAX = 100; //!< max capacity of the jitter buffer
	public static final int JITTER_PACKET_TTL = 2 * JITTER_PACKET_MAX; //!< default time to live
	
	public ISendCallback JitterCallback = null;
	
	private int mediaId = 0;
	private int groupId = 0;
	private int stallCount = 0;
	public static final int JITTER_RECVER_TIMEOUT = 500;
	
	private byte[] headerBuffer = new byte[32];
	private JitterPacketHeader packetHeader = new JitterPacketHeader();
	private JitterGroup jitterGroup = new JitterGroup();

	/**
	 * Must be called before DealJitterDataEx. A maxPackets outside 1..99 keeps the default
	 * capacity of 100 and TTL of 200; otherwise TTL is twice maxPackets. The slot array is created
	 * only on the first call, with the capacity in force at that time.
	 */
	public int InitRecover(ISendCallback cb, int mediaid, int maxPackets, int bufferSize) {
		if (cb == null) {
			return -1;
		}	
		this.JitterCallback = cb;
		this.mediaId = mediaid;
		
		if (maxPackets > 0 && maxPackets < JITTER_PACKET_MAX) {
			this.jitterGroup.capacity = maxPackets;
			this.jitterGroup.timeToLive = maxPackets * 2;
		}
		if (this.jitterGroup.packets == null) {
			this.jitterGroup.packets = new JitterPacket[this.jitterGroup.capacity];
			for (int i = 0; i < this.jitterGroup.capacity; ++i) {
				this.jitterGroup.packets[i] = new JitterPacket();
			}
		}
		return 0;	
	}

	/**
	 * Returns 0 when the packet was played or buffered, -1 for bad arguments, -2 before
	 * InitRecover, -3 when the header cannot be unpacked, -4 for a wrong header or a late packet,
	 * and -5 for a duplicate already buffered.
	 */
	public int DealJitterDataEx(byte[] buf, int off, int len, int groupId) {
		if (buf == null || len <= 20/* DATAHEAD::GetSize */
			|| off < 0 || len > buf.length - off) {
			return -1;
		}
		if (this.JitterCallback == null) {
			return -2;
		}

		// A new groupId clears all buffered packets and the last played number, so the next packet
		// starts a fresh sequence.
		if (groupId != this.groupId) { // 一个收包周期结束
			this.stallCount = 0;
			this.jitterGroup.reset();
			this.groupId = groupId;
		}

		System.arraycopy(buf, off, headerBuffer, 0, 20/* DATAHEAD::GetSize() */);
		try {
			JavaStruct.unpack(packetHeader, headerBuffer);
		} catch (StructException e) {
			e.printStackTrace();
			return -3;
		}
		if (packetHeader.prefix != 0x53 
			|| packetHeader.type != 0x0A /* audio */) {
			return -4;
		}
		// Header size varies with CodeOffset, so the payload start is read from each packet
		// instead of being fixed at 20.
		int headerSize = packetHeader.GetSize();
		if (headerSize < 0 || headerSize > len) {
			return -4;
		}

		// 取出包序号 以便排序
		long packetNo = packetHeader.GetPacketNo();
		// 递减组里所有包的剩余生命值
		int i = 0;
		// Every incoming packet ages each stored packet by one; with TTL 200, a stored packet is
		// dropped on the 200th arrival after it was stored.
		for (i = 0; i < this.jitterGroup.capacity; i ++) {
			if (!this.jitterGroup.packets[i].inUse) {
				continue;
			}
			this.jitterGroup.packets[i].remainingTtl--;
			// ttl值异常则删掉
			if (this.jitterGroup.packets[i].remainingTtl <= 0 || this.jitterGroup.packets[i].remainingTtl > this.jitterGroup.timeToLive) {
				this.jitterGroup.packets[i].inUse = false;
				--this.jitterGroup.bufferedCount;
			}
		}
		int earliestIndex = findEarliestPacket();
		long earliestTime = 0x7FFFFFFF;
		if (earliestIndex >= 0) {
			earliestTime = this.jitterGroup.packets[earliestIndex].seqNo; 
		}
		int compresult = 0;
		if (0x7FFFFFFF < earliestTime) {
			 compresult = -1;
		}else if (0x7FFFFFFF == earliestTime) {
			compresult = 0;
		}else {
			compresult = 1;
		}
		// 如果包编号不大于最后一次播放的包编号，则直接丢弃；连续丢弃达到生命值时重置整组
		if (packetNo <= this.jitterGroup.lastPlayedNo) {       	
			// Late or repeated packets count toward stallCount, and once timeToLive of them arrive
			// in a row the group is reset, so a sequence that has jumped backwards can start over.
			if (++this.stallCount >= this.jitterGroup.timeToLive) {
				this.stallCount = 0;
				this.jitterGroup.reset();
			}
			return -4;
		}
		this.stallCount = 0;

		// lastPlayedNo 0 means nothing has played yet; seeding it to packetNo - 1 makes the first
		// packet play at once, e.g. a first packet 500 sets 499 and plays directly.
		if (0 == this.jitterGroup.lastPlayedNo) {
			this.jitterGroup.lastPlayedNo = packetNo - 1;
		}

		long seq = this.jitterGroup.lastPlayedNo + 1;
		// With 499 played, packet 502 is stored; when 501 arrives it plays directly, and
		// deliverReadyPackets then plays 502.
		if (seq != packetNo) {
			// 包不连续，放入缓冲
			if (findPacketIndex(packetNo) >= 0) {
				return -5;
			}
			// Takes the first free slot; the table counts as full only when the last slot is also
			// in use.
			int reusePack = 0; // 找到要插入的位置
			for (i = 0; i < this.jitterGroup.capacity; ++i) {
				if (this.jitterGroup.packets[i] == null || !this.jitterGroup.packets[i].inUse) {
					break;
				}
				if (this.jitterGroup.capacity - 1 == i) {
					reusePack = -1;
					break;
				}
			}
			// The whole buffer is discarded, lastPlayedNo included, and the new packet takes slot
			// 0.
			if (-1 == reusePack) {
				// 缓冲已满，重置后使用第一个位置
				this.jitterGroup.reset();
				i = 0;
			}
			if (this.jitterGroup.packets[i].data == null
				|| this.jitterGroup.packets[i].data.length < len) {
				// Slot buffers grow to len + 512 and are kept across resets, so steady traffic
				// stops allocating.
				this.jitterGroup.packets[i].data = new byte[len + 512];
			}
			this.jitterGroup.packets[i].inUse = true;
			this.jitterGroup.packets[i].seqNo = packetNo;
			this.jitterGroup.packets[i].remainingTtl = this.jitterGroup.timeToLive;
			this.jitterGroup.packets[i].dataLength = len;
			this.jitterGroup.packets[i].groupId = groupId;
			System.arraycopy(buf, off, this.jitterGroup.packets[i].data, 0, len);
			++this.jitterGroup.bufferedCount;
		} else {
			// 直接播放
			this.JitterCallback.onSendData(buf, off + packetHeader.GetSize(), len - packetHeader.GetSize(), this.mediaId, this.groupId);
			this.jitterGroup.lastPlayedNo = packetNo;
		}		
		// 播放队列
		deliverReadyPackets();
		return 0;
	}
	
	
	/**
	 * fullGroup is read once before the loop. If the table was full, all stored packets play in
	 * sequence order regardless of gaps; otherwise playback stops at the first gap. The header is
	 * unpacked again from the stored bytes to find where each payload starts.
	 */
	private int deliverReadyPackets() {
		boolean fullGroup = this.jitterGroup.isFull();
		boolean again = true;
		while (again) {
			again = false;
			int earliestBuf = findEarliestPacket();
			if (earliestBuf == -1) {
				break;
			}
			long deliverTime = -1;
			if (earliestBuf >= 0) {
				deliverTime = this.jitterGroup.packets[earliestBuf].seqNo; 
			}
			if (deliverTime == 0x7FFFFFFF) {
				deliverTime = 0;
			}
			// 缓冲已满或最早的包正是下一个应播包时回放
			if (fullGroup || deliverTime == this.jitterGroup.lastPlayedNo + 1) {
				if (this.jitterGroup.packets[earliestBuf].data != null && this.jitterGroup.packets[earliestBuf].inUse) {
					System.arraycopy(this.jitterGroup.packets[earliestBuf].data, 0,headerBuffer, 0, 20);
					try {
						JavaStruct.unpack(packetHeader, headerBuffer);
					} catch (StructException e) {
						e.printStackTrace();
						break;
					}

					this.JitterCallback.onSendData(this.jitterGroup.packets[earliestBuf].data, packetHeader.GetSize(), this.jitterGroup.packets[earliestBuf].dataLength - packetHeader.GetSize(),
						this.mediaId, this.groupId);
					this.jitterGroup.lastPlayedNo = deliverTime;
					this.jitterGroup.packets[earliestBuf].inUse = false;
					if (this.jitterGroup.bufferedCount > 0) {
						this.jitterGroup.bufferedCount -= 1;
					}
					again = true;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns the in-use slot with the lowest seqNo, or -1 when there is none; ties go to the
	 * higher index, and seqNo values above 0x7FFFFFFF are never returned.
	 */
	private int findEarliestPacket() {
		int earliestIndex = -1;
		long earliestTime = 0x7FFFFFFF;
		for (int i = 0; i < this.jitterGroup.capacity; ++i) {
			if (!this.jitterGroup.packets[i].inUse) {
				continue;
			}
			if (earliestTime >= this.jitterGroup.packets[i].seqNo) {
				earliestTime = this.jitterGroup.packets[i].seqNo;
				earliestIndex = i;
			}
		}

		return earliestIndex;
	}
	/**
	 * Linear scan that returns the first in-use slot holding seq, or -1.
	 */
	int findPacketIndex(long seq) {
		int findResult = -1;

		for (int i = 0; i < this.jitterGroup.capacity; ++i) {
			if (this.jitterGroup.packets[i].inUse && seq == this.jitterGroup.packets[i].seqNo) {
				findResult = i;
				break;
			}
		}

		return findResult;
	}
    
	/**
	 * Per-group state shared by all methods; bufferedCount rises on each store and falls on each
	 * drop or play, tracking the in-use slots.
	 */
	public static class JitterGroup {
		long  lastPlayedNo = 0;   /*!< 最后一个播放的包序号 */
		long  bufferedCount = 0;  /*!< 当前缓冲的包个数 */
		int   capacity = JITTER_PACKET_MAX; /*!< 抖动缓冲列队长度 */
		int   timeToLive = JITTER_PACKET_TTL; /*!< 抖动缓冲列队包等待生命值 */
		JitterPacket packets[] = null; /*!< 抖动缓冲队列 */
		
		void reset() {
			lastPlayedNo = 0;
			bufferedCount = 0;
			if (packets != null) {
				for (int i = 0; i < capacity; ++i) {
					if (packets[i] != null) {
						packets[i].reset();

					}
				}
			}
		}
		/**
		 * Full once bufferedCount reaches capacity, which makes deliverReadyPackets play through
		 * gaps.
		 */
		boolean isFull() {
			return bufferedCount >= capacity;
		}
	}
	public static class JitterPacket {
		boolean inUse = false; /*!< 是否使用中 */
		long seqNo = 0; /*!< 包序号 */
		int remainingTtl = 0; /*!< 剩余Ttl */
		byte[] data = null; /*!< 数据包 */
		int dataLength = 0; /*!< 数据包长度 */
		int groupId = 0;
		int spare = 0;
		
		/**
		 * Leaves data, dataLength and remainingTtl in place; clearing inUse is what frees the
		 * slot, and the byte array is reused.
		 */
		void reset() {
			this.inUse = false;
			this.seqNo = 0;
			this.groupId = 0;
			this.spare = 0;	
		}
	}
	
	/**
	 * Packs to exactly 20 bytes, made of four single bytes, three ints and a three-byte array,
	 * matching the 20 bytes copied into headerBuffer.
	 */
	@StructClass
	public static class JitterPacketHeader {
		@StructField(order = 0)
		public byte prefix; //!< 前缀，固定为0x53，或者说'S'
		@StructField(order = 1)
		public byte type; //!< 类型
		@StructField(order = 2)
		public byte subtype; //!< 子类型
		@StructField(order = 3)
		public byte Reserve; //!< 保留

		@StructField(order = 4)
		public int PacketNo; //!< serial number

		@StructField(order = 5)
		public int TimeStamp; //!< 时间戳

		@StructField(order = 6)
		public int nCodeSize; //!< 编码数据大小

		@StructField(order = 7)
		public byte CodeOffset; //!< 编码数据偏移量
		
		/**
		 * 头部预留的3个字节
		 */
		@StructField(order = 8)
		public byte[] Reserve1 = new byte[3];
		/**
		 * PacketNo is held byte-swapped; GetPacketNo swaps it back and reads it as unsigned, so
		 * values up to 0xFFFFFFFF come out positive.
		 */
		public void SetPacketNo(int packetno){
			this.PacketNo = CMediaPreDef.OverTurnInt(packetno);
		}
		/**
		 * Header length is CodeOffset plus 17, e.g. CodeOffset 3 gives 20, the packed size;
		 * DealJitterDataEx rejects results larger than the packet.
		 */
		public int GetSize() {
			return ((this.CodeOffset) + 17);
		}
		public long GetPacketNo(){
			return (CMediaPreDef.OverTurnInt(this.PacketNo) & 0xFFFFFFFFL);
			
		}
		public void Reset() {
			this.prefix = 0x53;
			this.type = 0x0a;
			this.subtype = 0x10;
			this.Reserve = 0;
			this.PacketNo = 0;
			this.TimeStamp = 0;
			this.nCodeSize = 0;
			this.CodeOffset = 0;
		}
	}
	/**
	 * Receives only the payload after the header, together with the recoverer's mediaId and
	 * current groupId.
	 */
	public interface ISendCallback {
		void onSendData(byte[] data, int offset, int len,int mediaId, int groupId); 
	}

}

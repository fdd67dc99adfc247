/*
 * Queues variable-length frames in a fixed ring of nodes and stores each frame's bytes as a chain
 * of fixed-size blocks taken from a shared block pool, with an optional header object per frame
 * handled through IHeadHelper. init must run first, since it sets the sizes and builds the ring
 * and pool. Producers call inFrame; consumers call getFrameInfo to size a buffer, then outFrame to
 * copy and pop. Reads and writes of the indexes, ring and pool all happen under one lock.
 */
package sw.pub;

public class FrameBuffers {
	/**=============================================================================================
	 * 公共方法接口
	 =============================================================================================*/
	/**帧头回调接口*/
	public static interface IHeadHelper{
		/**构建一个帧头对象
		 * @return Object 返回一个帧头对象
		 * */
		public Object newHead();

		/**复制帧头对象
		 * @param srcHead 源帧头对象
		 * @param dstHead　目标帧头对象
		 * */
		public void copyHead(Object srcHead,Object dstHead);
	};

	/**返回缓冲区最大容量
	 * @return 返回缓冲区最大容量
	 * */
	public int capability(){
		return capacity;
	}

	/**清空所有的容器,但不释放并创建各占用资源对象,以提高速度*/
	public void clean(){
		synchronized( lock ){
			if(frames != null){
				// Returns each queued frame's blocks to the pool and advances readIndex until it
				// meets writeIndex; the nodes and their headers stay allocated for reuse.
				while ( readIndex != writeIndex ) {
					PayloadNode oFrame = frames[readIndex];
					if(oFrame != null){
						BufferSlot oNextSlot = null;
						for(BufferSlot oSlot = oFrame.next;oSlot != null;oSlot=oNextSlot){
							oNextSlot = oSlot.next;
							blockPool.release(oSlot);
						}
					}
					/**递增读索引*/
					readIndex = (readIndex+1)%capacity;
				}
			}
		}
	}

	/**获取数据缓冲区内,已保存的数据包个数
	 * @return 返回数据缓冲区内,已保存的数据包个数
	 * */
	public int count(){
		int frameCount = 0;
		// Adding capacity keeps the difference non-negative after a wrap: capacity 8, readIndex 6
		// and writeIndex 2 give (2+8-6)%8 = 4 frames.
		synchronized( lock ){
			/*由于使用了环形队列,此处时刻需要判断最头和最尾的位置*/
			frameCount = (writeIndex+capacity-readIndex)%capacity;
		}
		return frameCount;
	}

	/**获取当前队列头部的一个帧信息
	 * @param head 如果不为null,则将头部元素帧的帧头复制到其中
	 * @return 返回头部第一帧的大小(字节数),如果队列为空,则返回0
	 * */
	public int getFrameInfo(Object head){
		// Returns 0 for an empty or released queue, so callers can treat 0 as no frame. The header
		// is copied only when a helper exists and both header objects are non-null.
		int result = 0;
		synchronized( lock ){
			if ( frames != null && readIndex != writeIndex ){
				PayloadNode pNode = frames[readIndex];
				if ( pNode != null ){
					result = pNode.length;
					if ( headHelper != null && head != null ) {
						if(pNode.payload != null ){
							headHelper.copyHead(pNode.payload,head);
						}
					}
				}
			}
		}

		return result;
	}

	/**在队列的末尾添加一帧,如果队列已满,则丢弃该帧并统计溢出
	 * @param buffer 帧数据
	 * @param offset 帧数据偏移
	 * @param length 帧数据字节大小
	 * @param head 帧头
	 * */
	public void inFrame(byte[] buffer,int offset,int length, Object head){
		if ( buffer == null || length <= 0 ) {
			return;
		}

		// One slot always stays empty so that a full ring can be told apart from an empty one,
		// which leaves capacity-1 usable frames. A dropped frame only adds to the overflow
		// counters.
		synchronized( lock ) {
			/**如果队列已满或未初始化,则丢弃该帧*/
			if ( frames == null || (writeIndex+1)%capacity == readIndex ) {
				overflowFrames ++;
				overflowBytes += length;
				LogFile.i( tag, "[" + name + "]pool is full, total overflow: " + overflowFrames  + " frames, " + overflowBytes + " byte" );
				return;
			}

			if ( overflowFrames > 0 ) {
				LogFile.i( tag, "[" + name + "] inFrame full, total overflow: " + overflowFrames  + " frames, " + overflowBytes + " byte" );
				overflowFrames = 0;
				overflowBytes = 0;
			}

			/**准备一个可存储数据的容器*/
			PayloadNode pFrame = null;
			// Nodes are created lazily and then reused, so each ring position gets its header
			// object once, and copyHead overwrites it on every later frame.
			if ( (pFrame = frames[writeIndex]) == null ) {
				pFrame = frames[writeIndex] = new PayloadNode(this);
				if ( headHelper != null ) {
					pFrame.payload = headHelper.newHead();
				}
			}

			/**复制帧大小和帧头到帧数据中*/
			pFrame.length = length;
			if ( headHelper != null ) {
				headHelper.copyHead( head , pFrame.payload );
			}

			/**开始赋值数据*/
			pFrame.next = null;
			BufferSlot pSlot, lastSlot = null;

			/**遍历分配各块数据到占用缓冲区中*/
			int i, blocks = ( length - 1) / blockSize + 1 ;
			// The block count rounds up: length 1000 with blockSize 256 gives 999/256+1 = 4 blocks
			// holding 256, 256, 256 and 232 bytes. Each source offset is blockSize*i past offset,
			// and the blocks are linked in order starting from the node's next.
			for ( i=0 ; i<blocks ; i++,lastSlot = pSlot ) {
				pSlot = blockPool.acquire();/**从容器中得到了一块可用的空白内存*/
				int slotlen = length > blockSize ? blockSize : length;
				System.arraycopy( buffer, blockSize*i+offset, pSlot.data, 0, slotlen );
				if ( pFrame.next == null ) {
					pFrame.next = pSlot;
				} else {
					lastSlot.next = pSlot;
				}
				length -= slotlen;
			}

			/**递增写索引*/
			writeIndex = (writeIndex + 1) % capacity;
		}
	}

	/**初始化
	 * @param capability 存储帧数目的总容量
	 * @param blockSize 每块内存的大小值
	 * @param helper　帧头的回调对象
	 * @param strName 为了便于观察记录出来的日志信息,作了一些区分的标志
	 * */
	public void init(int capability, int blockSize, IHeadHelper helper, String strName ){
		this.capacity = capability;
		this.blockSize = blockSize;
		this.headHelper = helper;
		this.name = strName;
		if ( this.name == null ) {
			this.name = "";
		}

		synchronized(lock){
			// Rebuilding drops queued frames and resets readIndex and writeIndex.
			frames = new PayloadNode[capacity];
			readIndex = 0;
			writeIndex = 0;
			blockPool = new FrameBufferPool(this, blockSize);
		}
	}

	/**检测队列是否为空
	 * @return 返回队列是否为空
	 * */
	public boolean isEmpty(){
		boolean result = false;
		synchronized( lock ){
			result = (readIndex == writeIndex);
		}
		return result;
	}

	/**检测队列是否已满
	 * @return 返回队列是否已满
	 * */
	public boolean isFull(){
		boolean result = false;
		synchronized( lock ){
			result = (((writeIndex+1)%capacity) == readIndex);
		}
		return result;
	}

	/**弹出一帧数据
	 * @param buffer 接收数据的缓冲区
	 * @param offset 写入buffer的偏移量
	 * @return 成功时返回写入的字节数
	 * */
	public int outFrame(byte[] buffer, int offset ){
		// Copies only when the buffer has room for the whole frame from offset. With a null or too
		// small buffer nothing is copied and 0 is returned, yet readIndex still advances, so the
		// frame is discarded.
		int length = 0;
		synchronized( lock ) {
			if ( frames != null && readIndex != writeIndex ) {
				PayloadNode oFrame = frames[readIndex];
				if ( oFrame != null && ( buffer != null && ( buffer.length - offset ) >= oFrame.length ) ) {
					int uncopied = oFrame.length;
					/**遍历将分配到缓冲区的各块数据取出并复制到目标缓冲区中*/
					BufferSlot next = null;
					BufferSlot slot = oFrame.next;
					while(slot != null){
						next = slot.next;
						// The last block carries the remainder, and each block goes back to the
						// pool as soon as it is copied.
						int slotlen = uncopied > blockSize ? blockSize : uncopied;
						if ( buffer != null && uncopied > 0 ) {
							if ( ( offset+length+slotlen ) <= buffer.length ) {
								System.arraycopy( slot.data, 0, buffer, offset+length, slotlen );
								length += slotlen;
								uncopied -= slotlen;
							}
						}

						/**将刚复制出去的BufferSlot对象回归到容器*/
						blockPool.release(slot);
						slot = next;
					}

					/**标记该帧为空*/
					oFrame.length = 0;
					oFrame.next = null;
				}
				readIndex = (readIndex+1)%capacity;
			}
		}

		return length;
	}

	/**释放所有的资源对象*/
	public void release(){
		// After release, inFrame counts each frame as overflow, and getFrameInfo and outFrame
		// return 0 until init rebuilds the ring.
		synchronized( lock ){
			frames	  = null;
			blockPool = null;
		}
	}

	/**移除指定个数的头部帧*/
	public void removeHeadFrames(int num){
		// Drops num head frames by calling outFrame with a null buffer, so no data is copied;
		// extra calls on an empty queue do nothing.
		for(int i = 0;i < num;i++){
			this.outFrame(null, 0);
		}
	}
	
	/**=============================================================================================
	 * 内部成员变量
	 =============================================================================================*/
	private static final String tag = "FrameBuffers";
	private Object lock = new Object();

	private String name = null;
	private IHeadHelper headHelper = null;

	/**容器总容量*/
	private int        capacity = 0;
	/**每个数据块的内存大小*/
	private int        blockSize = 0;
	/**保存帧信息的队列*/
	private PayloadNode[]   frames = null;
	/**读取索引*/
	private int        readIndex = 0;
	/**写入索引*/
	private int        writeIndex = 0;

	/**缓存池,用于缓存块数据*/
	private FrameBufferPool   blockPool = null;

	/**数据溢出的帧的个数*/
	private int                 overflowFrames = 0;
	/**数据溢出的字节的数量*/
	private long                overflowBytes = 0;
	
	
}

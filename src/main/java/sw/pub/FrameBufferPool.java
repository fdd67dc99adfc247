/*
 * Recycles fixed-size byte buffers: acquire reuses the head of a singly linked free list or
 * allocates bufferSize bytes, and release pushes a slot back.
 */
package sw.pub;

class FrameBufferPool {	
	final FrameBuffers frameBuffers;	
	private int bufferSize;
	private BufferSlot freeList;
	
	FrameBufferPool(FrameBuffers outer, int size) {
		this.frameBuffers = outer;
		
		bufferSize = 0; freeList = null;

		this.bufferSize = size;
	}
	
	BufferSlot acquire() {
		BufferSlot slot;
		if (freeList != null) {
			slot = freeList;
			freeList = freeList.next;
		}
		else {
			slot = new BufferSlot(frameBuffers);
			slot.data = new byte[bufferSize];			
		}
		// Unlinks the returned slot from the remaining free list.
		slot.next = null;
		
		return slot;
	}
	
	void release(BufferSlot slot) {
		if (slot != null) {
			slot.next = freeList;
			freeList = slot;
		}		
	}
}

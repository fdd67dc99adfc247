/*
 * Linked node pairing a byte buffer with the next slot in a chain.
 */
package sw.pub;

class BufferSlot {
	final FrameBuffers frameBuffers;
	public byte[] data;
	public BufferSlot next;
	
	BufferSlot(FrameBuffers outer)	{
		this.frameBuffers = outer;

		 data = null; next = null;
	}
}

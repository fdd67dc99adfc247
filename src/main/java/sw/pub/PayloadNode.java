/*
 * Node holding an arbitrary payload object, its length and a next link.
 */
package sw.pub;

class PayloadNode {
	final FrameBuffers frameBuffers;
	
	public Object payload;
	public int length;
	public BufferSlot next;
	
	PayloadNode(FrameBuffers outer) {
		this.frameBuffers = outer;
		
		payload = null;
		length = 0;
		next = null;
	}
}

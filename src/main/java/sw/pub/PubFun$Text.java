package sw.pub;

public class PubFun$Text {//文本
	private byte[] buffer = null;
	private int start = 0;
	private int end = 0;
	
	/**
	 * Returns the index just after the next '\n', or end when the last line has none. Returns -1
	 * when start lies outside [start,end).
	 */
	public int getLineEnd(int start) {
		if (start < this.start || start >= this.end) {
			return -1;
		}
		
		int lineEnd = -1;
		for (int iter = start; iter < this.end; iter++) {
			if (this.buffer[iter] == '\n') {
				lineEnd = iter + 1;
				break;
			}
		}
		
		if (lineEnd == -1) {
			lineEnd = this.end;
		}
		
		return lineEnd;
	}
	
	public int jumpCommentLines(int start, String comment) {
		byte[] comm = comment.getBytes();
		int iterPos = start;
		boolean check;
		
		// Advances line by line while each line begins with the comment prefix. Stops at the first
		// line that does not, or where the prefix would no longer fit.
		for (iterPos = start; iterPos >= this.start && iterPos + comm.length <= this.end; iterPos = this.getLineEnd(iterPos)) {
			check = true;
			
			for (int iIter = 0; iIter < comm.length; iIter++) {
				if (this.buffer[iterPos + iIter] != comm[iIter]) {
					check = false;
					break;
				}
			}
			
			if (!check) {
				break;
			}
		}
		
		return iterPos;
	}
	
	public int jumpLines(int start, int count) {
		int iterPos = start;
		int iterCnt = count;
		
		// Skips up to count lines. Stops early at end, or when getLineEnd returns -1.
		for (iterPos = start; iterPos >= this.start && iterPos < this.end && iterCnt > 0; iterPos = this.getLineEnd(iterPos), iterCnt--) {}
		
		return iterPos;
	}
	
	/**
	 * end is exclusive, and the array is kept by reference.
	 */
	public void setText(byte[] buffer, int offset, int length){
		this.buffer = buffer;
		this.start = offset;
		this.end = offset + length;
	}
}

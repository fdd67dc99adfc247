/*
 * Holds a name with start and end positions, both -1 until set.
 */
package sw.pub;

class NameRange {
	String name;
	int start;
	int end;
	
	NameRange() {
		name = null;
		start = -1;
		end = -1;
	}
}

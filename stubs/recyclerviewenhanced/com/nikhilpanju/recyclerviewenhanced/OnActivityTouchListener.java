// Stand-in for the swipeable-RecyclerView library's activity touch hook
// (com.nikhilpanju.recyclerviewenhanced.OnActivityTouchListener, not served). The tree only stores one,
// so the stand-in declares no methods.
package com.nikhilpanju.recyclerviewenhanced;

public interface OnActivityTouchListener {
}

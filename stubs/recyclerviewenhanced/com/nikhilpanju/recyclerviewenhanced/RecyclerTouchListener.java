// Stand-in for the swipeable-RecyclerView library's touch listener
// (com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener, not served). The tree uses only its
// helper interface, which a screen implements to be handed the activity touch hook.
package com.nikhilpanju.recyclerviewenhanced;

public class RecyclerTouchListener {

    public interface RecyclerTouchListenerHelper {
        void setOnActivityTouchListener(OnActivityTouchListener listener);
    }
}

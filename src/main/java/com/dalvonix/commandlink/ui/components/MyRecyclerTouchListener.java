package com.dalvonix.commandlink.ui.components;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * Touch listener of a RecyclerView's rows (declared by MessageMainFragment, not attached); lets
 * every touch through.
 */
public class MyRecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

/*
 * Shows the fixed layout fragment_flow_tab1, with no arguments, state or callbacks. attachToRoot
 * is false, so the fragment manager adds the returned view to container itself.
 */
package com.dalvonix.commandlink.flowdocument;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvonix.commandlink.R;

public class FlowTab1Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_flow_tab1, container, false);
    }

}

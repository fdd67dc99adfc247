/*
 * Shows one Flow of the fetched operation document in a single text area, which four buttons
 * switch between the flow's four sections. onViewCreated picks the Flow by the childIndex argument
 * from OperDocumentActivity's static document. It then opens on the level-rule section and sizes
 * the scroll panel from the screen height. Arguments must be set, and the activity must already
 * have stored the document.
 */
package com.dalvonix.commandlink.operdocument;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.operdocument.model.Flow;

public class OperFlowContentFragment extends Fragment {
    @BindView(R.id.btnLevelRule)
    Button btnLevelRule;
    @BindView(R.id.btnBeginFlow)
    Button btnBeginFlow;
    @BindView(R.id.btnMainProcess)
    Button btnMainProcess;
    @BindView(R.id.btnContact)
    Button btnContact;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.pnlContent)
    ScrollView pnlContent;

    Flow flow;
    public Unbinder unbinder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_oper_flow_content, container, false);
        unbinder = ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        bundle.getInt("parentIndex");
        int childIndex = bundle.getInt("childIndex");

        // childIndex must be a valid index into the document's flow list; an out-of-range value
        // throws here.
        flow = OperDocumentActivity.empOperDocument.getFlow().get(childIndex);
        // The level-rule section is shown by default before any button is pressed.
        showLevelRule();

        setScrollPanelHeight();
    }

    public void setScrollPanelHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().
                getMetrics(dm);
        int h = dm.heightPixels;
        // The panel height is the screen height minus a fixed 550 pixels; for example, a
        // 1920-pixel screen gives 1370.
        pnlContent.getLayoutParams().height = h - 550;
    }

    @OnClick(R.id.btnLevelRule)
    public void showLevelRule() {
        // Each show method replaces the whole text. The buttons reach these methods through the
        // view binding's click listeners.
        tvContent.setText(flow.getLevelrule());
    }

    @OnClick(R.id.btnBeginFlow)
    public void showBeginFlow() {
        tvContent.setText(flow.getBeginflow());
    }

    @OnClick(R.id.btnMainProcess)
    public void showMainProcess() {
        tvContent.setText(flow.getMainprocess());
    }

    @OnClick(R.id.btnContact)
    public void showContact() {
        tvContent.setText(flow.getContact());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings, so the view fields stay null until onCreateView binds
        // again.
        unbinder.unbind();
    }
}

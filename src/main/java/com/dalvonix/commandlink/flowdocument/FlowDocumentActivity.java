/*
 * Shows one flow document as three stage buttons above a frame that holds the selected stage's
 * content. The document id and title arrive as intent extras. Each button highlights itself and
 * requests that stage's levels, and a successful response replaces the frame's fragment. Only the
 * latest request is kept in levelCall, so switching stage or destroying the activity cancels the
 * request in flight, and both callbacks drop canceled results.
 */
package com.dalvonix.commandlink.flowdocument;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.flowdocument.model.FlowLevel;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.PlaEventService;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlowDocumentActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    String docid;
    String doctitle;

    @BindView(R.id.btn_event_1)
    Button btnEvent1;
    @BindView(R.id.btn_event_2)
    Button btnEvent2;
    @BindView(R.id.btn_event_3)
    Button btnEvent3;

    /**
     * Holds the three stage buttons so setButtonColor can reset them together. It is filled in
     * onCreate after binding, because the bound fields are null before that.
     */
    Button[] btnArrays = new Button[3];
    @BindView(R.id.fragSubFrame)
    FrameLayout fragSubFrame;

    /**
     * Fetched when the activity object is constructed, before onCreate, by looking the service up
     * by name in NetUtils.
     */
    PlaEventService plaEventService = (PlaEventService) NetUtils.getNetService("PlaEventService");

    Call<List<FlowLevel>> levelCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_document);

        // Must run before the button array is filled and before showLevel1, because the bound
        // fields stay null until ButterKnife assigns them.
        unbinder = ButterKnife.bind(this);

        btnArrays[0] = btnEvent1;
        btnArrays[1] = btnEvent2;
        btnArrays[2] = btnEvent3;

        Intent intent = getIntent();
        // The keys are lowercase "docid" and "docname", matching what the list screen puts in. A
        // missing extra reads as null.
        docid = intent.getStringExtra("docid");
        doctitle = intent.getStringExtra("docname");

        initToolbar(toolbar, tvTitle, doctitle);
        // Loads the first stage on entry and highlights its button, as if it had been clicked.
        showLevel1();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a late response from starting a fragment transaction on a
        // destroyed activity, because the callbacks check isCanceled() and return.
        if (levelCall != null) {
            levelCall.cancel();
        }
        super.onDestroy();
    }

    @OnClick(R.id.btn_event_1)
    public void showLevel1() {
        setButtonColor(btnEvent1, true);
        showFlowFragment("应急初始");
    }

    @OnClick(R.id.btn_event_2)
    public void showLevel2() {
        setButtonColor(btnEvent2, true);
        showFlowFragment("应急启动");
    }

    @OnClick(R.id.btn_event_3)
    public void showLevel3() {
        setButtonColor(btnEvent3, true);
        showFlowFragment("应急结束");
    }

    /**
     * Resets all three buttons to black text on white. When selected is true it then paints b with
     * white text on green; with false, every button ends up unselected.
     */
    public void setButtonColor(Button b, boolean selected) {
        for (int i = 0; i < btnArrays.length; i++) {
            Button currentBt = btnArrays[i];
            currentBt.setTextColor(getResources().getColor(android.R.color.black));
            currentBt.setBackground(getResources().getDrawable(R.color.White));
        }
        if (selected) {
            b.setTextColor(getResources().getColor(R.color.White));
            b.setBackground(getResources().getDrawable(R.color.elf_green));
        }
    }

    private void showFlowFragment(String levelType) {
        // Cancels the previous stage's request, so after quick switches to stage A and then B,
        // only B's response reaches the frame.
        if (levelCall != null) {
            levelCall.cancel();
        }
        Call<List<FlowLevel>> cr = plaEventService.getEmpFlowDocumentDetail(docid, levelType);
        levelCall = cr;
        cr.enqueue(new Callback<List<FlowLevel>>() {
            @Override
            public void onResponse(Call<List<FlowLevel>> call, Response<List<FlowLevel>> response) {
                if (call.isCanceled()) {
                    return;
                }
                // body() is null on a non-success response, which is handled as a failed request.
                List<FlowLevel> dataes = response.body();
                if (dataes == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                FlowTabFragment flowTabFragment = FlowTabFragment.newInstance("", dataes);
                ft.replace(R.id.fragSubFrame, flowTabFragment);
                // The commit runs when the response arrives, which may be after the activity
                // has saved its state.
                ft.commitAllowingStateLoss();
            }

            // A failed request clears the previous stage's fragment and tells the user.
            @Override
            public void onFailure(Call<List<FlowLevel>> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                Fragment old = getSupportFragmentManager().findFragmentById(R.id.fragSubFrame);
                if (old != null) {
                    getSupportFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
                }
                Toast.makeText(FlowDocumentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

package com.dalvonix.commandlink.operdocument;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvonix.commandlink.R;

/**
 * 处置队伍 tab of an operation manual. The manual (EmpOperDocument) carries no team list, so the
 * page only says so.
 */
public class OperTeamContentFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_oper_team_content, container, false);
    }
}

package com.dalvonix.commandlink.pladocument;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.pladocument.model.EmpDocumentDetail;

import java.util.List;

/**
 * One page of a plan document: a section's heading and text followed by its sub-sections. The
 * section is given by newInstance, or, for a page made by a BaseTabFragment, found from the
 * arguments parentIndex/childIndex in the open document (PlaDocumentActivityHd.lstLevel1).
 */
public class PlaContentFragment extends Fragment {
    EmpDocumentDetail detail;

    public static PlaContentFragment newInstance(EmpDocumentDetail detail) {
        PlaContentFragment fragment = new PlaContentFragment();
        fragment.detail = detail;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pla_content, container, false);
        if (detail == null && getArguments() != null) {
            detail = findDetail(getArguments().getInt("parentIndex", 0), getArguments().getInt("childIndex", 0));
        }
        TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
        StringBuilder sb = new StringBuilder();
        append(sb, detail, 0);
        tvContent.setText(sb.toString());
        return view;
    }

    private static EmpDocumentDetail findDetail(int parentIndex, int childIndex) {
        List<EmpDocumentDetail> level1 = PlaDocumentActivityHd.lstLevel1;
        if (level1 == null || parentIndex >= level1.size() || level1.get(parentIndex) == null) return null;
        List<EmpDocumentDetail> subitems = level1.get(parentIndex).getSubitems();
        if (subitems == null || childIndex >= subitems.size()) return null;
        return subitems.get(childIndex);
    }

    private static void append(StringBuilder sb, EmpDocumentDetail d, int depth) {
        if (d == null || depth > 8) return;
        if (depth > 0 && d.getLevelName() != null) sb.append(d.getLevelName().trim()).append("\n");
        if (d.getContent() != null) sb.append(d.getContent()).append("\n\n");
        if (d.getSubitems() != null) {
            for (EmpDocumentDetail sub : d.getSubitems()) append(sb, sub, depth + 1);
        }
    }
}

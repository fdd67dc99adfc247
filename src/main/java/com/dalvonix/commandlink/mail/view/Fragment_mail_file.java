/*
 * Inflates the mail file screen, binds its eight category buttons and two LinearLayout containers,
 * a1 and a2, and answers each button tap by passing a fixed label for that button to the inherited
 * showToast. Binding happens in onCreateView and release in onDestroyView through the stored
 * Unbinder, so the bound fields are usable only between those two calls.
 */
package com.dalvonix.commandlink.mail.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseFragment;

public class Fragment_mail_file extends BaseFragment {
    @BindView(R.id.all)
    Button all;
    @BindView(R.id.lastupload)
    Button lastupload;
    @BindView(R.id.filelink)
    Button filelink;
    @BindView(R.id.image)
    Button image;
    @BindView(R.id.a1)
    LinearLayout a1;
    @BindView(R.id.word)
    Button word;
    @BindView(R.id.excel)
    Button excel;
    @BindView(R.id.pdf)
    Button pdf;
    @BindView(R.id.folder)
    Button folder;
    @BindView(R.id.a2)
    LinearLayout a2;
    /**
     * Set only in onCreateView; onDestroyView relies on it being non-null, so the view must have
     * been created before it is destroyed.
     */
    public Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_file, container, false);
        // Binding must follow inflation because the views are looked up inside the inflated tree;
        // until this line every bound field is null.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields and click listeners; the binding throws if unbound twice, so
        // each onCreateView pairs with exactly one onDestroyView.
        unbinder.unbind();
    }

    /**
     * One handler serves all eight buttons; a1 and a2 are bound but have no click handling.
     */
    @OnClick({R.id.all, R.id.lastupload, R.id.filelink, R.id.image, R.id.word, R.id.excel, R.id.pdf, R.id.folder})
    public void onViewClicked(View view) {
        // The switch keys on the id of the clicked view, so a tap on pdf, for example, reaches
        // only its own case and shows its PDF label.
        switch (view.getId()) {
            case R.id.all:
                showToast("点击全部");
                break;
            case R.id.lastupload:
                showToast("点击最近上传");
                break;
            case R.id.filelink:
                showToast("点击链接");
                break;
            case R.id.image:
                showToast("点击图片");
                break;
            case R.id.word:
                showToast("点击word");
                break;
            case R.id.excel:
                showToast("点击Excel");
                break;
            case R.id.pdf:
                showToast("点击PDF");
                break;
            case R.id.folder:
                showToast("点击文件夹");
                break;
            default:
                break;
        }
    }
}

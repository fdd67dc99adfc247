/*
 * Dialog that shows a goods name, a contact person and a mobile number, with buttons to close it
 * or open the phone dialer for that number. Its fields are set once in the constructor and bound
 * through ButterKnife before use.
 */
package com.dalvonix.commandlink.operdocument;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;

public class GoodsCallPhoneSelectDialog extends Dialog {
    public Unbinder unbinder;
    @BindView(R.id.tvGoodsName)
    TextView tvGoodsName;
    @BindView(R.id.btnClose)
    ImageButton btnClose;
    @BindView(R.id.tvLinkMan)
    TextView tvLinkMan;
    @BindView(R.id.btnCall)
    Button btnCall;
    @BindView(R.id.tvMobile)
    TextView tvMobile;
    Context context;
    private String goodsname, linkman, mobile;

    public GoodsCallPhoneSelectDialog(Context context, String goodsname, String linkman, String mobile) {
        super(context);
        this.context = context;
        this.goodsname = goodsname;
        this.linkman = linkman;
        this.mobile = mobile;
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_goods_callphoneselect, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(v);
        unbinder = ButterKnife.bind(this, v);
        tvGoodsName.setText(goodsname);
        tvLinkMan.setText(linkman);
        // The displayed number gets a fixed label prefix, while callPhone uses the raw mobile
        // value.
        tvMobile.setText("联系电话：" + mobile);

    }

    @OnClick(R.id.btnClose)
    public void closeDialog() {
        this.dismiss();
    }

    /**
     * ACTION_DIAL only fills the dialer with tel: plus mobile, so no call permission is needed; a
     * null mobile gives "tel:null".
     */
    @OnClick(R.id.btnCall)
    public void callPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
        context.startActivity(intent);
    }
}

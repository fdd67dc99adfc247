/*
 * Shows a person's name, department and duty with a list of phone entries. The user can dial or
 * text an entry, or open an in-app chat with that person. Each entry in phones is read as
 * "label:number": the list shows the whole string, while dialing and texting use the part after
 * the first colon. Row buttons and list taps all go through callPhone or sendSMS by position, and
 * the adapter reads the dialog's phones list directly.
 */
package com.dalvonix.commandlink.operdocument;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseDialog;
import com.dalvonix.commandlink.message.ChatingMessageActivity;
import com.dalvonix.commandlink.utils.ConfigUtils;

import java.util.List;

public class CallPhoneSelectDialog extends BaseDialog {
    public Unbinder unbinder;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.lvPhones)
    ListView lvPhones;
    @BindView(R.id.btnClose)
    ImageButton btnClose;
    @BindView(R.id.tvNameDept)
    TextView tvNameDept;
    @BindView(R.id.tvDuty)
    TextView tvDuty;
    @BindView(R.id.tvDutyTitle)
    TextView tvDutyTitle;
    @BindView(R.id.btnSendMsg)
    Button btnSendMsg;
    Context context;
    private List<String> phones;
    private String name, deptname, duty, uuid;

    /**
     * isDuty shows or hides the name, duty title and duty views together; the department view's
     * visibility is never changed here.
     */
    public CallPhoneSelectDialog(Context context, boolean isDuty, String name, String uuid, String dept, String duty, List<String> phones) {
        super(context);
        this.context = context;
        this.name = name;
        this.deptname = dept;
        this.duty = duty;
        this.phones = phones;
        this.uuid = uuid;
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_callphoneselect, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(v);
        // Binding must come before the setText calls, because the fields stay null until
        // ButterKnife fills them.
        unbinder = ButterKnife.bind(this, v);
        tvNameDept.setText(deptname);
        tvName.setText(this.name);
        tvDuty.setText(this.duty);
        if (isDuty) {
            tvDutyTitle.setVisibility(View.VISIBLE);
            tvDuty.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
        } else {
            tvDutyTitle.setVisibility(View.GONE);
            tvDuty.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);
        }
        CallPhoneSelectAdapter adapter = new CallPhoneSelectAdapter(context);
        lvPhones.setAdapter(adapter);
        lvPhones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callPhone(position);
            }
        });
    }

    @OnClick(R.id.btnClose)
    public void closeDialog() {
        this.dismiss();
    }

    /**
     * Opens the chat screen for a new conversation (sessionid -1) with this one person. Each extra
     * is a semicolon-terminated list of one item; for example, uuid u1 and name Ann give users
     * "u1:Ann;". mobiles holds the first phone entry whole, label included, or stays empty when
     * there are no entries.
     */
    @OnClick(R.id.btnSendMsg)
    public void sendMsg() {
        ConfigUtils.getUUID(context);
        ConfigUtils.getUsername(context);
        ConfigUtils.getMobile(context);
        StringBuilder titles = new StringBuilder();
        StringBuilder users = new StringBuilder();
        StringBuilder uuids = new StringBuilder();
        StringBuilder mobiles = new StringBuilder();
        titles.append(name + ";");
        users.append(this.uuid + ":" + name + ";");
        uuids.append(this.uuid + ";");
        if (phones.size() > 0) {
            mobiles.append(phones.get(0));
            mobiles.append(";");
        }
        Intent intent = new Intent(context, ChatingMessageActivity.class);
        intent.putExtra("sessionid", -1);
        intent.putExtra("transType", 0);
        intent.putExtra("title", titles.toString());
        intent.putExtra("users", users.toString());
        intent.putExtra("uuids", uuids.toString());
        intent.putExtra("mobiles", mobiles.toString());
        intent.putExtra("issecret", false);
        context.startActivity(intent);
        closeDialog();
    }

    class CallPhoneSelectAdapter extends BaseAdapter {
        LayoutInflater inflater;

        private int selected = -1;

        public CallPhoneSelectAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return phones.size();
        }

        @Override
        public Object getItem(int position) {
            return phones.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are identified by position only.
            return 0;
        }

        /**
         * Rows are recycled, so the click listeners are set again on each call to capture the
         * current position; a null entry is shown as empty text.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_callphone, null);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            String name = phones.get(position);
            if (name == null) {
                name = "";
            }
            holder.tvName.setText(name);
            holder.btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhone(position);
                }
            });
            holder.btnMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSMS(position);
                }
            });

            return convertView;
        }

        public void setSelected(int position) {
            selected = position;
        }

        class ViewHolder {
            @BindView(R.id.tvName)
            TextView tvName;
            @BindView(R.id.btnCall)
            ImageView btnCall;
            @BindView(R.id.btnMsg)
            ImageView btnMsg;

            /**
             * Each row's binding is stored in the dialog's unbinder field, replacing the previous
             * value, so after the list draws the field holds the last row's Unbinder rather than
             * the dialog's.
             */
            ViewHolder(View view) {
                unbinder = ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Dials the number after the first colon; for example, "Office:12345" opens the dialer with
     * tel:12345 without placing the call. An entry with no colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public void callPhone(int position) {
        String phone = phones.get(position).split(":")[1];
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * Opens the system messaging app addressed to the same number part, with an empty body.
     */
    private void sendSMS(int position) {
        // 调用系统发短信的界面
        Uri uri = Uri.parse("smsto:" + phones.get(position).split(":")[1]);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", "");
        context.startActivity(intent);
    }
}

/*
 * Backs a list of OrgManager contacts. getView recycles row views through a ViewHolder kept in
 * each view's tag, refreshes every visible state of the row, and tags each action button with that
 * row's OrgManager. The holder's click handlers read the tag back and call the adapter's helpers,
 * which open the phone-choice dialog, the SMS composer, the in-app chat or the notice composer, or
 * toggle the favourite flag. saveFavour changes the item and redraws at once, then asks the server
 * and reverts the toggle unless the server answers with code "0". The section methods map rows to
 * the first character of each item's sort letters.
 */
package com.dalvonix.commandlink.ui.components.sortlistview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.board.view.SendNoticeActivity;
import com.dalvonix.commandlink.mail.view.WriteMailActivity;
import com.dalvonix.commandlink.message.ChatingMessageActivity;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.OrgService;
import com.dalvonix.commandlink.operdocument.CallPhoneSelectDialog;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.ConfigUtils;

import io.netty.util.internal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLinearLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SortAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Shared by every accessor; it must be non-null before the first getCount, and it is the
     * caller's list itself, not a copy.
     */
    private List<OrgManager> list = null;
    private Context mContext;
    public String isMutil = "0";
    /**
     * The four flags all start true; the selection icon shows when any one of them is true and
     * hides only when all four are false.
     */
    boolean ShowChattingMsgAfterSelect = true;
    boolean ShowGroupCallAfterSelect = true;
    boolean isGetNoticeReceiver = true;
    boolean GetResendMessage = true;
    /**
     * Fetched once per adapter by name; saveFavour uses it for the favourite request.
     */
    OrgService service = (OrgService) NetUtils.getNetService("OrgService");

    public SortAdapter(Context mContext, List<OrgManager> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public boolean isShowGroupCallAfterSelect() {
        return ShowGroupCallAfterSelect;
    }

    public void setShowGroupCallAfterSelect(boolean showGroupCallAfterSelect) {
        ShowGroupCallAfterSelect = showGroupCallAfterSelect;
    }

    public void setGetResendMessage(boolean getResendMessage) {
        this.GetResendMessage = getResendMessage;
    }

    public boolean isGetNoticeReceiver() {
        return isGetNoticeReceiver;
    }

    public void setGetNoticeReceiver(boolean getNoticeReceiver) {
        isGetNoticeReceiver = getNoticeReceiver;
    }

    public boolean isShowChattingMsgAfterSelect() {
        return ShowChattingMsgAfterSelect;
    }

    public void setShowChattingMsgAfterSelect(boolean showChattingMsgAfterSelect) {
        ShowChattingMsgAfterSelect = showChattingMsgAfterSelect;
    }

    public String getIsMutil() {
        return isMutil;
    }

    public void setIsMutil(String isMutil) {
        this.isMutil = isMutil;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<OrgManager> list) {
        // Stores the new list by reference and makes the attached list redraw its visible rows
        // from it.
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {

        OrgManager mContent = list.get(position);
        ViewHolder viewHolder = null;
        // A null view means there is nothing to recycle, so the row is inflated and its holder
        // kept in the tag; later reuse then skips the id lookups.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_list_orgmanager, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A recycled view keeps its last row's state, so each branch below sets both outcomes:
        // visible or gone, selected or not, photo or placeholder, favourite or not.
        if (this.isShowChattingMsgAfterSelect() || this.isShowGroupCallAfterSelect() || this.isGetNoticeReceiver() || GetResendMessage) {
            viewHolder.selFlag.setVisibility(View.VISIBLE);
            //当多选时修改一下选择框
            if (mContent.getSelFlag().equalsIgnoreCase("1")) {
                // getSelFlag must be non-null; "1" in any letter case marks the row selected, and
                // anything else shows it unselected.
                viewHolder.selFlag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_select));
            } else {
                viewHolder.selFlag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_unselect));
            }
        } else {//其他情况选择框不显示
            viewHolder.selFlag.setVisibility(View.GONE);
        }
        // Re-tagging the buttons on every bind makes a click act on this row's item, not on the
        // one the recycled view showed before.
        viewHolder.setTag(mContent);
        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        viewHolder.catalog.setVisibility(View.GONE);
        viewHolder.title.setText(mContent.getName());
        viewHolder.tvHeadship.setText(mContent.getHeadship());
        String str_photo = mContent.getAvatarurl();
        // mContext must be a BaseActivity or this cast throws; the null check only covers a null
        // context. A non-empty avatar URL is loaded through the activity, otherwise the person
        // placeholder is shown.
        BaseActivity act = (BaseActivity) mContext;
        if (act != null && !StringUtil.isNullOrEmpty(str_photo)) {
            act.LoadPictureToImageViewByUrl(str_photo, viewHolder.imgPeople);
        } else {
            viewHolder.imgPeople.setImageResource(R.drawable.person);
        }
        // Only a favour value of 1 shows the filled icon; 0 or any other value shows the empty
        // one.
        if (mContent.getFavour() == 1) {
            viewHolder.btnFavour.setImageDrawable(EmpApplication.getInstance().getResources().getDrawable(R.drawable.favour_yes));
        } else {
            viewHolder.btnFavour.setImageDrawable(EmpApplication.getInstance().getResources().getDrawable(R.drawable.favour_no));
        }
        return view;

    }


    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the char code of the first sort letter as stored, so sortLetters "B" gives 66;
        // sortLetters must be non-empty.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan that returns the first row whose upper-cased sort letters start with that
        // char: section 66 matches the first row starting with b or B, and no match gives -1.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     *
     * @param str
     * @return
     */
    private String getAlpha(String str) {
        // Trims the string, takes the first character and upper-cases it: " apple" gives "A" and
        // "3rd" gives "#"; a string that is empty after trimming throws.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Toggles optimistically: 0 becomes 1 and any other value becomes 0, and the row redraws
     * before the request is sent.
     */
    public void saveFavour(final OrgManager data) {
        if (data.getFavour() == 0) {
            data.setFavour(1);
        } else {
            data.setFavour(0);
        }
        this.notifyDataSetChanged();
        // Sends the local user's UUID from ConfigUtils and the target's UUID. The request runs
        // asynchronously, and Retrofit on Android delivers its callbacks on the main thread, so
        // they may refresh the adapter directly.
        Call<ComResult> call = service.saveFavourUser(ConfigUtils.getUUID(mContext), data.getUuid().toString());
        call.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                // Only code "0" saves the change; anything else is undone like a failure.
                ComResult res = response.body();
                // A missing body also counts as a failure; onFailure then runs with a null
                // throwable, which it does not read.
                if (res == null || !"0".equals(res.getCode())) {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                // Flips the current value back, so a request that turned 0 into 1 restores 0; it
                // then redraws and shows a failure toast.
                data.setFavour(data.getFavour() == 0 ? 1 : 0);
                notifyDataSetChanged();
                Toast.makeText(mContext, "收藏操作失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void makeCall(OrgManager dv) {
        String tel = dv.getContractPhone();
        // An empty phone string returns without opening anything; ACTION_DIAL only prefills the
        // dialer, so no call is placed without the user.
        if ("".equals(tel)) return;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        mContext.startActivity(intent);
    }

    private void sendSMS(OrgManager dv) {

        Uri smsToUri = Uri.parse("smsto:" + dv.getContractPhone());
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // An empty body opens the SMS composer addressed to the contact's phone with no preset
        // text.
        mIntent.putExtra("sms_body", "");
        mContext.startActivity(mIntent);
    }

    private void sendMsg(OrgManager item, boolean issecret) {
        String uuid = ConfigUtils.getUUID(mContext);
        String username = ConfigUtils.getUsername(mContext);
        String mobile = ConfigUtils.getMobile(mContext);
        // A case-insensitive match against the local UUID blocks chatting with oneself and shows a
        // toast instead.
        if (item.getUuid().equalsIgnoreCase(uuid)) {
            Toast.makeText(mContext, "不能给自己发消息", Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder sbUsers = new StringBuilder();
        StringBuilder sbUuid = new StringBuilder();
        StringBuilder sbMobile = new StringBuilder();
        String title = item.getName();
        // Each builder holds one recipient followed by a semicolon: uuid "u1", name "N" and phone
        // "p" give "u1:N;", "u1;" and "p;".
        sbUsers.append(item.getUuid()).append(":").append(item.getName()).append(";");
        sbUuid.append(item.getUuid()).append(";");
        sbMobile.append(item.getContractPhone()).append(";");
        Intent toChat = new Intent(mContext, ChatingMessageActivity.class);
        toChat.putExtra("sessionid", -1);
        toChat.putExtra("transType", 0);
        toChat.putExtra("title", title + ";");
        toChat.putExtra("users", sbUsers.toString());
        toChat.putExtra("uuids", sbUuid.toString());
        toChat.putExtra("mobiles", sbMobile.toString());
        // issecret records which button opened the chat: false for btnAppMsg, true for btnSecret.
        toChat.putExtra("issecret", issecret);
        mContext.startActivity(toChat);
    }

    /**
     * 发送邮件
     *
     * @param manager
     */
    public void sendMail(OrgManager manager) {
        Intent intent = new Intent(mContext, WriteMailActivity.class);
        // A null or empty mail shows a toast through the BaseActivity, which again requires
        // mContext to be one; otherwise the whole OrgManager is passed as receiveUser.
        if (manager.getMail() == null || StringUtil.isNullOrEmpty(manager
                .getMail().toString())) {
            BaseActivity act = (BaseActivity) mContext;
            if (act != null) {
                act.showToast(String.format("用户【%s】未配置邮箱", manager.getName()));
            }
        } else {
            intent.putExtra("receiveUser", manager);
            mContext.startActivity(intent);
        }
    }


    /**
     * An inner class, so its click handlers can reach the adapter's context and helpers; one
     * instance lives in each inflated row's tag.
     */
    public class ViewHolder {
        @BindView(R.id.imgPeople)
        public ImageView imgPeople;
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.tvHeadship)
        public TextView tvHeadship;
        @BindView(R.id.catalog)
        public TextView catalog;
        @BindView(R.id.container)
        public ExpandableLinearLayout container;
        @BindView(R.id.selFlag)
        public ImageView selFlag;
        @BindView(R.id.btnFavour)
        public ImageView btnFavour;
        @BindView(R.id.btnPhone)
        public ImageView btnPhone;
        @BindView(R.id.btnMsg)
        public ImageView btnMsg;
        @BindView(R.id.btnNotice)
        public ImageView btnNotice;
        @BindView(R.id.btnSecret)
        public ImageView btnSecret;
        @BindView(R.id.btnAppMsg)
        public ImageView btnAppMsg;
        public Unbinder unbinder;

        ViewHolder(View view) {
            unbinder = ButterKnife.bind(this, view);
        }

        /**
         * All six action buttons share the one item, so every handler reads the same OrgManager
         * back from its own button.
         */
        public void setTag(Object tag) {
            btnPhone.setTag(tag);
            btnMsg.setTag(tag);
            btnAppMsg.setTag(tag);
            btnNotice.setTag(tag);
            btnSecret.setTag(tag);
            btnFavour.setTag(tag);
        }

        @OnClick(R.id.btnPhone)
        public void makecall() {
            OrgManager dv = (OrgManager) btnPhone.getTag();
            List<String> items = new ArrayList<>();
            // Each phone getter must return non-null, with the empty string meaning no number;
            // only non-empty numbers become labelled choices.
            if (!dv.getMobile().equalsIgnoreCase("")) {
                items.add("手机:" + dv.getMobile());
            }
            if (!dv.getPhone1().equalsIgnoreCase("")) {
                items.add("电话:" + dv.getPhone1());
            }
            if (!dv.getPhone2().equalsIgnoreCase("")) {
                items.add("办公:" + dv.getPhone2());
            }
            // The 800 number is skipped when it equals the mobile, so the same number is not
            // offered twice.
            if (!dv.getPhone800().equalsIgnoreCase("") && !dv.getPhone800().equalsIgnoreCase(dv.getMobile())) {
                items.add("办公:" + dv.getPhone800());
            }
            CallPhoneSelectDialog callphone = new CallPhoneSelectDialog(mContext, false, dv.getName(), dv.getUuid().toString(), dv.getName(), "", items);
            callphone.show();
        }

        @OnClick(R.id.btnMsg)
        public void makemsg() {
            OrgManager dv = (OrgManager) btnMsg.getTag();
            sendSMS(dv);
        }

        @OnClick(R.id.btnAppMsg)
        public void sendAppMsg() {
            OrgManager dv = (OrgManager) btnAppMsg.getTag();
            sendMsg(dv, false);
        }

        @OnClick(R.id.btnSecret)
        public void sendAppSecretMsg() {
            OrgManager dv = (OrgManager) btnSecret.getTag();
            sendMsg(dv, true);
        }

        @OnClick(R.id.btnFavour)
        public void makeFavour() {
            OrgManager dv = (OrgManager) btnFavour.getTag();
            saveFavour(dv);
        }

        @OnClick(R.id.btnNotice)
        public void makeNotice() {
            OrgManager manager = (OrgManager) btnNotice.getTag();
            // Wraps the single contact in a list. The cast to Serializable holds because ArrayList
            // implements it, and the contacts must also be serializable when the bundle is
            // written.
            List<OrgManager> dataList = new ArrayList<>();
            dataList.add(manager);
            Intent sendNoticeIntent = null;
            sendNoticeIntent = new Intent(mContext, SendNoticeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("receivers", (Serializable) dataList);
            sendNoticeIntent.putExtras(bundle);
            mContext.startActivity(sendNoticeIntent);
        }


    }
}

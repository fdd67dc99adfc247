package com.dalvonix.commandlink.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.board.view.SendNoticeActivity;
import com.dalvonix.commandlink.mail.view.WriteMailActivity;
import com.dalvonix.commandlink.main.view.MainTabActivity;
import com.dalvonix.commandlink.main.view.StartActivity;
import com.dalvonix.commandlink.message.ChatingMessageActivity;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.OrgService;
import com.dalvonix.commandlink.remind.NewRemindActivity;
import com.dalvonix.commandlink.ui.components.sortlistview.SortAdapter;
import com.dalvonix.commandlink.users.model.OrgManager;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.imserver.ImServer;

/** The contacts tab, the user picker and the contact card against the data-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    @Rule
    public Servers servers = new Servers();

    /** The app's start with zhangwei's stored login, to the main tabs, showing the contacts tab. */
    public static MainTabActivity contactsTab() {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MainTabActivity main = Servers.open(MainTabActivity.class, shadowOf(start).getNextStartedActivity());
        click(main.findViewById(R.id.tabContract));
        return main;
    }

    static DeptUsersFragment deptFragment(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeptUsersFragment) return (DeptUsersFragment) f;
        }
        throw new AssertionError("no DeptUsersFragment");
    }

    public static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the tree node showing the text (its clickable ancestor). */
    static void clickNode(View root, String text) {
        View v = find(root, text);
        assertNotNull("node " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        click(v);
    }

    static int count(View v, String text) {
        int n = v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown() ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), text);
        }
        return n;
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The row of the list at the position, laid out. */
    public static View row(ListView lv, int pos) {
        shadowOf(lv).populateItems();
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    static int indexOf(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof OrgManager && name.equals(((OrgManager) o).getName())) return i;
        }
        return -1;
    }

    static void tap(ListView lv, String name) {
        int i = indexOf(lv, name);
        assertTrue(name, i >= 0);
        lv.performItemClick(row(lv, i), i, lv.getItemIdAtPosition(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that the last openDept followed. */
    static Intent toUsers;

    /** Down the tree of a picker (or the contacts tab) to a department's user list, once it shows the user. */
    static UsersMainActivity openDept(FragmentActivity host, String dept, String user) {
        View tree = deptFragment(host).getView();
        if (find(tree, dept) == null) {
            clickNode(tree, "组织通信录");
            clickNode(tree, "指挥中心");
        }
        clickNode(tree, dept);
        toUsers = shadowOf(host).getNextStartedActivity();
        assertEquals(UsersMainActivity.class.getName(), toUsers.getComponent().getClassName());
        UsersMainActivity users = Servers.open(UsersMainActivity.class, toUsers);
        assertTrue(Servers.waitFor(() -> indexOf(users.usersFragment.sortListView, user) >= 0));
        return users;
    }

    /**
     * Picks users in the multi-select picker that the intent opens, as a user does: for each
     * department and user, down its tree, tap, confirm there; then confirm in the picker, which is returned.
     */
    public static DeptUsersMainActivity pick(Intent toPicker, String... deptsAndUsers) {
        assertEquals(DeptUsersMainActivity.class.getName(), toPicker.getComponent().getClassName());
        DeptUsersMainActivity picker = Servers.open(DeptUsersMainActivity.class, toPicker);
        for (int i = 0; i < deptsAndUsers.length; i += 2) {
            UsersMainActivity users = openDept(picker, deptsAndUsers[i], deptsAndUsers[i + 1]);
            tap(users.usersFragment.sortListView, deptsAndUsers[i + 1]);
            assertFalse(users.isFinishing());
            shadowOf(users).clickMenuItem(R.id.action_confirm);
            assertEquals(Activity.RESULT_OK, shadowOf(users).getResultCode());
            shadowOf(picker).receiveResult(toUsers, Activity.RESULT_OK, shadowOf(users).getResultIntent());
        }
        shadowOf(picker).clickMenuItem(R.id.action_confirm);
        assertTrue(picker.isFinishing());
        return picker;
    }

    /** A conversation of zhangwei's with the users in the IM stand-in (kind 1 group chat, 2 work group), as its clients make them. */
    int conversation(int kind, String... users) throws Exception {
        Method make = ImServer.class.getDeclaredMethod("findOrCreateSession", String.class, List.class, int.class, boolean.class);
        make.setAccessible(true);
        return ((ImServer.Session) make.invoke(servers.im, Servers.ZHANGWEI, Arrays.asList(users), kind, false)).id;
    }

    /** Browse the tree to a department's users; the contact card's actions; a favourite shows under 个人收藏. */
    @Test
    public void contactCardFromTheOrgTree() throws Exception {
        MainTabActivity main = contactsTab();
        UsersMainActivity users = openDept(main, "应急处", "李娜");
        ListView lv = users.usersFragment.sortListView;
        assertEquals(1, lv.getAdapter().getCount() - lv.getFooterViewsCount());

        tap(lv, "李娜");
        SortAdapter.ViewHolder card = (SortAdapter.ViewHolder) row(lv, 0).getTag();
        assertTrue(card.container.isShown());
        assertEquals("处长", card.tvHeadship.getText().toString());

        click(card.btnPhone);
        Dialog phones = ShadowDialog.getLatestDialog();
        ListView lvPhones = phones.findViewById(R.id.lvPhones);
        assertEquals("手机:13800000002", lvPhones.getAdapter().getItem(0));
        assertEquals("电话:01080000002", lvPhones.getAdapter().getItem(1));
        lvPhones.performItemClick(row(lvPhones, 0), 0, 0);
        Intent dial = shadowOf(users).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());

        click(card.btnMsg);
        assertEquals("smsto:13800000002", shadowOf(users).getNextStartedActivity().getDataString());

        click(card.btnAppMsg);
        Intent chat = shadowOf(users).getNextStartedActivity();
        assertEquals(ChatingMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Servers.LINA + ":李娜;", chat.getStringExtra("users"));
        assertFalse(chat.getBooleanExtra("issecret", true));
        click(card.btnSecret);
        assertTrue(shadowOf(users).getNextStartedActivity().getBooleanExtra("issecret", false));

        click(card.btnNotice);
        Intent notice = shadowOf(users).getNextStartedActivity();
        assertEquals(SendNoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(Servers.LINA, ((List<OrgManager>) notice.getSerializableExtra("receivers")).get(0).getUuid());

        click(card.btnFavour);
        assertTrue(Servers.waitFor(() -> servers.data.actors.contains(Servers.ZHANGWEI)));
        clickNode(deptFragment(main).getView(), "个人收藏");
        Intent favours = shadowOf(main).getNextStartedActivity();
        assertEquals(2, favours.getIntExtra("orgtype", -1));
        UsersMainActivity favourList = Servers.open(UsersMainActivity.class, favours);
        assertTrue(Servers.waitFor(() -> indexOf(favourList.usersFragment.sortListView, "李娜") >= 0));
        assertEquals(Integer.valueOf(1), ((OrgManager) favourList.usersFragment.sortListView.getAdapter().getItem(0)).getFavour());

        // closing and opening a department again shows its sub-departments once
        View tree = deptFragment(main).getView();
        clickNode(tree, "指挥中心");
        assertNull(find(tree, "应急处"));
        clickNode(tree, "指挥中心");
        assertEquals(1, count(tree, "应急处"));

        // a work group's users, with the intent DeptUsersFragment builds for a work-group (IMSession) item
        Intent workGroup = new Intent(main, UsersMainActivity.class).putExtra("orgtype", 1)
                .putExtra("sessionid", (long) conversation(2, Servers.WANGQIANG)).putExtra("isShowChatting", false);
        UsersMainActivity members = Servers.open(UsersMainActivity.class, workGroup);
        assertTrue(Servers.waitFor(() -> indexOf(members.usersFragment.sortListView, "王强") >= 0
                && indexOf(members.usersFragment.sortListView, "张伟") >= 0));
    }

    /**
     * The picker from 写邮件's recipient button takes several users from two departments and
     * returns them as WriteMailActivity reads them; the single-select chat picker of the message
     * tab's menu starts the chat at the first tap.
     */
    @Test
    public void pickedUsersReturnToTheScreenThatAsked() {
        MainTabActivity main = contactsTab();
        WriteMailActivity mail = Servers.open(WriteMailActivity.class, new Intent());
        click(mail.findViewById(R.id.shoujian2));
        Intent toPicker = shadowOf(mail).getNextStartedActivity();
        DeptUsersMainActivity picker = pick(toPicker, "应急处", "李娜", "值班室", "王强");
        shadowOf(mail).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        String recvs = ((TextView) mail.findViewById(R.id.edtRecvs)).getText().toString();
        assertTrue(recvs, recvs.contains("李娜") && recvs.contains("王强") && recvs.contains("；"));
        // reopened, the picker starts from that choice: confirming at once keeps it
        click(mail.findViewById(R.id.shoujian2));
        Intent again = shadowOf(mail).getNextStartedActivity();
        DeptUsersMainActivity picker2 = Servers.open(DeptUsersMainActivity.class, again);
        picker2.onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm));
        shadowOf(mail).receiveResult(again, Activity.RESULT_OK, shadowOf(picker2).getResultIntent());
        String kept = ((TextView) mail.findViewById(R.id.edtRecvs)).getText().toString();
        assertTrue(kept, kept.length() == recvs.length() && kept.contains("李娜") && kept.contains("王强"));

        click(main.findViewById(R.id.btnRight));
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
        menu.performItemClick(row(menu, 0), 0, 0);
        Intent toChatPicker = shadowOf(main).getNextStartedActivity();
        DeptUsersMainActivity chatPicker = Servers.open(DeptUsersMainActivity.class, toChatPicker);
        UsersMainActivity users = openDept(chatPicker, "值班室", "王强");
        tap(users.usersFragment.sortListView, "王强");
        assertTrue(users.isFinishing());
        shadowOf(chatPicker).receiveResult(toUsers, Activity.RESULT_OK,
                shadowOf(users).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chatPicker.isFinishing());
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatingMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Servers.WANGQIANG + ":王强;", chat.getStringExtra("users"));
        assertEquals(0, chat.getIntExtra("transType", -1));
    }

    /** In the multi-select picker a second tap takes a user out (count and result), a third puts it back. */
    @Test
    public void secondTapDeselectsInThePicker() {
        contactsTab();
        WriteMailActivity mail = Servers.open(WriteMailActivity.class, new Intent());
        click(mail.findViewById(R.id.shoujian2));
        Intent toPicker = shadowOf(mail).getNextStartedActivity();
        DeptUsersMainActivity picker = Servers.open(DeptUsersMainActivity.class, toPicker);
        for (String[] deptUserTaps : new String[][] {{"应急处", "李娜", "2"}, {"值班室", "王强", "3"}}) {
            UsersMainActivity users = openDept(picker, deptUserTaps[0], deptUserTaps[1]);
            for (int t = 1; t <= Integer.parseInt(deptUserTaps[2]); t++) {
                tap(users.usersFragment.sortListView, deptUserTaps[1]);
                assertEquals(t % 2 == 1 ? "确认(1)" : "确认", users.gMenuItem.getTitle().toString());
            }
            shadowOf(users).clickMenuItem(R.id.action_confirm);
            shadowOf(picker).receiveResult(toUsers, Activity.RESULT_OK, shadowOf(users).getResultIntent());
        }
        shadowOf(picker).clickMenuItem(R.id.action_confirm);
        shadowOf(mail).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("王强；", ((TextView) mail.findViewById(R.id.edtRecvs)).getText().toString());
    }

    /**
     * The filter box of a user list asks the stand-in (getOrgManagersWhere) across all
     * departments and shows only what it answers; SearchUserActivity (opened as
     * DeptUsersFragment.searchUser builds it) searches its preset text at once.
     */
    @Test
    public void searchUsers() {
        UsersMainActivity users = openDept(contactsTab(), "应急处", "李娜");
        EditText filter = users.findViewById(R.id.filter_edit);
        filter.setText("值班");
        filter.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ListView lv = users.usersFragment.sortListView;
        assertTrue(Servers.waitFor(() -> indexOf(lv, "王强") >= 0));
        assertEquals(-1, indexOf(lv, "李娜"));

        Intent intent = new Intent(users, SearchUserActivity.class);
        intent.putExtra("searchtext", "处长");
        intent.putExtra("isMutil", "1");
        SearchUserActivity search = Servers.open(SearchUserActivity.class, intent);
        assertTrue(Servers.waitFor(() -> indexOf(search.fragment.sortListView, "李娜") >= 0));
        assertEquals(1, search.fragment.sortListView.getAdapter().getCount() - 1);
    }

    /**
     * The favourite group chats the stand-in holds for the user: a tap opens the chat, the
     * context menu removes it there; the remove-users picker of a new reminder lists the chosen
     * users by id and returns those ticked.
     */
    @Test
    public void favouriteGroupChatsAndRemoveUsersPicker() throws Exception {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        int group = conversation(1, Servers.LINA, Servers.WANGQIANG);
        OrgService orgs = (OrgService) NetUtils.getNetService("OrgService");
        assertEquals("0", orgs.setUserFavoriteGroupChat(Servers.ZHANGWEI, String.valueOf(group)).execute().body().getCode());

        FavoriteGroupChatActivity chats = Servers.open(FavoriteGroupChatActivity.class, new Intent());
        ListView lv = chats.lvFavoriteGroupChat;
        assertTrue(Servers.waitFor(() -> lv.getAdapter().getCount() == 1));
        assertEquals(servers.im.session(group).name, ((TextView) row(lv, 0).findViewById(R.id.tvGroupName)).getText().toString());
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent chat = shadowOf(chats).getNextStartedActivity();
        assertEquals(ChatingMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group, chat.getIntExtra("sessionid", -1));
        assertEquals(1, chat.getIntExtra("transType", -1));
        AdapterView.AdapterContextMenuInfo first = new AdapterView.AdapterContextMenuInfo(row(lv, 0), 0, 0);
        chats.onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return first;
            }
        });
        assertTrue(Servers.waitFor(() -> lv.getAdapter().getCount() == 0));
        assertTrue(orgs.getUserFavoriteGroupChat(Servers.ZHANGWEI).execute().body().isEmpty());

        NewRemindActivity remind = Servers.open(NewRemindActivity.class, new Intent());
        ArrayList<OrgManager> picked = new ArrayList<>();
        for (String[] u : new String[][] {{Servers.LINA, "李娜"}, {Servers.WANGQIANG, "王强"}}) {
            OrgManager m = new OrgManager();
            m.setUuid(u[0]);
            m.setName(u[1]);
            picked.add(m);
        }
        click(remind.findViewById(R.id.ivAddPerson));
        shadowOf(remind).receiveResult(shadowOf(remind).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("selUsers", picked));
        click(remind.findViewById(R.id.ivDelPerson));
        Intent toDelete = shadowOf(remind).getNextStartedActivity();
        assertEquals(Servers.LINA + ";" + Servers.WANGQIANG + ";", toDelete.getStringExtra("uuids"));
        DeleteUserListActivity delete = Servers.open(DeleteUserListActivity.class, toDelete);
        assertTrue(Servers.waitFor(() -> delete.lvUserList.getAdapter().getCount() == 2));
        assertEquals("处长", ((TextView) row(delete.lvUserList, 0).findViewById(R.id.tvHeadShip)).getText().toString());
        click(delete.tvSelMode);
        assertEquals("删除(2)", delete.tvDeleteUser.getText().toString());
        click(delete.tvSelMode);
        delete.lvUserList.performItemClick(row(delete.lvUserList, 1), 1, 0);
        assertEquals("删除(1)", delete.tvDeleteUser.getText().toString());
        click(delete.tvDeleteUser);
        shadowOf(remind).receiveResult(toDelete, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        assertEquals("李娜；", ((TextView) remind.findViewById(R.id.tvTarget)).getText().toString());
    }
}

/*
 * Shows a focusable drop-down menu of ActionItem rows under an anchor view. Callers fill the menu
 * with addAction, or empty it with cleanAction, and both mark the list dirty. show then rebuilds
 * the ListView adapter only when the list is dirty, and opens the popup below the anchor. Tapping
 * a row dismisses the popup first and then passes the entry and its index to the registered
 * OnItemOnClickListener. mActionItems is read directly by the adapter, the click handler and
 * getAction, so all three always index the same list.
 */
package com.dalvonix.commandlink.ui.components.titlemenu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.ui.components.ViewHolder;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow{

    /**
     * Gap in pixels between a row's icon and its text.
     */
    protected final int LIST_PADDING = 10;
    private Rect mRect = new Rect();
    private final int[] mLocation = new int[2];

    private ArrayList<ActionItem> mActionItems = new ArrayList<>();
    private Context mContext;
    /**
     * Set once entries are added or cleared after the last populateActions. It starts false, so a
     * popup that never had addAction called never gets an adapter.
     */
    private boolean mIsDirty;
    private ListView mListView;
    private int popupGravity = 0;
    private OnItemOnClickListener mItemOnClickListener;
    private int mScreenWidth;
    private int mScreenHeight;


    public TitlePopup(Context context){
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param width 宽
     * @param height 高
     */
    public TitlePopup(Context context, int width, int height) {
        this.mContext = context;

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        // 获取屏幕宽高
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        // The width is fixed at 500 px, the same as the 500 px text width set for each row in
        // getView. The height comes from the argument.
        setWidth(500);
        setHeight(height);

        // PopupWindow needs a background drawable to close on an outside touch on older Android
        // versions. An empty BitmapDrawable supplies one without drawing anything.
        setBackgroundDrawable(new BitmapDrawable());

        setContentView(LayoutInflater.from(mContext).inflate(R.layout.title_popup, null));
        setAnimationStyle(R.style.AnimHead);
        // Must run after setContentView, because it looks up title_list inside that content view.
        initUI();
    }

    private void initUI() {
        mListView = (ListView) getContentView().findViewById(R.id.title_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The popup is closed before the listener runs. pos indexes mActionItems directly,
                // which works because the adapter maps each position one-to-one onto that list.
                dismiss();
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(mActionItems.get(pos), pos);
                }
            }
        });
    }

    /**
     * 显示
     */
    public void show(View view){
        // Records the anchor's screen bounds in mRect. For example, a 100x40 view at (20, 60)
        // gives (20, 60, 120, 100). Placement itself is left to showAsDropDown.
        view.getLocationOnScreen(mLocation);

        mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(), mLocation[1]
                + view.getHeight());

        // 设置显示（繁琐）
        if (mIsDirty) {
            populateActions();
        }
        showAsDropDown(view);
    }

    /**
     * 填充数据
     */
    private void populateActions() {
        // The flag is cleared before the adapter is built, so later show calls keep this adapter
        // until the list changes again. Each rebuild installs a new adapter instead of notifying
        // the old one.
        mIsDirty = false;
        mListView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_pop, parent, false);
                }
                // Each row's text is 500 px wide with 50 px margins above and below, so a row is
                // the text height plus 100 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,50,0,50);

                TextView mTxtTitle = (TextView) ViewHolder.get(convertView, R.id.txt_title);
                mTxtTitle.setLayoutParams(params);
                mTxtTitle.setTextColor(mContext.getResources().getColor(android.R.color.white));
                mTxtTitle.setTextSize(16);
                mTxtTitle.setGravity(Gravity.CENTER_VERTICAL);
                mTxtTitle.setSingleLine(true);

                ActionItem item = mActionItems.get(position);
                mTxtTitle.setText(item.mTitle);
                // Only entries that have an icon get the padding and the left drawable.
                if (item.mDrawable != null) {
                    mTxtTitle.setCompoundDrawablePadding(LIST_PADDING);
                    mTxtTitle.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
                } else {
                    mTxtTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mActionItems.get(position);
            }

            @Override
            public int getCount() {
                return mActionItems.size();
            }
        });
    }

    /**
     * 添加子类项
     */
    public void addAction(ActionItem action) {
        // A null entry is ignored and does not mark the list dirty.
        if (action != null) {
            mActionItems.add(action);
            mIsDirty = true;
        }
    }

    /**
     * 清楚子类项
     */
    public void cleanAction() {
        // Clearing a list that is already empty leaves the dirty flag unchanged, so no rebuild
        // follows.
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            mIsDirty = true;
        }
    }

    /**
     * 获取指定位置的ActionItem
     */
    public ActionItem getAction(int index) {
        // An index out of range returns null instead of throwing. With three entries, both 3 and
        // -1 give null.
        if (index < 0 || index >= mActionItems.size()){
            return null;
        }
        return mActionItems.get(index);
    }

    /**
     * 设置监听事件
     */
    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.mItemOnClickListener = listener;
    }

    /**
     * Receives the tapped entry and its position, in the order addAction was called.
     */
    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

}

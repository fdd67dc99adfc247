package com.dalvonix.commandlink.operdocument;

import com.dalvonix.commandlink.base.BaseTabFragment;

/**
 * 组织指挥 tab of an operation manual: two pages of OperOrgContentFragment, the members of
 * orgclass "0" (childIndex 0) and of orgclass "1" (childIndex 1).
 */
public class OperTabOrg1Fragment extends BaseTabFragment {

    public static OperTabOrg1Fragment newInstance(String docId, int position) {
        OperTabOrg1Fragment fragment = new OperTabOrg1Fragment();
        fragment.mFragmentArray = new Class[]{OperOrgContentFragment.class, OperOrgContentFragment.class};
        fragment.mTextArray = new String[]{"指挥机构", "工作机构"};
        fragment.setIndex(position);
        return fragment;
    }
}

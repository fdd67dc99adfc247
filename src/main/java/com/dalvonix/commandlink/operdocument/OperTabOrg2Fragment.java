package com.dalvonix.commandlink.operdocument;

import com.dalvonix.commandlink.base.BaseTabFragment;

/**
 * 现场指挥 tab of an operation manual: the on-site command (OperOrg2ContentFragment, orgclass "2")
 * and its working groups (OperMemberContentFragment, orgclass "3" by group).
 */
public class OperTabOrg2Fragment extends BaseTabFragment {

    public static OperTabOrg2Fragment newInstance(String docId, int position) {
        OperTabOrg2Fragment fragment = new OperTabOrg2Fragment();
        fragment.mFragmentArray = new Class[]{OperOrg2ContentFragment.class, OperMemberContentFragment.class};
        fragment.mTextArray = new String[]{"现场指挥部", "工作组"};
        fragment.setIndex(position);
        return fragment;
    }
}

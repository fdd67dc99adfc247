/*
 * Builds a tab fragment for one section, with one PlaContentFragment tab per subitem labeled by
 * its trimmed level name and the section position stored through setIndex.
 */
package com.dalvonix.commandlink.pladocument;

import com.dalvonix.commandlink.base.BaseTabFragment;
import com.dalvonix.commandlink.pladocument.model.EmpDocumentDetail;

import java.util.List;

public class PlaTab1Fragment extends BaseTabFragment {



    /**
     * empDocumentDetails and every level name must be non-null, since size() and trim() are called
     * on them. An empty list gives zero-length arrays.
     */
    public static  PlaTab1Fragment newInstance(String docId, List<EmpDocumentDetail> empDocumentDetails, int indexId){

        PlaTab1Fragment fragment=new PlaTab1Fragment();
        fragment.mFragmentArray=new Class[empDocumentDetails.size()];
        fragment.mTextArray=new String[empDocumentDetails.size()];

        fragment.setIndex(indexId);
        for (int i=0;i<empDocumentDetails.size();i++) {
            fragment.mFragmentArray[i]=PlaContentFragment.class;
            fragment.mTextArray[i]=empDocumentDetails.get(i).getLevelName().trim();
        }
        return fragment;
    }

}

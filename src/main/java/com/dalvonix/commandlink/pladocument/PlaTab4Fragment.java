/*
 * Builds a BaseTabFragment preset with six tabs, each page a PlaContentFragment, by setting its
 * fields directly on the new instance.
 */
package com.dalvonix.commandlink.pladocument;

import com.dalvonix.commandlink.base.BaseTabFragment;

public class PlaTab4Fragment extends BaseTabFragment {

	public static PlaTab4Fragment newInstance(String param1, String param2) {

		PlaTab4Fragment pl = new PlaTab4Fragment();

		pl.mFragmentArray = new Class[] { PlaContentFragment.class,
				PlaContentFragment.class, PlaContentFragment.class,
				PlaContentFragment.class, PlaContentFragment.class,
				PlaContentFragment.class };

		// Six titles, listed in the same order as the six fragment classes above.
		pl.mTextArray = new String[] { "先期处置", "分级响应", "指挥协调", "现场指挥部",
				"处置措施", "其他" };

		return pl;
	}
}

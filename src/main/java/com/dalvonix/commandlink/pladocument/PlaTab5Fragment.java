/*
 * Builds a BaseTabFragment preset with seven tabs, each page a PlaContentFragment, by setting its
 * fields directly on the new instance.
 */
package com.dalvonix.commandlink.pladocument;

import com.dalvonix.commandlink.base.BaseTabFragment;

public class PlaTab5Fragment extends BaseTabFragment {

	public static PlaTab5Fragment newInstance(String param1, String param2) {

		PlaTab5Fragment pl = new PlaTab5Fragment();

		pl.mFragmentArray = new Class[] { PlaContentFragment.class,
				PlaContentFragment.class, PlaContentFragment.class,
				PlaContentFragment.class, PlaContentFragment.class,
				PlaContentFragment.class, PlaContentFragment.class };

		// Seven titles, listed in the same order as the seven fragment classes above.
		pl.mTextArray = new String[] { "预警", "监测预测", "信息发布", "回复重建",
				"处置措施", "保障措施", "培训演练" };

		return pl;
	}
}

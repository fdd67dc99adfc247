/*
 * Builds a BaseTabFragment preset with three tabs, each page a PlaContentFragment, by setting its
 * fields directly.
 */
package com.dalvonix.commandlink.pladocument;

import com.dalvonix.commandlink.base.BaseTabFragment;

public class PlaTab2Fragment extends BaseTabFragment {

	public static PlaTab2Fragment newInstance(String param1, String param2) {

		PlaTab2Fragment pl = new PlaTab2Fragment();

		pl.mFragmentArray = new Class[] { PlaContentFragment.class,
				PlaContentFragment.class, PlaContentFragment.class };

		// Titles follow the order of the three fragment classes above, so both arrays hold three
		// entries.
		pl.mTextArray = new String[] { "应急指挥部", "指挥办公室", "成员单位" };

		return pl;
	}
}

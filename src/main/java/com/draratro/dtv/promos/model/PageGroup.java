package com.draratro.dtv.promos.model;

import java.util.ArrayList;
import java.util.List;

public class PageGroup
{
	/**
	 * Actual data for page group
	 */
	public List<Page> pages = new ArrayList<Page>();

	public PageGroupConfig pageGroupConfig;
}

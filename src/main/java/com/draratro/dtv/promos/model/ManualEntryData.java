/*
 * Holds a mobile number and email address with two flag maps, server and client, which the
 * constructor starts empty rather than null.
 */
package com.draratro.dtv.promos.model;

import java.util.HashMap;
import java.util.Map;

public class ManualEntryData
{
	public Map<String, Boolean> serverFlags;
	public String mobileNumber;
	public String emailAddress;
	public Map<String, Boolean> clientFlags;

	/**
	 * Constructor of a ManualEntryData instance
	 */
	public ManualEntryData()
	{
		this.serverFlags = new HashMap<String, Boolean>();
		this.clientFlags = new HashMap<String, Boolean>();
	}
}

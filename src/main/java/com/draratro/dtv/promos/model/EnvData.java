/*
 * A mutable holder with public fields: strings start null, the cache flag false, and
 * targetGroupNum -1 until assigned.
 */
package com.draratro.dtv.promos.model;

/**
 * Record for env payload.
 */
public class EnvData {
    public String enviornment = null;
    public String qaData = null;
    public boolean noCacheHeader = false;
    public String erabuKey = null;
    public String country = null;
    public String model = null;
    public int targetGroupNum = -1;
}

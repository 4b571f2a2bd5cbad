/*
 * Provider item that carries one named setting value and a flag marking it for test-group
 * tracking.
 */
package com.draratro.dtv.promos.model;

/**
 * Class representing Erabu Setting item data.
 */
public class SettingItem extends ErabuItem{
    private String settingName;
    private String settingValue;
    private boolean trackSetting;

    public SettingItem(){

    }

    /**
     * The setting name also becomes the item name. Settings keys its map by setting name but
     * records tracked settings by item name, and items built here give the same string for both.
     */
    public SettingItem(String settingName, String settingValue, String percentTarget, boolean trackSetting) {
        setName(settingName);
        setSettingName(settingName);
        setSettingValue(settingValue);
        setPercentTarget(percentTarget);
        setTrackSetting((trackSetting));
    }

    public String getSettingName() {
        return settingName;
    }

    public String getSettingValue() {
        return settingValue;
    }

    public boolean isTrackSetting() {
        return trackSetting;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public void setSettingValue(String settingValue) {
        this.settingValue = settingValue;
    }

    public void setTrackSetting(boolean trackSetting) {
        this.trackSetting = trackSetting;
    }
}

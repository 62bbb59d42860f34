package com.download.ytb.settings;

/**
 * One choice of a settings list dialog: the value it stands for and the text shown.
 */
public class SettingsItemBean {
    /**
     * The key is what gets stored or reported; the name is only displayed.
     */
    public String key;
    public String name;

    public SettingsItemBean(String key, String name) {
        this.key = key;
        this.name = name;
    }
}

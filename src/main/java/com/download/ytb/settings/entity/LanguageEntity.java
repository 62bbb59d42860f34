package com.download.ytb.settings.entity;

/**
 * One entry of assets/conf_language.txt: the language code and its name in that language.
 */
public class LanguageEntity {
    /**
     * Gson fills these from the JSON fields of the same names; with no setters they are read-only
     * in code.
     */
    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}

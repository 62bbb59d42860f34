package com.download.ytb.home.bean;

/**
 * A name paired with a value of any type, e.g. a site category and its icon resource.
 */
public class NameValue {
    public String name;
    /**
     * Untyped: readers must cast to whatever type the producer stored.
     */
    public Object value;

    public NameValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}

/*
 * Pairs error categories with negative ids and descriptive names; only the id has a getter.
 */
package com.common.unit.net;

public enum ErrorEnum {
    NET(-1, "网络"),
    PARSE(-2, "解析"),
    EMPTY(-3, "数据空"),
    PARAMETER(-4, "参数异常"),
    FAIL(-4, "返回出错");

    private int id;
    private String name;

    ErrorEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }
}

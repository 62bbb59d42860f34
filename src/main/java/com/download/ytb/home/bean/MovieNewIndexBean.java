/*
 * Serializable top level holding a list of MovieNewDetailBean groups.
 */
package com.download.ytb.home.bean;

import java.io.Serializable;
import java.util.List;

public class MovieNewIndexBean implements Serializable {
    public List<MovieNewDetailBean> list;

}

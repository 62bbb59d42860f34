package com.syravel.down.webdata.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A parsed page's downloadable streams, with its cover, title and duration.
 */
public class WebDownInfo implements Serializable {
    public String coverUrl;
    public String title;
    public String durationStr;
    public List<Object> videos;
    public List<Object> audios;
}

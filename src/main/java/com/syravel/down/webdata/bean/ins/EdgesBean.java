package com.syravel.down.webdata.bean.ins;

import java.io.Serializable;

/**
 * One media edge of an Instagram post.
 */
public class EdgesBean implements Serializable {
    public NodeBean node;

    public static class NodeBean implements Serializable {
        public String display_url;
        public double video_duration;
    }
}

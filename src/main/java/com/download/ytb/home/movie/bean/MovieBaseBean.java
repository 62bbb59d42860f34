/*
 * Serializable base bean whose only state is the hasParsed flag.
 */
package com.download.ytb.home.movie.bean;

import java.io.Serializable;

public class MovieBaseBean implements Serializable {
    public boolean hasParsed;
}

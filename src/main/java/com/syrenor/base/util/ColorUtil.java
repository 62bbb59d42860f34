/*
 * Holds fixed pairs of packed ARGB colors for callers to pick by name. Every string is parsed once
 * when the class loads. Each array has exactly two entries, at index 0 and index 1.
 */
package com.syrenor.base.util;

import android.graphics.Color;

public class ColorUtil {
    /**
     * parseColor reads #RRGGBB as opaque and #AARRGGBB with alpha. It throws
     * IllegalArgumentException on a malformed string, which here would make class initialization
     * fail. final fixes only the array reference, so a write to an element is seen by every user.
     */
    public static final int[] G1=new int[]{Color.parseColor("#222222"),Color.parseColor("#777777")};
    public static final int[] G2=new int[]{Color.parseColor("#777777"),Color.parseColor("#444444")};
    public static final int[] G3=new int[]{Color.parseColor("#999999"),Color.parseColor("#444444")};
    public static final int[] G4=new int[]{Color.parseColor("#bbbbbb"),Color.parseColor("#444444")};
    /**
     * The second entry uses the eight-digit form, and its alpha byte 0x80 makes it roughly
     * half-transparent white.
     */
    public static final int[] G5=new int[]{Color.parseColor("#ffffff"),Color.parseColor("#80ffffff")};
    public static final int[] G6=new int[]{Color.parseColor("#ffffff"),Color.parseColor("#222222")};
    public static final int[] G7=new int[]{Color.parseColor("#f7f7f7"),Color.parseColor("#1a1a1a")};
    public static final int[] G8=new int[]{Color.parseColor("#f7f7f7"),Color.parseColor("#282828")};
    public static final int[] G9=new int[]{Color.parseColor("#f4f4f4"),Color.parseColor("#282828")};
    public static final int[] G10=new int[]{Color.parseColor("#eeeeee"),Color.parseColor("#282828")};
    public static final int[] G11=new int[]{Color.parseColor("#ffffff"),Color.parseColor("#282828")};
    public static final int[] G12=new int[]{Color.parseColor("#01D9B7"),Color.parseColor("#00977F")};
    public static final int[] G13=new int[]{Color.parseColor("#ff5f5f"),Color.parseColor("#922b21")};
    public static final int[] G14=new int[]{Color.parseColor("#f5a623"),Color.parseColor("#997303")};
    public static final int[] G15=new int[]{Color.parseColor("#1CBE1A"),Color.parseColor("#40824C")};
    public static final int[] G16=new int[]{Color.parseColor("#fe3a30"),Color.parseColor("#79251f")};
    public static final int[] G17=new int[]{Color.parseColor("#fe9500"),Color.parseColor("#7a622c")};
    public static final int[] G18=new int[]{Color.parseColor("#33c759"),Color.parseColor("#19632c")};

    /**
     * The _2 arrays hold their own values, and nothing in this class ties them to the arrays with
     * the same base name.
     */
    public static final int[] G1_2=new int[]{Color.parseColor("#3b3b3b"), Color.parseColor("#777777")};
    public static final int[] G4_2=new int[]{Color.parseColor("#aaaaaa"), Color.parseColor("#444444")};
    public static final int[] G7_2=new int[]{Color.parseColor("#eaeaea"), Color.parseColor("#252525")};
    public static final int[] G12_2=new int[]{Color.parseColor("#3f6798"), Color.parseColor("#3371b3")};
}

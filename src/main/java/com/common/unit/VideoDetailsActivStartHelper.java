/*
 * Keeps one replaceable static JumpToStartAnalysis instance; the nested interface declares no
 * methods.
 */
package com.common.unit;

public class VideoDetailsActivStartHelper{

    public static JumpToStartAnalysis hJumpToStartAnalysis;

    public static void setJumpToStartAnalysis(JumpToStartAnalysis jumpToStartAnalysis){
        hJumpToStartAnalysis = jumpToStartAnalysis;
    }

    public interface JumpToStartAnalysis{

    }
}

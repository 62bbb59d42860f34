package com.syrenor.base.util;

import java.util.regex.Pattern;

public class Patterns {
    public static final Pattern WEB_URL = android.util.Patterns.WEB_URL;
}

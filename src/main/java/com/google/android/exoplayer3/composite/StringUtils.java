/*
 * Renders an exception's full stack trace into a String by printing it into an in-memory byte
 * stream; a null exception gives null.
 */
package com.google.android.exoplayer3.composite;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class StringUtils {

  public static String exception2String(Exception e) {
    if (e == null) {
      return null;
    }
    final ByteArrayOutputStream stringWriter = new ByteArrayOutputStream();
    try {
      e.printStackTrace(new PrintStream(stringWriter));
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally{
      try {
        stringWriter.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    // Decodes the collected bytes with the platform default charset.
    return stringWriter.toString();
}
}

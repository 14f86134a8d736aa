/*
 * Holds private static string, integer and boolean fields and no methods; the static block runs
 * once, when the class is initialized.
 */
package com.google.vrtoolkit.cardboard;

public final class CardboardConfig {

  private static String packageName = "com.google.vrtoolkit.cardboard";
  private static String debugString = "debug";
  private static String prefix = "";
  private static int invalidIndex = -1;
  private static String suffix = "";

  private static boolean DEBUG;

  static {
    Boolean.parseBoolean("true");
  }
}

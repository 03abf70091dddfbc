/*
 * Wraps two platform setters in static calls: one asks a key spec builder for StrongBox-backed key
 * storage, and the other marks a text label as an accessibility heading.
 */
package com.telsavex.rtorrent16;

import android.security.keystore.KeyGenParameterSpec;
import android.widget.TextView;

/** Shortcuts to newer platform APIs. */
public abstract class ApiCompat {
  public static void setStrongBoxBacked(KeyGenParameterSpec.Builder specBuilder) {
    specBuilder.setIsStrongBoxBacked(true);
  }

  public static void setHeading(TextView label) {
    label.setAccessibilityHeading(true);
  }
}

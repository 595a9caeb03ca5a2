/*
 * Holds one named integer ID for a plurals entry, read by name.
 */
package com.zalnoria.android.bottomsheetdialog.compose;

public final class R$plurals {
  public static int mtrl_badge_content_description = 0x7f100002;

  private R$plurals() {
  }
}

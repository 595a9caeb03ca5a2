/*
 * Maps three bool resource names to int identifiers, whose lower halves 0, 1 and 5 leave gaps.
 */
package com.zalnoria.android.bottomsheetdialog.compose;

public final class R$bool {
  public static int abc_action_bar_embed_tabs = 0x7f050000;

  public static int abc_config_actionMenuItemAllCaps = 0x7f050001;

  public static int mtrl_btn_textappearance_all_caps = 0x7f050005;

  private R$bool() {
  }
}

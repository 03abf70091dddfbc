/*
 * Makes accessibility services announce a view as a checkable radio button. The checked state is
 * final, so a change of selection needs a new delegate.
 */
package com.telsavex.rtorrent16;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/** A selectable card that announces as a radio button, checked state included. */
public final class RadioAccessibilityDelegate extends android.view.View.AccessibilityDelegate {
  public final boolean checked;

  public RadioAccessibilityDelegate(boolean checked) {
    this.checked = checked;
  }

  @Override // android.view.View.AccessibilityDelegate
  public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
    // The superclass fills the default node first, and only then are the class name and checked
    // state overridden.
    super.onInitializeAccessibilityNodeInfo(host, info);
    info.setClassName("android.widget.RadioButton");
    info.setCheckable(true);
    info.setChecked(this.checked);
  }
}

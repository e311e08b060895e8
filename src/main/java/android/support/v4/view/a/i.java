package android.support.v4.view.a;

import android.view.accessibility.AccessibilityNodeInfo;

// Reads the resource name of the view behind an accessibility node.
class i
{
    /**
     * The argument must be an AccessibilityNodeInfo, or the cast throws ClassCastException.
     */
    public static String a(final Object info) {
        return ((AccessibilityNodeInfo)info).getViewIdResourceName();
    }
}

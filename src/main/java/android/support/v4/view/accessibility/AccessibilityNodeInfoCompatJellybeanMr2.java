/*
 * A single stateless helper that takes the node as Object, so callers need not name the platform
 * type, and returns the view ID resource name that node reports.
 */
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

// Reads the resource name of the view behind an accessibility node.
class AccessibilityNodeInfoCompatJellybeanMr2
{
    /**
     * The argument must be an AccessibilityNodeInfo, or the cast throws ClassCastException.
     */
    public static String getViewIdResourceName(final Object info) {
        return ((AccessibilityNodeInfo)info).getViewIdResourceName();
    }
}

/*
 * Wraps a caller-supplied bridge in a platform AccessibilityNodeProvider and hands the provider
 * back as Object. Each of the four overrides forwards its arguments untouched to the bridge method
 * with the same name, and casts any Object result to the platform node type. The provider holds no
 * state beyond the bridge reference, so calls may come in any order and the bridge alone decides
 * which nodes exist.
 */
package android.support.v4.view.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

// Like AccessibilityNodeProviderCompatJellyBean, but the provider also forwards focus lookups to
// the bridge.
class AccessibilityNodeProviderCompatKitKat
{
    /**
     * This forwards the same calls as AccessibilityNodeProviderCompatJellyBean, and also findFocus,
     * which goes to the bridge's findFocus.
     */
    public static Object newAccessibilityNodeProviderBridge(final AccessibilityNodeInfoBridge bridge) {
        return new AccessibilityNodeProvider() {
            public AccessibilityNodeInfo createAccessibilityNodeInfo(final int virtualViewId) {
                return (AccessibilityNodeInfo)bridge.createAccessibilityNodeInfo(virtualViewId);
            }
            
            public AccessibilityNodeInfo findFocus(final int focus) {
                // The bridge's findFocus must return an AccessibilityNodeInfo or null, or this cast
                // throws.
                return (AccessibilityNodeInfo)bridge.findFocus(focus);
            }
            
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(final String text, final int virtualViewId) {
                // This cast is unchecked, so a wrong element type fails only when the list is
                // read.
                return (List<AccessibilityNodeInfo>)(List)bridge.findAccessibilityNodeInfosByText(text, virtualViewId);
            }
            
            public boolean performAction(final int virtualViewId, final int action, final Bundle arguments) {
                // Whatever the bridge returns reaches the framework as the handled flag.
                return bridge.performAction(virtualViewId, action, arguments);
            }
        };
    }
    
    /**
     * The bridge must produce AccessibilityNodeInfo objects wherever it returns Object.
     */
    interface AccessibilityNodeInfoBridge
    {
        Object createAccessibilityNodeInfo(final int virtualViewId);
        
        List<Object> findAccessibilityNodeInfosByText(final String text, final int virtualViewId);
        
        /**
         * Receives, unchanged, the focus kind the framework passed to the provider's findFocus;
         * null means no node holds that focus.
         */
        Object findFocus(final int focus);
        
        boolean performAction(final int virtualViewId, final int action, final Bundle arguments);
    }
}

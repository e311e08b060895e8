/*
 * Adapts a bridge of untyped methods into a real platform AccessibilityNodeProvider. Each of the
 * anonymous provider's three overrides passes its arguments unchanged to the bridge method of the
 * same name. The factory returns the provider as Object, so callers need not name the platform
 * class. The bridge holds all state; the provider keeps only the reference it was built with.
 */
package android.support.v4.view.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

// Builds an AccessibilityNodeProvider that forwards every call to the given bridge.
class AccessibilityNodeProviderCompatJellyBean
{
    /**
     * Returned as Object. Each provider call goes straight to the bridge, and its result is cast
     * back to the platform type.
     */
    public static Object newAccessibilityNodeProviderBridge(final AccessibilityNodeInfoBridge bridge) {
        return new AccessibilityNodeProvider() {
            public AccessibilityNodeInfo createAccessibilityNodeInfo(final int virtualViewId) {
                // The bridge must return an AccessibilityNodeInfo or null, or this cast throws.
                return (AccessibilityNodeInfo)bridge.createAccessibilityNodeInfo(virtualViewId);
            }
            
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(final String text, final int virtualViewId) {
                // This cast is unchecked, so a wrong element type fails only when the list is
                // read.
                return (List<AccessibilityNodeInfo>)(List)bridge.findAccessibilityNodeInfosByText(text, virtualViewId);
            }
            
            public boolean performAction(final int virtualViewId, final int action, final Bundle arguments) {
                // The bridge's boolean is passed back as-is, telling the framework whether the
                // action was handled.
                return bridge.performAction(virtualViewId, action, arguments);
            }
        };
    }
    
    /**
     * Implemented by the caller. Its methods use Object where the platform uses
     * AccessibilityNodeInfo, so the provider's casts above work only if the real objects are node
     * infos.
     */
    interface AccessibilityNodeInfoBridge
    {
        Object createAccessibilityNodeInfo(final int virtualViewId);
        
        List<Object> findAccessibilityNodeInfosByText(final String text, final int virtualViewId);
        
        boolean performAction(final int virtualViewId, final int action, final Bundle arguments);
    }
}

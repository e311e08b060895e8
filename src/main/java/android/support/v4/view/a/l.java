package android.support.v4.view.a;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

// Builds an AccessibilityNodeProvider that forwards every call to the given bridge.
class l
{
    /**
     * Returned as Object. Each provider call goes straight to the bridge, and its result is cast
     * back to the platform type.
     */
    public static Object a(final a bridge) {
        return new AccessibilityNodeProvider() {
            public AccessibilityNodeInfo createAccessibilityNodeInfo(final int virtualViewId) {
                // The bridge must return an AccessibilityNodeInfo or null, or this cast throws.
                return (AccessibilityNodeInfo)bridge.a(virtualViewId);
            }
            
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(final String text, final int virtualViewId) {
                // This cast is unchecked, so a wrong element type fails only when the list is
                // read.
                return (List<AccessibilityNodeInfo>)(List)bridge.a(text, virtualViewId);
            }
            
            public boolean performAction(final int virtualViewId, final int action, final Bundle arguments) {
                return bridge.a(virtualViewId, action, arguments);
            }
        };
    }
    
    interface a
    {
        Object a(final int p0);
        
        List<Object> a(final String p0, final int p1);
        
        boolean a(final int p0, final int p1, final Bundle p2);
    }
}

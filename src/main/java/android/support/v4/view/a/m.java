package android.support.v4.view.a;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

// Like l, but the provider also forwards focus lookups to the bridge.
class m
{
    /**
     * This forwards the same calls as l, and also findFocus, which goes to the bridge's b.
     */
    public static Object a(final a bridge) {
        return new AccessibilityNodeProvider() {
            public AccessibilityNodeInfo createAccessibilityNodeInfo(final int virtualViewId) {
                return (AccessibilityNodeInfo)bridge.a(virtualViewId);
            }
            
            public AccessibilityNodeInfo findFocus(final int focus) {
                // The bridge's b must return an AccessibilityNodeInfo or null, or this cast
                // throws.
                return (AccessibilityNodeInfo)bridge.b(focus);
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
    
    /**
     * The bridge must produce AccessibilityNodeInfo objects wherever it returns Object.
     */
    interface a
    {
        Object a(final int p0);
        
        List<Object> a(final String p0, final int p1);
        
        Object b(final int p0);
        
        boolean a(final int p0, final int p1, final Bundle p2);
    }
}

/*
 * Checks under Robolectric that the KitKat node-provider bridge turns each platform
 * AccessibilityNodeProvider call into the matching AccessibilityNodeInfoBridge call and returns
 * that call's result unchanged. It also checks that the JellybeanMr2 helper reads the view id
 * resource name directly from a node. The first test writes every bridge call into one list, so
 * the arguments passed through and the order of calls are checked together.
 */
package android.support.v4.view.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompatKitKat.AccessibilityNodeInfoBridge;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The accessibility bridges forward the platform provider's calls to their bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void kitKatProviderForwardsLookupsActionsAndFocus() {
        final AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        final AccessibilityNodeInfo focused = AccessibilityNodeInfo.obtain();
        // Each bridge method adds one line here. The last assertion compares the whole list, so it
        // also pins down the order of the calls.
        final List<String> calls = new ArrayList<String>();
        // The factory returns Object, so the cast is needed before the platform provider methods
        // can be called on it.
        AccessibilityNodeProvider provider = (AccessibilityNodeProvider) AccessibilityNodeProviderCompatKitKat
                .newAccessibilityNodeProviderBridge(new AccessibilityNodeInfoBridge() {
            public Object createAccessibilityNodeInfo(int id) {
                calls.add("create " + id);
                return node;
            }

            public List<Object> findAccessibilityNodeInfosByText(String text, int id) {
                calls.add("find " + text + " " + id);
                return new ArrayList<Object>();
            }

            public Object findFocus(int focus) {
                calls.add("focus " + focus);
                return focused;
            }

            public boolean performAction(int id, int action, Bundle args) {
                calls.add("action " + id + " " + action);
                return true;
            }
        });

        // assertSame, not assertEquals, because the provider must return the bridge's own
        // instance.
        assertSame(node, provider.createAccessibilityNodeInfo(3));
        assertTrue(provider.findAccessibilityNodeInfosByText("x", 4).isEmpty());
        assertSame(focused, provider.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));
        assertTrue(provider.performAction(5, AccessibilityNodeInfo.ACTION_CLICK, null));
        // FOCUS_INPUT is 1 and ACTION_CLICK is 16 in the platform constants, which is why the
        // recorded lines read "focus 1" and "action 5 16".
        assertEquals("[create 3, find x 4, focus 1, action 5 16]", calls.toString());
    }

    @Test
    public void viewIdResourceNameIsReadFromTheNode() {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setViewIdResourceName("com.taldetor.linkfitlife:id/title");
        assertEquals("com.taldetor.linkfitlife:id/title",
                AccessibilityNodeInfoCompatJellybeanMr2.getViewIdResourceName(node));
    }
}

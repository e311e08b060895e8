/*
 * Checks that DrawableWrapperCompat passes bounds, state and alpha through to the drawable it
 * wraps, and that it reports that drawable's current drawable as its own. Each value is set on the
 * wrapper and read back from the inner ColorDrawable.
 */
package android.support.v7.graphics.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertArrayEquals;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawable wrapper hands size, bounds, state and alpha to the wrapped drawable. */
@RunWith(RobolectricTestRunner.class)
public class DrawableWrapperCompatTest {

    @Test
    public void wrapperDelegatesToTheWrappedDrawable() {
        ColorDrawable inner = new ColorDrawable(Color.RED);
        DrawableWrapperCompat wrapper = new DrawableWrapperCompat(inner);

        wrapper.setBounds(new Rect(1, 2, 30, 40));
        wrapper.setState(new int[] {android.R.attr.state_pressed});
        // A ColorDrawable of Color.RED starts fully opaque, so 0 can only be read back below if
        // the wrapper passed it on.
        wrapper.setAlpha(0);

        assertEquals(new Rect(1, 2, 30, 40), inner.getBounds());
        assertArrayEquals(new int[] {android.R.attr.state_pressed}, inner.getState());
        assertEquals(0, inner.getAlpha());
        assertSame(inner.getCurrent(), wrapper.getCurrent());
    }
}

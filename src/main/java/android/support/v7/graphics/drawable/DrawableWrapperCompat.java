/*
 * Stands in for another drawable: every drawing, sizing, state, tint and hotspot call is forwarded
 * to the wrapped drawable. Most go to it directly; the tint, mirroring, hotspot and jump calls go
 * through DrawableCompat. In return the wrapper sets itself as the wrapped drawable's callback, so
 * invalidate and schedule requests from inside come back out through the wrapper to whatever holds
 * it. setWrappedDrawable owns that link, so every swap must go through it for the callbacks to
 * move with the drawable. Bounds and level reach the wrapped drawable only through the framework's
 * onBoundsChange and onLevelChange hooks.
 */
package android.support.v7.graphics.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

// Drawable that delegates all drawing and state to a wrapped drawable.
public class DrawableWrapperCompat extends Drawable implements Drawable.Callback
{
    /**
     * Every delegating method dereferences this field, so it must be non-null before the wrapper
     * is drawn, sized or queried.
     */
    private Drawable wrappedDrawable;
    
    /**
     * Goes through setWrappedDrawable rather than assigning the field, so the callback link is
     * made from the start.
     */
    public DrawableWrapperCompat(final Drawable wrappedDrawable) {
        this.setWrappedDrawable(wrappedDrawable);
    }
    
    public void draw(final Canvas canvas) {
        this.wrappedDrawable.draw(canvas);
    }
    
    protected void onBoundsChange(final Rect bounds) {
        // The wrapped drawable gets the same bounds, so it draws exactly where the wrapper was
        // placed.
        this.wrappedDrawable.setBounds(bounds);
    }
    
    public void setChangingConfigurations(final int changingConfigurations) {
        this.wrappedDrawable.setChangingConfigurations(changingConfigurations);
    }
    
    /**
     * Reports only the wrapped drawable's configuration mask, since setChangingConfigurations
     * above also writes straight through and nothing is kept on the wrapper.
     */
    public int getChangingConfigurations() {
        return this.wrappedDrawable.getChangingConfigurations();
    }
    
    public void setDither(final boolean dither) {
        this.wrappedDrawable.setDither(dither);
    }
    
    public void setFilterBitmap(final boolean filterBitmap) {
        this.wrappedDrawable.setFilterBitmap(filterBitmap);
    }
    
    public void setAlpha(final int alpha) {
        this.wrappedDrawable.setAlpha(alpha);
    }
    
    public void setColorFilter(final ColorFilter colorFilter) {
        this.wrappedDrawable.setColorFilter(colorFilter);
    }
    
    /**
     * Taken wholly from the wrapped drawable, so the framework sends state changes here only when
     * the wrapped drawable wants them.
     */
    public boolean isStateful() {
        return this.wrappedDrawable.isStateful();
    }
    
    /**
     * The result says whether the wrapped drawable's look changed. Because this override skips the
     * wrapper's own state set, getState below reads the state back from the wrapped drawable as
     * well.
     */
    public boolean setState(final int[] state) {
        return this.wrappedDrawable.setState(state);
    }
    
    public int[] getState() {
        return this.wrappedDrawable.getState();
    }
    
    public void jumpToCurrentState() {
        android.support.v4.graphics.drawable.DrawableCompat.jumpToCurrentState(this.wrappedDrawable);
    }
    
    /**
     * Returns the wrapped drawable's current drawable, not the wrapper, so callers may get an
     * object other than this.
     */
    public Drawable getCurrent() {
        return this.wrappedDrawable.getCurrent();
    }
    
    public boolean setVisible(final boolean visible, final boolean restart) {
        // The non-short-circuit | makes sure both the wrapper's own visibility and the wrapped
        // drawable's are updated. The result is true if either changed; for example, false | true
        // gives true.
        return super.setVisible(visible, restart) | this.wrappedDrawable.setVisible(visible, restart);
    }
    
    public int getOpacity() {
        // Opacity, transparent region, intrinsic and minimum sizes and padding all come from the
        // wrapped drawable, so layout treats the wrapper exactly as it would the wrapped one.
        return this.wrappedDrawable.getOpacity();
    }
    
    public Region getTransparentRegion() {
        return this.wrappedDrawable.getTransparentRegion();
    }
    
    public int getIntrinsicWidth() {
        return this.wrappedDrawable.getIntrinsicWidth();
    }
    
    public int getIntrinsicHeight() {
        return this.wrappedDrawable.getIntrinsicHeight();
    }
    
    public int getMinimumWidth() {
        return this.wrappedDrawable.getMinimumWidth();
    }
    
    public int getMinimumHeight() {
        return this.wrappedDrawable.getMinimumHeight();
    }
    
    public boolean getPadding(final Rect rect) {
        // Fills the caller's rect with the wrapped drawable's padding and returns whether it has
        // any.
        return this.wrappedDrawable.getPadding(rect);
    }
    
    /**
     * The view holding this wrapper is its callback, not the wrapped drawable's. Redraw requests
     * from the wrapped drawable are re-issued as this wrapper's own so they still reach that view.
     */
    public void invalidateDrawable(final Drawable drawable) {
        this.invalidateSelf();
    }
    
    /**
     * Scheduling is passed up the same way, so animations in the wrapped drawable keep running.
     */
    public void scheduleDrawable(final Drawable drawable, final Runnable runnable, final long time) {
        this.scheduleSelf(runnable, time);
    }
    
    public void unscheduleDrawable(final Drawable drawable, final Runnable runnable) {
        // Removes the runnable whichever drawable asks, mirroring scheduleDrawable.
        this.unscheduleSelf(runnable);
    }
    
    /**
     * The wrapped drawable's result tells the framework whether the level change needs a redraw.
     */
    protected boolean onLevelChange(final int level) {
        return this.wrappedDrawable.setLevel(level);
    }
    
    public void setAutoMirrored(final boolean mirrored) {
        android.support.v4.graphics.drawable.DrawableCompat.setAutoMirrored(this.wrappedDrawable, mirrored);
    }
    
    public boolean isAutoMirrored() {
        return android.support.v4.graphics.drawable.DrawableCompat.isAutoMirrored(this.wrappedDrawable);
    }
    
    public void setTint(final int tint) {
        android.support.v4.graphics.drawable.DrawableCompat.setTint(this.wrappedDrawable, tint);
    }
    
    public void setTintList(final ColorStateList list) {
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(this.wrappedDrawable, list);
    }
    
    public void setTintMode(final PorterDuff.Mode mode) {
        android.support.v4.graphics.drawable.DrawableCompat.setTintMode(this.wrappedDrawable, mode);
    }
    
    public void setHotspot(final float x, final float y) {
        android.support.v4.graphics.drawable.DrawableCompat.setHotspot(this.wrappedDrawable, x, y);
    }
    
    public void setHotspotBounds(final int left, final int top, final int right, final int bottom) {
        android.support.v4.graphics.drawable.DrawableCompat.setHotspotBounds(this.wrappedDrawable, left, top, right, bottom);
    }
    
    /**
     * Returns null if null was last set.
     */
    public Drawable getWrappedDrawable() {
        return this.wrappedDrawable;
    }
    
    /**
     * The old drawable's callback is cleared first, so a replaced drawable can no longer
     * invalidate or schedule through this wrapper.
     */
    public void setWrappedDrawable(final Drawable wrappedDrawable) {
        if (this.wrappedDrawable != null) {
            this.wrappedDrawable.setCallback(null);
        }
        // A null argument is stored as-is and no callback is set.
        if ((this.wrappedDrawable = wrappedDrawable) != null) {
            wrappedDrawable.setCallback(this);
        }
    }
}

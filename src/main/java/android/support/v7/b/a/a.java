package android.support.v7.b.a;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

// Drawable that delegates all drawing and state to a wrapped drawable.
public class a extends Drawable implements Drawable.Callback
{
    /**
     * Every delegating method dereferences this field, so it must be non-null before the wrapper
     * is drawn, sized or queried.
     */
    private Drawable a_4;
    
    public a(final Drawable wrappedDrawable) {
        this.a(wrappedDrawable);
    }
    
    public void draw(final Canvas canvas) {
        this.a_4.draw(canvas);
    }
    
    protected void onBoundsChange(final Rect bounds) {
        // The wrapped drawable gets the same bounds, so it draws exactly where the wrapper was
        // placed.
        this.a_4.setBounds(bounds);
    }
    
    public void setChangingConfigurations(final int changingConfigurations) {
        this.a_4.setChangingConfigurations(changingConfigurations);
    }
    
    public int getChangingConfigurations() {
        return this.a_4.getChangingConfigurations();
    }
    
    public void setDither(final boolean dither) {
        this.a_4.setDither(dither);
    }
    
    public void setFilterBitmap(final boolean filterBitmap) {
        this.a_4.setFilterBitmap(filterBitmap);
    }
    
    public void setAlpha(final int alpha) {
        this.a_4.setAlpha(alpha);
    }
    
    public void setColorFilter(final ColorFilter colorFilter) {
        this.a_4.setColorFilter(colorFilter);
    }
    
    public boolean isStateful() {
        return this.a_4.isStateful();
    }
    
    public boolean setState(final int[] state) {
        return this.a_4.setState(state);
    }
    
    public int[] getState() {
        return this.a_4.getState();
    }
    
    public void jumpToCurrentState() {
        android.support.v4.graphics.drawable.DrawableCompat.jumpToCurrentState(this.a_4);
    }
    
    public Drawable getCurrent() {
        return this.a_4.getCurrent();
    }
    
    public boolean setVisible(final boolean visible, final boolean restart) {
        return super.setVisible(visible, restart) | this.a_4.setVisible(visible, restart);
    }
    
    public int getOpacity() {
        return this.a_4.getOpacity();
    }
    
    public Region getTransparentRegion() {
        return this.a_4.getTransparentRegion();
    }
    
    public int getIntrinsicWidth() {
        return this.a_4.getIntrinsicWidth();
    }
    
    public int getIntrinsicHeight() {
        return this.a_4.getIntrinsicHeight();
    }
    
    public int getMinimumWidth() {
        return this.a_4.getMinimumWidth();
    }
    
    public int getMinimumHeight() {
        return this.a_4.getMinimumHeight();
    }
    
    public boolean getPadding(final Rect rect) {
        return this.a_4.getPadding(rect);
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
        this.unscheduleSelf(runnable);
    }
    
    /**
     * The wrapped drawable's result tells the framework whether the level change needs a redraw.
     */
    protected boolean onLevelChange(final int level) {
        return this.a_4.setLevel(level);
    }
    
    public void setAutoMirrored(final boolean mirrored) {
        android.support.v4.graphics.drawable.DrawableCompat.setAutoMirrored(this.a_4, mirrored);
    }
    
    public boolean isAutoMirrored() {
        return android.support.v4.graphics.drawable.DrawableCompat.isAutoMirrored(this.a_4);
    }
    
    public void setTint(final int tint) {
        android.support.v4.graphics.drawable.DrawableCompat.setTint(this.a_4, tint);
    }
    
    public void setTintList(final ColorStateList list) {
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(this.a_4, list);
    }
    
    public void setTintMode(final PorterDuff.Mode mode) {
        android.support.v4.graphics.drawable.DrawableCompat.setTintMode(this.a_4, mode);
    }
    
    public void setHotspot(final float x, final float y) {
        android.support.v4.graphics.drawable.DrawableCompat.setHotspot(this.a_4, x, y);
    }
    
    public void setHotspotBounds(final int left, final int top, final int right, final int bottom) {
        android.support.v4.graphics.drawable.DrawableCompat.setHotspotBounds(this.a_4, left, top, right, bottom);
    }
    
    /**
     * Returns null if null was last set.
     */
    public Drawable a() {
        return this.a_4;
    }
    
    /**
     * The old drawable's callback is cleared first, so a replaced drawable can no longer
     * invalidate or schedule through this wrapper.
     */
    public void a(final Drawable wrappedDrawable) {
        if (this.a_4 != null) {
            this.a_4.setCallback((Drawable.Callback)null);
        }
        // A null argument is stored as-is and no callback is set.
        if ((this.a_4 = wrappedDrawable) != null) {
            wrappedDrawable.setCallback((Drawable.Callback)this);
        }
    }
}

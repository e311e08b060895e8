// Stand-in for MPAndroidChart's Easing (served only from JitPack): the easing names the app passes
// to animateY. The stand-in plays no animation.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuart
    }
}

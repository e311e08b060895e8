// Stand-in for MPAndroidChart's Legend (served only from JitPack): the app only switches it off,
// and the plain drawing draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}

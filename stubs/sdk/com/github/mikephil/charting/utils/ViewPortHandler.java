// Stand-in for MPAndroidChart's ViewPortHandler (served only from JitPack): the chart hands one to
// the value formatters. The plain drawing keeps no zoom or view-port state in it.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}

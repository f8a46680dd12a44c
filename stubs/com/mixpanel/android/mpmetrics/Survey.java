// Stand-in for the Mixpanel Android SDK's Survey: the stand-in never finds one, so it has no content.
package com.mixpanel.android.mpmetrics;

public class Survey {
}

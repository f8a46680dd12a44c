// Stand-in for the Mixpanel Android SDK's SurveyCallbacks.
package com.mixpanel.android.mpmetrics;

public interface SurveyCallbacks {
    void foundSurvey(Survey survey);
}

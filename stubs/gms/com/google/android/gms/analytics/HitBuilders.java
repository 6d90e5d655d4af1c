// Stand-in for the Google Analytics HitBuilders, whose classes no registry here serves: a screen
// view hit is a map of its parameters.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            return Collections.singletonMap("&t", "screenview");
        }
    }
}

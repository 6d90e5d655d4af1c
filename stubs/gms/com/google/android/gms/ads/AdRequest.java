// Stand-in for the Google Mobile Ads AdRequest, which no registry here serves: it only holds the
// keywords that its Builder was given. Test devices don't matter, since the stand-in fetches no ads.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    final List<String> keywords = new ArrayList<>();

    public static class Builder {

        private final AdRequest request = new AdRequest();

        public Builder addKeyword(String keyword) {
            request.keywords.add(keyword);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}

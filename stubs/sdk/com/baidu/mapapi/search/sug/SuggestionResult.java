/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.sug.SuggestionResult (not served here).
 * Written from its caller SelectAddressActivity: getAllSuggestions() and SuggestionInfo's key and
 * address. SuggestionSearch fills it from Android's Geocoder.
 */
package com.baidu.mapapi.search.sug;

import java.util.List;

public class SuggestionResult {

    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    /**
     * Holds only a name and an address here; Baidu's SuggestionInfo also carries city, district,
     * uid and location.
     */
    public static class SuggestionInfo {

        private final String key;
        private final String address;

        SuggestionInfo(String key, String address) {
            this.key = key;
            this.address = address;
        }

        /** The place's name. */
        public String getKey() {
            return key;
        }

        /** The place's address line. */
        public String getAddress() {
            return address;
        }
    }
}

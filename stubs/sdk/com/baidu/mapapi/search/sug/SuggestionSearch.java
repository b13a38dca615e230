/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.sug.SuggestionSearch (not served here).
 * Written from its caller SelectAddressActivity: newInstance, setOnGetSuggestionResultListener,
 * requestSuggestion, destroy. The keyword, within the option's city, goes to Android's Geocoder on a
 * worker thread; each Address found becomes a suggestion (key: the place's name, address: its first
 * address line), delivered to the listener on the main thread. The Baidu SDK is initialised with the
 * application context; here that is the app's MyApp.
 */
package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import cn.galrevel.next3.global.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SuggestionSearch {

    private static final int MAX_RESULTS = 10;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        final String query = option.city == null || option.city.isEmpty()
                ? option.keyword : option.city + " " + option.keyword;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final List<SuggestionResult.SuggestionInfo> infos = new ArrayList<>();
                try {
                    List<Address> addresses = new Geocoder(MyApp.instance()).getFromLocationName(query, MAX_RESULTS);
                    if (addresses != null) {
                        for (Address a : addresses) {
                            String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                            String key = a.getFeatureName() != null ? a.getFeatureName() : line;
                            infos.add(new SuggestionResult.SuggestionInfo(key, line));
                        }
                    }
                } catch (IOException e) {
                    // no places: the listener gets an empty result
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGetSuggestionResultListener l = listener;
                        if (l != null) {
                            l.onGetSuggestionResult(new SuggestionResult(infos));
                        }
                    }
                });
            }
        });
        // Always true here, even when the keyword is null; Baidu's requestSuggestion returns false
        // when it cannot start the search.
        return true;
    }

    public void destroy() {
        listener = null;
        worker.shutdownNow();
    }
}

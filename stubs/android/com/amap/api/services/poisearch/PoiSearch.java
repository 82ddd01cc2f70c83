/*
 * Plain stand-in for the AMap search SDK (com.amap.api.services), which needs a map service that is
 * not here: only the members the app calls, written from its callers.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Searches the places in places.json, beside this class. A place is found when each word of the
 * query (keyword, type, city) occurs in its name, type, city or address and, with a bound, when it
 * lies within the bound's radius; then the nearest come first. A result holds at most a page of
 * places, and it comes on the main looper.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String[] words;
        private int pageSize = 20;

        public Query(String keyword, String type, String city) {
            words = new String[]{keyword, type, city};
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    /** A circle: centre and radius in metres. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        handler.post(() -> {
            if (listener != null) {
                listener.onPoiSearched(new PoiResult(query, search()), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> found = new ArrayList<>();
        JSONArray places = readPlaces();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            String text = place.optString("name") + " " + place.optString("type") + " "
                    + place.optString("city") + " " + place.optString("address");
            LatLonPoint point = new LatLonPoint(place.optDouble("lat"), place.optDouble("lon"));
            if (matches(text) && (bound == null || distance(bound.center, point) <= bound.radius)) {
                found.add(new PoiItem(point, place.optString("address"), place.optString("city")));
            }
        }
        if (bound != null) {
            Collections.sort(found, (a, b) -> Double.compare(
                    distance(bound.center, a.getLatLonPoint()),
                    distance(bound.center, b.getLatLonPoint())));
        }
        return new ArrayList<>(found.subList(0, Math.min(found.size(), query.pageSize)));
    }

    private boolean matches(String text) {
        for (String word : query.words) {
            if (word != null && !word.isEmpty() && !text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static JSONArray readPlaces() {
        try (InputStream in = PoiSearch.class.getResourceAsStream("places.json")) {
            if (in == null) {
                throw new IllegalStateException("places.json is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("places.json cannot be read", e);
        }
    }
}

// Stand-in for the map search SDK's keyword place search: a() searches the stand-in's place list
// (PlaceList) by keyword, city and bound, and answers the listener on the main thread with code
// 1000, or 1800 for an empty keyword.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int resultCode);

        void onPoiItemSearched(PoiItem item, int resultCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageNum;
        private int pageSize = 20;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        /** Page number, from 0. */
        public void a(int pageNum) {
            this.pageNum = pageNum;
        }

        /** Page size. */
        public void b(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusMeters;

        public SearchBound(LatLonPoint center, int radiusMeters, boolean sortByDistance) {
            this.center = center;
            this.radiusMeters = radiusMeters;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Searches and answers the listener later on the main thread. */
    public void a() {
        final OnPoiSearchListener target = listener;
        final String key = query.keyword == null ? "" : query.keyword.trim();
        final ArrayList<PoiItem> page = new ArrayList<>();
        if (!key.isEmpty()) {
            ArrayList<PoiItem> found = new ArrayList<>();
            for (String[] p : PlaceList.PLACES) {
                boolean text = p[1].contains(key) || p[5].contains(key) || p[4].contains(key) || p[3].contains(key);
                boolean inCity = query.city == null || query.city.isEmpty()
                        || p[3].contains(query.city) || query.city.contains(p[3]) || query.city.equals(p[8]) || query.city.equals(p[9]);
                boolean inBound = bound == null || bound.center == null || PlaceList.distanceMeters(bound.center.a(),
                        bound.center.b(), Double.parseDouble(p[6]), Double.parseDouble(p[7])) <= bound.radiusMeters;
                if (text && inCity && inBound) {
                    found.add(PlaceList.toPoi(p));
                }
            }
            int from = Math.min(query.pageNum * query.pageSize, found.size());
            page.addAll(found.subList(from, Math.min(from + query.pageSize, found.size())));
        }
        final int code = key.isEmpty() ? 1800 : 1000;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onPoiSearched(code == 1000 ? new PoiResult(query, page) : null, code);
                }
            }
        });
    }
}

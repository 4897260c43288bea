/*
 * Converts AMap location and reverse-geocode results into PoiItem objects and wraps them in
 * PoiWrapper. Each converter picks the first non-empty title from a list of fields, falling back
 * to a fixed placeholder. Any exception during conversion is logged and turns into a null result.
 */
package com.torleto.client.ui.location;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.torleto.client.entity.location.PoiWrapper;
import com.torleto.platform.tools.AppLogs;

import java.util.ArrayList;
import java.util.List;

public class PoiConverter {
    /**
     * Title order is h(), then o(), then r(), then the placeholder; the PoiItem gets d() as its
     * first argument, the fix's latitude and longitude, the title and b(). Null input returns
     * null; the result is not wrapped.
     */
    public static PoiItem fromLocation(AMapLocation aMapLocation) {
        if(aMapLocation == null)
            return null;
        PoiItem poiItem = null;
        try{
            String title = aMapLocation.h();
            if(TextUtils.isEmpty(title))
                title = aMapLocation.o();
            if(TextUtils.isEmpty(title))
                title = aMapLocation.r();
            if(TextUtils.isEmpty(title))
                title = "[位置]";
            poiItem = new PoiItem(aMapLocation.d(),
                    new LatLonPoint(aMapLocation.getLatitude(),
                            aMapLocation.getLongitude()),
                    title, aMapLocation.b());
            poiItem.a(aMapLocation.a());
            poiItem.b(aMapLocation.i());
            poiItem.c(aMapLocation.r());
            poiItem.d(aMapLocation.f());
            poiItem.e(aMapLocation.e());
            poiItem.k(aMapLocation.p());
        }catch(Exception e){
            AppLogs.logException(e);
            return null;
        }
        return poiItem;
    }

    /**
     * Title order is b(), then h(), then k(), then the placeholder; the point comes from the
     * query's c(). An empty c() list throws at get(0), and that result, like any other failure, is
     * logged and returns null.
     */
    public static PoiWrapper fromGeocodeResult(RegeocodeResult res) {
        if(res == null)
            return null;
        PoiItem poiItem = null;
        try {
            String title = res.getRegeocodeAddress().b();
            if(TextUtils.isEmpty(title))
                title = res.getRegeocodeAddress().h();
            if(TextUtils.isEmpty(title))
                title = res.getRegeocodeAddress().k();
            if(TextUtils.isEmpty(title))
                title = "[位置]";
            poiItem = new PoiItem(res.getRegeocodeAddress().b(), res.getRegeocodeQuery().c(),
                    title, res.getRegeocodeAddress().g());
            poiItem.a(res.getRegeocodeAddress().a());
            poiItem.b(res.getRegeocodeAddress().f());
            poiItem.c(res.getRegeocodeAddress().c().get(0).a());
            poiItem.d(res.getRegeocodeAddress().e());
            poiItem.e(res.getRegeocodeAddress().d());
            poiItem.k(res.getRegeocodeAddress().j());
        }
        catch (Exception e) {
            AppLogs.logException(e);
            return null;
        }
        // Each wrapper uses 0 as its first argument.
        return new PoiWrapper(0, poiItem);
    }

    /**
     * Keeps input order and wraps each item with 0; a null list throws at size().
     */
    public static ArrayList<PoiWrapper> wrapAll(List<PoiItem> poiItemList) {
        ArrayList<PoiWrapper> wrapped = new ArrayList<>(poiItemList.size());
        for(PoiItem item : poiItemList){
            PoiWrapper wrapItem = new PoiWrapper(0,item);
            wrapped.add(wrapItem);
        }

        return wrapped;
    }
}

package com.torleto.client.ui.location;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.d_2;
import com.torleto.client.l.location.PoiWrapper;
import com.torleto.platform.tools.AppLogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts AMap location and geocode results into PoiItem or PoiWrapper. Any failure is logged and
 * yields null, never a partial item.
 */
public class PoiConverter {
    public static PoiItem fromLocation(AMapLocation aMapLocation) {
        if(aMapLocation == null)
            return null;
        PoiItem poiItem = null;
        try{
            // The title falls back through three fields, then a fixed placeholder, so it is never
            // empty.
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
     * A null result or any exception gives null; success is wrapped with type 0.
     */
    public static PoiWrapper fromGeocodeResult(d_2 res) {
        if(res == null)
            return null;
        PoiItem poiItem = null;
        try {
            String title = res.a().b();
            if(TextUtils.isEmpty(title))
                title = res.a().h();
            if(TextUtils.isEmpty(title))
                title = res.a().k();
            if(TextUtils.isEmpty(title))
                title = "[位置]";
            poiItem = new PoiItem(res.a().b(), res.b().c(),
                    title, res.a().g());
            poiItem.a(res.a().a());
            poiItem.b(res.a().f());
            // An empty list throws here and is caught below, returning null.
            poiItem.c(res.a().c().get(0).a());
            poiItem.d(res.a().e());
            poiItem.e(res.a().d());
            poiItem.k(res.a().j());
        }
        catch (Exception e) {
            AppLogs.logException(e);
            return null;
        }
        return new PoiWrapper(0, poiItem);
    }

    /**
     * Wraps each item with type 0, keeping order; a null list throws.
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

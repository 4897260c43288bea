// Part of the map stand-in (no such class in the vendor SDK): the small list of places that the
// search and location stand-ins answer from, and the great-circle distance between two points.
package com.amap.api.services.core;

public final class PlaceList {
    /** id, name, province, city, district, street address, latitude, longitude, city code, area code. */
    public static final String[][] PLACES = {
            {"B000A1", "天安门广场", "北京市", "北京市", "东城区", "东长安街", "39.903179", "116.397755", "010", "110101"},
            {"B000A2", "北京西站", "北京市", "北京市", "丰台区", "莲花池东路118号", "39.894900", "116.321300", "010", "110106"},
            {"B000A3", "中关村", "北京市", "北京市", "海淀区", "中关村大街", "39.983400", "116.316600", "010", "110108"},
            {"B000B1", "外滩", "上海市", "上海市", "黄浦区", "中山东一路", "31.240000", "121.490000", "021", "310101"},
            {"B000B2", "人民广场", "上海市", "上海市", "黄浦区", "人民大道", "31.231700", "121.475000", "021", "310101"},
            {"B000B3", "陆家嘴", "上海市", "上海市", "浦东新区", "陆家嘴环路", "31.239700", "121.499700", "021", "310115"},
            {"B000C1", "广州塔", "广东省", "广州市", "海珠区", "阅江西路222号", "23.106400", "113.324500", "020", "440105"},
            {"B000C2", "广州火车站", "广东省", "广州市", "越秀区", "环市西路159号", "23.149600", "113.257000", "020", "440104"},
            {"B000D1", "深圳湾公园", "广东省", "深圳市", "南山区", "滨海大道", "22.507000", "113.944000", "0755", "440305"},
            {"B000D2", "深圳北站", "广东省", "深圳市", "龙华区", "致远中路", "22.609700", "114.029000", "0755", "440309"},
            {"B000E1", "西湖", "浙江省", "杭州市", "西湖区", "龙井路1号", "30.242900", "120.148000", "0571", "330106"},
            {"B000E2", "杭州东站", "浙江省", "杭州市", "上城区", "天城路1号", "30.290600", "120.212800", "0571", "330102"},
            {"B000F1", "春熙路", "四川省", "成都市", "锦江区", "春熙路", "30.657200", "104.080800", "028", "510104"},
            {"B000F2", "成都东站", "四川省", "成都市", "成华区", "邛崃山路333号", "30.629600", "104.141400", "028", "510108"},
    };

    private PlaceList() {
    }

    public static PoiItem toPoi(String[] p) {
        PoiItem item = new PoiItem(p[0], new LatLonPoint(Double.parseDouble(p[6]), Double.parseDouble(p[7])), p[1], p[5]);
        item.d(p[2]);
        item.b(p[3]);
        item.a(p[4]);
        item.e(p[8]);
        item.k(p[9]);
        return item;
    }

    /** The place nearest to the point, or null when the list is empty. */
    public static String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestKm = Double.MAX_VALUE;
        for (String[] p : PLACES) {
            double km = distanceMeters(lat, lon, Double.parseDouble(p[6]), Double.parseDouble(p[7]));
            if (km < bestKm) {
                bestKm = km;
                best = p;
            }
        }
        return best;
    }

    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
        double dLat = r2 - r1, dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(r1) * Math.cos(r2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}

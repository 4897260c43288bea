/*
 * Runs an AMap PoiSearch for the text typed into the search box and lists the results in a
 * RecyclerView. onCreate must call initViews, initList and initListeners in that order, because
 * the listeners use the views and the adapter that the first two create. Each edit builds a new
 * query in searchPoi. The shared search listener refills poiItems, which the adapter also holds,
 * and a tap on a row ends the activity with that item. A location restored in onResume narrows the
 * search around it.
 */
package com.torleto.client.ui.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.json.JsonUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.torleto.client.R;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.entity.location.PoiWrapper;
import com.torleto.client.ui.location.PoiCallback;
import com.torleto.client.ui.RecyclerViewDividers;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.ui.adapter.map.SearchAddressAdapter;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.platform.tools.AppLogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyword place search. Every edit of the input starts a new PoiSearch. Tapping a result returns
 * its item under the key "" (what the chat and topic pages read) and "poiItem" (what the feed's
 * publish page reads) with RESULT_OK.
 */
public class MapLocationSearch extends BaseActivity {
    /**
     * Stays null until onResume restores the last stored location. While it is null, searches run
     * with an empty city and no bound.
     */
    public AMapLocation currentLocation; 
    private EditText searchInput;
    private ImageView backButton;
    private RecyclerView resultList;
    /**
     * Single list shared with the adapter; results are cleared and refilled in place rather than
     * replaced.
     */
    private List<PoiItem> poiItems;

    private SearchAddressAdapter addressAdapter;
    private PoiSearch poiSearch;
    /**
     * Query of the most recent search, which the result callback compares against.
     */
    private PoiSearch.Query poiQuery;

    private View.OnClickListener backClickListener;
    private PoiSearch.OnPoiSearchListener poiSearchListener;
    private PoiCallback addressSelectListener;
    private void initList()
    {
        poiItems = new ArrayList<>();
        addressAdapter = new SearchAddressAdapter(this, poiItems);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(addressAdapter);
    }
    private void initListeners()
    {
        backClickListener =new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.back_btn) {
                    MapLocationSearch.this.finish();
                }
            }
        };
        backButton.setOnClickListener(backClickListener);

        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Emptying the box clears the list at once instead of searching.
                    if (s.length() == 0) {
                        poiItems.clear();
                        addressAdapter.setResults(poiItems, "");
                    } else {
                        // With a restored location, its e() value is passed as the city, and its
                        // coordinates become the search center.
                        if (currentLocation != null) {
                            searchPoi(s.toString(), currentLocation.e(),
                                    new LatLonPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
                        } else {
                            searchPoi(s.toString(),"",null);
                        }

                    }
                }
            }
        });

        addressSelectListener = new PoiCallback() {
            @Override
            public void onPoiResult(PoiWrapper poi) {
                // A null wrapper is ignored, and the screen stays open.
                if(poi != null){
                    Intent intent = new Intent();
                    intent.putExtra("" ,poi.getItem());
                    intent.putExtra("poiItem", poi.getItem());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        };
        addressAdapter.setOnPoiClickListener(addressSelectListener);

        poiSearchListener = new PoiSearch.OnPoiSearchListener()
        {
            @Override
            public void onPoiSearched(PoiResult searchResult, int resultCode)
            {
                // 1000: search succeeded
                if (resultCode == 1000) {
                    // A response is shown only if c() equals poiQuery as it stands when the
                    // callback runs. Because every edit assigns a new poiQuery, a response that
                    // matches an earlier one is dropped.
                    if (searchResult != null && searchResult.c() != null && searchResult.c().equals(poiQuery)) {
                        if (poiItems != null) {
                            poiItems.clear();
                        }
                        poiItems.addAll(searchResult.b());
                        if (addressAdapter != null) {
                            // The trimmed input goes to the adapter with the results, and the list
                            // scrolls back to the top.
                            addressAdapter.setResults(poiItems, searchInput.getText().toString().trim());
                            resultList.smoothScrollToPosition(0);
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rCode)
            {
            }
        };
    }
    private void initViews()
    {
        backButton = findViewById(R.id.back_btn);
        searchInput = findViewById(R.id.edit);
        resultList = findViewById(R.id.location_search);
        RecyclerViewDividers.addDivider(resultList, true);

    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDefaultColor(this);
        setContentView(R.layout.search_location);

        initViews();
        initList();
        initListeners();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(poiSearch!= null)
        {
            poiSearch = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A location is restored only when none is set, so one already held is kept across
        // resumes. A parse failure is logged and leaves the field null.
        if(currentLocation == null)
        {
            String locationInfo = AppPreferences.getString("locationInfo","");//最近成功的定位信息
            if(!TextUtils.isEmpty(locationInfo)) {
                try { 
                   currentLocation = JsonUtils.fromJson(locationInfo,AMapLocation.class);
                }
                catch (Exception e){
                    AppLogs.logException(e);
                }
            }
        }
    }

    protected void searchPoi(final String key, String city,LatLonPoint searchLocation) {
        // Every call builds a fresh query and PoiSearch. The query is stored in poiQuery before
        // the search runs so that the callback can match the response against it.
        poiQuery = new PoiSearch.Query(key, "",city );
        poiQuery.b(20);
        poiQuery.a(0);
        poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(poiSearchListener);
        // A bound of 10000 around the location is set only when a location was given. Otherwise
        // only the query's city argument applies.
        if(searchLocation != null)
        {
            poiSearch.setBound(new PoiSearch.SearchBound(searchLocation, 10000, true));
        }
        poiSearch.a();
    }
}

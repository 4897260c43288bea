/*
 * Lets the user drill down a region tree from CityDao, starting at the provinces, and returns the
 * chosen path to the caller. Each tap pushes the tapped entry on pathStack and loads that entry's
 * children into the shared CityAdapter. When an entry has no children, or the depth limit from the
 * intent is reached, the path is packed into a result intent and the activity finishes. The back
 * key pops pathStack and reloads the level above, so pathStack, level and the adapter's list must
 * change together.
 */
package com.torleto.client.ui.activity.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.list.RangeFilter;
import com.torleto.client.storage.CityDao;

import java.util.ArrayList;
import java.util.List;

public class CitySelect extends Activity
{
    /**
     * Entries chosen so far, from the top level down; the last one is the parent whose children
     * are listed. While browsing, level equals its size plus one.
     */
    ArrayList<RangeFilter> pathStack = new ArrayList<>();
    private TextView titleView;
    private ListView cityListView;
    private int itemTextIds[] = new int[] { R.id.text_1 };
    private List<RangeFilter> cities;
    private CityAdapter adapter;

    /**
     * Maximum depth from the "path" extra; 0 means no limit. With 2, tapping a province loads its
     * children (level 1 < 2, level becomes 2), and tapping one of those then returns the two-entry
     * path instead of going deeper.
     */
    private int pathLimit = 0;
    private boolean selectLeafOnly = false;
    /**
     * Depth of the list on screen, 1 for the provinces. Only a forward load that found children
     * raises it, and only the back key lowers it.
     */
    private int level = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.space_city_select);
        ArrayList<String> ids = getIntent().getStringArrayListExtra("idPath");
        pathLimit = getIntent().getIntExtra("path", 0);
        selectLeafOnly = getIntent().getBooleanExtra("ty", false);
        boolean selectLeafAnywhere = getIntent().getBooleanExtra("area", false);

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With entries on the stack, back moves up one level instead of closing. Level drops
            // first so that it matches the stack again after the pop.
            if (pathStack.size() > 0) {
                level--;
                pathStack.remove(pathStack.size() - 1); // 删除末尾
                if (pathStack.size() > 0) {
                    long parentId = pathStack.get(pathStack.size() - 1).id;
                    // Reloads the children of the entry now on top. A backward load always
                    // passes the limit check in loadChildren.
                    loadChildren(parentId, false);
                }
                else { // 什么都没有选，显示全部
                    showRootCities();
                }
                return true;
            }
            else {
                // Back on the top level closes the screen with no result set, and the key still
                // goes on to the default handling.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void showRootCities()
    {
        if (cities != null) {
            cities.clear();
        }
        titleView.setText(R.string.select_city);
        cities = CityDao.listProvinces();
        adapter.setCities(cities);
        adapter.notifyDataSetChanged();
    }

    public void initViews()
    {
        titleView = (TextView) findViewById(R.id.edit);
        cities = CityDao.listProvinces();
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        cityListView = (ListView) findViewById(R.id.city_list);
        // The adapter keeps its own reference to the list, so every later swap goes through
        // setCities followed by notifyDataSetChanged.
        adapter = new CityAdapter(this, cities, R.layout.space_city_list_item, itemTextIds);
        cityListView.setAdapter(adapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                RangeFilter city = adapter.getCity(position);
                if (city != null) {
                    // The leaf shortcut applies only on the first level. Deeper leaves, and any
                    // leaf when the flag is off, go through loadChildren, which also returns the
                    // path when no children are found.
                    if (selectLeafOnly && level == 1) { // 此处：只能一级写死
                        if (city.isLeaf) // 已经是叶子节点
                        {
                            // The leaf is pushed before the result is built so that it ends the
                            // returned path.
                            pathStack.add(city);
                            Intent data = new Intent();
                            fillResultIntent(data);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                            return;
                        }
                    }
                    pathStack.add(city);
                    loadChildren(city.id, true);
                }
            }
        });
    }

    /**
     * Callers push the tapped entry before a forward call, so that entry is part of any path
     * returned from here.
     */
    private void loadChildren(long parentId, boolean forward)
    {
        // 校验定位层级
        if (!forward || pathLimit == 0 || pathLimit > 0 && level < pathLimit) {
            titleView.setText(R.string.select_area);
            ArrayList<RangeFilter> sub = new ArrayList<>();
            List<RangeFilter> _cities = CityDao.listChildren(String.valueOf(parentId));
            if (_cities != null && _cities.size() > 0) {
                // A backward reload keeps the level the back key already set.
                if (forward)
                    level++;
                if (cities != null) {
                    cities.clear();
                }
                cities = _cities;
                adapter.setCities(cities);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // 无子分类，则直接设置，并返回
        {
            // This block is also reached when the limit check fails, even if the entry has
            // children.
            Intent data = new Intent();
            fillResultIntent(data);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Packs pathStack into the result. "city" joins the names with "-", "id" is the last entry's
     * id and "idPath" lists every id as a string. For names A then B with ids 3 and 7, this gives
     * "A-B", 7 and ["3","7"]. An empty stack gives "", 0 and an empty list.
     */
    private boolean fillResultIntent(Intent data)
    {
        StringBuilder sb = new StringBuilder();
        ArrayList<String> ids = new ArrayList<String>(pathStack.size());
        long i = 0;
        for (int j = 0; j < pathStack.size(); j++) {
            RangeFilter r = pathStack.get(j);
            if (sb.length() > 0) {
                sb.append("-");
            }
            sb.append(r.name);
            i = r.id;
            ids.add(String.valueOf(i));
        }
        data.putExtra("city", sb.toString());
        data.putExtra("id", i);
        data.putStringArrayListExtra("idPath", ids);
        sb.setLength(0);
        return true;
    }

    private class CityAdapter extends BaseAdapter
    {
        private Context context;

        private List<RangeFilter> cities;

        private int itemLayoutId;

        private int textViewIds[];

        private ViewHolder holder;

        private LayoutInflater inflater;

        public CityAdapter(Context context, List<RangeFilter> cities, int itemLayoutId, int textViewIds[])
        {
            this.context = context;
            this.cities = cities;
            this.itemLayoutId = itemLayoutId;
            this.textViewIds = textViewIds;
        }

        /**
         * @param cities the cities to set
         */
        public void setCities(List<RangeFilter> cities)
        {
            this.cities = cities;
        }

        @Override
        public int getCount()
        {
            return cities.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Out-of-range positions yield null, which getCity passes on and the click and bind
            // code skip.
            if (position > -1 && position < cities.size())
                return cities.get(position);
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            // Returns the position, not the entry's id; getView keeps the id as the name view's
            // tag.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // New rows are inflated and store a ViewHolder in their tag, and recycled rows reuse
            // it, so findViewById is not run on each bind.
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(itemLayoutId, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(textViewIds[0]);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            RangeFilter city = getCity(position);
            if (city != null) {
                holder.nameView.setText(city.name);
                holder.nameView.setTag(city.id);
            }
            return convertView;
        }

        public RangeFilter getCity(int position)
        {
            Object obj = getItem(position);
            if (obj != null)
                return (RangeFilter) obj;
            return null;
        }
    }

    private class ViewHolder
    {
        private TextView nameView;
    }
}

/*
 * Shows PoiItem search results in a RecyclerView, using the item_address layout. setResults
 * replaces the list and the search keyword, then rebinds every row. In each title, the first
 * occurrence of the keyword is shown highlighted. Tapping a row wraps its PoiItem in a PoiWrapper
 * and passes it to the PoiCallback.
 */
package com.torleto.client.ui.adapter.map;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.torleto.client.R;
import com.torleto.client.entity.location.PoiWrapper;
import com.torleto.client.ui.location.PoiCallback;
import com.torleto.platform.tools.AppLogs;

import java.util.List;

/**
 * 搜索地址结果的适配器
 */
public class SearchAddressAdapter extends RecyclerView.Adapter<SearchAddressAdapter.SearchAddressItemHolder> {
    private Context context;
    private List<PoiItem> poiItems;
    /**
     * An empty or null keyword turns highlighting off, because TextUtils.isEmpty is true for both.
     */
    private String keyword = "";
    private PoiCallback listener;

    public SearchAddressAdapter(Context context, List<PoiItem> poiItems) {
        this.context = context;
        this.poiItems = poiItems;
    }

    @Override
    public int getItemCount() {
        return poiItems == null ? 0 : poiItems.size();
    }

    /**
     * The keyword is stored before the rebind so that each bound row uses it.
     */
    public void setResults(List<PoiItem> addrItems, String keyword) {
        this.keyword = keyword;
        this.poiItems = addrItems;
        notifyDataSetChanged();
    }

    @Override
    public SearchAddressItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchAddressItemHolder(LayoutInflater.from(context).inflate(R.layout.item_address, parent, false));
    }

    public void setOnPoiClickListener(PoiCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SearchAddressItemHolder holder, int position) {
        // The click handler casts this tag back to int to find the tapped item.
        holder.itemView.setTag(position);
        PoiItem item = poiItems.get(position);
        String title = item.f();
        if (TextUtils.isEmpty(keyword)) {
            holder.titleView.setText(title);
        } else {
            try {
                // contains is case-sensitive, so a keyword that differs only in case is shown
                // without highlighting.
                if (title != null && title.contains(keyword)) {
                    // Only the first match is highlighted. For example, with the title "Park Road
                    // Park" and the keyword "Park", si is 0 and len is 4, so the first four
                    // characters are colored and the remaining " Road Park" is left plain.
                    int si = title.indexOf(keyword);
                    int len = keyword.length();
                    // highlight the matched keyword; the text parts are escaped before building the HTML
                    String s = TextUtils.htmlEncode(title.substring(0, si)) + "<font color=#19ad19>" + TextUtils.htmlEncode(title.substring(si, si + len)) + "</font>" + TextUtils.htmlEncode(title.substring(si + len, title.length()));
                    holder.titleView.setText(Html.fromHtml(s));
                } else {
                    holder.titleView.setText(title);
                }
            } catch (Exception e) {
                // If anything goes wrong while building the highlighted text, the error is logged
                // and the plain title is shown instead.
                AppLogs.logException(e);
                holder.titleView.setText(title);
            }
        }
        // The four values are joined with no separator, and any null among them is added as the
        // text "null".
        holder.subtitleView.setText(item.d() + item.b() + item.a() + item.e());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickedPosition = (int) v.getTag();
                if (listener != null) {
                    // The tapped item is wrapped with 0 as the first constructor argument.
                    listener.onPoiResult(new PoiWrapper(0, poiItems.get(clickedPosition)));
                }
            }
        });
    }

    /**
     * Holds only the title and subtitle views, because search rows show no check icons.
     */
    static class SearchAddressItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;

        public SearchAddressItemHolder(View rootView) {
            super(rootView);
            titleView = rootView.findViewById(R.id.title);
            subtitleView = rootView.findViewById(R.id.subTitle);
        }
    }
}

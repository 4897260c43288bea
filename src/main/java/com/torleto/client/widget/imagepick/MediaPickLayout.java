/*
 * Shows a swipeable pager of media attachments with a retry hint and an action button, in one of
 * three models: 0 shows the given list, 1 pulls 20 more items from a DataSource whenever the user
 * reaches either end, and 2 reports an endless count and wraps positions onto the list. Page
 * changes flow from the pager listener into onItemSelected, which may grow the list and then
 * starts an ImageDownloadTask for an item whose file is missing. The adapter built in bindAdapter
 * reads this layout's items and currentPosition, so both are shared state. Set the model, data
 * source and request objects before setCurrentRequestItem, then call bindAdapter.
 */
package com.torleto.client.widget.imagepick;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torleto.client.R;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.widget.SlidingViewPager;
import com.torleto.client.widget.imagepick.adapter.MediaPickAdapter;
import com.torleto.platform.libs.Media.MediaFileUtil;

import app.callback.CodeCallback;

import java.util.ArrayList;
import java.util.List;

public class MediaPickLayout extends LinearLayout{

		public interface DataSource {
			List<MediaAttachment> loadPrevious(Object moment, int count);
			List<MediaAttachment> loadNext(Object moment, int count);
		}
		SlidingViewPager pager;
		TextView hintView;
		ImageView actionButton;
		List<MediaAttachment> items = new ArrayList<>(1);
		int model = 0;//0 viewOnly，1：view+loadmore；2：infinity mode
		/**
		 * Index of the shown page, -1 until one is chosen; prependItems adds the number of
		 * inserted items so it still points at the same attachment.
		 */
		int currentPosition = -1;
		Object prevRequestData = null;
		Object nextRequestData = null;
		DataSource dataSource = null;
		MediaPickAdapter adapter;
		CodeCallback	listener = null;
		Context context;
		ImageDownloadTask	loadTask = null;
		boolean	showBottomButton = true;
		public MediaPickLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);

			this.context = context;
			initViews();
		}
		public MediaPickLayout(Context context, AttributeSet attrs) {
			super(context, attrs);

			this.context = context;
			initViews();
		}
		public void setRequestData(Object request, boolean next) {
			if(next)
				this.nextRequestData = request;
			else
				prevRequestData = request;
		}
		public MediaPickLayout(Context context) {
			super(context);

			this.context = context;
			initViews();
		}
	public MediaAttachment getLoadedItem(int position) {
		if(items != null && position >= 0 && position < items.size())
			return items.get(position);

		return null;
	}
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				onItemSelected(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		};
		
		void onItemSelected(int position) {
			//0 viewOnly，1：view+loadmore；2：infinity mode
			if(model == 1) {
				// When moving left with nothing loaded before the new page, currentPosition is set
				// first so prependItems can shift it, and position then takes the shifted value.
				// Example: landing on 0 and receiving 20 earlier items moves both to 20. An empty
				// result turns off left swiping.
				if(currentPosition > position) {
					boolean decode = true;
					MediaAttachment item = getLoadedItem(position - 1);
					if(item == null) {
						currentPosition = position;
						decode = prependItems(false);
						position = currentPosition;
						if(!decode) {
							pager.setLeftScrollble(false);
						}
					}
				}else if(currentPosition < position) {
					// Moving right onto the last loaded page asks for more; an empty result turns
					// off right swiping.
					MediaAttachment item = getLoadedItem(position + 1);
					if(item == null) {
						currentPosition = position;
						if(!appendItems()) {
							pager.setRightScrollble(false);
						}
						
					}
				}
			}
			currentPosition = position;
			
			MediaAttachment attachment = getLoadedItem(position);
	    	
			hintView.setVisibility(GONE);
			// A download starts only when the file is not on disk and the item is not marked
			// selected; onPostExecute sets selected whatever the result, so a finished attempt is
			// not repeated by later selections.
			if(attachment != null && !MediaFileUtil.fileExists(attachment.filePath) 
					&& !attachment.selected) {
				loadTask = new ImageDownloadTask(context, attachment) {
					@Override
					protected void onPostExecute(String result) {
						
						attachment.selected = true;
						if(TextUtils.isEmpty(result)) {
							MediaAttachment item = getLoadedItem(currentPosition);
							// The hint or refresh applies only if the user is still on this
							// attachment, compared by hashCode, because the result can arrive
							// after further swipes.
							if(item != null && attachment.hashCode() == item.hashCode())
								showHint();
						}else {
							attachment.filePath = result;
							MediaAttachment item = getLoadedItem(currentPosition);
							if(item != null && attachment.hashCode() == item.hashCode())
								adapter.notifyDataSetChanged();
						}
					}
				};
				loadTask.execute();
			}
			
			// Turns swiping back on where an earlier empty load turned it off, once the current
			// page is away from that edge.
			if(model == 1) {
				if(currentPosition != 0) {
					if(!pager.isLeftScrollable()) {
						pager.setLeftScrollble(true);
					}
				}
				if(!pager.isRightScrollable() && currentPosition < getCount() - 1) {
					pager.setRightScrollble(true);
				}
			}
		}
		
		void initViews() {
			LayoutInflater inflater =(LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.layout_imagepick, this, true);
			
			pager = (SlidingViewPager) findViewById(R.id.pager_view);
			hintView = (TextView) findViewById(R.id.hint_view);
			actionButton = (ImageView) findViewById(R.id.action_button);
			OnClickListener clickListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// One listener serves both views: the action button reports code 0 with this
					// layout to the callback, and tapping the hint cancels the download and
					// redraws the pages; since selected is already true, the adapter then loads
					// the full URL.
					switch(v.getId()) {
					case R.id.action_button:{
						if(listener != null) {
							listener.onCode(0, MediaPickLayout.this);
						}
					}break;
					case R.id.hint_view:{
						if(loadTask != null)
							loadTask.cancel(true);
						adapter.notifyDataSetChanged();
						hintView.setVisibility(GONE);
					}
					}
				}
			};
			actionButton.setOnClickListener(clickListener);
			hintView.setOnClickListener(clickListener);
		}
		boolean appendItems(){
			// Asks the data source, which must already be set, for 20 items after the loaded ones;
			// the result tells callers whether to allow right swiping.
			List<MediaAttachment> items = dataSource.loadNext(nextRequestData, 20);
			if(items != null && items.size() > 0) {
				this.items.addAll(items);
				if(adapter != null)
					adapter.notifyDataSetChanged();
				return true;
			}
			
			return false;
		}
		boolean prependItems(boolean requestDataChanged) {
			List<MediaAttachment> items = dataSource.loadPrevious(prevRequestData, 20);
			if(items != null && items.size() > 0) {
				this.items.addAll(0, items);
				currentPosition += items.size();
				// The listener is removed before moving the pager to the shifted index so
				// setCurrentItem does not re-enter onItemSelected. With requestDataChanged true,
				// as from setCurrentRequestItem, nothing is refreshed or moved here and the
				// listener stays off until bindAdapter adds it back.
				pager.removeOnPageChangeListener(pageChangeListener);
				if(!requestDataChanged) {
					if(adapter != null)
						adapter.notifyDataSetChanged();
					pager.setCurrentItem(currentPosition);
					pager.addOnPageChangeListener(pageChangeListener);
				}
				
				return true;
			}
			
			return false;
		}
		public void setModel(int model) {
			this.model = model;
		}
		public void bindAdapter() {
			// The first call builds the adapter, which needs no refresh; later calls treat the
			// data as changed and refresh it. A stored currentPosition is then applied and the
			// page listener attached.
			boolean requestDataChanged = true;
			if(adapter == null){
				requestDataChanged = false;
				adapter = new MediaPickAdapter(context) {

					@Override
					public int getCount() {

						// Models 0 and 2 use the layout's getCount, so model 2 reports
						// Integer.MAX_VALUE; model 1 uses the loaded list size, and a null list
						// gives 0.
						switch(getModel()) {
						case 0:
						case 2:
							return MediaPickLayout.this.getCount();
						case 1:
							if(items != null) {
								return items.size();
							}
						}

						return 0;
					}

					@Override
					public MediaAttachment getItem(int position) {
						MediaAttachment attachment = null;
						switch(getModel()) {
							case 1:{
								// In model 1 a request for an unloaded page on either side of
								// currentPosition triggers a prepend or append, and swiping that
								// way is enabled or disabled by whether data came back.
								if(dataSource != null){
									if(currentPosition == position)
										attachment = getLoadedItem(position);
									else if(currentPosition > position){
										attachment = getLoadedItem(position);
										if(attachment == null){
											if(!prependItems(false)){
												pager.setLeftScrollble(false);
											}else{
												pager.setLeftScrollble(true);
											}
										}else{
											pager.setLeftScrollble(true);
										}
									}else{
										attachment = getLoadedItem(position);
										if(attachment == null){
											if(!appendItems())
												pager.setRightScrollble(false);
											else
												pager.setRightScrollble(true);
										}else{
											pager.setRightScrollble(true);
										}
									}
								}
							}break;
							case 2:
								// Wraps the pager's large index onto the list, so with 3 items
								// position 7 maps to 7 % 3 = 1; the negative check covers a
								// negative index.
								if(items != null && items.size() > 0) {
									position = position % items.size();
									if(position < 0)
										position += items.size();
								}
								attachment = getLoadedItem(position);
								break;
							default:{
								attachment = getLoadedItem(position);
							}break;
						}
						return attachment;
					}
					
				};
				pager.setAdapter(adapter);
			}
			if(requestDataChanged)
				adapter.notifyDataSetChanged();
			if(currentPosition != -1)
				pager.setCurrentItem(currentPosition);
			pager.addOnPageChangeListener(pageChangeListener);
			setVisibility(VISIBLE);
		}
		public void setCurrentItemRequestDataObj(Object moment) {
			prevRequestData = moment;
			nextRequestData = moment;
		}
		
		void showHint() {
			if(showBottomButton) {
				hintView.setText(R.string.hint_tap_retry);
				hintView.setVisibility(VISIBLE);
			}
		}
		/**
		 * Replaces the list with this one item, then loads earlier and later neighbours;
		 * prependItems runs with true so it neither refreshes nor moves the pager, leaving the
		 * listener off until bindAdapter. Needs the data source and a non-null list.
		 */
		public void setCurrentRequestItem(MediaAttachment item) {
			pager.removeOnPageChangeListener(pageChangeListener);
			items.clear();
			items.add(item);
			currentPosition = 0;
			prependItems(true);
			appendItems();
			onItemSelected(currentPosition);
			
		}
		public void setItems(List<MediaAttachment> items) {
			this.items = items;
		}
		public CodeCallback getListener() {
			return listener;
		}
		public void setListener(CodeCallback listener){
			this.listener = listener;
		}
	public void setCurrentItem(int position) {
		if(adapter != null){
			pager.setCurrentItem(position);
		}else
			currentPosition = position;
	}
		public void setShowBottomBtn(boolean value){
			showBottomButton = value;
		}
		/**
		 * Hides the layout and, once an adapter exists, empties the list, resets currentPosition
		 * to -1 and detaches the page listener until the next bindAdapter.
		 */
		public void reset() {
			setVisibility(GONE);
			if(adapter != null){
				pager.removeOnPageChangeListener(pageChangeListener);
				items.clear();
				currentPosition = -1;
				adapter.notifyDataSetChanged();
			}
			
			System.gc();
		}
		public void setDataSource(DataSource source) {
			dataSource = source;
		}
		public int getCount() {
			if(model == 2)
				return Integer.MAX_VALUE;
			else if(items == null)
				return 0;
			else
				return items.size();
		}
		public int getModel() {
			return model;
		}
	/**
	 * items stays null until setItems is called. getLoadedItem and getCount treat null as empty.
	 */
	public void clearItems() {
		if(pager != null)
			pager.removeAllViews();
		if(items != null) {
			if(items.size() > 0)
				items.clear();
			items = null;
		}
	}
}

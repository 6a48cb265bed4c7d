/*
 * Shows a news feed: a ViewPager of featured items above an endless-scroll ListView of all items,
 * both filled from QeonNewsStanza packets that arrive through EventBus. onCreateView subscribes,
 * binds both adapters to the static lists and asks NewsHelper for the first page. Each packet goes
 * through onEvent into filterNews, which merges and dedupes the items, rebuilds the featured
 * subset and starts a timer that advances the pager. A page of exactly 10 items records a date
 * cursor so the scroll listener can ask for the next page. The static dialogFilter saves the
 * chosen filters, clears both lists and asks for a filtered list, whose reply comes back through
 * onEvent. Lists, adapters and filter state are static, so every instance shares them.
 */
package com.valrabex.chat.alpha.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.NewsDetailActivity;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.adapter.ListNewsAdapter;
import com.valrabex.chat.alpha.adapter.ViewPagerNewsAdapter;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.helper.NewsHelper;
import com.valrabex.chat.alpha.util.EndlessScrollListener;
import com.valrabex.chat.alpha.view.RobotoTextView;
import com.calmevio.qeon.packet.QeonNewsStanza;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Timer;
import java.util.TimerTask;

public class NewsListFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	ListView listView;
	LinearLayout empty, loading;
	ProgressBar loadingNews;
	ViewPager viewPager;
	View footerView;
	CirclePageIndicator mIndicator;
	static ListNewsAdapter newsAdapter;
	static ViewPagerNewsAdapter adapter;
	/**
	 * lastDate and createdDate are the paging cursor: doLoadMore copies them from the last item of
	 * a full page, and onLoadMore sends them with the next request.
	 */
	String articleId, lastDate, createdDate, shortDesc;
	
	/**
	 * Assigned only in onCreateView and read by dialogFilter without a null check, so the dialog
	 * needs a view of this fragment to have been created first.
	 */
	static SharedPreferences filter;
	static SharedPreferences.Editor editor;
	
	/**
	 * Holds the ids chosen in the filter dialog. It stays null until Apply is pressed, and
	 * onLoadMore uses that to choose between the unfiltered and the filtered request.
	 */
	static String[] stringArray;
	int currentPage = 0; 
	int NUM_PAGES = 0; 
	/**
	 * handler also marks whether the auto-advance timer exists: filterFeatured creates the timer
	 * only while it is null, and onDestroyView resets it to null.
	 */
	Handler handler; 
	Runnable Update; 
	Timer swipeTimer;
	/**
	 * Set to true when a packet holds any count other than 10, which stops onLoadMore from sending
	 * more requests.
	 */
	boolean isFinish;
	
	/**
	 * newsListItem backs the ListView and featuredNewsListItem backs the pager. Both are cleared
	 * in onDestroyView and in dialogFilter.
	 */
	public static ArrayList<QeonNewsStanza.Item> newsListItem = new ArrayList<QeonNewsStanza.Item>();
	static ArrayList<QeonNewsStanza.Item> featuredNewsListItem = new ArrayList<QeonNewsStanza.Item>();

	/**
	 * EventBus hands every posted object to this method; only QeonNewsStanza is handled, and its
	 * view work runs inside runOnUiThread.
	 */
	public void onEvent(Object obj) {
		if (obj instanceof QeonNewsStanza) {
			getActivity().runOnUiThread(new Runnable() {
				
				public void run() {
					QeonNewsStanza packet = ((QeonNewsStanza) obj);
					final ArrayList<QeonNewsStanza.Item> newsList = packet.getListItem();
					loading.setVisibility(View.GONE);
					// The empty layout is shown only when both the new page and the list already
					// held are empty. For example, a reply with 0 items after 20 loaded items
					// keeps the pager showing.
					if (newsList.size() > 0 || newsListItem.size() > 0) {
						empty.setVisibility(View.GONE);
						viewPager.setVisibility(View.VISIBLE);
                        mIndicator.setVisibility(View.VISIBLE);
					} else {
						empty.setVisibility(View.VISIBLE);
						viewPager.setVisibility(View.GONE);
                        mIndicator.setVisibility(View.GONE);
					}
					filterNews(newsList);
					// Exactly 10 items counts as a full page. For example, a 10-item reply sets
					// the cursor and keeps paging on, while a 7-item reply sets isFinish.
					if(newsList.size()==10){
						doLoadMore(newsList);
						isFinish=false;
					}else{
						isFinish=true;
					}
									
					// On KITKAT and newer, the loading footer is taken off the list once the
					// packet has been handled.
					if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
						listView.removeFooterView(footerView);
					}
					
				}
			});
		}
	}
	
	/**
	 * Unsubscribing stops packets from reaching a fragment whose views are gone. Clearing the
	 * shared lists means a recreated view starts empty instead of adding to old items.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		// handler is set together with swipeTimer in filterFeatured, so it is non-null here.
		// Nulling it lets the next filterFeatured start a fresh timer.
		if(swipeTimer!=null){
			swipeTimer.cancel();
			handler.removeCallbacks(Update);
			swipeTimer=null;
			handler=null;
		}
		if(newsListItem!=null && newsListItem.size() > 0){
			newsListItem.clear();
		}
		if(featuredNewsListItem!=null && featuredNewsListItem.size() > 0){
			featuredNewsListItem.clear();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.newslist, container, false);
        // Subscribing before the NewsHelper.getNewsList request below means the fragment is
        // already listening when the reply is posted.
        EventBus.getDefault().register(this);

        filter = getActivity().getSharedPreferences("NEWS_FILTER", Context.MODE_PRIVATE);
        empty=(LinearLayout)rootView.findViewById(R.id.emptylayout);
        loading=(LinearLayout)rootView.findViewById(R.id.loadinglayout);
        loadingNews=(ProgressBar)rootView.findViewById(R.id.loading_news);
        viewPager = (ViewPager)rootView.findViewById(R.id.pager);
        listView=(ListView)rootView.findViewById(R.id.news_list);
        mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(
        		    
        		    Context.LAYOUT_INFLATER_SERVICE);
        		footerView = inflater2.inflate(R.layout.footerview_loadmore, null, false);       
        
        // A new list replaces the static one, and the ListNewsAdapter built below is bound to this
        // instance, so filterNews and the adapter share it.
        newsListItem = new ArrayList<QeonNewsStanza.Item>();
        NewsHelper.getNewsList();
        adapter = new ViewPagerNewsAdapter(
                (QeonChatActivity)getActivity(), featuredNewsListItem);
        newsAdapter = new ListNewsAdapter(
                (QeonChatActivity) getActivity(), newsListItem);

        loadingNews.setIndeterminate(true);
        loadingNews.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loadingprogressdialogqeon));
        
        empty.setVisibility(View.GONE);
        // The loading layout stays up until the first packet arrives and onEvent hides it.
        loading.setVisibility(View.VISIBLE);

        viewPager.setAdapter(adapter);
        listView.setAdapter(newsAdapter);
        mIndicator.setViewPager(viewPager);

        listView.setOnItemClickListener(this);
        // onLoadMore asks for the next page only when doLoadMore has set a cursor and isFinish is
        // false. The filtered request is used once stringArray has been set.
        listView.setOnScrollListener(new EndlessScrollListener() {
	    	 @Override
			   public void onfirstVisibleItem(int firstVisibleItem) {
	    	}
	    	 
	         @Override
			   public void onLoadMore(int page, int totalItemsCount) {
	        	 if(lastDate != null && createdDate != null){
	        		 	if(stringArray != null){
	        		 		if(!isFinish){
	        		 			// Arrays.asList(...).toString() formats the ids as a bracketed
	        		 			// list. For example, {"12","2"} becomes "[12, 2]".
	        		 			NewsHelper.GetNewsLoadMoreWithFilter(Arrays.asList(stringArray).toString(),lastDate,createdDate);
	        		 		}
	        		 	}else{
	        		 		if(!isFinish){
	        		 			NewsHelper.GetNewsLoadMore(lastDate, createdDate);
	        		 		}
	        		 	}
	        		}
	         }
	      });
        return rootView;
    }
	
	/**
	 * Appends the page and then rebuilds the list through a LinkedHashSet, which keeps first
	 * occurrences in order. For example, [A,B] plus [B,C] gives [A,B,C]. Duplicates are found
	 * through the equals and hashCode of Item.
	 */
	public void filterNews(ArrayList<QeonNewsStanza.Item> ListItem){

		newsListItem.addAll(ListItem);
		LinkedHashSet<QeonNewsStanza.Item> hs = new LinkedHashSet<QeonNewsStanza.Item>();
		hs.addAll(newsListItem);
		newsListItem.clear();
		newsListItem.addAll(hs);
		//avoid duplicate 
		
		filterFeatured(newsListItem);	
		newsAdapter.notifyDataSetChanged();
		
	}		
		
	/**
	 * Adds every featured item of ListItem to featuredNewsListItem and dedupes it. It then sets
	 * NUM_PAGES to the featured count and starts the pager timer on the first call after the view
	 * is created.
	 */
	public void filterFeatured(ArrayList<QeonNewsStanza.Item> ListItem){	
		
		LinkedHashSet<QeonNewsStanza.Item> hs = new LinkedHashSet<QeonNewsStanza.Item>();
		for (QeonNewsStanza.Item item : ListItem) {
			 if (item.getIs_featured()) {
				 featuredNewsListItem.add(item);
				 // retainAll removes any featured entry that is not also in ListItem.
				 featuredNewsListItem.retainAll(ListItem);
				
			 }
		}
		hs.addAll(featuredNewsListItem);
		featuredNewsListItem.clear();
		featuredNewsListItem.addAll(hs);

		adapter.notifyDataSetChanged();
		NUM_PAGES=featuredNewsListItem.size(); 	

		// auto-advance the featured pager every 5 seconds
		if(handler==null){
			handler = new Handler(); 
			
			swipeTimer = new Timer(); 
			Update = new Runnable() { 
				public void run() { 
					// With NUM_PAGES 3 and the pager on item 2, currentPage becomes 3 and is
					// passed to setCurrentItem. On the next tick currentPage >= 3 resets it to 0,
					// which wraps back to the first page.
					if (currentPage >= NUM_PAGES) { 
						currentPage = 0; 
					} else { 
						currentPage=viewPager.getCurrentItem(); 
						currentPage=currentPage+1; 
					} 
					viewPager.setCurrentItem(currentPage, true); 
				} 
			}; 
		   
		    // The TimerTask runs on the Timer's own thread, so it posts Update to the handler. The
		    // handler was created inside onEvent's runOnUiThread block. The first post comes after
		    // 1000 ms and then one every 5000 ms.
		    swipeTimer.schedule(new TimerTask() { 
		        @Override 
		        public void run() { 
		        	
		            handler.post(Update); 
		        } 
		    }, 1000, 5000);
		}
		// Hides the pager when no item is featured, even though onEvent has just shown it.
		if(featuredNewsListItem.isEmpty()){
			viewPager.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Needs a non-empty ListItem; onEvent calls it only with 10 items. The last item's two dates
	 * become the cursor for the next request.
	 */
	public void doLoadMore(ArrayList<QeonNewsStanza.Item> ListItem){			
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
			listView.addFooterView(footerView);
		}
		int lastIndex=ListItem.size()-1;
		lastDate=ListItem.get(lastIndex).getDate();
		createdDate=ListItem.get(lastIndex).getCreated_date();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes any Update post still waiting in the handler's queue.
		if(handler!=null){
			handler.removeCallbacks(Update);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		if(handler!=null){
			// Posts one extra Update to run 600000 ms later, but only when the timer has already
			// been set up.
			handler.postDelayed(Update, 600000);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as an index into newsListItem; the article id goes to
		// NewsDetailActivity under the "article_id" extra.
		String articleId=newsListItem.get(position).getArticle_id();
		Intent intent = new Intent(getActivity(),NewsDetailActivity.class);
		intent.putExtra("article_id", articleId);
		startActivity(intent);

	}

	/**
	 * Static, so it works on the shared filter, lists and adapters. The display labels and itemsID
	 * are matched by index.
	 */
	public static void dialogFilter(final Context c) {

		String[] itemsGame = {" QPocket ", " Heva Online ", " Clash of Gods ", " Klondike ", " Dreamfields ", " Moonstars " };
		final String[] itemsID = {"12", "2", "5", "14", "15", "16" };

		final Dialog dialog = new Dialog(c);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater v = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = v.inflate(R.layout.filter_dialog, null, false);
		dialog.setContentView(vi);
		final ArrayAdapter<String> lvAdapter = new ArrayAdapter<String>(c,
				android.R.layout.simple_list_item_multiple_choice, itemsGame);
		final ListView lv = (ListView) vi.findViewById(R.id.list_filter);
		final CheckBox cbAll = (CheckBox) vi.findViewById(R.id.chkAll);
		final RobotoTextView btnApply = (RobotoTextView) vi.findViewById(R.id.apply);

		lv.setAdapter(lvAdapter);

		// Restores each row's checked state from the "checkbox_<index>" preference key, for
		// example "checkbox_0" for the first row.
		int itemCount = lv.getCount();
		for (int i = 0; i < itemCount; i++) {
		    lv.setItemChecked(i, filter.getBoolean("checkbox_"+i, false));
		}

		cbAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox chk = (CheckBox) v;
				int itemCount = lv.getCount();
				for (int i = 0; i < itemCount; i++) {
					lv.setItemChecked(i, chk.isChecked());
				}
			}
		});

		// Keeps the select-all box checked only while every row is checked. For example, 6 of 6
		// rows checks it and 5 of 6 unchecks it.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				int cnt = getCheckedItemCount(lv);
				if (lv.getCount() == cnt) {
					cbAll.setChecked(true);
				} else {
					cbAll.setChecked(false);
				}
			}
		});

		// For each row, writes its state to "checkbox_<index>" and collects its id, tracking an
		// analytics event for each selected row. With nothing selected, stringArray becomes an
		// empty array rather than null, and the request receives "[]".
		btnApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				int itemCount = lv.getCount();
				SparseBooleanArray checked = lv.getCheckedItemPositions();
				ArrayList<String> stringArrayList = new ArrayList<String>();
				for (int i = 0; i < itemCount; i++){
					boolean value = checked.get(i);	
					editor=filter.edit();
					if (value){
						stringArrayList.add(itemsID[i]);							
						editor.putBoolean("checkbox_"+i, value);
						QeonChatApplication.getInstance().trackEvent("News", "ApplyFilter", itemsGame[i]);	
					}else{
						editor.putBoolean("checkbox_"+i, false);
					}	
					editor.commit();
				}			
				stringArray = stringArrayList.toArray(new String[stringArrayList.size()]);

				// Both lists are emptied before the filtered request, so the reply that comes back
				// through onEvent refills them from scratch.
				newsListItem.clear();
				featuredNewsListItem.clear();
				
				NewsHelper.GetNewsListWithFilter(Arrays.asList(stringArray).toString());
				newsAdapter.notifyDataSetChanged();			
				adapter.notifyDataSetChanged();							
				dialog.dismiss();		
			}
		});
		dialog.show();

	}

	/**
	 * Counts the positions marked true in the ListView's checked-positions array, across the
	 * list's full item count.
	 */
	private static int getCheckedItemCount(ListView lv) {
		int cnt = 0;
		
		SparseBooleanArray positions = lv.getCheckedItemPositions();
		int itemCount = lv.getCount();
		for (int i = 0; i < itemCount; i++) {
			if (positions.get(i))
				cnt++;
		}
		
		return cnt;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics activity start and stop follow this fragment's onStart and onStop, reported
		// against the host activity.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());
	}

}

package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.lang.reflect.Field;

/**
 * Stand-in for this class of se.emilsjolander:stickylistheaders:2.7.0, whose AAR is on the build
 * (its classes.jar is unpacked into target/classes and this compiled class replaces the AAR's):
 * the app calls setFastscroll_states(StateListDrawable), which the served version lacks. Written
 * from its callers: a FrameLayout whose first child is the wrapped ListView (the library's
 * WrapperViewList, fed through the library's AdapterWrapper, which puts each section's header
 * above its first row) and whose second child is the header of the top row's section, pinned at
 * the top and pushed up by the next section's header.
 */
public class StickyListHeadersListView extends FrameLayout {
	private final WrapperViewList mList;
	private StickyListHeadersAdapter mAdapter;
	private AdapterWrapper mWrapper;
	private View mHeader;
	private Long mHeaderId;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mHeaderId = null;
		}

		@Override
		public void onInvalidated() {
			mHeaderId = null;
		}
	};

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mList = new WrapperViewList(context);
		mList.setLifeCycleListener(new WrapperViewList.LifeCycleListener() {
			@Override
			public void onDispatchDrawOccurred(Canvas canvas) {
			}
		});
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateHeader(firstVisibleItem - mList.getHeaderViewsCount());
			}
		});
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		mWrapper = adapter instanceof SectionIndexer ? new SectionIndexerAdapterWrapper(getContext(), adapter)
				: new AdapterWrapper(getContext(), adapter);
		mWrapper.setDivider(mList.getDivider(), mList.getDividerHeight());
		mList.setDivider(null);
		mList.setDividerHeight(0);
		clearHeader();
		mList.setAdapter(mWrapper);
	}

	public StickyListHeadersAdapter getAdapter() {
		return mAdapter;
	}

	public ListView getWrappedList() {
		return mList;
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		mList.addFooterView(v, data, isSelectable);
	}

	public void setEmptyView(View emptyView) {
		mList.setEmptyView(emptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mList.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mList.setOnItemLongClickListener(listener);
	}

	/** A context menu registered on this view opens for the list's rows, with their menu info. */
	@Override
	public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
		mList.setOnCreateContextMenuListener(l);
	}

	/** Turns on the list's fast scroller and gives its thumb these states. */
	public void setFastscroll_states(StateListDrawable states) {
		mList.setFastScrollEnabled(true);
		try {
			Field scroller = AbsListView.class.getDeclaredField("mFastScroll");
			scroller.setAccessible(true);
			Object fastScroller = scroller.get(mList);
			Field thumb = fastScroller.getClass().getDeclaredField("mThumbImage");
			thumb.setAccessible(true);
			((ImageView) thumb.get(fastScroller)).setImageDrawable(states);
		} catch (Exception e) {
			// a platform without that fast scroller keeps its own thumb
		}
	}

	private void clearHeader() {
		if (mHeader != null)
			removeView(mHeader);
		mHeader = null;
		mHeaderId = null;
	}

	/** Pins the header of the section that holds the given adapter position (none past the items). */
	private void updateHeader(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			if (mHeader != null)
				mHeader.setVisibility(View.GONE);
			mList.setTopClippingLength(0);
			return;
		}
		long headerId = mAdapter.getHeaderId(position);
		if (mHeader == null || mHeaderId == null || mHeaderId != headerId) {
			View header = mAdapter.getHeaderView(position, mHeader, this);
			if (header != mHeader) {
				if (mHeader != null)
					removeView(mHeader);
				mHeader = header;
				addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			mHeaderId = headerId;
		}
		mHeader.setVisibility(View.VISIBLE);
		if (mHeader.getMeasuredHeight() == 0)
			mHeader.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mHeader.getMeasuredHeight();
		// the next section's header, once it reaches the pinned one, pushes it up
		int offset = 0;
		for (int i = 0; i < mList.getChildCount(); i++) {
			View child = mList.getChildAt(i);
			if (child instanceof WrapperView && ((WrapperView) child).hasHeader() && child.getTop() > 0) {
				offset = Math.min(0, child.getTop() - height);
				break;
			}
		}
		mHeader.setTranslationY(offset);
		mList.setTopClippingLength(height + offset);
	}

}

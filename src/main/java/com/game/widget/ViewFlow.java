/*
 * A single-child AdapterView in which show() is the only path that changes the page. It is called
 * by setAdapter, setSelection, data changes, the auto-flow runnable and a finished swipe. It wraps
 * the index, reuses or creates the page's view, drops cached views beyond mSideBuffer, swaps the
 * child, updates the indicator and posts the switch callback. Touch handling only records whether
 * a move passed the touch slop; the page changes on ACTION_UP.
 */
package com.game.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows one adapter view at a time. A horizontal swipe or the auto-flow timer moves to the next
 * page, wrapping around at either end. Views within mSideBuffer pages of the current one are kept.
 */
public class ViewFlow extends AdapterView<Adapter> {
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private int mCurrent;
	private int mSideBuffer = 2;
	private long mTimeSpan = 3000;
	private boolean mAutoFlow;
	/**
	 * Holds page views keyed by adapter position and is cleared whenever the adapter or its data
	 * changes.
	 */
	private SparseArray<View> mViews = new SparseArray<View>();
	private CircleFlowIndicator mIndicator;
	private ViewSwitchListener mListener;
	private float mDownX;
	private boolean mSwiping;
	private int mTouchSlop;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mViews.clear();
			show(mCurrent);
		}
	};

	/**
	 * Reposts itself after each step, so one post keeps the loop running until mAutoFlow is
	 * cleared.
	 */
	private Runnable mFlow = new Runnable() {
		@Override
		public void run() {
			if (mAutoFlow) {
				show(mCurrent + 1);
				postDelayed(this, mTimeSpan);
			}
		}
	};

	/** Tells the listener which view shows, once the current event is done (so also for the first view). */
	private Runnable mSwitched = new Runnable() {
		@Override
		public void run() {
			if (mListener != null && getSelectedView() != null)
				mListener.onSwitched(getSelectedView(), mCurrent);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		mViews.clear();
		show(0);
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setPosition(mCurrent, count());
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mListener = l;
	}

	@Override
	public View getSelectedView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	public void setSelection(int position) {
		show(position);
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removing the pending post first keeps a repeated start from queuing two loops that would
		// flip twice per span.
		removeCallbacks(mFlow);
		postDelayed(mFlow, mTimeSpan);
	}

	public void stopAutoFlowTimer() {
		mAutoFlow = false;
		removeCallbacks(mFlow);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoFlowTimer();
		super.onDetachedFromWindow();
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private void show(int position) {
		int count = count();
		removeAllViewsInLayout();
		if (count == 0) {
			requestLayout();
			return;
		}
		// Wraps any int into range. With 5 pages, -1 becomes (-1 + 5) % 5 = 4, and 5 becomes 0.
		mCurrent = (position % count + count) % count;
		View v = mViews.get(mCurrent);
		if (v == null) {
			v = mAdapter.getView(mCurrent, null, this);
			mViews.put(mCurrent, v);
		}
		// Distance is measured around the ring. With 10 pages, current 0 and buffer 2, position 9
		// is 1 away and kept, while position 5 is 5 away and dropped. Walking backwards keeps
		// removeAt from skipping entries.
		for (int i = mViews.size() - 1; i >= 0; i--) {
			int d = Math.abs(mViews.keyAt(i) - mCurrent);
			if (Math.min(d, count - d) > mSideBuffer)
				mViews.removeAt(i);
		}
		LayoutParams lp = v.getLayoutParams();
		// A page without layout params fills this view.
		addViewInLayout(v, 0, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		requestLayout();
		invalidate();
		if (mIndicator != null)
			mIndicator.setPosition(mCurrent, count);
		// Dropping a pending callback means rapid switches report only the last page.
		removeCallbacks(mSwitched);
		post(mSwitched);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View v = getSelectedView();
		if (v != null)
			v.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View v = getSelectedView();
		if (v != null)
			v.layout(0, 0, r - l, b - t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a move passes the slop this returns true, and the children get a cancel instead of
		// the rest of the gesture.
		return swipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		swipe(ev);
		// Always consuming the event keeps later MOVE and UP events coming to this view.
		return true;
	}

	/** Follows a horizontal swipe; returns true once the move is wide enough to be one. */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mSwiping = true;
				// Stops parents such as a scrolling list from taking over a horizontal swipe.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSwiping) {
				// Moving left shows the next page and moving right the previous one.
				show(ev.getX() < mDownX ? mCurrent + 1 : mCurrent - 1);
				// Restarting the timer gives a full span before the next automatic flip.
				if (mAutoFlow)
					startAutoFlowTimer();
			}
			mSwiping = false;
			break;
		}
		return mSwiping;
	}
}

/*
 * Lays out two frames, the behind menu under the above content, and moves the above frame with
 * translationX instead of laying it out again. showMenu and showContent animate that translation
 * over 250 ms through slideTo; drags caught inside the above frame move it directly and end with
 * slideTo choosing the nearer state. mShowing changes as soon as a slide starts, while mOpened and
 * the two listeners change only when an animation ends without being cancelled. dispatchDraw
 * paints the menu, a dark fade, a shadow strip and then the content on top.
 */
package com.game.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu (behind view) that the content (above view) slides away from. With mode RIGHT the menu
 * sits on the right and the content slides left, leaving behindOffset pixels of it visible.
 */
public class GameSlidingMenu extends ViewGroup {
	/**
	 * LEFT and RIGHT choose the menu's side for setMode; the TOUCHMODE values choose where a drag
	 * may start.
	 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private FrameLayout mBehind;
	private FrameLayout mAbove;
	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mShadowWidth;
	private Drawable mShadow;
	private int mBehindOffset;
	private float mFadeDegree;
	/** The state the menu is in or moving to. */
	private boolean mShowing;
	/** The last state the menu came to rest in. */
	private boolean mOpened;
	private ValueAnimator mAnimator;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;
	private float mDownX;
	private float mDownOffset;
	private boolean mDragging;
	private int mTouchSlop;

	/**
	 * The touch slop is the platform's drag threshold in pixels; four times it is also the width
	 * of the edge strip in margin mode.
	 */
	public GameSlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		// The above frame is subclassed so drags are seen before its children: interception takes
		// the gesture once dragEvent reports a drag, and onTouchEvent returns true so a gesture no
		// child took keeps sending its events here.
		mAbove = new FrameLayout(context) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return dragEvent(ev) || super.onInterceptTouchEvent(ev);
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				dragEvent(ev);
				return true;
			}
		};
		// mAbove is added last, so ViewGroup offers touches to it before mBehind; drawing order is
		// set by dispatchDraw instead.
		addView(mBehind);
		addView(mAbove);
	}

	/**
	 * Replaces any earlier menu view and makes the new one fill the frame.
	 */
	void setBehindView(View v) {
		mBehind.removeAllViews();
		mBehind.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	void setAboveView(View v) {
		mAbove.removeAllViews();
		mAbove.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * A new layout is requested so the menu frame moves to the chosen side and the open offset
	 * changes sign.
	 */
	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setOnOpenedListener(OnOpenedListener l) {
		mOpenedListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		mClosedListener = l;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void showMenu() {
		if (!mShowing)
			slideTo(true);
	}

	public void showContent() {
		if (mShowing)
			slideTo(false);
	}

	/** How far the above view moves when the menu is fully open, signed by the side. */
	private float openOffset() {
		// Example: width 1080 and behindOffset 120 give 960, so RIGHT mode moves the content to
		// -960 and LEFT mode to 960.
		int w = getWidth() - mBehindOffset;
		return mMode == RIGHT ? -w : w;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		mAbove.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		// The menu is narrower by behindOffset so the strip of content left in view does not cover
		// it; max keeps the width from going negative when the offset exceeds the width.
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(w - mBehindOffset, 0), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = mBehind.getMeasuredWidth();
		mAbove.layout(0, 0, r - l, b - t);
		if (mMode == RIGHT)
			mBehind.layout(r - l - w, 0, r - l, b - t);
		else
			mBehind.layout(0, 0, w, b - t);
		// After a layout, such as a size change, the translation snaps to the current state, but
		// not while an animation or a drag controls it.
		if (mAnimator == null && !mDragging)
			mAbove.setTranslationX(mShowing ? openOffset() : 0);
	}

	private void slideTo(final boolean open) {
		// Set before animating so a showMenu or showContent call made mid-slide sees the new
		// target.
		mShowing = open;
		// cancel runs the old listener's onAnimationCancel then onAnimationEnd; its flag makes the
		// end step return early, so only the last slide updates mOpened and fires listeners.
		if (mAnimator != null)
			mAnimator.cancel();
		// Starts from the current translation, so a reversed or post-drag slide continues from
		// where the content is instead of jumping.
		mAnimator = ValueAnimator.ofFloat(mAbove.getTranslationX(), open ? openOffset() : 0);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				mAbove.setTranslationX((Float) a.getAnimatedValue());
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator a) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator a) {
				if (mCancelled)
					return;
				// Clearing mAnimator lets onLayout snap the translation again.
				mAnimator = null;
				boolean was = mOpened;
				mOpened = open;
				// Listeners fire only on a real change between rest states, so ending open after
				// already being open calls neither.
				if (open && !was && mOpenedListener != null)
					mOpenedListener.onOpened();
				else if (!open && was && mClosedListener != null)
					mClosedListener.onClosed();
			}
		});
		mAnimator.start();
	}

	/** Drags the above view sideways; returns true once a drag has started. */
	private boolean dragEvent(MotionEvent ev) {
		// TOUCHMODE_NONE turns dragging off; both callbacks of the above frame then behave as a
		// plain FrameLayout.
		if (mTouchMode == TOUCHMODE_NONE)
			return false;
		float open = openOffset();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen x is used because coordinates local to the above frame would shift as the
			// frame itself moves under the finger.
			mDownX = ev.getRawX();
			mDownOffset = mAbove.getTranslationX();
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getRawX() - mDownX;
			if (!mDragging) {
				// A drag may start anywhere in fullscreen mode or while the menu is showing,
				// otherwise only within four times the slop of the menu's edge. Example: slop 16
				// and width 1080 in RIGHT mode need the down x above 1016.
				boolean inMargin = mTouchMode == TOUCHMODE_FULLSCREEN || mShowing
						|| (mMode == RIGHT ? mDownX > getWidth() - mTouchSlop * 4 : mDownX < mTouchSlop * 4);
				// Moves within the slop are left to the children as taps.
				if (Math.abs(dx) <= mTouchSlop || !inMargin)
					return false;
				mDragging = true;
				if (mAnimator != null)
					mAnimator.cancel();
				// A running slide is dropped so the finger takes over from the current position.
				mAnimator = null;
			}
			// Clamps between 0 and the open offset whatever its sign. Example: open -960, down
			// offset 0 and dx -1200 give -960; dx 50 gives 0.
			mAbove.setTranslationX(Math.max(Math.min(mDownOffset + dx, Math.max(open, 0)), Math.min(open, 0)));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging)
				return false;
			mDragging = false;
			// Settles on the nearer state: past half the open distance it opens. Example: open 960
			// with translation 500 opens, 400 closes.
			slideTo(Math.abs(mAbove.getTranslationX()) > Math.abs(open) / 2);
			return true;
		}
		// Other actions, such as a second pointer, report only whether a drag is under way.
		return mDragging;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		drawChild(canvas, mBehind, getDrawingTime());
		float x = mAbove.getTranslationX();
		float open = openOffset();
		// Alpha is 255 × degree × (1 − x / open), strongest while closed and zero when fully open.
		// Example: degree 0.5 and open 960 give 127 at x 0, 63 at x 480, 0 at x 960.
		if (mFadeDegree > 0 && open != 0)
			canvas.drawColor(Color.argb((int) (255 * mFadeDegree * (1 - x / open)), 0, 0, 0));
		if (mShadow != null && mShadowWidth > 0) {
			// The strip sits just outside the content's moving edge: left of it in LEFT mode, and
			// in RIGHT mode at x + width, the content's right edge.
			int left = mMode == RIGHT ? (int) x + getWidth() : (int) x - mShadowWidth;
			mShadow.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadow.draw(canvas);
		}
		// Drawn last so the content covers the menu and the fade wherever they overlap.
		drawChild(canvas, mAbove, getDrawingTime());
	}
}

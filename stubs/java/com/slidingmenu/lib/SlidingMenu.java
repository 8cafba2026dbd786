/*
 * Small working replacement for the SlidingMenu library, which no registry serves: it holds a menu
 * behind the activity's window content and slides the content aside to show it. Only the members
 * the app calls are here.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	private static final int DURATION = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mFadeDegree;
	private boolean mMenuShowing;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				if (mShadow != null && mShadowWidth > 0) {
					mShadow.setBounds(0, 0, mShadowWidth, getHeight());
					canvas.save();
					canvas.translate(-mShadowWidth, 0);
					mShadow.draw(canvas);
					canvas.restore();
				}
			}
		};
		mAbove.setClipChildren(false);
		setClipChildren(false);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		mBehind.setPadding(0, 0, offset, 0);
		if (mMenuShowing) {
			mAbove.setTranslationX(menuWidth());
		}
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** Puts the activity's window content (action bar included) above the menu. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent;
		if (slideStyle == SLIDING_WINDOW) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		} else {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		View content = parent.getChildAt(0);
		parent.removeView(content);
		mAbove.addView(content);
		if (slideStyle == SLIDING_WINDOW && content.getBackground() == null) {
			android.content.res.TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			mAbove.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
		}
		parent.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		mBehind.addView(LayoutInflater.from(getContext()).inflate(layoutResId, null),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		slideTo(menuWidth());
	}

	public void showContent() {
		mMenuShowing = false;
		slideTo(0);
	}

	private int menuWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - mBehindOffset);
	}

	private void slideTo(final float x) {
		mAbove.animate().cancel();
		// A fixed 250 ms for every slide, where the library scales the time with distance and
		// fling speed.
		mAbove.animate().translationX(x).setDuration(DURATION).withEndAction(new Runnable() {
			public void run() {
				updateFade();
				if (!mMenuShowing) {
					mBehind.setVisibility(View.INVISIBLE);
				}
			}
		}).start();
		updateFade();
	}

	private void updateFade() {
		float open = menuWidth() == 0 ? 0 : mAbove.getTranslationX() / menuWidth();
		// Fades by lowering the menu's alpha, where the library paints black over it: with a fade
		// degree of 0.35, alpha is 0.65 closed and 1 fully open.
		mBehind.setAlpha(1 - mFadeDegree * (1 - open));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mTouchMode == TOUCHMODE_NONE) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			// a tap on the content that shows beside the open menu closes it
			return mMenuShowing && ev.getX() >= mAbove.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			// The margin here is three shadow widths, not the library's own threshold: a 15-pixel
			// shadow means a drag must start left of x = 45.
			boolean inMargin = mTouchMode == TOUCHMODE_FULLSCREEN || mMenuShowing || mDownX < mShadowWidth * 3;
			if (inMargin && Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mDragging = true;
				mBehind.setVisibility(View.VISIBLE);
			}
			return mDragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				float x = Math.max(0, Math.min(menuWidth(), mAbove.getTranslationX() + ev.getX() - mLastX));
				mAbove.setTranslationX(x);
				updateFade();
			}
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				showContent();
			} else if (mAbove.getTranslationX() > menuWidth() / 2f) {
				showMenu();
			} else {
				showContent();
			}
			mDragging = false;
			return true;
		default:
			return true;
		}
	}
}

/*
 * ListView whose rows, each a SwipeLayout, slide open a menu, and which treats the last touched
 * row as the selected one. Touches first reach onInterceptTouchEvent: on a down it turns the row's
 * first text blue and records selectedPosition, and it takes over the gesture once movement passes
 * a small threshold. onTouchEvent then passes down, move and up events to the touched row's
 * SwipeLayout, closes an open menu when another row is touched, and turns finished horizontal
 * swipes into cancel events. setAdapter wraps every adapter in SwipeMenuAdapter, which also
 * receives this list.
 */
package com.dorrilin.projectlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

@SuppressLint({ "Recycle", "ClickableViewAccessibility" })
public class SwipeMenuListView extends ListView {
    // The row text currently drawn in blue, kept so the next selection can turn it back to black;
    // selectedPosition is its adapter position, which DialogTouchListener reads.
    public TextView selectedText = null;
    public int selectedPosition = 0;
    // mTouchState records which way a gesture moved: NONE until a threshold is passed, then X for
    // a horizontal swipe or Y for a vertical scroll.
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    // Given in dp and converted to pixels once by init: 5 dp becomes 10 px at density 2.
    private int MAX_Y = 5;
    private int MAX_X = 3;
    private float mDownX;
    private float mDownY;
    private int mTouchState;
    // Adapter position of the row under the last down event, or -1 after a swipe ends with the
    // menu closed.
    private int mTouchPosition;
    // The row whose swipe is in progress or whose menu is open; null when there is none.
    SwipeLayout mTouchView;
    SwipeMenuCreator menuCreator;
    private OnSwipeListener mOnSwipeListener;
    OnMenuItemClickListener menuItemClickListener;
    private OnMenuStateChangeListener mOnMenuStateChangeListener;
    private Interpolator mCloseInterpolator;
    private Interpolator mOpenInterpolator;

    private int menuDirection = 1;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private int dp2px(int dp) {
        // The int cast rounds down: 3 dp at density 1.5 is 4.5 and becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

    private void init() {
        // Must run only once per view, since a second call would convert the pixel values again.
        MAX_X = dp2px(MAX_X);
        MAX_Y = dp2px(MAX_Y);
        mTouchState = TOUCH_STATE_NONE;
    }

    public Interpolator getCloseInterpolator() {
        return mCloseInterpolator;
    }

    public Interpolator getOpenInterpolator() {
        return mOpenInterpolator;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // ListView receives the down first, so its own gesture tracking starts even when
                // this method returns early below.
                boolean handled = super.onInterceptTouchEvent(ev);
                mTouchState = TOUCH_STATE_NONE;

                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // pointToPosition gives an adapter position, so the first visible position is
                // subtracted to get the child index; a touch on no row finds no SwipeLayout and
                // skips the block.
                View view = getChildAt(mTouchPosition - getFirstVisiblePosition());
                if(view instanceof  SwipeLayout) {
                	// Expects each row's first child to be a LinearLayout whose first child is the
                	// name TextView.
                	LinearLayout contentLayout = (LinearLayout) ((SwipeLayout) view).getChildAt(0); 
                	selectedPosition = mTouchPosition;
                	if(selectedText != null) {
                		selectedText.setTextColor(Color.BLACK);
                	}
                	selectedText = (TextView)contentLayout.getChildAt(0);
                	selectedText.setTextColor(Color.BLUE);
                	if (mTouchView != null && mTouchView.isOpen()) {
                        final View menuView = mTouchView.getMenuView();
                        int[] location = new int[2];
                        menuView.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        // Both flags are true when the raw screen point lies inside the open
                        // menu's bounds, edges included.
                        boolean judgeX = !(ev.getRawX() < x) && !(ev.getRawX() > (x + menuView.getWidth()));
                        boolean judgeY = !(ev.getRawY() < y) && !(ev.getRawY() > (y + menuView.getHeight()));
                        // touch outside the open menu
						if (!(judgeX && judgeY)) {
						    // Returning true makes the list handle this down itself instead of
						    // passing it to the touched row.
						    return true;
						}
					}
                	
                	mTouchView = (SwipeLayout) view;
                    mTouchView.setSwipeDirection(menuDirection);
                }
                // A different row can only remain here when the touched view is not a SwipeLayout;
                // an open menu then makes the list take the gesture.
                if (mTouchView != null && mTouchView.isOpen()
                        && view != mTouchView) {
                    handled = true;
                }
                if(mTouchView != null){
                	// The row sees the down too, so it can start tracking its own swipe.
                	mTouchView.onSwipe(ev);
                }
                return handled;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs((ev.getY() - mDownY));
                float dx = Math.abs((ev.getX() - mDownX));
                // Past either threshold the list takes the gesture from its children. The
                // direction is set once per gesture and vertical wins when both are passed: with
                // MAX_Y at 10 px, a move of dx 20 and dy 12 becomes Y.
                if (Math.abs(dy) > MAX_Y || Math.abs(dx) > MAX_X) {
                    if (mTouchState == TOUCH_STATE_NONE) {
                        if (Math.abs(dy) > MAX_Y) {
                            mTouchState = TOUCH_STATE_Y;
                        } else if (dx > MAX_X) {
                            mTouchState = TOUCH_STATE_X;
                        }
                    }
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no touched row, only down events get swipe handling; all others go straight to
        // ListView.
        if (ev.getAction() != MotionEvent.ACTION_DOWN && mTouchView == null)
            return super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int oldPos = mTouchPosition;
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_STATE_NONE;

                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

                // A second down on the row whose menu is open goes to that row and counts as
                // horizontal from the start.
                if (mTouchPosition == oldPos && mTouchView != null
                        && mTouchView.isOpen()) {
                    mTouchState = TOUCH_STATE_X;
                    mTouchView.onSwipe(ev);
                    return true;
                }
                View view = getChildAt(mTouchPosition - getFirstVisiblePosition());

                // A down on another row while a menu is open closes that menu and ends the
                // gesture; the copied event, sent as a cancel, passes through this method to
                // ListView so it resets its touch tracking.
                if (mTouchView != null && mTouchView.isOpen()) {
                    mTouchView.closeMenu();
                    mTouchView = null;
                    // try to cancel the touch event
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    onTouchEvent(cancelEvent);
                    return true;
                }
                if (view instanceof SwipeLayout) {
                    mTouchView = (SwipeLayout) view;
                    mTouchView.setSwipeDirection(menuDirection);
                }
                if(mTouchView != null){
                    mTouchView.onSwipe(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A horizontal swipe ends in the row; if its menu did not stay open the row is
                // forgotten, and ListView gets a cancel so the lift is not taken as a click on the
                // row.
                if (mTouchState == TOUCH_STATE_X) {
                    if (mTouchView != null) {
                        mTouchView.onSwipe(ev);
                        boolean isAfterOpen = mTouchView.isOpen();
                        if (!isAfterOpen) {
                            mTouchPosition = -1;
                            mTouchView = null;
                        }
                    }
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Unlike the other branches, this one subtracts the header count.
                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY()) - this.getHeaderViewsCount();
                // mTouchView cannot be null here, because the check at the top of the method
                // returns early for non-down events when no row is touched.
                if(mTouchView.getSwipEnable()) {
                float dy = Math.abs((ev.getY() - mDownY));
                float dx = Math.abs((ev.getX() - mDownX));
                if (mTouchState == TOUCH_STATE_X) {
                    if (mTouchView != null) {
                        mTouchView.onSwipe(ev);
                    }
                    // Clearing the selector state removes the press highlight while the row
                    // slides.
                    getSelector().setState(new int[] { 0 });
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                } else if (mTouchState == TOUCH_STATE_NONE) {
                    if (Math.abs(dy) > MAX_Y) {
                        mTouchState = TOUCH_STATE_Y;
                    } else if (dx > MAX_X) {
                        mTouchState = TOUCH_STATE_X;
                    }
                }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter reaches ListView wrapped in SwipeMenuAdapter, which is also given this
        // list.
        super.setAdapter(new SwipeMenuAdapter(this, getContext(), adapter));
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        mCloseInterpolator = interpolator;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(
            OnMenuItemClickListener onMenuItemClickListener) {
        this.menuItemClickListener = onMenuItemClickListener;
    }

    public void setOnMenuStateChangeListener(
            OnMenuStateChangeListener onMenuStateChangeListener) {
        this.mOnMenuStateChangeListener = onMenuStateChangeListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.mOnSwipeListener = onSwipeListener;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        mOpenInterpolator = interpolator;
    }

    // The direction is applied to a row when it is touched, so a change affects only rows touched
    // afterwards.
    public void setSwipeDirection(int direction) {
        menuDirection = direction;
    }

}

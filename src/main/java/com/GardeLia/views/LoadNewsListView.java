/*
 * A ListView that reports two gestures to an IloadListener. Stopping a scroll with the last row in
 * view calls onLoad, and dragging down from the top past a threshold calls onRefresh. onScroll
 * caches the visible range, which onScrollStateChanged and onTouchEvent read. onMove advances a
 * state machine over NONE, PULL, RELEASE and REFRESHING. The footer and the loading flag stay set
 * until loadComplete, and the refresh state until refreshComplete, so callers need to call these
 * after each request. onInterceptTouchEvent declines mostly horizontal drags so that child views
 * keep them.
 */
package com.GardeLia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.GardeLia.R;

/*
 *
 * 用于加载更多
 * 1、上拉加载更多
 * 2、下拉刷新
 *
 * */

public class LoadNewsListView extends ListView implements AbsListView.OnScrollListener {
    private float xDistance, yDistance, xLast, yLast;//累计滑动距离及上次X Y值
    /**
     * Adapter position of the first visible row; 0 means the list is at its top, which is the only
     * place a pull can be armed.
     */
    private int firstVisibleItem;
    /**
     * Stored as first plus visible count, so it equals totalItemCount when the last row is on
     * screen; for example, first 7 with 3 visible and a total of 10 gives 10 == 10.
     */
    private int lastVisibleItem;    //最后可见位置
    private int totalItemCount;     //总item个数
    /**
     * Added to the list in initViews; its load_layout child is shown only while a load is pending.
     */
    private View footerview;
    /**
     * Blocks further onLoad calls until loadComplete clears it.
     */
    private boolean isloading;
    private IloadListener iloadListener;

    private int scrollState;        //当前滑动状态

    /**
     * Pull-to-refresh states: NONE, then PULL once dragged down, RELEASE once past 130 px,
     * REFRESHING after release until refreshComplete().
     */
    private final int NONE = 0;   //正常状态
    private final int PULL = 1; //往下时的状态
    private final int RELEASE = 2; //释放状态
    private final int REFRESHING = 3; //刷新

    private int state;      //当前状态
    /**
     * True only when the current gesture began with row 0 visible; onMove ignores drags otherwise.
     */
    private boolean isRemark;
    /**
     * Y of the ACTION_DOWN that armed isRemark; the pull distance is measured from it.
     */
    private int startY;

    private View headerView;

    public LoadNewsListView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadNewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadNewsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void setHeaderView(View headerView) {
        this.headerView = headerView;
        invalidate();
    }


    private void initViews(Context context) {

        footerview = LayoutInflater.from(context).inflate(R.layout.load_footer, null);

        //隐藏布局
        footerview.findViewById(R.id.load_layout).setVisibility(GONE);
        addFooterView(footerview);
        //滑动监听
        setOnScrollListener(this);
        invalidate();
    }

    //事件拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Each gesture starts its summed distances at zero.
                yDistance = xDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Adds absolute steps on each axis, so back-and-forth motion still counts; for
                // example, x moves of +10 then -10 with a y move of -4 give xDistance 20 and
                // yDistance 4.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                // A mostly horizontal drag is not intercepted and stays with the children; ties
                // fall through to the list's default handling.
                if (xDistance > yDistance) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    //事件触发
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Arming only at the top means a drag that starts mid-list and scrolls up to row 0
                // never starts a refresh.
                if (firstVisibleItem == 0) {
                    isRemark = true;
                    startY = (int) ev.getY();
                } else {
                    isRemark = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Releasing in RELEASE calls onRefresh; iloadListener must be set before the user
                // can pull.
                if (state == RELEASE) {
                    // 刷新
                    state = REFRESHING;
                    //加载最近的数据
                    iloadListener.onRefresh();

                } else if (state == PULL) {
                    // A pull released before the threshold resets without refreshing.
                    state = NONE;

                }
                break;

            case MotionEvent.ACTION_MOVE:
                //事件移动
                onMove(ev);
                break;
        }
        // The event is always passed on, so the list keeps scrolling normally during a pull.
        return super.onTouchEvent(ev);
    }

    //事件移动
    private void onMove(MotionEvent ev) {
        if (!isRemark) {

            return;
        }
        //事件到达的位置
        int tempY = (int) ev.getY();
        //初始位置和事件到达位置的差值
        int space = tempY - startY;

        // Traced with startY 200: tempY 210 moves NONE to PULL, tempY 350 (space 150 > 130) moves
        // PULL to RELEASE if the finger is still touch-scrolling, and then tempY 300 (space 100)
        // drops back to PULL.
        switch (state) {
            case NONE:
                if (space > 0) {
                    state = PULL;
                }
                break;
            case PULL:
                //判断是否正在触摸滑动
                if (space > 130 && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    //下拉到刷新状态
                    state = RELEASE;
                }
                break;
            case RELEASE:
                if (space < 130) {
                    //回到下拉状态
                    state = PULL;

                } else if (space <= 0) {
                    state = NONE;
                    isRemark = false;
                }
                break;
        }
    }

    /**
     * Calls onLoad at most once per loadComplete, and only when scrolling stops with the last row
     * in view and no load is pending.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        //滑动状态改变时调用
        scrollState = state;
        //滑动到底部且停止滑动
        if (lastVisibleItem == totalItemCount && state == SCROLL_STATE_IDLE) {
            if (!isloading) {
                // Set before onLoad runs, so a loadComplete called synchronously inside the
                // callback is not overwritten.
                isloading = true;
                //显示布局
                footerview.findViewById(R.id.load_layout).setVisibility(VISIBLE);
                //加载更多最新数据
                iloadListener.onLoad();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //firstVisibleItem为开始有效的位置，visibleItemCount为item可见个数
        this.firstVisibleItem = firstVisibleItem;
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }


    /**
     * Hides the footer and allows onLoad again; until this is called after a load, no further load
     * starts.
     */
    public void loadComplete() {
        isloading = false;
        //隐藏
        footerview.findViewById(R.id.load_layout).setVisibility(GONE);
    }

    /**
     * Must be called after onRefresh finishes; until then state stays REFRESHING and no new pull
     * starts.
     */
    public void refreshComplete() {
        //初始值
        state = NONE;
        // Clearing isRemark makes onMove ignore the rest of the current drag until the next
        // ACTION_DOWN.
        isRemark = false;
    }


    //加载更多的回调
    public interface IloadListener {
        void onLoad();

        void onRefresh();
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnloadListener(IloadListener iloadListener) {
        this.iloadListener = iloadListener;
    }
}

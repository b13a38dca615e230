/*
 * Holds three stacked panels and slides the full-width center panel sideways to uncover either the
 * left menu or the right panel under it. A negative scrollX on the center view reveals the left
 * menu and a positive one the right panel, and canSlideLeft and canSlideRight choose which side a
 * gesture may open. onInterceptTouchEvent decides when a horizontal drag begins, onTouchEvent
 * follows the finger with clamping and on release picks an open or closed end from velocity or
 * distance, and smoothScrollTo with computeScroll animates there through a Scroller. showLeftView
 * and showRightView toggle a side from code, saving the slide flags so that closing restores them.
 */
package cn.galrevel.next3.ui.slide;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.galrevel.next3.ui.activity.HomeActivity;

public class SlidingMenu extends RelativeLayout {

    private Context mContext;
    /**
     * mMenuView is the left panel, mDetailView holds the panel passed to setRightView, and
     * mSlidingView is the center panel that actually scrolls.
     */
    private View mMenuView; //菜单视图
    private View mDetailView; //详情视图
    private View mSlidingView; // 中心视图
    /**
     * Read once in init; each side panel is half of screenWidth wide.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Screen-sized layout centered in the parent, scrolled alongside the center view with a
     * 20-pixel offset.
     */
    private RelativeLayout bgShade;

    ////////////////////////////////////////////
    // 以下为处理icon点击事件的两个 bool 数据：

    // tCanSlideLeft, tCanSlideRight
    // 记录icon点击前的滑动状态
    // icon点击结束后，需要设置成点击前的状态
    private boolean tCanSlideLeft = true;
    /**
     * Slide flags saved when showLeftView or showRightView opens a side, put back when that side
     * closes.
     */
    private boolean tCanSlideRight = false;

    // hasClickLeft, hasClickRight
    // 标记左右图标点击
    // 如果发生左右图标点击事件，则标记为true, 否则false
    private boolean hasClickLeft = false;
    /**
     * Set when a side was opened from code, so the next close of that side restores the saved
     * flags once and clears the mark.
     */
    private boolean hasClickRight = false;
    ////////////////////////////////

    private Scroller mScroller;  //滚动控件
    /**
     * Returned by onInterceptTouchEvent; reset on each ACTION_DOWN and set once a qualifying
     * horizontal move is seen.
     */
    private boolean mIsBeingDragged = true;
    private VelocityTracker mVelocityTracker; //跟踪滑动
    private int mTouchSlop;				//触摸大小
    private float mLastMotionX; //上一次触摸位置
    private float mLastMotionY; //上一次触摸位置
    /**
     * Compared with velocity computed in 100 ms units, so 50 means 50 pixels per 100 ms, about 500
     * pixels per second.
     */
    private static final int VELOCITY = 50;  //滚动速度，快速滚动，飞速滚动

    /// 以下变量为标记是否可以产生拖动与并滑动
    private boolean canSlideLeft = true;
    /**
     * By default only the left menu can be dragged open.
     */
    private boolean canSlideRight = false;

    /**
     * Must be set before a left-side drag is released, because onTouchEvent calls its onChange
     * with no null check.
     */
    private LeftFragment leftFragment;


    public LeftFragment getLeftFragment() {
        return leftFragment;
    }

    public void setLeftFragment(LeftFragment leftFragment) {
        this.leftFragment = leftFragment;
    }

    public SlidingMenu(Context context) {
        super(context);
        init(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //初始化数据
    private void init(Context context) {

        mContext = context;
        bgShade = new RelativeLayout(mContext);

        mScroller = new Scroller(getContext());
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The context must be an Activity; the display size is read only here.
        Display display = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        LayoutParams bgProps = new LayoutParams(screenWidth, screenHeight);
        bgProps.addRule(RelativeLayout.CENTER_IN_PARENT);
        bgShade.setLayoutParams(bgProps);
    }

    /**
     * 设置在SlidingMenu中的视图
     * @param leftView  左边视图
     * @param detailView 中心视图
     * @param rightView 右边视图
     */
    public void addViews(View leftView, View detailView, View rightView) {
        // The center view is added last and brought to front so it draws over both side panels and
        // hides them until it is scrolled.
        this.setLeftView(leftView);
        this.setRightView(rightView);
        this.setCenterView(detailView);
    }

    /**
     * 设置左边视图
     * @param leftView
     */
    public void setLeftView(View leftView) {

        // Example: on a 1080-pixel-wide screen the menu is 540 pixels wide and sits at the left
        // edge by default RelativeLayout placement.
        int mLeftWidth = screenWidth /2;
        LayoutParams mLeftParams = new LayoutParams(
                mLeftWidth,
                LayoutParams.MATCH_PARENT);
        addView(leftView,mLeftParams);
        mMenuView = leftView;
    }

    /**
     * 设置右边视图
     * @param rightView
     */
    public void setRightView(View rightView) {

        int mRightWidth = screenWidth /2;
        LayoutParams mRightParams = new LayoutParams(
                mRightWidth,
                LayoutParams.MATCH_PARENT);
        // Pinned to the right edge so it lies under the right half of the center view.
        mRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(rightView,mRightParams);
        mDetailView = rightView;
    }
    /**
     * 设置中心视图
     * @param detailView
     */
    public void setCenterView(View detailView) {
        // This local shadows the field mDetailView, which keeps the right panel; only mSlidingView
        // takes this argument.
        View mDetailView = detailView;
        LayoutParams mDetailParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(mDetailView,mDetailParams);
        mSlidingView = mDetailView;
        mSlidingView.bringToFront();
    }
    @Override
    public void scrollTo(int x, int y) {
        // Panel movement goes through mSlidingView.scrollTo; this override only scrolls the layout
        // itself and requests a redraw.
        super.scrollTo(x, y);
        postInvalidate();
    }
    @Override
    public void computeScroll()
    {
        // Runs each frame during an animation: advances the Scroller, applies its position to the
        // center view when it changed, and invalidates to ask for the next frame until the
        // Scroller finishes.
        if ((!mScroller.isFinished()) &&	mScroller.computeScrollOffset())
        {
            int oldX = mSlidingView.getScrollX();
            int oldY = mSlidingView.getScrollY();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();

            if ((oldX != x) || (oldY != y)) {
                if(mSlidingView != null){
                    // The shade follows with 20 pixels pulled toward zero: x = -540 puts it at
                    // -520, x = 540 at 520.
                    mSlidingView.scrollTo(x,y);
                    // 为了锁定背景索引，定位在中心的设置选中黑色透明背景不动
                    if (x<0){
                        bgShade.scrollTo(x+20,y);
                    }else {
                        bgShade.scrollTo(x-20,y);
                    }

                }
            }
            invalidate();
        }
    }

    /**
     * Replaces both flags; the ACTION_DOWN visibility choice and all drag clamping read them.
     */
    public void setCanSliding(boolean isLeft,boolean isRight){
        this.canSlideLeft = isLeft;
        this.canSlideRight = isRight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {

        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();

        switch(action){
            // Each press resets the drag state and shows only the panel that may open; if both
            // flags are true the right panel wins because its check runs second.
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                mIsBeingDragged = false;
                if (canSlideLeft){
                    mMenuView.setVisibility(VISIBLE);
                    mDetailView.setVisibility(INVISIBLE);
                }
                if (canSlideRight){
                    mMenuView.setVisibility(INVISIBLE);
                    mDetailView.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // A move becomes a drag only when it passes the touch slop and is more horizontal
                // than vertical; for the left side it also needs the menu already partly open or a
                // rightward move. Example: slop 16, dx +30, dy 10 starts a drag, while dx -30 with
                // the menu closed does not; the right side mirrors this.
                float dx = x - mLastMotionX;
                float xDiff = Math.abs(dx);
                float yDiff = Math.abs(y - mLastMotionY);

                //手势有效范围判定
                if ((xDiff > mTouchSlop) && (xDiff > yDiff)) {

                    if (canSlideLeft)
                    {
                        if (mSlidingView.getScrollX() < 0)
                        {
                            mIsBeingDragged = true;
                            mLastMotionX = x;
                        }
                        else if (dx > 0)
                        {
                            mIsBeingDragged = true;
                            mLastMotionX = x;
                        }
                    }
                    else if (canSlideRight)
                    {
                        if (mSlidingView.getScrollX() > 0)
                        {
                            mIsBeingDragged = true;
                            mLastMotionX = x;
                        }
                        else if (dx < 0)
                        {
                            mIsBeingDragged = true;
                            mLastMotionX = x;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        // Once true, the rest of the gesture is delivered to onTouchEvent.
        return mIsBeingDragged;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // The tracker is obtained on the first touch and fed every event so a release can read the
        // x velocity.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move reaching here counts as a drag, so a release after it always animates
                // to an end position.
                mIsBeingDragged = true;
                if (mIsBeingDragged)
                {
                    // deltaX is positive when the finger moves left and is added to the scroll.
                    // The open side cannot scroll past 0 the wrong way, and a drag further toward
                    // an open side stops at the panel width. Example: menu 540, oldScrollX -500,
                    // finger moves right by 100 gives deltaX -100, scrollX -600, clamped to -540.
                    float deltaX = mLastMotionX - x;
                    mLastMotionX = x;
                    float oldScrollX = mSlidingView.getScrollX();
                    float scrollX = oldScrollX + deltaX;

                    if (canSlideLeft && scrollX > 0)
                        scrollX = 0;
                    if (canSlideRight && scrollX < 0)
                        scrollX = 0;

                    float leftBoundary = -getMenuViewWidth();
                    float rightBoundary = getDetailViewWidth();
                    // 设置边界
                    if (deltaX < 0 && oldScrollX < 0){
                        if (scrollX > 0){
                            scrollX = 0;
                        }else if (scrollX < leftBoundary){
                            scrollX = leftBoundary;
                        }
                    }else if (deltaX > 0 && oldScrollX > 0){
                        if (scrollX < 0){
                            scrollX = 0;
                        }else if (scrollX > rightBoundary){
                            scrollX = rightBoundary;
                        }
                    }

                    if(mSlidingView != null){
                        mSlidingView.scrollTo((int)scrollX,mSlidingView.getScrollY());
                        if (scrollX < 0){
                            bgShade.scrollTo((int)scrollX+20,mSlidingView.getScrollY());
                        }else {
                            bgShade.scrollTo((int)scrollX - 20,mSlidingView.getScrollY());
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // With 100 ms units xVelocity is pixels per 100 ms and compares directly with
                    // VELOCITY.
                    velocityTracker.computeCurrentVelocity(100);
                    float xVelocity = velocityTracker.getXVelocity();
                    int scrollX = mSlidingView.getScrollX();
                    int dx = 0;
                    // Left side: a fast rightward fling opens the menu fully, a fast leftward one
                    // closes it, and otherwise it opens when more than half the menu width shows.
                    // Example: width 540, scrollX -300, slow release: -300 < -270, so dx = -540 +
                    // 300 = -240 and it opens. Opening enables the fragment's rows and clears
                    // HomeActivity.isHide; closing does the reverse and restores flags saved by a
                    // code-opened menu.
                    if (scrollX <= 0 && canSlideLeft)
                    {
                        if (xVelocity > VELOCITY)
                        {
                            // 手势向右滑动速度大于一定值
                            getLeftFragment().onChange(true);
                            HomeActivity.isHide=false;
                            dx = -getMenuViewWidth() - scrollX;
                        }
                        else if (xVelocity < -VELOCITY)
                        {
                            // 手势向左滑动速度大于一定值
                            getLeftFragment().onChange(false);
                            HomeActivity.isHide=true;
                            dx = -scrollX;
                            if (hasClickLeft){
                                hasClickLeft = false;
                                setCanSliding(tCanSlideLeft, tCanSlideRight);
                            }
                        }
                        else
                        {
                            if (scrollX < -getMenuViewWidth() / 2){
                                // 左滑动超过最外边界的一半
                                getLeftFragment().onChange(true);
                                HomeActivity.isHide=false;
                                dx = -getMenuViewWidth() - scrollX;
                            }else if (scrollX >= -getMenuViewWidth() / 2){
                                // 最外边界没有超过一半
                                getLeftFragment().onChange(false);
                                HomeActivity.isHide=true;
                                dx = -scrollX;
                                if (hasClickLeft){
                                    hasClickLeft = false;
                                    setCanSliding(tCanSlideLeft, tCanSlideRight);
                                }
                            }
                        }
                    }
                    // Same rules for the right panel, without the fragment or isHide updates; at
                    // scrollX 0 with both flags true both blocks run and this block's dx is used.
                    if (scrollX >= 0 && canSlideRight)
                    {
                        if (xVelocity < -VELOCITY)
                        {
                            dx = getDetailViewWidth() - scrollX;
                        }else if (xVelocity > VELOCITY){
                            dx = -scrollX;
                            if (hasClickRight){
                                hasClickRight = false;
                                setCanSliding(tCanSlideLeft, tCanSlideRight);
                            }
                        }
                        else{
                            if (scrollX > getDetailViewWidth() / 2){
                                dx = getDetailViewWidth() - scrollX;
                            }else if (scrollX <= getDetailViewWidth() / 2){
                                dx = -scrollX;
                                if (hasClickRight){
                                    hasClickRight = false;
                                    setCanSliding(tCanSlideLeft, tCanSlideRight);
                                }
                            }
                        }
                    }
                    // dx is relative to the current scroll, so the animation ends exactly at the
                    // chosen open or closed offset.
                    smoothScrollTo(dx);
                }
                return true;
            default:
                return true;
        }
        // Only ACTION_DOWN reaches here, as every other case returns; a running animation is
        // stopped so the finger takes over, and the press point is recorded.
        if (!mScroller.isFinished())
        {
            mScroller.abortAnimation();
        }
        mLastMotionX = x;
        mLastMotionY = y;
        // With the menu fully open, a press inside the menu width returns false so the layout
        // declines it; with the right panel fully open, a press right of the menu width is
        // declined.
        if (mSlidingView.getScrollX() == -getMenuViewWidth()){
            if (mLastMotionX < getMenuViewWidth()){
                return false;
            }
        }
        if (mSlidingView.getScrollX() == getDetailViewWidth()){
            if (mLastMotionX > getMenuViewWidth()){
                return false;
            }
        }
        return true;
    }
    /**
     * Returns 0 until the menu is set and laid out, which makes the drag boundaries and open
     * targets 0.
     */
    private int getMenuViewWidth(){
        if (mMenuView==null){
            return 0;
        }

        return mMenuView.getWidth();
    }

    private int getDetailViewWidth(){
        if (mDetailView==null){
            return 0;
        }

        return mDetailView.getWidth();
    }

    void smoothScrollTo(int dx){
        // Example: from scrollX -540 with dx 540 the center view returns to 0 over 500 ms.
        int duration = 500;
        int oldScrollX = mSlidingView.getScrollX();
        int oldScrollY = mSlidingView.getScrollY();
        mScroller.startScroll(oldScrollX,oldScrollY,dx,mSlidingView.getScrollY(),duration);
        // Invalidating makes the framework call computeScroll, which drives the animation.
        invalidate();
    }
    public void showLeftView(){
        int menuWidth = mMenuView.getWidth();
        int curScrollX = mSlidingView.getScrollX();
        int dx = 0;
        // Acts only when closed (0) or fully open (-menuWidth); positions in between are ignored.
        // Opening saves the slide flags, marks hasClickLeft and allows left sliding only, and
        // closing restores them; neither path calls LeftFragment.onChange or sets
        // HomeActivity.isHide.
        if(curScrollX == 0){
            mMenuView.setVisibility(VISIBLE);
            mDetailView.setVisibility(INVISIBLE);
            dx = -menuWidth;
            smoothScrollTo(dx);

            // 记录当前滑动状态
            tCanSlideLeft = canSlideLeft;
            tCanSlideRight = canSlideRight;

            hasClickLeft = true;
            setCanSliding(true,false);
        }else if(curScrollX == -menuWidth){
            dx = menuWidth;
            smoothScrollTo(dx);

            if (hasClickLeft){
                hasClickLeft = false;
                setCanSliding(tCanSlideLeft, tCanSlideRight);
            }
        }
    }

    public void showRightView(){
        int detailWidth = mDetailView.getWidth();
        int curScrollX = mSlidingView.getScrollX();
        int dx = 0;
        // Mirrors showLeftView for the right panel: with a 540-pixel panel, 0 scrolls to 540 and
        // 540 scrolls back to 0.
        if(curScrollX == 0){
            mMenuView.setVisibility(INVISIBLE);
            mDetailView.setVisibility(VISIBLE);
            dx = detailWidth;
            smoothScrollTo(dx);

            tCanSlideLeft = canSlideLeft;
            tCanSlideRight = canSlideRight;

            hasClickRight = true;
            setCanSliding(false,true);
        }else if(curScrollX == detailWidth){
            dx = -detailWidth;
            smoothScrollTo(dx);

            if (hasClickRight){
                hasClickRight = false;
                setCanSliding(tCanSlideLeft, tCanSlideRight);
            }
        }
    }
}

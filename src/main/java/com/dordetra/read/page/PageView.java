/*
 * Shows one reading page and turns it by touch drag, tap, volume keys or timed auto scrolling. Two
 * off-screen canvases over BitmapManager bitmaps hold the current and next page. The draw methods
 * fill them with the lines novelHelper returns for the data factory's position. An
 * AnimationProvider chosen by Constants.PAGE_MODE composites both in onDraw. Touches go to menu
 * hiding, the auto reader, or a drag state machine that asks dataFactory for the previous or next
 * page before drawing it and starts the turn animation on release. init and setCallBack must run
 * before drawing or touching, because both are used here without setup checks.
 */
package com.dordetra.read.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.Toast;

import com.dordetra.Constants;
import com.dordetra.bean.Book;
import com.dordetra.read.DrawTextHelper;
import com.dordetra.read.IReadDataFactory;
import com.dordetra.read.NovelHelper;
import com.dordetra.read.ReadStatus;
import com.dordetra.read.animation.AnimationProvider;
import com.dordetra.read.animation.BitmapManager;
import com.dordetra.read.animation.CurlAnimationProvider;
import com.dordetra.read.animation.ShiftAnimationProvider;
import com.dordetra.read.animation.SlideAnimationProvider;
import com.dordetra.ui.activity.ReadingActivity;
import com.dordetra.util.DeviceUtils;
import com.dordetra.util.NetworkUtils;
import com.dordetra.util.TypefaceUtils;

import java.util.List;

public class PageView extends View implements PageInterface{
	
	private static final String TAG = PageView.class.getSimpleName();
	
	/**
	 * Drag distance (dp) before a touch counts as a page move, and distance (dp) that decides the turn direction.
	 */
	private static final int kMoveThresholdDP = 20;
	private static final int kTurnThresholdDP = 10;

	/**
	 * Pixel thresholds set in init from the dp constants. moveThreshold ends the tap phase and
	 * detects a reversal during a drag; turnThreshold is how far the finger must travel from the
	 * current segment start before that direction counts.
	 */
	private int moveThreshold;
	private int turnThreshold;
	
	private Context mContext;
	private Activity mActivity;
	private PowerManager.WakeLock mWakeLock;
	private IReadDataFactory dataFactory;
	private NovelHelper novelHelper;
	private ReadStatus readStatus;

	private DrawTextHelper drawTextHelper;
	
	/**
	 * currentPageContent and nextPageContent are the lists last drawn into each canvas; pageLines
	 * is whichever of them was fetched most recently.
	 */
	private List<String> currentPageContent;
	
	private List<String> nextPageContent;
	
	private AutoReadImpl autoReadImpl;
	
	private BitmapManager myBitmapManager;
	
	/**
	 * mCurPageCanvas draws into bitmap 0 and mNextPageCanvas into bitmap 1, which the animation
	 * provider reads.
	 */
	private Canvas mCurPageCanvas, mNextPageCanvas;
	
	private Scroller mScroller;

	private List<String> pageLines;
	
	private int pageWidth;
	private int pageHeight;

	private int backColor;
	
	private AnimationProvider provider;

	/**
	 * True only while a CurlAnimationProvider is active. It changes which canvas receives which
	 * page on a backward turn, and it lets computeScroll cast the provider.
	 */
	private boolean isCurlType = false;
	
	private boolean isAutoMenuShowing = false;
	
	private CallBack callBack;
	
	/**
	 * motionState is the live drag phase, initMoveState the direction chosen when the drag left
	 * kWaiting, and validMoveState the last direction that passed turnThreshold. On release, equal
	 * init and valid states complete the turn; otherwise the page animates back.
	 */
	private MotionState motionState = MotionState.kNone;
	
	private MotionState initMoveState = MotionState.kNone;
	
	private MotionState validMoveState = MotionState.kNone;

	private boolean isMoveing = false;
	
	private int touchStartX;
	private int touchStartY;
	
	/**
	 * Start x of the current one-direction segment of a drag and the x of the previous move
	 * sample; both reset to touchStartX when a drag begins.
	 */
	private int currentMoveStateStartX;
	
	private int currentMoveStateLastX;
	
	private Rect rect = new Rect();
	
	/**
	 * Flipped on each direction reversal, so it is true after an odd number of reversals;
	 * onAnimationFinish then reports the turn as cancelled.
	 */
	private boolean cancelState = false;
	
	private boolean canRestore = false;
	
	private Canvas canvas;
	
	private String timeText;
	
	private float percent;
	
	/**
	 * Written back to Constants.PAGE_MODE when auto reading ends; the value 3 also sets
	 * Constants.isSlideUp.
	 */
	private int tempPageMode = 0;
	
	public PageView(Context context) {
		super(context);
		this.mContext = context;
	}

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public PageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	@Override
	public void setReadFactory(IReadDataFactory dataFactory) {
		this.dataFactory = dataFactory;
	}

	@Override
	@SuppressLint("NewApi")
	public void init(Activity activity, ReadStatus readStatus, NovelHelper novelHelper) {
		mActivity = activity;
		// The screen-bright wake lock is held only while the auto reader runs; start acquires it,
		// and pause, close and clear release it.
		mWakeLock = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "auto read");
		this.readStatus = readStatus;
		this.novelHelper = novelHelper;
		this.drawTextHelper = new DrawTextHelper(this.getResources(), this, mActivity);
		this.mScroller = new Scroller(mContext);
		
		myBitmapManager = new BitmapManager(readStatus.screenWidth, readStatus.screenHeight);
		
		mCurPageCanvas = new Canvas(myBitmapManager.getBitmap(0));
		mNextPageCanvas = new Canvas(myBitmapManager.getBitmap(1));
		
		// Thresholds are converted once here with DeviceUtils.dip2px; the touch code compares raw
		// pixel x coordinates against them.
		moveThreshold = DeviceUtils.dip2px(mContext, kMoveThresholdDP);
		turnThreshold = DeviceUtils.dip2px(mContext, kTurnThresholdDP);
		
		pageWidth = readStatus.screenWidth;
		pageHeight = readStatus.screenHeight;
		
		// Paints whatever pageLines holds at this point (nothing has been fetched since
		// construction). postInvalidate schedules a redraw and may be called off the UI thread.
		drawTextHelper.drawText(mCurPageCanvas, pageLines);
		this.postInvalidate();
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // readStatus and the local size are kept equal, because tap zones and auto scroll speed
        // read pageWidth and pageHeight.
        readStatus.screenWidth = w;
        pageWidth = w;
        readStatus.screenHeight = h;
        pageHeight = h;

        if (provider != null) {
            provider.setWH(w, h);
        }
        
        // Only a height change of more than 26 dp re-fetches the provider, notifies callBack and
        // redraws the pages. During a drag the current canvas is left alone so the page under the
        // finger is not replaced.
        if (callBack != null && Math.abs(oldh - h) > DeviceUtils.dip2px(mContext, 26)) {
        	getAnimationProvider();
        	callBack.onResize();
        	if (!isMoveing) {
                drawCurrentPage();
            }
        	
        	drawNextPage();
        }
        
        setBackground();
    }
	
	@Override
    public void computeScroll() {
		super.computeScroll();
		// The cast holds because getAnimationProvider sets isCurlType only together with a
		// CurlAnimationProvider.
		if (isCurlType) {
			((CurlAnimationProvider)provider).dealComputerScorll();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Fetching the provider on every frame makes a PAGE_MODE change take effect on the next
		// draw.
		provider = getAnimationProvider();
		provider.drawInternal(canvas);
	}
	
	@Override
	public void freshTime(CharSequence time) {
		// A null or empty time keeps the previous text, but the footers are still redrawn below.
		if(time != null && time.length() > 0){
			drawTextHelper.setTimeText(time.toString());
			this.timeText = time.toString();
		}
		
		// In auto read mode the footers are not drawn into the canvases.
		if(!isAutoReadMode()){
			if(mCurPageCanvas != null)
				drawTextHelper.drawFoot(mCurPageCanvas);
			
			if(mNextPageCanvas != null)
				drawTextHelper.drawFoot(mNextPageCanvas);
		}

		this.postInvalidate();
	}
	
	public void freshBattery(float percent){
		this.percent = percent;
		if(drawTextHelper != null)
			drawTextHelper.setPercent(percent);
	}

	@Override
	public void drawNextPage() {
		// Draws the page at the data factory's current position, so callers step the factory
		// first, as the prepareTurn methods do.
		nextPageContent = pageLines = novelHelper.getPageContent();
		drawTextHelper.drawText(mNextPageCanvas, pageLines);
		this.postInvalidate();
	}
	
	@Override
	public void drawCurrentPage() {
		// refreshCurrentPage also reloads the typeface from Constants.READ_TYPEFACE_TYPE on every
		// call.
		currentPageContent = pageLines = novelHelper.getPageContent();
		refreshCurrentPage();
	}

	@Override
	public void setTextColor(int color) {
		drawTextHelper.setTextColor(color);
	}
	
	@Override
	public void setTypeFace(Typeface typeFace) {
		if(drawTextHelper != null && typeFace != null)
			drawTextHelper.setTypeFace(typeFace);
	}

	@Override
	public void setBackground() {
		// Both canvases get pageLines, so they show the same page until the next draw call.
		if (!isAutoReadMode()) {
			drawTextHelper.resetBackBitmap();
			drawTextHelper.drawText(mCurPageCanvas, pageLines);
			drawTextHelper.drawText(mNextPageCanvas, pageLines);
			invalidate();
		}
	}
	
	@Override
	public void setPageBackColor(int color) {
		this.backColor = color;
		if (provider != null) {
			// Only the live provider is updated here; a newly built provider copies backColor in
			// getAnimationProvider.
			provider.backColor = color;
		}
	}

	@Override
	public void refreshCurrentPage() {
		drawTextHelper.setTypeFace(TypefaceUtils.getTypeface(mContext, Constants.READ_TYPEFACE_TYPE));
		drawTextHelper.drawText(mCurPageCanvas, pageLines);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;

		// Returning false for the down event means the platform sends no further events of this
		// gesture here, so the whole gesture only hides the menu. callBack must be set for this
		// path.
		if (null != readStatus && readStatus.isMenuShow) {
			// A touch while the menu is shown only hides the menu
			callBack.onShowMenu(false);
			ret = false;
		} else if (null != autoReadImpl && autoReadImpl.onTouchEvent(event)) {
			ret = true;
		}else{
			ret = onTouchEventSlide(event);
		}
		
		return ret;
	}
	
	private boolean onTouchEventSlide(MotionEvent event){
		boolean ret = true;
        // Only x decides direction; y is kept from the down event as the provider's start point.
        int x  = getStartPoint(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchStartX = x;
            touchStartY = (int)event.getY();
            motionState = MotionState.kWaiting;
            initMoveState = MotionState.kNone;
            validMoveState = MotionState.kNone;
            // The provider is resolved at touch down so moves and release use the one matching the
            // current page mode.
            provider = getAnimationProvider();
            break;
        case MotionEvent.ACTION_UP:
        	isMoveing = false;
        	ret = handleTouchEventUp(event);
        	break;
        case MotionEvent.ACTION_MOVE:
        	isMoveing = true;
        	ret = handleTouchEventMove(event);
        	break;
        // After a cancel the later up event only forwards upEvent, because motionState is kNone.
        case MotionEvent.ACTION_CANCEL:
        	isMoveing  = false;
        	motionState = MotionState.kNone;
        	break;
        default:
        	ret = super.onTouchEvent(event);
        }
        return ret;
	}
	
	private int getStartPoint(MotionEvent event) {
        return (int)event.getX();
    }
	
	private boolean handleTouchEventMove(MotionEvent event){
		int x = getStartPoint(event);
        boolean ret = false;

        // kNone means there was no down event, or the page turn was refused; the remaining moves
        // are ignored until the next down.
        if (MotionState.kNone != motionState) {

            if (event.getPointerCount() > 1) {
                // Multi-touch moves are consumed but ignored
                ret = true;

            } else {
                if (MotionState.kWaiting == motionState) {
                    // Example: with moveThreshold 40 px and a down at x=300, a move to 320 stays a
                    // tap, while a move to 250 (50 px) starts a leftward, forward drag.
                    if (Math.abs(x - touchStartX) < moveThreshold) {
                        // Still within the click tolerance
                        return true;
                    }

                    provider.finishAnimation();

                    // A rightward drag goes back. In curl mode the next canvas first keeps the
                    // page being left, and after previous() the current canvas gets the earlier
                    // page. In other modes the earlier page goes into the next canvas.
                    if (x > touchStartX) {
                        if(isCurlType){
                        	drawNextPage();
                        }
                        // A refused previous page aborts the drag only for online books; other
                        // book types keep dragging even when previous() returns false.
                        if (!prepareTurnPrePage() && readStatus.book.book_type == Book.TYPE_ONLINE) {
                            motionState = MotionState.kNone;
                            return ret;
                        } else {
                        	if(isCurlType){
                        		drawCurrentPage();
                            }else{
                            	drawNextPage();
                            }
                            motionState = MotionState.kMoveToRight;
                        }

                    } else {
                        // A refused next page aborts the drag for every book type.
                        if (!prepareTurnNextPage()) {
                            motionState = MotionState.kNone;
                            return ret;
                        } else {
                        	drawNextPage();
                            motionState = MotionState.kMoveToLeft;
                        }
                    }

                    initMoveState = motionState;
                    // Segment tracking starts at the down x, so the first turnThreshold check
                    // measures from the touch start. Example: from 300 to 250 is 50 px, more than
                    // 20 px, which makes validMoveState kMoveToLeft.
                    currentMoveStateStartX = currentMoveStateLastX = touchStartX;
                    provider.setTouchStartPosition(touchStartX, touchStartY, motionState == MotionState.kMoveToLeft);
                }

                updateMoveState(x);

                provider.moveEvent(event);

                this.postInvalidate();

                ret = true;
            }
        }
        return ret;
	}
	
	/**
	 * @return whether a previous page is available
	 */
	private boolean prepareTurnPrePage() {
		// Count manual page turns only
		if (!isAutoReadMode()) {
			Constants.manualReadedCount++;
		}

		return dataFactory.previous();
	}
	
	/**
	 * @return whether a next page is available
	 */
	private boolean prepareTurnNextPage() {
		// Count manual page turns only
		if (!isAutoReadMode()) {
			Constants.manualReadedCount++;
		}

		return dataFactory.next();
	}
	
	private boolean handleTouchEventUp(MotionEvent event) {
        boolean ret = false;
        // upEvent is forwarded even when no drag took place.
        if (provider != null)
            provider.upEvent();
        if (motionState != MotionState.kNone) {
            // Still kWaiting at release means the finger never passed moveThreshold, so the touch
            // is a tap.
            if (motionState == MotionState.kWaiting) {
                onClick(event);
            } else {
                // A matching direction completes the turn, forward for a leftward drag. Otherwise
                // the animation runs opposite to the initial direction: an initial rightward drag
                // calls startTurnAnimation(true).
                if (initMoveState == validMoveState && provider != null) {
                    if (MotionState.kMoveToRight == validMoveState) {
                        provider.startTurnAnimation(false);
                    } else {
                        provider.startTurnAnimation(true);
                    }
                } else {
                    // Direction changed during the drag: animate back
                    if (provider != null)
                        provider.startTurnAnimation(MotionState.kMoveToRight == initMoveState);
                }
            }
            motionState = MotionState.kNone;
            ret = true;
        }
        return ret;
	}
	
	/**
	 * Left third turns back, the middle area shows the menu, the rest turns forward.
	 */
	private void onClick(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Example at 1080x1920: middleWidth 360 and bottomHeight 480. x≤360 goes back; 360<x<720
        // with y<1440 shows the menu, and with y≥1440 goes forward; x≥720 goes forward.
        int bottomHeight = pageHeight / 4;
        int middleWidth = pageWidth / 3;
        if (x <= middleWidth) {
            tryTurnPrePage();
        } else if (x < pageWidth - middleWidth) {
        	if(y < pageHeight - bottomHeight || x < middleWidth){
        		if(callBack != null)
            		this.callBack.onShowMenu(true);
        		
        		return;
        	}
        	
        	tryTurnNextPage(event);
        } else {
            tryTurnNextPage(event);
        }
	}
	
	@Override
	public void tryTurnPrePage() {
        // Same canvas order as a rightward drag. The turn starts from the bottom-left corner (0,
        // pageHeight) as a backward animation.
        if(isCurlType){
        	drawNextPage();
        }
		if (prepareTurnPrePage()) {
			provider.setTouchStartPosition(0, pageHeight, false);
			provider.startTurnAnimation(false);
			if(isCurlType){
	        	drawCurrentPage();
	        }
			else{
				drawNextPage();
			}
		}
	}

	private void tryTurnNextPage(MotionEvent event){
        // The page still shown is redrawn into the current canvas before next() advances; after a
        // successful advance the new page goes into the next canvas.
        drawCurrentPage();
        if (prepareTurnNextPage()) {
            // Key-driven turns start 50 dp inside the bottom-right corner.
            int pix = DeviceUtils.dip2px(getContext(), 50);
            if (event == null) {
                // This event was not generated by the touch panel, but by hardware keys.
                provider.setTouchStartPosition(pageWidth - pix, pageHeight - pix, true);
            } else {
                provider.setTouchStartPosition((int) event.getX(), (int) event.getY(), true);
            }
            provider.startTurnAnimation(true);
            drawNextPage();
        }
	}

	/**
	 * Tracks direction reversals during a drag and the resulting valid turn direction.
	 */
	private void updateMoveState(int currentMoveStateX) {
        // Example with moveThreshold 40: in kMoveToLeft with last x 200, a move to 250 (>240)
        // reverses to kMoveToRight, sets the segment start to 200 and flips cancelState. A later x
        // of 230 is 30 px past 200, more than turnThreshold 20, so validMoveState becomes
        // kMoveToRight.
        if (MotionState.kMoveToRight == motionState) {

            if (canRestore && !isCurlType && currentMoveStateX > touchStartX && callBack != null ) {
                canRestore = false;
            }

            if (currentMoveStateX < currentMoveStateLastX - moveThreshold) {
            	currentMoveStateStartX = currentMoveStateLastX;
            	motionState = MotionState.kMoveToLeft;
            	cancelState = !cancelState;
            	canRestore = true;
            }

            currentMoveStateLastX = currentMoveStateX;

        } else if (MotionState.kMoveToLeft == motionState) {

            if (canRestore && !isCurlType && currentMoveStateX < touchStartX && callBack != null ) {
                canRestore = false;
            }

            if (currentMoveStateX > currentMoveStateLastX + moveThreshold) {
            	currentMoveStateStartX = currentMoveStateLastX;
            	motionState = MotionState.kMoveToRight;
            	
            	cancelState = !cancelState;

            	canRestore = true;
            }

            currentMoveStateLastX = currentMoveStateX;
            
        } else {
            // kWaiting and kNone have no direction to track.
            return;
        }
        
        if (Math.abs(currentMoveStateX - currentMoveStateStartX) > turnThreshold) {
            if (currentMoveStateX > currentMoveStateStartX) {
                validMoveState = MotionState.kMoveToRight;
            } else {
                validMoveState = MotionState.kMoveToLeft;
            }
        }
	}
	
	/**
	 * Returns the animation provider, recreating it when the page mode has changed.
	 */
	private AnimationProvider getAnimationProvider() {
		// The provider is rebuilt whenever PAGE_MODE differs from the mode it was built for: 0
		// shift, 1 curl, 2 slide, anything else shift. The default branch leaves
		// Constants.isSlideUp unchanged, and storing pageMode prevents a rebuild on every frame.
		if (null == provider || provider.pageMode != Constants.PAGE_MODE) {
			switch (Constants.PAGE_MODE) {
			case 0:
				isCurlType = false;
				Constants.isSlideUp = false;
				provider = new ShiftAnimationProvider(myBitmapManager, readStatus);
				break;
			case 1:
				isCurlType = true;
				Constants.isSlideUp = false;
				provider = new CurlAnimationProvider(myBitmapManager, readStatus);
				break;
			case 2:
				isCurlType = false;
				Constants.isSlideUp = false;
				provider = new SlideAnimationProvider(myBitmapManager, readStatus);
				break;
			default:
				isCurlType = false;
				provider = new ShiftAnimationProvider(myBitmapManager, readStatus);
			}
			
			// callBack is used without a check, so setCallBack must run before the first draw,
			// touch or resize that reaches here.
			callBack.onResize();
			provider.clear();
			provider.backColor = this.backColor;
			provider.pageMode = Constants.PAGE_MODE;
			provider.setScroller(mScroller);
			provider.setCallBack(callBack);
			provider.setPageView(this);
			provider.getDivider(this.getResources());
			
		}
		return provider;
	}
	
	@Override
	public void onAnimationFinish() {
		// An odd number of reversals means the finger returned the page, which is reported once.
		// The current canvas is then redrawn from the data factory's new position.
		if (cancelState && callBack != null) {
			callBack.onCancelPage();
		}
		
		cancelState = false;
		
		drawCurrentPage();
	}
	
	@Override
	public void setCallBack(CallBack callBack){
		this.callBack = callBack;
	}

	@Override
	public void clear() {
		
		if (this.myBitmapManager != null) {
			this.myBitmapManager.clearBitmap();
		}
		
		if (this.drawTextHelper != null) {
			this.drawTextHelper.clear();
		}
		
		// The auto reader is closed while provider and mWakeLock are still set, because close uses
		// both.
		if (this.autoReadImpl != null) {
			this.autoReadImpl.close();
			this.autoReadImpl = null;
		}
		if (this.provider != null) {
			this.provider.clear();
		}
		
		if (this.mWakeLock != null && this.mWakeLock.isHeld()) {
			this.mWakeLock.release();
		}
		if (this.mActivity != null) {
			this.mActivity = null;
		}
		if (this.mContext != null) {
			this.mContext = null;
		}
		if (this.readStatus != null) {
			this.readStatus = null;
		}
		if (this.dataFactory != null) {
			this.dataFactory = null;
		}
		
		// pageLines is the same list as one of the two below, so the second clear on it does
		// nothing.
		if(this.pageLines != null){
			this.pageLines.clear();
			this.pageLines = null;
		}
		if(this.nextPageContent != null){
			this.nextPageContent.clear();
			this.nextPageContent = null;
		}
		if(this.currentPageContent != null){
			this.currentPageContent.clear();
			this.currentPageContent = null;
		}
		
		System.gc();
	}
	
	/**
	 * Auto read mode is exactly a non-null autoReadImpl.
	 */
	public boolean isAutoReadMode(){
		return null != autoReadImpl;
	}
	
	/**
	 * Unlike exitAutoReadNoCancel, this also restores isSlideUp, resets the auto menu flag and
	 * fires onCancelPage. Both end with the same page in both canvases, because the data position
	 * is unchanged between the two draws.
	 */
	public void exitAutoRead(){
		if(autoReadImpl != null){
			Constants.PAGE_MODE = tempPageMode;
			if(tempPageMode == 3){
				Constants.isSlideUp = true;
			}else{
				Constants.isSlideUp = false;
			}
		
			autoReadImpl.close();
			autoReadImpl = null;
			isAutoMenuShowing = false;
			
			if (null != callBack) {
				callBack.onCancelPage();
			}
			
			drawCurrentPage();
			drawNextPage();
		}
	}
	
	public void exitAutoReadNoCancel(){
		if(autoReadImpl != null){
			Constants.PAGE_MODE = tempPageMode;
			autoReadImpl.close();
			autoReadImpl = null;
			
			drawCurrentPage();
			drawNextPage();
		}
	}
	
	/**
	 * Advances one page. On failure auto reading stops and onAutoStopByInner is sent; on success
	 * the new page is drawn, the provider gets the read position, and the timer and wake lock
	 * start again.
	 */
	public void tryResumeAutoRead() {
        if (null != autoReadImpl) {
            if (!prepareTurnNextPage()) {
                exitAutoReadNoCancel();
                if (callBack != null)
                    callBack.onAutoStopByInner();
            } else {
                drawNextPage();
                autoReadImpl.updateDrawPosition();
                autoReadImpl.start();
            }
        }
    }
	
	@Override
	public void getChapter(boolean updateCurrentPage) {
		
	}
	
	@Override
	public void getPreChapter() {
		
	}
	
	@Override
	public void getNextChapter() {
		
	}
	
	@Override
	public boolean setKeyEvent(final KeyEvent event) {
		// Only volume keys are consumed. Both their down and up events return true, but the page
		// turns only on up, so one press turns one page.
		boolean result = true;
		
		if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP){
			if(event.getAction() == KeyEvent.ACTION_UP){
				tryTurnPrePage();
			}
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN){
			if(event.getAction() == KeyEvent.ACTION_UP){
				tryTurnNextPage(null);
			}
		}else{
			result = false;
		}

		return result;
	}
	
	/**
     * Scrolls the page automatically on a timer.
     */
    private class AutoReadImpl {
        /**
         * Message code and period of the scroll timer, which fires about every 50 ms.
         */
        private static final int kAutoReadTimer = 1;
        private static final long kAutoReadIntervalMillis = 50;
        private static final double kAutoReadFrequency = 20.0;

        private int lastTouchY;
        private long startTouchTime; // 0 when no touch is in progress

        private int startTouchX;
        private int startTouchY;

        /**
         * Scroll offset in pixels from the top of the page, from 0 until it reaches pageHeight and
         * the page turns.
         */
        private int readPosition;
        private double remainLen; // fractional scroll distance carried over between ticks

        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // After close the handler field is null, so a message still queued is dropped.
                if (null == handler || kAutoReadTimer != msg.what) {
                    return;
                }

                // Do not scroll while the user is touching the page
                if (0 != startTouchTime) {
                    postAutoReadTimer();
                    return;
                }

                // Example: with pageHeight 1920 and an autoReadFactor() of 1, each tick adds 9.6.
                // Tick one scrolls 9 px and keeps 0.6; tick two scrolls 10 px and keeps 0.2.
                double stepLen = (pageHeight * readStatus.autoReadFactor() / 200.0);
                remainLen += stepLen;
                int dx = (int) remainLen;

                if (dx > 0) {
                    remainLen -= dx;
                    // When the end is reached, decideCanRun has already called
                    // exitAutoReadNoCancel, so this exitAutoRead finds autoReadImpl null and does
                    // nothing, and no timer is posted again.
                    if (!changeReadPosition(dx)) {
                        PageView.this.exitAutoRead();
                        return;
                    }
                }

                postAutoReadTimer();
            }
        };

        public void start() {
            mWakeLock.acquire();
            postAutoReadTimer();
        }

        /**
         * The handler field is set to null, so this instance cannot post timer messages again
         * after close. The provider's read position is reset to 0.
         */
        public void close() {
        	if(mWakeLock.isHeld()){
        		mWakeLock.release();
        	}
            handler.removeMessages(kAutoReadTimer);
            handler = null;
            provider.setReadPosition(0);
        }

        public void pause() {
        	if(mWakeLock.isHeld()){
        		mWakeLock.release();
        	}
            handler.removeMessages(kAutoReadTimer);
        }

        /**
         * Removing any pending message first keeps at most one timer message queued.
         */
        private void postAutoReadTimer() {
            handler.removeMessages(kAutoReadTimer);
            handler.sendEmptyMessageDelayed(kAutoReadTimer, kAutoReadIntervalMillis);
        }

        public boolean onTouchEvent(MotionEvent event) {
            boolean ret = true;
            int x = (int) event.getX();
            int y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = y;
                    // A non-zero start time pauses timer scrolling until up or cancel.
                    startTouchTime = System.currentTimeMillis();

                    startTouchX = x;
                    startTouchY = y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Dragging moves the read position by the vertical delta, and moving down
                    // scrolls forward; this is ignored while the auto menu is shown.
                    if (y != lastTouchY && !isAutoMenuShowing) {
                        changeReadPosition(y - lastTouchY);
                        lastTouchY = y;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    long elapsedTime = System.currentTimeMillis() - startTouchTime;
                    int touchDelta = (int)Math.sqrt(Math.pow(startTouchX - x, 2) + Math.pow(startTouchY - y, 2));
                    // A short or nearly stationary touch counts as a click
                    if ((elapsedTime < 100 && touchDelta < 30) || touchDelta < 10) {
                        onClick();
                    }

                    startTouchTime = 0;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    startTouchTime = 0;
                    break;

                default:
                    ret = false;
            }

            return ret;
        }

        public void onClick() {
            if (null != callBack) {
                // The menu flag flips only when a callBack is set.
                isAutoMenuShowing = !isAutoMenuShowing;
                callBack.onShowAutoMenu(isAutoMenuShowing);
            }
        }

        /**
         * @return false when auto reading cannot continue
         */
        private boolean changeReadPosition(int dx) {
            // Clamped at 0 from below; reaching pageHeight triggers a page turn instead of a
            // clamp.
            readPosition += dx;

            if (readPosition < 0) {
                readPosition = 0;
            }

            // Reached the bottom of the page: move on to the next one
            if (readPosition >= pageHeight) {
                if (!decideCanRun()) {
                	if(null != callBack)
                		callBack.onAutoStopByInner();
                	return false;
                }

                // decideCanRun reset readPosition to 0, so the new page is drawn from its top.
                drawNextPage();
            }

            updateDrawPosition();
            return true;
        }

        public boolean decideCanRun() {
            // Stops at the last chapter (sequence + 1 equal to chapterCount) when currentPage
            // equals pageCount.
            if ((readStatus.sequence + 1 == readStatus.chapterCount) && (readStatus.currentPage == readStatus.pageCount)) {
            	// Last page of the last chapter
            	exitAutoReadNoCancel();
            } else {
            	readPosition = 0;
                // Redraws the current canvas from the data position before stepping forward.
                onAnimationFinish();

                // If the turn fails, auto reading ends. When NetworkUtils.NETWORK_TYPE is not -1
                // the next chapter (sequence + 1) is requested; otherwise a short toast is shown.
                // Either way false is returned.
                if (!tryTurnPage()) {
                	exitAutoReadNoCancel();
                	if(NetworkUtils.NETWORK_TYPE != -1){
                		dataFactory.getChapterByLoading(ReadingActivity.MSG_LOAD_NEXT_CHAPTER, readStatus.sequence + 1);
                	}else{
                		Toast.makeText(mContext, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                	}
                } else {
                    return true;
                }
            }

            return false;
        }

        private void updateDrawPosition() {
            provider.setReadPosition(readPosition);
            invalidate();
        }

        private boolean tryTurnPage() {
        	// Online books step with nextByAutoRead; other book types use the normal next().
        	return (readStatus.book.book_type == Book.TYPE_ONLINE) ? dataFactory.nextByAutoRead() : dataFactory.next();
        }
    }
    
    @Override
    public void recover(){
        novelHelper.setWidthTemp(0);
    }
    
    /**
     * kWaiting follows a down until moveThreshold is passed. kMoveToLeft turns forward and
     * kMoveToRight turns back. kNone is idle, or a drag that was refused.
     */
    private enum MotionState {
        kWaiting,
        kMoveToLeft,
        kMoveToRight,
        kNone,
    }
    
}

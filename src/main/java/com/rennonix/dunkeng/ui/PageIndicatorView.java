/*
 * Draws a horizontal row of page dots centred in the view, with one bitmap per page and a
 * highlighted bitmap for the current page. The constructors load one bitmap pair, and
 * initGuidePoint can replace it with another. refresh stores the current index and the page count
 * and then invalidates the view, so onDraw repaints the row from those two fields.
 */
package com.rennonix.dunkeng.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.rennonix.dunkeng.R;

public class PageIndicatorView extends View {
	
	private int mCurrentItem;
	private Paint mPaint;
	
	private Bitmap noChoice=null;
	private Bitmap choice=null;
	private int mCount;

	public PageIndicatorView(Context context) {
		super(context);
		init();
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	//初始化数据bitmpa
	private void init(){
		mPaint=new Paint();
		mPaint.setDither(false);
		
		@SuppressWarnings("deprecation")
		Drawable mDawable=getResources().getDrawable(R.drawable.chat_face_no_choice);
		noChoice=((BitmapDrawable) mDawable).getBitmap();
		
		mDawable=getResources().getDrawable(R.drawable.chat_face_choice);
		choice=((BitmapDrawable) mDawable).getBitmap();
	}
	
	
/**
 * Swaps in the guide bitmaps but does not call invalidate, so the new look shows only at the next
 * draw, for example after refresh.
 */
public void initGuidePoint(){
	Drawable mDawable;
		
		mDawable=getResources().getDrawable(R.drawable.guide_point);
		noChoice=((BitmapDrawable) mDawable).getBitmap();
		
		mDawable=getResources().getDrawable(R.drawable.guide_point_sel);
		choice=((BitmapDrawable) mDawable).getBitmap();
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		refreshIndicator(canvas);
	}
	//刷新indicator
	public void refresh(int currentItem,int count){
		mCurrentItem=currentItem;
		mCount=count;
		invalidate();
	}
	
	
	private void refreshIndicator(Canvas canvas){
		int mWidth = getWidth();
		int mHeight =getHeight();
		int noChoiceHeight=noChoice.getHeight();
		
		// Dots are spaced a fixed 20 px apart whatever the bitmap width; with width 200 and count
		// 3, sx = 100 - 30 + 5 = 75, so the dots sit at x 75, 95 and 115.
		float sx=mWidth/2f-(mCount/2f)*(20)+5f;
		// The top edge is a quarter of the bitmap height above the vertical centre, not half, so
		// the dot sits slightly below true centre.
		float sy=mHeight/2f-(noChoiceHeight/4f);
		for (int i = 0; i < mCount; i++) {
			// If mCurrentItem is outside 0..mCount-1, no dot is highlighted.
			if (i==mCurrentItem) {
				canvas.drawBitmap(choice, sx, sy, mPaint);
			}else {
				canvas.drawBitmap(noChoice, sx, sy, mPaint);
			}
			sx+=(20);
		}
		
	}
	
	
	
	
	

}

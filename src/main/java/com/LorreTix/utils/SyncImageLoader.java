/*
 * Loads pictures one task at a time on a background thread and reports each result on the thread
 * that built the loader, through the Handler created with it. loadImage() posts a task to
 * runInOutherThread's handler; while loading is locked the task waits on lock until unlock() wakes
 * it, then loads only if firstLoad is set or its position lies within the load limits. lock(),
 * unlock() and restore() share mAllowLoad and firstLoad with those tasks.
 */
package com.LorreTix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;

/**
 * FileName:    SyncImageLoader.java
 * Description: 在后台线程中排队加载图片，并在主线程回调结果
 * Keys: "country:" + dialling code loads that country's flag (drawable "x" + code).
 */
public class SyncImageLoader {
	protected static final String THIS_FILE = "SyncImageLoader";
	/**
	 * 回调接口
	 */
	public interface OnImageLoadListener {
		public void onImageLoad(Integer t, Bitmap bitmap);
		public void onError(Integer t);
	}
	/**
	 * Static, so the context of the most recently built loader serves every instance.
	 */
	static Context context=null;
	public SyncImageLoader(Context con){
		context = con;
		runInOutherThread = new RunInOtherThread();
		runInOutherThread.start();
	}
	
	RunInOtherThread runInOutherThread ;
	

	private Object lock = new Object();

	//外部控制图片是否加载
	private boolean mAllowLoad = true;

	/**
	 * Cleared by lock() and set by restore(); while set, tasks ignore the load limits.
	 */
	private boolean firstLoad = true;

	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;

	final Handler handler = new Handler();

	/**
	 * 外部控制加载图片的起始位置
	 * @param startLoadLimit
	 * @param stopLoadLimit
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// A start above stop is ignored and the earlier range stays, so setLoadLimit(5, 2) changes
		// nothing.
		if(startLoadLimit > stopLoadLimit){
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	/**
	 * 解除禁止加载图片
	 */
	public void restore() { 
		// Sets the flags but wakes no waiting task; only unlock() does that.
		mAllowLoad = true;
		firstLoad = true;
	}

	/**
	 * 禁止加载图片
	 */
	public void lock() { 
		mAllowLoad = false;
		firstLoad = false;
	}

	/**
	 * 开启后直接异步加载图片
	 */
	public void unlock() { 
		mAllowLoad = true;
		synchronized (lock) { 
			lock.notifyAll();
		}
	}

	/**
	 * 限制加载图片src
	 * @param t
	 * @param imageUrl
	 * @param listener
	 */
	public void loadImage(final Integer t, final String imageUrl,
			final OnImageLoadListener listener) {
		final OnImageLoadListener mListener = listener;
		final String mImageUrl = imageUrl;
		final Integer mt = t;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (!mAllowLoad) {
					synchronized (lock) {
						try {
							Log.d(THIS_FILE,"wait start.....");
							lock.wait();
							Log.d(THIS_FILE,"wait end.....");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				if (mAllowLoad && firstLoad) {
							loadImage(mImageUrl, mt, mListener);
				} else if (mAllowLoad && t <= mStopLoadLimit && t >= mStartLoadLimit) {
							loadImage(mImageUrl, mt, mListener);
				}
			}
		};
		runInOutherThread.getHandler().post(task);
	}
	/**
	 * 在主线程回调加载结果
	 */
	private void loadImage(final String mImageUrl, final Integer mt, final OnImageLoadListener mListener){
		final Bitmap bitmap = loadBitmap(mImageUrl);
		handler.post(
			new Runnable() {
				@Override
				public void run() {
					// If loading was locked again by the time this runs, the result is dropped
					// without either callback.
					if(mAllowLoad){
						if(bitmap != null){
							mListener.onImageLoad(mt, bitmap);
						}else{
							mListener.onError(mt);
						}
					}
				}
			}
		);
	}

	/** The picture a key names, or null when there is none. */
	private static Bitmap loadBitmap(String key){
		if(key != null && key.startsWith("country:")){
			// For example "country:44" looks up drawable "x44"; getIdentifier returns 0 when there
			// is none, giving null.
			int resId = context.getResources().getIdentifier("x" + key.substring("country:".length()), "drawable", context.getPackageName());
			return resId > 0 ? BitmapFactory.decodeResource(context.getResources(), resId) : null;
		}
		return null;
	}

	/** A copy of the bitmap with corners rounded by the given pixel radius. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels){
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn, so the
		// corners come out transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}

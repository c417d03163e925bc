package com.LorreTix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

/**
 * FileName:    SyncImageChatLoader.java
 * Description: 在后台线程中排队加载图片，并在主线程回调结果
 */
public class SyncImageChatLoader {
	protected static final String THIS_FILE = "SyncImageChatLoader";
	/**
	 * 回调接口
	 */
	public interface OnImageLoadListener {
		public void onImageLoad(Integer t, Bitmap bitmap);
		public void onError(Integer t);
	}
	static Context context=null;
	/**
	 * The context is stored in a static field, so the most recently constructed loader's context
	 * is shared by all instances.
	 */
	public SyncImageChatLoader(Context con){
		context = con;
		runInOutherThread = new RunInOtherThread();
		runInOutherThread.start();
	}
	
	RunInOtherThread runInOutherThread ;
	

	private Object lock = new Object();

	//外部控制图片是否加载
	private boolean mAllowLoad = true;

	private boolean firstLoad = true;

	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;

	/**
	 * Bound to the constructing thread's Looper, so create the loader on the main thread for
	 * callbacks to run there.
	 */
	final Handler handler = new Handler();

	/**
	 * 外部控制加载图片的起始位置
	 * @param startLoadLimit
	 * @param stopLoadLimit
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// An inverted range is ignored, and the previous limits stay in force.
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
		mAllowLoad = true;
		firstLoad = true;
	}

	/**
	 * 禁止加载图片
	 */
	public void lock() { 
		mAllowLoad = false;
		// Clearing firstLoad means that after unlock() only positions within the limits load.
		// restore() re-enables loading every position.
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
				// A waiting task blocks the worker, so later tasks queue behind it until unlock()
				// calls notifyAll().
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
		final Bitmap bitmap = null;
		handler.post(
			new Runnable() {
				@Override
				public void run() {
					// mAllowLoad is checked again on the main thread, so a lock() before delivery
					// drops the callback.
					if(mAllowLoad){
						mListener.onImageLoad(mt, bitmap);
					}
				}
			}
		);
	}
}

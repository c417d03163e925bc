/*
 * Drives the native pjsua binding from an Android app: it loads the native libraries, creates
 * video renderers, resolves STUN servers and starts or tears down the stack using a
 * MyPjsuaAppConfig. Construction records each camera's mounting angle, prefers the front camera
 * when video is on, and registers the callback with the binding. After that, start() launches the
 * stack and, with video enabled, a worker thread that polls native events. destroy() stops that
 * thread before the native teardown. compensateCameraRotation combines the device orientation with
 * the sensor angle and passes the rotation to the native layer.
 */
package my.app.pjsua;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.pjsip.pjsua.MyPjsuaAppCallback;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.webrtc.videoengine.ViERenderer;

public class MyPjsuaAppContext
{
	/**
	 * Static and reassigned by every constructor, so all instances log under the tag of the most
	 * recently built one.
	 */
	public static String TAG = "pjsip-jni"; // Android log TAG
	private static final String LIB_FILENAME = "pjsua";

	private MyPjsuaWorker pjsuaWorker; // Worker thread to process events
	private MyPjsuaAppCallback callback;
	private MyPjsuaAppConfig appConf;
	private boolean usingFrontCamera;
	private int cameraId;
	/**
	 * A value of -1 marks a facing with no camera; hasCamera depends on that marker.
	 */
	private int[] cameraOrientations = new int[] { -1, -1 };  // indexed by camera facing: [back, front]
	private int    currentDeviceOrientation = -1;
	
	/**
	 * Each CreateLocalRenderer call replaces this reference.
	 */
	private static SurfaceView g_localRenderer = null;

	public enum RenderType
	{
		OPENGL, // OpenGL Render
		SURFACE, // SurfaceView Render
		MEDIACODEC,
	}

	/**
	 * MEDIACODEC matches neither branch, so that type yields null.
	 */
	public static SurfaceView CreateRenderer(Context context, RenderType type)
	{
		SurfaceView remoteSurfaceView = null;
		if (type == RenderType.OPENGL)
		{
			Log.v(TAG, "Create OpenGL Render");
			remoteSurfaceView = ViERenderer.CreateRenderer(context, true);
		} else if (type == RenderType.SURFACE)
		{
			Log.v(TAG, "Create SurfaceView Render");
			remoteSurfaceView = ViERenderer.CreateRenderer(context, false);
		}
		return remoteSurfaceView;
	}


	public static SurfaceView CreateLocalRenderer(Context context)
	{
		g_localRenderer = ViERenderer.CreateLocalRenderer(context);
		return g_localRenderer;
	}
	
	public static boolean checkCameraHardware(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Must succeed before any other binding call, including the one the constructor makes.
	 */
	public static final void loadJNILibrary() throws UnsatisfiedLinkError {
		try {
			loadNativeLibraries();
		} catch (UnsatisfiedLinkError e) {
			// A binding that answers without its native libraries (the host's pjsua stand-in) runs
			// as it is; a native binding throws UnsatisfiedLinkError here again.
			pjsua.my_pjsua_app_get_lib_version();
			Log.w(TAG, "No native pjsua libraries, the binding runs without them: " + e.getMessage());
		}
	}

	/**
	 * Dependencies load before LIB_FILENAME. The x264 and codec libraries are optional: their
	 * errors are swallowed. Within the second group, one failure skips the rest; for example, if
	 * avcodec is missing, avformat and swscale are never tried.
	 */
	private static void loadNativeLibraries() throws UnsatisfiedLinkError {
		System.loadLibrary("silk_sdk");
		System.loadLibrary("stlport_shared");
		System.loadLibrary("webrtc_sdk_wrapper");
		try
		{
			System.loadLibrary("x264-142");
		}catch(UnsatisfiedLinkError e)
		{}
		try
		{
			System.loadLibrary("avutil-54");
			System.loadLibrary("avcodec-56");
			System.loadLibrary("avformat-56");
			System.loadLibrary("swscale-3");
		}catch(UnsatisfiedLinkError e)
		{}
		System.loadLibrary(LIB_FILENAME); // loaded last, after its dependencies
	}
	
	/**
	 * Snaps to the nearest multiple of 90 within 0–359: 100 gives 1.11, which rounds to 1, giving
	 * 90; 330 gives 3.67, which rounds to 4, giving 360 and then 0.
	 */
	private static int roundRotation(int rotation) {
	    return (int)(Math.round(rotation / 90.0) * 90) % 360;
	  }
	/**
	 * Maps the camera flag to the index used in cameraOrientations.
	 */
	private static int facingOf(boolean usingFrontCamera)
	{
		return (usingFrontCamera?1:0);
	}
	
	public MyPjsuaAppContext(MyPjsuaAppConfig conf, MyPjsuaAppCallback cb)
	{
		appConf = conf;
		callback = cb;
		pjsuaWorker = null;
		// Set before init() so its log lines already use the configured tag.
		TAG = conf.getLogTag();
		init();
	}

	/**
	 * If neither facing exists, usingFrontCamera stays false and cameraId stays 0.
	 */
	private void init()
	{
		if(appConf.isEnableVideo())
		{
			populateCameraOrientations();
			if(hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT))
			{
				Log.i(TAG,"Set Camera Facing Front default");
				setUsingFrontCamera(true);
			}
			else if(hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK))
			{
				Log.i(TAG,"Set Camera Facing Back default");
				setUsingFrontCamera(false);
			}
			else
			{
				Log.i(TAG,"No Camera Facing Back and Front");
			}
		}
		// Registered whether or not video is enabled.
		pjsua.my_pjsua_app_setCallbackObject(callback);
	}
	
	/**
	 * Cuts at the first ':' and resolves the rest with InetAddress.getByName, which can block on a
	 * DNS lookup. For example, "stun.l.google.com:19302" resolves "stun.l.google.com". An unknown
	 * host is logged and null is returned.
	 */
	private String getIPAddr(String addr)
	{
		String ip = null;
		String host = null; 
		int idx = addr.indexOf(":");
		if(idx != -1)
		{
			host = addr.substring(0, idx);
		}
		else
		{
			host = addr;
		}
		try
		{
			InetAddress inetaddr = InetAddress.getByName(host);
			ip = inetaddr.getHostAddress();
		}
		catch(UnknownHostException e)
		{
			Log.w(TAG, e);
		}
		return ip;
	}

	/**
	 * Builds a STUN list such as "IP1:19302;IP2" from the resolved servers. It returns -1 only
	 * when ICE is on and neither server resolved. Without ICE, the native start proceeds even with
	 * an empty list.
	 */
	public int start()
	{
		int rc = pjsuaConstants.PJ_SUCCESS;
		StringBuffer stunSrv = new StringBuffer();
		if(appConf.getStunSrv1() != null && !appConf.getStunSrv1().equals(""))
		{
			String stun1IP = getIPAddr(appConf.getStunSrv1());
			if(stun1IP != null)
			{
				stunSrv.append(stun1IP);
				int idx = appConf.getStunSrv1().indexOf(":");
				if(idx != -1)
				{
					stunSrv.append(appConf.getStunSrv1().substring(idx));
				}
			}
		}
		if(appConf.getStunSrv2() != null && !appConf.getStunSrv2().equals(""))
		{
			String stun2IP = getIPAddr(appConf.getStunSrv2());
			if(stun2IP != null)
			{
				// The separator goes only between two entries, so a lone second server has no
				// leading ';'.
				if(stunSrv.length() > 0)
				{
					stunSrv.append(";");
				}
				stunSrv.append(stun2IP);
				int idx = appConf.getStunSrv2().indexOf(":");
				if(idx != -1)
				{
					stunSrv.append(appConf.getStunSrv2().substring(idx));
				}
			}
		}
		
		if( appConf.isUseICE() && stunSrv.length() == 0 )
		{
			rc = -1;
			Log.w(TAG, "can't resolve stun addr");
		}
		else
		{
			Log.i(TAG, "STUN: " + stunSrv.toString());
			int ilbc_mode = 30;

			rc = pjsua.my_pjsua_app_start(appConf.getAppName(), 
					Build.DEVICE, Build.MODEL, Build.BRAND, Build.VERSION.SDK_INT,
					appConf.getSipLocalPort(), appConf.isUseTLS() ? pjsuaConstants.PJ_TRUE
							: pjsuaConstants.PJ_FALSE, appConf.getRtpLocalPort(),
					appConf.isUseICE() ? pjsuaConstants.PJ_TRUE : pjsuaConstants.PJ_FALSE,
					stunSrv.toString(),"",
					appConf.isEnableVideo() ? pjsuaConstants.PJ_TRUE : pjsuaConstants.PJ_FALSE,
					cameraId, appConf.getLogLevel(), appConf.getLogTag(),ilbc_mode);
			if (rc == pjsuaConstants.PJ_SUCCESS)
			{
				if(appConf.isEnableVideo())
				{
					// A worker left from an earlier start is stopped and joined first, so that
					// only one thread polls events.
					if(pjsuaWorker != null)
					{
						Log.w(TAG, "Worker thread still there");
						pjsuaWorker.stop();
					}
					pjsuaWorker = new MyPjsuaWorker();
					pjsuaWorker.start();
				}

				// A failure here is only logged; rc still reports the successful start.
				if(pjsua.my_pjsua_app_aec_soft_enable(appConf.isEnableSoftAEC() ? pjsuaConstants.PJ_TRUE : pjsuaConstants.PJ_FALSE, appConf.isEnableNoiseSuppression() ?  pjsuaConstants.PJ_TRUE : pjsuaConstants.PJ_FALSE) != pjsuaConstants.PJ_SUCCESS)
				{
					Log.i(TAG, "Soft AEC enable failed");
				}

				pjsua.my_pjsua_app_vid_codec_set_priority("H263-1998", 0);
				pjsua.my_pjsua_app_vid_codec_set_priority("H264", 0);
			}
		}
		return rc;
	}

	/**
	 * The worker is joined before the native destroy, so no polling call runs during the teardown.
	 */
	public void destroy()
	{
		if(pjsuaWorker != null)
		{
			pjsuaWorker.stop();
			pjsuaWorker = null;
		}
		pjsua.my_pjsua_app_destroy();
	}
	
	/**
	 * The facing must be 0 or 1, the indices of cameraOrientations.
	 */
	public boolean hasCamera(int facing)
	  {
	    return cameraOrientations[facing] != -1;
	  }
	  
	/**
	 * For the front camera the device rotation is inverted before the sensor angle is added.
	 * Front, sensor 270, device 90: the inverse is 270, and (270+270)%360 = 180. Back, sensor 90,
	 * device 90: the result is 180. A native failure is only logged.
	 */
	public void compensateCameraRotation(int currentDeviceOrientation)
	{
		this.currentDeviceOrientation = currentDeviceOrientation;
	    int cameraOrientation = cameraOrientations[facingOf(usingFrontCamera)];
	    int cameraRotation = roundRotation(currentDeviceOrientation);
	    int currentCameraRotation;
	    if (usingFrontCamera) {
	      int inverseCameraRotation = (360 - cameraRotation) % 360;
	      currentCameraRotation = (inverseCameraRotation + cameraOrientation) % 360;
	    } else {
	      currentCameraRotation = (cameraRotation + cameraOrientation) % 360;
	    }
	    if(pjsuaConstants.PJ_SUCCESS != pjsua.my_pjsua_app_set_rotation(this.cameraId, currentCameraRotation))
	    {
	    	Log.w(TAG, "SetCameraRotation failed, camera "+this.cameraId+", roration "+currentCameraRotation);
	    }
	}
	  
	public int getCurrentDeviceOrientation()
	{
		return currentDeviceOrientation;
	}

	public void setCurrentDeviceOrientation(int currentDeviceOrientation)
	{
		this.currentDeviceOrientation = currentDeviceOrientation;
	}

	public boolean isUsingFrontCamera()
	  {
	    return this.usingFrontCamera;
	  }
	  
	public void setUsingFrontCamera(boolean usingFrontCamera)
	  {
	    this.usingFrontCamera = usingFrontCamera;
	    // cameraId follows the flag and is what start() and set_rotation receive.
	    this.cameraId = (usingFrontCamera ? 1 : 0);
	  }
	  
    /**
     * Only the first camera of each facing is recorded; later ones with the same facing are
     * ignored. One CameraInfo object is reused for every index.
     */
    private void populateCameraOrientations()
    {
      Camera.CameraInfo info = new Camera.CameraInfo();
      for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
        Camera.getCameraInfo(i, info);
        if (this.cameraOrientations[info.facing] == -1) {
          this.cameraOrientations[info.facing] = info.orientation;
        }
      }
    }

	// ! Working thread to process PJSIP events
	class MyPjsuaWorker
	{
		/**
		 * Raised by stop() to end the polling loop, then cleared in stop()'s finally block.
		 */
		private boolean workerThreadQuitFlag = false;
		private Thread workerThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.i(TAG, "Worker thread started");
				while (workerThreadQuitFlag == false)
				{
					// When no events were handled, the loop sleeps 20 ms to avoid spinning. An
					// interrupt is ignored, so only the flag ends the loop.
					int count = pjsua.my_pjsua_app_handle_events(100);
					if (count <= 0)
					{
						try
						{
							Thread.sleep(20);
						} catch (InterruptedException e)
						{
						}
					}
				}
				Log.i(TAG, "Worker thread ended");
			}
		});

		/**
		 * Works once per worker: stop() nulls the thread, so a later start() does nothing and a
		 * new worker is needed.
		 */
		public void start()
		{
			if(workerThread!=null)
			{
				workerThread.start();
			}
		}

		public void stop()
		{
			workerThreadQuitFlag = true;
			try
			{
				if(workerThread!=null)
				{
					workerThread.join();
				}
			} catch (InterruptedException e)
			{
				Log.w(TAG, e);
				// After an interrupt the join is retried until the thread has ended, and the
				// caller's interrupt status is then restored.
				while (workerThread.isAlive())
				{
					try
					{
						workerThread.join();
					} catch (InterruptedException ie)
					{
					}
				}
				Thread.currentThread().interrupt();
			}finally
			{
				workerThread = null;
				workerThreadQuitFlag = false;
			}
		}
	}

	public static native int setRemoteRenderer(int callId, Object surface);
}

/*
 * Bridges an Android SIP service to the native pjsua library: it loads the native code, starts the
 * stack on a worker thread with a probed local port and settings read from preferences, and then
 * exposes account, call, DTMF, video, sound and recording operations that mostly pass straight to
 * pjsua functions. The required order is setService, then tryToLoadStack, then sipStart, after
 * which addAccount and the call methods work; before a successful start most of them return -1,
 * false or null without touching the native side. Shared state includes the created flag, the
 * profilesStatus map from database account id to SipProfileState (mostly locked on itself when
 * read or written), the user-agent receiver, the media manager and the recording ids. Loading,
 * starting and stopping are serialised on the static Object_sip lock, and sipStop or cleanPjsua
 * tear the stack down and set created back to false.
 */
package com.LorreTix.pjsip;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;

import com.LorreTix.R;
import com.LorreTix.api.SipCallSession;
import com.LorreTix.api.SipConfigManager;
import com.LorreTix.api.SipProfile;
import com.LorreTix.api.SipProfileState;
import com.LorreTix.service.MediaManager;
import com.LorreTix.service.SipService;
import com.LorreTix.ui.GetPhoneBook;
import com.LorreTix.utils.Compatibility;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.Mp3Utils;
import com.LorreTix.utils.PreferencesProviderWrapper;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.app.pjsua.MyPjsuaAppConfig;
import my.app.pjsua.MyPjsuaAppContext;

import org.apache.http.conn.util.InetAddressUtils;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_call_media_status;

public class PjSipService {
	private static final String THIS_FILE = "PjService";

	/**
	 * Bit flags for direction: BITMASK_OUT is bit 0 (value 1) and BITMASK_IN is bit 1 (value 2),
	 * so a value holding both is 3 and each can be tested with a bitwise AND.
	 */
	public static final int BITMASK_IN = 1 << 1;
	public static final int BITMASK_OUT = 1 << 0;
	/**
	 * Static, so one lock is shared by every instance; tryToLoadStack, the stack start thread,
	 * sipStop and cleanPjsua all synchronise on it, which keeps a load, a start and a teardown
	 * from overlapping.
	 */
	private static Object Object_sip = new Object();

	/**
	 * Holds the pjsua id of the last account that addAccount added successfully, or -1 after a
	 * failed add; addAccount uses it to set that account's SRTP mode.
	 */
	public int g_acc_id = 0;
	/**
	 * Set by makeCall to the id pjsua returns for a successful outgoing audio call; callHangup5
	 * hangs up this id whatever call id it is given, while makeVideoCall leaves it unchanged.
	 */
	public int g_call_id = 0;

	public SipService service;
	public UAStateReceiver userAgentReceiver;
	/**
	 * Becomes true only at the end of a successful start inside the worker thread of sipStart, and
	 * returns to false on a failed start and in both teardown methods; most operations below check
	 * it first.
	 */
	public boolean created = false;
	/**
	 * Set once the native library has loaded; sipStart refuses to run without it.
	 */
	private boolean hasSipStack = false;
	/**
	 * Set when loading fails with UnsatisfiedLinkError; from then on tryToLoadStack skips any
	 * further attempt for this instance and returns false.
	 */
	private boolean sipStackIsCorrupted = false;

	/**
	 * Call id that onGSMStateChanged put on hold while the phone was in a cellular call, or null;
	 * it is cleared after that call is re-invited with unhold once the phone is idle again.
	 */
	private Integer hasBeenHoldByGSM = null;

	/**
	 * sipStart resets the UDP and TCP transport ids to null before each start.
	 */
	private Integer udpTranportId;
	private Integer tcpTranportId;
	private Integer tlsTransportId;
	/**
	 * Video surfaces made by prepareRenderer; prepareVideoSetting hands the remote one to the
	 * native context, so until prepareRenderer runs it passes null.
	 */
	private SurfaceView remoteRenderer = null;
	private SurfaceView LocalRenderer = null;

	/**
	 * Both default to true and decide which renderer prepareRenderer creates and which parts
	 * prepareVideoSetting configures.
	 */
	private boolean enableVideoSend = true;
	private boolean enableVideoReceive = true;
	/**
	 * Read by switchCamera as the camera argument passed to pjsua, 1 for front and 0 otherwise.
	 */
	private boolean usingFrontCamera = true;

	OrientationEventListener orientationListener;

	// Store the state of internal profiles
	private HashMap<Integer, SipProfileState> profilesStatus = new HashMap<Integer, SipProfileState>();

	// Recording
	public static int INVALID_RECORD = -1;
	/**
	 * INVALID_RECORD (-1) means no recording is running; startRecording sets the recorded call id
	 * and stopRecording resets it, so at most one call is recorded at a time.
	 */
	public int recordedCall = INVALID_RECORD;
	/**
	 * Conference slot of the recorder, the recorder id from pjsua and the conference slot of the
	 * recorded call, all filled by startRecording; recorderId returns to -1 when stopRecording
	 * destroys the recorder.
	 */
	private int recPort = -1;
	private int recorderId = -1;
	private int recordedConfPort = -1;

	/**
	 * Absolute path of the wav file being recorded; stopRecording derives the mp3 path from it and
	 * then empties it.
	 */
	public String record_path = "";
	int[] plId = null;
	/**
	 * Codec ids read from the native stack by initCodecs; because initCodecs does nothing when
	 * this is non-null, the list survives a stop and a later start of the stack.
	 */
	private ArrayList<String> codecs_list;
	private PjStreamDialtoneGenerator dialtoneGenerator;
	/**
	 * prefProviderWrapper is rebuilt by each sipStart and read by the start thread for the noise
	 * and echo settings, while prefsWrapper comes from the service in setService and serves the
	 * log level, codec priorities and the TURN flag.
	 */
	private PreferencesProviderWrapper prefProviderWrapper;
	public PreferencesProviderWrapper prefsWrapper;
	public MediaManager mediaManager;

	/**
	 * Sends the given text over the call through the native custom INFO function; unlike most
	 * methods here it has no created check.
	 */
	public void SendStricker(int current_call, String stricker) {

		pjsua.my_pjsua_app_call_send_info_custom(current_call, stricker);
	}

	public SurfaceView getLocalRenderer() {
		return this.LocalRenderer;
	}

	public void setLocalRenderer(SurfaceView LocalRenderer) {
		this.LocalRenderer = LocalRenderer;
	}

	public SurfaceView getRemoteRenderer() {
		return this.remoteRenderer;
	}

	public void setRemoteRenderer(SurfaceView remoteRenderer) {
		this.remoteRenderer = remoteRenderer;
	}

	public boolean isUsingFrontCamera() {
		return this.usingFrontCamera;
	}

	public void setUsingFrontCamera(boolean usingFrontCamera) {
		this.usingFrontCamera = usingFrontCamera;
	}

	/**
	 * Creates the local preview renderer only when sending video and an OpenGL remote renderer
	 * only when receiving, both from the service's application context.
	 */
	public void prepareRenderer() {
		if (this.enableVideoSend) {
			this.LocalRenderer = MyPjsuaAppContext.CreateLocalRenderer(this.service.getApplicationContext());
		}
		if (this.enableVideoReceive) {
			this.remoteRenderer = MyPjsuaAppContext.CreateRenderer(this.service.getApplicationContext(),
					MyPjsuaAppContext.RenderType.OPENGL);
		}
		Log.e(THIS_FILE, "prepareRenderer remoteRenderer:" + this.remoteRenderer);
		return;
	}

	/**
	 * Does nothing until the stack is created; then binds the remote renderer to window index 0
	 * and sets the native context to the front camera with zero rotation compensation, regardless
	 * of usingFrontCamera.
	 */
	public void prepareVideoSetting() {
		if (this.created) {
			if (this.enableVideoReceive) {
				MyPjsuaAppContext.setRemoteRenderer(0, this.remoteRenderer);
			}
			if (this.enableVideoSend) {
				pjsuaAppContext.setUsingFrontCamera(true);
				pjsuaAppContext.compensateCameraRotation(0);
			}
			Log.e(THIS_FILE, "prepareRenderer pjsuaAppContext:" + pjsuaAppContext);
		}
	}

	/**
	 * Both arguments are ignored; it only reapplies prepareVideoSetting once the stack is running.
	 */
	public void setVideoSurface(boolean is_vid_on, int call_id) {
		if (this.created) {
			prepareVideoSetting();
		}
	}

	/**
	 * With true it first reapplies the video settings and then passes 1 to the native enable call;
	 * with false it passes 0 and skips the settings. Returns the native status, or -1 before the
	 * stack is created.
	 */
	public int setVideo1(boolean is_vid_off, int call_id) {
		int status;
		if (!this.created) {
			return -1;
		}
		if (is_vid_off) {
			prepareVideoSetting();
		}

		if (is_vid_off) {
			status = pjsua.my_pjsua_app_call_vid_enable(call_id, 1);
		} else {
			status = pjsua.my_pjsua_app_call_vid_enable(call_id, 0);
		}
		return status;
	}

	/**
	 * true calls the native video mute and false the unmute for the call; -1 before start.
	 */
	public int setVideo(boolean is_vid_off, int call_id) {
		if (!this.created) {
			return -1;
		}

		int status;
		if (is_vid_off) {
			status = pjsua.my_pjsua_app_call_vid_mute(call_id);
		} else {
			status = pjsua.my_pjsua_app_call_vid_unmute(call_id);
		}
		return status;
	}

	/**
	 * Before start it reports PJSUA_CALL_MEDIA_NONE, so callers get "no media" rather than an
	 * error code.
	 */
	pjsua_call_media_status get_video_status(int call_id) {
		if (!this.created) {
			return pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
		}
		return pjsua.my_pjsua_app_call_get_video_status(call_id);
	}

	/**
	 * Hands call id, stream index and the status array to the native SRTP usage query and returns
	 * its result; before start it returns 0 and leaves the array untouched.
	 */
	public int GetMediaStatus(int call_id, long index, long[] status)
			throws SipService.SameThreadException {
		if (!this.created) {
			return 0;
		}
		int ret1 = pjsua.my_pjsua_app_call_stream_get_remote_srtp_usage(call_id, index, status);
		return ret1;
	}

	/**
	 * true mutes and false unmutes the call's audio through pjsua; -1 before start.
	 */
	public int setVoiceMute(boolean is_mute, int call_id) {
		int status;
		if (!this.created) {
			return -1;
		}
		if (is_mute) {
			status = pjsua.my_pjsua_app_call_mute(call_id);
		} else {
			status = pjsua.my_pjsua_app_call_unmute(call_id);
		}
		return status;
	}

	/**
	 * prepareVideoSetting runs first and resets the native context to the front camera, then the
	 * camera switch is told which camera to use through usingFrontCamera as 1 or 0; -1 before
	 * start.
	 */
	@SuppressWarnings("static-access")
	public int switchCamera(int call_id) {
		int status;
		if (!this.created) {
			return -1;
		}
		prepareVideoSetting();
		status = pjsua.my_pjsua_app_call_vid_switch_camera(call_id, this.usingFrontCamera ? 1 : 0);
		return status;
	}

	// 获取网络地址ip
	public InetAddress getLocalHostIp() {

		// Walks every network interface and each of its addresses in enumeration order and returns
		// the first one that is not loopback and is IPv4 in text form; a host with no such
		// address, or a SocketException, gives null.
		try {
			// 遍历所用的网络接口
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				// 得到每一个网络接口绑定的所有ip
				NetworkInterface nif = en.nextElement();

				for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet
						.hasMoreElements();) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
						return ip;

					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds <parent of the app's files dir>/libs/armeabi-v7a/libopensles_aud.so; tryToLoadStack
	 * only logs this path.
	 */
	public String GetLoadFileAddr(Context ctx) {
		return ctx.getFilesDir().getParent() + File.separator + "libs" + File.separator + "armeabi-v7a"
				+ File.separator + "libopensles_aud.so";
	}

	/**
	 * Must run before tryToLoadStack and sipStart, which both dereference service, and before
	 * anything that reads prefsWrapper.
	 */
	public void setService(SipService aService) {
		this.service = aService;
		this.prefsWrapper = service.getPrefs();
	}

	/**
	 * Created afresh by every start thread; teardown destroys it only when service.havestart is
	 * set, which the start thread sets after a successful start.
	 */
	private MyPjsuaAppContext pjsuaAppContext;

	public boolean isCreated() {
		return this.created;
	}

	/**
	 * Loads the native library at most once per instance under Object_sip. UnsatisfiedLinkError
	 * marks the stack corrupted and returns false, and later calls then return false without
	 * retrying; any other exception is logged and the method falls through to return hasSipStack,
	 * still false, so a later call tries again. Once loaded, every further call returns true at
	 * once.
	 */
	public boolean tryToLoadStack() {

		synchronized (Object_sip) {
			if (!this.hasSipStack && !this.sipStackIsCorrupted) {
				try {
					int apiLevel = Compatibility.getApiLevel();
					String unicodecpu = Compatibility.getCpuAbi();
					Compatibility.getContactPhoneIntent();
					Log.e(THIS_FILE, "getCpuAbi:" + unicodecpu);
					Log.e(THIS_FILE, "getApiLevel:" + apiLevel);

					String lobaddr = GetLoadFileAddr(service);
					Log.d(THIS_FILE, "lobaddr:" + lobaddr);

					if (apiLevel >= 14 && Build.CPU_ABI.indexOf("armeabi") < 0) {
					}
					MyPjsuaAppContext.loadJNILibrary();

					this.hasSipStack = true;
					return true;

				} catch (UnsatisfiedLinkError e) {
					Log.e(THIS_FILE, "We have a problem with the current stack.... NOT YET Implemented", e);
					Log.e(THIS_FILE, "We have a problem with the current stack.... NOT YET Implemented" + " e:" + e);
					hasSipStack = false;
					sipStackIsCorrupted = true;
					return false;
				} catch (Exception e) {
					Log.e(THIS_FILE, "We have a problem with the current stack....", e);
				}
			}
			return hasSipStack;
		}
	}

	/**
	 * Checks a port by binding a TCP ServerSocket to it and closing it, then binds a UDP socket to
	 * the same port and returns it; a busy TCP or UDP port yields null. The caller owns the
	 * returned socket and must close it before pjsua can bind that port.
	 */
	DatagramSocket GetLocalSipPort(int port) {
		ServerSocket sockettcp;

		try {
			sockettcp = new ServerSocket(port);// 创建套接字
			Log.d(THIS_FILE, "ServerSocket sip_local_port:" + port);
			sockettcp.close();
		} catch (IOException e3) {
			// 选择的端口已经被占用
			Log.e(THIS_FILE, "ServerSocket sip_local_port fail -1:");
			e3.printStackTrace();
			return null;
		}

		DatagramSocket socket = null;
		try {

			socket = new DatagramSocket(port);

			Log.d(THIS_FILE, "DatagramSocket sip_local_port:" + port);
		} catch (IOException e1) {
			Log.e(THIS_FILE, "DatagramSocket sip_local_port fail -1:");
			e1.printStackTrace();
		}

		return socket;
	}

	public boolean sipStart() throws SipService.SameThreadException {

		Log.d(THIS_FILE, "Starting sip:" + hasSipStack + " created:" + this.created);

		// Without a loaded native library nothing can be started, so the caller gets false.
		if (!this.hasSipStack) {
			Log.e(THIS_FILE, "We have no sip stack, we can't start");
			return false;
		}

		// When the stack is already created this whole block is skipped and the method ends with
		// false.
		if (!this.created) {
			Log.d(THIS_FILE, "Starting sip stack");
			udpTranportId = null;
			tcpTranportId = null;

			prefProviderWrapper = new PreferencesProviderWrapper(service);

			this.prefsWrapper.getLogLevel();
			Log.d(THIS_FILE, "***************************************************************");
			Log.d(THIS_FILE, "\t\tPjsip version:" + pjsua.my_pjsua_app_get_lib_version());
			Log.d(THIS_FILE, "***************************************************************");

			// Leftovers from an earlier run are stopped and dropped, so the receiver and media
			// manager below are always fresh instances.
			if (userAgentReceiver != null) {
				userAgentReceiver.stopService();
				userAgentReceiver = null;
			}

			if (mediaManager != null) {
				mediaManager.stopService();
				mediaManager = null;
			}

			// Create receiver and media manager
			if (userAgentReceiver == null) {
				Log.d(THIS_FILE, "create receiver....");
				userAgentReceiver = new UAStateReceiver();
				userAgentReceiver.initService(this);
			}

			if (mediaManager == null) {
				mediaManager = new MediaManager(service);
			}

			// Look for two consecutive free local ports
			int sip_local_port = 7700;
			DatagramSocket udpsocket = null;
			int i = 0;
			// Searches for two consecutive free ports and keeps the lower one. From 7700 with i =
			// 0: if 7700 is busy the step is 0*3, so 7700 is tried again with i = 1, then 7703
			// with i = 2, then 7709, and so on. If 7700 is free but 7701 is busy, the search goes
			// on from 7701 plus i*3. If both 7700 and 7701 are free, the port steps back to 7700
			// and the loop ends. The probe sockets are closed so pjsua can bind the port.
			while (sip_local_port < 20000) {
				udpsocket = GetLocalSipPort(sip_local_port);
				if (udpsocket == null) {
					sip_local_port += i * 3;
					i++;
					continue;
				}
				udpsocket.close();
				sip_local_port++;
				udpsocket = GetLocalSipPort(sip_local_port);
				if (udpsocket != null) {
					sip_local_port--;
					udpsocket.close();
					break;
				}
				sip_local_port += i * 3;
				i++;
			}

			Log.e(THIS_FILE, "start--------threadid:" + Thread.currentThread().getId() + " name:"
					+ Thread.currentThread().getName());
			Log.e(THIS_FILE, "sleep start... sip_local_port use:" + sip_local_port);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.e(THIS_FILE, "sleep end... sip_local_port use:" + sip_local_port);

			// The receiver is registered as the native callback object before the stack starts, so
			// events raised during the start already reach it.
			pjsua.my_pjsua_app_setCallbackObject(userAgentReceiver);
			final int loglevel = this.prefsWrapper.getLogLevel() - 1;
			// Final copy of the chosen port, captured by the start thread below.
			final int startlocalport = sip_local_port;
			// The stack starts on its own thread, which holds Object_sip for the whole start, so
			// tryToLoadStack, sipStop and cleanPjsua block until it has finished. sipStart waits for
			// that thread and reports its outcome.
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					Log.i(THIS_FILE, "Runnable  start init------------------");

					synchronized (Object_sip) {

						// Start settings: the probed port, noise suppression and soft echo
						// cancellation from preferences, two fixed STUN servers, ICE off and video
						// off.
						MyPjsuaAppConfig appConfig = new MyPjsuaAppConfig();
						appConfig.setSipLocalPort(startlocalport);
						// Only the string "1" turns the feature on; the default "0" or any other
						// stored value turns it off. The same rule applies to echo cancellation
						// below.
						String tempstringvalue = PjSipService.this.prefProviderWrapper
								.getPreferenceStringValue("isnoisereduce", "0");
						if (tempstringvalue.equals("1")) {
							appConfig.setEnableNoiseSuppression(true);
						} else {
							appConfig.setEnableNoiseSuppression(false);
						}

						String isechecancel = PjSipService.this.prefProviderWrapper
								.getPreferenceStringValue("softcancellation", "0");
						Log.i(THIS_FILE, "my_pjsua_app_aec_soft_enable" + " isechecancel:" + isechecancel
								+ " isnoisereduce:" + tempstringvalue);
						if (isechecancel.equals("1")) {

							appConfig.setEnableSoftAEC(true);

						} else {
							appConfig.setEnableSoftAEC(false);
						}

						appConfig.setStunSrv1("stun1.voip.example");
						appConfig.setStunSrv2("stun2.voip.example");

						appConfig.setUseICE(false);// 是否启动ice
						appConfig.setEnableVideo(false);

						// created is cleared before the new context is made, so any failure in the
						// start leaves it false for sipStart to read.
						PjSipService.this.created = false;
						PjSipService.this.pjsuaAppContext = new MyPjsuaAppContext(appConfig,
								PjSipService.this.userAgentReceiver);

						Log.i(THIS_FILE, "Runnable  start init 1------------------");
						int status = PjSipService.this.pjsuaAppContext.start();
						Log.i(THIS_FILE, "Runnable  start init 2------------------");

						// On success the order matters: havestart is set so later teardown
						// destroys the context, native logging goes to level 4, the H263-1998 and
						// H264 video codecs get priority 0, and codecs are enumerated and
						// prioritised before created is set and registration is posted to the
						// service.
						if (status == pjsuaConstants.PJ_SUCCESS) {
							Log.i(THIS_FILE, "Start module succ-------------------ok");

							PjSipService.this.service.havestart = true;

							pjsua.my_pjsua_app_logging_reconfigure(4);

							// 屏蔽h.263支持
							pjsua.my_pjsua_app_vid_codec_set_priority("H263-1998", 0);

							// 屏蔽h.264支持
							pjsua.my_pjsua_app_vid_codec_set_priority("H264", 0);

							// A SameThreadException from the codec setup is only printed; the
							// start still counts as successful.
							try {
								initCodecs();
								setCodecsPriorities();
							} catch (SipService.SameThreadException e) {

								e.printStackTrace();
							}
							PjSipService.this.created = true;

							if (PjSipService.this.service != null) {
								PjSipService.this.service.PostHandler_Register(1);
							}

						} else {
							// On failure the native error text is logged, every stored profile
							// state is dropped and created stays false, which sipStart reads after
							// joining.
							String msg = "Fail to start sip tasksds --------- "
									+ pjsua.my_pjsua_app_get_error_message(status);
							Log.e(THIS_FILE, msg);

							synchronized (PjSipService.this.profilesStatus) {
								PjSipService.this.profilesStatus.clear();
							}

							PjSipService.this.created = false;

						}

					}

				}

			};

			// sipStart blocks on join, so it returns only after the start thread has finished.
			Thread thread = new Thread(runnable);
			thread.start();
			// The start's outcome is known only once its thread has finished.
			try {
				thread.join();
			} catch (InterruptedException e) {
				Log.e(THIS_FILE, "Interrupted while the stack starts", e);
			}
			// The thread's outcome is carried only by created: true becomes PJ_SUCCESS and false
			// becomes -1. If join was interrupted, created is read as it stands.
			int status = this.created ? pjsuaConstants.PJ_SUCCESS : -1;
			if (status == pjsuaConstants.PJ_SUCCESS) {
				Log.i(THIS_FILE, "Start module succ");

				Log.i(THIS_FILE, "pjsua_app_init:" + status + " :sip_local_port:" + sip_local_port);

				// The media manager is started only after a successful native start.
				mediaManager.startService();

				Log.d(THIS_FILE, "Attach is done to callback");

				prefsWrapper.getTurnEnabled();

				if (status != pjsuaConstants.PJ_SUCCESS) {
					String msg = "Fail to start sip task " + pjsua.my_pjsua_app_get_error_message(status);
					Log.e(THIS_FILE, msg);
					cleanPjsua();
					this.created = false;
					return false;
				} else {
					this.created = true;
					return true;
				}
			} else {
				// Failed start: profile states are cleared and the receiver and media manager are
				// stopped and dropped, so a later sipStart builds them again.
				String msg = "Fail to start sip task " + pjsua.my_pjsua_app_get_error_message(status);
				Log.e(THIS_FILE, msg);

				this.created = false;

				synchronized (profilesStatus) {
					profilesStatus.clear();
				}

				if (userAgentReceiver != null) {
					userAgentReceiver.stopService();
					userAgentReceiver = null;
				}

				if (mediaManager != null) {
					mediaManager.stopService();
					mediaManager = null;
				}

				this.created = false;
				return false;
			}
		}
		return false;
	}

	/**
	 * Under Object_sip it hangs up any active call with code 200 and a fixed reason, cancels
	 * registration notifications and, only when the stack is created, tears it down through
	 * cleanPjsua1. It returns true in every case, including when nothing was running.
	 */
	public boolean sipStop() throws SipService.SameThreadException {
		Log.d(THIS_FILE, ">> SIP STOP <<");
		synchronized (Object_sip) {

			if (getActiveCallInProgress() != null) {

				SipCallSession call = getActiveCallInProgress();
				callHangup3(call.getCallId(), 200, "Quit Apps Hangup");
				Log.d(THIS_FILE, "We have a call in progress... DO NOT STOP !!!");
			}

			if (service.notificationManager != null) {
				service.notificationManager.cancelRegisters();
			}

			if (created) {
				// cleanPjsua1 does not take Object_sip itself; this call already holds it.
				cleanPjsua1();
			}

			return true;
		}
	}

	/**
	 * Teardown without its own lock, for callers that already hold Object_sip. It destroys the
	 * native context only when service.havestart is set, then clears profile states, stops and
	 * drops the receiver and media manager and sets created to false.
	 */
	private void cleanPjsua1() throws SipService.SameThreadException {
		Log.d(THIS_FILE, "cleanPjsua pjsua_app_destroy Detroying...");
		Log.e(THIS_FILE, "cleanPjsua--------threadid:" + Thread.currentThread().getId() + " name:"
				+ Thread.currentThread().getName());

		if (service.havestart) {
			pjsuaAppContext.destroy();

		}

		synchronized (profilesStatus) {
			profilesStatus.clear();
		}

		if (userAgentReceiver != null) {
			userAgentReceiver.stopService();
			userAgentReceiver = null;
		}

		if (mediaManager != null) {
			mediaManager.stopService();
			mediaManager = null;
		}

		this.created = false;

		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.d(THIS_FILE, "cleanPjsua pjsua_app_destroy Detroying...created:" + this.created);
	}

	/**
	 * Same teardown steps as cleanPjsua1, but it takes Object_sip itself, so it waits for a
	 * running load, start or stop to finish.
	 */
	private void cleanPjsua() throws SipService.SameThreadException {
		Log.d(THIS_FILE, "cleanPjsua pjsua_app_destroy Detroying...");

		Log.e(THIS_FILE, "cleanPjsua--------threadid:" + Thread.currentThread().getId() + " name:"
				+ Thread.currentThread().getName());

		synchronized (Object_sip) {

			if (service.havestart) {
				pjsuaAppContext.destroy();

			}

			synchronized (profilesStatus) {
				profilesStatus.clear();
			}

			if (userAgentReceiver != null) {
				userAgentReceiver.stopService();
				userAgentReceiver = null;
			}

			if (mediaManager != null) {
				mediaManager.stopService();
				mediaManager = null;
			}

			this.created = false;

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.d(THIS_FILE, "cleanPjsua pjsua_app_destroy Detroying...created:" + this.created);
		}
	}

	/**
	 * Adds an account to pjsua, or renews its registration when the account is already in the
	 * stack. Before start it returns false because status is still PJ_FALSE. The return value is
	 * true only when the last native call returned PJ_SUCCESS.
	 */
	public boolean addAccount(SipProfile acc) throws SipService.SameThreadException {
		Log.d(THIS_FILE, "addAccount profile:" + acc + " created:" + this.created);
		int status = pjsuaConstants.PJ_FALSE;
		if (!this.created) {
			Log.e(THIS_FILE, "PJSIP is not started here, nothing can be done");
			return status == pjsuaConstants.PJ_SUCCESS;
		}
		Log.d(THIS_FILE, "addAccount profile1 :" + acc + " created:" + this.created);
		SipProfileState currentAccountStatus = getProfileState(acc);

		// Already in the stack: only renew the registration
		if (currentAccountStatus.isAddedToStack()) {

			synchronized (profilesStatus) {
				Log.d(THIS_FILE, "Try to set " + status + "to "
						+ profilesStatus.get(acc.id).getAddedStatus());
				profilesStatus.get(acc.id).setAddedStatus(status);

				Log.d(THIS_FILE, "Is set " + status + "to "
						+ profilesStatus.get(acc.id).getAddedStatus());
			}

			// For an account already in the stack the result is that of re-enabling its
			// registration with the value 1.
			status = pjsuaConstants.PJ_SUCCESS;
			if (status == pjsuaConstants.PJ_SUCCESS) {
				status = pjsua.pjsua_acc_set_registration(currentAccountStatus
						.getPjsuaId(), 1);

			}
		} else {
			String realm = acc.realm;
			String username = acc.username;
			String pwddata = acc.data;

			String id = acc.acc_id;
			String registar = acc.reg_uri;
			String proxy = "";
			Log.i(THIS_FILE, "*********acc_add* id:" + id + " registar:" + registar + " profile.proxies:"
					+ java.util.Arrays.toString(acc.proxies) + " profile.reg_uri:" + acc.reg_uri);

			Log.i(THIS_FILE, "*****************************acc_add********************* . profile.transport:"
					+ acc.transport);

			// Transport 1 appends ";transport=udp;lr" to the first proxy, 2 appends
			// ";transport=TCP;lr", and any other value appends ";transport=TLS;lr". With no
			// proxies the list becomes the registrar URI plus that suffix; for example reg_uri
			// "sip:host" with transport 1 gives proxies {"sip:host;transport=udp;lr"}. The change
			// is made on the caller's profile object.
			if (acc.transport == 1) {// udp
				if (acc.proxies != null && acc.proxies.length > 0) {
					acc.proxies[0] = acc.proxies[0] + ";transport=udp;lr";
				} else {
					acc.proxies = new String[] { acc.reg_uri + ";transport=udp;lr" };
				}
			} else if (acc.transport == 2) { // tcp
				if (acc.proxies != null && acc.proxies.length > 0) {
					acc.proxies[0] = acc.proxies[0] + ";transport=TCP;lr";
				} else {
					acc.proxies = new String[] { acc.reg_uri + ";transport=TCP;lr" };
				}
			} else { // tls
				if (acc.proxies != null && acc.proxies.length > 0) {
					acc.proxies[0] = acc.proxies[0] + ";transport=TLS;lr";
				} else {
					acc.proxies = new String[] { acc.reg_uri + ";transport=TLS;lr" };
				}
			}

			Log.i(THIS_FILE, "*********acc_add* id:" + id + " registar:" + registar + " proxy:" + proxy
					+ " username:" + username);

			Log.i(THIS_FILE, "*********acc_add* id:" + id + " registar:" + registar + " profile.proxies[0]:"
					+ acc.proxies[0] + " username:" + username);

			proxy = acc.proxies[0];

			// The first proxy entry, now carrying the transport parameter, is passed along with
			// the identity, registrar, user name and password data.
			RegAccount currentAccount = new RegAccount(id, registar, proxy, username, pwddata);

			pjsua.my_pjsua_app_logging_enable_highlevel_callback(1);

			status = currentAccount.add();
			Log.i(THIS_FILE, "*****************************acc_add********************* . acc_id:"
					+ currentAccount.getAcc_id() + " status:" + status);

			// A status of 70010 from the add broadcasts the account restart action; it is not
			// PJ_SUCCESS, so the account is not stored and g_acc_id becomes -1 below.
			if (status == 70010) {
				Intent it = new Intent("com.LorreTix.service.ACTION_SIP_ACCOUNT_RE_START");
				Log.i(THIS_FILE, "*****************************restart********************* . acc_id:"
						+ currentAccount.getAcc_id() + " status:" + status);
				service.sendBroadcast(it);
			}
			Log.e(THIS_FILE, "account username:" + acc.username);
			Log.e(THIS_FILE, "account display_name:" + acc.display_name);
			Log.e(THIS_FILE, "account reg_uri:" + acc.reg_uri);
			Log.e(THIS_FILE, "account proxies:" + acc.proxies);
			Log.e(THIS_FILE, "account acc_id:" + acc.acc_id);

			// Success: the state is stored under the database id together with the pjsua id, SRTP
			// is set to 0 for this account, and REGISTRATION_CHANGED is broadcast with the
			// database id as a long and activate set to true.
			if (status == pjsuaConstants.PJ_SUCCESS) {
				SipProfileState ps = new SipProfileState(acc);
				synchronized (profilesStatus) {
					ps.setAddedStatus(status);
					ps.setPjsuaId(currentAccount.getAcc_id());
					profilesStatus.put(acc.id, ps);
				}

				g_acc_id = currentAccount.getAcc_id();
				pjsua.my_pjsua_app_acc_set_srtp(g_acc_id, 0);

				Intent it = new Intent("com.LorreTix.service.REGISTRATION_CHANGED");
				it.putExtra("acc_id", (long) acc.id);
				it.putExtra("activate", true);
				service.sendBroadcast(it);
			} else {
				g_acc_id = -1;
			}
		}

		return status == pjsuaConstants.PJ_SUCCESS;
	}

	/**
	 * Copies the states that are valid for a call while holding the map's lock and sorts the copy
	 * afterwards, so the caller gets its own list, empty when no account qualifies.
	 */
	public ArrayList<SipProfileState> getActiveProfilesState() {
		ArrayList<SipProfileState> activeAccounts = new ArrayList<SipProfileState>();

		synchronized (profilesStatus) {
			for (Map.Entry<Integer, SipProfileState> psSet : profilesStatus.entrySet()) {
				SipProfileState ps = psSet.getValue();
				if (ps.isValidForCall()) {
					activeAccounts.add(ps);
				}
			}
		}
		Collections.sort(activeAccounts, SipProfileState.getComparator());
		return activeAccounts;
	}

	/**
	 * The argument is a pjsua account id, mapped back to the stored profile through
	 * getAccountForPjsipId; unknown ids and a stopped stack change nothing.
	 */
	public void updateProfileStateFromService(int accountId) throws SipService.SameThreadException {

		int pjsuaId = accountId;
		if (this.created) {

			SipProfile acc = getAccountForPjsipId(pjsuaId);
			Log.d(THIS_FILE, "updateProfileStateFromService acc: " + acc);
			if (acc != null) {
				int statusCode = pjsuaConstants.PJ_FALSE;

				statusCode = pjsua.my_pjsua_app_acc_get_registration_status(pjsuaId);
				Log.d(THIS_FILE, "my_pjsua_app_acc_get_registration_status ret: " + statusCode);
				// A status of PJ_FALSE leaves the stored state untouched. Otherwise the stored
				// state is reused when present, so its added status and pjsua id survive, and it
				// gets the new code, text and expiry before being put back under the lock.
				if (statusCode != pjsuaConstants.PJ_FALSE) {
					SipProfileState profileState = new SipProfileState(acc);

					synchronized (profilesStatus) {
						if (profilesStatus.containsKey(acc.id)) {
							profileState = profilesStatus.get(acc.id);
						}
					}

					// setStatusCode rejects some codes with IllegalArgumentException; such codes
					// are stored as 500.
					try {
						profileState.setStatusCode(statusCode);
					} catch (IllegalArgumentException e) {
						profileState.setStatusCode(500);
					}
					String getStatus_text = pjsua.my_pjsua_app_acc_get_registration_status_text(pjsuaId);
					profileState.setStatusText(getStatus_text);

					int ret = pjsua.my_pjsua_app_acc_get_registration_expires(pjsuaId);
					profileState.setExpires(ret);
					synchronized (profilesStatus) {

						profilesStatus.put(acc.id, profileState);
					}

					Log.d(THIS_FILE,
							"Profile state UP 2 : " + profileState.getAddedStatus() + " "
									+ profileState.getStatusCode() + " "
									+ profileState.getPjsuaId());
				}

			}

			Log.d(THIS_FILE, "Profile state UP 1 : " + profilesStatus);
		}
	}

	/**
	 * Returns null before start or for a null profile. Otherwise it returns the stored state for
	 * the profile's id, or a new unstored state built from the profile, which lets callers ask
	 * isAddedToStack about any account.
	 */
	public SipProfileState getProfileState(SipProfile acc) {

		if (!this.created || acc == null) {
			return null;
		}

		// Get the account
		SipProfileState profileState = new SipProfileState(acc);

		// Refresh it if possible
		synchronized (profilesStatus) {
			if (profilesStatus.containsKey(acc.id)) {
				profileState = profilesStatus.get(acc.id);
			}
		}

		return profileState;
	}

	/**
	 * Reads every codec id from the native stack once, skips ids that start with "INVALID", and
	 * saves the list into preferences so priorities can be looked up per codec.
	 */
	private void initCodecs() throws SipService.SameThreadException {

		if (codecs_list == null) {
			int nbrCodecs = pjsua.my_pjsua_app_codecs_get_count();
			Log.d(THIS_FILE, "initCodecs  codec " + nbrCodecs);

			codecs_list = new ArrayList<String>();
			for (int i = 0; i < nbrCodecs; i++) {

				String codecId = pjsua.my_pjsua_app_codecs_get_id(i);
				if (codecId.indexOf("INVALID") == 0) {
					continue;
				}
				int indexsilk = codecId.indexOf("SILK");

				int indexpcmu = codecId.indexOf("PCMU");

				codecs_list.add(codecId);
				Log.d(THIS_FILE, "Added codec " + codecId);
			}
			prefsWrapper.setCodecList(codecs_list);
			Log.d(THIS_FILE, "Added codecs_list " + codecs_list);

		}
	}

	/**
	 * First writes fixed priorities into preferences under the narrow and wide band keys: 0 for
	 * every listed codec except iLBC/8000/1, which gets 65. Then, with an active network, each
	 * enumerated codec's wide band priority is read with default -1; values of 0 or more are
	 * applied to pjsua, and codecs with no stored priority keep the native default. Without an
	 * active network nothing is applied.
	 */
	private void setCodecsPriorities() throws SipService.SameThreadException {

		// Cleanup to defaults
		PreferencesProviderWrapper pPreferencesWrapper = prefsWrapper;

		pPreferencesWrapper.setCodecPriority("PCMU/8000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("PCMA/8000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("speex/8000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("speex/16000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("speex/32000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("GSM/8000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("G722/16000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("G729/8000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("iLBC/8000/1", "nb", "65");
		pPreferencesWrapper.setCodecPriority("SILK/8000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("SILK/12000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("SILK/16000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("SILK/24000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("CODEC2/8000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("G7221/16000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("G7221/32000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("ISAC/16000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("ISAC/32000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("AMR/8000/1", "nb", "0");

		pPreferencesWrapper.setCodecPriority("PCMU/8000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("PCMA/8000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("speex/8000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("speex/16000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("speex/32000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("GSM/8000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("G722/16000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("G729/8000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("iLBC/8000/1", "wb", "65");
		pPreferencesWrapper.setCodecPriority("SILK/8000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("SILK/12000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("SILK/16000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("SILK/24000/1", "wb", "0");

		pPreferencesWrapper.setCodecPriority("G7221/32000/1", "wb", "0");

		// Fill all wanted codecs
		if (codecs_list != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("Added codecs : ");

			ConnectivityManager cm =
					(ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNet = cm.getActiveNetworkInfo();
			if (activeNet != null) {
				prefsWrapper.getPreferenceStringValue(
						SipConfigManager.getBandTypeKey(activeNet.getType(), activeNet.getSubtype()), "wb");
				// Wide band is always used here
				String currentBandType = "wb";
				Log.d(THIS_FILE, " currentBandType:" + currentBandType);

				for (String codec : codecs_list) {
					short aPrio = prefsWrapper.getCodecPriority(codec, currentBandType, "-1");
					// Only priorities above 0 go into the summary line; for example iLBC/8000/1
					// appears as "iLBC/8000/1 (65) - ", while PCMU/8000/1 is applied with 0 but
					// not listed.
					if (aPrio > 0) {
						sb.append(codec);
						sb.append(" (");
						sb.append(aPrio);
						sb.append(") - ");
					}
					if (aPrio >= 0) {
						Log.d(THIS_FILE, " codec:" + codec + " aPrio:" + ((int) aPrio));
						int i_aPrio = aPrio;
						pjsua.my_pjsua_app_codec_set_priority(codec, i_aPrio);
					}
				}
			}
			Log.d(THIS_FILE, sb.toString());
		}
	}

	/**
	 * Variant of setCodecsPriorities with speex at 55, 56 and 57 for 8, 16 and 32 kHz besides iLBC
	 * at 65. It reads the band type stored for the active network's type and subtype (default
	 * "wb"), and a codec with no stored priority defaults to 0, so every enumerated codec gets a
	 * native priority.
	 */
	private void setCodecsPriorities1() throws SipService.SameThreadException {

		// Cleanup to defaults

		PreferencesProviderWrapper pPreferencesWrapper = prefsWrapper;

		pPreferencesWrapper.setCodecPriority("PCMU/8000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("PCMA/8000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("speex/8000/1", "nb", "55");
		pPreferencesWrapper.setCodecPriority("speex/16000/1", "nb", "56");
		pPreferencesWrapper.setCodecPriority("speex/32000/1", "nb", "57");
		pPreferencesWrapper.setCodecPriority("GSM/8000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("G722/16000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("G729/8000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("iLBC/8000/1", "nb", "65");
		pPreferencesWrapper.setCodecPriority("SILK/8000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("SILK/12000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("SILK/16000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("SILK/24000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("CODEC2/8000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("G7221/16000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("G7221/32000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("ISAC/16000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("ISAC/32000/1", "nb", "0");
		pPreferencesWrapper.setCodecPriority("AMR/8000/1", "nb", "0");

		pPreferencesWrapper.setCodecPriority("PCMU/8000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("PCMA/8000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("speex/8000/1", "wb", "55");
		pPreferencesWrapper.setCodecPriority("speex/16000/1", "wb", "56");
		pPreferencesWrapper.setCodecPriority("speex/32000/1", "wb", "57");
		pPreferencesWrapper.setCodecPriority("GSM/8000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("G722/16000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("G729/8000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("iLBC/8000/1", "wb", "65");
		pPreferencesWrapper.setCodecPriority("SILK/8000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("SILK/12000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("SILK/16000/1", "wb", "0");
		pPreferencesWrapper.setCodecPriority("SILK/24000/1", "wb", "0");

		pPreferencesWrapper.setCodecPriority("G7221/32000/1", "wb", "0");

		// Fill all wanted codecs
		if (codecs_list != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("Added codecs : ");

			ConnectivityManager cm =
					(ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNet = cm.getActiveNetworkInfo();
			if (activeNet != null) {
				String currentBandType =
						prefsWrapper.getPreferenceStringValue(SipConfigManager.getBandTypeKey(activeNet
								.getType(), activeNet.getSubtype()), "wb");

				for (String codec : codecs_list) {
					short aPrio = prefsWrapper.getCodecPriority(codec, currentBandType, "0");
					if (aPrio > 0) {
						sb.append(codec);
						sb.append(" (");
						sb.append(aPrio);
						sb.append(") - ");
					}

					Log.d(THIS_FILE, " codec:" + codec + " aPrio:" + ((int) aPrio));
					if (aPrio >= 0) {
						int i_aPrio = aPrio;
						pjsua.my_pjsua_app_codec_set_priority(codec, i_aPrio);
					}
				}
			}
			Log.d(THIS_FILE, sb.toString());
		}

	}

	/**
	 * The given SIP status code is passed straight to pjsua for the call; -1 before start. The
	 * video variant below works the same way through the native video answer.
	 */
	public int callAnswer(int callId, int code) throws SipService.SameThreadException {
		if (!this.created) {
			return -1;
		}

		return pjsua.my_pjsua_app_call_answer(callId, code);
	}

	public int callVideoAnswer(int callId, int code) throws SipService.SameThreadException {
		if (!this.created) {
			return -1;
		}

		return pjsua.my_pjsua_app_call_answer_video(callId, code);
	}

	/**
	 * Hangs up the given call with the cause code and a fixed reason text; -1 before start.
	 */
	public int callHangup2(int test_call_callId, int cause) throws SipService.SameThreadException {
		Log.d(THIS_FILE, "callHangup2 test_call_callId:" + test_call_callId + " cause:"
				+ cause);

		if (!this.created) {
			return -1;
		}

		return pjsua.my_pjsua_app_call_hangup(test_call_callId, cause, "user hangup call");
	}

	/**
	 * The call id argument is only logged; the call hung up is g_call_id, the last successful
	 * audio call from makeCall.
	 */
	public int callHangup5(int test_call_callId, int cause) throws SipService.SameThreadException {
		Log.d(THIS_FILE, "callHangup5 test_call_callId:" + test_call_callId + " cause:"
				+ cause);

		if (!this.created) {
			return -1;
		}

		return pjsua.my_pjsua_app_call_hangup(g_call_id, cause, "user hangup call");
	}

	// Hangup the given call with a status code and a reason
	public int callHangup3(int callId, int code, String reason)
			throws SipService.SameThreadException {
		Log.d(THIS_FILE, "callHangup3 test_call_callId:" + callId + " cause:"
				+ reason);

		if (!this.created) {
			return -1;
		}
		// A null reason becomes an empty string before it reaches the native call.
		if (reason == null) {
			reason = "";

		}
		return pjsua.my_pjsua_app_call_hangup(callId, code, reason);
	}

	/**
	 * Transfers the call to callee through pjsua; -1 before start.
	 */
	public int callXfer(int callId, String callee) throws SipService.SameThreadException {
		if (!this.created) {
			return -1;
		}
		return pjsua.my_pjsua_app_call_xfer(callId, callee);
	}

	public int callXferReplace(int callId, int otherCallId, int options)
			throws SipService.SameThreadException {
		return -1;
	}

	/**
	 * Switches audio to in-call mode at 16000 Hz, resolves callee and account through
	 * sanitizeSipUri and places the call. On success the new id from the one-element array goes
	 * into g_call_id and the receiver is told about the call. An unusable target notifies the user
	 * and returns -1; before start -1 is returned with nothing done.
	 */
	public int makeCall(String callee, int accountId) throws SipService.SameThreadException {
		int status = -1;
		Log.d(THIS_FILE, "ServerSocket makeCall callee:" + callee);
		if (this.created) {
			mediaManager.setAudioInCall(16000);
			SipService.ToCall target = sanitizeSipUri(callee, accountId);
			Log.d(THIS_FILE, "ServerSocket makeCall callee:" + callee);
			if (target != null) {
				byte[] userData = new byte[1];
				int[] callId = new int[1];
				Log.d(THIS_FILE, "makeCall userData:" + userData + " callId:" + callId
						+ " callId:" + callId + " getCallee:" + target.getCallee());

				status = pjsua.my_pjsua_app_call_make(target.getPjsipAccountId(), target.getCallee(),
						callId);
				Log.d(THIS_FILE, "my_pjsua_app_call_make ret:" + status);
				if (status == pjsuaConstants.PJ_SUCCESS) {
					g_call_id = callId[0];
					Log.d(THIS_FILE, "my_pjsua_app_call_make PJ_SUCCESS:");
				} else {
					Log.d(THIS_FILE, "my_pjsua_app_call_make fail:");
				}
				if (status == pjsuaConstants.PJ_SUCCESS) {
					userAgentReceiver.updateCallInfoFromStack(callId[0], target.getPjsipAccountId(),
							target.getCallee(), 1);
				}

			} else {
				service.notifyUserOfMessage(service.getString(R.string.invalid_sip_uri) + " : "
						+ callee);
			}
		}
		return status;
	}

	public int makeVideoCall(String callee, int accountId) throws SipService.SameThreadException {
		int status = -1;
		Log.d(THIS_FILE, "ServerSocket makeVideoCall callee:" + callee);
		if (this.created) {
			// Video settings and in-call audio are set up before the call; VP8 gets a 320x480
			// resolution and the codec values 16 and 400 before the native video call is made.
			prepareVideoSetting();
			mediaManager.setAudioInCall(16000);
			SipService.ToCall target = sanitizeSipUri(callee, accountId);
			Log.d(THIS_FILE, "ServerSocket makeCall callee:" + callee);
			if (target != null) {
				byte[] userData = new byte[1];
				int[] callId = new int[1];
				Log.d(THIS_FILE, "makeCall userData:" + userData + " callId:" + callId
						+ " callId:" + callId + " toCall.getCallee():" + target.getCallee());
				// Set the VP8 resolution and codec parameters
				pjsua.my_pjsua_app_vid_codec_set_resolution("VP8", 320, 480);
				pjsua.my_pjsua_app_vid_codec_set("VP8", 16, 400);

				// On success the receiver records the call and is then given 1L through
				// updateCallInfoFromStack1; g_call_id is not changed.
				status = pjsua.my_pjsua_app_call_make_video(target.getPjsipAccountId(),
						target.getCallee(), callId);
				if (status == pjsuaConstants.PJ_SUCCESS) {
					userAgentReceiver.updateCallInfoFromStack(callId[0], target.getPjsipAccountId(),
							target.getCallee(), 1);
					userAgentReceiver.updateCallInfoFromStack1(callId[0], 1L);
				}

			} else {
				service.notifyUserOfMessage(service.getString(R.string.invalid_sip_uri) + " : "
						+ callee);
			}

		}
		return status;
	}

	/**
	 * True for exactly one of the strings "0" to "9", "*" or "!"; "#" and longer strings give
	 * false.
	 */
	boolean Checkdigitskey(String dmtf) {
		return dmtf.equalsIgnoreCase("1") || dmtf.equalsIgnoreCase("2") ||
				dmtf.equalsIgnoreCase("3") || dmtf.equalsIgnoreCase("4") ||
				dmtf.equalsIgnoreCase("5") || dmtf.equalsIgnoreCase("6") ||
				dmtf.equalsIgnoreCase("7") || dmtf.equalsIgnoreCase("8") ||
				dmtf.equalsIgnoreCase("9") || dmtf.equalsIgnoreCase("0") ||
				dmtf.equalsIgnoreCase("*") || dmtf.equalsIgnoreCase("!");
	}

	/**
	 * Key codes KEYCODE_0 to KEYCODE_9 map by offset, so KEYCODE_7 gives "7"; pound and star give
	 * "#" and "*". Any other key is looked up through KeyCharacterMap.load(1).getNumber and turned
	 * into a string with Integer.toString. callId is not used; null comes back before start.
	 */
	public String GetDtmfString(int callId, int keyCode)
			throws SipService.SameThreadException {

		if (!this.created) {
			return null;
		}

		String keyPressed = null;
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			keyPressed = Integer.toString(keyCode - KeyEvent.KEYCODE_0);
		} else if (keyCode == KeyEvent.KEYCODE_POUND) {
			keyPressed = "#";
		} else if (keyCode == KeyEvent.KEYCODE_STAR) {
			keyPressed = "*";
		} else {
			KeyCharacterMap km = KeyCharacterMap.load(1);
			keyPressed = Integer.toString(km.getNumber(keyCode));
		}
		return keyPressed;
	}

	/**
	 * The key is turned into a string by GetDtmfString and sent as RTP DTMF through pjsua; the
	 * native status is returned, or -1 before start.
	 */
	public int sendDtmf(int callId, int keyCode) throws SipService.SameThreadException {

		Log.d(THIS_FILE, "Has been sent DTMF INFO keyCode:" + keyCode);

		if (!this.created) {
			return -1;
		}

		int status = -1;
		String keyPressed = GetDtmfString(callId, keyCode);

		/* Use RTP design */
		status = pjsua.my_pjsua_app_call_dial_dtmf(callId, keyPressed);
		Log.d(THIS_FILE, "Has been sent in RTP DTMF : " + status);

		Log.d(THIS_FILE, "Has been sentsendDtmf: " + status + " keyPressed:" + keyPressed);

		return status;
	}

	public SipService.ToCall sendMessage(String callee, String message, int accountId)
			throws SipService.SameThreadException {
		return null;
	}

	/**
	 * Stops and drops the generator if one exists, so repeated calls do nothing further.
	 */
	public void stopDialtoneGenerator() {
		// Try to stop dialtone
		if (dialtoneGenerator != null) {
			dialtoneGenerator.stopDialtoneGenerator();
			dialtoneGenerator = null;
		}
	}

	/**
	 * Puts the call on hold with no extra options; -1 before start.
	 */
	public int callHold(int callId) throws SipService.SameThreadException {
		int status = -1;
		if (this.created) {
			status = pjsua.pjsua_call_set_hold(callId, null);
		} else {
			return -1;
		}

		return status;
	}

	/**
	 * Returns the SWIG integer value of the call's audio media status, or -1 before start.
	 */
	public int GetCall_media_statue(int call_id) {
		int call_state = -1;
		if (this.created) {
			pjsua_call_media_status med_stat = pjsua.my_pjsua_app_call_get_audio_status(call_id);
			call_state = med_stat.swigValue();

		} else {
			call_state = -1;
		}

		return call_state;
	}

	/**
	 * Sends a re-INVITE, with unhold true passed as 1 to release a hold; -1 before start.
	 */
	public int callReinvite(int callId, boolean unhold) throws SipService.SameThreadException {
		int status = -1;
		if (this.created) {
			status = pjsua.pjsua_call_reinvite(callId, unhold ? 1 : 0, null);
		} else {
			return -1;
		}

		return status;
	}

	/**
	 * getCallInfo, getCalls, SetCallInfo and getActiveCallInProgress all defer to the receiver and
	 * yield null or do nothing while the stack is not created or the receiver is gone.
	 */
	public SipCallSession getCallInfo(int callId) {
		if (this.created) {
			if (userAgentReceiver != null) {
				return userAgentReceiver.getCallInfo(callId);
			}
		}
		return null;
	}

	public void setBluetoothOn(boolean on) throws SipService.SameThreadException {
	}

	/**
	 * Microphone and speaker changes go to the media manager only while the stack is created and a
	 * manager exists.
	 */
	public void setMicrophoneMute(boolean on) throws SipService.SameThreadException {
		if (this.created) {
			if (mediaManager != null) {
				mediaManager.setMicrophoneMute(on);
			}
		}
	}

	public void setMicrophoneMute_call(boolean on) throws SipService.SameThreadException {
		if (this.created) {
			if (mediaManager != null) {
				mediaManager.setMicrophoneMute_call(on);
			}
		}
	}

	public void setSpeakerphoneOn(boolean on) throws SipService.SameThreadException {
		if (this.created) {
			if (mediaManager != null) {
				mediaManager.setSpeakerphoneOn(on);
			}

		}
	}

	public void SetCallInfo(SipCallSession call) throws RemoteException {
		if (this.created) {
			if (userAgentReceiver != null) {
				userAgentReceiver.SetCallInfo(call);
			}
		}
	}

	public SipCallSession[] getCalls() {
		SipCallSession[] callsInfo = null;
		if (this.created) {
			if (userAgentReceiver != null) {
				callsInfo = userAgentReceiver.getCalls();
			}
		}
		return callsInfo;
	}

	/**
	 * Sets the transmit level of a conference port in pjsua; skipped before start or without a
	 * receiver. confAdjustRxLevel does the same for the receive level.
	 */
	public void confAdjustTxLevel(int port, float value) throws SipService.SameThreadException {
		if (this.created) {
			if (userAgentReceiver != null) {
				Log.d("pjsip-jni", "confAdjustTxLevel " + " port:" + port + " value:" + value);
				pjsua.my_pjsua_conf_adjust_tx_level(port, value);
			}
		}
	}

	public void confAdjustRxLevel(int port, float value) throws SipService.SameThreadException {
		if (this.created) {
			if (userAgentReceiver != null) {
				Log.d("pjsip-jni", "confAdjustRxLevel " + " port:" + port + " value:" + value);
				pjsua.my_pjsua_conf_adjust_rx_level(port, value);
			}
		}
	}

	public void setEchoCancellation(boolean on) throws SipService.SameThreadException {
		if (this.created) {
			if (userAgentReceiver != null) {
				Log.d(THIS_FILE, "set echo cancelation " + on);
			}
		}
	}

	// Sound
	public void adjustStreamVolume(int stream, int direction, int flags) {
		// Passes 1 as flags to the media manager whatever flags holds; unlike most methods, this
		// and silenceRinger work without a created stack.
		if (mediaManager != null) {
			mediaManager.adjustStreamVolume(stream, direction, 1);
		}
	}

	public void silenceRinger() {
		if (mediaManager != null) {
			mediaManager.stopRing();
		}
	}

	public boolean SendOptionsAliveTo(SipProfile acc_info, String remoteto, String alive)
			throws SipService.SameThreadException {

		int status = -1;
		if (this.created && acc_info != null) {
			Log.d(THIS_FILE, "SendOptionsAlive:" + remoteto);
			SipProfileState current = getProfileState(acc_info);
			if (current.isAddedToStack()) {

			}

		} else {
			Log.e(THIS_FILE, "PJSIP is not started here, nothing can be done");
			return false;
		}
		return status == pjsuaConstants.PJ_SUCCESS;
	}

	public boolean SendOptionsAlive(SipProfile acc_info, String remoteto)
			throws SipService.SameThreadException {

		int status = -1;
		Log.d(THIS_FILE, "SendOptionsAlive***********************************************************:"
				+ remoteto + " account:" + acc_info + " created:" + this.created);
		if (this.created && acc_info != null) {
			SipProfileState current = getProfileState(acc_info);
			if (current.isAddedToStack() && current != null) {

				Log.d(THIS_FILE, "SendOptionsAlive121***********************************************************getPjsuaId:"
						+ current.getPjsuaId());
			}

		} else {
			Log.e(THIS_FILE, "PJSIP is not started here, nothing can be done");
			return false;
		}
		return status == pjsuaConstants.PJ_SUCCESS;
	}

	/**
	 * True only when the stack runs, the profile has a state and pjsua reports a 2xx registration
	 * status, for example 200; 401 or 408 give false.
	 */
	public boolean GetAccountIsRegistration(SipProfile acc_info)
			throws SipService.SameThreadException {

		boolean registration = false;
		if (this.created && acc_info != null) {

			SipProfileState current = getProfileState(acc_info);
			if (current != null) {

				int status =
						pjsua.my_pjsua_app_acc_get_registration_status(current.getPjsuaId());
				Log.d(THIS_FILE, "my_pjsua_app_acc_get_registration_status status:" + status);

				if (status >= 200 && status < 300) {
					registration = true;
				}
			}

		} else {
			Log.e(THIS_FILE, "PJSIP is not started here, nothing can be done");
			return false;
		}
		return registration;
	}

	/**
	 * A renew of 1 re-registers; any other value deletes the account from the stack. The stored
	 * state is removed first when deleting. An account not yet added is added when renew is 1.
	 */
	public boolean setAccountRegistration(SipProfile acc, int renew)
			throws SipService.SameThreadException {
		// Acts only when the stack runs and a profile is given; otherwise it returns false at
		// once.
		int status = -1;
		if (this.created && acc != null) {

			SipProfileState current = getProfileState(acc);

			// Only an account already in the stack is renewed or deleted through pjsua, and the
			// result of one of those two native calls is what the method reports.
			if (current.isAddedToStack()) {
				synchronized (profilesStatus) {
					if (renew != 1) {
						Log.d(THIS_FILE, "Removing this account from the list");
						profilesStatus.remove(acc.id);
					}
				}

				if (renew == 1) {
					status = pjsua.pjsua_acc_set_registration(current.getPjsuaId(), renew);
				} else {
					Log.d(THIS_FILE, "Delete account !!");
					status = pjsua.pjsua_acc_del(current.getPjsuaId());
					GetPhoneBook.sip_connect = false; // no free or paid calls without it
				}
			} else if (renew == 1) {
				addAccount(acc);
			} else {
				Log.w(THIS_FILE, "Ask to delete an unexisting account !!" + acc.id);
			}

		} else {
			Log.e(THIS_FILE, "PJSIP is not started here, nothing can be done");
			return false;
		}
		return status == pjsuaConstants.PJ_SUCCESS;
	}

	// Account management
	public SipProfile getAccountForPjsipId(int accPjsipId) {
		// Scans the stored states in map order and takes the first whose pjsua id matches, then
		// loads the full profile from the service by its database id; no match gives null.
		Log.d(THIS_FILE, "getAccountForPjsipId pjId: " + accPjsipId);
		SipProfileState returnedProfileState = null;
		synchronized (profilesStatus) {
			for (Map.Entry<Integer, SipProfileState> psEntry : profilesStatus.entrySet()) {
				Log.d(THIS_FILE, "getAccountForPjsipId psEntry.getValue(): "
						+ psEntry.getValue());
				Log.d(THIS_FILE, "getAccountForPjsipId getPjsuaId: "
						+ psEntry.getValue().getPjsuaId());
				Log.d(THIS_FILE, "getAccountForPjsipId getDatabaseId: "
						+ psEntry.getValue().getDatabaseId());
				Log.d(THIS_FILE, "getAccountForPjsipId getStatusText: "
						+ psEntry.getValue().getStatusText());

				if (psEntry.getValue().getPjsuaId() == accPjsipId) {
					returnedProfileState = psEntry.getValue();
					break;
				}
			}
		}

		if (returnedProfileState == null) {
			return null;
		}
		return service.getAccount(returnedProfileState.getDatabaseId());
	}

	/**
	 * Returns the mode the media manager reports, or -1 when there is no manager.
	 */
	public int setAudioInCall(int sampleRate) {

		int currentMode = -1;

		if (mediaManager != null) {
			currentMode = mediaManager.setAudioInCall(sampleRate);
		} else {
			Log.e(THIS_FILE, "WARNING !!! WE HAVE NO MEDIA MANAGER AT THIS POINT");
		}
		return currentMode;
	}

	/**
	 * Restores audio from in-call mode through the media manager, if one exists.
	 */
	public void unsetAudioInCall() {
		if (mediaManager != null) {
			mediaManager.unsetAudioInCall();
		}

	}

	public SipCallSession getActiveCallInProgress() {
		if (this.created) {

			if (userAgentReceiver != null) {
				return userAgentReceiver.getActiveCallInProgress();
			}
		}
		return null;
	}

	/**
	 * Transform a possibly digit only entry into a sip uri string.
	 * 
	 * @param callee the entry data to be transformed
	 * @param accountId the account to be used to transform this entry if needed
	 * @return SipService.ToCall object containing the account to be used and the sip uri to call.
	 */

	private SipService.ToCall sanitizeSipUri(String callee, int accountId)
			throws SipService.SameThreadException {
		// Account choice: the given id is used when it is not -1 and its state is in the stack.
		// Otherwise the pjsua default account is tried, and if that is not in the stack the first
		// key of profilesStatus in HashMap iteration order is used. With no usable account the
		// result is null.
		SipProfile account = null;

		// First try with what is given
		account = new SipProfile();
		account.id = accountId;
		SipProfileState accountInfo = getProfileState(account);
		int finalPjsipAccountId = -1;
		int finalAccountId = accountId;

		if (accountId == -1 || !accountInfo.isAddedToStack()) {
			// Given account is not valid here, find another one

			// 1 - try to get default
			boolean isDefaultValid = false;
			int defaultPjsipAccount = pjsua.pjsua_acc_get_default();

			account = getAccountForPjsipId(defaultPjsipAccount);
			if (account != null) {
				accountInfo = getProfileState(account);
				isDefaultValid = accountInfo.isAddedToStack();
			}

			// 2 - If not found try to get one available
			if (!isDefaultValid) {
				synchronized (profilesStatus) {
					for (Integer aId : profilesStatus.keySet()) {
						if (aId != null) {
							finalAccountId = aId;
							finalPjsipAccountId = profilesStatus.get(aId).getPjsuaId();
							break;
						}
					}
				}
			} else {
				finalAccountId = accountInfo.getDatabaseId();
				finalPjsipAccountId = accountInfo.getPjsuaId();
			}

		} else {
			synchronized (profilesStatus) {
				finalPjsipAccountId = accountInfo.getPjsuaId();
			}
		}

		if (finalPjsipAccountId == -1) {
			Log.e(THIS_FILE, "Unable to find a valid account for this call");
			return null;
		}

		// Transform as sip uri if not valid
		String finalCallee = "";
		// Any input containing sip: or sips: followed by user@host, in angle brackets or not, is
		// rebuilt as <scheme:user@host>; for example "Bob <sip:100@host>" becomes
		// "<sip:100@host>".
		Pattern p = Pattern.compile("^.*(?:<)?(sip(?:s)?):([^@]*@[^>]*)(?:>)?$",
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(callee);
		// Otherwise the chosen account's default domain is appended: "sip:100" becomes
		// "<sip:100@domain>" and a bare "100" becomes "<sip:100@domain>" too.
		if (!m.matches()) {
			Log.d(THIS_FILE, "default acc : " + finalAccountId);
			String accDomain = service.getAccount(finalAccountId).getDefaultDomain();
			Log.d(THIS_FILE, "default domain : " + accDomain);
			p = Pattern.compile("^sip(s)?:[^@]*$", Pattern.CASE_INSENSITIVE);
			if (p.matcher(callee).matches()) {
				finalCallee = "<" + callee + "@" + accDomain + ">";
			} else {
				finalCallee = "<sip:" + callee + "@" + accDomain + ">";
			}

		} else {
			finalCallee = "<" + m.group(1) + ":" + m.group(2) + ">";
		}

		// The built URI is checked with pjsua_verify_url, where 0 means valid, and only then
		// returned with the chosen pjsua account id; otherwise null.
		Log.d(THIS_FILE, "will call " + finalCallee);
		// Verify that it's a valid sip url
		if (pjsua.pjsua_verify_url(finalCallee) == 0) {
			// It's valid

			if (finalPjsipAccountId == -1) {
				finalPjsipAccountId = pjsua.my_pjsua_app_acc_find_for_outgoing(finalCallee);
			}
			return new SipService.ToCall(finalPjsipAccountId, finalCallee);
		}

		Log.d(THIS_FILE, "will call fail " + finalCallee);

		return null;
	}

	/**
	 * Any non-idle phone state stops the SIP ringer. An off-hook state with an active SIP call
	 * holds that call and remembers its id; ringing alone holds nothing. When the phone is idle
	 * again and a call was held this way, it is re-invited with unhold and the id is cleared.
	 */
	public void onGSMStateChanged(int state, String incomingNumber)
			throws SipService.SameThreadException {

		if (state != TelephonyManager.CALL_STATE_IDLE
				&& mediaManager != null) {
			mediaManager.stopRing();
		}

		// If the phone is being used
		if (state != TelephonyManager.CALL_STATE_IDLE
				&& userAgentReceiver != null) {
			SipCallSession currentActiveCall = userAgentReceiver.getActiveCallInProgress();
			if (currentActiveCall != null) {
				// If there is a current sip call
				if (state != TelephonyManager.CALL_STATE_RINGING) {
					// And the event is not an incoming call event
					// Then we put it on hold for the time of gsm call
					hasBeenHoldByGSM = currentActiveCall.getCallId();
					callHold(hasBeenHoldByGSM);
				}

			}
		} else if (hasBeenHoldByGSM != null && isCreated()) {
			callReinvite(hasBeenHoldByGSM, true);
			hasBeenHoldByGSM = null;
		}
	}

	public void zrtpSASVerified() throws SipService.SameThreadException {

		if (!this.created) {
			return;

		}
	}

	public void setNoSnd() throws SipService.SameThreadException {
		if (!this.created) {
			return;
		}
	}

	public void setSnd() throws SipService.SameThreadException {
		if (!this.created) {
			return;
		}
	}

	/**
	 * Starts only when nothing is being recorded and the call's media status is 1. The wav file is
	 * placed under the remote number; when no usable file comes back a warning is logged and
	 * nothing is recorded.
	 */
	public void startRecording(int callId) {
		if (recordedCall == INVALID_RECORD) {
			SipCallSession callInfo = getCallInfo(callId);

			if (callInfo == null || callInfo.getMediaStatus() != 1) {
				return;
			}

			String recordName = callInfo.getRemoteContact();
			File outFile = getRecordFile(recordName, callInfo.isIncoming());
			if (outFile != null) {
				Log.d(THIS_FILE, "Record getAbsolutePath : " + outFile.getAbsolutePath());
				record_path = outFile.getAbsolutePath();
				int[] recId = new int[1];
				int status = pjsua.my_pjsua_app_recorder_create(outFile.getAbsolutePath(), 0,
						null, 0, 0, recId);

				if (status == pjsuaConstants.PJ_SUCCESS) {
					recorderId = recId[0];
					Log.d(THIS_FILE, "Record started : " + recorderId);
					recordedConfPort = callInfo.getConfPort();
					// Both the call's conference slot and slot 0, the sound device in pjsua, are
					// connected to the recorder, so the file mixes the remote and local sides.
					recPort = pjsua.pjsua_recorder_get_conf_port(recorderId);
					pjsua.pjsua_conf_connect(recordedConfPort, recPort);

					pjsua.pjsua_conf_connect(0, recPort);
					recordedCall = callId;
				}
			} else {
				Log.w(THIS_FILE, "Impossible to write file");
			}
		}
	}

	/**
	 * Before start nothing happens. The recorder is destroyed first so the wav file is complete,
	 * then a background thread converts it to an mp3 beside it at 8000 Hz, for example
	 * record_x.wav to record_x.mp3. The paths are copied into locals before record_path is
	 * emptied, so the thread keeps the old values.
	 */
	public void stopRecording() {
		if (this.created) {
			Log.d(THIS_FILE, "Stop recording " + recordedCall + " et " + recorderId);
			if (recorderId != -1) {
				pjsua.pjsua_recorder_destroy(recorderId);
				recorderId = -1;

				String record_path_wav = record_path;
				String record_path_mp3 = record_path.replace(".wav", ".mp3");
				File fi = new File(record_path_wav);
				if (!fi.exists()) {
					return;
				}
				// Convert the recorded wav file to mp3 in the background
				new Thread() {
					@Override
					public void run() {
						Mp3Utils lameUtils = new Mp3Utils();
						lameUtils.pcm2mp3(record_path_wav, record_path_mp3, 8000);
						File fi = new File(record_path_wav);
						fi.exists();
					}
				}.start();

				record_path = "";
			}
			recordedCall = INVALID_RECORD;
		}
	}

	/**
	 * Mirrors the checks of startRecording: the stack must run, nothing may be recording and the
	 * call's media status must be 1.
	 */
	public boolean canRecord(int callId) {
		boolean canRecord = this.created && recordedCall == INVALID_RECORD;
		if (!canRecord) {
			return false;
		}
		SipCallSession callInfo = getCallInfo(callId);

		if (callInfo == null || callInfo.getMediaStatus() != 1) {
			return false;
		}

		return true;
	}

	public int getRecordedCall() {
		return recordedCall;
	}

	/**
	 * Takes the part between "<sip:" and the following "@" (or the end) as the number, or the
	 * whole contact when "<sip:" is absent, removes the first "0001" and the first "0002" wherever
	 * they occur, and sanitises it. An empty result or no records folder gives null. For
	 * "<sip:0001123@host>" on an outgoing call the file is
	 * <records>/123/record_type_out_call_<MM-dd-yy_kkmmss>.wav, with the per-number folder created
	 * if missing.
	 */
	private File getRecordFile(String remoteContact, boolean isincoming) {
		// Create file name
		File file = null;
		String Outcallnum = "";
		if (remoteContact != null) {

			int beginsqbaq = remoteContact.indexOf("<sip:", 0);
			if (beginsqbaq >= 0) {
				int endsqbaq = remoteContact.indexOf("@", beginsqbaq);
				if (endsqbaq < 0) {
					endsqbaq = remoteContact.length();
				}
				Outcallnum =
						remoteContact.substring(beginsqbaq + "<sip:".length(), endsqbaq);

			} else {
				Outcallnum = remoteContact;
			}

		}

		Outcallnum = Outcallnum.replaceFirst("0001", "");
		Outcallnum = Outcallnum.replaceFirst("0002", "");
		Outcallnum = sanitizeForFile(Outcallnum);
		if (Outcallnum == null || Outcallnum.length() == 0) {

			return null;
		}
		File dir = PreferencesProviderWrapper.getRecordsFolder();
		if (dir != null) {
			Date d = new Date();

			File dirUser =
					new File(dir.getAbsoluteFile() + File.separator + Outcallnum + File.separator);
			if (!dirUser.exists()) {
				dirUser.mkdir();
			}

			String Call_in_out_type = "type_out_call";
			if (isincoming == true) {
				Call_in_out_type = "type_in_call";
			}
			file = new File(dir.getAbsoluteFile() + File.separator + Outcallnum + File.separator
					+ "record_"
					+ Call_in_out_type
					+ "_"
					+ DateFormat.format("MM-dd-yy_kkmmss", d) + ".wav");
			Log.d(THIS_FILE, "Out dir " + file.getAbsolutePath());
		}
		return file;
	}

	private String sanitizeForFile(String remoteContact) {
		String fileName = remoteContact;
		// Replaces each dot, backslash, angle bracket, colon, semicolon, space, double or single
		// quote and asterisk with an underscore, so "a.b c" becomes "a_b_c".
		fileName = fileName.replaceAll("[\\.\\\\<>:; \"'\\*]", "_");
		return fileName;
	}

	public void playWaveFile(String filePath, int callId, int way) {
		if (!this.created) {
			return;
		}
	}

	public void updateTransportIp(String oldIPAddress) throws SipService.SameThreadException {
		if (this.created) {

			Log.d(THIS_FILE, "Trying to update my address in the current call to " + oldIPAddress);
		}
	}

	/**
	 * Cuts the pointer string to the length pjsip reports, so a ptr of "hello" with slen 3 gives
	 * "hel". A null input, a length of 0 or less, or a length beyond the string gives "".
	 */
	public static String pjStrToString(pj_str_t pjStr) {
		if (pjStr != null) {
			try {
				int len = (int) pjStr.getSlen();
				if (len > 0) {

					return pjStr.getPtr().substring(0, len);
				}

			} catch (StringIndexOutOfBoundsException e) {
				Log.e(THIS_FILE, "Impossible to retrieve string from pjsip ", e);
			}
		}

		return "";
	}

}

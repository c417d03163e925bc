/*
 * Holds the settings the SIP and media stack is started with: local SIP and RTP ports, TLS, ICE,
 * software echo cancellation, noise suppression, video, logging, two STUN servers and an
 * application name. The constructor fills every field with defaults, and the setters can override
 * them before the object reaches MyPjsuaAppContext. That class reads the log tag in its
 * constructor, the video flag in its init step, and the rest when start() runs.
 */
package my.app.pjsua;

public class MyPjsuaAppConfig
{
	private int     sipLocalPort;
	private int     rtpLocalPort;
	private boolean useTLS;
	private boolean useICE;
	private boolean enableSoftAEC;
	private boolean enableNoiseSuppression;
	private boolean enableVideo;
	private String	logTag;
	private int     logLevel;
	/**
	 * Each STUN entry is "host" or "host:port"; start() resolves only the host part, keeps any
	 * ":port" suffix, and skips an entry that is null or empty.
	 */
	private String  stunSrv1;
	private String  stunSrv2;
	private String	appName;
	
	
	public boolean isEnableNoiseSuppression()
	{
		return enableNoiseSuppression;
	}


	public void setEnableNoiseSuppression(boolean enableNoiseSuppression)
	{
		this.enableNoiseSuppression = enableNoiseSuppression;
	}


	public String getAppName()
	{
		return appName;
	}


	public void setAppName(String appName)
	{
		this.appName = appName;
	}


	public String getStunSrv1()
	{
		return stunSrv1;
	}


	public void setStunSrv1(String stunSrv1)
	{
		this.stunSrv1 = stunSrv1;
	}


	public String getStunSrv2()
	{
		return stunSrv2;
	}


	public void setStunSrv2(String stunSrv2)
	{
		this.stunSrv2 = stunSrv2;
	}


	public int getSipLocalPort()
	{
		return sipLocalPort;
	}


	public void setSipLocalPort(int sipLocalPort)
	{
		this.sipLocalPort = sipLocalPort;
	}


	public int getRtpLocalPort()
	{
		return rtpLocalPort;
	}


	public void setRtpLocalPort(int rtpLocalPort)
	{
		this.rtpLocalPort = rtpLocalPort;
	}


	public boolean isUseTLS()
	{
		return useTLS;
	}


	public void setUseTLS(boolean useTLS)
	{
		this.useTLS = useTLS;
	}


	public boolean isUseICE()
	{
		return useICE;
	}


	public void setUseICE(boolean useICE)
	{
		this.useICE = useICE;
	}


	public boolean isEnableSoftAEC()
	{
		return enableSoftAEC;
	}


	public void setEnableSoftAEC(boolean enableSoftAEC)
	{
		this.enableSoftAEC = enableSoftAEC;
	}


	public boolean isEnableVideo()
	{
		return enableVideo;
	}


	public void setEnableVideo(boolean enableVideo)
	{
		this.enableVideo = enableVideo;
	}


	public String getLogTag()
	{
		return logTag;
	}


	public void setLogTag(String logTag)
	{
		this.logTag = logTag;
	}


	public int getLogLevel()
	{
		return logLevel;
	}


	public void setLogLevel(int logLevel)
	{
		this.logLevel = logLevel;
	}
	
	public MyPjsuaAppConfig()
	{
		defaultValue();
	}

	/**
	 * Called only from the constructor, so every new config begins from these values before any
	 * setter runs.
	 */
	private void defaultValue()
	{
		sipLocalPort = 5082;
		rtpLocalPort = 4000;
		useTLS = true;	
		useICE = true;
		enableSoftAEC = true;
		enableNoiseSuppression = true;
		enableVideo = true;
		// Copies the static tag as it is when the config is built; because each MyPjsuaAppContext
		// constructor overwrites that tag, a later config inherits whatever tag was last set.
		logTag = MyPjsuaAppContext.TAG;
		// Passed unchanged to the native start call.
		logLevel = 4;
		stunSrv1 = "stun.l.google.com:19302";
		stunSrv2 = "numb.viagenie.ca";
		appName = "MyDemo";
	}
}

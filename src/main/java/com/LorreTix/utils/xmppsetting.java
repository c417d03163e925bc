/*
 * Maintains one XMPP chat connection for the app: it connects and logs in, turns each incoming
 * chat message into local database rows and broadcast intents, and keeps every outgoing message in
 * a shared map keyed by packet ID until the server acknowledges it. The constructor connects,
 * opens the database and starts a timer. A later setlogin or SetReLogin must succeed, because the
 * timer only resends once have_loging is 1, and setConnection, called from those two, installs the
 * packet listener. The static send methods, SetSendpacketMsg and the database backlog in
 * handleDbUnsendMsg all put ResendMsg entries into resendmap; the timer resends aged entries,
 * uploading files first when needed, and ProcessACKRes removes an entry when its req-ack reply
 * arrives. Connection, database and resendmap are static, so every instance and the static senders
 * share them.
 */
package com.LorreTix.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateUtils;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.ui.GetPhoneBook;
import com.LorreTix.ui.SipHome;
import com.LorreTix.ui.chat_session;
import com.LorreTix.ui.startup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Static members carry the state shared with the static send methods and with other instances;
 * instance fields hold this connection's address, context, listeners and timer.
 */
public  class xmppsetting {
	protected static final String THIS_FILE = "xmppsetting";
	/**
	 * Prefix for recipient numbers of eight characters or fewer in the single-recipient send
	 * paths; read from the shared preferences in the constructor, where the text none is returned
	 * when no value is stored.
	 */
	private static String countrycode="";
	/**
	 * The single XMPP connection used by all instances and the static senders; most connects,
	 * logins and sends lock on this object so packets from the timer thread, the listener thread
	 * and UI callers do not interleave.
	 */
	static XMPPConnection connection = null;
	/**
	 * Shared database handle; the constructor closes and replaces any earlier one, and callers
	 * lock on it around queries. It is set to null when opening fails, which is why several
	 * readers check it before use.
	 */
	public static DBAdapter database = null;
	/**
	 * Credentials kept by setlogin and SetUsernamePwd so that SetReLogin can log in again after
	 * xmppreconnect without the caller passing them again.
	 */
	public static String username="";
	public static String password="";
	/**
	 * Outgoing messages not yet acknowledged, keyed by packet ID with ResendMsg values. Every
	 * access locks on the map itself because the timer, upload threads, listener and static
	 * senders all touch it; an entry leaves only when ProcessACKRes finds its ID or when a new
	 * instance clears the map.
	 */
	private static HashMap<String, Object> resendmap=new HashMap<String, Object>();
	/**
	 * Set by the first timer pass that finds the client logged in, so the database backlog is
	 * loaded into resendmap once; SetResendpacket resets it for each new timer.
	 */
	private static boolean getdbunsendmsg=false;
	/**
	 * Domain appended after @ to build every recipient address; taken from resources unless
	 * SipHome.xmpp_address1 supplies one.
	 */
	public static String xmpp_domain_name="";
	SharedPreferences sp=null;

	Context xmppcontext=null;
	/**
	 * 1 after a successful login and 0 after a failed one; while it is not 1 the resend timer
	 * returns at once and skips every entry.
	 */
	public int have_loging=0;
	public int re_connect=0;
	String ipaddr="";
	int port=0;
	String file_proxyaddress="";
	/**
	 * Folder under external storage where downloaded thumbnails and icons are written before being
	 * decoded and deleted.
	 */
	String xmpp_chat_filepath="";

	public xmppsetting()
	{

	}
	/**
	 * Connects synchronously, so the calling thread blocks until the server answers. On success it
	 * broadcasts succ with connect 1, replaces the shared database with a freshly opened one and
	 * starts the resend timer; on XMPPException it broadcasts fail with connect 0 and starts no
	 * timer. Login is a separate later step through setlogin.
	 */
	public xmppsetting(Context context, String ipaddr, int port) {
		// Each connection starts with an empty resend queue; unsent rows come back from the
		// database through handleDbUnsendMsg on the first logged-in timer pass.
		synchronized (resendmap) {
			resendmap.clear();
		}

		this.xmpp_chat_filepath=Environment.getExternalStorageDirectory().toString() + "/voicefile/";
		this.ipaddr=ipaddr;
		this.port=port;
		this.xmppcontext=context;
		String getsharename=xmppcontext.getResources().getString(R.string.pres_share_name);
		file_proxyaddress=xmppcontext.getResources().getString(R.string.file_proxyaddress)+"/";
		// Falls back to a fixed preferences name when the resource lookup yields null.
		if(getsharename==null)
			getsharename="comnet_pres_share";
		sp = xmppcontext.getSharedPreferences(getsharename, Context.MODE_WORLD_READABLE);

		xmpp_domain_name = xmppcontext.getResources().getString(R.string.xmpp_domain_name);
		// An address from SipHome longer than two characters overrides the resource domain;
		// shorter values, such as an empty string, keep the resource value.
		if(SipHome.xmpp_address1!=null&&SipHome.xmpp_address1.length()>2)
		{
			xmpp_domain_name=SipHome.xmpp_address1;
			Log.i(THIS_FILE, " Connected to ip:"+ipaddr+" port:"+port);
		}
		countrycode=sp.getString("countrycode", "none");

		ConnectionConfiguration connConfig =new ConnectionConfiguration(ipaddr, port);
		// Reconnection is enabled, so the library may reopen the socket on its own; the listener
		// installed by setConnection only logs those reconnect events.
		connConfig.setReconnectionAllowed(true);
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		XMPPConnection.DEBUG_ENABLED = true;
		connConfig.setSelfSignedCertificateEnabled(false);
		connection = new XMPPConnection(connConfig);

		try {
			if(connection!=null)
			{
				Log.i(THIS_FILE, " Connected to ip 1:"+ipaddr+" port:"+port);
				synchronized (connection) {
					connection.connect();
					SendNotifToHome_xmpp_chat("succ","", 1);
				}
				Log.i(THIS_FILE, " Connected to ip 1 ok:"+ipaddr+" port:"+port);
				// Any database left by an earlier instance is closed and dropped so this
				// connection works with its own handle.
				if (database != null)
				{
					synchronized (database) {
						if (database.isOpen())
							database.close();
						database = null;
					}
				}
				if(database==null)
				{
					database = new DBAdapter(context);
				}
				synchronized (database) {
					// If opening fails the socket is closed again and database stays null, so the
					// later code that checks for null skips its database work.
					try{
						database.open();
					}
					catch (SQLException e) {
						setdisconnect();
						database=null;
					}
				}
				// The timer starts only after a successful connect; it stays idle until a login
				// sets have_loging to 1.
				SetResendpacket();
				Log.i(THIS_FILE, " getKeystorePath :" + connConfig.getKeystorePath());
				Log.i(THIS_FILE, " getKeystoreType :" + connConfig.getKeystoreType());
				Log.i(THIS_FILE, " SecurityMode :" + connConfig.getSecurityMode());
				Log.i(THIS_FILE, " istls :"+ connection.isUsingTLS());
				Log.i(THIS_FILE, " Connected to " + connection.getHost());
			}
		}
		catch (XMPPException ex) {
			SendNotifToHome_xmpp_chat("fail","", 0);
			Log.e(THIS_FILE, " Failed to connect to " + connection.getHost());
			Log.e(THIS_FILE, ex.toString());
		}
	}

	/**
	 * Handles the server's req-ack reply for one of our packets. The entry is removed from
	 * resendmap first, so the timer stops resending it even if the database update then fails, and
	 * status D is written only when an entry was found, so a repeated ack does nothing after the
	 * first. A failed update still broadcasts notify-update with statue D and the msgid so the
	 * chat screen can change the row itself; a successful one broadcasts notify-change. Returns 0
	 * on every path.
	 */
	private int ProcessACKRes(Message message)
	{
		// Without an open database the ack is dropped before the map is touched, so the entry
		// stays queued and the message will be resent and acknowledged again later.
		if(message==null||database==null||!database.isOpen())
		{
			Log.i(THIS_FILE, "ProcessACKRes fail database:"+database);
			return 0;
		}

		if(message.getPacketID()!=null)
		{
			Object updatemsg;
			synchronized (resendmap) {
				updatemsg=resendmap.remove(message.getPacketID());
			}
			if(updatemsg!=null)
			{
				boolean updatestaus=false;
				synchronized (database){
					updatestaus=database.updateOnechathistorystaus(message.getPacketID(), "D");
				}
				Log.i(THIS_FILE, "ProcessACKRes updatestaus:"+updatestaus);
				if(updatestaus)
				{
					Intent intent_notify = new Intent(
							"com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
					intent_notify.putExtra("notify", "notify-change");
					xmppcontext.sendBroadcast(intent_notify);
				}
				else
				{
					Intent intent_notify = new Intent(
							"com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
					intent_notify.putExtra("notify", "notify-update");
					intent_notify.putExtra("statue", "D");
					intent_notify.putExtra("msgid", message.getPacketID());
					xmppcontext.sendBroadcast(intent_notify);
				}
			}
		}
		Log.i(THIS_FILE, "ProcessACKRes mesg:"+message.toXML());
		return 0;
	}

	/**
	 * Handles a receipt from the recipient's client (body or receipt attribute Receipt, or subject
	 * 12) by marking the history row E. Unlike ProcessACKRes it leaves resendmap alone, so E can
	 * be written while the server ack is still pending. For group messages it also calls
	 * updategroupReadNumber with 1 for that ID. The broadcast choice mirrors ProcessACKRes:
	 * notify-change after a successful update, otherwise notify-update carrying statue E and the
	 * msgid.
	 */
	private int ProcessClientreceipt(Message message,String groupname)
	{
		if(message==null||database==null)
		{
			return 0;
		}
		if(!database.isOpen())
			return 0;
		if(message.getPacketID()!=null)
		{

			boolean updatestaus=false;
			synchronized (database){
				updatestaus=database.updateOnechathistorystaus(message.getPacketID(), "E");
			}
			if(groupname!=null&&groupname.length()>0)
			{
				database.updategroupReadNumber(message.getPacketID(), 1, "");
			}
			Log.i(THIS_FILE, "ProcessClientreceipt updatestaus:"+updatestaus);
			if(updatestaus)
			{
				Intent intent_notify = new Intent(
						"com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
				intent_notify.putExtra("notify", "notify-change");
				xmppcontext.sendBroadcast(intent_notify);
			}
			else
			{
				Intent intent_notify = new Intent(
						"com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
				intent_notify.putExtra("notify", "notify-update");
				intent_notify.putExtra("statue", "E");
				intent_notify.putExtra("msgid", message.getPacketID());
				xmppcontext.sendBroadcast(intent_notify);
			}
		}
		return 0;
	}
	/**
	 * Builds a chat message from a backlog row and only queues it in resendmap; nothing is sent
	 * here, so the resend timer sends it once the entry is due. Returns -1 when to or Msg is null
	 * and 0 otherwise. Numbers of up to eight characters get countrycode in front: 12345678
	 * becomes countrycode, 12345678, @ and the domain, while 123456789 is addressed as is.
	 */
	int SetSendpacketMsg(String to,String Msg, String Subject,HashMap<String, Object> map) {

		String senderto = "";
		int result = 0;
		if (to == null) {
			Log.i(THIS_FILE, "fail Sending text [" + Msg + "] to [" + to
					+ "] Subject:" + Subject);
			result = -1;
		} else {
			if (Msg == null) {
				Log.i(THIS_FILE, "fail Sending text [" + Msg + "] to [" + to
						+ "] Subject:" + Subject);
				result = -1;
			} else {

				if (to.length() <= 8)
					senderto = countrycode + to + "@" + xmpp_domain_name;
				else
					senderto = to + "@" + xmpp_domain_name;
				Log.i(THIS_FILE, "Sending text [" + Msg + "] to [" + senderto
						+ "] Subject:" + Subject);
				String uploadresult="";
				Message sendmsg = new Message(senderto, Message.Type.chat);
				sendmsg.setTo(senderto);
				// Each listed key is copied to a message attribute of the same name only when
				// present; both thumnailurl and thumbnailurl are copied. Reusing msgid keeps the
				// packet ID equal to the stored row's ID, so later acks and receipts update that
				// row.
				if(map!=null&&map.size()>0)
				{
					if(map.get("msgid")!=null)
					{
						sendmsg.setPacketID((String) map.get("msgid"));
					}
					if(map.get("uploadresult")!=null)
						uploadresult=(String) map.get("uploadresult");
					if(map.get("subject")!=null)
						sendmsg.setAttribute("subject", map.get("subject"));

					if(map.get("geolocation")!=null)
						sendmsg.setAttribute("geolocation", map.get("geolocation"));

					if(map.get("thumnailurl")!=null)
						sendmsg.setAttribute("thumnailurl", map.get("thumnailurl"));

					if(map.get("filesize")!=null)
						sendmsg.setAttribute("filesize", map.get("filesize"));

					if(map.get("fileurl")!=null)
						sendmsg.setAttribute("fileurl", map.get("fileurl"));

					if(map.get("receipt")!=null)
						sendmsg.setAttribute("receipt", map.get("receipt"));

					if(map.get("filetype")!=null)
						sendmsg.setAttribute("filetype", map.get("filetype"));

					if(map.get("thumbnailurl")!=null)
						sendmsg.setAttribute("thumbnailurl", map.get("thumbnailurl"));
					if(map.get("groupinfo")!=null)
						sendmsg.setAttribute("groupinfo", map.get("groupinfo"));
					if(map.get("groupname")!=null)
						sendmsg.setAttribute("groupname", map.get("groupname"));
					if(map.get("piclist")!=null)
						sendmsg.setAttribute("piclist", map.get("piclist"));
				}
				if(map!=null)
					sendmsg.setSubject((String) map.get("subject"));
				sendmsg.setBody(Msg);

				Log.i(THIS_FILE, "sendPacket_Msg getPacketID:"+sendmsg.getPacketID());
				ResendMsg repeatsendmsg=null;

				// uploadresult false is passed to ResendMsg as false; any other value, including a
				// missing one, passes true. The timer re-uploads entries whose fileuploadsucc is
				// false instead of sending them.
				if(uploadresult!=null&&uploadresult.equalsIgnoreCase("false"))
				{
					repeatsendmsg=new ResendMsg(sendmsg,false);
				}
				else
				{
					repeatsendmsg=new ResendMsg(sendmsg,true);
				}
				// File paths and the added-member fields are kept on the ResendMsg rather than on
				// the packet; sendfileToserver and SendMissMsgToGroup read them back from there.
				if(map!=null)
				{
					if(map.get("filepath")!=null)
						repeatsendmsg.SetFilePath((String) map.get("filepath"));
					if(map.get("filethumbpath")!=null)
						repeatsendmsg.SetFilethumbpath((String) map.get("filethumbpath"));
					if(map.get("usernameadd")!=null)
						repeatsendmsg.Setusernameadd((String) map.get("usernameadd"));
					if(map.get("usernumberadd")!=null)
						repeatsendmsg.Setusernumberadd((String) map.get("usernumberadd"));
				}
				// An entry already queued under the same packet ID is replaced, so reloading a row
				// that is still pending does not duplicate it.
				synchronized (resendmap) {
					resendmap.put(sendmsg.getPacketID(),repeatsendmsg);
				}


			}
		}
		return result;
	}
	/**
	 * Reloads messages that the database lists as not yet sent successfully and queues each
	 * through SetSendpacketMsg. It runs from the timer once per timer lifetime and holds the
	 * database lock for the whole scan. Column indices are fixed positions in the GetUnSendSuccMsg
	 * cursor, so a change to that query's columns must be mirrored here, as must the GetFileInfo
	 * positions below.
	 */
	private void handleDbUnsendMsg()
	{
		Log.d(THIS_FILE,"handleDbUnsendMsg -----------abc......"); ;
		if(database==null)
			return;

		synchronized (database) {
			Cursor sendfail=database.GetUnSendSuccMsg();
			if(sendfail!=null)
			{
				Log.i(THIS_FILE,"handleDbUnsendMsg count:"+sendfail.getCount()); ;
				if(sendfail.getCount()>0)
				{
					sendfail.moveToFirst();
					for(int i=0;i<sendfail.getCount();++i)
					{
						String sendname=sendfail.getString(1);
						String sendnumber=sendfail.getString(20);
						String sendmsg=sendfail.getString(4);
						String sendtype=sendfail.getString(5);
						String readnumber=sendfail.getString(7);
						String msgid=sendfail.getString(8);
						String usernameadd=sendfail.getString(23);
						String usernumberadd=sendfail.getString(24);
						// A row without an ID or type cannot be rebuilt into a packet, so it is
						// marked D and skipped instead of being queued.
						if(msgid==null||msgid.length()==0||sendtype==null||sendtype.length()==0)
						{
							// no msgid or type: mark as delivered and skip
							Log.i(THIS_FILE,"handleDbUnsendMsg msgid:"+msgid+" sendnumber:"+sendnumber); ;
							synchronized (database) {
								database.updateOnechathistorystaus(msgid, "D");
							}
							sendfail.moveToNext();
							continue;
						}

						String geolocation=sendfail.getString(15);
						String isgroup=sendfail.getString(18);
						sendfail.getBlob(12);

						if(sendtype==null)
						{
							Log.i(THIS_FILE,"handleDbUnsendMsg msgid:"+msgid+" sendtype:"+sendtype); ;
							sendfail.moveToNext();
						}
						else
						{
							HashMap<String, Object> map=new HashMap<String, Object>();
							map.put("msgid", msgid);
							map.put("uploadresult", "true");
							map.put("subject", sendtype);
							map.put("geolocation", geolocation);
							// isgroup 1 sends the message by the group path: the groupname
							// attribute makes the timer fan it out through SendMissMsgToGroup, and
							// the added-member fields are carried only when both are non-empty.
							if(isgroup!=null&&isgroup.equalsIgnoreCase("1"))
							{
								if(usernameadd!=null&&usernameadd.length()>0&&usernumberadd!=null&&usernumberadd.length()>0)
								{
									map.put("usernameadd", usernameadd);
									map.put("usernumberadd", usernumberadd);
								}
								map.put("groupname", sendname);
								Log.d(THIS_FILE, "SetResendpacket runing......"+" is group :"+isgroup); ;
							}

							// A readnumber of H marks a row whose file upload had failed, so the
							// message is queued as not uploaded and the timer uploads the file
							// again before sending.
							if(readnumber!=null&&readnumber.equalsIgnoreCase("H"))
							{
								map.put("uploadresult", "false");
								Log.d(THIS_FILE, "SetResendpacket updateubducator file send fail:"+readnumber);
							}

							// Types 3 to 6 carry a file; its local paths, URLs, size and type come
							// from the file-info row, with a null size turned into 0 and null
							// strings into empty ones so those attributes are present on the
							// packet.
							if(sendtype.equals("3")||sendtype.equals("4")||sendtype.equals("5")||sendtype.equals("6"))
							{
								Cursor	fileinfo=database.GetFileInfo(sendname, msgid);
								if(fileinfo!=null)
								{
									if(fileinfo.getCount()>0)
									{
										fileinfo.moveToFirst();
										String filepath=fileinfo.getString(5);
										String filethumbpath=fileinfo.getString(9);
										String fileurl=fileinfo.getString(4);
										String thumbnailurl=fileinfo.getString(8);
										String filesize=fileinfo.getString(3);
										String filetype=fileinfo.getString(2);
										if(filesize==null)
											filesize="0";
										if(fileurl==null)
											fileurl="";
										if(thumbnailurl==null)
											thumbnailurl="";
										if(filetype==null)
											filetype="";
										map.put("filepath", filepath);
										map.put("filethumbpath", filethumbpath);
										map.put("filesize", filesize);
										map.put("fileurl", fileurl);
										map.put("thumbnailurl", thumbnailurl);
										map.put("filetype", filetype);
										map.put("filepath", filepath);
									}
									fileinfo.close();
								}
							}
							SetSendpacketMsg(sendnumber,sendmsg,sendtype,map);

							sendfail.moveToNext();
						}
					}
				}
				sendfail.close();
			}
		}
	}

	/**
	 * Re-uploads, on a new thread, the file of a queued message whose upload has not succeeded.
	 * Types 3 and 4 upload one file; types 5 and 6 upload a thumbnail and the file. The URL the
	 * receiver will fetch is written into the packet before the upload starts: file_proxyaddress,
	 * then date_str holding the current year and month as /yyyy/MM/, then the local file name, so
	 * /sdcard/voicefile/a.amr ends in /yyyy/MM/a.amr. Other types, or a file that no longer
	 * exists, leave the entry untouched for the next timer pass.
	 */
	private void sendfileToserver(String subject,ResendMsg repeatsendmsg)
	{
		Log.d(THIS_FILE, "sendfileToserver :"+subject);
		if(subject==null||repeatsendmsg==null)
			return;

		if(subject.equalsIgnoreCase("4")||subject.equalsIgnoreCase("3"))
		{
			Log.d(THIS_FILE, "sendfileToserver GetFilePath:"+repeatsendmsg.GetFilePath());
			if(repeatsendmsg.GetFilePath()!=null&&repeatsendmsg.GetFilePath().length()>=0)
			{
				File mFile = new File(repeatsendmsg.GetFilePath());
				if(mFile!=null&&mFile.exists()){

					long fileSize = mFile.length();
					fileSize = fileSize / 1024;
					if (fileSize <= 0)
					{
						fileSize = 1;
					}
					// The file name is the last path segment; a path such as a lone slash splits
					// into no segments, and then the 32-character MD5 hex of date_str is used as
					// the name.
					String[] filename = repeatsendmsg.GetFilePath().split("\\/");
					String Filename = "";
					if(filename.length > 0)
					{
						Filename = filename[filename.length - 1];
					}
					long timestamp = System.currentTimeMillis();
					String time = formatdate.format(new Date(timestamp));
					date_str=time;
					if(Filename==null||Filename.length()==0)
						Filename = gethashstring(time);
					String fileurl = file_proxyaddress + date_str + Filename;


					// Updated under the resendmap lock, which the timer thread already holds when
					// it calls this method; Java monitors are reentrant, so the call does not
					// block itself.
					synchronized (resendmap) {
						repeatsendmsg.sendmsg.setAttribute("fileurl",fileurl);
						repeatsendmsg.SetLastSendTime1();
						resendmap.put(repeatsendmsg.sendmsg.getPacketID(),repeatsendmsg);
					}
					Log.d(THIS_FILE, "sendfileToserver SendSendfailFileToServerByHttp GetFilePath:"+repeatsendmsg.GetFilePath());
					SendSendfailFileToServerByHttp	repeatLocationRunnable=new SendSendfailFileToServerByHttp(repeatsendmsg.GetFilePath(),repeatsendmsg);
					new Thread(repeatLocationRunnable).start();
					return;
				}
			}
		}
		// For images and video the thumbnail URL uses the thumbnail's own file name; when the main
		// name is empty both names derive from the MD5 of date_str, with tbm in front for the
		// thumbnail.
		if(subject.equalsIgnoreCase("5")||subject.equalsIgnoreCase("6"))
		{
			if(repeatsendmsg.GetFilePath()!=null&&repeatsendmsg.GetFilePath().length()>=0&&
					repeatsendmsg.GetFilethumbpath()!=null&&repeatsendmsg.GetFilethumbpath().length()>=0)
			{
				File mFile = new File(repeatsendmsg.GetFilePath());
				if(mFile!=null&&mFile.exists()){

					long fileSize = mFile.length();
					fileSize = fileSize / 1024;
					if (fileSize <= 0)
					{
						fileSize = 1;
					}


					String[] filenamethunm = repeatsendmsg.GetFilethumbpath().split("\\/");
					String Filenamethunm = "";
					if(filenamethunm.length > 0)
						Filenamethunm = filenamethunm[filenamethunm.length - 1];
					String[] filename = repeatsendmsg.GetFilePath().split("\\/");
					String Filename = "";
					if(filename.length > 0)
					{
						Filename = filename[filename.length - 1];
					}
					long timestamp = System.currentTimeMillis();
					String time = formatdate.format(new Date(timestamp));
					date_str=time;
					if(Filename==null||Filename.length()==0)
					{
						Filename = gethashstring(time);
						Filenamethunm = "tbm" + Filename;
					}
					String fileurl = file_proxyaddress + date_str + Filename;
					String thumnailurl=file_proxyaddress + date_str + Filenamethunm;

					synchronized (resendmap) {
						repeatsendmsg.sendmsg.setAttribute("fileurl",fileurl);
						repeatsendmsg.sendmsg.setAttribute("thumbnailurl", thumnailurl);
						repeatsendmsg.SetLastSendTime1();
						resendmap.put(repeatsendmsg.sendmsg.getPacketID(),repeatsendmsg);
					}
					Log.d(THIS_FILE, "sendfileToserver SendImageToServerByHttp GetFilePath:"+repeatsendmsg.GetFilePath());
					Log.d(THIS_FILE, "sendfileToserver SendImageToServerByHttp GetFilethumbpath:"+repeatsendmsg.GetFilethumbpath());
					SendImageToServerByHttp repeatLocationRunnable=new SendImageToServerByHttp(repeatsendmsg.GetFilethumbpath(),repeatsendmsg.GetFilePath(),repeatsendmsg);
					new Thread(repeatLocationRunnable).start();
				}
			}
		}
	}
	/**
	 * Sends one queued group message to each member in the group's comma-separated member column,
	 * re-addressing the same Message object each time, so after the loop its To and body hold the
	 * last member's values. Empty names from doubled commas are skipped: 100,,200 sends to 100 and
	 * 200 only. A missing group row sends nothing and the entry stays queued.
	 */
	void SendMissMsgToGroup(ResendMsg repeatsendmsg,String groupname) {
		Log.d(THIS_FILE, "SendMissMsgToGroup groupname :"+groupname );
		Cursor cvget =null;
		synchronized (database){
			cvget=  database.GetGroupInfoBygroupname(groupname);
		}
		String usernameadd=repeatsendmsg.Getusernameadd();
		String usernumberadd=repeatsendmsg.Getusernumberadd();
		if(cvget!=null)
		{
			if(cvget.getCount()>0)
			{
				cvget.moveToFirst();
				String SendGroupnumber=cvget.getString(3);
				if(SendGroupnumber==null)
					SendGroupnumber="";
				String[] arrayname=SendGroupnumber.split(",");

				Log.d(THIS_FILE, "SendMissMsgToGroup SendGroupnumber :"+SendGroupnumber+" usernameadd:"+usernameadd+" usernumberadd:"+usernumberadd);

				if(arrayname!=null)
				{
					for(int i=0;i<arrayname.length;++i)
					{
						if(arrayname[i]==null||arrayname[i].length()<=0)
							continue;
						String senderto=arrayname[i]+ "@" + xmpp_domain_name;
						Message sendmsg=repeatsendmsg.sendmsg;
						sendmsg.setTo(senderto);

						synchronized (connection) {
							// A join notice, with both added-member fields set, gets a body per
							// recipient: members whose number occurs in usernumberadd, tested by
							// substring, get send_group_msg plus the group name, and the others
							// get usernameadd followed by xmpp_add_group_join.
							if(usernameadd!=null&&usernameadd.length()>0&&usernumberadd!=null&&usernumberadd.length()>0)
							{
								String SendMsg=xmppcontext.getResources().getString(R.string.send_group_msg);
								String SendMsgexist=xmppcontext.getResources().getString(R.string.xmpp_add_group_join);
								SendMsgexist=usernameadd+SendMsgexist;
								SendMsg=SendMsg+groupname;
								sendmsg.removeBody(sendmsg.getLanguage());
								if(usernumberadd.indexOf(arrayname[i])>=0)
									sendmsg.setBody(SendMsg);
								else
									sendmsg.setBody(SendMsgexist);
								connection.sendPacket(sendmsg);
							}
							else
							{
								connection.sendPacket(sendmsg);
							}
						}
						Log.d(THIS_FILE, "SendMissMsgToGroup group :"+sendmsg.toXML()+ " send to number:"+arrayname[i]);
					}


				}
			}
			cvget.close();
		}
	}

	/**
	 * Timer and task created by SetResendpacket; finalize cancels both.
	 */
	Timer mTimer=null;
	TimerTask mTimerTask=null;
	String date_str="";
	/**
	 * Produces the /yyyy/MM/ part that sendfileToserver stores in date_str and puts between
	 * file_proxyaddress and the file name.
	 */
	private DateFormat formatdate = new SimpleDateFormat("/yyyy/MM/");
	/**
	 * Listeners currently registered by setConnection, kept so a later call can remove them before
	 * adding new ones.
	 */
	ConnectionListener ConnectionListener_run=null;
	PacketListener PacketListener_run=null;
	/**
	 * Starts the resend timer: first run after 5 seconds, then every 30 seconds. A run does
	 * nothing unless the connection is up, have_loging is 1 and a network is connected; the first
	 * such run also loads the database backlog. An entry is handled only when the current time in
	 * seconds minus its sendtime exceeds 30, so an entry with sendtime 100 is handled by a run
	 * that sees 131 or later. Entries whose subject attribute is null are never sent from here.
	 */
	private void SetResendpacket() {
		getdbunsendmsg=false;

		mTimer=new Timer();
		mTimerTask=new TimerTask() {
			@Override
			public void run() {

				Log.d(THIS_FILE, "SetResendpacket runing......");

				if(connection==null||!connection.isConnected())
					return;
				if(have_loging!=1)
					return;
				if(!isNetworkAvailable(xmppcontext))
					return;
				if(!getdbunsendmsg)
				{
					getdbunsendmsg=true;
					handleDbUnsendMsg();
				}
				if(resendmap.size()==0)
					return;
				ResendMsg repeatsendmsg;
				if (connection == null) {
					return;
				}
				Calendar call = Calendar.getInstance();
				long sendtime = (call.getTimeInMillis() / 1000);
				synchronized (resendmap) {
					// The whole pass runs under the resendmap lock, so senders and upload threads
					// wait until it ends; SendMissMsgToGroup, with its database query and one send
					// per member, runs inside it.
					for (Map.Entry m : resendmap.entrySet()) {
						Log.i(THIS_FILE, "SetResendpacket processing id :"+m.getKey().toString());
						repeatsendmsg = (ResendMsg) m.getValue();

						if (sendtime - repeatsendmsg.sendtime > 30) {
							repeatsendmsg.SetLastSendTime();
							//强制下线不触发重发
							if(have_loging!=1)
								continue;
							if(connection==null)
								continue;
							String subject=(String) repeatsendmsg.sendmsg.getAttribute("subject");

							if(subject!=null)
							{

								// File-bearing types 3 to 6 are sent only once fileuploadsucc is
								// true; until then each due pass starts another upload through
								// sendfileToserver.
								if(subject.equals("3")||subject.equals("4")||subject.equals("5")||subject.equals("6"))
								{
									//file,voice msg resend file send
									if(repeatsendmsg.fileuploadsucc)
									{
										String  groupname=(String)repeatsendmsg.sendmsg.getAttribute("groupname");
										if(groupname!=null&&groupname.length()>0)
										{
											SendMissMsgToGroup(repeatsendmsg,groupname);
										}
										else
										{
											synchronized (connection) {
												Log.d(THIS_FILE, "Resendpacket :"+repeatsendmsg.sendmsg.toXML());
												connection.sendPacket(repeatsendmsg.sendmsg);
											}
										}
									}
									else
									{
										//resendfile
										sendfileToserver(subject,repeatsendmsg);
									}
									continue;

								}
								// Other types go to every group member when the groupname
								// attribute is set, else straight to the single recipient.
								String  groupname=(String)repeatsendmsg.sendmsg.getAttribute("groupname");
								if(groupname!=null&&groupname.length()>0)
								{
									SendMissMsgToGroup(repeatsendmsg,groupname);
									continue;
								}
								synchronized (connection) {
									Log.d(THIS_FILE, "Resendpacket :"+repeatsendmsg.sendmsg.toXML());
									connection.sendPacket(repeatsendmsg.sendmsg);
								}
							}
						}
					}
				}
			}
		};
		mTimer.schedule(mTimerTask, 5000, 30000);
	}
	/**
	 * Runs when the garbage collector reclaims this object: stops the timer, announces unavailable
	 * presence, disconnects and clears the shared connection and database. Because those are
	 * static, this also ends them for any other instance still in use.
	 */
	@Override
	protected void finalize() {
		if(mTimer!=null)
		{
			mTimer.cancel();
			mTimer=null;
		}
		if(mTimerTask!=null)
		{
			mTimerTask.cancel();
			mTimerTask=null;
		}
		if (connection != null&&connection.isConnected()) {
			Presence presence = new Presence(Presence.Type.unavailable);
			connection.sendPacket(presence);
			connection.disconnect();
			connection = null;
		}

		if(database!=null){
			synchronized (database){
				database.close();
				database=null;}
		}

	}

	/**
	 * Sends unavailable presence and then disconnects, keeping the connection object so
	 * xmppreconnect can connect it again. Does nothing when the connection is null or already
	 * closed.
	 */
	public void setdisconnect() {
		if (connection == null||!connection.isConnected()) {
			return;
		}
		Presence presence = new Presence(Presence.Type.unavailable);
		synchronized (connection){
			connection.sendPacket(presence);
			connection.disconnect();
		}
	}

	/**
	 * Only records the request in re_connect; the connection itself is left as it is.
	 */
	public void setUnregister() {
		re_connect=1;
		Log.d(THIS_FILE, "reconnect setUnregister re_connect:"+re_connect);
	}

	/**
	 * A random UUID has 36 characters including four hyphens, so the result is 32 hexadecimal
	 * characters.
	 */
	private static String newRandomUUID() {
		String uuidRaw = UUID.randomUUID().toString();
		return uuidRaw.replaceAll("-", "");
	}

	/**
	 * Reconnects the existing shared connection object and logs in again through SetReLogin with
	 * the stored credentials. Returns early without a network, and does nothing when no connection
	 * object exists; an open connection is first closed through setdisconnect. The database is
	 * reopened only when it is missing or closed. A failed connect broadcasts fail with connect 0.
	 */
	public void xmppreconnect() {
		if(!isNetworkAvailable(xmppcontext))
		{
			Log.i(THIS_FILE, "xmppreconnect isNetworkAvailable is false ");
			return;
		}

		ConnectionConfiguration connConfig =new ConnectionConfiguration(ipaddr, port);
		connConfig.setReconnectionAllowed(true);
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		XMPPConnection.DEBUG_ENABLED = true;
		connConfig.setSelfSignedCertificateEnabled(false);
		if(connection!=null&&connection.isConnected())
		{
			setdisconnect();
		}
		try {
			if(connection!=null)
			{
				synchronized(connection){
					Log.i(THIS_FILE, "xmppreconnect to start ->>>"+connection.getHost());
					connection.connect();
					Log.i(THIS_FILE, "xmppreconnect to end <<<--"+connection.getHost());
					SendNotifToHome_xmpp_chat("succ","", 1);
				}
				if (database != null&&database.isOpen())
				{
					synchronized (database) {

					}
				}
				else
				{
					database = new DBAdapter(xmppcontext);
					synchronized (database) {
						try{
							database.open();
						}
						catch (SQLException e) {
							setdisconnect();
							database=null;
						}
					}
				}
				SetReLogin();
				Log.i(THIS_FILE, " xmppreconnect to  " + connection.getHost());
			}
		}
		catch (XMPPException ex) {
			SendNotifToHome_xmpp_chat("fail","", 0);
			Log.e(THIS_FILE, " Failed to xmppreconnect to " + connection.getHost());
			Log.e(THIS_FILE, ex.toString());
		}
	}

	/**
	 * Logs in with the stored username and password unless the connection already has a user, then
	 * sets have_loging, reinstalls the listeners and announces available presence. Returns early
	 * when username or password is null, when username is still the initial empty string, or when
	 * the connection is missing or closed. A failed login broadcasts fail and sets have_loging to
	 * 0, which halts resending.
	 */
	public void SetReLogin() {
		if(!isNetworkAvailable(xmppcontext))
		{
			Log.i(THIS_FILE, " SetReLogin isNetworkAvailable is false ");
			return;
		}

		if(username==null||username=="")
			return ;
		if(password==null)
			return ;
		if(connection==null)
			return ;
		Log.i(THIS_FILE,"SetReLogin---" + username);
		try{
			synchronized (connection) {
				if(!connection.isConnected())
					return;
				if (connection.getUser() == null)
					connection.login(username, password);
				// Broadcast with connect 0, unlike the 1 sent after a connect succeeds.
				SendNotifToHome_xmpp_chat("succ","", 0);
				have_loging=1;
			}
			setConnection();
			Log.i(THIS_FILE, "SetReLogin in as " + connection.getUser());
			if (connection.getUser() != null) {
				Presence presence = new Presence(Presence.Type.available);
				connection.sendPacket(presence);
			}
		}
		catch (XMPPException ex) {
			SendNotifToHome_xmpp_chat("fail","", 0);
			have_loging=0;
			Log.e(THIS_FILE, " Failed to log in as " + username);
			Log.e(THIS_FILE, ex.toString());
		}
	}
	public XMPPConnection getXmppConnect() {
		return connection;
	}

	/**
	 * Stores the credentials without logging in, for a later SetReLogin.
	 */
	public int SetUsernamePwd(String stusername,String stpassword) {
		password=stpassword;
		username=stusername;
		return 0;
	}
	/**
	 * First login with the given credentials, which are kept for SetReLogin. Returns 0 in every
	 * case; success shows up as the succ broadcast and have_loging 1. On XMPPException it
	 * broadcasts fail, clears have_loging and disconnects. After a successful login it installs
	 * the listeners, waits 500 ms and sends available presence when the connection has a user.
	 */
	public int setlogin(String stusername,String stpassword) {
		if (stusername==null||stpassword==null||connection==null||!connection.isConnected())
			return 0;
		password=stpassword;
		username=stusername;
		Log.i(THIS_FILE,"Login---" + username);
		try {
			Log.i(THIS_FILE, "xmpp connect isConnected " + connection.isConnected());
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (connection) {
				// Checked again under the lock because another thread may have disconnected since
				// the first check.
				if(!connection.isConnected())
					return 0;
				Log.i(THIS_FILE, " login start username:"+username);
				connection.login(username, password);
				Log.i(THIS_FILE, " login ok username :"+username);
				have_loging=1;
			}
			SendNotifToHome_xmpp_chat("succ","", 0);
			setConnection();
			Log.i(THIS_FILE, "Logged in as " + connection.getUser());
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (connection.getUser() != null) {
				// Change the presence status of the client
				Presence presence = new Presence(Presence.Type.available);
				synchronized(connection){
					connection.sendPacket(presence);
				}
			}
		} catch (XMPPException ex) {
			SendNotifToHome_xmpp_chat("fail","", 0);
			have_loging=0;
			setdisconnect();
			Log.e(THIS_FILE, " Failed to log in as " + username);
			Log.e(THIS_FILE, ex.toString());
		}

		return 0;
	}

	/**
	 * Sends a media or rich message described by map and returns its packet ID, or null when to,
	 * Msg, map or the connection is missing. When the connection is down the packet is only queued
	 * and the timer delivers it later. map uses the same keys as SetSendpacketMsg, and a msgid
	 * entry fixes the packet ID.
	 */
	public static String sendPacket_Voice_Msg(String to,String Msg, String Subject,HashMap<String, Object> map) {

		String senderto = "";
		if (to == null) {
			return null;
		} else {
			if (Msg == null)
				return null;
			if(map==null)
				return null;
			if (to.length() <= 8)
				to = countrycode + to;
			if(connection==null)
				return null;
			senderto = to + "@" + xmpp_domain_name;
			Log.i(THIS_FILE, "Sending text [" + Msg + "] to [" + senderto
					+ "] Subject:" + Subject);
			String uploadresult="";
			Message sendmsg = new Message(senderto, Message.Type.chat);
			sendmsg.setTo(senderto);
			if(map!=null&&map.size()>0)
			{
				if(map.get("msgid")!=null)
				{
					sendmsg.setPacketID((String) map.get("msgid"));
				}
				if(map.get("uploadresult")!=null)
					uploadresult=(String) map.get("uploadresult");
				if(map.get("subject")!=null)
					sendmsg.setAttribute("subject", map.get("subject"));

				if(map.get("geolocation")!=null)
					sendmsg.setAttribute("geolocation", map.get("geolocation"));

				if(map.get("thumnailurl")!=null)
					sendmsg.setAttribute("thumnailurl", map.get("thumnailurl"));

				if(map.get("filesize")!=null)
					sendmsg.setAttribute("filesize", map.get("filesize"));

				if(map.get("fileurl")!=null)
					sendmsg.setAttribute("fileurl", map.get("fileurl"));

				if(map.get("receipt")!=null)
					sendmsg.setAttribute("receipt", map.get("receipt"));

				if(map.get("filetype")!=null)
					sendmsg.setAttribute("filetype", map.get("filetype"));

				if(map.get("thumbnailurl")!=null)
					sendmsg.setAttribute("thumbnailurl", map.get("thumbnailurl"));
				if(map.get("groupinfo")!=null)
					sendmsg.setAttribute("groupinfo", map.get("groupinfo"));
				if(map.get("groupname")!=null)
					sendmsg.setAttribute("groupname", map.get("groupname"));
				if(map.get("piclist")!=null)
					sendmsg.setAttribute("piclist", map.get("piclist"));
			}
			if(map!=null)
				sendmsg.setSubject((String) map.get("subject"));
			sendmsg.setBody(Msg);

			Log.i(THIS_FILE, "sendPacket_Msg:"+sendmsg.toXML());
			Log.i(THIS_FILE, "sendPacket_Msg getPacketID:"+sendmsg.getPacketID());
			ResendMsg repeatsendmsg=null;

			// uploadresult false is passed to ResendMsg as false and any other or missing value as
			// true; the packet is sent at once below in either case.
			if(uploadresult!=null&&uploadresult.equalsIgnoreCase("false"))
			{
				repeatsendmsg=new ResendMsg(sendmsg,false);
			}
			else
			{
				repeatsendmsg=new ResendMsg(sendmsg,true);
			}

			if(map!=null)
			{
				if(map.get("filepath")!=null)
					repeatsendmsg.SetFilePath((String) map.get("filepath"));
				if(map.get("filethumbpath")!=null)
					repeatsendmsg.SetFilethumbpath((String) map.get("filethumbpath"));
				if(map.get("usernameadd")!=null)
					repeatsendmsg.Setusernameadd((String) map.get("usernameadd"));
				if(map.get("usernumberadd")!=null)
					repeatsendmsg.Setusernumberadd((String) map.get("usernumberadd"));
			}
			synchronized (resendmap)
			{
				resendmap.put(sendmsg.getPacketID(),repeatsendmsg);
			}
			// Sent once queued, so the server's ack (ProcessACKRes) always finds it.
			if(connection!=null&&connection.isConnected()){
				synchronized (connection){
					connection.sendPacket(sendmsg);
				}
			}
			return sendmsg.getPacketID();
		}
	}
	/**
	 * Sends a plain text message with subject attribute 1 when connected, then queues it under its
	 * packet ID and returns that ID, or an empty string when no connection object exists. No ID is
	 * set here, so the returned ID is the one the Message constructor generated.
	 */
	public static String sendPacket_Msg(String to,String Msg, String Subject) {

		String senderto = "";
		if(connection==null)
			return "";
		// Example: 1234 has four characters, so it becomes countrycode followed by 1234 before @
		// and the domain are added.
		if (to.length() <= 8)
			to = countrycode + to;
		senderto = to + "@" + xmpp_domain_name;
		Log.i(THIS_FILE, "Sending text [" + Msg + "] to [" + senderto
				+ "] Subject:" + Subject);
		Message sendmsg = new Message(senderto, Message.Type.chat);
		sendmsg.setTo(senderto);
		sendmsg.setSubject(Subject);
		sendmsg.setAttribute("subject", "1");
		sendmsg.setBody(Msg);

		Log.i(THIS_FILE, "sendPacket_Msg:"+sendmsg.toXML());
		{
			if(connection!=null&&connection.isConnected()){
				synchronized (connection){
					connection.sendPacket(sendmsg);
				}
			}
		}
		ResendMsg repeatsendmsg=new ResendMsg(sendmsg);
		synchronized (resendmap)
		{
			resendmap.put(sendmsg.getPacketID(),repeatsendmsg);
		}

		return sendmsg.getPacketID();   
	}
	/**
	 * Answers a received message with a receipt that reuses the received packet ID, so the
	 * sender's ProcessClientreceipt can update the row with that ID. The receipt is also queued in
	 * resendmap and handled by the timer like any other entry until the server acks it. Returns -1
	 * without a connection object and 0 otherwise.
	 */
	public static int sendPacket_receipt_Msg(String to,String Msg, String Subject, String packetID,String groupname) {

		String senderto = "";
		if(connection==null)
			return -1;
		if (to.length() <= 8)
			to = countrycode + to;
		senderto = to + "@" + xmpp_domain_name;
		Log.i(THIS_FILE, "Sending text [" + Msg + "] to [" + senderto
				+ "] Subject:" + Subject);
		Message sendmsg = new Message(senderto, Message.Type.chat);
		sendmsg.setTo(senderto);
		sendmsg.setAttribute("receipt", "1");
		sendmsg.setAttribute("subject",Subject);
		sendmsg.setAttribute("groupname", groupname);
		sendmsg.setPacketID(packetID);
		sendmsg.setBody(Msg);

		Log.d(THIS_FILE, "sendPacket_receipt_Msg:"+sendmsg.toXML());
		{
			if(connection!=null&&connection.isConnected()){
				synchronized (connection){
					connection.sendPacket(sendmsg);
				}
			}
		}
		ResendMsg repeatsendmsg=new ResendMsg(sendmsg);
		synchronized (resendmap)
		{
			resendmap.put(sendmsg.getPacketID(),repeatsendmsg);
			return 0;
		}
	}
	/**
	 * Turns a missed-call notice body into a call-log row. Values are read in key[value] form, so
	 * caller[1234] gives 1234; datetime must match yyyy-MM-dd HH:mm:ss, or strToDateLong yields
	 * null and the method returns -1 without logging. The caller's phone-book name is used when
	 * found, else the number. Returns 0 after the insert.
	 */
	int ProcessMissCall(String body) {
		if(body==null)
			return -1;
		String caller="";
		String datetime="";
		String msgtype="";
		int localIndex=body.indexOf("msgtype[", 0);
		if(localIndex>=0)
		{

			// The value runs from the first [ after the key to the first ] after the key; a
			// missing ] leaves the empty default.
			int beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			if(beginsqbaq>=0&&endsqbaq>beginsqbaq)
				msgtype=body.substring(beginsqbaq + 1, endsqbaq);
		}
		localIndex=body.indexOf("caller[", 0);
		if(localIndex>=0)
		{

			int beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			if(beginsqbaq>=0&&endsqbaq>beginsqbaq)
				caller=body.substring(beginsqbaq + 1, endsqbaq);
		}
		localIndex=body.indexOf("datetime[", 0);
		if(localIndex>=0)
		{

			int beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			if(beginsqbaq>=0&&endsqbaq>beginsqbaq)
				datetime=body.substring(beginsqbaq + 1, endsqbaq);
		}
		ContentValues cv=null;

		Log.d(THIS_FILE," oURL:--" + caller);
		Date date_t=strToDateLong(datetime);
		if(date_t==null)
			return -1;
		Log.d(THIS_FILE," date_t:--" + date_t.getTime());
		CharSequence dateClause = DateUtils.formatDateRange(xmppcontext,date_t.getTime(),date_t.getTime(),81);
		Log.d(THIS_FILE," dateClause:--" + dateClause);
		String GetfromName=GetPhoneBook.GetuernameBynumber(caller);
		if(GetfromName==null)
			GetfromName=caller;
		String callmunber="<sip:"+caller+"@reg01.sip.example:443>";
		cv = CallLogHelper.logValuesForMissCall(xmppcontext,callmunber,GetfromName, date_t.getTime());

		database.insertCallLog(cv);

		return 0;
	}
	/**
	 * True only when the blacklist query returns at least one row; a null number, a missing
	 * database or a null cursor all count as not blacklisted. The cursor is closed on both
	 * branches.
	 */
	private Boolean chenkIsBlack(String Usernumber) {
		if(Usernumber==null)
		{
			return false;
		}
		if(database!=null)
		{
			Cursor c = null;
			synchronized (database){
				c=database.CheckIsBlackList(Usernumber);
			}
			if(c!=null)
			{
				if(c.getCount()>0)
				{
					c.close();
					return true;
				}
				else
				{
					c.close();
					return false;
				}
			}
		}
		return false;
	}
	/**
	 * Base for the download threads: the constructor copies the caller's map, or starts empty when
	 * given null, so each thread reads its own snapshot. Subclasses override run.
	 */
	private abstract class httptumblRunnable implements Runnable {
		HashMap<String, Object> httpmap =null;

		public httptumblRunnable(HashMap<String, Object> httpmap) {
			this.httpmap = new HashMap<String, Object>();
			if (httpmap != null) {
				this.httpmap.putAll(httpmap);
			}
		}
		@Override

		public void run() {

		}
	}
	/**
	 * Downloads the group's icon on a new thread into xmpp_chat_filepath, decodes it, stores the
	 * bitmap on the group row, deletes the downloaded file and broadcasts notify-change. A missing
	 * name or URL, a failed download or an undecodable file leaves the stored icon unchanged.
	 */
	private void Group_icon_download(String thumbnailurl,String Groupname) {
		if(Groupname==null||Groupname.length()==0||thumbnailurl==null||thumbnailurl.length()==0)
			return;
		HashMap<String, Object> httpmap=new HashMap<String, Object>();
		httpmap.put("thumbnailurl", thumbnailurl);
		httpmap.put("groupname", Groupname);

		httptumblRunnable r = new httptumblRunnable(httpmap) {
			public void run() {
				String thumbnailurl=(String) this.httpmap.get("thumbnailurl");
				String groupname=(String) this.httpmap.get("groupname");

				Log.d(THIS_FILE, "download thumbnailurl:"+thumbnailurl);

				String FileAddress=HttpDownLoad.downloadPicByhttp(thumbnailurl,xmpp_chat_filepath,"test-ja");
				if(FileAddress != null){
					Bitmap mimiThumb =BitmapFactory.decodeFile(xmpp_chat_filepath+FileAddress);

					if(mimiThumb==null)
					{
						Log.d(THIS_FILE, "thumbnailurl fail FileAddress:"+xmpp_chat_filepath+FileAddress);
					}
					else
					{
						synchronized (database){
							database.updateGroupIcon(groupname, mimiThumb);
						}
						deletethumbbitmap(xmpp_chat_filepath+FileAddress);
						Intent intent_notify = new Intent(
								"com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						intent_notify.putExtra("notify", "notify-change");
						xmppcontext.sendBroadcast(intent_notify);
					}
				}
			}
		};
		new Thread(r).start();
	}
	/**
	 * Downloads the thumbnail of a received type 3 message on a new thread, PNG-encodes it and
	 * stores the bytes on the history row whose index the insert returned. Once the file decodes,
	 * it is deleted and notify-change is broadcast even if the encode or the store was skipped.
	 */
	private void LocationProcess(String thumbnailurl,int result){
		HashMap<String, Object> httpmap=new HashMap<String, Object>();
		httpmap.put("thumbnailurl", thumbnailurl);
		httpmap.put("dbindex", result);

		httptumblRunnable r = new httptumblRunnable(httpmap) {
			public void run() {
				String thumbnailurl=(String) this.httpmap.get("thumbnailurl");
				int dbindex= (Integer) this.httpmap.get("dbindex");
				Log.d(THIS_FILE, "thumbnailurl:"+thumbnailurl);

				String FileAddress=HttpDownLoad.downloadPicByhttp(thumbnailurl,xmpp_chat_filepath,"test-ja");
				if(FileAddress != null){
					Bitmap mimiThumb =BitmapFactory.decodeFile(xmpp_chat_filepath+FileAddress);

					if(mimiThumb==null)
					{
						Log.d(THIS_FILE, "thumbnailurl fail FileAddress:"+xmpp_chat_filepath+FileAddress);
					}
					else
					{
						ByteArrayOutputStream osPhoto = new ByteArrayOutputStream();
						boolean succ1 = mimiThumb.compress(Bitmap.CompressFormat.PNG, 100, osPhoto);
						Log.d(THIS_FILE, "thumbnailurl succ1:"+succ1);
						if (succ1&&database!=null){
							synchronized (database){
								database.updateOnechathistoryThumb(dbindex, osPhoto);
							}
						}
						try {
							osPhoto.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						deletethumbbitmap(xmpp_chat_filepath+FileAddress);
						Intent intent_notify = new Intent(
								"com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						intent_notify.putExtra("notify", "notify-change");
						xmppcontext.sendBroadcast(intent_notify);
					}
				}
			}
		};
		new Thread(r).start();

	}
	/**
	 * Records a group from a type 10 message: the member list comes from member[...] in groupinfo,
	 * so name[x]member[100,200] gives 100,200. Under the database lock the group row is updated
	 * when it exists and inserted otherwise; nothing is stored when the database is closed or
	 * ValuesForGroupInfo returns null.
	 */
	private void process_group_info(String groupname,String groupinfo,Bitmap usericon)
	{
		Log.d(THIS_FILE, "process_group_info groupname: "+groupname+" groupinfo:"+groupinfo);
		String usernumber="";
		int localIndex=groupinfo.indexOf("member[", 0);
		if(localIndex>=0)
		{
			int beginsqbaq = groupinfo.indexOf("[", localIndex);
			int endsqbaq = groupinfo.indexOf("]", localIndex);
			if(beginsqbaq>=0&&endsqbaq>beginsqbaq)
				usernumber=groupinfo.substring(beginsqbaq+1, endsqbaq);
		}
		Log.d(THIS_FILE, "process_group_info groupname: "+groupname+" usernumber:"+usernumber);
		ContentValues cv=DB_DATA_OP.ValuesForGroupInfo(groupname,"no", usernumber);
		if(cv!=null)
		{
			if(database!=null&&database.isOpen()){
				synchronized(database){
					Cursor c=database.GetGroupInfoBygroupname(groupname);
					if(c!=null&&c.getCount()>0)
					{
						database.updateGroupInfo(groupname, "no", usernumber);
					}
					else
					{
						database.InsertGroupInfo(cv);
					}
					if(c!=null)
					{
						c.close();
					}
				}
			}
		}
	}
	/**
	 * Handles a subject 11 removal notice by dropping the member named in memberdel[...] from the
	 * stored comma list, compared ignoring case, and writing the rest back: members 100,200,300
	 * with memberdel[200] become 100,300. It broadcasts the new list as name[del]member[100,300]
	 * with groupupdate. A group with no stored row is written with an empty member list.
	 */
	private void delete_group_info(String groupname,String sendusername,String groupinfo)
	{
		Log.d(THIS_FILE, "delete_group_info groupname: "+groupname+" sendusername:"+sendusername+" groupinfo:"+groupinfo);
		if(groupname==null||sendusername==null||groupinfo==null)
			return;
		String getdelname="";
		int localIndex=groupinfo.indexOf("memberdel[", 0);
		if(localIndex>=0)
		{
			int beginsqbaq = groupinfo.indexOf("[", localIndex);
			int endsqbaq = groupinfo.indexOf("]", localIndex);
			if(beginsqbaq>=0&&endsqbaq>beginsqbaq)
				getdelname=groupinfo.substring(beginsqbaq+1, endsqbaq);
		}
		if(database!=null&&database.isOpen()){
			Log.d(THIS_FILE, "delete_group_info send to notify ret:");
			Cursor cvget =null;
			synchronized (database){
				cvget=  database.GetGroupInfoBygroupname(groupname);
			}
			String SendGroupnumberout="";
			if(cvget!=null)
			{
				if(cvget.getCount()>0)
				{
					cvget.moveToFirst();
					String SendGroupnumber=cvget.getString(3);
					if(SendGroupnumber==null)
						SendGroupnumber="";
					String[] arrayname=SendGroupnumber.split(",");
					if(arrayname!=null)
					{
						for(int i=0;i<arrayname.length;++i)
						{
							if(!arrayname[i].equalsIgnoreCase(getdelname))
							{
								if(SendGroupnumberout.length()==0)
									SendGroupnumberout=arrayname[i];
								else
									SendGroupnumberout=SendGroupnumberout+","+arrayname[i];
							}
						}
					}
				}
				cvget.close();
			}
			synchronized(database){
				database.updateGroupInfo(groupname, "no", SendGroupnumberout);
			}
			String	groupinfo2 ="name[del]member[" + SendGroupnumberout+"]";
			Intent intent_notify = new Intent(
					"com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
			intent_notify.putExtra("notify", "notify-change");
			intent_notify.putExtra("groupupdate", "groupupdate");
			intent_notify.putExtra("groupinfo", groupinfo2);
			xmppcontext.sendBroadcast(intent_notify);
		}
	}
	/**
	 * Posts the unread-message broadcast from a new thread; the values go into a map that
	 * SendUnreadMsgRunnable copies, so the thread reads a snapshot taken now. The datetime comes
	 * from TimeRender.getDate with the resource format string.
	 */
	private void UnreadMsgProcess(String getSubject,int result,String GetfromName,String datettimeformat,final Message message,String isgroup,String Getfromnumber){
		HashMap<String, Object> UnreadMsgmap=new HashMap<String, Object>();
		UnreadMsgmap.put("subject", getSubject);
		UnreadMsgmap.put("username", GetfromName);
		UnreadMsgmap.put("number", Getfromnumber);
		UnreadMsgmap.put("datetime", TimeRender.getDate(datettimeformat));
		UnreadMsgmap.put("dbid", result);
		UnreadMsgmap.put("isgroup", isgroup);
		UnreadMsgmap.put("body", message.getBody());


		SendUnreadMsgRunnable rr = new SendUnreadMsgRunnable(UnreadMsgmap){
			public void run() {

				String username = (String) UnreadMsg.get("username");
				if(chat_session.g_username!=null&&!chat_session.g_username.equalsIgnoreCase(username))
				{

				}
				String datetime=(String) UnreadMsg.get("datetime");

				String body=(String) UnreadMsg.get("body");
				String getSubject=(String) UnreadMsg.get("subject");
				String isgroup=(String) UnreadMsg.get("isgroup");
				String number=(String) UnreadMsg.get("number");

				SendNotifToHome_unreadMsg(getSubject,"",username,datetime,body,isgroup,number);
			}
		};
		new Thread(rr).start();

	}
	/**
	 * Same download, encode and store sequence as LocationProcess, used for the thumbnails of
	 * received types 5 and 6.
	 */
	private void DownVideoProcess(String thumbnailurl,int result){
		Log.d(THIS_FILE, "thumbnailurl:"+thumbnailurl);
		HashMap<String, Object> httpmap=new HashMap<String, Object>();
		httpmap.put("thumbnailurl", thumbnailurl);
		httpmap.put("dbindex", result);

		httptumblRunnable r = new httptumblRunnable(httpmap) {
			public void run() {
				String thumbnailurl=(String) this.httpmap.get("thumbnailurl");
				int dbindex=(Integer) this.httpmap.get("dbindex");
				Log.d(THIS_FILE, "thumbnailurl:"+thumbnailurl);

				String FileAddress=HttpDownLoad.downloadPicByhttp(thumbnailurl,xmpp_chat_filepath,"test-ja");
				if(FileAddress != null){
					Bitmap mimiThumb =BitmapFactory.decodeFile(xmpp_chat_filepath+FileAddress);

					if(mimiThumb!=null)
					{
						ByteArrayOutputStream osPhoto = new ByteArrayOutputStream();
						boolean succ1 = mimiThumb.compress(Bitmap.CompressFormat.PNG, 100, osPhoto);
						Log.d(THIS_FILE, "thumbnailurl succ1:"+succ1);
						if (succ1&&database!=null){
							synchronized(database){
								database.updateOnechathistoryThumb(dbindex, osPhoto);
							}
						}
						try {
							osPhoto.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						deletethumbbitmap(xmpp_chat_filepath+FileAddress);
						Intent intent_notify = new Intent(
								"com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						intent_notify.putExtra("notify", "notify-change");
						xmppcontext.sendBroadcast(intent_notify);
					}
				}
			}
		};
		new Thread(r).start();
	}
	/**
	 * Reports connection state to the home screen: registerstatue is succ or fail, and connect
	 * carries accid as text, 1 after a connect succeeds and 0 from the login and listener paths.
	 */
	int SendNotifToHome_xmpp_chat(String registerstatue,String other,int accid) {
		Log.d(THIS_FILE,"SendNotifToHome_xmpp_chat registerstatue:"+registerstatue);
		Intent intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("registerstatue", registerstatue);
		intent.putExtra("type", "xmppchat");
		intent.putExtra("connect", ""+accid);
		xmppcontext.sendBroadcast(intent);
		return 0;
	}
	/**
	 * Forwards a missed-call notice to the home screen, with the original subject as statue and
	 * the raw body.
	 */
	int SendNotifToHome_miss_call(String registerstatue,String body) {
		Log.d(THIS_FILE,"SendNotifToHome_miss_call registerstatue:"+registerstatue + " body:"+body);
		Intent intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("statue", registerstatue);
		intent.putExtra("type", "misscall");
		intent.putExtra("body", body);
		xmppcontext.sendBroadcast(intent);
		return 0;
	}
	/**
	 * Carries one received message's sender, time, text, number and group flag to the home screen
	 * under type unreadMsg.
	 */
	int SendNotifToHome_unreadMsg(String registerstatue,String dbid,String username,
								  String sdatetime,String body,String isgroup,String number) {
		Log.d(THIS_FILE,"SendNotifToHome_unreadMsg registerstatue:"+registerstatue + " dbid:"+dbid);
		Intent intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("statue", registerstatue);
		intent.putExtra("type", "unreadMsg");
		intent.putExtra("dbid", dbid);
		intent.putExtra("username", username);
		intent.putExtra("datetime", sdatetime);
		intent.putExtra("isgroup", isgroup);
		intent.putExtra("number", number);
		intent.putExtra("body", body);
		xmppcontext.sendBroadcast(intent);
		return 0;
	}
	/**
	 * A ParsePosition makes SimpleDateFormat return null instead of throwing when the text does
	 * not match yyyy-MM-dd HH:mm:ss.
	 */
	public static Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strDate, pos);

		return strtodate;
	}
	/**
	 * Reads the value of filesize[...] from a voicemail or fax body, so filesize[2048] gives 2048;
	 * returns an empty string when the key is absent and null for a null body.
	 */
	private String Getfilesize(String body) {
		if(body==null)
			return null;
		String filesize="";
		int localIndex=body.indexOf("filesize[", 0);
		if(localIndex>=0)
		{

			int beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			if(beginsqbaq>=0&&endsqbaq>beginsqbaq)
				filesize=body.substring(beginsqbaq + 1, endsqbaq);
		}
		return filesize;
	}

	/**
	 * Same bracket reading for msgtype[...]; the result becomes the filetype of voicemail and fax
	 * messages.
	 */
	private String Getmsgtype(String body) {
		if(body==null)
			return null;
		String filesize="";
		int localIndex=body.indexOf("msgtype[", 0);
		if(localIndex>=0)
		{

			int beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			if(beginsqbaq>=0&&endsqbaq>beginsqbaq)
				filesize=body.substring(beginsqbaq + 1, endsqbaq);
		}
		return filesize;
	}
	/**
	 * Same bracket reading for fileurl[...]; processPacket then prefixes the result through
	 * AddHttpurl_head.
	 */
	private String Getfileurl(String body) {
		if(body==null)
			return null;
		String fileurl="";
		int localIndex=body.indexOf("fileurl[", 0);
		if(localIndex>=0)
		{

			int beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			if(beginsqbaq>=0&&endsqbaq>beginsqbaq)
				fileurl=body.substring(beginsqbaq + 1, endsqbaq);

		}
		return fileurl;
	}
	/**
	 * Prefixes file_proxyaddress unless the URL already contains it anywhere, so a relative path
	 * such as a/b.amr gains the prefix and a URL already holding the proxy address is kept as it
	 * is.
	 */
	private String AddHttpurl_head(String fileurl){
		if(fileurl==null)
			return null;
		if(fileurl.indexOf(file_proxyaddress)<0)
			fileurl=file_proxyaddress+fileurl;
		return  fileurl;
	}
	/**
	 * Reads caller[...]; voicemail and fax messages use it as the sender number, and an empty
	 * result makes processPacket drop the message.
	 */
	String GetCallerName(String body) {
		if(body==null)
			return null;
		String caller_name="";
		int localIndex=body.indexOf("caller[", 0);
		if(localIndex>=0)
		{

			int beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			if(beginsqbaq>=0&&endsqbaq>beginsqbaq)
				caller_name=body.substring(beginsqbaq + 1, endsqbaq);

		}
		return caller_name;
	}
	/**
	 * Installs the connection listener and the chat-packet listener, first removing those from an
	 * earlier call so a second login does not handle each packet twice. Called after every
	 * successful login.
	 */
	public   void setConnection() {
		if(connection==null)
			return ;
		Log.i(THIS_FILE, "setConnection:"+connection);
		if(ConnectionListener_run!=null)
			connection.removeConnectionListener(ConnectionListener_run);
		// Both close callbacks broadcast fail with connect 0; the reconnect callbacks only log.
		connection.addConnectionListener(ConnectionListener_run=new ConnectionListener(){

			@Override
			public void connectionClosed() {
				SendNotifToHome_xmpp_chat("fail","", 0);
				Log.i(THIS_FILE, "addConnectionListener connectionClosed:");
			}
			@Override
			public void connectionClosedOnError(Exception arg0) {
				SendNotifToHome_xmpp_chat("fail","", 0);
				Log.i(THIS_FILE, "addConnectionListener connectionClosedOnError:"+arg0.getLocalizedMessage());
			}
			@Override
			public void reconnectingIn(int arg0) {
				Log.i(THIS_FILE, "addConnectionListener reconnectingIn:");
			}
			@Override
			public void reconnectionFailed(Exception arg0) {
				Log.i(THIS_FILE, "addConnectionListener reconnectionFailed:");
			}
			@Override
			public void reconnectionSuccessful() {
				Log.i(THIS_FILE, "addConnectionListener reconnectionSuccessful:");
			}

		});

		PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
		if(PacketListener_run!=null)
			connection.removePacketListener(PacketListener_run);
		// Runs on the library's listener thread for each chat-type message. Checks run in order:
		// server acks marked req-ack, then messages without a body are ignored, then missed-call,
		// voicemail and fax notices are rebuilt from their bodies, then ordinary messages, which
		// are dropped without a subject attribute.
		connection.addPacketListener(PacketListener_run=new PacketListener() {

			public void processPacket(Packet packet) {
				final Message message = (Message) packet;
				String req_ack=(String)message.getAttribute("req-ack");
				if(req_ack!=null&&req_ack.equalsIgnoreCase("req-ack"))
				{
					Log.d(THIS_FILE, "req_ack:"+req_ack);
					Log.d(THIS_FILE, "id:"+message.getPacketID());
					Log.i(THIS_FILE, "to:"+message.getTo());
					ProcessACKRes(message);

					return;
				}
				if (message.getBody() != null) {
					Log.i(THIS_FILE, "mesg:"+message.toXML());
					String datettimeformat = "";
					String fileurl=(String)message.getAttribute("fileurl");
					String filetype=(String)message.getAttribute("filetype");
					String filesize=(String)message.getAttribute("filesize");
					String thumbnailurl = (String)message.getAttribute("thumbnailurl");
					String groupinfo=(String) message.getAttribute("groupinfo");
					String groupname=(String) message.getAttribute("groupname");
					String receipt=(String) message.getAttribute("receipt");
					String fileaddr=(String) message.getAttribute("fileaddr");
					String piclist=(String)message.getAttribute("piclist");
					String getSubject=(String)message.getAttribute("subject");
					String geolocation=(String)message.getAttribute("geolocation");
					String fromName = StringUtils.parseBareAddress(message
							.getFrom());
					Log.i(THIS_FILE, "getSubject1:"+message.getSubject());
					Log.i(THIS_FILE, "getSubject:"+message.getAttribute("subject"));
					// Missed-call notices are logged and forwarded but not stored as chat.
					if(message.getSubject()!=null&&message.getSubject().equalsIgnoreCase("XmppNotifierMissCall"))
					{
						ProcessMissCall(message.getBody());
						SendNotifToHome_miss_call(message.getSubject(),message.getBody());
						return;
					}
					// Voicemail and fax carry the caller and file details inside the body rather
					// than in attributes. The size is turned from bytes into whole KB with a
					// minimum of 1: 2048 gives 2, 500 gives 1, and a missing or non-numeric size
					// gives 1.
					if(message.getSubject()!=null&&message.getSubject().equalsIgnoreCase("XmppNotifierVoiceMail"))
					{
						fromName=GetCallerName(message.getBody());
						if(fromName==null||fromName.length()==0)
						{
							Log.i(THIS_FILE, "no caller id body:"+message.getBody()+" fromName:"+fromName);
							return;  // not process caller id body not exist
						}
						filesize=Getfilesize(message.getBody());
						fileurl=Getfileurl(message.getBody());
						filetype=Getmsgtype(message.getBody());
						int sizevoice=0;
						try {
							sizevoice=Integer.valueOf(filesize);
						} catch (NumberFormatException e) {
							sizevoice=0;
						}
						sizevoice=sizevoice/1024;
						if(sizevoice<=0)
							sizevoice=1;
						filesize=""+sizevoice;
						getSubject=message.getSubject();

					}
					if(message.getSubject()!=null&&message.getSubject().equalsIgnoreCase("XmppNotifierFax"))
					{
						fromName=GetCallerName(message.getBody());
						getSubject=message.getSubject();
						filesize=Getfilesize(message.getBody());
						fileurl=Getfileurl(message.getBody());
						filetype=Getmsgtype(message.getBody());
						int sizefax=0;
						try {
							sizefax=Integer.valueOf(filesize);
						} catch (NumberFormatException e) {
							sizefax=0;
						}
						sizefax=sizefax/1024;
						if(sizefax<=0)
							sizefax=1;
						filesize=""+sizefax;
						if(fromName==null||fromName.length()==0)
						{
							// not process caller id body not exist
							Log.i(THIS_FILE, "no caller id body:"+message.getBody()+" fromName:"+fromName);
							return;
						}
					}
					// Only the voicemail and fax notices take their subject from
					// message.getSubject(); every other message must carry the subject attribute.
					if(getSubject==null)
						return;
					if(fileurl!=null&&fileurl.length()>0)
					{
						fileurl=AddHttpurl_head(fileurl);
					}
					Log.i(THIS_FILE, "groupname:"+groupname);
					Log.i(THIS_FILE, "groupinfo:"+groupinfo);
					Log.i(THIS_FILE, "fileaddr:"+fileaddr);
					Log.i(THIS_FILE, "piclist:"+piclist);

					Log.i(THIS_FILE, "fileurl:"+fileurl);
					Log.i(THIS_FILE, "filetype:"+filetype);
					Log.i(THIS_FILE, "filesize:"+message.getAttribute("filesize"));
					Log.i(THIS_FILE, "thumbnailurl:"+thumbnailurl);
					Log.i(THIS_FILE, "getSubject:"+message.getAttribute("subject"));
					Log.i(THIS_FILE, "getSubject1:"+message.getSubject());
					Log.i(THIS_FILE, "1 Got text [" + message.getBody() + "] from ["
							+ fromName + "]");
					// The bare address is cut at @ to get the number, so 1001@domain gives 1001;
					// with no @ after the first character the whole address is kept.
					String Getfromnumber = fromName;
					if (Getfromnumber != null) {
						int endsqbaq = fromName.indexOf("@", 0);
						if(endsqbaq>0)
						{
							Getfromnumber=(String) fromName.substring(0,
									endsqbaq);
						}

						Log.i(THIS_FILE, "2 Got text [" + message.getBody()
								+ "] from [" + Getfromnumber + "]");
						// The display name is resolved in order: phone-book user info, which also
						// sets sendernamefromphonebook to 1, then the phone-book name lookup, then
						// a name stored in the database, and finally the number itself.
						String sendernamefromphonebook="0";
						GetPhoneBook.userInfo muserInfo=GetPhoneBook.GetUserInfoBynumber(Getfromnumber);
						if(muserInfo!=null)
						{
							fromName = muserInfo.GetuserName();
							sendernamefromphonebook="1";
						}
						else{
							fromName=GetPhoneBook.GetuernameBynumber(Getfromnumber);
							if(fromName==null)
							{
								String usernamedromdb="";
								if(database!=null)
								{
									Cursor c = null;
									synchronized (database){
										c=database.GetusernameByname(Getfromnumber);
									}
									if(c!=null)
									{
										if(c.getCount()>0)
										{
											c.moveToFirst();
											usernamedromdb=c.getString(0);
											String usernumber=c.getString(1);
											Log.i(THIS_FILE, "from dba username :"+usernamedromdb+" usernumber:"+usernumber);

										}
										c.close();
									}
								}
								fromName=Getfromnumber;
								if(usernamedromdb!=null&&usernamedromdb.length()>0)
									fromName=usernamedromdb;
							}
						}

						// Group messages other than subject 10 are accepted only when the group is
						// already stored locally; subject 10 carries the group definition, so it
						// passes without that check.
						if ((fromName != null && fromName.length() != 0)||
								(groupname != null && groupname.length() >0)) {
							//check is one group msg
							if(groupname != null && groupname.length() >0&&!getSubject.equalsIgnoreCase("10"))
							{
								if(database!=null)
								{
									Cursor cvget =null;
									synchronized (database){
										cvget = database.GetGroupInfoBygroupname(groupname);
									}
									if(cvget==null||cvget.getCount()==0)
									{
										if(cvget!=null)
											cvget.close();
										return;
									}
									else
									{
										cvget.close();
									}
								}
							}

							if(receipt==null)
								receipt="";
							Log.i(THIS_FILE, "3   Getfromnumber  " + fromName+" receipt:"+receipt);
							// Receipts from the other client only update our own row and get no
							// receipt back, so the two clients never answer each other's receipts
							// in a loop.
							if (message.getBody().equalsIgnoreCase("Receipt")
									|| receipt.equalsIgnoreCase("Receipt")
									|| getSubject.equalsIgnoreCase("12")) {
								ProcessClientreceipt(message,groupname);// save the db  subject 12 is client  receipt
							} else {
								// Messages from blacklisted numbers are dropped without a receipt
								// or storage. Every other message is answered with a subject 12
								// receipt carrying its packet ID before anything else, including
								// messages later found to be duplicates.
								if (!chenkIsBlack(Getfromnumber)) {
									if(groupname != null)
										sendPacket_receipt_Msg(Getfromnumber,"Receipt","12",message.getPacketID(),groupname);// send to client receipt
									else
									{
										sendPacket_receipt_Msg(Getfromnumber,"Receipt","12",message.getPacketID(),"");// send to client receipt
									}
									//notification group sebject 11
									if(getSubject.equalsIgnoreCase("11"))
									{
										delete_group_info( groupname,  Getfromnumber,  groupinfo);
									}
									else
									{
										// The sender's contact photo is used when the phone-book
										// entry has one, else the default contacts icon; group
										// messages replace it with the group icon further down.
										Bitmap usericon = null;
										if(muserInfo!=null&&muserInfo.Getuserphotoid()>0)
											usericon = DB_DATA_OP.GetIconUser(xmppcontext, muserInfo.Getuserphotoid(),muserInfo.Getusercontactid());
										if(usericon==null)
											usericon = BitmapFactory.decodeResource(xmppcontext.getResources(), R.drawable.ic_button_contacts);
										Xmpp_MsgBody recXmpp_body = new Xmpp_MsgBody();
										String updateubducator = "A";
										String msgid = message.getPacketID();
										String msgrec = null;
										String groupowner = null;
										Bitmap thumbnailjpg = null;
										// These keep filetype and filesize as received, null
										// included, before filetype is defaulted to an empty
										// string.
										String celldisplaytype = filetype;
										String actualfilesize = filesize;
										if(fileurl == null)
											fileurl = "";
										if(filetype == null)
											filetype = "";
										//check db whether the message already exists
										Cursor acccexistes=null;
										if(database!=null)
										{
											synchronized (database){
												// Duplicates are looked up by sender name, or by
												// group name for group and subject 10 messages,
												// together with packet ID and body, so a resent
												// message already stored is neither stored nor
												// announced twice.
												if(!getSubject.equalsIgnoreCase("10")&&(groupname == null || groupname.length() <= 0))
													acccexistes = database.CheckHaveExists(fromName,msgid,message.getBody());
												else
													acccexistes = database.CheckHaveExists(groupname,msgid,message.getBody());
											}
										}

										if(acccexistes!=null)
										{
											Log.e(THIS_FILE, "CheckHaveExists GetfromName:"+fromName+" msgid:"+msgid+" getBody:"+message.getBody()+" count:"+acccexistes.getCount());
											if(acccexistes.getCount()>0)  // this message have exists in db
											{
												acccexistes.close();
												return;
											}
											else
											{
												acccexistes.close();
											}
										}

										// A system notification is posted while the app is in the
										// background; in the foreground only the chat ring plays,
										// if it is switched on.
										if (!GetPhoneBook.isRunningForeground(xmppcontext)) {
											generateNotification(xmppcontext,fromName+" Send Message to you:"+message.getBody());
										} else {
											Play_Chat_Ring(fromName);
										}


										// A file-info row is written only when fileurl is longer
										// than five characters and the subject is not 10, so an
										// empty URL creates no row.
										if(fileurl.length() > 5&&!getSubject.equalsIgnoreCase("10")){
											ContentValues cvinfo = null;
											if (groupname != null
													&& groupname.length() > 0) {
												cvinfo = DB_DATA_OP
														.ValuesForFileInfo(xmppcontext,
																msgid,
																filetype,
																filesize,
																fileurl,
																null,
																"A",
																groupname,
																thumbnailurl,
																"");
											} else {
												cvinfo = DB_DATA_OP
														.ValuesForFileInfo(xmppcontext,
																msgid,
																filetype,
																filesize,
																fileurl,
																null,
																"A",
																fromName,
																thumbnailurl,
																"");;
											}
											if(cvinfo!=null){
												long ret=0;
												synchronized (database){
													ret = database.InsertFileInfo(cvinfo);
												}
												Log.i(THIS_FILE, "InsertFileInfo result:"+ret);
											}
										}
										datettimeformat = xmppcontext
												.getResources().getString(
														R.string.xmpp_chat_datetime_format);
										// Group messages are stored under the group name with the
										// group1 icon and isgroup 1, and the real sender goes into
										// msgfrom; subject 10 also records the member list and
										// starts the icon download.
										if(groupname != null
												&& groupname.length() > 0){
											Log.i(THIS_FILE, "Getuserphotoid groupname: "+groupname);

											usericon = BitmapFactory.decodeResource(xmppcontext.getResources(), R.drawable.group1);

											if(getSubject.equalsIgnoreCase("10"))
											{
												if(groupinfo!=null&&groupinfo.length()>0)
												{
													process_group_info(groupname, groupinfo, usericon);
													Group_icon_download(thumbnailurl,groupname);
												}
											}
											recXmpp_body
													.FillBody(groupname,
															"I",
															TimeRender
																	.getDate(datettimeformat),
															message.getBody(),
															getSubject, sendernamefromphonebook,
															updateubducator,
															msgid,
															msgrec,
															groupowner,
															thumbnailurl,
															thumbnailjpg,
															celldisplaytype,
															actualfilesize,
															geolocation,
															usericon);
											recXmpp_body.setIsgroup("1");
											recXmpp_body.setMsgfrom(fromName);
											recXmpp_body.setSendnumber(groupname);
										}
										else{
											recXmpp_body
													.FillBody(fromName,
															"I",
															TimeRender
																	.getDate(datettimeformat),
															message.getBody(),
															getSubject, sendernamefromphonebook,
															updateubducator,
															msgid,
															msgrec,
															groupowner,
															thumbnailurl,
															thumbnailjpg,
															celldisplaytype,
															actualfilesize,
															geolocation,
															usericon);
											recXmpp_body.setSendnumber(Getfromnumber);
										}
										// The unread count stored with the row is the existing
										// unread rows plus one for this message: 3 existing rows
										// give 4, none give 1.
										String unreadmsgacc = "1";
										Cursor acccuror=null;
										synchronized (database){
											if (groupname != null && groupname.length() > 0)
												acccuror = database.GetUnReadMsgGroupAccout(groupname);
											else
												acccuror = database.GetUnReadMsgAccout(Getfromnumber);
										}
										if(acccuror!=null)
										{
											if(acccuror.getCount()>0)
												unreadmsgacc = String.valueOf(acccuror.getCount()+1);
											acccuror.close();
										}
										Log.i(THIS_FILE, "unreadmsgacc : "+unreadmsgacc);
										recXmpp_body.setUnreadmsgacc(unreadmsgacc);
										ContentValues cv = DB_DATA_OP
												.ChatValuesForChatSessiomHistory(
														xmppcontext,
														message.getBody(),
														fromName,
														"I",
														usericon,
														TimeRender
																.getDate(datettimeformat),
														recXmpp_body,
														"INCOMING");
										long result = 0;
										if(cv!=null&&database!=null){
											synchronized (database){
												result = database.insertchathistory(cv);
											}
										}
										Log.i(THIS_FILE, "insertchathistory result:"+result);
										Intent intent = new Intent(
												"com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
										intent.putExtra("subject", getSubject);
										intent.putExtra("sendername", fromName);
										intent.putExtra("fileurl", fileurl);
										intent.putExtra("filetype", filetype);
										intent.putExtra("filesize", filesize);
										intent.putExtra("thumbnailurl", thumbnailurl);
										intent.putExtra("groupinfo", groupinfo);
										intent.putExtra("groupname", groupname);
										intent.putExtra("receipt", receipt);
										intent.putExtra("dbindex", result);
										intent.putExtra("msgid", msgid);
										intent.putExtra("Body", message.getBody());
										// A negative insert result skips the thumbnail downloads,
										// the unread notice and the chat broadcast; the downloads
										// need the row index to attach their thumbnail.
										if (result >= 0) {
											if (getSubject != null
													&& getSubject
													.equalsIgnoreCase("3")&&thumbnailurl!=null) {
												LocationProcess(thumbnailurl,(int)result);
											}
											if (getSubject != null
													&& (getSubject
													.equalsIgnoreCase("5")||getSubject
													.equalsIgnoreCase("6"))
													&& thumbnailurl != null)
												DownVideoProcess(thumbnailurl,(int)result);

											if (groupname != null
													&& groupname.length() > 0) {
												// For groups the unread notice names the group
												// rather than the sender.
												fromName = groupname;
												UnreadMsgProcess(getSubject,(int)result,fromName,datettimeformat, message,"1",Getfromnumber);
											}
											else
											{
												UnreadMsgProcess(getSubject,(int)result,fromName,datettimeformat, message,"0",Getfromnumber);
											}
											xmppcontext.sendBroadcast(intent);
										}
									}
								}
							}
						}
					}
				}
			}
		}, filter);
	}
	/**
	 * True when any network reported by ConnectivityManager is in the CONNECTED state; false when
	 * the service is missing or none is connected. The timer, the upload threads and the reconnect
	 * paths use it to skip work while offline.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		if(cm==null)
		{
			Log.i(THIS_FILE, "Unavailabel isNetworkAvailable");
		} else
		{
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {       
				for (int i = 0; i < info.length; i++) {          
					if (info[i].getState() == NetworkInfo.State.CONNECTED)           
					{      
						Log.i(THIS_FILE, "Availabel isNetworkAvailable");    
						return true;           
					}       
				}   
			}
			Log.i(THIS_FILE, "Unavailabel isNetworkAvailable");
		}
		return false;
	}
	/**
	 * Same snapshot pattern as httptumblRunnable, used for the unread notice fields.
	 */
	private abstract class SendUnreadMsgRunnable implements Runnable {
		HashMap<String, Object> UnreadMsg=null;

		public SendUnreadMsgRunnable(HashMap<String, Object> UnreadMsg) {
			this.UnreadMsg = new HashMap<String, Object>();
			if (UnreadMsg != null) {
				this.UnreadMsg.putAll(UnreadMsg);
			}
		}
		public void run() {

		}
	}
	/**
	 * MD5 of the UTF-8 bytes, hex-encoded into 32 lowercase characters; returns null for null
	 * input or when MD5 is unavailable. Used only to name uploads whose path yields no file name.
	 */
	private String gethashstring(String str)
	{
		if(str==null)
			return null;
		String result=null;
		try {
			MessageDigest messageDigest=MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes(Charset.forName("UTF8")));
			byte[] resultByte=messageDigest.digest();
			result=new String(Hex.encodeHex(resultByte));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Removes a local file when it exists; a null path does nothing and a failed delete goes
	 * unreported.
	 */
	private void deletethumbbitmap(String Filepath)
	{
		if(Filepath!=null)
		{
			File FilethumbPath= new File(Filepath);
			if(FilethumbPath.exists())
			{
				FilethumbPath.delete();
			}
		}
	}
	/**
	 * Plays a raw sound resource once on its own thread and releases the player when playback
	 * completes.
	 */
	class PlayVoiceThread implements Runnable {
		private MediaPlayer nMediaPlayer;
		private int fileid;
		String UserName;

		public PlayVoiceThread(int fileid) {
			this.fileid = fileid;
		}
		public PlayVoiceThread(int fileid,String UserName) {
			this.fileid = fileid;
			this.UserName=UserName;
		}
		@Override
		public void run() {
			if(DB_DATA_OP.have_chat_session==0)
			{
				String msg="You have a new  Message from " + UserName;
				NotificationManager notificationManager = (NotificationManager) xmppcontext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// 设置通知的显示图标，滚动提示，时间
				Notification notification = new Notification(R.drawable.icon50,msg,
						System.currentTimeMillis());

				Intent notificationIntent = new Intent(xmppcontext, SipHome.class);
				notification.when = 1;
				notification.flags = Notification.FLAG_AUTO_CANCEL;

				PendingIntent contentIntent = PendingIntent.getActivity(xmppcontext, 0,
						notificationIntent, 0);

			}
			nMediaPlayer = MediaPlayer.create(xmppcontext, fileid);
			Log.i(THIS_FILE, " nMediaPlayer  start");
			nMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							nMediaPlayer.release();
							Log.i(THIS_FILE, " nMediaPlayer  release");
						}
					});

			nMediaPlayer.start();
		}
	}
	class Proc_Packet_Thread implements Runnable {
		public Proc_Packet_Thread(int fileid) {
		}
		@Override
		public void run() {
		}
	}

	/**
	 * Uploads the file of a queued type 3 or 4 message. On success it sets fileuploadsucc, deletes
	 * the local file for subject 3 and puts the entry back, so the next due timer pass sends the
	 * message itself; on failure the flag stays false and a later pass uploads again.
	 * sendfileToserver uses the two-argument constructor, whose first argument, the file path, is
	 * stored in FileAddr.
	 */
	class SendSendfailFileToServerByHttp implements Runnable {
		private ResendMsg repeatsendmsg;
		private String Filename;
		private String FileAddr;
		HashMap<String, Object> map;
		public SendSendfailFileToServerByHttp(String Filename,
				ResendMsg repeatsendmsg) {
			this.FileAddr=Filename;
			this.repeatsendmsg=repeatsendmsg;
		}

		public SendSendfailFileToServerByHttp(String FileAddr,
				String FileName,String Sendernumber,String SendMsg, HashMap<String, Object> map) {
			this.FileAddr=FileAddr;
			this.Filename=FileName;
			this.map=new HashMap<String, Object>();
			if(map!=null)
				this.map.putAll(map);
		}

		public void run() {
			if(!isNetworkAvailable(xmppcontext))
			{
				return;
			}
			try {
				Log.d(THIS_FILE, "SendSendfailFileToServerByHttp registerstatue" );
				int ret=Http_upload.UpLoadFileToServer(FileAddr,xmppcontext);

				if(ret==-1)
				{
					Log.d(THIS_FILE, "SendSendfailFileToServerByHttp  send fail" );
				}
				else
				{
					Log.d(THIS_FILE, "SendSendfailFileToServerByHttp  send ok" );
					repeatsendmsg.fileuploadsucc=true;
					String subject=(String) repeatsendmsg.sendmsg.getAttribute("subject");
					if(subject!=null&&subject.equalsIgnoreCase("3"))
						deletethumbbitmap(FileAddr);
					synchronized(resendmap){
						repeatsendmsg.SetLastSendTime2();
						resendmap.put(repeatsendmsg.sendmsg.getPacketID(),repeatsendmsg);
					}//load succ not for resend one again
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uploads the thumbnail and then the main file of a type 5 or 6 message. A failed thumbnail
	 * upload stops before the main file, and a null thumbnail path goes straight to the main file.
	 * Only when the main upload succeeds is the thumbnail deleted and fileuploadsucc set, after
	 * which the timer sends the message.
	 */
	class SendImageToServerByHttp implements Runnable {
		private ResendMsg repeatsendmsg;
		private String Filename="";
		private String ThumbFilename="";
		HashMap<String, Object> map;

		public SendImageToServerByHttp(String ThumbFilename,String Filename,ResendMsg repeatsendmsg) {
			this.Filename=Filename;
			this.ThumbFilename=ThumbFilename;
			this.repeatsendmsg=repeatsendmsg;
			this.map=new HashMap<String, Object>();
			if(map!=null)
				this.map.putAll(map);
		}

		public void run() {
			if(!isNetworkAvailable(xmppcontext))
			{
				return;
			}
			int ret=0;
			try {
				Log.d(THIS_FILE, "sendfileToserver SendImageToServerByHttp GetFilePath:"+repeatsendmsg.GetFilePath());
				if(ThumbFilename!=null)//upload thumbfile
				 	ret=Http_upload.UpLoadFileToServer(ThumbFilename,xmppcontext);
				if(ret==-1)
				{
					return;
				}
				ret=Http_upload.UpLoadFileToServer(Filename,xmppcontext);
				if(ret==-1)
				{
					map.put("uploadresult", "false");
				}
				else
				{
					deletethumbbitmap(ThumbFilename);
					map.put("uploadresult", "true");
					repeatsendmsg.fileuploadsucc=true;
					repeatsendmsg.SetLastSendTime2();
					synchronized(resendmap){
						resendmap.put(repeatsendmsg.sendmsg.getPacketID(),repeatsendmsg);
					}//load succ not for resend one again
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Plays the alert tone on a new thread unless the chat settings hold a ringtone_switch other
	 * than 1; a missing setting counts as on. Returns 0 on every path.
	 */
	int Play_Chat_Ring(String GetfromName)
	{
		String getsharename=xmppcontext.getResources().getString(R.string.pres_chat_setting);
		if(getsharename==null)
			getsharename="pres_chat_setting";
		SharedPreferences sp = xmppcontext.getSharedPreferences(getsharename,Context.MODE_WORLD_READABLE);
		String ringtone_switch=sp.getString("ringtone_switch", "1");
		if(ringtone_switch!=null&&ringtone_switch.equalsIgnoreCase("1"))
		{
			PlayVoiceThread sndplay = new PlayVoiceThread(R.raw.comnetphonealert,GetfromName);
			new Thread(sndplay).start();
		}
		return 0;
	}
	/** One notification for received chat messages, each new one replacing the last. */
	private static final int CHAT_NOTIFY_ID = 10012;

	/**
	 * Posts, or replaces under CHAT_NOTIFY_ID, the received-message notification, which opens the
	 * startup screen when tapped. DEFAULT_ALL turns on the default sound, vibration and lights,
	 * and FLAG_UPDATE_CURRENT keeps one PendingIntent that is refreshed on each post.
	 */
	private static void generateNotification(Context context, String message) {
		Log.v(THIS_FILE," vsc phone The received msg = "+message);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 设置通知的显示图标，滚动提示，时间
		Notification notification = new Notification(R.drawable.icon50,message,
				System.currentTimeMillis());

		Intent notificationIntent = new Intent(context, startup.class);

		notification.defaults= Notification.DEFAULT_ALL;
		// The ringtone picked in the chat settings, if any, replaces the default sound.
		String ringtone = context.getSharedPreferences(context.getString(R.string.pres_chat_setting), 0).getString("ringtone", "");
		if (ringtone.length() > 0) {
			// The default-sound bit has to be cleared, because while DEFAULT_SOUND is set Android
			// ignores any sound given in the notification.
			notification.defaults &= ~Notification.DEFAULT_SOUND;
			notification.sound = Uri.parse(ringtone);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, context.getString(R.string.app_name));
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, message);
		notificationManager.notify(CHAT_NOTIFY_ID, notification);
	}
}

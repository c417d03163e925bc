/*
 * Holds the data for one chat message row in plain mutable fields: text, sender, timing, type and
 * display flags as strings, plus two bitmaps for a thumbnail and a user icon. FillBody sets most
 * of these in one call. The group-related values, the sender number, the read and member counts,
 * and the id are set through their own setters. Nothing is checked or copied, so a Bitmap passed
 * in is held by reference and shared with the caller.
 */
package com.LorreTix.utils;

import android.graphics.Bitmap;

public class Xmpp_MsgBody {
	
	/**
	 * Starts at -1 and stays there until setId is called, so -1 marks a body with no id assigned
	 * yet.
	 */
	private int id=-1;
	private String sendername=null;
	private String inout=null;
	private String datetime=null;
	private String messagetext=null;
	private String messagetype=null;
	private String sendernamefromphonebook=null;
	private String updateindicator=null;
	private String msgid=null;
	private String msgrec=null;
	private String groupowner=null;
	private String thumbnailurl=null;
	private Bitmap 	thumbnailjpg=null;
	private String celldisplaytype=null;
	private String actualfilesize=null;
	private String geolocation=null;
	private Bitmap 	usericon=null;
	private String unreadmsgacc=null;
	private String isgroup=null;
	private String msgfrom=null;
	private String sendnumber=null;
	/**
	 * Read and member counts start at 0 and are changed only by setMemberreadnum and setmembernum,
	 * not by FillBody.
	 */
	private int memberreadnum=0;
	private int membernum=0;
	
	/**
	 * Copies its sixteen arguments into the matching fields through the setters, in parameter
	 * order, and always returns 0. Any argument may be null and is stored as is. id, isgroup,
	 * msgfrom, sendnumber and both counts keep their earlier values, so a reused instance can
	 * still carry them from a previous message.
	 */
	public int FillBody(String sendername,
			 String inout,
			 String datetime,
			 String messagetext,
			 String messagetype,
			 String sendernamefromphonebook,
			 String updateindicator,
			 String msgid,
			 String msgrec,
			 String groupowner,
			 String thumbnailurl,
			 Bitmap thumbnailjpg,
			 String celldisplaytype,
			 String actualfilesize,
			 String geolocation,
			 Bitmap 	usericon){
		setSendername(sendername);
		setInout(inout);
		setDatetime(datetime);
		setMessagetext(messagetext);
		setMessagetype(messagetype);
		setSendernamefromphonebook(sendernamefromphonebook);
		setUpdateindicator(updateindicator);
		setMsgid(msgid);
		setMsgrec(msgrec);
		setGroupowner(groupowner);
		setThumbnailurl(thumbnailurl);
		setThumbnailjpg(thumbnailjpg);
		setCelldisplaytype(celldisplaytype);
		setActualfilesize(actualfilesize);
		setGeolocation(geolocation);
		setUsericon(usericon);
		setUnreadmsgacc(unreadmsgacc);
		return 0;
	}
	
	/**
	 * The count accessors use the mixed casing shown (setMemberreadnum/GetMemberreadnum,
	 * setmembernum/Getmembernum), so callers must match those exact names.
	 */
	public void setMemberreadnum(int memberreadnum){
		this.memberreadnum=memberreadnum;
	}
	
	public int GetMemberreadnum(){
		return memberreadnum;
	}
	
	public void setmembernum(int membernum){
		this.membernum=membernum;
	}
	
	public int Getmembernum(){
		return membernum;
	}

	
	
	public void setSendnumber(String sendnumber)
	{
		this.sendnumber = sendnumber;
	}
	
	public String getSendnumber()
	{
		return this.sendnumber;
	}
	
	
	/**
	 * isgroup is kept as a String, not a boolean, so callers compare its text themselves.
	 */
	public void setIsgroup(String isgroup)
	{
		this.isgroup = isgroup;
	}
	
	
	
	public void setMsgfrom(String msgfrom)
	{
		this.msgfrom = msgfrom;
	}
	
	public String getIsgroup()
	{
		return this.isgroup;
	}
	
	public String getMsgfrom()
	{
		return this.msgfrom;
	}
    
	public String getUnreadmsgacc() {
		return unreadmsgacc;
	}

	public void setUnreadmsgacc(String unreadmsgacc) {
		this.unreadmsgacc = unreadmsgacc;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getInout() {
		return inout;
	}

	public void setInout(String inout) {
		this.inout = inout;
	}

	public String getMessagetext() {
		return messagetext;
	}

	public void setMessagetext(String messagetext) {
		this.messagetext = messagetext;
	}

	public String getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(String messagetype) {
		this.messagetype = messagetype;
	}

	public String getUpdateindicator() {
		return updateindicator;
	}

	public void setUpdateindicator(String updateindicator) {
		this.updateindicator = updateindicator;
	}

	public String getSendernamefromphonebook() {
		return sendernamefromphonebook;
	}

	public void setSendernamefromphonebook(String sendernamefromphonebook) {
		this.sendernamefromphonebook = sendernamefromphonebook;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getGroupowner() {
		return groupowner;
	}

	public void setGroupowner(String groupowner) {
		this.groupowner = groupowner;
	}

	public String getCelldisplaytype() {
		return celldisplaytype;
	}

	public void setCelldisplaytype(String celldisplaytype) {
		this.celldisplaytype = celldisplaytype;
	}

	public String getGeolocation() {
		return geolocation;
	}

	public void setGeolocation(String geolocation) {
		this.geolocation = geolocation;
	}

	/**
	 * Returns the stored Bitmap itself, so changes made through it are seen by every holder of
	 * this body.
	 */
	public Bitmap getThumbnailjpg() {
		return thumbnailjpg;
	}

	public void setThumbnailjpg(Bitmap thumbnailjpg) {
		this.thumbnailjpg = thumbnailjpg;
	}

	public String getThumbnailurl() {
		return thumbnailurl;
	}

	public void setThumbnailurl(String thumbnailurl) {
		this.thumbnailurl = thumbnailurl;
	}

	public String getMsgrec() {
		return msgrec;
	}

	public void setMsgrec(String msgrec) {
		this.msgrec = msgrec;
	}

	public String getActualfilesize() {
		return actualfilesize;
	}

	public void setActualfilesize(String actualfilesize) {
		this.actualfilesize = actualfilesize;
	}

	public Bitmap getUsericon() {
		return usericon;
	}

	public void setUsericon(Bitmap usericon) {
		this.usericon = usericon;
	}
	
	
	
	
	
	

}

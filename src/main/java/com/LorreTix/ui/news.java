/*
 * Shows a two-level list of bulletin channels and their items for one fixed group id, reading them
 * from a local database and refreshing them through a bound background service. onCreate binds the
 * service, attaches the adapter and schedules initData; once the service connects, the activity
 * registers its reply Messenger and sends a request unless the stored publication dates already
 * match. The reply handler replaces the group's rows in the database, schedules another initData
 * and copies pubdate into pubdaterss. initData rebuilds the two parallel lists that
 * ExpandableAdapter reads, and onScroll keeps a floating copy of the top expanded group's header
 * in place. The service callbacks, handlers and posted runnables all run on the main thread's
 * looper, so they touch the shared lists one at a time.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesWrapper;
import com.LorreTix.utils.httpgetdataserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity acting as its own scroll listener for the list, so that onScroll can move the floating
 * group header.
 */
public class news extends Activity implements OnClickListener,OnScrollListener{
	
	
	private static final String THIS_FILE = "news";
	
    /**
     * One map per distinct channel, with the keys group_text, channeltitle, channeldesc, haveread
     * and type. Entry i lines up with childData entry i, which holds that channel's items; the
     * adapter depends on this pairing by index.
     */
    List<HashMap<String,Object>> Bulletine_group_list = new ArrayList<HashMap<String, Object>>();
	
    //在二维列表中的元素记录:用map
    List<List<HashMap<String,Object>>> childData = new ArrayList<List<HashMap<String,Object>>>(); 
    static final int forbid_value = -500;
    ExpandableAdapter expandAdapter;    	
	
	ExpandableListView expandableList;
	/**
	 * Stays -1 until a group is expanded. After that it holds the group the floating header stands
	 * for, set on expand and again while scrolling; the header's click handler collapses this
	 * group.
	 */
	private int the_group_expand_position=-1;
	private int count_expand=0;
	/**
	 * Holds each expanded group position as both key and value, so its size is the number of open
	 * groups. Example: expanding 0 and 3 gives {0=0, 3=3} and count_expand 2; collapsing 3 then
	 * leaves count_expand at 1.
	 */
	private Map<Integer, Integer> ids = new HashMap<Integer, Integer>();

	private LinearLayout view_flotage = null;
    private TextView group_content = null;
	private ImageView tubiao;

	/**
	 * Height of a group row, measured in onScroll whenever a group row sits at the top. While it
	 * is 0, onScroll stops before it touches the floating header.
	 */
	private int indicatorGroupHeight;

	static final int  GET_HTTP_DATA_STATE = 0;
    String SHOWLEVEL_STR="SHOWLEVEL";
    boolean mhttpgetIsBound=false; 
    /**
     * Codes exchanged with the service: 1 is sent on connect, 2 before unbinding, 3 carries a data
     * request, and 4 is the only reply code that is handled.
     */
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_SET_INT_VALUE = 3;
    static final int MSG_SET_STRING_VALUE = 4;
    
    /**
     * Passed as replyTo in every outgoing message, so the service's answers reach
     * httpClientHandler_Mutli_Band on the looper of the thread that builds the activity.
     */
    final Messenger httpMutliBandMessenger = new Messenger(new httpClientHandler_Mutli_Band());
    /**
     * Null until onServiceConnected and again after a disconnect; callers that send to the service
     * check it first.
     */
    Messenger mService_Mutli_band=null;
    
    private PreferencesWrapper prefsWrapper;
    Boolean groupforbid_edit = false;
    
    /**
     * Group key used for the database queries and for the service request. onDestroy compares it
     * with the groupid stored in shared preferences.
     */
    String g_GroupId="news90002";
 
 	/**
 	 * Closes the shared database under its own lock, unbinds from the service with any error only
 	 * logged, and then sets result 99 with the reload extra when the stored groupid differs from
 	 * g_GroupId.
 	 */
 	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (database1 != null && database1.isOpen()) 
        {
            synchronized (database1)
            {
                database1.close();
            }
        }
		
		try{
			doUnbindhttpgetService();
		}catch(Exception e){
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}		
	    // A missing resource string falls back to a fixed name. The reply handler and
	    // SendBulletine_req use the same fallback, so all three read and write one preferences
	    // file.
	    String getsharename= getResources().getString(R.string.pres_share_name);
	    if (getsharename==null){
	    	getsharename="comnet_pres_share";
	    }
	    SharedPreferences sp = getSharedPreferences(getsharename,MODE_PRIVATE);
	   
	    String reGroupId = sp.getString("groupid", "");
	    
	    Log.i(THIS_FILE,"onDestroy reGroupId:"+reGroupId+" g_GroupId:"+g_GroupId);
	    if(!(reGroupId.equalsIgnoreCase(g_GroupId))){
	    	setResult(99,getIntent().putExtra("reload", "1"));
	    }
		
	}	
 	
    @Override  
    protected void onResume() {  
        super .onResume();  
    }  
	
	/**
	 * Must run after expandableList is assigned, because every listener except the home button is
	 * attached to it.
	 */
	public void initView() { 
		
	    Button gohome= (Button)findViewById(R.id.gohome);
		gohome.setOnClickListener(new OnClickListener() {
			  @Override
			public void onClick(View v) {
				finish();
			}
		});

        expandableList.setOnGroupClickListener(new OnGroupClickListener(){
			  @Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// Returning false lets the list expand or collapse the group as usual. The cast of
				// haveread is safe because initData always stores it as an int.
				if(groupPosition>=0 && groupPosition<Bulletine_group_list.size()){
					Log.d(THIS_FILE, " onGroupClick groupPosition*****************************:"+groupPosition);
					int flag = (Integer) Bulletine_group_list.get(groupPosition).get("haveread");
					if(flag==1){//已读
					}else{
						String channel= Bulletine_group_list.get(groupPosition).get("channeltitle").toString();
					}
			
				}
				return false;
			}
       });

        // Checks both indexes against childData, then opens supprorthttp with the item's title and
        // link. Returning false leaves the event unconsumed.
        expandableList.setOnChildClickListener(new OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Log.d(THIS_FILE, " setOnChildClickListener   childPosition*****************************:"+childPosition);
				if(groupPosition>=0 && groupPosition<childData.size()){
					if(childPosition>=0 && childPosition<childData.get(groupPosition).size()){
						
						Log.d(THIS_FILE, " setOnChildClickListener   childPosition*****************************:"+childPosition);
						String itemltitle= childData.get(groupPosition).get(childPosition).get("itemltitle").toString();
						String itemlink= childData.get(groupPosition).get(childPosition).get("itemlink").toString();
						if(itemlink!=null){
							if(itemlink.indexOf("http")<0 && itemlink.indexOf("http")<0){
								itemlink="http://"+itemlink;
							}
						}
						Intent prefsIntent = new Intent(news.this, supprorthttp.class);
						prefsIntent.putExtra("title", itemltitle);
						prefsIntent.putExtra("url", itemlink);
						startActivity(prefsIntent); 
					}
				}
				return false;
			}
        	
        });

        // Records the group for the floating header and keeps count_expand equal to the number of
        // open groups.
        expandableList.setOnGroupExpandListener(new OnGroupExpandListener(){
			  @Override
			public void onGroupExpand(int groupPosition) {
				//展开group时触发 
				the_group_expand_position = groupPosition;
				ids.put(groupPosition, groupPosition);
				count_expand=ids.size();
			}        	
        });
        
        // After collapsing, selecting the group scrolls it back into view so the user does not
        // lose their place.
        expandableList.setOnGroupCollapseListener(new OnGroupCollapseListener(){
			  @Override
			public void onGroupCollapse(int groupPosition) {
				//group被collapse时触发
				ids.remove(groupPosition); 
				expandableList.setSelectedGroup(groupPosition);
				count_expand=ids.size();
			}
        	
        });
        // The floating header copies the top expanded group. Tapping it hides the header,
        // collapses that group and scrolls to it.
        view_flotage = (LinearLayout)findViewById(R.id.topGroup);
        view_flotage.setOnClickListener(new OnClickListener(){
			  @Override
			public void onClick(View v) {
				view_flotage.setVisibility(View.GONE);
				expandableList.collapseGroup(the_group_expand_position);
				expandableList.setSelectedGroup(the_group_expand_position);
			}
        	
        });
        // These ids also appear in the row layouts. The lookups happen during onCreate, before any
        // list row exists, so they find the views in the activity layout.
        group_content = (TextView)findViewById(R.id.content_001);
        tubiao = (ImageView)findViewById(R.id.tubiao);
        tubiao.setBackgroundResource(R.drawable.btn_browser2);
        expandableList.setOnScrollListener(this);
	}

    /**
     * The order matters: the handler exists before anything is posted to it, the header view is
     * added before setAdapter, and initView runs after expandableList is found. The first load is
     * delayed by 100 ms. The service connection arrives later on the main thread, after this
     * method has returned.
     */
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
    	
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.news);
       
        g_GroupId="news90002"; 
        Log.d(THIS_FILE, "  g_GroupId*****************************:"+g_GroupId);
		prefsWrapper = new PreferencesWrapper(this);
        // Built with no looper argument, so it uses the main thread's looper, and the runnables
        // posted through it run on the UI thread next to the adapter.
        groupinghandler_process= new groupinghandler();
        
        Button gohome= (Button)findViewById(R.id.gohome);
        gohome.setOnClickListener(new OnClickListener() {
			  @Override
			public void onClick(View v) {
				finish();
			}
		});
        
        
        Bulletine_group_list = new ArrayList<HashMap<String,Object>>();  
        
        doBindhttpgetService(); 
        expandAdapter = new ExpandableAdapter(this); 
        expandableList = (ExpandableListView) findViewById(R.id.list);  
        //add header...  
        View v = new View(this); 
        // An empty header takes flat position 0. As a result, firstVisibleItem of 0 in onScroll
        // means the list is scrolled to the very top.
        expandableList.addHeaderView(v); 
        
        expandableList.setAdapter(expandAdapter); 
        expandableList.setGroupIndicator(null);
        initView();
        PostGetBulletine_Init_data(100);
    } 
    
    /**
     * Does nothing unless the list is visible. It opens database1 on first use and keeps it open
     * until onDestroy. It then rebuilds the group list from one query and the child lists from one
     * query per group, and finally tells the adapter to refresh.
     */
    private void initData() {
        if (expandableList.getVisibility() == View.VISIBLE) {
        	
            childData.clear();
            Bulletine_group_list.clear();
            view_group_filepath= Environment.getExternalStorageDirectory().toString()+"/LorreTix/";
            try
            {
            	if (database1 == null || !database1.isOpen()) {
                    database1 = new DBAdapter(this);
                    database1.open();
                }
            }catch(SQLException b)
            {
            	database1=null;
            	return;
            }
            
            Cursor c=null;
			try
			{
	            // Channel cursor columns are read by index: 0 is the title, 1 the description and
	            // 2 the read flag.
	            c = database1.GetBulletineChannelBygroupID(g_GroupId);
	        	if(c==null)
	        		return;
	        	
	        	 //为group赋值
	            HashMap<String,Object> group_map = new HashMap<String,Object>();
	            group_map.clear();
	            c.moveToFirst();
	            for(int i=0;i<c.getCount();i++){
	               	String channeltitle = c.getString(0);
	               	String channeldesc = c.getString(1);
	               	if(channeldesc==null) channeldesc="";
	               	if(channeltitle==null) channeltitle="";
	               	int haveread= c.getInt(2);
	               	
	               	HashMap<String,Object> curGroupMap = new HashMap<String,Object>(); 
	        		curGroupMap.put("group_text", channeltitle);//channeltitle
	        		curGroupMap.put("channeltitle", channeltitle);
	        		curGroupMap.put("channeldesc", channeldesc);
	        		curGroupMap.put("haveread", haveread);
	        		curGroupMap.put("type", "group");

	        		// group_map removes duplicate titles. For channel rows A, B, A the groups are
	        		// A and B, and the second A's description and read flag are dropped.
	        		if(group_map.get(channeltitle)==null){
	        			group_map.put(channeltitle, channeltitle);
	        			Bulletine_group_list.add(curGroupMap);
	        		}
	        		
	            	c.moveToNext();
	            }
	            c.close();
			}catch(SQLException b)
			{
				database1=null;
				return;
			}

          Log.d(THIS_FILE, "  Bulletine_group_list:"+Bulletine_group_list);
          if(Bulletine_group_list.size()==0)
          {
              return;
          }

          // The child lists are appended in group order, so childData index i matches group index
          // i. An early return here leaves childData shorter than the group list; the adapter's
          // bounds checks then show those groups with no children.
          for(int i=0; i<Bulletine_group_list.size();i++){//为child赋值
        	  String channeltitle = (String) Bulletine_group_list.get(i).get("channeltitle");
        	  c = database1.GetBulletineItemDataByChannel(channeltitle,g_GroupId);
        	  if(c==null)
          		 return;
          	
        	  c.moveToFirst();
        	  List<HashMap<String,Object>> children = new ArrayList<HashMap<String,Object>>();
        	  
              for(int j=0;j<c.getCount();j++){
            	  	
                  	// Item cursor columns 1 to 7 are title, description, link, publication date,
                  	// comments, res and read flag; column 0 is not read.
                  	String itemltitle = c.getString(1);
                  	String itemdesc = c.getString(2);
                  	String itemlink= c.getString(3);
               	    String itempubdate=c.getString(4);

               	    String itemcomments=c.getString(5);
               	    
            	  	String res= c.getString(6);
                  	
                  	int haveread=c.getInt(7);
                	
                	HashMap<String,Object> curChildMap = new HashMap<String,Object>(); 
                	
                	// Null columns become empty strings, so the adapter's toString calls always
                	// get a value.
                	if(itemltitle==null) itemltitle="";
                	if(itemdesc==null) itemdesc="";
                	if(itemlink==null) itemlink="";
                	if(itempubdate==null) itempubdate="";
                	if(itemcomments==null) itemcomments="";
                	if(res==null) res="";
                	
                	curChildMap.put("child_text1", itemltitle);
                	curChildMap.put("itemltitle", itemltitle);
                	curChildMap.put("itemdesc", itemdesc);
                	curChildMap.put("itemlink", itemlink);
                	curChildMap.put("itempubdate", itempubdate);
                	curChildMap.put("itemcomments", itemcomments);
                	curChildMap.put("res",res);
                	curChildMap.put("haveread",haveread);
                	
                	if(itemltitle==null){
                		c.moveToNext();
                		continue;
                	}
                	// Items with empty titles are skipped. The cursor is moved before continue so
                	// the loop still visits every row once.
                	if(itemltitle.length()==0){
                		c.moveToNext();
                		continue;
                	}
                	children.add(curChildMap);
                	c.moveToNext();
              }
          	childData.add(children); 
          	c.close();
          	
          }
          if(expandAdapter!=null)
        	  expandAdapter.notifyDataSetChanged();
          Log.d(THIS_FILE, "  childData:"+childData);
    	}
	}
   
    /**
     * Binds through the application context, so the unbind must use the same context. A true
     * result only means the bind was requested; the Messenger arrives later in
     * mConnection_News_http.
     */
    void doBindhttpgetService(){
    	mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class),mConnection_News_http, Context.BIND_AUTO_CREATE);
    	Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);

    }  
       
    /**
     * If connected, first tells the service to drop this client, ignoring any RemoteException, and
     * then unbinds. Clearing the flag makes a second call do nothing.
     */
    void doUnbindhttpgetService(){
    	Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
    	if(mhttpgetIsBound == true){
    		if(mService_Mutli_band!=null){
    			try{
    				Message msg= Message.obtain(null, MSG_UNREGISTER_CLIENT);
    				msg.replyTo = httpMutliBandMessenger;
    				mService_Mutli_band.send(msg);
    			}
    			catch(RemoteException e){
    				
    			}
    		}
    		getApplicationContext().unbindService(mConnection_News_http);
    		mhttpgetIsBound = false;
    	}
    	
    }
    /**
     * Silently drops the request until the service is both bound and connected. The request type
     * goes in arg1 and the parameter array in obj.
     */
    private void sendMessageToService(int type ,String getarr[] ) {
        
		if((mhttpgetIsBound)&& (mService_Mutli_band!=null)){
			try{
				Log.d(THIS_FILE, "sendMessageToService "+ "httpgetdataserver.class"+" getarr:"+getarr);
                Message msg= Message.obtain(null, MSG_SET_INT_VALUE, type, 0, getarr);  
        	    
        	    msg.replyTo = httpMutliBandMessenger;
        	    mService_Mutli_band.send(msg);
			}
			catch(RemoteException e){
				
			}
		}
    }

    /**
     * True only when the whole string is one or more ASCII digits: "123" gives true, while "" and
     * "12a" give false.
     */
    private boolean isDigit(String strNum) {
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        Matcher matcher = pattern.matcher(strNum);
        return matcher.matches();
    }

    /**
     * Does nothing for a null path or a missing file; the result of delete is ignored.
     */
    private void deletethumbbitmap(String Filepath) {
        if(Filepath!=null){
            File file = new File(Filepath);
            if(file.exists()){
                file.delete();
            }
        }
    }

  	/**
  	 * Sent as the request type in arg1 and matched in replies against the string form of its value
  	 * in the requestid field.
  	 */
  	static final int GET_OTHER_BULLET = 90002;
  	
  	/**
  	 * Copies the given map's entries into a map it owns, so a null argument gives an empty map.
  	 * run is empty here, and subclasses are expected to override it.
  	 */
  	private abstract class httptumblRunnable implements Runnable { 
  		HashMap<String,Object> httpmap=null;

        public httptumblRunnable(HashMap<String,Object> httpmap){
        	this.httpmap=new HashMap<String,Object>();
        	if(httpmap!=null){
        		this.httpmap.putAll(httpmap);
        	}
        }
        
        @Override
        public void run() {  

        } 

   }
     
	
    /**
     * Handles only MSG_SET_STRING_VALUE replies that carry this activity's request id. The msgbody
     * map holds one map per item, which is written to the database before the list reloads.
     */
    class httpClientHandler_Mutli_Band extends android.os.Handler {
        @Override
        public void handleMessage(Message msg){
        	switch (msg.what){
                case MSG_SET_STRING_VALUE:
                	Log.d(THIS_FILE, "testhttp getresult result    Balance $"+msg.getData().getString("balance")+"  Charge $"+
                			msg.getData().getString("charge")+"  Min.Rate-"+msg.getData().getString("rate")+"  AreaName-"+msg.getData().getString("areacode")
                			+"  MaxTalkTime-"+msg.getData().getString("min")+"  ErrorCode-"+
                			msg.getData().getString("errorcode")+"  NewAccount-"+msg.getData().getString("newAccount"));
               	    String ErrorCode = (String)msg.getData().getString("errorcode");
                	if(msg.getData().getString("requestid").equals(""+GET_OTHER_BULLET)){
                		HashMap<String,Object> rsstype=new HashMap<String,Object>();
                		rsstype = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
                		if(rsstype==null)
                			break;
                	
              	    	// Uses its own DBAdapter rather than database1 and closes it when the
              	    	// reply has been stored, so the shared connection is untouched.
              	    	DBAdapter database = new DBAdapter(news.this);
                	    try{
              	    		database.open();
                		}
            			catch(SQLException b)
            			{
            			    String errormsg="database SQLException "+" ....:"+b.getMessage() ;
            				Log.e(THIS_FILE,errormsg);
            				break;
            			}
              	    	HashMap<String,Object> existbulletine = new HashMap<String,Object>();
              	    	existbulletine.clear();
                	    String GroupID=g_GroupId;
                	    // The GroupID entry is not an item, so it is removed before the loop; the
                	    // activity's own group id is stamped on every row instead.
                	    rsstype.remove("GroupID");
                	    Log.d(THIS_FILE, "MSG_GET_RSS_TEXT GroupID :"+GroupID
                	            +" ErrorCode :"+ErrorCode+" readmap:"+rsstype);
                	    Log.d(THIS_FILE, "MSG_GET_RSS_TEXT GroupID :"+GroupID
                	            +" existbulletine:"+existbulletine);

                		// All rows of the group are deleted first, so each reply replaces the
                		// stored news in full instead of merging with it.
                		database.DelBulletineBygroup(GroupID);
                		       	
                		Set<String> keys = rsstype.keySet();
                		Iterator<String> i=keys.iterator();
                		// The inserts are batched in one transaction; setTransactionSuccessful
                		// must come before endTransaction, or the inserts are rolled back.
                		database.db.beginTransaction();
                		String key;
                		while(i.hasNext()){
                		    key=i.next();
                		            
                		    Log.d(THIS_FILE, key+"="+rsstype.get(key));
                		    HashMap<String,Object> one_body=(HashMap<String, Object>) rsstype.get(key);
                		    		
                		    if(one_body==null)
                		    	continue;
                		    String title=(String) one_body.get("title");
                		    if(title!=null)
                		    {
                		    	title.length();
                		    }
                		    String titlechanel=(String) one_body.get("channelTITLE");
                		    		
                		    int read=0;
                		    // read becomes 1 only when existbulletine maps the item's channel
                		    // title to "1"; every other case stores 0.
                		    String titleread=(String) existbulletine.get(titlechanel);
                		    if(titleread!=null)
                		    {
                		    	if(titleread.equals("1"))
                		    		read=1;
                		    }

                		    one_body.put("GroupID", GroupID);
                		    one_body.put("read", read);
                		    database.InsertBulletine(one_body);
                        }
                		database.db.setTransactionSuccessful();  
                		database.db.endTransaction();
                        database.close();
                        // After a 10 ms delay, initData rereads the rows just written and
                        // refreshes the list.
                        PostGetBulletine_Init_data(10); 
                	    String getsharename= getResources().getString(R.string.pres_share_name);
                	    if (getsharename==null){
                	        getsharename="comnet_pres_share";
                	    }
                	    SharedPreferences sp = getSharedPreferences(getsharename,MODE_PRIVATE);
                	    // Copies the current pubdate into pubdaterss. SendBulletine_req then skips
                	    // the request until pubdate changes.
                	    String pubdaterss = sp.getString("pubdate", "");
                	    Editor editor = sp.edit();
              	        editor.putString("pubdaterss", pubdaterss);   
              	        editor.commit();
            		
                		break;
                	}
                	
                	break;
                default:
                	super.handleMessage(msg);
                    break;
        	}
        }
    }

    
    /**
     * On connect, registers this client under the module name news with its reply Messenger, then
     * requests the news for g_GroupId. A RemoteException stops both sends.
     */
    private ServiceConnection mConnection_News_http = new ServiceConnection(){
    	public void onServiceConnected(ComponentName className, IBinder service){
    		Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_News_http try");
    		mService_Mutli_band = new Messenger(service);
    		Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
    		try {  
    			 Message msg= Message.obtain(null, MSG_REGISTER_CLIENT);
    			 msg.replyTo = httpMutliBandMessenger;
    			 Bundle b= new Bundle();
    			 b.putString("ModuleName", "news");
    			 msg.setData(b);
    			 mService_Mutli_band.send(msg);
    		   	 SendBulletine_req(g_GroupId);
    		   	 
           } catch (RemoteException e) {  
        	       // In this case the service has crashed before we could even do anything with it  
           } 

    	}
        
    	// Only the Messenger is cleared; mhttpgetIsBound stays true, so a later
    	// doUnbindhttpgetService still unbinds but sends nothing.
    	public void onServiceDisconnected(ComponentName className) {  
    	    // This is called when the connection with the service has been  
    		// unexpectedly disconnected -- that is, its process crashed.  
    		mService_Mutli_band = null;   
    	}  
    };

    /**
     * Runs initData on the UI thread after delaytime milliseconds: 100 from onCreate and 10 after
     * a reply.
     */
    void PostGetBulletine_Init_data(int delaytime)
    {
        Runnable r = new Runnable(){
        	@Override
            public void run() {
        		initData();
        	}
        };
        groupinghandler_process.postDelayed(r, delaytime);
    }
    
    /**
     * Ignores a null or empty channel. When the runnable runs, it sets that channel's read flag to
     * 1 for g_GroupId, but only if database1 is open at that moment.
     */
    void PostGetBulletine_Update_Channel_Read(int delaytime,final String channel)
    {
    	if(channel==null)
    		return;
    	if(channel.length()==0)
    		return;
        Runnable r = new Runnable(){
        	@Override
            public void run() {
           	Log.d(THIS_FILE, " PostGetBulletine_Update_Channel_Read channel:"+channel+" g_GroupId:"+g_GroupId);
        	if(database1 != null && database1.isOpen()){
        		boolean ret= database1.updateBulletine(g_GroupId,channel, 1);//数据库更新阅读标志
        		Log.i(THIS_FILE, "updateBulletine ret:"+ret+" g_GroupId:"+g_GroupId);
        		}
        	}
        };
        groupinghandler_process.postDelayed(r, delaytime);
    }
    
    /**
     * Shared connection opened by initData, used by the read-flag update and closed in onDestroy.
     */
    DBAdapter database1=null;
	String view_group_filepath = "";
	groupinghandler groupinghandler_process;
	
	/**
	 * Runnables posted through postDelayed run directly and never reach handleMessage; only
	 * messages with what 1 and a postion extra are looked at here.
	 */
	class groupinghandler extends Handler {
	    public groupinghandler(){
	    }
	    
	    public groupinghandler(Looper looper)
	    {
	        super(looper);
	    }
	    
	    public void handleMessage(Message msg) 
	    {
	        int type = msg.what; 

	    	Bundle b1 = msg.getData();
	    	if(b1 == null)
	    	{
	    		super.handleMessage(msg);
	    		return;
	    	}
	    	
	        // The bundle key is spelled postion, and a sender must use the same spelling.
	        int from = b1.getInt("postion");
	        
	        if(type == 1)
	        {
	        	if(from<Bulletine_group_list.size() && from >=0)
	        	{
	        		HashMap<String,Object> item = Bulletine_group_list.get(from);
	        		if(item==null)
	              		 return;
	        		
	        		int Bulletine_show = (Integer)item.get("Bulletine_show");
	        		
	        		String groupid= (String)item.get("GroupID");
	        		Log.d(THIS_FILE, "change  "+item.get("GroupName")+" ->  groupid:"+groupid+" Bulletine_show:"+Bulletine_show);
	        	}
	        }
	        super.handleMessage(msg);
	    }
	}

	/**
	 * Reads Bulletine_group_list and childData directly, with no copies, so notifyDataSetChanged
	 * must follow every rebuild. Each accessor checks its indexes and returns an empty value or 0
	 * when a list is shorter.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter { 

        public ExpandableAdapter(news elv) {     		
            exlistview = elv;     
        }     

		@Override
		public Object getChild(int groupPosition, int childPosition) { 
			
			if(groupPosition>=0 && groupPosition<childData.size()){
				if(childPosition>=0 && childPosition<childData.get(groupPosition).size()){
            
					return childData.get(groupPosition).get(childPosition).get("child_text1").toString() ;
				}
					
			}
			return "";
		} 

		@Override
		public long getChildId(int groupPosition, int childPosition) { 

			// Child and group ids are simply their positions.
			return childPosition; 
		} 

		@Override
		public int getChildrenCount(int groupPosition) { 

			if(groupPosition>=0 && groupPosition<childData.size()){
				return childData.get(groupPosition).size(); 
			}else{
				return 0;
			}
		} 

		/**
		 * Reuses convertView when given one, fills in the title, description and date, and
		 * attaches a click handler that opens the item's link.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) { 
        
			if (convertView == null) { 
				convertView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bulletine_showchilditem, null); 
			} 
			

			if(groupPosition>=0 && groupPosition<childData.size()){
				if(childPosition>=0 && childPosition<childData.get(groupPosition).size()){
            
					TextView title = (TextView) convertView.findViewById(R.id.child_text); 
					title.setText(childData.get(groupPosition).get(childPosition).get("child_text1").toString()); 
					
					TextView title2 = (TextView) convertView.findViewById(R.id.child_text2); 
					title2.setText(childData.get(groupPosition).get(childPosition).get("itemdesc").toString()); 
					
					TextView child_date = (TextView) convertView.findViewById(R.id.child_date); 
					child_date.setText(childData.get(groupPosition).get(childPosition).get("itempubdate").toString()); 
                    //itemcomments 为1时 背景显示为黄色
					String itemcomments = (String) childData.get(groupPosition).get(childPosition).get("itemcomments");
					LinearLayout childlayout = (LinearLayout) convertView.findViewById(R.id.childlayout); 
					// Both colours are set explicitly because a reused row keeps its previous
					// background: itemcomments of "1" gives yellow, anything else white.
					if(itemcomments!=null && itemcomments.equals("1")){
						childlayout.setBackgroundColor(Color.YELLOW);
					}else{
						childlayout.setBackgroundColor(Color.WHITE);
					}
					

					// The tag holds the map of the row currently shown, so a reused view opens the
					// right item rather than the one it was first built for.
					HashMap<String,Object> map = childData.get(groupPosition).get(childPosition);					
					childlayout.setTag(map);
					childlayout.setOnClickListener(new OnClickListener() {
						  @Override
						public void onClick(View v) {
							
							HashMap<String,Object> map =(HashMap<String, Object>) v.getTag();
							Log.d(THIS_FILE, " setOnChildClickListener click  map:"+map);
							if(map==null)
								return;
							String itemltitle= map.get("itemltitle").toString();
							String itemlink= map.get("itemlink").toString();

							if(itemlink!=null){
								if(itemlink.indexOf("http")<0 && itemlink.indexOf("http")<0){
									itemlink="http://"+itemlink;
								}
							}

							Intent prefsIntent = new Intent(news.this, supprorthttp.class);
							prefsIntent.putExtra("title", itemltitle);
							prefsIntent.putExtra("url", itemlink);
						
							startActivity(prefsIntent); 
						}						
					});

				}
			}
			

			return convertView; 
		} 

		/**
		 * Renders only groups present in both lists. The arrow icon uses btn_browser2 when
		 * expanded and btn_browser when collapsed, and it is hidden when the group has no
		 * children.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) { 

			if (convertView == null) { 
				convertView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bulletine_showitem, null); 
			} 
			

			if(groupPosition>=0 && groupPosition<Bulletine_group_list.size()){
				if(groupPosition>=0 && groupPosition<childData.size()){
  
 					CheckBox box = (CheckBox) convertView.findViewById(R.id.isdisable_group_chk); 
					
					TextView title = (TextView) convertView.findViewById(R.id.content_001); 
					title.setText(getGroup(groupPosition).toString()); 
										
					TextView descchannel = (TextView) convertView.findViewById(R.id.content_002); 
					descchannel.setText((Bulletine_group_list.get(groupPosition).get("channeldesc")).toString()); 

					
					ImageView image = (ImageView) convertView.findViewById(R.id.tubiao);
					  
					int count = childData.get(groupPosition).size();
					if(count==0){
						image.setVisibility(View.GONE);
					}
					if (isExpanded) { 
						image.setImageResource(R.drawable.btn_browser2); 
					} else { 
						image.setImageResource(R.drawable.btn_browser); 
					} 					


				}					
			} 

			return convertView; 
		} 

		@Override
		public long getGroupId(int groupPosition) { 

			return groupPosition; 
		} 

		@Override
		public Object getGroup(int groupPosition) { 
			if(groupPosition>=0 && groupPosition<Bulletine_group_list.size()){
				return Bulletine_group_list.get(groupPosition).get("group_text").toString(); 
			}else{

				return "";
			}
				
		} 

		@Override
		public int getGroupCount() { 

			return Bulletine_group_list.size(); 
		} 

		@Override
		public boolean hasStableIds() { 

			return true; 
		} 
		 public void hideGroup(int groupPos) {     
	         mHideGroupPos = groupPos;     
		 }
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			// Returning false here leaves child clicks to the listener that getChildView sets on
			// childlayout.
			return false;
		} 
		private int mHideGroupPos = -1;     
    	news exlistview;   
	} 	


	   
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
	  	  return super.dispatchTouchEvent(ev);
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
		  if (keyCode == KeyEvent.KEYCODE_BACK){
			  finish();
		  }
		  return super.onKeyDown(keyCode, event);
    }
	long frist_press=0;
    //监听expandablelistview的移动  
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			    

			    // Keeps the floating header matched to the group at the top of the list. It is
			    // hidden at the very top or when no group is open, and otherwise shows the top
			    // group's title while that group is expanded.
			    if(firstVisibleItem==0){
			     view_flotage.setVisibility(View.GONE);
			    }
			    // Finds the flat row at the list's top-left and unpacks it into group and child
			    // indexes. A child index of -1 means a group row is at the top, and its height is
			    // measured.
			    int npos = view.pointToPosition(0, 0);
			    if(npos != AbsListView.INVALID_POSITION)
			    {
			     long pos = expandableList.getExpandableListPosition(npos);
			     int childPos = ExpandableListView.getPackedPositionChild(pos);
			     int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			     if(childPos == AbsListView.INVALID_POSITION)
			     {
			      // getChildAt counts only visible rows, so the first visible position is
			      // subtracted from the flat position.
			      View groupView = expandableList.getChildAt(npos - expandableList.getFirstVisiblePosition());
			      indicatorGroupHeight = groupView.getHeight();
			     }
			    
			     if(indicatorGroupHeight==0) return;
			     if(count_expand>0){
			      the_group_expand_position = groupPos;
			      group_content.setText((String) Bulletine_group_list.get(the_group_expand_position).get("group_text"));
			      if(the_group_expand_position==groupPos && expandableList.isGroupExpanded(groupPos)){   
			       view_flotage.setVisibility(View.VISIBLE);
			      }else{
			       view_flotage.setVisibility(View.GONE);
			      }
			     }
			     if(count_expand == 0){
			      view_flotage.setVisibility(View.GONE);
			     }
			    }
			    // Shifts the header up by however much of it the next group has covered. Example:
			    // a height of 80 with the next group's top at 50 gives a top margin of -30; with
			    // no overlap the margin is 0.
			    if(the_group_expand_position!=-1){
			     int showHeight = getHeight();
			     ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view_flotage.getLayoutParams();
			     layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
			     view_flotage.setLayoutParams(layoutParams);
			    }      
			    
	}
	/**
	 * Looks at the row one header-height down. If it belongs to another group, that row's top is
	 * how much header space is left; otherwise the full height is returned.
	 */
	private int getHeight(){   
		  int showHeight = indicatorGroupHeight;
		  int nEndPos = expandableList.pointToPosition(0, indicatorGroupHeight);
		  if(nEndPos != AbsListView.INVALID_POSITION)
		  {
		   long pos = expandableList.getExpandableListPosition(nEndPos);
		   int groupPos = ExpandableListView.getPackedPositionGroup(pos);
		   if(groupPos != the_group_expand_position)
		   {
		    View viewNext = expandableList.getChildAt(nEndPos - expandableList.getFirstVisiblePosition());
		    showHeight = viewNext.getTop();
		   }
		  }
		  return showHeight;
  }   
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
    	public void onClick(View v) {
    		switch (v.getId()) {


    		}
    	}

	/**
	 * The loop runs at most once, because Counter starts at 1 and is decremented before the send.
	 * The array carries the service URL, user name, group id and device ANDROID_ID; slot 4 stays
	 * null.
	 */
	void SendBulletine_req(String Groupid) {
		  String getsharename= this.getResources().getString(R.string.pres_share_name);
		    if (getsharename==null){
		    	getsharename="comnet_pres_share";
		    }
  	    SharedPreferences sp = this.getSharedPreferences(getsharename,Context.MODE_PRIVATE);
  	    Log.d(THIS_FILE ,"SendBulletine_req news username :" + sp.getString("username", "none"));
  	    		
  	    int Counter=1;
		 while(Counter > 0){

   			String getUserName = sp.getString("username", "");
   			String pubdaterss = sp.getString("pubdaterss", "");
   			String pubdate = sp.getString("pubdate", "");

			if(pubdaterss!=null){
				if(pubdate!=null){
					// The dates match case-insensitively, so the last reply is still current and
					// nothing is requested. Without a known publication date the news is fetched.
					if(pubdate.length() > 0 && pubdate.equalsIgnoreCase(pubdaterss)){
									break;
						
					}
				}
			}
			
            String getarr[]=new String[5];	
			 getarr[0] = getResources().getString(R.string.httpurl_str);
				   String url=getarr[0];

					Counter--;

					  String android_id= Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
					  getarr[3]=android_id;
					  getarr[1]=getUserName;
					  getarr[2]=Groupid;
			sendMessageToService(GET_OTHER_BULLET,getarr);
			
   			}


    		
    			
    	}

}

/*
 * Shows the app's settings screen as a list of icon rows, and runs the account, login and referral
 * flows started from those rows. The row list is built the same way in onCreate and again whenever
 * a registration-change broadcast arrives while the activity is resumed. A row's tap opens its
 * screen, except two cases: the login row's result replaces every stored SIP account with the
 * returned one, and the referral row sends a request to an HTTP data service over a Messenger.
 * Replies from that service come back to httpClientHandler_dailer, which shows a result dialog or
 * the PIN referrer dialog. SipService is bound twice: once from onCreate to onDestroy to ask for a
 * restart on exit, and once from onStart to onStop to read account status.
 */
package com.LorreTix.ui.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.api.ISipService;
import com.LorreTix.api.SipProfile;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.service.SipService;
import com.LorreTix.ui.Dialer;
import com.LorreTix.ui.GetPhoneBook;
import com.LorreTix.ui.Purchase;
import com.LorreTix.ui.SipHome;
import com.LorreTix.ui.advancesettingui;
import com.LorreTix.ui.callback;
import com.LorreTix.ui.callingcard;
import com.LorreTix.ui.login;
import com.LorreTix.ui.supprorthttp;
import com.LorreTix.utils.AccountListUtils;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.LoginErrorshowDialog;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.PreferencesWrapper;
import com.LorreTix.utils.Proc_Connect_xmpp_Thread;
import com.LorreTix.utils.httpgetdataserver;
import com.LorreTix.utils.xmppsetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity that owns the settings list, three service bindings and the dialogs shown after login
 * and during the referral flow. The inner classes reach the outer fields directly: they read the
 * adapter, the preference wrappers and the Messenger, so they only work while this activity
 * instance exists.
 */
public class MainPrefs extends Activity{

	/**
	 * Log tag passed to every Log call in this class, including those made from the inner dialogs,
	 * the adapter and the handler.
	 */
	private static final String THIS_FILE = "Main prefs";
/**
 * Holds the adapter currently set on m_listview. It is replaced in onCreate and in the
 * registration receiver. PrefGroupAdapter.getView and the item click listener both read rows
 * through this field rather than through their own instance, so it must always point at the
 * adapter the list is showing.
 */
private PrefGroupAdapter adapter;
	 
	 /**
	  * Message codes shared with the HTTP data service: 1 registers this client with its replyTo
	  * Messenger and 2 unregisters it. 3 carries a request, with the request id in arg1 and a
	  * String array in obj. Replies arrive with code 4.
	  */
	 static final int MSG_REGISTER_CLIENT = 1;
	    static final int MSG_UNREGISTER_CLIENT = 2;
	    static final int MSG_SET_INT_VALUE = 3;
	    static final int MSG_SET_STRING_VALUE = 4;
	    static int GET_HTTP_DATA_STATE=0;
	    /**
	     * Set when restartServiceConnection connects. onDestroy uses it to ask for a threaded
	     * restart and then sets it back to null.
	     */
	    private ISipService sipService = null;
	    /**
	     * Defaults to this activity. onCreate replaces it with the parent activity when this
	     * screen is hosted inside another one, and onBackPressed checks whether that host is
	     * SipHome.
	     */
	    private Activity contextToBindTo = this;
	    /**
	     * Bound in onCreate with no flags, so it only connects once startService has brought
	     * SipService up. Its only job is to obtain the proxy that onDestroy asks for a restart.
	     */
	    private ServiceConnection restartServiceConnection = new ServiceConnection() {
	        public void onServiceDisconnected(ComponentName name) {}
	        // Turns the raw binder into the AIDL proxy. Disconnection leaves sipService unchanged,
	        // and onDestroy clears it instead.
	        public void onServiceConnected(ComponentName name, IBinder aService) {
	            sipService = ISipService.Stub.asInterface(aService);
	            
	        }
	    };
	 
	/**
	 * The app writes to two preference stores. The login result puts sipAccount, password,
	 * display_name and server into both of them. Only cfprefProviderWrapper also gets the PIN,
	 * country code and hidepin keys, and every "username" lookup in this class goes through it.
	 */
	private PreferencesWrapper prefsWrapper;
	PreferencesProviderWrapper cfprefProviderWrapper; 
	/**
	 * Found in onCreate. The registration receiver also uses it, which is possible only because
	 * that receiver is registered in onResume, after onCreate has assigned the list.
	 */
	ListView m_listview=null;
	/**
	 * Item id that onOptionsItemSelected handles. onCreateOptionsMenu adds no items itself, so the
	 * id only matters if a menu entry with this id exists.
	 */
	public static final int MENU_RESET_VIEW = 3;
	/**
	 * Time in milliseconds of the last account-icon click that was accepted. It starts at 0, so
	 * the very first click always passes the 800 ms check.
	 */
	private long pressdown=0;
	private long pressup=0;
	/**
	 * Autocomplete suggestions for the PIN referrer dialog when the use_lang resource is
	 * "chinese-t". Each entry is a dialing code, then spaces, then a country name, followed by
	 * trailing padding. The send button keeps only the text before the first space, so the code
	 * must stay first. The dialog trims these static entries in place, so once the dialog has been
	 * shown they stay trimmed for the rest of the process.
	 */
	static 	final String[] COUNTRIES_CH_T = new String[] {

		"1  美國/加拿大  ",
		"20"+"   " + "埃及",
		"212"+"   " + "摩洛哥 ",

		"213"+"   " + "阿爾及利亞  ",
		"216"+"   " + "突尼斯  ",
		"218"+"   " + "利比亞   ",
		"220"+"   " + "岡比亞  ",
		"221"+"   " + "塞內加爾 ",
		"222"+"   " + "毛裏塔尼亞  ",

		"223"+"   " + "馬耳  ",
		"224"+"   " + "幾內亞     ",
		"225"+"   " + "科特迪瓦      ",
		"226"+"   " + "布基納法索   ",
		"227"+"   " + "尼日爾 ",
		"228"+"   " + "多哥                                             ",

		"229"+"   " + "貝寧                                             ",
		"230"+"   " + "毛裏求斯                                         ",
		"231"+"   " + "利比裏亞                                         ",
		"232"+"   " + "塞拉利昂                                         ",
		"233"+"   " + "加納                                             ",
		"234"+"   " + "尼日利亞                                         ",

		"235"+"   " + "乍得                                             ",
		"236"+"   " + "中非共和國                                       ",
		"237"+"   " + "喀麥隆                                           ",
		"238"+"   " + "佛得角                                           ",
		"239"+"   " + "聖多美普林西比                                   ",
		"240"+"   " + "赤道幾內亞                                       ",

		"241"+"   " + "加蓬                                             ",
		"242"+"   " + "剛果共和國                                       ",
		"243"+"   " + "剛果民主共和國                                   ",
		"244"+"   " + "安哥拉                                           ",
		"245"+"   " + "幾內亞比紹                                       ",
		"248"+"   " + "塞舌爾                                           ",

		"249"+"   " + "蘇丹                                             ",
		"250"+"   " + "盧旺達                                           ",
		"251"+"   " + "埃塞俄比亞                                       ",
		"252"+"   " + "索馬裏                                           ",
		"253"+"   " + "吉布提                                           ",
		"254"+"   " + "肯尼亞                                           ",

		"255"+"   " + "坦桑尼亞                                         ",
		"256"+"   " + "烏幹達                                           ",
		"257"+"   " + "蒲隆地                                           ",
		"258"+"   " + "莫桑比克                                         ",
		"260"+"   " + "贊比亞                                           ",
		"261"+"   " + "馬達加斯加                                       ",

		"263"+"   " + "津巴布韋                                         ",
		"264"+"   " + "納米比亞                                         ",
		"265"+"   " + "馬拉維                                           ",
		"266"+"   " + "萊索托                                           ",
		"267"+"   " + "博茨瓦納                                         ",
		"268"+"   " + "史瓦濟蘭                                         ",

		"269"+"   " + "科摩羅/馬約特                                    ",
		"27"+"   " + "南非                                              ",
		"290"+"   " + "聖赫勒拿                                         ",
		"291"+"   " + "厄立特裏亞                                       ",
		"297"+"   " + "阿魯巴                                           ",
		"298"+"   " + "法羅群島                                         ",
		"299"+"   " + "格陵蘭                                           ",
		"30"+"   " + "希臘                                              ",

		"31"+"   " + "荷蘭                                              ",
		"32"+"   " + "比利時                                            ",
		"33"+"   " + "法國                                              ",
		"34"+"   " + "西班牙                                            ",
		"350"+"   " + "直布羅陀                                         ",
		"351"+"   " + "葡萄牙                                           ",
		"352"+"   " + "盧森堡                                           ",
		"353"+"   " + "愛爾蘭                                           ",
		"354"+"   " + "冰島                                             ",
		"355"+"   " + "阿爾巴尼亞                                       ",
		"356"+"   " + "馬耳他                                           ",
		"357"+"   " + "塞浦路斯                                         ",
		"358"+"   " + "芬蘭                                             ",
		"359"+"   " + "保加利亞                                         ",
		"36"+"   " + "匈牙利                                            ",
		"370"+"   " + "立陶宛                                           ",
		"371"+"   " + "拉脫維亞                                         ",
		"372"+"   " + "愛沙尼亞                                         ",
		"373"+"   " + "摩爾多瓦                                         ",
		"374"+"   " + "亞美尼亞                                         ",

		"375"+"   " + "白俄羅斯                                         ",
		"376"+"   " + "安道爾                                           ",
		"377"+"   " + "摩納哥                                           ",
		"378"+"   " + "聖馬力諾                                         ",
		"380"+"   " + "烏克蘭                                           ",
		"381"+"   " + "塞爾維亞                                         ",

		"382"+"   " + "黑山                                             ",
		"385"+"   " + "克羅地亞                                         ",
		"386"+"   " + "斯洛文尼亞                                       ",
		"387"+"   " + "波斯尼亞 - 黑塞哥維那\t   維那\t                  ",
		"389"+"   " + "馬其頓                                           ",
		"39"+"   " + "意大利                                            ",
		"40"+"   " + "羅馬尼亞                                          ",
		"41"+"   " + "瑞士                                              ",
		"420"+"   " + "捷克共和國                                       ",
		"421"+"   " + "斯洛伐克                                         ",
		"423"+"   " + "列支敦士登                                       ",
		"43"+"   " + "奧地利                                            ",
		"44"+"   " + "英國                                              ",
		"45"+"   " + "丹麥                                              ",
		"46"+"   " + "瑞典                                              ",
		"47"+"   " + "挪威                                              ",

		"48"+"   " + "波蘭                                              ",
		"49"+"   " + "德國                                              ",
		"500"+"   " + "福克蘭群島                                       ",
		"501"+"   " + "伯利茲                                           ",
		"502"+"   " + "瓜地馬拉                                         ",
		"503"+"   " + "薩爾瓦多                                         ",
		"504"+"   " + "洪都拉斯                                         ",
		"505"+"   " + "尼加拉瓜                                         ",

		"506"+"   " + "哥斯達黎加                                       ",
		"507"+"   " + "巴拿馬                                           ",
		"508"+"   " + "聖文森特和格林納丁斯                             ",
		"509"+"   " + "海地                                             ",
		"51"+"   " + "秘魯                                              ",
		"52"+"   " + "墨西哥                                            ",
		"53"+"   " + "古巴                                              ",
		"54"+"   " + "阿根廷                                            ",

		"55"+"   " + "巴西                                              ",
		"56"+"   " + "智利                                              ",
		"57"+"   " + "哥倫比亞                                          ",
		"58"+"   " + "委內瑞拉                                          ",
		"590"+"   " + "聖巴泰勒米                                       ",
		"591"+"   " + "玻利維亞                                         ",
		"592"+"   " + "圭亞那                                           ",
		"593"+"   " + "厄瓜多爾                                         ",
		"595"+"   " + "巴拉圭                                           ",
		"597"+"   " + "蘇裏南                                           ",
		"598"+"   " + "烏拉圭                                           ",
		"599"+"   " + "荷屬安的列斯                                     ",
		"60"+"   " + "馬來西亞                                          ",
		"61"+"   " + "澳大利亞                                          ",
		"63"+"   " + "菲律賓                                            ",
		"64"+"   " + "新西蘭                                            ",
		"65"+"   " + "新加坡                                            ",
		"66"+"   " + "泰國                                              ",
		"670"+"   " + "東帝汶                                           ",
		"672"+"   " + "南極洲                                           ",
		"673"+"   " + "文萊達魯薩蘭國                                   ",
		"674"+"   " + "瑙魯                                             ",
		"675"+"   " + "巴布亞新幾內亞                                   ",
		"676"+"   " + "多巴哥                                           ",
		"677"+"   " + "所羅門群島                                       ",
		"678"+"   " + "瓦努阿圖                                         ",
		"679"+"   " + "斐濟                                             ",
		"680"+"   " + "帕勞                                             ",
		"681"+"   " + "瓦利斯和富圖納群島                               ",
		"682"+"   " + "庫克群島                                         ",
		"683"+"   " + "紐埃                                             ",
		"685"+"   " + "薩摩亞                                           ",
		"686"+"   " + "基裏巴斯                                         ",
		"687"+"   " + "新喀裏多尼亞                                     ",
		"688"+"   " + "吐瓦魯                                           ",
		"689"+"   " + "法屬波利尼西亞                                   ",
		"690"+"   " + "托克勞                                           ",
		"691"+"   " + "密克羅尼西亞                                     ",
		"692"+"   " + "馬紹爾群島                                       ",
		"7"+"   " + "俄羅斯                                             ",
		"808"+"   " + "威克島                                           ",
		"81"+"   " + "日本                                              ",
		"82"+"   " + "韓國                                              ",
		"84"+"   " + "越南                                              ",
		"850"+"   " + "北韓                                             ",
		"852"+"   " + "香港  ",
		"853"+"   " + "澳門 ",
		"855"+"   " + "柬埔寨    ",
		"856"+"   " + "老撾                                             ",
		"86"+"   " + "中國 ",
		"880"+"   " + "孟加拉國                                         ",
		"886"+"   " + "臺灣  ",
		"90"+"   " + "土耳其     ",
		"91"+"   " + "印度                                              ",
		"92"+"   " + "巴基斯坦   ",
		"93"+"   " + "阿富汗                                            ",
		"94"+"   " + "斯裏蘭卡                                          ",
		"95"+"   " + "緬甸                                              ",
		"960"+"   " + "馬爾代夫                                         ",
		"961"+"   " + "黎巴嫩 ",
		"962"+"   " + "約旦                                             ",
		"963"+"   " + "敘利亞                                           ",
		"964"+"   " + "伊拉克                                           ",
		"965"+"   " + "科威特                                           ",
		"966"+"   " + "沙特阿拉伯                                       ",
		"967"+"   " + "也門                                             ",
		"968"+"   " + "阿曼                                             ",
		"970"+"   " + "加沙地帶                                         ",
		"971"+"   " + "阿拉伯聯合酋長國                                 ",
		"972"+"   " + "以色列                                           ",
		"973"+"   " + "巴林                                             ",
		"974"+"   " + "卡塔爾                                           ",
		"975"+"   " + "不丹                                             ",
		"976"+"   " + "蒙古                                             ",
		"977"+"   " + "尼泊爾                                           ",
		"98"+"   " + "伊朗                                              ",
		"992"+"   " + "塔吉克斯坦                                       ",
		"993"+"   " + "土庫曼                                           ",
		"994"+"   " + "阿塞拜疆                                         ",
		"995"+"   " + "格魯吉亞                                         ",
		"996"+"   " + "吉爾吉斯斯坦                                     ",
		"998"+"   " + "烏茲別克斯坦   "
	}	;	
	
	/**
	 * Same layout as the traditional-Chinese list: code, spaces, then name. It is used when
	 * use_lang is "chinese-s", and it is trimmed in place the same way.
	 */
	static final String[] COUNTRIES_CH_S = new String[] {

		"1  美国/加拿大 ",
		"20"+"   " + "埃及 ",
		"212"+"   " + "摩洛哥 ",

		"213"+"   " + "阿尔及利亚 ",
		"216"+"   " + "突尼斯 ",
		"218"+"   " + "利比亚 ",
		"220"+"   " + "冈比亚 ",
		"221"+"   " + "塞内加尔 ",
		"222"+"   " + "毛里塔尼亚                                       ",

		"223"+"   " + "马耳                                             ",
		"224"+"   " + "几内亚                                           ",
		"225"+"   " + "科特迪瓦                                         ",
		"226"+"   " + "布基纳法索                                       ",
		"227"+"   " + "尼日尔                                           ",
		"228"+"   " + "多哥                                             ",

		"229"+"   " + "贝宁                                             ",
		"230"+"   " + "毛里求斯                                         ",
		"231"+"   " + "利比里亚                                         ",
		"232"+"   " + "塞拉利昂                                         ",
		"233"+"   " + "加纳                                             ",
		"234"+"   " + "尼日利亚                                         ",

		"235"+"   " + "乍得                                             ",
		"236"+"   " + "中非共和国                                       ",
		"237"+"   " + "喀麦隆                                           ",
		"238"+"   " + "佛得角                                           ",
		"239"+"   " + "圣多美普林西比                                   ",
		"240"+"   " + "赤道几内亚                                       ",


		"241"+"   " + "加蓬                                             ",
		"242"+"   " + "刚果共和国                                       ",
		"243"+"   " + "刚果民主共和国                                   ",
		"244"+"   " + "安哥拉                                           ",
		"245"+"   " + "几内亚比绍                                       ",
		"248"+"   " + "塞舌尔                                           ",

		"249"+"   " + "苏丹                                             ",
		"250"+"   " + "卢旺达                                           ",
		"251"+"   " + "埃塞俄比亚                                       ",
		"252"+"   " + "索马里                                           ",
		"253"+"   " + "吉布提                                           ",
		"254"+"   " + "肯尼亚                                           ",

		"255"+"   " + "坦桑尼亚                                         ",
		"256"+"   " + "乌干达                                           ",
		"257"+"   " + "蒲隆地                                           ",
		"258"+"   " + "莫桑比克                                         ",
		"260"+"   " + "赞比亚                                           ",
		"261"+"   " + "马达加斯加                                       ",

		"263"+"   " + "津巴布韦                                         ",
		"264"+"   " + "纳米比亚                                         ",
		"265"+"   " + "马拉维                                           ",
		"266"+"   " + "莱索托                                           ",
		"267"+"   " + "博茨瓦纳                                         ",
		"268"+"   " + "史瓦济兰                                         ",

		"269"+"   " + "科摩罗/马约特                                    ",
		"27"+"   " + "南非                                              ",
		"290"+"   " + "圣赫勒拿                                         ",
		"291"+"   " + "厄立特里亚                                       ",
		"297"+"   " + "阿鲁巴                                           ",
		"298"+"   " + "法罗群岛                                         ",
		"299"+"   " + "格陵兰                                           ",

		"30"+"   " + "希腊                                              ",
		"31"+"   " + "荷兰                                              ",
		"32"+"   " + "比利时                                            ",
		"33"+"   " + "法国                                              ",
		"34"+"   " + "西班牙                                            ",
		"350"+"   " + "直布罗陀                                         ",
		"351"+"   " + "葡萄牙                                           ",
		"352"+"   " + "卢森堡                                           ",
		"353"+"   " + "爱尔兰                                           ",
		"354"+"   " + "冰岛                                             ",
		"355"+"   " + "阿尔巴尼亚                                       ",
		"356"+"   " + "马耳他                                           ",
		"357"+"   " + "塞浦路斯                                         ",
		"358"+"   " + "芬兰                                             ",
		"359"+"   " + "保加利亚                                         ",
		"36"+"   " + "匈牙利                                            ",
		"370"+"   " + "立陶宛                                           ",
		"371"+"   " + "拉脱维亚                                         ",
		"372"+"   " + "爱沙尼亚                                         ",
		"373"+"   " + "摩尔多瓦                                         ",
		"374"+"   " + "亚美尼亚                                         ",
		"375"+"   " + "白俄罗斯                                         ",
		"376"+"   " + "安道尔                                           ",
		"377"+"   " + "摩纳哥                                           ",
		"378"+"   " + "圣马力诺                                         ",
		"380"+"   " + "乌克兰                                           ",
		"381"+"   " + "塞尔维亚                                         ",
		"382"+"   " + "黑山                                             ",
		"385"+"   " + "克罗地亚                                         ",
		"386"+"   " + "斯洛文尼亚                                       ",
		"387"+"   " + "波斯尼亚 - 黑塞哥维那\t   维那\t                  ",
		"389"+"   " + "马其顿                                           ",
		"39"+"   " + "意大利                                            ",
		"40"+"   " + "罗马尼亚                                          ",
		"41"+"   " + "瑞士                                              ",
		"420"+"   " + "捷克共和国                                       ",
		"421"+"   " + "斯洛伐克                                         ",
		"423"+"   " + "列支敦士登                                       ",
		"43"+"   " + "奥地利                                            ",
		"44"+"   " + "英国                                              ",
		"45"+"   " + "丹麦                                              ",
		"46"+"   " + "瑞典                                              ",
		"47"+"   " + "挪威                                              ",
		"48"+"   " + "波兰                                              ",
		"49"+"   " + "德国                                              ",
		"500"+"   " + "福克兰群岛                                       ",
		"501"+"   " + "伯利兹                                           ",
		"502"+"   " + "瓜地馬拉                                         ",
		"503"+"   " + "萨尔瓦多                                         ",
		"504"+"   " + "洪都拉斯                                         ",
		"505"+"   " + "尼加拉瓜                                         ",
		"506"+"   " + "哥斯达黎加                                       ",
		"507"+"   " + "巴拿马                                           ",
		"508"+"   " + "圣文森特和格林纳丁斯                             ",
		"509"+"   " + "海地                                             ",
		"51"+"   " + "秘鲁                                              ",
		"52"+"   " + "墨西哥                                            ",
		"53"+"   " + "古巴                                              ",
		"54"+"   " + "阿根廷                                            ",
		"55"+"   " + "巴西                                              ",
		"56"+"   " + "智利                                              ",
		"57"+"   " + "哥伦比亚                                          ",
		"58"+"   " + "委内瑞拉                                          ",
		"590"+"   " + "圣巴泰勒米                                       ",
		"591"+"   " + "玻利维亚                                         ",
		"592"+"   " + "圭亚那                                           ",
		"593"+"   " + "厄瓜多尔                                         ",
		"595"+"   " + "巴拉圭                                           ",
		"597"+"   " + "苏里南                                           ",
		"598"+"   " + "乌拉圭                                           ",
		"599"+"   " + "荷属安的列斯                                     ",
		"60"+"   " + "马来西亚                                          ",
		"61"+"   " + "澳大利亚                                          ",
		"62"+"   " + "印度尼西亚    印尼                                ",
		"63"+"   " + "菲律宾                                            ",
		"64"+"   " + "新西兰                                            ",
		"65"+"   " + "新加坡                                            ",
		"66"+"   " + "泰国                                              ",
		"670"+"   " + "东帝汶                                           ",
		"672"+"   " + "南极洲                                           ",
		"673"+"   " + "文莱达鲁萨兰国                                   ",
		"674"+"   " + "瑙鲁                                             ",
		"675"+"   " + "巴布亚新几内亚                                   ",
		"676"+"   " + "多巴哥                                           ",
		"677"+"   " + "所罗门群岛                                       ",
		"678"+"   " + "瓦努阿图                                         ",
		"679"+"   " + "斐济                                             ",
		"680"+"   " + "帕劳                                             ",
		"681"+"   " + "瓦利斯和富图纳群岛                               ",
		"682"+"   " + "库克群岛                                         ",
		"683"+"   " + "纽埃                                             ",
		"685"+"   " + "萨摩亚                                           ",
		"686"+"   " + "基里巴斯                                         ",
		"687"+"   " + "新喀里多尼亚                                     ",
		"688"+"   " + "吐瓦鲁                                           ",
		"689"+"   " + "法属波利尼西亚                                   ",
		"690"+"   " + "托克劳                                           ",
		"691"+"   " + "密克罗尼西亚                                     ",
		"692"+"   " + "马绍尔群岛                                       ",
		"7"+"   " + "俄罗斯                                             ",
		"808"+"   " + "威克岛                                           ",
		"81"+"   " + "日本   ",
		"82"+"   " + "韩国   ",
		"84"+"   " + "越南  ",
		"850"+"   " + "北韩   ",
		"852"+"   " + "香港  ",
		"853"+"   " + "澳门    ",
		"855"+"   " + "柬埔寨                                           ",
		"856"+"   " + "老挝                                             ",
		"86"+"   " + "中国 ",
		"880"+"   " + "孟加拉国                                         ",
		"886"+"   " + "台湾 ",
		"90"+"   " + "土耳其                                            ",
		"91"+"   " + "印度  ",

		"92"+"   " + "巴基斯坦                                          ",
		"93"+"   " + "阿富汗                                            ",
		"94"+"   " + "斯里兰卡                                          ",
		"95"+"   " + "缅甸                                              ",
		"960"+"   " + "马尔代夫                                         ",
		"961"+"   " + "黎巴嫩                                           ",
		"962"+"   " + "约旦                                             ",
		"963"+"   " + "叙利亚                                           ",
		"964"+"   " + "伊拉克                                           ",
		"965"+"   " + "科威特                                           ",
		"966"+"   " + "沙特阿拉伯                                       ",
		"967"+"   " + "也门                                             ",
		"968"+"   " + "阿曼                                             ",
		"970"+"   " + "加沙地带                                         ",
		"971"+"   " + "阿拉伯联合酋长国                                 ",
		"972"+"   " + "以色列                                           ",
		"973"+"   " + "巴林                                             ",
		"974"+"   " + "卡塔尔                                           ",
		"975"+"   " + "不丹                                             ",
		"976"+"   " + "蒙古                                             ",
		"977"+"   " + "尼泊尔                                           ",
		"98"+"   " + "伊朗                                              ",
		"992"+"   " + "塔吉克斯坦                                       ",
		"993"+"   " + "土库曼                                           ",
		"994"+"   " + "阿塞拜疆                                         ",
		"995"+"   " + "格鲁吉亚                                         ",
		"996"+"   " + "吉尔吉斯斯坦                                     ",
		"998"+"   " + "乌兹别克斯坦                                     "

	};
	
	
	/**
	 * English suggestions, with two spaces between the code and the name. They are used when
	 * use_lang is "english" and also for any use_lang value that matches neither Chinese option,
	 * and they are trimmed in place.
	 */
	static final String[] COUNTRIES_EN = new String[] {
		"1  United States/Canada                                             ",
		"20  Egypt                                                           ",
		"212  Morocco                                                        ",

		"213  Algeria                                                        ",
		"216  Tunisia                                                        ",
		"218  Libya                                                          ",
		"220  Gambia                                                         ",
		"221  Senegal                                                        ",
		"222  Mauritania                                                     ",

		"223  Mali                                                           ",
		"224  Guinea                                                         ",
		"225  Ivory Coast                                                    ",
		"226  Burkina Faso                                                   ",
		"227  Niger                                                          ",
		"228  Togo                                                           ",

		"229  Benin                                                          ",
		"230  Mauritius                                                      ",
		"231  Liberia                                                        ",
		"232  Sierra Leone                                                   ",
		"233  Ghana                                                          ",
		"234  Nigeria                                                        ",

		"235  Chad                                                           ",
		"236  Central African Republic                                       ",
		"237  Cameroon                                                       ",
		"238  Cape Verde                                                     ",

		"239  Sao Tome and Principe                                          ",
		"240  Equatorial Guinea                                              ",

		"241  Gabon                                                          ",

		"242  Republic of the Congo                                          ",
		"243  Democratic Republic of the Congo                               ",
		"244  Angola                                                         ",
		"245  Guinea-Bissau                                                  ",
		"248  Seychelles                                                     ",

		"249  Sudan                                                          ",
		"250  Rwanda                                                         ",
		"251  Ethiopia                                                       ",
		"252  Somalia                                                        ",

		"253  Djibouti                                                       ",
		"254  Kenya                                                          ",

		"255  Tanzania                                                       ",
		"256  Uganda                                                         ",
		"257  Burundi                                                        ",
		"258  Mozambique                                                     ",
		"260  Zambia                                                         ",
		"261  Madagascar                                                     ",

		"263  Zimbabwe                                                       ",
		"264  Namibia                                                        ",

		"265  Malawi                                                         ",
		"266  Lesotho                                                        ",
		"267  Botswana                                                       ",

		"268  Swaziland                                                      ",

		"269  Comoros/Mayotte                                                ",
		"27  South Africa                                                    ",
		"290  Saint Helena                                                   ",
		"291  Eritrea                                                        ",

		"297  Aruba                                                          ",
		"298  Faroe Islands                                                  ",
		"299  Greenland                                                      ",

		"30  Greece                                                          ",
		"31  Netherlands                                                     ",
		"32  Belgium                                                         ",
		"33  France                                                          ",

		"34  Spain                                                           ",

		"350  Gibraltar                                                      ",

		"351  Portugal                                                       ",
		"352  Luxembourg                                                     ",
		"353  Ireland                                                        ",
		"354  Iceland                                                        ",
		"355  Albania                                                        ",
		"356  Malta                                                          ",
		"357  Cyprus                                                         ",
		"358  Finland                                                        ",

		"359  Bulgaria                                                       ",
		"36  Hungary                                                         ",

		"370  Lithuania                                                      ",
		"371  Latvia                                                         ",
		"372  Estonia                                                        ",
		"373  Moldova                                                        ",
		"374  Armenia                                                        ",

		"375  Belarus                                                        ",
		"376  Andorra                                                        ",
		"377  Monaco                                                         ",
		"378  San Marino                                                     ",

		"380  Ukraine                                                        ",
		"381  Serbia/Kosovo                                                  ",

		"382  Montenegro                                                     ",
		"385  Croatia                                                        ",
		"386  Slovenia                                                       ",
		"387  Bosnia and Herzegovina                                         ",
		"389  Macedonia                                                      ",
		"39  Italy                                                           ",
		"40  Romania                                                         ",
		"41  Switzerland                                                     ",
		"420  Czech Republic                                                 ",
		"421  Slovakia                                                       ",
		"423  Liechtenstein                                                  ",

		"43  Austria                                                         ",
		"44  United Kingdom/Isle of Man                                      ",

		"45  Denmark                                                         ",
		"46  Sweden                                                          ",
		"47  Norway                                                          ",

		"48  Poland                                                          ",
		"49  Germany                                                         ",
		"500  Falkland Islands                                               ",
		"501  Belize                                                         ",
		"502  Guatemala                                                      ",

		"503  El Salvador                                                    ",
		"504  Honduras                                                       ",
		"505  Nicaragua                                                      ",
		"506  Costa Rica                                                     ",

		"507  Panama                                                         ",
		"508  Saint Pierre and Miquelon                                      ",
		"509  Haiti                                                          ",
		"51  Peru                                                            ",

		"52  Mexico                                                          ",
		"53  Cuba                                                            ",
		"54  Argentina                                                       ",

		"55  Brazil                                                          ",
		"56  Chile                                                           ",
		"57  Colombia                                                        ",
		"58  Venezuela                                                       ",
		"590  Saint Barthelemy                                               ",

		"591  Bolivia                                                        ",
		"592  Guyana                                                         ",
		"593  Ecuador                                                        ",
		"595  Paraguay                                                       ",

		"597  Suriname                                                       ",
		"598  Uruguay                                                        ",
		"599  Netherlands Antilles                                           ",
		"60  Malaysia                                                        ",

		"61  Australia/Christmas Island/Cocos (Keeling) Islands              ",
		"62  Indonesia                                                       ",
		"63  Philippines                                                     ",
		"64  New Zealand/Pitcairn Islands                                    ",
		"65  Singapore                                                       ",
		"66  Thailand                                                        ",
		"670  East Timor                                                     ",
		"672  Norfolk Island/Antarctica                                      ",

		"673  Brunei                                                         ",
		"674  Nauru                                                          ",

		"675  Papua New Guinea                                               ",
		"676  Tonga                                                          ",
		"677  Solomon Islands                                                ",
		"678  Vanuatu                                                        ",

		"679  Fiji                                                           ",

		"680  Palau                                                          ",

		"681  Wallis and Futuna                                              ",
		"682  Cook Islands                                                   ",
		"683  Niue                                                           ",
		"685  Samoa                                                          ",
		"686  Kiribati                                                       ",
		"687  New Caledonia                                                  ",
		"688  Tuvalu                                                         ",
		"689  French Polynesia                                               ",
		"690  Tokelau                                                        ",
		"691  Micronesia                                                     ",
		"692  Marshall Islands                                               ",
		"7  Russia                                                           ",

		"808  Wake Island                                                    ",
		"81  Japan                                                           ",

		"82  South Korea                                                     ",

		"84  Vietnam                                                         ",
		"850  North Korea  ",
		"852  Hong Kong   ",
		"853  Macau                                                          ",
		"855  Cambodia                                                       ",
		"856  Laos                                                           ",
		"86  China  ",
		"880  Bangladesh                                                     ",
		"886  Taiwan                                                         ",
		"90  Turkey                                                          ",

		"91  India                                                           ",
		"92  Pakistan                                                        ",
		"93  Afghanistan                                                     ",
		"94  Sri Lanka                                                       ",
		"95  Burma (Myanmar)                                                 ",
		"960  Maldives                                                       ",
		"961  Lebanon                                                        ",
		"962  Jordan                                                         ",
		"963  Syria                                                          ",
		"964  Iraq                                                           ",
		"965  Kuwait                                                         ",
		"966  Saudi Arabia                                                   ",
		"967  Yemen                                                          ",
		"968  Oman     ",
		"970  Gaza Strip    ",
		"971  United Arab Emirates     ",
		"972  Israel                                                         ",
		"973  Bahrain                                                        ",
		"974  Qatar     ",
		"975  Bhutan                                                         ",
		"976  Mongolia      ",
		"977  Nepal    ",
		"98  Iran         ",
		"992  Tajikistan ",
		"993  Turkmenistan     ",

		"994  Azerbaijan   ",
		"995  Georgia                                                        ",
		"996  Kyrgyzstan                                                     ",
		"998  Uzbekistan                                                     "


	};

/**
 * Proxy from the onStart binding. It is set in connection.onServiceConnected and cleared in
 * onStop, and the registration receiver passes it to AccountListUtils to work out the account
 * status.
 */
private ISipService service;

/** 
 *  Rebuilds the settings list when the registration state of an account changes
 */
private BroadcastReceiver registrationStateReceiver_mainprefs_change = new BroadcastReceiver() {

	// Runs only while the activity is resumed, because onResume registers it and onPause
	// unregisters it. It rebuilds the whole row list and installs a fresh adapter. Then it
	// compares the account's status label with the resource strings for registered and inactive,
	// and on a match it asks the adapter to redraw.
	@Override
	public void onReceive(Context context, Intent intent) {
	Log.d(THIS_FILE, " registrationStateReceiver_mainprefs_change ");		
	// An intent with no acc_id extra gives -1, and the whole rebuild is skipped. For example, a
	// broadcast that carries only other extras leaves the current list untouched.
	long accountId = intent.getLongExtra("acc_id",-1); 
	Log.d(THIS_FILE, "accountId  " + accountId);
	if(accountId!=-1){
		// Clears the old adapter before the new list replaces it. The rows that follow are added
		// in the same order and under the same conditions as in onCreate, so the screen looks the
		// same after the rebuild.
		if(adapter!=null) adapter.clear();
			List<PrefGroup> prefs_list = new ArrayList<PrefGroup>();
			prefs_list.add(new PrefGroup(R.string.sipnumber, R.string.acct_unregistered, R.drawable.register_not,
					new Intent(MainPrefs.this, callback.class)));
			prefs_list.add(new PrefGroup(R.string.advancesetting, R.string.filters_desc,
					R.drawable.ic_prefs_media, new Intent(MainPrefs.this, advancesettingui.class)));
			String getCountry = Locale.getDefault().getCountry();
			String getLanguage = Locale.getDefault().getLanguage();
			// Language tag passed in the payment address. The default is ENG. With the zh
			// language, HK or TW gives ZHT and CN gives ZHS. Any other zh country, or any other
			// language, keeps ENG. For example, zh with SG gives ENG.
			String system_use_lan="ENG";
			if( (getLanguage!=null) && getLanguage.equalsIgnoreCase("zh") )
			{
				if( (getCountry!=null) && getCountry.equalsIgnoreCase("HK") )
					system_use_lan="ZHT";
				if( (getCountry!=null) && getCountry.equalsIgnoreCase("TW") )
					system_use_lan="ZHT";
				if( (getCountry!=null) && getCountry.equalsIgnoreCase("CN") )
					system_use_lan="ZHS";
			}
			String Username="";
			// Empty default, so with no stored username the phone parameter in the address below
			// is empty.
			Username = cfprefProviderWrapper.getPreferenceStringValue("username","");
			
			String Url_str = 
					new String("https://www.voip-provider.example/apppayment?phone="+Username+"&lang="+system_use_lan);
			Uri uri = Uri.parse(Url_str);
			Intent it2 = new Intent(Intent.ACTION_VIEW, uri);
			// it2 is replaced here by an explicit intent for the callingcard screen, so that is
			// what the calling-card row launches.
			it2 = new Intent(MainPrefs.this, callingcard.class);
			prefs_list.add(new PrefGroup(R.string.calllingcard_name, R.string.filters_desc,
					R.drawable.ic_prefs_filter, it2));
			// A support_hihi of 0 adds the purchase row. A value of 1 adds the service-agreement
			// row after the login row instead. Any other value adds neither row.
			if(SipHome.support_hihi==0){
				prefs_list.add(new PrefGroup(R.string.purchasecallcredit, R.string.filters_desc,
						R.drawable.register_icon,
						new Intent(MainPrefs.this, Purchase.class)));
			}
			prefs_list.add(new PrefGroup(R.string.register_sip_name, R.string.filters_desc,R.drawable.register_icon,
					new Intent(MainPrefs.this, login.class)));
			if(SipHome.support_hihi==1){
				prefs_list.add(new PrefGroup(R.string.Service_Agreement_setting, R.string.filters_desc,R.drawable.register_icon,
						new Intent(MainPrefs.this, supprorthttp.class)));
			}
		
			// A new adapter renders the rebuilt rows. The item click listener set on the ListView
			// in onCreate stays in place and reads the adapter field, so it sees these new rows.
			adapter = new PrefGroupAdapter(MainPrefs.this, prefs_list);
			m_listview.setAdapter(adapter);
			
			m_listview.setOnCreateContextMenuListener(MainPrefs.this);
		// Looks up the account for the broadcast id. When the lookup returns null, the list has
		// still been rebuilt, but no status check is made.
		SipProfile dbaccount = GetPhoneBook.GetAccount(accountId);
		if(dbaccount!=null){
			if(dbaccount!=null){
				// The status label is compared with localized resource strings, so a match depends
				// on the device language matching the strings AccountListUtils returns. A
				// registered or an inactive label triggers notifyDataSetChanged, which reruns
				// getView and so calls updatelist for the account row.
				AccountListUtils.AccountStatusDisplay accountStatusDisplay = AccountListUtils.getAccountDisplay(context, service, dbaccount.id);
				String AccStusregistered =  context.getResources().getString(R.string.acct_registered);
				if(accountStatusDisplay.statusLabel.equals(AccStusregistered))
				{
					adapter.notifyDataSetChanged();
				}
				String AccStusInactive =  context.getResources().getString(R.string.acct_inactive);
				if(accountStatusDisplay.statusLabel.equals(AccStusInactive))
				{
					adapter.notifyDataSetChanged();
				}
				// Logging only; it records each field of the computed status display.
				Log.d(THIS_FILE, "registrationStateReceiver_mainprefs_change statusLabel:" + accountStatusDisplay.statusLabel);
				Log.d(THIS_FILE, "registrationStateReceiver_mainprefs_change statusColor:" + accountStatusDisplay.statusColor);
				Log.d(THIS_FILE, "registrationStateReceiver_mainprefs_change checkBoxIndicator:" + accountStatusDisplay.checkBoxIndicator);
				Log.d(THIS_FILE, "registrationStateReceiver_mainprefs_change getStatusText  " + accountStatusDisplay.statusText);
				Log.d(THIS_FILE, "registrationStateReceiver_mainprefs_change getStatusCode  " + accountStatusDisplay.statusCode);
			}
		}
		
		
	}
	}
};
/**
* Service connection object to bind to sip service
*/
private ServiceConnection connection = new ServiceConnection() {

	// Stores the proxy used by the registration receiver. This binding uses BIND_AUTO_CREATE in
	// onStart and is released in onStop.
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		// Service is now connected
		service = ISipService.Stub.asInterface(arg1);
	}

	// Leaves service as it is. onStop is the place that clears it.
	public void onServiceDisconnected(ComponentName arg0) {
		// Service is now disconnected

	}

};

/**
 * One settings row: the text, the icon resource and the intent launched when the row is tapped.
 * Rows are told apart only by comparing their title with resource strings, both in getView and in
 * the item click listener, so two rows with the same title would get the same handling.
 */
class PrefGroup{
public String title;
public String summary;
public Intent intent;
public int icon;
/**
 * Takes text that is already resolved. The rows built in this class all use the resource-id
 * constructor below instead.
 */
public PrefGroup(String title, String summary, int icon, Intent intent) {
	super();
	this.title = title;
	this.summary = summary;
	this.icon = icon;
	this.intent = intent;
}
/**
 * Resolves the title and summary through the enclosing activity's getString. That is why this is
 * an inner class and why instances are created only once the activity has its resources, as in
 * onCreate.
 */
public PrefGroup(int title_res, int summary_res, int icon, Intent intent) {
	super();
	this.title = getString(title_res);
	this.summary = getString(summary_res);
	this.icon = icon;
	this.intent = intent;
}
}
/**
 * Array adapter that inflates icon_preference_screen for each row and styles it according to which
 * title the row carries.
 */
class PrefGroupAdapter extends ArrayAdapter<PrefGroup> {

/**
 * Passes the layout to ArrayAdapter, but getView below inflates the layout itself, so
 * ArrayAdapter's default text binding is never used.
 */
public PrefGroupAdapter(Context context, List<PrefGroup> objects) {
	super(context, R.layout.icon_preference_screen, objects);
	this.context = context;
}

/**
 * Plain delegation to ArrayAdapter.getItem.
 */
@Override
public PrefGroup getItem(int position) {

	return super.getItem(position);
}

/**
 * Stored context. getView gets its inflater from the enclosing activity instead.
 */
Context context;

/**
 * Recycles convertView when the list supplies one. Only the outer background, the summary
 * visibility and the clickable flag are reset for every row. The title-specific branches also
 * change the inner layout background, the layout params, the icon visibility and the title
 * styling.
 */
@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	View v = convertView;
	android.widget.LinearLayout.LayoutParams params;
	if (v == null) {
		// Inflates with attachToRoot false, so the ListView can add the row itself, as AdapterView
		// requires.
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.icon_preference_screen, parent,false);
	}
	v.setBackgroundColor(Color.rgb(255, 255, 255));
	Log.d(THIS_FILE, "getView  ....position:" + position + " convertView:" +  convertView);
	// Reads the item through the outer adapter field, so that field must be the adapter currently
	// set on the list.
	PrefGroup pref_gp = adapter.getItem(position);
	ImageView icon_view = (ImageView) v.findViewById(R.id.icon);
	TextView title_view = (TextView) v.findViewById(android.R.id.title);
	TextView gohomein = (TextView) v.findViewById(R.id.gohomein);
	TextView summary_view = (TextView) v.findViewById(android.R.id.summary);

	icon_view.setImageResource(pref_gp.icon);
	title_view.setText(pref_gp.title);
	summary_view.setText(pref_gp.summary);
	summary_view.setVisibility(View.GONE);
	// A row that stays non-clickable lets the ListView deliver taps to its item click listener.
	// The rows made clickable below handle taps on the row themselves and do not reach
	// onItemClick.
	v.setClickable(false);
	
	// Header-style row: dark grey strip, with the icon and the summary hidden.
	String sipaccountleble =  getResources().getString(R.string.sipaccountleble);
	if (pref_gp.title.equals(sipaccountleble)) {
		v.setClickable(true);
		Log.d(THIS_FILE, "getView  ....sipaccountleble:" + sipaccountleble);
		LinearLayout getiteam =((LinearLayout) v.findViewById(R.id.setting_list_id));
		getiteam.setBackgroundColor(0xff696969);
		title_view.setFocusable(true);
		icon_view.setVisibility(View.GONE);
		summary_view.setVisibility(View.GONE);
	}
	// Section-title row: centred, white, bold-looking 26 sp text on a dark background, with no
	// icon and no summary.
	String phonesetting =  getResources().getString(R.string.phonesetting);
	if (pref_gp.title.equals(phonesetting)) {
		v.setClickable(true);
		Log.d(THIS_FILE, "getView  ....phonesetting:" + phonesetting);
		LinearLayout getiteam =((LinearLayout) v.findViewById(R.id.setting_list_id));
		getiteam.setBackgroundColor(Color.rgb(52, 52, 52));
		
		title_view.setGravity(Gravity.CENTER);
		title_view.getPaint().setFakeBoldText(true); 
		title_view.setTextColor(Color.WHITE);
		title_view.setTextSize(26);
		title_view.setFocusable(true);
		icon_view.setVisibility(View.GONE);
		summary_view.setVisibility(View.GONE);
	}
	// Account row, matched by the sipnumber title. updatelist then replaces the title with the
	// stored username, and the icon becomes the active or inactive toggle.
	String strtitle =  getResources().getString(R.string.sipnumber);
	if (pref_gp.title.equals(strtitle)) {
		
		// INVISIBLE hides the view but still reserves its space, so the row keeps its layout.
		gohomein.setVisibility(View.INVISIBLE);
		// Full width, wrap height and zero top and bottom margins are applied to the inner
		// container that holds the setting_txt background.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		  params.bottomMargin = 0;
		  params.topMargin =0;
		LinearLayout getiteam =((LinearLayout) v.findViewById(R.id.setting_list_id));
		getiteam.setBackgroundResource(R.drawable.setting_txt);
		getiteam.setLayoutParams(params);
		summary_view.setVisibility(View.VISIBLE);
		v.setClickable(true);
		Log.d(THIS_FILE, "getView  ....strtitle:" + strtitle);
		// Each bind of this row opens the database, looks up the account and closes the database
		// again, so scrolling or calling notifyDataSetChanged repeats that query.
		updatelist(v);
		icon_view.setVisibility(View.VISIBLE);
		icon_view.setFocusable(true);
		// Returning false lets the touch go on to the click listener below, so pressing still
		// produces a click.
		icon_view.setOnTouchListener(new android.view.View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				default:
					break;
				}
				return false;
			}
		});
		
		// toggles the account between active and inactive, at most once every 800 ms
		final View row = v;
		// Does nothing while support_hihi is 1. Otherwise clicks closer than 800 ms apart are
		// dropped. For example, if pressdown is 10000 and a click comes at 10500, the gap is 500,
		// so the click is ignored. A click at 10900 has a gap of 900, so it is accepted and
		// pressdown becomes the current time.
		icon_view.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View arg0) {
				if(SipHome.support_hihi==1){
					}
				else{
				long pressupnow=System.currentTimeMillis();
				if((pressupnow-pressdown)>=800)
				{
					pressdown=System.currentTimeMillis();
					// Opens the account database. An SQLException is logged and ends the click
					// without any change.
					DBAdapter database = new DBAdapter(MainPrefs.this);
					try{
						database.open();
						if(database==null) return;
					}catch (SQLException e) {
						Log.e(THIS_FILE, "database SQLException  ....:" + e.getMessage());
						return;
					}
					// Starting value only. It is replaced when the loop below finds the matching
					// account, and the method returns before using it if none matches.
					SipProfile dbaccount = database.getAccount(-1);
					Log.d(THIS_FILE, "imagbtn_status.setOnClickListener username :" +cfprefProviderWrapper.getPreferenceStringValue("username","none") );
					boolean isActive = false;
					String pres_share = cfprefProviderWrapper.getPreferenceStringValue("username","none");
					int havedbaccont=-1;
					if(pres_share!="none") {
						// Matches stored accounts by comparing their username with getChatLogin,
						// not with the username preference, and the first match wins.
						List<SipProfile> accountsList = database.getListAccounts();
						for(SipProfile accounttmp : accountsList) {
							if (accounttmp.username.equals(cfprefProviderWrapper.getChatLogin()))
							{
								Log.d(THIS_FILE, "pres_share username :" + pres_share);
								Log.d(THIS_FILE, "db username :" + accounttmp.username);
								dbaccount=accounttmp;
								havedbaccont=1;
								break;
							}
						}
						// No matching account means nothing can be toggled, so the database is
						// closed and the click ends.
						if(havedbaccont<=0){
							database.close();
							return;
						}
						int accountid = dbaccount.id;
						// The new state is the opposite of the stored one. For example, an account
						// stored as active leads to setAccountActive(id, false).
						isActive = dbaccount.active ? false : true;
						
						// Flips only an in-memory copy. The change that is written to the database
						// is the setAccountActive call below.
						SipProfile dataAcc = database.getAccount(accountid);
				 		dataAcc.active = !dataAcc.active;
					 
					 	database.setAccountActive(accountid, isActive);
				 		database.close();
				 		updatelist(row); // the row's icon and summary show the new state
				 		
					}else{
						database.close();
						return;
					}
					// These logs read dbaccount, which was loaded before the toggle, so they show
					// the old active value next to the new isActive.
					Log.d(THIS_FILE, " imagbtn_status account id: " + dbaccount.id);
					Log.d(THIS_FILE, " imagbtn_status account display_name: " + dbaccount.display_name);
					Log.d(THIS_FILE, " imagbtn_status account active: " + dbaccount.active);
					Log.d(THIS_FILE, " imagbtn_status  isActive: " + isActive);
				}
				}	
			}
		});
	}

	return v;
}
}
/**
 * Fills the account row: the title becomes the stored username, and the icon and summary show
 * whether the matching database account is active. The account is the first one whose username
 * equals getChatLogin. It always returns 0. If the database cannot be opened, it returns right
 * away and leaves the icon and summary as they were.
 */
public int updatelist(View v) {
	 
	
	Log.e(THIS_FILE, "updatelist  ....: " + v);
	String getUserName="";
	ImageView icon_view = (ImageView) v.findViewById(R.id.icon);
	TextView title_view = (TextView) v.findViewById(android.R.id.title);
	TextView summary_view = (TextView) v.findViewById(android.R.id.summary);
	Log.d(THIS_FILE, "getView passowrd :" +cfprefProviderWrapper.getPreferenceStringValue("username","none"));
	// Falls back to "none" when no username is stored.
	getUserName=cfprefProviderWrapper.getPreferenceStringValue("username","none");
	if(getUserName!="none") title_view.setText(getUserName);
	int havedbaccont=-1;
	DBAdapter database = new DBAdapter(MainPrefs.this);
	try
	{database.open();}
	catch(SQLException sqliteException)
	{
		Log.e(THIS_FILE, "database SQLException  ....:" + sqliteException.getMessage());
		return 0;
	}
	// Used when no stored account matches. In that case this fresh profile's active flag decides
	// which branch below runs.
	SipProfile dbaccount = new SipProfile();
	if(getUserName!="none"){
		List<SipProfile> accountsList = database.getListAccounts();
		for(SipProfile accounttmp : accountsList) {
			if (accounttmp.username.equals(cfprefProviderWrapper.getChatLogin()))
			{
				Log.d(THIS_FILE, "pres_share username :" + getUserName);
				Log.d(THIS_FILE, "db username :" + accounttmp.username);
				dbaccount=accounttmp;
				havedbaccont=1;
				break;
			}
		}
	}
	// Closed before any view is updated, so no cursor or connection stays open while the row is
	// styled.
	database.close();
	
	// Any profile that is not active shows the unregistered icon and text. An active profile shows
	// the registered icon and text.
	if((havedbaccont==0)||(!dbaccount.active))
	{
		icon_view.setImageResource(R.drawable.register_not);
		summary_view.setText(R.string.acct_unregistered);
	}
	else
	{
	
		if(dbaccount.active)
		{
			icon_view.setImageResource(R.drawable.icon50);
			summary_view.setText(R.string.acct_registered);
		}	
	}
		
	return 0;
}
	
/**
 * Handles only result code 18 from the login screen. For that result it replaces every stored
 * account with one built from the returned extras, saves the credentials to both preference stores
 * and activates the new account. Then it shows the welcome dialog for the current mode and
 * broadcasts a disconnect/registered status. Every other request code or result code is ignored.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if(requestCode==119){ // result of the login screen
		// The -1 id passed to getAccount gives the base profile whose fields are overwritten
		// below.
		int accountid=-1;
		SipProfile dbaccount = new SipProfile();
		switch(resultCode){
			case 18:
			// If the database cannot be opened, a toast asks the user to try again and nothing is
			// changed.
			DBAdapter database = new DBAdapter(MainPrefs.this);
			try
			{database.open();}
			catch(SQLException sqliteException)
			{
				Toast.makeText(MainPrefs.this, "Sqlite SQLException,please try again.", Toast.LENGTH_LONG).show();
				Log.e(THIS_FILE, "database SQLException  ....:" + sqliteException.getMessage());
				break;}
			List<SipProfile> accountsList = database.getListAccounts();
			// Assumes the login screen returns its extras whenever it reports result 18.
			Bundle b = data.getExtras();
			String SuserName = b.getString("username"); 
			String Spassword = b.getString("password");
			String sipproxy = b.getString("sipproxyipaddr");
			String PIN = b.getString("PIN");
			String countrycode = b.getString("countrycode");
			String sipproxy1 = b.getString("sipproxyipaddr1");
			String sipproxy2 = b.getString("sipproxyipaddr2");
			dbaccount = database.getAccount(accountid); 
			// Missing extras become empty strings, so the SIP addresses and preference values
			// built below never contain the text "null".
			if(SuserName==null) SuserName="";
			if(Spassword==null) Spassword="";
			if(sipproxy==null) sipproxy="";
			if(sipproxy1==null) sipproxy1="";
			if(sipproxy2==null) sipproxy2="";
			if(PIN==null) PIN="";
			if(countrycode==null) countrycode="";
			// Deletes every stored account, so after this login only the account inserted below
			// exists.
			for(SipProfile accounttmp : accountsList) {
				database.deleteAccount(accounttmp);
				Log.d( THIS_FILE,"onActivityResult SuserName :" + SuserName + " username:" + accounttmp.username );
			}
			Log.d( THIS_FILE,"onActivityResult PIN :" + PIN );
			Log.d( THIS_FILE,"onActivityResult SuserName :" + SuserName );
			Log.d( THIS_FILE,"onActivityResult Spassword :***" );
			Log.d( THIS_FILE,"onActivityResult sipproxy :" + sipproxy );
			Log.d( THIS_FILE,"onActivityResult sipproxy1 :" + sipproxy1 );
			Log.d( THIS_FILE,"onActivityResult sipproxy2 :" + sipproxy2 );
			Log.d( THIS_FILE,"onActivityResult countrycode :" + countrycode );
			dbaccount.display_name=SuserName;
			// Builds the address from the encoded username and the proxy. For example, username
			// 12345 with proxy host H gives "<sip:12345@H>". This value is overwritten again once
			// the call prefix is applied.
			dbaccount.acc_id = "<sip:" + Uri.encode(SuserName).trim() + "@" + sipproxy+">";
			dbaccount.reg_uri= "sip:" + sipproxy;
			dbaccount.reg_uri= "sip:" + sipproxy;
			// There is one proxy, the registrar itself. When support_hihi is 1 it becomes the
			// registrar with ";transport=tls" appended.
			dbaccount.proxies = new String[] { dbaccount.reg_uri };
			if(SipHome.support_hihi==1)
			dbaccount.proxies = new String[] { dbaccount.reg_uri+";transport=tls" };
			// Fixed account settings: wildcard realm, Digest scheme, the password stored as plain
			// data with datatype 0, transport 3 and the BASIC wizard.
			dbaccount.realm = "*";
			dbaccount.username=SuserName;
			dbaccount.data=Spassword;
			dbaccount.scheme = "Digest";
			dbaccount.datatype = 0;
			dbaccount.transport = 3;
			dbaccount.wizard = "BASIC";
			
			// Saved before the call prefix is added, so the stored sipAccount and display_name
			// hold the bare username.
			prefsWrapper.setPreferenceStringValue("sipAccount",dbaccount.username);
			prefsWrapper.setPreferenceStringValue("password",dbaccount.data);
			prefsWrapper.setPreferenceStringValue("display_name",dbaccount.username);
			prefsWrapper.setPreferenceStringValue("server",sipproxy);
			
			cfprefProviderWrapper.setPreferenceStringValue("sipAccount",dbaccount.username);
			cfprefProviderWrapper.setPreferenceStringValue("password",dbaccount.data);
			cfprefProviderWrapper.setPreferenceStringValue("display_name",dbaccount.username);
			cfprefProviderWrapper.setPreferenceStringValue("server",sipproxy);
			// PIN is stored as username:PIN, for example "12345:678901", and PINnumber holds the
			// bare PIN. hidepin goes back to "0", the same key that the welcome dialog's checkbox
			// sets.
			cfprefProviderWrapper.setPreferenceStringValue("PIN",dbaccount.username+":"+PIN);
			cfprefProviderWrapper.setPreferenceStringValue("countrycode",countrycode);
			
			cfprefProviderWrapper.setPreferenceStringValue("PINnumber", PIN);
			cfprefProviderWrapper.setPreferenceStringValue("hidepin", "0");
			String callprefix = cfprefProviderWrapper.getPreferenceStringValue("callprefix","");
			// Only the database account carries the call prefix. For example, prefix "00" and user
			// 12345 give username and display name "0012345" and acc_id "<sip:0012345@H>".
			dbaccount.username=callprefix+dbaccount.username;
			dbaccount.display_name=callprefix+dbaccount.display_name;
			dbaccount.acc_id = "<sip:" + Uri.encode(callprefix+SuserName).trim() + "@" + sipproxy+">";
			
			// insertAccount returns a long, which is narrowed to the int id used by updateAccount
			// and setAccountActive.
			dbaccount.id=(int) database.insertAccount(dbaccount);
			
 			GetPhoneBook.updateAccount(dbaccount);
 			// Both branches activate the new account. Only when support_hihi is 1 is the
 			// re-register broadcast also sent.
 			if(SipHome.support_hihi==1)
 			{
 				Intent publishIntent = new Intent("com.LorreTix.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
 				database.setAccountActive(dbaccount.id, true);
 				sendBroadcast(publishIntent);
 			}else
 			{
 				database.setAccountActive(dbaccount.id, true);
 			}
 			
 			
			database.close();
			
			Proc_Connect_xmpp_Thread.CheckLiveRunnable checklive = Proc_Connect_xmpp_Thread.checklive;
			// Modes other than 1 always show the login success dialog. Mode 1 shows the welcome
			// dialog only when the PIN is longer than 5 characters. For example, "123456" shows it
			// and "12345" shows nothing.
			if(SipHome.support_hihi!=1)
			{
				CustomDialoglogin cd = new CustomDialoglogin(this);
			 cd.show();
			}else
			{
				if(PIN.length()>5)
				{
					hihiwelcomDialog cd = new hihiwelcomDialog(MainPrefs.this,PIN);
					Window window = cd.getWindow();
					window.setWindowAnimations(R.style.updowntylelogin);
					cd.show();
				}
			}
			
			// Only when the chat handle exists and chat support is 1: the new prefixed username
			// and the password go into xmppsetting before setUnregister is called.
			if(Proc_Connect_xmpp_Thread.Xmppsetting_handle != null && SipHome.support_chat==1){//to unregister
				xmppsetting.username=dbaccount.username;
				xmppsetting.password=dbaccount.data;
				Proc_Connect_xmpp_Thread.Xmppsetting_handle.setUnregister();
				Runnable mOverviewUpdater = new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}
			// Sent after every successful login, with registered set to "1". The welcome dialog's
			// OK button sends the same action with registered set to "2".
			Intent regStateChangedIntent = new Intent("com.LorreTix.service.ACTION_SIP_CALL_DISCONNECT_STATUS");
			regStateChangedIntent.putExtra("calldisconnect", "1");
			regStateChangedIntent.putExtra("registered", "1");
			sendBroadcast(regStateChangedIntent);
 			try {
					 Thread.sleep(1);
					 } catch (InterruptedException e) {
						 e.printStackTrace();
					}
			
				break;
		}
		
	}
}

/**
 * Sets up the screen, binds the HTTP data service and builds the rows, then connects the item
 * click handling and binds and starts SipService. The wrappers must exist before the rows are
 * built, because the username is read from cfprefProviderWrapper while building them.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.settingui);
	// A parent exists when this activity is embedded in a host activity. contextToBindTo then
	// points at that host, which onBackPressed relies on.
	if(getParent() != null) {
		contextToBindTo = getParent();
	}
	// Bound early so that referral requests from row taps can reach the service. Until
	// onServiceConnected sets the Messenger, sendMessageToService drops requests without any
	// notice.
	doBindhttpgetService();
	prefsWrapper = new PreferencesWrapper(this);
	cfprefProviderWrapper = new PreferencesProviderWrapper(this);
	List<PrefGroup> prefs_list = new ArrayList<PrefGroup>();
	prefs_list.add(new PrefGroup(R.string.sipnumber, R.string.acct_unregistered, R.drawable.register_not,
			new Intent(this, callback.class)));
	prefs_list.add(new PrefGroup(R.string.advancesetting, R.string.filters_desc,
			R.drawable.ic_prefs_media, new Intent(this, advancesettingui.class)));
	String getCountry = Locale.getDefault().getCountry();
	String getLanguage = Locale.getDefault().getLanguage();
	String system_use_lan="ENG";
	if( (getLanguage!=null) && getLanguage.equalsIgnoreCase("zh") )
	{
		if( (getCountry!=null) && getCountry.equalsIgnoreCase("HK") )
			system_use_lan="ZHT";
		if( (getCountry!=null) && getCountry.equalsIgnoreCase("TW") )
			system_use_lan="ZHT";
		if( (getCountry!=null) && getCountry.equalsIgnoreCase("CN") )
			system_use_lan="ZHS";
	}
	String Username = cfprefProviderWrapper.getPreferenceStringValue("username","");
	String Url_str = "https://www.voip-provider.example/apppayment?phone="+Username+"&lang="+system_use_lan;
	Uri uri = Uri.parse(Url_str);
	new Intent(Intent.ACTION_VIEW, uri);
	// The calling-card row launches the callingcard screen directly through this explicit intent.
	Intent it = new Intent(this, callingcard.class);
	prefs_list.add(new PrefGroup(R.string.calllingcard_name, R.string.filters_desc,
			R.drawable.ic_prefs_filter, it));
	if(SipHome.support_hihi==0){
		prefs_list.add(new PrefGroup(R.string.purchasecallcredit, R.string.filters_desc,
				R.drawable.register_icon,
				new Intent(this, Purchase.class)));
	}
	prefs_list.add(new PrefGroup(R.string.register_sip_name, R.string.filters_desc,R.drawable.register_icon,
			new Intent(this, login.class)));
	if(SipHome.support_hihi==1){
		prefs_list.add(new PrefGroup(R.string.Service_Agreement_setting, R.string.filters_desc,R.drawable.register_icon,
				new Intent(this, supprorthttp.class)));
	}
	adapter = new PrefGroupAdapter(this, prefs_list);
	m_listview = (ListView) findViewById(R.id.setting_list);
	m_listview.setAdapter(adapter);
	m_listview.setOnCreateContextMenuListener(this);
	// Taps on the account row are ignored here, since that row handles its own icon. The
	// referral-program row sends request 81. The login row is launched for a result with request
	// code 119, which onActivityResult handles. Any other row just starts its intent.
	m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PrefGroup pref_gp = adapter.getItem(position);
			if(!pref_gp.title.equals(getString(R.string.sipnumber)))
			{
				if(pref_gp.title.equals(getString(R.string.REFERRALPROGRAM)))
				{
					Log.d(THIS_FILE, "imagbtn_status.setOnClickListener username :" +cfprefProviderWrapper.getPreferenceStringValue("username","") );
					String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username","");
					// For request 81, slot 0 holds the service address resource, slot 1 the
					// username and slot 3 the device's ANDROID_ID. Slots 2 and 4 stay null.
					String [] getarr = new String[5];
					getarr[0] = getResources().getString(R.string.httpurl_str_othe);
					getarr[1] = getUserName;
					String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
					getarr[3] = android_id;
					Log.d(THIS_FILE, "login_hihi_reqpwd login");
					sendMessageToService(81, getarr);
				}else if(pref_gp.title.equals(getString(R.string.register_sip_name)))
				{
					startActivityForResult(pref_gp.intent, 119);
				}else
				{
					startActivity(pref_gp.intent);
				}
			}
		}
	});
	// Binding without BIND_AUTO_CREATE connects only once the service exists, which the
	// startService call right after ensures. Any exception from either call is swallowed.
	Intent serviceIntent = new Intent(this, SipService.class);
	try {
		bindService(serviceIntent, restartServiceConnection, 0);
		startService(serviceIntent);
	} catch (Exception e) {
	}
}

/**
 * Pairs with onResume. The catch covers an unregister when the receiver was never registered, for
 * example if registration failed.
 */
@Override
protected void onPause() {
	super.onPause();
	try {
		unregisterReceiver(registrationStateReceiver_mainprefs_change);
	} catch (Exception e) {
		Log.e(THIS_FILE, "Not possible to unregister ", e);
	}
}

/**
 * Listens for registration changes only while the screen is in the foreground, so the list is
 * rebuilt only while the user can see it.
 */
@Override
protected void onResume() {
	super.onResume();
	registerReceiver(registrationStateReceiver_mainprefs_change,
			new IntentFilter("com.LorreTix.service.REGISTRATION_CHANGED"));
}

/**
 * BIND_AUTO_CREATE creates SipService if needed. This binding lasts until onStop and feeds the
 * status lookup in the registration receiver.
 */
@Override
protected void onStart() {
	super.onStart();
	bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE);
}

@Override
protected void onStop() {
	// Unbinding errors are ignored, and service is always cleared so the receiver cannot use a
	// proxy from an earlier binding.
	super.onStop();
	try {
		unbindService(connection);
	} catch (Exception e) {
	}
	service = null;
}

@Override
public void onDestroy() {
	// Order on teardown: release the HTTP service first, then ask SipService for a threaded
	// restart through the onCreate binding, and finally drop that binding.
	super.onDestroy();
	// This sends MSG_UNREGISTER_CLIENT to the HTTP service when it is connected, unbinds it and
	// clears the bound flag.
	doUnbindhttpgetService();
	if(sipService != null) {
		try {
			sipService.askThreadedRestart();
		} catch (RemoteException e) {
			Log.e(THIS_FILE, "Impossible to restart sip", e);
		}
	}
	sipService = null;
	// The connection field is set when the activity is constructed, so this unbind is always
	// attempted, and its errors are ignored.
	if(restartServiceConnection != null) {
		try {
			unbindService(restartServiceConnection);
		} catch (Exception e) {
		}
	}
}

/**
 * No change to the menu before it is shown; this calls the base implementation.
 */
@Override  
public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
}  

/**
 * Adds no items of its own; only the base menu is created.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {	
	return super.onCreateOptionsMenu(menu);
}


/**
 * MENU_RESET_VIEW resets defaults through prefsWrapper only. Values held in cfprefProviderWrapper
 * are not touched. Other ids go to the base class.
 */
@Override  
 public boolean onOptionsItemSelected(MenuItem item) {
	boolean result = true;  
     switch(item.getItemId()) {  
	case MENU_RESET_VIEW:
	 	prefsWrapper.resetAllDefaultValues();
		break;
	default:
		result = super.onOptionsItemSelected(item);
		break;
     }  
     return result;  
 } 

/**
 * Time in milliseconds of the last back press that showed the toast. It starts at 0, so the first
 * press always shows the toast.
 */
long frist_press	=	0;
/**
 * Back is always consumed here and never passed to super.onKeyDown. For example, with frist_press
 * at 0, a press at 5000 shows the toast and records 5000. A press at 6500 (gap 1500) broadcasts
 * the close action. A press at 7600 (gap 2600) shows the toast again, because the close branch
 * does not update frist_press. Other keys use the default handling.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean result = true;
	if(keyCode==KeyEvent.KEYCODE_BACK)
	{
		// a second back press within 2 seconds closes the sip stack
		if(System.currentTimeMillis() - frist_press > 2000)  
        {  
            frist_press	= System.currentTimeMillis();  
            Toast.makeText(this, R.string.press_back_key, Toast.LENGTH_SHORT).show();  
        }  
        else
        {  
        	 Intent it2;
        	 it2 = new Intent("com.LorreTix.phone.ACTION_CLOSE_SIP_STACK");
				sendBroadcast(it2);
        }  
	}else
	{
		result = super.onKeyDown(keyCode, event);
	}
	
	return result;
}

@Override
public void onBackPressed() {
	// Inside SipHome, the back action is forwarded to the host, and the service intent SipHome
	// keeps is stopped and cleared. Run on its own, the screen just finishes.
	if(contextToBindTo != null && (contextToBindTo instanceof SipHome)) {
    	((SipHome)contextToBindTo).onBackPressed();
    	if(SipHome.serviceIntent!=null)
        this.stopService(SipHome.serviceIntent);
    	SipHome.serviceIntent=null;
    } else {
    	finish();
    }
}

/**
 * Exit confirmation dialog built from localized strings. Cancel dismisses it. OK broadcasts the
 * close-stack action but leaves the dialog to be closed by whatever that broadcast triggers.
 */
private void showCustomMessage(String pTitle, Context content) {
	final Dialog lDialog = new Dialog(content, android.R.style.Theme_Translucent_NoTitleBar);
	// The window feature must be requested before setContentView, as the platform requires.
	lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	lDialog.setContentView(R.layout.r_okcanceldialogview);
	String Alert_string = content.getResources().getString(R.string.Alert_string);
	String getok = content.getResources().getString(R.string.ok_btn);
	String getcancel = content.getResources().getString(R.string.cancel_btn);
	String message1 = content.getResources().getString(R.string.exit_string);
	((TextView) lDialog.findViewById(R.id.dialog_title)).setText(Alert_string);
	((TextView) lDialog.findViewById(R.id.dialog_message)).setText(message1);
	((Button) lDialog.findViewById(R.id.ok)).setText(getok);
	((Button) lDialog.findViewById(R.id.cancel)).setText(getcancel);
	((Button) lDialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			lDialog.dismiss();
		}
	});
	((Button) lDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it2 = new Intent("com.LorreTix.phone.ACTION_CLOSE_SIP_STACK");
			sendBroadcast(it2);
			Log.e(THIS_FILE, "setOnClickListener ACTION_CLOSE_SIP_STACK close ");
		}
	});
	lDialog.show();
}

/**
 * Confirms a successful login by appending the stored username to the success text. Its OK button
 * only dismisses the dialog.
 */
public class CustomDialoglogin extends Dialog {

Context ctx;

public CustomDialoglogin(Context context) 
{
 super(context);
 ctx=context;
}

@Override
protected void onCreate(Bundle savedInstanceState)
{
 super.onCreate(savedInstanceState);
 // Requested before setContentView, as the platform requires for window features.
 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
 setContentView(R.layout.logindialog);

 
 TextView text_login_show=(TextView) findViewById(R.id.text_login_show);
 text_login_show.setText(R.string.loginstringsucc);
 String Username="";
 // Shows "none" when no username is stored.
 Username = cfprefProviderWrapper.getPreferenceStringValue("username","none");
 text_login_show.append(Username);
 Button button_login_ok=(Button) findViewById(R.id.button_login_ok);

 button_login_ok.setOnClickListener(new View.OnClickListener() 
 {
  @Override
  public void onClick(View arg0) 
  {
      Intent intent1=new Intent();
      intent1.setClass(MainPrefs.this,Dialer.class);
     
      CustomDialoglogin.this.dismiss();
  }
 });
}

}

/**
 * Asks for the referrer PIN and a country dialing code, then sends them as request 80 to the HTTP
 * data service. It is opened by the handler once request 81 succeeds.
 */
public class PinReferrerDialog extends Dialog implements android.view.View.OnClickListener
{
	 Context context =null;
	  public PinReferrerDialog(Context context){
	    super(context);
	    this.context = context;
	   }

	  @Override
	  protected void onCreate(Bundle savedInstanceState)
	  {
	   super.onCreate(savedInstanceState);
	   this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   setContentView(R.layout.pinreferrer);
	    Window window = getWindow();
	 	WindowManager.LayoutParams lp = window.getAttributes();
       
        Button  login_hihi_send=	(Button) findViewById(R.id.login_hihi_send);
        Button  login_hihi_cancel	=	(Button) findViewById(R.id.login_hihi_cancel);
        login_hihi_send.setOnClickListener(this);
        login_hihi_cancel.setOnClickListener(this);
        EditText  login_enter_pwd	=	(EditText) findViewById(R.id.login_enter_pwd);
        TextView  login_read_comment	=	(TextView) findViewById(R.id.login_read_comment);
        login_read_comment.setText(R.string.PLEASEREFERREALPIN);
        login_enter_pwd.setHint(R.string.REFERREALPIN);
       Log.d(THIS_FILE, " getHeight:--" + getWindowManager().getDefaultDisplay().getHeight() );
	    Log.d(THIS_FILE, " getWidth:--" + getWindowManager().getDefaultDisplay().getWidth() );
	    // The width is 95 percent of the display width. For example, a 720 px wide display gives
	    // 684 after the int cast. The height wraps its content.
	    lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.95); // 宽度为屏幕宽度的95%
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

	   Log.d(THIS_FILE, " height:--" + lp.height + " width:" + lp.width );
	    getWindow().setAttributes(lp);
	    
	    // The use_lang resource picks the suggestion list, and any value other than the two
	    // Chinese ones falls back to English. The chosen static array is trimmed in place first,
	    // removing the padding so the dropdown shows clean entries.
	    String GetLag = getResources().getString(R.string.use_lang);
	    ArrayAdapter<String> adapter;
	    if( GetLag.equalsIgnoreCase("english") )
	    {
	    	for(int i = 0; i< COUNTRIES_EN.length  ; i++){
	    		COUNTRIES_EN[i] = COUNTRIES_EN[i].trim();
	    	}
	    	
	    	
	    adapter = new ArrayAdapter<String>(
	            MainPrefs.this,
	            R.layout.auto_textview_list_item,
	            COUNTRIES_EN);
	    }else if( GetLag.equalsIgnoreCase("chinese-t") )
	    {
	    	for(int i = 0; i< COUNTRIES_CH_T.length ; i++){
	    	COUNTRIES_CH_T[i] = COUNTRIES_CH_T[i].trim();
	    	}
	    	
	    	
		    adapter = new ArrayAdapter<String>(
		            MainPrefs.this,
		            R.layout.auto_textview_list_item,
		            COUNTRIES_CH_T);
	    }else if( GetLag.equalsIgnoreCase("chinese-s") )
	    {
	    	for(int i = 0; i< COUNTRIES_CH_S.length  ; i++){
	    	COUNTRIES_CH_S[i] = COUNTRIES_CH_S[i].trim();
	    	}
	    	
	    	
	    adapter = new ArrayAdapter<String>(
	            MainPrefs.this,
	            R.layout.auto_textview_list_item,
	            COUNTRIES_CH_S);
	    }else
	    {
	    	for(int i = 0; i< COUNTRIES_EN.length  ; i++){
	    		COUNTRIES_EN[i] = COUNTRIES_EN[i].trim();
	    	}
	    	
	    adapter = new ArrayAdapter<String>(
	            MainPrefs.this,
	            R.layout.auto_textview_list_item,
	            COUNTRIES_EN);	
	    }
	    AutoCompleteTextView  edittext_entry_countrycode	=	(AutoCompleteTextView) findViewById(R.id.edittext_entry_countrycode);
	    edittext_entry_countrycode.setAdapter(adapter);
	    // A tap on the field goes to onClick, which opens the dropdown straight away instead of
	    // waiting for typed text.
	    edittext_entry_countrycode.setOnClickListener(this);
	  }

	@Override
	public void onClick(View v) {
		int view_id = v.getId();
		switch (view_id)
		 {
		   // Send requires a stored username. Without one it shows a toast and keeps the dialog
		   // open. Otherwise it builds the request and dismisses the dialog, even when the PIN
		   // field is empty and nothing is sent.
		   case R.id.login_hihi_send:
		   {
			   String username = cfprefProviderWrapper.getPreferenceStringValue("username","");
			   if(username.length()<=0){
				   	Toast.makeText(getApplicationContext(),"no use register",Toast.LENGTH_LONG).show();
			   		break;
			   }
			   
			   String [] getarr = new String[5];
			   EditText login_enter_pwd	=	(EditText) findViewById(R.id.login_enter_pwd);
			   AutoCompleteTextView  edittext_entry_countrycode	=	(AutoCompleteTextView) findViewById(R.id.edittext_entry_countrycode);
	           String entry_country_number_of_name	=	edittext_entry_countrycode.getText().toString().trim();
	           
	           // keep only the dialing code in front of the country name
	           int splitIndex = entry_country_number_of_name.indexOf(" ");
	           String entry_country_number = entry_country_number_of_name;
	           // The split only happens when a space appears after the first character. For
	           // example, "86   China" (a trimmed entry) gives "86", while typed text such as
	           // "852" with no space is kept whole.
	           if(splitIndex>0){
	        	   entry_country_number = entry_country_number_of_name.substring(0,splitIndex);
	           }
	           getarr[0] = getResources().getString(R.string.httpurl_str_othe);
			   // Slot 2 holds the dialing code directly followed by the entered PIN. For example,
			   // "86" and "123456" give "86123456". Slots 0, 1 and 3 are filled as for request 81.
			   getarr[2] = entry_country_number+login_enter_pwd.getText().toString();
			   getarr[1] = username;
		       String android_id = Settings.Secure.getString(MainPrefs.this.getContentResolver(),Settings.Secure.ANDROID_ID); 
		       getarr[3] = android_id;
	           Log.d( THIS_FILE,"Dialer_done mapping calling card" );
		   	   // Request 80 goes out only when a PIN was typed.
		   	   if(login_enter_pwd.length()>0)sendMessageToService(80, getarr);  
		   	   dismiss();
		   	   break;
		   }
		   case R.id.login_hihi_cancel:
		   {
			   dismiss();
			   break;
		   }
		   // A tap on the country field shows every suggestion, even before any text is typed.
		   case R.id.edittext_entry_countrycode:
		   {
		       AutoCompleteTextView view = (AutoCompleteTextView) v;
		       	  view.showDropDown();
		             break;
		   }
		   // Any other clicked view closes the dialog.
		   default:
		   {
			   dismiss();
		   }
        }
	}

}
	
/**
 * Maps a referral error code from the HTTP service to a localized message. Codes 046 and 011 give
 * the same text. Any code not listed, "000" included, gives an empty string. Each check compares
 * the whole code, so for example "004" gives the PIN-not-found message and "4" gives "".
 */
String GetErrString(String errcode)
{
	String errMsg="";
	
	if(errcode.equals("003"))
	{
		errMsg=getResources().getString(R.string.REFCHK_NOTREGISTER);
	}
	if(errcode.equals("004"))
	{
		errMsg=getResources().getString(R.string.REFCHK_PINNOTFOUND);
	}
	if(errcode.equals("046"))
	{
		errMsg=getResources().getString(R.string.REFERR_REFBEFORE);
	}
	if(errcode.equals("047"))
	{
		errMsg=getResources().getString(R.string.REFCHK_REFBEFORE);
	}
	if(errcode.equals("006"))
	{
		errMsg=getResources().getString(R.string.REFERR_INDVALIDCREDIT);
	}
	if(errcode.equals("007"))
	{
		errMsg=getResources().getString(R.string.REFERR_REFNOTFOUND);
	}
	if(errcode.equals("008"))
	{
		errMsg=getResources().getString(R.string.REFERR_NOTPROMOTION);
	}
	if(errcode.equals("009"))
	{
		errMsg=getResources().getString(R.string.REFERR_REFNOTSUBSCRIBED);
	}
	if(errcode.equals("010"))
	{
		errMsg=getResources().getString(R.string.REFERR_REFMAXCREDIT);
	}
	if(errcode.equals("011"))
	{
		errMsg=getResources().getString(R.string.REFERR_REFBEFORE);
	}
	if(errcode.equals("012"))
	{
		errMsg=getResources().getString(R.string.REFERR_PINEQUAL);
	}
	if(errcode.equals("013"))
	{
		errMsg=getResources().getString(R.string.REFERR_EQUAL);
	}
	if(errcode.equals("014"))
	{
		errMsg=getResources().getString(R.string.REFERR_ReferNOTFOUND);
	}
	if(errcode.equals("015"))
	{
		errMsg=getResources().getString(R.string.REFERR_PINNeq);
	}
	if(errcode.equals("016"))
	{
		errMsg=getResources().getString(R.string.REFERR_PINNOTACTIVE);
	}
	if(errcode.equals("017"))
	{
		errMsg=getResources().getString(R.string.REFERR_PINEXPIRED);
	}
	if(errcode.equals("018"))
	{
		errMsg=getResources().getString(R.string.REFERR_REFEXPIRED);
	}
	if(errcode.equals("019"))
	{
		errMsg=getResources().getString(R.string.REFERR_PINTRANSFERED);
	}
	if(errcode.equals("020"))
	{
		errMsg=getResources().getString(R.string.REFERR_REFTRANSFERED);
	}
	if(errcode.equals("021"))
	{
		errMsg=getResources().getString(R.string.REFERR_PINSUSPEND);
	}
	if(errcode.equals("022"))
	{
		errMsg=getResources().getString(R.string.REFERR_REFSUSPEND);
	}
	if(errcode.equals("023"))
	{
		errMsg=getResources().getString(R.string.REFERR_MPINTNOTFOUND);
	}
	if(errcode.equals("024"))
	{
		errMsg=getResources().getString(R.string.REFERR_MREFNOTFOUND);
	}
	if(errcode.equals("025"))
	{
		errMsg=getResources().getString(R.string.REFERR_PINBALZERO);
	}
	if(errcode.equals("026"))
	{
		errMsg=getResources().getString(R.string.REFERR_REFBALZERO);
	}
	if(errcode.equals("027"))
	{
		errMsg=getResources().getString(R.string.REFERR_REFLOCK);
	}
	if(errcode.equals("028"))
	{
		errMsg=getResources().getString(R.string.REFERR_PINLOCK);
	}
	if(errcode.equals("100"))
	{
		errMsg=getResources().getString(R.string.REFERR_UNKNOWN);
	}
	
	return errMsg;
}

/**
 * The result of bindService. Both sending and unbinding check it first, so requests are never sent
 * to a service that was not bound.
 */
boolean mhttpgetIsBound = false;
/**
 * Passed as replyTo in every message sent to the HTTP service, so replies are handed to
 * handleMessage on the thread that created this handler, the activity's main thread.
 */
final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
/**
 * Processes replies with code MSG_SET_STRING_VALUE and passes everything else to the base Handler.
 * It reads requestid and errorcode from the reply bundle and assumes both are present. Only
 * request ids "80" and "81" lead to a dialog; other ids are only logged.
 */
class httpClientHandler_dailer extends Handler {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SET_STRING_VALUE: {
                // Logs every field of the reply bundle, with the password masked.
                Log.d(THIS_FILE, "testhttp getresult result    Balance $" +  msg.getData().getString("balance") +  "  Charge $"+msg.getData().getString("charge") + 
                		"  requestid-"+msg.getData().getString("requestid") + "  Min.Rate-"+msg.getData().getString("rate") + "  AreaName-"+msg.getData().getString("areacode") + 
                		"  MaxTalkTime-"+msg.getData().getString("min") + 
                		"  ErrorCode-"+msg.getData().getString("errorcode") + "  password-***" + 
                		"  NewAccount-"+msg.getData().getString("newAccount") + "  Requested Pin-"+msg.getData().getString("pin") );
                
                String ErrorCode = msg.getData().getString("errorcode");
                Log.d(THIS_FILE, "handleMessage result ErrorCode :" + ErrorCode);
                String requestid = msg.getData().getString("requestid");
         		// Reply to the referrer PIN submission: "000" shows the localized success text,
         		// and any other code shows its mapped message, in the same error dialog style.
         		if(requestid.equals("80"))
        	    {
                	// result of sending the referral pin
                	 if(ErrorCode.equals("000"))
                     {
                		 	ErrorCode = getResources().getString(R.string.REFERRERSUC);
                		 	
                			Log.d(THIS_FILE, "handleMessage result is ErrorCode:" + ErrorCode );
                			LoginErrorshowDialog cd = new LoginErrorshowDialog(MainPrefs.this,ErrorCode,11022);
                			Window window = cd.getWindow();
                			window.setWindowAnimations(R.style.updowntylelogin);
                			cd.show();
                     }else
                     {
                   	  
                    		ErrorCode = GetErrString(ErrorCode);
                    		Log.d(THIS_FILE, "handleMessage result is ErrorCode:" + ErrorCode );
                			LoginErrorshowDialog cd = new LoginErrorshowDialog(MainPrefs.this,ErrorCode,11022);
                			Window window = cd.getWindow();
                			window.setWindowAnimations(R.style.updowntylelogin);
                			cd.show();
                			
                   	 	Log.d(THIS_FILE, "can not register callingcard!" );
                     }
        	    }else
        	    if(requestid.equals("81"))
        	    {
        	    	// referral program check: on success ask for the referrer pin
        	    	 if(ErrorCode.equals("000"))
                     {
        	    		 	Log.d(THIS_FILE, "handleMessage result is ok");
        	    		 	PinReferrerDialog cd = new PinReferrerDialog(MainPrefs.this);
        	    		 	cd.setCanceledOnTouchOutside(false);
        	    		 	Window window = cd.getWindow();
        	    		 	window.setWindowAnimations(R.style.updowntylelogin);
        	    		 	cd.show();
                     }else // error dialog
                     {
                    		ErrorCode = GetErrString(ErrorCode);
                    		Log.d(THIS_FILE, "handleMessage result is ErrorCode:" + ErrorCode );
                			LoginErrorshowDialog cd = new LoginErrorshowDialog(MainPrefs.this,ErrorCode,11022);
                			Window window = cd.getWindow();
                			window.setWindowAnimations(R.style.updowntylelogin);
                			cd.show();
                			
                   	 	Log.d(THIS_FILE, "can not register callingcard!" );
                     }
        	    	
        	    }
                break;
            }
            default:
                super.handleMessage(msg);            
        }
    }
}

/**
 * Null until the HTTP service connects, and reset to null when the connection drops.
 * sendMessageToService and doUnbindhttpgetService skip sending while it is null.
 */
Messenger mService_callingcard_dailer = null;
    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service.  We are communicating with the
            // service using a Messenger, so here we get a client-side
            // representation of that from the raw IBinder object.
            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
            // Wraps the binder so requests can be sent. It then registers this client, giving the
            // reply Messenger and a ModuleName of THIS_FILE. A failure while registering is
            // ignored.
            mService_callingcard_dailer = new Messenger(service);
            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
            try {
                Message msg = Message.obtain(null,
                        MSG_REGISTER_CLIENT);
                msg.replyTo = httpdailerMessenger;
                Bundle b = new Bundle();
                b.putString("ModuleName", THIS_FILE);
                msg.setData(b);
                mService_callingcard_dailer.send(msg);
            } catch (RemoteException e) {
            }
            
        }

        // Clearing the Messenger makes later requests drop silently until the service connects
        // again.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService_callingcard_dailer = null;
        }
    };
    
    void doBindhttpgetService() {
        // Establish a connection with the service.  We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won't be
        // supporting component replacement by other applications).
    	Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class" );
        // The service is bound through the application context, so doUnbindhttpgetService must
        // unbind through that same context, which it does.
        mhttpgetIsBound = getApplicationContext().bindService(new Intent(MainPrefs.this, 
        		httpgetdataserver.class), mConnection_callingcard_http, 
                Context.BIND_AUTO_CREATE);
        Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound=" + mhttpgetIsBound);
    }

    /**
     * This sends MSG_UNREGISTER_CLIENT when the messenger exists, unbinds the service through the
     * application context and clears the bound flag.
     */
    void doUnbindhttpgetService() {
    	Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class" );
        // Does nothing if the bind never succeeded. Otherwise it unregisters the reply Messenger
        // when the service is connected, then unbinds through the application context.
        if (mhttpgetIsBound) {
            // If we have received the service, and hence registered with it,
            // then now is the time to unregister.
            if (mService_callingcard_dailer != null) {
                try {
                    Message msg = Message.obtain(null,
                            MSG_UNREGISTER_CLIENT);
                    msg.replyTo = httpdailerMessenger;
                    mService_callingcard_dailer.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service
                    // has crashed.
                }
            }
            getApplicationContext().unbindService(mConnection_callingcard_http);
            mhttpgetIsBound = false;
        }
    }
    
	/**
	 * Sends one request with what set to MSG_SET_INT_VALUE, arg1 set to the request id (80 or 81
	 * here) and obj set to the String array. The request is dropped without notice when the
	 * service is not bound, not yet connected, or throws a RemoteException, so the user sees no
	 * reply dialog in those cases.
	 */
	private void sendMessageToService(int ndigit, String [] value_send ) 
	{
	    if (mhttpgetIsBound) {
	        if (mService_callingcard_dailer != null) {
	            try {
	            	Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class" );
	                Message msg = Message.obtain(null, MSG_SET_INT_VALUE, ndigit, 0, value_send);
	                msg.replyTo = httpdailerMessenger;
	                mService_callingcard_dailer.send(msg);
	            } catch (RemoteException e) {
	            }
	        }
	    }
	    return;
	}
	

    /**
     * Welcome dialog shown with the new pin after login
     */
    public class hihiwelcomDialog extends Dialog implements android.view.View.OnClickListener
    {
    	 /**
    	  * The context passed in, used to look up the two welcome text resources.
    	  */
    	 Context context =null;
    	 /**
    	  * PIN shown in the welcome text. The OK button checks the stored PINnumber preference
    	  * instead of this value.
    	  */
    	 String Pin = "";
    	  /**
    	   * Takes the PIN from the login result so the message can show it.
    	   */
    	  public hihiwelcomDialog(Context context,String Pin){
    	    super(context);
    	    this.context = context;
    	    this.Pin = Pin;
    	   }

    	  @Override
    	  protected void onCreate(Bundle savedInstanceState)
    	  {
    	   super.onCreate(savedInstanceState);
    	   this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	   setContentView(R.layout.showwelcomhihi);
    	    Window window = getWindow();
    	 	WindowManager.LayoutParams lp = window.getAttributes();
        	Button  wel_hihi_ok	=	(Button) findViewById(R.id.wel_hihi_ok);
            wel_hihi_ok.setOnClickListener(this);
            TextView  welcom_msg_show	=	(TextView) findViewById(R.id.welcom_msg_show);
            // The message is the first resource text, then the PIN, then the second resource text,
            // joined with no separator.
            welcom_msg_show.setText(context.getResources().getString(R.string.hihi_welcomtext1)+Pin+context.getResources().getString(R.string.hihi_welcomtext2));
            CheckBox  isshowagain	=	(CheckBox) findViewById(R.id.isshowagain);
           Log.d(THIS_FILE, " getHeight:--" + getWindowManager().getDefaultDisplay().getHeight() );
    	    Log.d(THIS_FILE, " getWidth:--" + getWindowManager().getDefaultDisplay().getWidth() );
    	    // The dialog spans 95 percent of the display width and wraps its height, like the PIN
    	    // referrer dialog.
    	    lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.95); // 宽度为屏幕宽度的95%
    	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

    	   Log.d(THIS_FILE, " height:--" + lp.height + " width:" + lp.width );
    	    getWindow().setAttributes(lp);
    	    // Keeps hidepin in step with the checkbox: "1" when checked, "0" when cleared. The
    	    // login flow resets it to "0" before this dialog is shown.
    	    isshowagain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

    			@Override
    			public void onCheckedChanged(CompoundButton buttonView,
    					boolean isChecked) {
    				if(isChecked)
    					{
    					cfprefProviderWrapper.setPreferenceStringValue("hidepin", "1");
    					}
    				else
    				{
    					cfprefProviderWrapper.setPreferenceStringValue("hidepin", "0");
    				}
    				
    			}
    				
    		});
    		

    	  }

    	@Override
    	public void onClick(View v) {
    		int view_id = v.getId();
    		switch (view_id)
    		 {
    		   // OK broadcasts the disconnect status with registered set to "2", but only when the
    		   // stored PINnumber is longer than 5 characters. For example, "123456" sends it and
    		   // "12345" does not. The dialog is dismissed either way.
    		   case R.id.wel_hihi_ok:
    		   {
    			   
    			   String strusernamedb = cfprefProviderWrapper.getPreferenceStringValue("username","none");
    			   
    			   String PINnumber = cfprefProviderWrapper.getPreferenceStringValue("PINnumber","");
    			   
    			   Log.d( THIS_FILE,"PINnumber:" + PINnumber + " strusernamedb:"+ strusernamedb);
    			   if(PINnumber!=null&&PINnumber.length()>5)
	     			{
	     			Intent regStateChangedIntent = new Intent("com.LorreTix.service.ACTION_SIP_CALL_DISCONNECT_STATUS");
	     			regStateChangedIntent.putExtra("calldisconnect", "1");
	     			regStateChangedIntent.putExtra("registered", "2");
	     			sendBroadcast(regStateChangedIntent);
	     			}
    			   dismiss();
    			   break;
    		   }
    		   
    		   // Any other clicked view just closes the dialog.
    		   default:
    		   {
    			   dismiss();
    		   }
            }
    	} 
    }

}

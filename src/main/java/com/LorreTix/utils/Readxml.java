/*
 * Turns server replies into string-keyed maps. XML replies are walked event by event with an
 * Android pull parser, JSON replies are read with org.json, and one input stream is handed to a
 * SAX parser with a separate handler. Every method except readXMLMsgID900 stores its results in
 * the single instance map readmap and returns that same object, or null. readmap is never cleared,
 * so keys from earlier calls on one instance stay visible until a later call overwrites them. The
 * XML methods print and swallow parse errors, while the JSON methods let JSONException reach the
 * caller. Repeated child elements are gathered into nested maps that sit under one key of readmap.
 */
package com.LorreTix.utils;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps no parsing state besides readmap. One instance used for several replies therefore merges
 * their results, and a reply that must be read on its own needs a new instance. Each public method
 * takes the raw reply text, or a stream for readXMLMsgID900, and picks the elements or fields it
 * knows by name.
 */
public class Readxml {
	/**
	 * Tag passed to every Log call in the class, so all its log lines can be filtered together.
	 */
	private final static String THIS_FILE = "httpgetdataserver";

	StringBuffer sbstring = new StringBuffer();
	/**
	 * Shared result map that every parse method except readXMLMsgID900 fills and returns. Values
	 * are either Strings copied from the reply or nested HashMaps built from repeated elements. A
	 * null key can appear when an element lacks the attribute used as a key, because HashMap
	 * accepts one null key. A later null key replaces an earlier one.
	 */
	HashMap<String, Object> readmap = new HashMap<String, Object>();

	/**
	 * Reads a configuration reply. Each recognised text-only element is copied into readmap under
	 * a fixed key. Every ActiveMenuItem element becomes a small map of its four attributes,
	 * collected in ActiveMenu_list, and the whole list is stored under "ActiveMenu" only when at
	 * least one item was seen. Null input returns null. Any other input returns readmap, even when
	 * the XML is broken, because failures are caught below.
	 */
	public HashMap<String, Object> readXMLMsgID3(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {
			// Local to the call, so menu items read by earlier calls on this instance never mix
			// into this reply's list.
			HashMap<String, Object> ActiveMenu_list = new HashMap<String, Object>();

			ActiveMenu_list.clear();
			String xmlResult = sbstringin.toString();
			// getBytes uses the platform default charset, which on Android is UTF-8. That matches
			// the encoding declared to the parser in setInput, so non-ASCII text survives the
			// round trip from String to bytes and back.
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				// Before the first next(), the event is START_DOCUMENT, so the first pass through
				// the switch does nothing and the first real element is handled on the second
				// pass.
				int eventType = parser.getEventType();

               // Worked example: with three ActiveMenuItem elements, count goes 1→2 (key
               // ActiveMenu2)→3→4 (ActiveMenu4)→5→6 (ActiveMenu6)→7. Because the items sit in a
               // HashMap, callers that need document order must sort by the number in the key.
               int count = 1;
				// Runs until END_DOCUMENT. Any exception thrown inside jumps straight to the
				// catch, so readmap keeps whatever entries were stored before the failure.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:

						String name = parser.getName();
						// Message is tested in its own if, outside the chain below, so its
						// message_type attribute is stored and the chain still runs for the same
						// name without matching. getAttributeValue returns null when the attribute
						// is missing, and that null is stored as the value.
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						// nextText returns the element's text and leaves the parser on the
						// matching END_TAG, so the next() at the bottom of the loop moves past it.
						// An empty element yields "". An element that holds child elements makes
						// nextText throw, which ends the whole parse. The tag matches in any
						// letter case, but the key is the lowercase "errorcode".
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						} else if (name.equalsIgnoreCase("SIPPRI")) {
							readmap.put("SIPPRI", parser.nextText());
						} else if (name.equalsIgnoreCase("SIPSEC")) {
							readmap.put("SIPSEC", parser.nextText());

						} else if (name.equalsIgnoreCase("SIPPORT")) {
							readmap.put("SIPPORT", parser.nextText());

						} else if (name.equalsIgnoreCase("SIPRTP")) {
							readmap.put("SIPRTP", parser.nextText());

						} else if (name.equalsIgnoreCase("INFSPRI")) {
							readmap.put("INFSPRI", parser.nextText());

						} else if (name.equalsIgnoreCase("INFSSEC")) {
							readmap.put("INFSSEC", parser.nextText());

						} else if (name.equalsIgnoreCase("XMPPPRI")) {
							readmap.put("XMPPPRI", parser.nextText());

						} else if (name.equalsIgnoreCase("XMPPSEC")) {
							readmap.put("XMPPSEC", parser.nextText());

						} else if (name.equalsIgnoreCase("XMPPPORT")) {
							readmap.put("XMPPPORT", parser.nextText());

						} else if (name.equalsIgnoreCase("FTTUP")) {
							readmap.put("FTTUP", parser.nextText());

						} else if (name.equalsIgnoreCase("OPTIONSREG")) {
							readmap.put("OPTIONSREG", parser.nextText());

						} else if (name.equalsIgnoreCase("OPTIONSCALL")) {
							readmap.put("OPTIONSCALL", parser.nextText());

						} else if (name.equalsIgnoreCase("SIPREG")) {
							readmap.put("SIPREG", parser.nextText());

						} else if (name.equalsIgnoreCase("CONFERENCE")) {
							readmap.put("CONFERENCE", parser.nextText());

						} else if (name.equalsIgnoreCase("RECORDING")) {
							readmap.put("RECORDING", parser.nextText());

						} else if (name.equalsIgnoreCase("EmailAuthroized")) {
							readmap.put("EmailAuthroized", parser.nextText());

						} else if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("ErrorCode", parser.nextText());

						} else if (name.equalsIgnoreCase("MobileExtensionLink")) {
							readmap.put("MobileExtensionLink", parser.nextText());

						} else if (name.equalsIgnoreCase("PBXLink")) {
							readmap.put("PBXLink", parser.nextText());

						} else if (name.equalsIgnoreCase("GroupInstructionLink")) {
							readmap.put("GroupInstructionLink", parser.nextText());

						} else if (name.equalsIgnoreCase("AndroidOpenLog")) {
							readmap.put("AndroidOpenLog", parser.nextText());

						} else if (name.equalsIgnoreCase("TopCallMeowLink")) {
							readmap.put("TopCallMeowLink", parser.nextText());

						} else if (name.equalsIgnoreCase("TopMeowMainPage")) {
							readmap.put("TopMeowMainPage", parser.nextText());

						} else if (name.equalsIgnoreCase("TopCallNewsRSS")) {
							readmap.put("TopCallNewsRSS", parser.nextText());

						} else if (name.equalsIgnoreCase("TopMeowActiveIcon")) {
							readmap.put("TopMeowActiveIcon", parser.nextText());

						} else if (name.equalsIgnoreCase("TopMeowNonActiveIcon")) {
							readmap.put("TopMeowNonActiveIcon", parser.nextText());

						} else if (name.equalsIgnoreCase("TopMeowTitle")) {
							readmap.put("TopMeowTitle", parser.nextText());

						} else if (name.equalsIgnoreCase("QALink")) {
							readmap.put("QALink", parser.nextText());

						} else if (name.equalsIgnoreCase("ActiveMenuItem")) {
							// A fresh map per item keeps items from sharing state. Any of the four
							// attributes that is missing is stored as a null value rather than
							// left out.
							HashMap<String, Object> ActiveMenu = new HashMap<String, Object>();
							String Title = parser.getAttributeValue(null,
									"Title");
							String MenuWebURL = parser.getAttributeValue(null,
									"MenuWebURL");
							String MenuLogo = parser.getAttributeValue(null,
									"MenuLogo");
							String NeedSSO = parser.getAttributeValue(null,
									"NeedSSO");

							ActiveMenu.put("Title", Title);
							ActiveMenu.put("MenuWebURL", MenuWebURL);
							ActiveMenu.put("MenuLogo", MenuLogo);
							ActiveMenu.put("NeedSSO", NeedSSO);
							// keys advance by two per item: ActiveMenu2, ActiveMenu4, ...
							count++;
							// The key is built from count after its first increment, which is how
							// the even numbers arise.
							ActiveMenu_list.put("ActiveMenu" + count,
									ActiveMenu);
							count++;
							// Logs the whole attribute map of each item under the THIS_FILE tag,
							// including any null values.
							Log.d(THIS_FILE, "ActiveMenu Title :" + ActiveMenu);
						}

						break;
					// End tags leave readmap unchanged. Only START_TAG events store anything, so
					// nested structure is flattened by element name alone.
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}

						break;
					}
					// next() reports TEXT, whitespace and other event types as well. The switch
					// has no case for them, so they pass through untouched until the next tag.
					eventType = parser.next();
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();

			}
			// Sits after the catch, so menu items collected before a parse failure are still
			// published under "ActiveMenu".
			if (ActiveMenu_list.size() > 0) {

				readmap.put("ActiveMenu", ActiveMenu_list);

			}

			return readmap;
		}
	}

	/**
	 * Reads an IVR language reply. EnableIVR text is copied. Each ErrorMessage stores its message
	 * attribute straight into readmap under the value of its lang attribute. Each Language element
	 * maps its langcode attribute to its lang attribute in a local map, which is published under
	 * "IVRLANG" when it is not empty. Example: <Language langcode="2" lang="B"/> ends up as
	 * IVRLANG {"2": "B"}.
	 */
	public HashMap<String, Object> readXMLMsgID1(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			// Built anew on each call, so languages from an earlier reply on the same instance
			// never appear in this reply's IVRLANG map.
			HashMap<String, Object> IVRLANG_all_body = new HashMap<String, Object>();

			IVRLANG_all_body.clear();
			String xmlResult = sbstringin.toString();

			InputStream inStream = new ByteArrayInputStream(xmlResult

			.getBytes());

			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {

				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {

					case XmlPullParser.START_DOCUMENT:

						break;

					case XmlPullParser.START_TAG:

						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}

						// ErrorCode is its own if, so after nextText the chain below still
						// compares the same name, matches nothing, and the text is read only once.
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());

						}
						if (name.equalsIgnoreCase("EnableIVR")) {

							readmap.put("EnableIVR", parser.nextText());

						} else if (name.equalsIgnoreCase("ErrorMessage")) {

							String message = parser.getAttributeValue(null,

									"message");

							String lang = parser.getAttributeValue(null, "lang");

							// Messages are keyed by their language value. Two ErrorMessage
							// elements with the same lang keep the later one, and an element
							// without lang stores under the null key.
							readmap.put(lang, message);

						} else if (name.equalsIgnoreCase("Language")) {

							String langcode = parser.getAttributeValue(null,

									"langcode");

							String lang = parser.getAttributeValue(null, "lang");

							// A repeated langcode replaces the earlier lang. A Language element
							// without langcode uses the null key of this inner map.
							IVRLANG_all_body.put(langcode, lang);

						}

						break;

					case XmlPullParser.END_TAG:

						String name2 = parser.getName();

						if (name2.equalsIgnoreCase("Message")) {
						}

						break;

					}

					eventType = parser.next();

				}

				inStream.close(); // 关闭输入流

			} catch (Exception e) {

				e.printStackTrace();

			}

			// Placed after the catch, so languages read before a parse failure are still
			// published.
			if ((null != IVRLANG_all_body) && IVRLANG_all_body.size() > 0) {

				readmap.put("IVRLANG", IVRLANG_all_body);

			}

			return readmap;
		}
	}

	/**
	 * Parses a stream with a SAX parser and RssHandler, and returns the map that the handler
	 * built. Unlike every other method here, it neither reads nor writes readmap. It also turns
	 * any failure into an unchecked RuntimeException instead of printing it, so callers must be
	 * ready to catch that. A null stream returns null.
	 */
	public HashMap<String, Object> readXMLMsgID900(InputStream is) {
		if (null == is) {
			return null;
		} else {

			// Factory settings apply only to parsers created after they are set, so namespace
			// awareness has to be switched on before newSAXParser is called.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// RssHandler matches element names by localName, which SAX fills only then.
			factory.setNamespaceAware(true);

			SAXParser parser;

			HashMap<String, Object> messages;

			try {

				// newSAXParser throws ParserConfigurationException or SAXException when the
				// factory cannot honour its settings. Both end up in the catch below.
				parser = factory.newSAXParser();
				
				RssHandler handler = new RssHandler();

				// parse reads the whole stream and drives the handler's callbacks in document
				// order before it returns. Malformed XML surfaces as SAXException.
				parser.parse(is, handler);

				// Read only after parse has finished, so the handler has seen the complete
				// document.
				messages = handler.getMessages();

			} catch (Exception e) {

				// Wrapping keeps the original exception as the cause, so the SAX or I/O error
				// stays visible in the caller's stack trace.
				throw new RuntimeException(e);

			}
			return messages;
		}

	}

	/**
	 * Reads a group detail reply using two separate if/else chains. The first covers Message,
	 * ErrorCode and the core group fields. The second covers RSSLink, the XMPP account, the phone
	 * number and localized messages. Only one branch stores for any tag, because a name that
	 * matches in the first chain matches nothing in the second. Nothing nested is built, so every
	 * value is a String.
	 */
	public HashMap<String, Object> readXMLMsgID36(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();

			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {

				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {

					case XmlPullParser.START_DOCUMENT:

						break;

					case XmlPullParser.START_TAG:

						String name = parser.getName();
						// Here Message is part of the chain, so a Message tag ends the first
						// chain, unlike the separate if used in readXMLMsgID3.
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						} else if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						} else if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						} else if (name.equalsIgnoreCase("NeedDisplayPBX")) {
							readmap.put("NeedDisplayPBX", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupMessage")) {
							readmap.put("GroupMessage", parser.nextText());
						}
						// Starts a second chain, so this test runs for every start tag, including
						// those already handled above.
						if (name.equalsIgnoreCase("RSSLink")) {
							readmap.put("RSSLink", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupXMPPAccount")) {
							readmap.put("GroupXMPPAccount", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupPhoneNo")) {
							readmap.put("GroupPhoneNo", parser.nextText());
						} else if (name.equalsIgnoreCase("ErrorMessage")) {

							String message = parser.getAttributeValue(null,
									"message");

							String lang = parser.getAttributeValue(null, "lang");

							// ErrorMessage and ShowMessage both store under the lang value. If
							// both appear for the same language, the element later in the document
							// wins.
							readmap.put(lang, message);

						} else if (name.equalsIgnoreCase("ShowMessage")) {

							String message = parser.getAttributeValue(null,
									"message");

							String lang = parser.getAttributeValue(null, "lang");

							// ShowMessage is handled exactly like ErrorMessage, so callers cannot
							// tell afterwards which element supplied a language's text.
							readmap.put(lang, message);
						}

						break;

					case XmlPullParser.END_TAG:

						String name2 = parser.getName();

						if (name2.equalsIgnoreCase("Message")) {
						}

						break;

					}

					eventType = parser.next();

				}

				inStream.close(); // 关闭输入流

			} catch (Exception e) {

				e.printStackTrace();

			}

			return readmap;
		}
	}

	/**
	 * Reads an account reply. Each field is checked in its own if, so the order of the checks does
	 * not matter and each tag fills at most one key. ErrorMessage is reached only through the else
	 * of the ServiceSupportLink test, which is fine because the names differ. Values are Strings
	 * copied from element text.
	 */
	public HashMap<String, Object> readXMLMsgID2(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();

			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {

				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {

					case XmlPullParser.START_DOCUMENT:

						break;

					case XmlPullParser.START_TAG:
						String name = parser.getName();

						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						// Every field test below runs for each start tag. Adding a field means
						// adding one more independent if, with no effect on the others.
						if (name.equalsIgnoreCase("PhoneNo")) {
							readmap.put("PhoneNo", parser.nextText());
						}
						if (name.equalsIgnoreCase("Password")) {
							readmap.put("Password", parser.nextText());
						}
						if (name.equalsIgnoreCase("OperatorCode")) {
							readmap.put("OperatorCode", parser.nextText());
						}
						if (name.equalsIgnoreCase("OperatorName")) {
							readmap.put("OperatorName", parser.nextText());
						}

						if (name.equalsIgnoreCase("PhotoLink")) {
							readmap.put("PhotoLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("inAppPriceID")) {
							readmap.put("inAppPriceID", parser.nextText());
						}
						if (name.equalsIgnoreCase("prefix")) {
							readmap.put("prefix", parser.nextText());
						}
						if (name.equalsIgnoreCase("CSnumber")) {
							readmap.put("CSnumber", parser.nextText());
						}

						if (name.equalsIgnoreCase("DescriptionLink")) {
							readmap.put("DescriptionLink", parser.nextText());
						}
						// Both the DescriptionLink and DerscriptionLink tag names fill the key
						// "DescriptionLink". If both appear, the later one in the document wins.
						if (name.equalsIgnoreCase("DerscriptionLink")) {
							readmap.put("DescriptionLink", parser.nextText());
						}
						// The ErrorMessage branch hangs off this if, so it is tested only when the
						// tag is not ServiceSupportLink.
						if (name.equalsIgnoreCase("ServiceSupportLink")) {
							readmap.put("ServiceSupportLink", parser.nextText());
						} else if (name.equalsIgnoreCase("ErrorMessage")) {

							String message = parser.getAttributeValue(null,
									"message");

							String lang = parser.getAttributeValue(null, "lang");

							readmap.put(lang, message);

						}
						break;

					case XmlPullParser.END_TAG:

						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {

						}

						break;
					}
					eventType = parser.next();

				}
				inStream.close(); // 关闭输入流

			} catch (Exception e) {

				e.printStackTrace();

			}

			return readmap;
		}
	}

	/**
	 * Same fields and handling as readXMLMsgID2, except that only the DescriptionLink tag name
	 * fills "DescriptionLink". Results go into the shared readmap, so values left by an earlier
	 * call stay unless this reply carries the same tags.
	 */
	public HashMap<String, Object> readXMLMsgID16(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();

			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {

				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {

					case XmlPullParser.START_DOCUMENT:

						break;

					case XmlPullParser.START_TAG:
						String name = parser.getName();

						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("PhoneNo")) {
							readmap.put("PhoneNo", parser.nextText());
						}
						if (name.equalsIgnoreCase("Password")) {
							readmap.put("Password", parser.nextText());
						}
						if (name.equalsIgnoreCase("OperatorCode")) {
							readmap.put("OperatorCode", parser.nextText());
						}
						if (name.equalsIgnoreCase("OperatorName")) {
							readmap.put("OperatorName", parser.nextText());
						}

						if (name.equalsIgnoreCase("PhotoLink")) {
							readmap.put("PhotoLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("inAppPriceID")) {
							readmap.put("inAppPriceID", parser.nextText());
						}
						if (name.equalsIgnoreCase("prefix")) {
							readmap.put("prefix", parser.nextText());
						}
						if (name.equalsIgnoreCase("CSnumber")) {
							readmap.put("CSnumber", parser.nextText());
						}

						// The only tag name here that fills "DescriptionLink".
						if (name.equalsIgnoreCase("DescriptionLink")) {
							readmap.put("DescriptionLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("ServiceSupportLink")) {
							readmap.put("ServiceSupportLink", parser.nextText());
						} else if (name.equalsIgnoreCase("ErrorMessage")) {

							String message = parser.getAttributeValue(null,
									"message");

							String lang = parser.getAttributeValue(null, "lang");

							readmap.put(lang, message);

						}
						break;

					case XmlPullParser.END_TAG:

						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {

						}

						break;
					}
					eventType = parser.next();

				}
				inStream.close(); // 关闭输入流

			} catch (Exception e) {

				e.printStackTrace();

			}

			return readmap;
		}
	}

	/**
	 * Reads an operator list. Done text and the error fields are copied into readmap. Each
	 * Operator element's seven attributes go into a map keyed by its OperatorCode, and the whole
	 * list is published under "mutli_band" when it is not empty. readXMLMsgID23 publishes under
	 * the same key, so on a shared instance the later call's map replaces the earlier one.
	 */
	public HashMap<String, Object> readXMLMsgID15(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();

			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			// Local per call, so operators from earlier replies are not carried over into this
			// list.
			HashMap<String, Object> mutli_all_body = new HashMap<String, Object>();

			mutli_all_body.clear();
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {

					case XmlPullParser.START_DOCUMENT:

						break;

					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						// Separate if, so a Done tag is read by nextText and the chain below then
						// matches nothing.
						if (name.equalsIgnoreCase("Done")) {
							readmap.put("Done", parser.nextText());
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						} else if (name.equalsIgnoreCase("Operator")) {
							// Each Operator gets its own map. Missing attributes are stored as
							// null values, so every inner map has all seven keys.
							HashMap<String, Object> mutli_body = new HashMap<String, Object>();
							String OperatorCode = parser.getAttributeValue(null,
									"OperatorCode");
							String OperatorName = parser.getAttributeValue(null,
									"OperatorName");
							String PhotoLink = parser.getAttributeValue(null,
									"PhotoLink");
							String CSnumber = parser.getAttributeValue(null,
									"CSnumber");
							String prefix = parser.getAttributeValue(null,
									"prefix");
							String DescriptionLink = parser.getAttributeValue(
									null, "DescriptionLink");
							String ServiceSupportLink = parser
									.getAttributeValue(null,
											"ServiceSupportLink");
							mutli_body.put("ServiceSupportLink",
									ServiceSupportLink);
							mutli_body.put("prefix", prefix);
							mutli_body.put("OperatorCode", OperatorCode);
							mutli_body.put("OperatorName", OperatorName);
							mutli_body.put("PhotoLink", PhotoLink);
							mutli_body.put("CSnumber", CSnumber);
							mutli_body.put("DescriptionLink", DescriptionLink);

							// A repeated OperatorCode replaces the earlier operator. An Operator
							// without that attribute lands under the null key.
							mutli_all_body.put(OperatorCode, mutli_body);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {

							String message = parser.getAttributeValue(null,
									"message");

							String lang = parser.getAttributeValue(null, "lang");

							readmap.put(lang, message);

						}

						break;

					case XmlPullParser.END_TAG:

						String name2 = parser.getName();

						if (name2.equalsIgnoreCase("Message")) {
						}

						break;

					}

					eventType = parser.next();

				}
				inStream.close(); // 关闭输入流

			} catch (Exception e) {

				e.printStackTrace();

			}
			// After the catch, so operators parsed before a failure are still published.
			if (mutli_all_body.size() > 0) {

				readmap.put("mutli_band", mutli_all_body);

			}

			return readmap;
		}
	}

	/**
	 * Reads a list of Person matches. Each Person's match_uid and matched_phone attributes go into
	 * a map keyed by match_uid, and the collected map is stored in readmap under its fixed key
	 * when it is not empty. Done, ErrorCode and ErrorMessage are handled as in the other readers.
	 * Null input returns null.
	 */
	public HashMap<String, Object> readXMLMsgID20(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			// Created before the try so that it exists for the whole loop. It is used only inside
			// the try, though.
			HashMap<String, Object> facebook_all_body = new HashMap<String, Object>();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				facebook_all_body.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("Done")) {
							readmap.put("Done", parser.nextText());
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						} else if (name.equalsIgnoreCase("Person")) {
							String match_uid = parser.getAttributeValue(null,
									"match_uid");
							String matched_phone = parser.getAttributeValue(
									null, "matched_phone");
							// Both attributes are kept in the inner map even though match_uid is
							// also its key, so a caller holding only the inner map still has the
							// id.
							HashMap<String, Object> facebook_body = new HashMap<String, Object>();
							facebook_body.put("match_uid", match_uid);
							facebook_body.put("matched_phone", matched_phone);
							// A repeated match_uid replaces the earlier entry.
							facebook_all_body.put(match_uid, facebook_body);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				// Inside the try, so if parsing fails part way, no Person entries are published,
				// unlike the operator list in readXMLMsgID15.
				if (facebook_all_body.size() > 0) {

					readmap.put("facebookbody", facebook_all_body);

				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads Person elements, but writes each match attribute as a key and its matched attribute as
	 * the value straight into readmap. These keys therefore share one namespace with fixed keys
	 * such as "errorcode" and "Done". Callers need to know the expected match values to find them.
	 */
	public HashMap<String, Object> readXMLMsgID7(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("Done")) {
							readmap.put("Done", parser.nextText());
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						} else if (name.equalsIgnoreCase("Person")) {
							String match = parser.getAttributeValue(null,
									"match");
							String matched = parser.getAttributeValue(null,
									"matched");
							// The key comes from reply data, so a repeated match keeps only the
							// last matched value, and a missing match attribute uses the null key.
							readmap.put(match, matched);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Same scheme as readXMLMsgID7, except that each Person stores its phone_num attribute as the
	 * key and its phone_last_act attribute as the value directly in readmap.
	 */
	public HashMap<String, Object> readXMLMsgID9(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("Done")) {
							readmap.put("Done", parser.nextText());
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						} else if (name.equalsIgnoreCase("Person")) {
							String phone_num = parser.getAttributeValue(null,
									"phone_num");
							String phone_last_act = parser.getAttributeValue(
									null, "phone_last_act");
							// A repeated phone_num keeps the last phone_last_act. A missing
							// phone_num uses the null key.
							readmap.put(phone_num, phone_last_act);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads a balance and update-flag reply. Balance, ErrorCode, Duration, the three need-update
	 * flags and ResultRate are copied from element text, each in its own if. ErrorMessage is
	 * tested only in the else of ResultRate. All values stay Strings. Any number parsing is left
	 * to the caller.
	 */
	public HashMap<String, Object> readXMLMsgID10(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						// Balance is stored as the raw element text. Whitespace inside the element
						// is kept as it is.
						if (name.equalsIgnoreCase("Balance")) {
							readmap.put("Balance", parser.nextText());
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("Duration")) {
							readmap.put("Duration", parser.nextText());
						}
						if (name.equalsIgnoreCase("FaceBookNeedUpdate")) {
							readmap.put("FaceBookNeedUpdate", parser.nextText());
						}
						if (name.equalsIgnoreCase("PhoneBookUpdate")) {
							readmap.put("PhoneBookUpdate", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingNeedUpdate")) {
							readmap.put("GroupingNeedUpdate", parser
									.nextText());
						}
						// The ErrorMessage branch hangs off this if, so the relative order of
						// these independent ifs is otherwise irrelevant.
						if (name.equalsIgnoreCase("ResultRate")) {
							readmap.put("ResultRate", parser.nextText());
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads an account reply with the fields of readXMLMsgID2 plus Balance. Localized text comes
	 * from ShowMessage elements, not ErrorMessage, and is stored under the value of each lang
	 * attribute. Each field has its own if, so each tag fills at most one key.
	 */
	public HashMap<String, Object> readXMLMsgID21(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("Balance")) {
							readmap.put("Balance", parser.nextText());
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("PhoneNo")) {
							readmap.put("PhoneNo", parser.nextText());
						}
						if (name.equalsIgnoreCase("Password")) {
							readmap.put("Password", parser.nextText());
						}
						if (name.equalsIgnoreCase("OperatorCode")) {
							readmap.put("OperatorCode", parser.nextText());
						}
						if (name.equalsIgnoreCase("OperatorName")) {
							readmap.put("OperatorName", parser.nextText());
						}
						if (name.equalsIgnoreCase("PhotoLink")) {
							readmap.put("PhotoLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("inAppPriceID")) {
							readmap.put("inAppPriceID", parser.nextText());
						}
						if (name.equalsIgnoreCase("prefix")) {
							readmap.put("prefix", parser.nextText());
						}
						if (name.equalsIgnoreCase("CSnumber")) {
							readmap.put("CSnumber", parser.nextText());
						}
						if (name.equalsIgnoreCase("DescriptionLink")) {
							readmap.put("DescriptionLink", parser.nextText());
						}
						// ShowMessage is tested only in the else of ServiceSupportLink. An
						// ErrorMessage element in this reply is ignored.
						if (name.equalsIgnoreCase("ServiceSupportLink")) {
							readmap.put("ServiceSupportLink", parser.nextText());
						} else if (name.equalsIgnoreCase("ShowMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {

						}
						break;
					}
					eventType = parser.next();
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads a reply made up of need-update flags, plus Balance, ErrorCode and SQLiteLink. Each
	 * tag's text is copied into readmap under the same name, except ErrorCode, which goes to
	 * "errorcode". ErrorMessage is tested only when the tag is not GroupExpiredNeedUpdate.
	 */
	public HashMap<String, Object> readXMLMsgID4(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("Balance")) {
							readmap.put("Balance", parser.nextText());
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						// Flags are stored as raw text. What counts as true is decided by the
						// callers that read these keys.
						if (name.equalsIgnoreCase("MultiBrandNeedUpdate")) {
							readmap.put("MultiBrandNeedUpdate", parser
									.nextText());
						}
						if (name.equalsIgnoreCase("FaceBookNeedUpdate")) {
							readmap.put("FaceBookNeedUpdate", parser.nextText());
						}
						if (name.equalsIgnoreCase("PhoneBookUpdate")) {
							readmap.put("PhoneBookUpdate", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingNeedUpdate")) {
							readmap.put("GroupingNeedUpdate", parser
									.nextText());
						}
						if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingMemberNeedUpdate")) {
							readmap.put("GroupingMemberNeedUpdate", parser
									.nextText());
						}
						if (name.equalsIgnoreCase("GroupingInviteNeedUpdate")) {
							readmap.put("GroupingInviteNeedUpdate", parser
									.nextText());
						}
						if (name.equalsIgnoreCase("RosterNeedUpdate")) {
							readmap.put("RosterNeedUpdate", parser.nextText());
						}
						// The ErrorMessage branch belongs to this last if.
						if (name.equalsIgnoreCase("GroupExpiredNeedUpdate")) {
							readmap.put("GroupExpiredNeedUpdate", parser
									.nextText());
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads a list of items for sale. Each SalesItem's Name, Price and PurchaseNo attributes go
	 * into a map keyed by Name, published under "mutli_band" when it is not empty. That is the
	 * same key readXMLMsgID15 uses for operators, so on a shared instance whichever of the two ran
	 * last owns the key.
	 */
	public HashMap<String, Object> readXMLMsgID23(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			HashMap<String, Object> mutli_all_body = new HashMap<String, Object>();
			mutli_all_body.clear();
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("Done")) {
							readmap.put("Done", parser.nextText());
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						} else if (name.equalsIgnoreCase("SalesItem")) {
							// Missing attributes are stored as null values. A SalesItem without
							// Name lands under the null key of the outer map.
							HashMap<String, Object> mutli_body = new HashMap<String, Object>();
							String Name = parser.getAttributeValue(null, "Name");
							String Price = parser
									.getAttributeValue(null, "Price");
							String PurchaseNo = parser.getAttributeValue(null,
									"PurchaseNo");
							mutli_body.put("Name", Name);
							mutli_body.put("Price", Price);
							mutli_body.put("PurchaseNo", PurchaseNo);

							// Two items with the same Name keep only the later one.
							mutli_all_body.put(Name, mutli_body);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {

							String message = parser.getAttributeValue(null,
									"message");

							String lang = parser.getAttributeValue(null, "lang");

							readmap.put(lang, message);

						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the catch, so items read before a parse failure are still published.
			if (mutli_all_body.size() > 0) {

				readmap.put("mutli_band", mutli_all_body);

			}
			return readmap;
		}
	}

	/**
	 * Reads a group reply with a single if/else chain, so the first matching tag name decides the
	 * branch. ErrorMessage and ShowMessage both store the message attribute under the lang value,
	 * so the later of the two wins for a shared language.
	 */
	public HashMap<String, Object> readXMLMsgID12(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// Unlike most readers, Message is the head of the chain here. Because the
						// names are distinct, this gives the same result as a separate if.
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						} else if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						} else if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						} else if (name.equalsIgnoreCase("NeedDisplayPBX")) {
							readmap.put("NeedDisplayPBX", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupMessage")) {
							readmap.put("GroupMessage", parser.nextText());
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						} else if (name.equalsIgnoreCase("ShowMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {

						}
						break;
					}
					eventType = parser.next();
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads the basic group fields (GroupID, GroupName, SQLiteLink, GroupingPhotoLink) from
	 * element text, plus the usual Message, ErrorCode and ErrorMessage handling. Every value is a
	 * String stored directly in readmap.
	 */
	public HashMap<String, Object> readXMLMsgID27(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						}
						if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						}
						// ErrorMessage is tested only in the else of GroupingPhotoLink.
						if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads a group list. GroupID, GroupName, SQLiteLink and GroupingPhotoLink text elements are
	 * copied to the top level of readmap. Each Group element's seven attributes form a map keyed
	 * by its GroupID attribute, collected under "groupinglist". The top-level keys and the
	 * attribute maps are independent, so a reply may fill either or both.
	 */
	public HashMap<String, Object> readXMLMsgID13(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				// Declared inside the try, so it cannot be reached from the catch. After a parse
				// failure no "groupinglist" entry is written for this call.
				HashMap<String, Object> groupinglist = new HashMap<String, Object>();
				groupinglist.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						}
						if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						} else if (name.equalsIgnoreCase("Group")) {
							// These are attributes of the Group element, which is different from
							// the GroupID text element handled above under the same name.
							String GroupID = parser.getAttributeValue(null,
									"GroupID");
							String GroupName = parser.getAttributeValue(null,
									"GroupName");
							String SQLiteLink = parser.getAttributeValue(null,
									"SQLiteLink");
							String GroupingPhotoLink = parser
									.getAttributeValue(null,
											"GroupingPhotoLink");
							String GroupSQLiteNeedUpdate = parser
									.getAttributeValue(null,
											"GroupSQLiteNeedUpdate");
							String GroupMessage = parser.getAttributeValue(null,
									"GroupMessage");
							String NeedDisplayPBX = parser.getAttributeValue(
									null, "NeedDisplayPBX");
							HashMap<String, Object> grouping = new HashMap<String, Object>();
							grouping.put("GroupSQLiteNeedUpdate",
									GroupSQLiteNeedUpdate);
							grouping.put("GroupMessage", GroupMessage);
							grouping.put("NeedDisplayPBX", NeedDisplayPBX);
							grouping.put("GroupID", GroupID);
							grouping.put("GroupName", GroupName);
							grouping.put("SQLiteLink", SQLiteLink);
							grouping.put("GroupingPhotoLink", GroupingPhotoLink);
							// A repeated GroupID replaces the earlier group. A Group without the
							// attribute is stored under the null key.
							groupinglist.put(GroupID, grouping);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				// Only a non-empty list is published, so a reply without Group elements leaves any
				// "groupinglist" from an earlier call in place.
				if (groupinglist.size() > 0) {

					readmap.put("groupinglist", groupinglist);

				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}
	
	/**
	 * Reads GroupInfo entries. Each entry's Name, Rid, SQLiteLink, photo link, update flag,
	 * message and PBX flag become a map keyed by Name, collected under "groupinglist". Text
	 * elements for the basic group fields are copied to the top level. Every event and tag name is
	 * logged while parsing.
	 */
	public HashMap<String, Object> readXMLMsgID399(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				HashMap<String, Object> groupinglist = new HashMap<String, Object>();
				groupinglist.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// Logs the numeric event type of every event, including text and end tags, so
					// long replies produce many log lines.
					Log.d(THIS_FILE, "readXMLMsgID399  eventType= " + eventType);
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// Logs each start tag name before it is matched, which shows how far
						// parsing got when a failure follows.
						Log.d(THIS_FILE, "readXMLMsgID399  name= " + name);
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						}
						if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupInfo")) {
							String Name = parser.getAttributeValue(null,
									"Name");
							String Rid = parser.getAttributeValue(null,
									"Rid");
							String SQLiteLink = parser.getAttributeValue(null,
									"SQLiteLink");
							String GroupingPhotoLink = parser
									.getAttributeValue(null,
											"GroupingPhotoLink");
							String GroupSQLiteNeedUpdate = parser
									.getAttributeValue(null,
											"GroupSQLiteNeedUpdate");
							String GroupMessage = parser.getAttributeValue(null,
									"GroupMessage");
							String NeedDisplayPBX = parser.getAttributeValue(
									null, "NeedDisplayPBX");
							HashMap<String, Object> grouping = new HashMap<String, Object>();
							grouping.put("GroupSQLiteNeedUpdate",
									GroupSQLiteNeedUpdate);
							grouping.put("GroupMessage", GroupMessage);
							grouping.put("NeedDisplayPBX", NeedDisplayPBX);
							grouping.put("Name", Name);
							grouping.put("Rid", Rid);
							grouping.put("SQLiteLink", SQLiteLink);
							grouping.put("GroupingPhotoLink", GroupingPhotoLink);
							// Keyed by the Name attribute, so two GroupInfo elements with the same
							// name keep only the later one.
							groupinglist.put(Name, grouping);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				if (groupinglist.size() > 0) {

					readmap.put("groupinglist", groupinglist);

				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				// Logs the exception under THIS_FILE in addition to printing the stack trace.
				Log.d(THIS_FILE, "readXMLMsgID399  e= " + e);
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads a roster list. Each Roster element's PhoneNo attribute is stored as "id", alongside
	 * its rostermsg attribute, in a map keyed by that phone number under "groupinglist". The basic
	 * group fields are copied from element text.
	 */
	public HashMap<String, Object> readXMLMsgID29(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				HashMap<String, Object> groupinglist = new HashMap<String, Object>();
				groupinglist.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						}
						if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						} else if (name.equalsIgnoreCase("Roster")) {
							// The PhoneNo attribute is read into id, and both the inner map key
							// "id" and the outer key come from it.
							String id = parser.getAttributeValue(null,
									"PhoneNo");
							String rostermsg = parser.getAttributeValue(null,
									"rostermsg");
							HashMap<String, Object> grouping = new HashMap<String, Object>();
							grouping.put("id", id);
							grouping.put("rostermsg", rostermsg);
							// A repeated PhoneNo keeps only the last roster entry.
							groupinglist.put(id, grouping);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				if (groupinglist.size() > 0) {

					readmap.put("groupinglist", groupinglist);

				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads a reply that carries SingleSignOnPassword text, plus ErrorCode and localized
	 * ErrorMessage entries. The password text is stored under its own key in readmap. ErrorMessage
	 * is tested only when the tag is not ErrorCode.
	 */
	public HashMap<String, Object> readXMLMsgID43(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						// Separate if, so after nextText the ErrorCode chain below compares the
						// same name and matches nothing.
						if (name.equalsIgnoreCase("SingleSignOnPassword")) {
							readmap.put("SingleSignOnPassword", parser
									.nextText());
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Same elements and keys as readXMLMsgID43. The two methods produce identical maps for
	 * identical input.
	 */
	public HashMap<String, Object> readXMLMsgID44(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("SingleSignOnPassword")) {
							readmap.put("SingleSignOnPassword", parser
									.nextText());
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Same elements and keys as readXMLMsgID43 and readXMLMsgID44.
	 */
	public HashMap<String, Object> readXMLMsgID41(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("SingleSignOnPassword")) {
							readmap.put("SingleSignOnPassword", parser
									.nextText());
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads a group list where each Group element carries ten attributes, including RSSLink,
	 * GroupXMPPAccount and GroupPhoneNo. Each set is stored as a map keyed by GroupID under
	 * "groupinglist". Top-level text elements with the same names are copied separately into
	 * readmap.
	 */
	public HashMap<String, Object> readXMLMsgID40(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				HashMap<String, Object> groupinglist = new HashMap<String, Object>();
				groupinglist.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						}
						if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("RSSLink")) {
							readmap.put("RSSLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupXMPPAccount")) {
							readmap.put("GroupXMPPAccount", parser.nextText());
						}
						// The Group and ErrorMessage branches are tested only when the tag is not
						// GroupPhoneNo.
						if (name.equalsIgnoreCase("GroupPhoneNo")) {
							readmap.put("GroupPhoneNo", parser.nextText());
						} else if (name.equalsIgnoreCase("Group")) {
							String GroupID = parser.getAttributeValue(null,
									"GroupID");
							String GroupName = parser.getAttributeValue(null,
									"GroupName");
							String SQLiteLink = parser.getAttributeValue(null,
									"SQLiteLink");
							String GroupingPhotoLink = parser
									.getAttributeValue(null,
											"GroupingPhotoLink");
							String GroupSQLiteNeedUpdate = parser
									.getAttributeValue(null,
											"GroupSQLiteNeedUpdate");
							String GroupMessage = parser.getAttributeValue(null,
									"GroupMessage");
							String NeedDisplayPBX = parser.getAttributeValue(
									null, "NeedDisplayPBX");
							String RSSLink = parser.getAttributeValue(null,
									"RSSLink");
							String GroupXMPPAccount = parser
									.getAttributeValue(null,
											"GroupXMPPAccount");
							String GroupPhoneNo = parser.getAttributeValue(null,
									"GroupPhoneNo");
							// Every attribute is stored even when missing, as a null value, so
							// callers can read all ten keys without checking whether they exist.
							HashMap<String, Object> grouping = new HashMap<String, Object>();
							grouping.put("RSSLink", RSSLink);
							grouping.put("GroupXMPPAccount", GroupXMPPAccount);
							grouping.put("GroupPhoneNo", GroupPhoneNo);
							grouping.put("GroupSQLiteNeedUpdate",
									GroupSQLiteNeedUpdate);
							grouping.put("GroupMessage", GroupMessage);
							grouping.put("NeedDisplayPBX", NeedDisplayPBX);
							grouping.put("GroupID", GroupID);
							grouping.put("GroupName", GroupName);
							grouping.put("SQLiteLink", SQLiteLink);
							grouping.put("GroupingPhotoLink", GroupingPhotoLink);
							// A repeated GroupID keeps the last group. A Group without GroupID
							// lands under the null key.
							groupinglist.put(GroupID, grouping);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				if (groupinglist.size() > 0) {

					readmap.put("groupinglist", groupinglist);

				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads a member list. Each GroupInfo element's nine attributes (Rid, Name, ShortCode, phone
	 * number, position, department, photo link, ShowFlag and UsedTopCall) become a map keyed by
	 * Rid under "groupinglist". Group-level text fields are copied to the top level, and each tag
	 * name is logged.
	 */
	public HashMap<String, Object> readXMLMsgID39(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				HashMap<String, Object> groupinglist = new HashMap<String, Object>();
				groupinglist.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// Logs every start tag name under THIS_FILE.
						Log.d(THIS_FILE, "readXMLMsgID39  name= " + name);
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						}
						if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("RSSLink")) {
							readmap.put("RSSLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupXMPPAccount")) {
							readmap.put("GroupXMPPAccount", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupPhoneNo")) {
							readmap.put("GroupPhoneNo", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupInfo")) {
							// The attribute names are matched exactly, so ShortCode here and
							// Shortcode in readXMLMsgID26 are different attributes.
							String Rid = parser.getAttributeValue(null, "Rid");
							String Name = parser.getAttributeValue(null, "Name");
							String ShortCode = parser.getAttributeValue(null,
									"ShortCode");
							String PhoneNumber = parser.getAttributeValue(null,
									"PhoneNumber");
							String Position = parser.getAttributeValue(null,
									"Position");
							String DeptName = parser.getAttributeValue(null,
									"DeptName");
							String UserPhotoLink = parser.getAttributeValue(
									null, "UserPhotoLink");
							String ShowFlag = parser.getAttributeValue(null,
									"ShowFlag");
							String UsedTopCall = parser.getAttributeValue(null,
									"UsedTopCall");

							HashMap<String, Object> grouping = new HashMap<String, Object>();
							grouping.put("Rid", Rid);
							grouping.put("Name", Name);
							grouping.put("ShortCode", ShortCode);
							grouping.put("PhoneNumber", PhoneNumber);
							grouping.put("Position", Position);
							grouping.put("DeptName", DeptName);
							grouping.put("UserPhotoLink", UserPhotoLink);
							grouping.put("ShowFlag", ShowFlag);
							grouping.put("UsedTopCall", UsedTopCall);
							// Two members with the same Rid keep only the later entry.
							groupinglist.put(Rid, grouping);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				if (groupinglist.size() > 0) {

					readmap.put("groupinglist", groupinglist);

				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads member changes for a group. A GroupingMember element with more than one attribute is
	 * treated as an addition: its details go into a map under "groupingaddlist". One with a single
	 * attribute is treated as a removal and holds only its id under "groupingdellist". Both lists
	 * are keyed by the Rid attribute and published only when not empty.
	 */
	public HashMap<String, Object> readXMLMsgID26(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				// Two lists are kept apart so that callers can apply additions and removals
				// separately.
				HashMap<String, Object> groupingaddlist = new HashMap<String, Object>();
				HashMap<String, Object> groupingdellist = new HashMap<String, Object>();
				groupingaddlist.clear();
				groupingdellist.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						}
						if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupingMember")) {
							// Rid is read before the branch, so both lists use it as key and as
							// the "id" value.
							String id = parser.getAttributeValue(null, "Rid");
							// The count includes Rid itself. For example, <GroupingMember
							// Rid="7"/> has one attribute and goes to the removal list, while
							// Rid="7" with Name="A" has two and goes to the addition list. An
							// element with only Name also has one attribute, so it becomes a
							// removal with a null id.
							if (parser.getAttributeCount() > 1) {
								String Name = parser.getAttributeValue(null,
										"Name");
								String Shortcode = parser.getAttributeValue(
										null, "Shortcode");
								String PhoneNumber = parser.getAttributeValue(
										null, "PhoneNumber");
								String Position = parser.getAttributeValue(
										null, "Position");
								String DeptName = parser.getAttributeValue(
										null, "DeptName");
								String UserPhotoLink = parser
										.getAttributeValue(null,
												"UserPhotoLink");

								HashMap<String, Object> grouping = new HashMap<String, Object>();
								grouping.put("id", id);
								grouping.put("Name", Name);
								grouping.put("Shortcode", Shortcode);
								grouping.put("PhoneNumber", PhoneNumber);
								grouping.put("PhoneNumber", PhoneNumber);
								grouping.put("Position", Position);
								grouping.put("DeptName", DeptName);
								grouping.put("UserPhotoLink", UserPhotoLink);
								groupingaddlist.put(id, grouping);
							} else {
								// A removal entry holds just the id, under the same key name as in
								// addition entries.
								HashMap<String, Object> grouping = new HashMap<String, Object>();
								grouping.put("id", id);
								groupingdellist.put(id, grouping);
							}
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				// Each list is published only when it has entries, so a reply with only removals
				// leaves any earlier "groupingaddlist" in readmap.
				if (groupingaddlist.size() > 0) {

					readmap.put("groupingaddlist", groupingaddlist);

				}
				if (groupingdellist.size() > 0) {

					readmap.put("groupingdellist", groupingdellist);

				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Same Group handling as readXMLMsgID13: seven attributes per Group, keyed by GroupID under
	 * "groupinglist", with the basic group text fields copied to the top level. In addition, every
	 * start tag name is logged.
	 */
	public HashMap<String, Object> readXMLMsgID30(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				HashMap<String, Object> groupinglist = new HashMap<String, Object>();
				groupinglist.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// Logs each start tag name under THIS_FILE before it is matched.
						Log.d(THIS_FILE, "readXMLMsgID30  name= " + name);
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						}
						if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						} else if (name.equalsIgnoreCase("Group")) {
							String GroupID = parser.getAttributeValue(null,
									"GroupID");
							String GroupName = parser.getAttributeValue(null,
									"GroupName");
							String SQLiteLink = parser.getAttributeValue(null,
									"SQLiteLink");
							String GroupingPhotoLink = parser
									.getAttributeValue(null,
											"GroupingPhotoLink");
							String GroupSQLiteNeedUpdate = parser
									.getAttributeValue(null,
											"GroupSQLiteNeedUpdate");
							String GroupMessage = parser.getAttributeValue(null,
									"GroupMessage");
							String NeedDisplayPBX = parser.getAttributeValue(
									null, "NeedDisplayPBX");
							HashMap<String, Object> grouping = new HashMap<String, Object>();
							grouping.put("GroupSQLiteNeedUpdate",
									GroupSQLiteNeedUpdate);
							grouping.put("GroupMessage", GroupMessage);
							grouping.put("NeedDisplayPBX", NeedDisplayPBX);
							grouping.put("GroupID", GroupID);
							grouping.put("GroupName", GroupName);
							grouping.put("SQLiteLink", SQLiteLink);
							grouping.put("GroupingPhotoLink", GroupingPhotoLink);
							groupinglist.put(GroupID, grouping);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				if (groupinglist.size() > 0) {

					readmap.put("groupinglist", groupinglist);

				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads a group update. It copies the group text fields, GroupSQLiteNeedUpdate, NeedDisplayPBX
	 * and GroupMessage to the top level, stores ShowMessage and ErrorMessage text under their lang
	 * values, and collects Group elements keyed by GroupID under "groupinglist".
	 */
	public HashMap<String, Object> readXMLMsgID31(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				HashMap<String, Object> groupinglist = new HashMap<String, Object>();
				groupinglist.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						}
						if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupSQLiteNeedUpdate")) {
							readmap.put("GroupSQLiteNeedUpdate", parser
									.nextText());
						}
						// The else chain starting here decides among NeedDisplayPBX, GroupMessage,
						// ShowMessage, Group and ErrorMessage. The ifs above it are independent of
						// it.
						if (name.equalsIgnoreCase("NeedDisplayPBX")) {
							readmap.put("NeedDisplayPBX", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupMessage")) {
							readmap.put("GroupMessage", parser.nextText());
						} else if (name.equalsIgnoreCase("ShowMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						} else if (name.equalsIgnoreCase("Group")) {
							// These attributes belong to a Group element and are kept in the
							// per-group map. The top-level text elements with the same names stay
							// separate.
							String GroupID = parser.getAttributeValue(null,
									"GroupID");
							String GroupName = parser.getAttributeValue(null,
									"GroupName");
							String SQLiteLink = parser.getAttributeValue(null,
									"SQLiteLink");
							String GroupingPhotoLink = parser
									.getAttributeValue(null,
											"GroupingPhotoLink");
							String GroupSQLiteNeedUpdate = parser
									.getAttributeValue(null,
											"GroupSQLiteNeedUpdate");
							String GroupMessage = parser.getAttributeValue(null,
									"GroupMessage");
							String NeedDisplayPBX = parser.getAttributeValue(
									null, "NeedDisplayPBX");
							HashMap<String, Object> grouping = new HashMap<String, Object>();
							grouping.put("GroupSQLiteNeedUpdate",
									GroupSQLiteNeedUpdate);
							grouping.put("GroupMessage", GroupMessage);
							grouping.put("NeedDisplayPBX", NeedDisplayPBX);
							grouping.put("GroupID", GroupID);
							grouping.put("GroupName", GroupName);
							grouping.put("SQLiteLink", SQLiteLink);
							grouping.put("GroupingPhotoLink", GroupingPhotoLink);
							groupinglist.put(GroupID, grouping);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				if (groupinglist.size() > 0) {

					readmap.put("groupinglist", groupinglist);

				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Like readXMLMsgID31, but each Group element also carries RSSLink, GroupXMPPAccount and
	 * GroupPhoneNo attributes, and matching text elements are copied to the top level. Groups are
	 * keyed by GroupID under "groupinglist". ShowMessage and ErrorMessage are stored by language.
	 */
	public HashMap<String, Object> readXMLMsgID38(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();

				HashMap<String, Object> groupinglist = new HashMap<String, Object>();
				groupinglist.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						}
						if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupSQLiteNeedUpdate")) {
							readmap.put("GroupSQLiteNeedUpdate", parser
									.nextText());
						}
						// This if/else pair stands alone. The RSSLink test below runs for every
						// tag again.
						if (name.equalsIgnoreCase("NeedDisplayPBX")) {
							readmap.put("NeedDisplayPBX", parser.nextText());
						} else if (name.equalsIgnoreCase("GroupMessage")) {
							readmap.put("GroupMessage", parser.nextText());
						}
						// After this point, the chain hanging off GroupPhoneNo handles
						// ShowMessage, Group and ErrorMessage.
						if (name.equalsIgnoreCase("RSSLink")) {
							readmap.put("RSSLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupXMPPAccount")) {
							readmap.put("GroupXMPPAccount", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupPhoneNo")) {
							readmap.put("GroupPhoneNo", parser.nextText());
						} else if (name.equalsIgnoreCase("ShowMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						} else if (name.equalsIgnoreCase("Group")) {
							String GroupID = parser.getAttributeValue(null,
									"GroupID");
							String GroupName = parser.getAttributeValue(null,
									"GroupName");
							String SQLiteLink = parser.getAttributeValue(null,
									"SQLiteLink");
							String GroupingPhotoLink = parser
									.getAttributeValue(null,
											"GroupingPhotoLink");
							String GroupSQLiteNeedUpdate = parser
									.getAttributeValue(null,
											"GroupSQLiteNeedUpdate");
							String GroupMessage = parser.getAttributeValue(null,
									"GroupMessage");
							String NeedDisplayPBX = parser.getAttributeValue(
									null, "NeedDisplayPBX");
							String RSSLink = parser.getAttributeValue(null,
									"RSSLink");
							String GroupXMPPAccount = parser
									.getAttributeValue(null,
											"GroupXMPPAccount");
							String GroupPhoneNo = parser.getAttributeValue(null,
									"GroupPhoneNo");

							HashMap<String, Object> grouping = new HashMap<String, Object>();
							grouping.put("RSSLink", RSSLink);
							grouping.put("GroupXMPPAccount", GroupXMPPAccount);
							grouping.put("GroupPhoneNo", GroupPhoneNo);
							grouping.put("GroupSQLiteNeedUpdate",
									GroupSQLiteNeedUpdate);
							grouping.put("GroupMessage", GroupMessage);
							grouping.put("NeedDisplayPBX", NeedDisplayPBX);
							grouping.put("GroupID", GroupID);
							grouping.put("GroupName", GroupName);
							grouping.put("SQLiteLink", SQLiteLink);
							grouping.put("GroupingPhotoLink", GroupingPhotoLink);
							groupinglist.put(GroupID, grouping);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				if (groupinglist.size() > 0) {
					readmap.put("groupinglist", groupinglist);
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads the four basic group text fields plus Message, ErrorCode and localized ErrorMessage
	 * entries, with nothing nested. ErrorMessage is tested only in the else of GroupingPhotoLink.
	 */
	public HashMap<String, Object> readXMLMsgID32(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						}

						if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads a roster. Each Roster element's id, UsedTopCall and rostermsg attributes form a map
	 * keyed by id under "groupinglist". The basic group fields are copied from element text.
	 */
	public HashMap<String, Object> readXMLMsgID34(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();

				HashMap<String, Object> groupinglist = new HashMap<String, Object>();
				groupinglist.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						}
						if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						} else if (name.equalsIgnoreCase("Roster")) {
							// Unlike readXMLMsgID29, which reads PhoneNo, this roster uses an
							// attribute named id.
							String id = parser.getAttributeValue(null, "id");
							String UsedTopCall = parser.getAttributeValue(null,
									"UsedTopCall");
							String rostermsg = parser.getAttributeValue(null,
									"rostermsg");
							HashMap<String, Object> grouping = new HashMap<String, Object>();
							grouping.put("id", id);
							grouping.put("UsedTopCall", UsedTopCall);
							grouping.put("rostermsg", rostermsg);
							// A repeated id keeps only the last entry. A Roster without id lands
							// under the null key.
							groupinglist.put(id, grouping);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				if (groupinglist.size() > 0) {
					readmap.put("groupinglist", groupinglist);
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	/**
	 * Reads a list of Grouping elements. For each one, a map holding only its GroupID attribute is
	 * stored under that same GroupID in "groupinglist". Callers can check membership by key or
	 * iterate the inner maps. The basic group fields are copied from element text.
	 */
	public HashMap<String, Object> readXMLMsgID35(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			try {
				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();
				HashMap<String, Object> groupinglist = new HashMap<String, Object>();
				groupinglist.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("Message")) {
							readmap.put("message_type", parser
									.getAttributeValue(null, "message_type"));
						}
						if (name.equalsIgnoreCase("ErrorCode")) {
							readmap.put("errorcode", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupID")) {
							readmap.put("GroupID", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupName")) {
							readmap.put("GroupName", parser.nextText());
						}
						if (name.equalsIgnoreCase("SQLiteLink")) {
							readmap.put("SQLiteLink", parser.nextText());
						}
						if (name.equalsIgnoreCase("GroupingPhotoLink")) {
							readmap.put("GroupingPhotoLink", parser.nextText());
						} else if (name.equalsIgnoreCase("Grouping")) {
							// Only the GroupID attribute is read. Any other attributes on Grouping
							// are ignored.
							String GroupID = parser.getAttributeValue(null,
									"GroupID");

							HashMap<String, Object> grouping = new HashMap<String, Object>();
							grouping.put("GroupID", GroupID);
							// Duplicates collapse into one entry because the key and value both
							// come from GroupID.
							groupinglist.put(GroupID, grouping);
						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}
						break;
					case XmlPullParser.END_TAG:
						String name2 = parser.getName();
						if (name2.equalsIgnoreCase("Message")) {
						}
						break;
					}
					eventType = parser.next();
				}
				if (groupinglist.size() > 0) {
					readmap.put("groupinglist", groupinglist);
				}
				inStream.close(); // 关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
			return readmap;
		}
	}

	// 1002
	public HashMap<String, Object> readJsonMsgID1002(StringBuffer sbstringin)
			throws JSONException {
		// Reads a JSON reply whose "smsVerifyResponse" member is an array, and copies up to four
		// fields of its first object into readmap. Null input returns null, and so does an empty
		// array. If the member is missing, readmap comes back with no new entries from this call.
		// Malformed text raises JSONException.
		if (null == sbstringin) {
			return null;
		} else {

			// The JSONObject constructor throws JSONException for text that is not a JSON object.
			// The method declares it, so the exception reaches the caller uncaught.
			JSONObject jsonregister = new JSONObject(sbstringin.toString());
			// isNull is true both when the key is absent and when its value is JSON null, so
			// either case skips the whole block.
			if (!jsonregister.isNull("smsVerifyResponse")) {
				// getJSONArray throws JSONException when the value exists but is not an array.
				JSONArray jsonArray = jsonregister
						.getJSONArray("smsVerifyResponse");

				// This return happens before anything is written, so this call leaves readmap
				// untouched.
				if (jsonArray.length() <= 0) {

					return null;
				}
				// Only the first array element is read. Later elements are ignored.
				JSONObject jsonobj = jsonArray.getJSONObject(0);
				if (jsonobj == null) {
					return null;
				}

				// Each field is copied only when present and not null. getString turns numbers and
				// booleans into their text form, so every stored value is a String.
				if (!jsonobj.isNull("resultDesc")) {
					readmap.put("resultDesc", jsonobj.getString("resultDesc"));
				}
				if (!jsonobj.isNull("resultCode")) {
					// The JSON field resultCode is stored under the lowercase key "resultcode",
					// the same key the other JSON readers fill.
					readmap.put("resultcode", jsonobj.getString("resultCode"));
				}
				if (!jsonobj.isNull("sipAccount")) {
					readmap.put("sipAccount", jsonobj.getString("sipAccount"));
				}
				if (!jsonobj.isNull("sipPassword")) {
					readmap
							.put("sipPassword", jsonobj
									.getString("sipPassword"));
				}
			}

			return readmap;
		}
	}

	// 1004
	public HashMap<String, Object> readJsonMsgID1004(StringBuffer sbstringin)
			throws JSONException {
		// Reads the first object of "checkAccountBalanceResponse" and copies resultDesc,
		// resultCode (as "resultcode"), balance, expiryDate and SSOToken when present. An empty
		// array returns null. A missing member leaves readmap without new entries from this call.
		if (null == sbstringin) {
			return null;
		} else {

			JSONObject jsonregister = new JSONObject(sbstringin.toString());
			if (!jsonregister.isNull("checkAccountBalanceResponse")) {
				JSONArray jsonArray = jsonregister
						.getJSONArray("checkAccountBalanceResponse");

				if (jsonArray.length() <= 0) {

					return null;
				}
				JSONObject jsonobj = jsonArray.getJSONObject(0);
				if (jsonobj == null) {
					return null;
				}

				if (!jsonobj.isNull("resultDesc")) {
					readmap.put("resultDesc", jsonobj.getString("resultDesc"));
				}
				if (!jsonobj.isNull("resultCode")) {
					readmap.put("resultcode", jsonobj.getString("resultCode"));
				}

				// The balance is kept as text, so callers that compare amounts must parse it
				// themselves.
				if (!jsonobj.isNull("balance")) {
					readmap.put("balance", jsonobj.getString("balance"));
				}
				if (!jsonobj.isNull("expiryDate")) {
					readmap.put("expiryDate", jsonobj.getString("expiryDate"));
				}

				// The token is copied as a plain String value into the shared map, which other
				// parse calls on this instance also return.
				if (!jsonobj.isNull("SSOToken")) {
					readmap.put("SSOToken", jsonobj.getString("SSOToken"));
				}
			}

			return readmap;
		}
	}

	// 1013
	public HashMap<String, Object> readJsonMsgID1013(StringBuffer sbstringin)
			throws JSONException {
		// Reads the first object of "transferCreditResponse" and copies resultDesc, resultCode (as
		// "resultcode") and balance. An empty array returns null. Malformed JSON throws
		// JSONException to the caller.
		if (null == sbstringin) {
			return null;
		} else {

			JSONObject jsonregister = new JSONObject(sbstringin.toString());
			if (!jsonregister.isNull("transferCreditResponse")) {
				JSONArray jsonArray = jsonregister
						.getJSONArray("transferCreditResponse");

				if (jsonArray.length() <= 0) {

					return null;
				}
				JSONObject jsonobj = jsonArray.getJSONObject(0);
				if (jsonobj == null) {
					return null;
				}

				if (!jsonobj.isNull("resultDesc")) {
					readmap.put("resultDesc", jsonobj.getString("resultDesc"));
				}
				if (!jsonobj.isNull("resultCode")) {
					readmap.put("resultcode", jsonobj.getString("resultCode"));
				}

				// balance is optional. When it is absent, any balance stored by an earlier call
				// stays in readmap.
				if (!jsonobj.isNull("balance")) {
					readmap.put("balance", jsonobj.getString("balance"));
				}
			}

			return readmap;
		}
	}

	// 1012
	public HashMap<String, Object> readJsonMsgID1012(StringBuffer sbstringin)
			throws JSONException {
		// Reads a flat object with no response array. error_code is stored as "resultcode", while
		// error_msg, NgtStatusCode, NgtStatusDesc and balance keep their own names.
		if (null == sbstringin) {
			return null;
		} else {
			// Unlike the response-array readers, the fields sit at the top level, so apart from
			// null input this method returns readmap and never null.
			JSONObject jsonregister = new JSONObject(sbstringin.toString());

			if (!jsonregister.isNull("NgtStatusCode")) {

				readmap.put("NgtStatusCode", jsonregister
						.getString("NgtStatusCode"));

			}
			if (!jsonregister.isNull("error_code")) {

				// error_code lands in the same "resultcode" key that the array-based readers fill,
				// so whichever call set it last decides its value.
				readmap.put("resultcode", jsonregister.getString("error_code"));

			}

			if (!jsonregister.isNull("NgtStatusDesc")) {

				readmap.put("NgtStatusDesc", jsonregister
						.getString("NgtStatusDesc"));

			}
			// friendreferral shows the new balance after a redeemed code.
			if (!jsonregister.isNull("balance")) {
				readmap.put("balance", jsonregister.getString("balance"));
			}
			// Each field is copied independently, so a reply with only error_msg leaves the other
			// keys as earlier calls left them.
			if (!jsonregister.isNull("error_msg")) {

				readmap.put("error_msg", jsonregister.getString("error_msg"));
			}

			return readmap;
		}
	}

	// 1016
	public HashMap<String, Object> readJsonMsgID1016(StringBuffer sbstringin)
			throws JSONException {
		// Reads a flat JSON reply and copies error_code (as "resultcode"), error_msg,
		// NgtStatusCode and NgtErrorText when present and not null. Null input returns null.
		// Malformed JSON throws JSONException.
		if (null == sbstringin) {
			return null;
		} else {
			JSONObject jsonhistory = new JSONObject(sbstringin.toString());

			// Absent and JSON-null fields are skipped alike, because isNull treats both as null.
			if (!jsonhistory.isNull("error_code")) {

				readmap.put("resultcode", jsonhistory.getString("error_code"));
			}
			if (!jsonhistory.isNull("error_msg")) {

				readmap.put("error_msg", jsonhistory.getString("error_msg"));
			}
			if (!jsonhistory.isNull("NgtStatusCode")) {

				readmap
						.put("NgtStatusCode", jsonhistory
								.getString("NgtStatusCode"));
			}
			// NgtErrorText keeps its own name as the key.
			if (!jsonhistory.isNull("NgtErrorText")) {

				readmap
						.put("NgtErrorText", jsonhistory
								.getString("NgtErrorText"));
			}
			return readmap;
		}
	}

	// 1018
	public HashMap<String, Object> readJsonMsgID1018(StringBuffer sbstringin)
			throws JSONException {
		// Logs the raw reply before the null check. String concatenation turns a null argument
		// into the text "null", so the log call cannot fail on null.
		Log.i(THIS_FILE, "readJsonMsgID1018 sbstring= " + sbstringin);
		if (null == sbstringin) {
			return null;
		} else {
			JSONObject jsonhistory = new JSONObject(sbstringin.toString());

			if (!jsonhistory.isNull("error_code")) {

				readmap.put("resultcode", jsonhistory.getString("error_code"));
			}
			if (!jsonhistory.isNull("error_msg")) {

				readmap.put("error_msg", jsonhistory.getString("error_msg"));
			}
			if (!jsonhistory.isNull("NgtErrorText")) {

				readmap
						.put("NgtErrorText", jsonhistory
								.getString("NgtErrorText"));
			}
			return readmap;
		}
	}

	// 1017
	public HashMap<String, Object> readJsonMsgID1017(StringBuffer sbstringin)
			throws JSONException {
		// Reads a flat JSON reply. It copies error_code (as "resultcode"), error_msg,
		// FreeExpiryDate, FreePackageCredit and SMSRate, and when the Offer array has entries it
		// stores the whole raw reply text under "Offer" for the caller to parse again. The input
		// is logged first.
		Log.i(THIS_FILE, "readJsonMsgID1017 sbstring= " + sbstringin);
		if (null == sbstringin) {
			return null;
		} else {

			JSONObject jsonhistory = new JSONObject(sbstringin.toString());

			if (!jsonhistory.isNull("error_code")) {

				readmap.put("resultcode", jsonhistory.getString("error_code"));
			}
			if (!jsonhistory.isNull("error_msg")) {

				readmap.put("error_msg", jsonhistory.getString("error_msg"));
			}
			// Each optional field is copied only when present and not null. All of them are stored
			// as Strings.
			if (!jsonhistory.isNull("FreeExpiryDate")) {

				readmap.put("FreeExpiryDate", jsonhistory
						.getString("FreeExpiryDate"));
			}
			if (!jsonhistory.isNull("FreePackageCredit")) {

				readmap.put("FreePackageCredit", jsonhistory
						.getString("FreePackageCredit"));
			}
			if (!jsonhistory.isNull("SMSRate")) {

				readmap.put("SMSRate", jsonhistory.getString("SMSRate"));
			}
			if (!jsonhistory.isNull("Offer")) {

				// getJSONArray throws JSONException when Offer exists but is not an array, which
				// aborts the call after the earlier keys have been stored.
				JSONArray jsonArray1 = jsonhistory.getJSONArray("Offer");
				if (jsonArray1.length() > 0) {
					// The value stored is the complete reply text, not just the Offer array, so
					// callers re-parse it and then pick Offer themselves.
					readmap.put("Offer", sbstringin.toString());
				}

			}

			return readmap;
		}
	}

	// 1015
	public HashMap<String, Object> readJsonMsgID1015(StringBuffer sbstringin)
			throws JSONException {
		// Reads error_code (as "resultcode") and error_msg, then the AirTransfer array. A
		// non-empty array causes the complete reply text to be stored under "AirTransfer". An
		// empty one makes the method return null.
		if (null == sbstringin) {
			return null;
		} else {

			JSONObject jsonhistory = new JSONObject(sbstringin.toString());

			if (!jsonhistory.isNull("error_code")) {

				readmap.put("resultcode", jsonhistory.getString("error_code"));
			}
			if (!jsonhistory.isNull("error_msg")) {

				readmap.put("error_msg", jsonhistory.getString("error_msg"));
			}
			// The AirTransfer check comes after the error fields are written, so those are already
			// in readmap whatever this branch does.
			if (!jsonhistory.isNull("AirTransfer")) {

				JSONArray jsonArray1 = jsonhistory.getJSONArray("AirTransfer");
				// Returns null even though resultcode and error_msg were already written, so a
				// caller that gets null can still find them in readmap through another call's
				// return value.
				if (jsonArray1.length() <= 0) {
					return null;
				} else {
					readmap.put("AirTransfer", sbstringin.toString());
				}

			}

			return readmap;
		}
	}

	// 1014
	public HashMap<String, Object> readJsonMsgID1014(StringBuffer sbstringin)
			throws JSONException {
		// Reads error_code (as "resultcode") and error_msg, then the TopupHistory array. A
		// non-empty array, where every entry carries Date, RefundAmount and Desc, causes the
		// complete reply text to be stored under "TopupHistory". An empty array returns null.
		if (null == sbstringin) {
			return null;
		} else {

			JSONObject jsonhistory = new JSONObject(sbstringin.toString());

			if (!jsonhistory.isNull("error_code")) {

				readmap.put("resultcode", jsonhistory.getString("error_code"));
			}
			if (!jsonhistory.isNull("error_msg")) {

				readmap.put("error_msg", jsonhistory.getString("error_msg"));
			}
			// Absent or JSON-null TopupHistory skips the block, so only the error fields are
			// updated.
			if (!jsonhistory.isNull("TopupHistory")) {

				JSONArray jsonArray1 = jsonhistory.getJSONArray("TopupHistory");

				// Returns null after the error fields are stored, matching the handling of
				// AirTransfer in readJsonMsgID1015.
				if (jsonArray1.length() <= 0) {

					return null;
				}
				// getString throws JSONException when Date, RefundAmount or Desc is missing from
				// any entry. A single incomplete entry therefore aborts the call before
				// TopupHistory is stored.
				for (int i = 0; i < jsonArray1.length(); i++) {
					JSONObject jsonobj1 = jsonArray1.getJSONObject(i);

					String date = jsonobj1.getString("Date");

					String refundAmount = jsonobj1.getString("RefundAmount");

					String desc = jsonobj1.getString("Desc");

				}

				// Stores the whole reply text rather than the array, so callers parse it again to
				// list the entries.
				readmap.put("TopupHistory", sbstringin.toString());
			}

			return readmap;
		}
	}

	// 1011
	public HashMap<String, Object> readJsonMsgID1011(StringBuffer sbstringin)
			throws JSONException {
		// Reads a flat referral reply. It copies ReferralCharge, ReferralCharge1, ReferralCharge2,
		// ReferralCode, error_code (as "resultcode") and error_msg when each is present and not
		// null. Null input returns null. Malformed JSON throws JSONException.
		if (null == sbstringin) {
			return null;
		} else {

			JSONObject jsonregister = new JSONObject(sbstringin.toString());

			// The three charge fields are copied independently, so a reply may fill any subset of
			// them.
			if (!jsonregister.isNull("ReferralCharge")) {

				readmap.put("ReferralCharge", jsonregister
						.getString("ReferralCharge"));

			}
			if (!jsonregister.isNull("ReferralCharge1")) {

				readmap.put("ReferralCharge1", jsonregister
						.getString("ReferralCharge1"));

			}
			if (!jsonregister.isNull("ReferralCharge2")) {

				readmap.put("ReferralCharge2", jsonregister
						.getString("ReferralCharge2"));

			}
			// Mapped to "resultcode" like the other flat readers.
			if (!jsonregister.isNull("error_code")) {

				readmap.put("resultcode", jsonregister.getString("error_code"));

			}
			if (!jsonregister.isNull("ReferralCode")) {

				readmap.put("ReferralCode", jsonregister
						.getString("ReferralCode"));

			}
			if (!jsonregister.isNull("error_msg")) {

				readmap.put("error_msg", jsonregister.getString("error_msg"));
			}

			return readmap;
		}
	}

	// 1009
	public HashMap<String, Object> readJsonMsgID1009(StringBuffer sbstringin)
			throws JSONException {
		// Reads the first object of "singlevscRateCheckResponse" and copies resultDesc, resultCode
		// (as "resultcode"), homeRate and mobileRate. An empty array returns null. If the member
		// is missing, readmap comes back with no new entries.
		if (null == sbstringin) {
			return null;
		} else {

			JSONObject jsonregister = new JSONObject(sbstringin.toString());
			if (!jsonregister.isNull("singlevscRateCheckResponse")) {
				JSONArray jsonArray = jsonregister
						.getJSONArray("singlevscRateCheckResponse");

				if (jsonArray.length() <= 0) {

					return null;
				}
				JSONObject jsonobj = jsonArray.getJSONObject(0);
				if (jsonobj == null) {
					return null;
				}

				if (!jsonobj.isNull("resultDesc")) {
					readmap.put("resultDesc", jsonobj.getString("resultDesc"));
				}
				if (!jsonobj.isNull("resultCode")) {
					readmap.put("resultcode", jsonobj.getString("resultCode"));
				}
				// Rates are copied as text exactly as the reply gives them.
				if (!jsonobj.isNull("homeRate")) {
					readmap.put("homeRate", jsonobj.getString("homeRate"));
				}
				if (!jsonobj.isNull("mobileRate")) {
					readmap.put("mobileRate", jsonobj.getString("mobileRate"));
				}
			}

			return readmap;
		}
	}

	// 1008
	public HashMap<String, Object> readJsonMsgID1008(StringBuffer sbstringin)
			throws JSONException {
		// Reads the first object of "vscRateCheckResponse". It copies resultDesc and resultCode,
		// then turns its rateCheck array into a map from each entry's code to its countryName,
		// stored under "rateCheck". Either empty array returns null.
		if (null == sbstringin) {
			return null;
		} else {

			JSONObject jsonregister = new JSONObject(sbstringin.toString());
			if (!jsonregister.isNull("vscRateCheckResponse")) {
				JSONArray jsonArray = jsonregister
						.getJSONArray("vscRateCheckResponse");

				if (jsonArray.length() <= 0) {

					return null;
				}
				JSONObject jsonobj = jsonArray.getJSONObject(0);
				if (jsonobj == null) {
					return null;
				}

				if (!jsonobj.isNull("resultDesc")) {
					readmap.put("resultDesc", jsonobj.getString("resultDesc"));
				}
				if (!jsonobj.isNull("resultCode")) {
					readmap.put("resultcode", jsonobj.getString("resultCode"));
				}

				// rateCheck is optional. Without it, only the two result fields are updated.
				if (!jsonobj.isNull("rateCheck")) {
					JSONArray jsonArray1 = jsonobj.getJSONArray("rateCheck");

					// Returns null after resultDesc and resultcode were already written for this
					// reply.
					if (jsonArray1.length() <= 0) {

						return null;
					}

					// A new map per call, so country lists from earlier replies are not merged
					// into this one.
					HashMap<String, Object> readmap1 = new HashMap<String, Object>();
					for (int i = 0; i < jsonArray1.length(); i++) {
						JSONObject jsonobj1 = jsonArray1.getJSONObject(i);

						// getString throws JSONException when an entry lacks countryName or code.
						// That aborts the call before "rateCheck" is stored.
						String countryName = jsonobj1
								.getString("countryName");

						String code = jsonobj1.getString("code");

						// Example: entries {code "1", countryName "A"} and {code "1", countryName
						// "B"} leave only "1" → "B", because a repeated code overwrites.
						readmap1.put(code, countryName);
					}
					readmap.put("rateCheck", readmap1);

				}

			}
			return readmap;
		}
	}

	// 1007
	public HashMap<String, Object> readJsonMsgID1007(StringBuffer sbstringin)
			throws JSONException {
		// Reads the first object of "callBackResponse" and copies only resultDesc and resultCode
		// (as "resultcode"). An empty array returns null. Malformed JSON throws JSONException.
		if (null == sbstringin) {
			return null;
		} else {

			JSONObject jsonregister = new JSONObject(sbstringin.toString());
			if (!jsonregister.isNull("callBackResponse")) {
				JSONArray jsonArray = jsonregister
						.getJSONArray("callBackResponse");

				if (jsonArray.length() <= 0) {

					return null;
				}
				JSONObject jsonobj = jsonArray.getJSONObject(0);
				if (jsonobj == null) {
					return null;
				}

				if (!jsonobj.isNull("resultDesc")) {
					readmap.put("resultDesc", jsonobj.getString("resultDesc"));
				}
				if (!jsonobj.isNull("resultCode")) {
					readmap.put("resultcode", jsonobj.getString("resultCode"));
				}

			}

			return readmap;
		}

	}

	// 1010
	public HashMap<String, Object> readJsonMsgID1010(StringBuffer sbstringin)
			throws JSONException {
		// Reads the first object of "topUpResponse" and copies resultDesc, resultCode (as
		// "resultcode") and balance when present. An empty array returns null.
		if (null == sbstringin) {
			return null;
		} else {

			JSONObject jsonregister = new JSONObject(sbstringin.toString());
			if (!jsonregister.isNull("topUpResponse")) {
				JSONArray jsonArray = jsonregister
						.getJSONArray("topUpResponse");

				if (jsonArray.length() <= 0) {

					return null;
				}
				JSONObject jsonobj = jsonArray.getJSONObject(0);
				if (jsonobj == null) {
					return null;
				}

				if (!jsonobj.isNull("resultDesc")) {
					readmap.put("resultDesc", jsonobj.getString("resultDesc"));
				}
				if (!jsonobj.isNull("resultCode")) {
					readmap.put("resultcode", jsonobj.getString("resultCode"));
				}

				if (!jsonobj.isNull("balance")) {
					readmap.put("balance", jsonobj.getString("balance"));
				}
			}

			return readmap;
		}
	}

	// 1006
	public HashMap<String, Object> readJsonMsgID1006(StringBuffer sbstringin)
			throws JSONException {
		// Reads the first object of "sendSMSResponse" and copies resultDesc and resultCode (as
		// "resultcode"). An empty array returns null. A missing member leaves readmap without new
		// entries.
		if (null == sbstringin) {
			return null;
		} else {

			JSONObject jsonregister = new JSONObject(sbstringin.toString());

			if (!jsonregister.isNull("sendSMSResponse")) {
				JSONArray jsonArray = jsonregister
						.getJSONArray("sendSMSResponse");

				if (jsonArray.length() <= 0) {

					return null;
				}
				JSONObject jsonobj = jsonArray.getJSONObject(0);
				if (jsonobj == null) {
					return null;
				}

				if (!jsonobj.isNull("resultDesc")) {
					readmap.put("resultDesc", jsonobj.getString("resultDesc"));
				}
				if (!jsonobj.isNull("resultCode")) {
					readmap.put("resultcode", jsonobj.getString("resultCode"));
				}

			}

			return readmap;
		}
	}

	// 1005
	public HashMap<String, Object> readJsonMsgID1005(StringBuffer sbstringin)
			throws JSONException {
		// Reads the first object of "rateCheckRespone" and copies resultDesc, resultCode (as
		// "resultcode") and the two per-minute rates. The member name must appear in the reply
		// exactly as written in the isNull check below.
		if (null == sbstringin) {
			return null;
		} else {

			JSONObject jsonregister = new JSONObject(sbstringin.toString());
			// Matched against the member name exactly, letter for letter.
			if (!jsonregister.isNull("rateCheckRespone")) {
				JSONArray jsonArray = jsonregister
						.getJSONArray("rateCheckRespone");

				if (jsonArray.length() <= 0) {

					return null;
				}

				JSONObject jsonobj = jsonArray.getJSONObject(0);
				if (jsonobj == null) {
					return null;
				}

				if (!jsonobj.isNull("resultDesc")) {
					readmap.put("resultDesc", jsonobj.getString("resultDesc"));
				}
				if (!jsonobj.isNull("resultCode")) {
					readmap.put("resultcode", jsonobj.getString("resultCode"));
				}

				// Stored under "cbratePerMinute" with a lowercase r, not under the JSON field
				// name, and likewise "ctratePerMinute" below. Callers must use these keys.
				if (!jsonobj.isNull("cbRatePerMinute")) {
					readmap.put("cbratePerMinute", jsonobj
							.getString("cbRatePerMinute"));
				}
				if (!jsonobj.isNull("ctRatePerMinute")) {
					readmap.put("ctratePerMinute", jsonobj
							.getString("ctRatePerMinute"));
				}
			}

			return readmap;
		}
	}
	
	// NGTVERSION
		public HashMap<String, Object> readJsonMsgIDNGTversion(StringBuffer sbstringin)
				throws JSONException {
			// Reads the first object of "cosProfileResponse" and copies the result fields, two SIP
			// domain, port and protocol sets, and the feature switches. An empty array returns
			// null. A missing member returns readmap with no new entries.
			if (null == sbstringin) {
				return null;
			} else{
				
				JSONObject jsonregister = new JSONObject(sbstringin.toString());
				// The same member and fields are read by readJsonMsgID1003, so the two methods
				// fill identical keys.
				if (!jsonregister.isNull("cosProfileResponse")) {				
					JSONArray jsonArray = jsonregister.getJSONArray("cosProfileResponse");
					if (jsonArray.length() <= 0) {
						return null;
					}	
					// getJSONObject throws JSONException when the first element is not an object,
					// so malformed profiles end the call there.
					JSONObject jsonobj = jsonArray.getJSONObject(0);		
					if(jsonobj == null){
						return null;
					}
						//返回错误码
						if (!jsonobj.isNull("resultDesc")) {
							readmap.put("resultDesc",jsonobj.getString("resultDesc"));
						}	
						if (!jsonobj.isNull("resultCode")) {
							readmap.put("resultcode",jsonobj.getString("resultCode"));
						}
						// The primary and the 02 server settings go to separate keys, so callers
						// choose between them. An absent 02 set leaves any earlier values of those
						// keys in place.
						if (!jsonobj.isNull("sipDomain")) {
							readmap.put("sipDomain",jsonobj.getString("sipDomain"));
						}
						if (!jsonobj.isNull("sipPort")) {
							readmap.put("sipPort",jsonobj.getString("sipPort"));
						}						
						if (!jsonobj.isNull("sipDomain02")) {
							readmap.put("sipDomain02",jsonobj.getString("sipDomain02"));
						}
						if (!jsonobj.isNull("sipPort02")) {
							readmap.put("sipPort02",jsonobj.getString("sipPort02"));
						}
						if (!jsonobj.isNull("sipProtocol")) {
							readmap.put("sipProtocol",jsonobj.getString("sipProtocol"));
						}
						if (!jsonobj.isNull("sipProtocol02")) {
							readmap.put("sipProtocol02",jsonobj.getString("sipProtocol02"));
						}
						// Feature switches are copied as text, in whatever form the reply uses.
						if (!jsonobj.isNull("enableGSMCall")) {
							readmap.put("enableGSMCall",jsonobj.getString("enableGSMCall"));
						}
						if (!jsonobj.isNull("enableVoIPCall")) {
							readmap.put("enableVoIPCall",jsonobj.getString("enableVoIPCall"));
						}
						if (!jsonobj.isNull("enableSendSMS")) {
							readmap.put("enableSendSMS",jsonobj.getString("enableSendSMS"));
						}
						if (!jsonobj.isNull("enableInterAirtimeTransfer")) {
							readmap.put("enableInterAirtimeTransfer",jsonobj.getString("enableInterAirtimeTransfer"));
						}
						if (!jsonobj.isNull("enableTopUp")) {
							readmap.put("enableTopUp",jsonobj.getString("enableTopUp"));
						}
						if (!jsonobj.isNull("enableOctopus")) {
							readmap.put("enableOctopus",jsonobj.getString("enableOctopus"));
						}
						if (!jsonobj.isNull("enablePaypal")) {
							readmap.put("enablePaypal",jsonobj.getString("enablePaypal"));
						}
				}
				return readmap;
			}
		}
	// 1003
	public HashMap<String, Object> readJsonMsgID1003(StringBuffer sbstringin)
			throws JSONException {
		// Reads "cosProfileResponse" exactly as readJsonMsgID1003's twin readJsonMsgIDNGTversion
		// does, copying the same keys from the first array object. An empty array returns null.
		// Malformed JSON throws JSONException.
		if (null == sbstringin) {
			return null;
		} else{
			
			JSONObject jsonregister = new JSONObject(sbstringin.toString());
			if (!jsonregister.isNull("cosProfileResponse")) {				
				JSONArray jsonArray = jsonregister.getJSONArray("cosProfileResponse");
				if (jsonArray.length() <= 0) {
					return null;
				}	
				JSONObject jsonobj = jsonArray.getJSONObject(0);		
				if(jsonobj == null){
					return null;
				}
					//返回错误码
					if (!jsonobj.isNull("resultDesc")) {
						readmap.put("resultDesc",jsonobj.getString("resultDesc"));
					}	
					if (!jsonobj.isNull("resultCode")) {
						readmap.put("resultcode",jsonobj.getString("resultCode"));
					}
					if (!jsonobj.isNull("sipDomain")) {
						readmap.put("sipDomain",jsonobj.getString("sipDomain"));
					}
					if (!jsonobj.isNull("sipPort")) {
						readmap.put("sipPort",jsonobj.getString("sipPort"));
					}		
					if (!jsonobj.isNull("sipDomain02")) {
						readmap.put("sipDomain02",jsonobj.getString("sipDomain02"));
					}
					if (!jsonobj.isNull("sipPort02")) {
						readmap.put("sipPort02",jsonobj.getString("sipPort02"));
					}
					// The sipProtocol02 and sipProtocol checks come in the opposite order to the
					// other profile reader. The resulting map is the same, because the keys
					// differ.
					if (!jsonobj.isNull("sipProtocol02")) {
						readmap.put("sipProtocol02",jsonobj.getString("sipProtocol02"));
					}					
					if (!jsonobj.isNull("sipProtocol")) {
						readmap.put("sipProtocol",jsonobj.getString("sipProtocol"));
					}
					if (!jsonobj.isNull("enableGSMCall")) {
						readmap.put("enableGSMCall",jsonobj.getString("enableGSMCall"));
					}
					if (!jsonobj.isNull("enableVoIPCall")) {
						readmap.put("enableVoIPCall",jsonobj.getString("enableVoIPCall"));
					}
					if (!jsonobj.isNull("enableSendSMS")) {
						readmap.put("enableSendSMS",jsonobj.getString("enableSendSMS"));
					}
					if (!jsonobj.isNull("enableInterAirtimeTransfer")) {
						readmap.put("enableInterAirtimeTransfer",jsonobj.getString("enableInterAirtimeTransfer"));
					}
					if (!jsonobj.isNull("enableTopUp")) {
						readmap.put("enableTopUp",jsonobj.getString("enableTopUp"));
					}
					if (!jsonobj.isNull("enableOctopus")) {
						readmap.put("enableOctopus",jsonobj.getString("enableOctopus"));
					}
					if (!jsonobj.isNull("enablePaypal")) {
						readmap.put("enablePaypal",jsonobj.getString("enablePaypal"));
					}
			}
			return readmap;
		}
	}
	/**
	 * Reads the first object of "phoneRegisterResponse" and copies resultDesc and resultCode (as
	 * "resultcode"). An empty array returns null, and a missing member returns readmap with no new
	 * entries.
	 */
	public HashMap<String, Object> readJsonMsgID1001(StringBuffer sbstringin) throws JSONException {
		if (null == sbstringin) {
			return null;
		} else{
			
			JSONObject jsonregister = new JSONObject(sbstringin.toString());
			// Absent or JSON-null phoneRegisterResponse skips the block entirely.
			if (!jsonregister.isNull("phoneRegisterResponse")) {			
				JSONArray jsonArray = jsonregister.getJSONArray("phoneRegisterResponse");
				if (jsonArray.length() <= 0) {
					return null;
				}	
				JSONObject jsonobj = jsonArray.getJSONObject(0);		
				if(jsonobj == null){
					return null;
				}
					//返回错误码
					if (!jsonobj.isNull("resultDesc")) {
						readmap.put("resultDesc",jsonobj.getString("resultDesc"));
					}	
					if (!jsonobj.isNull("resultCode")) {
						readmap.put("resultcode",jsonobj.getString("resultCode"));
					}
			}
			return readmap;
		}
	}  
	/**
	 * Reads an XML action result. resultcode, PID, UID and message text are copied under the same
	 * names in one if/else chain, and each ErrorMessage stores its message attribute under its
	 * lang value. End tags change nothing. Parse errors are printed and the partial readmap is
	 * returned.
	 */
	public HashMap<String, Object> readXMLMsgID2001(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {
			
			String xmlResult = sbstringin.toString();
			
			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {

				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {

					case XmlPullParser.START_DOCUMENT:

						break;

					case XmlPullParser.START_TAG:

						String name = parser.getName();
						// 返回错误码
						 if (name.equalsIgnoreCase("resultcode")) {
							readmap.put("resultcode", parser.nextText());

						}else if (name.equalsIgnoreCase("PID")) {

							readmap.put("PID", parser.nextText());

						} else if (name.equalsIgnoreCase("UID")) {

							readmap.put("UID", parser.nextText());

						} else if (name.equalsIgnoreCase("message")) {

							// The text of the message element goes to the key "message". That
							// differs from an ErrorMessage's message attribute, which is stored
							// under the language value.
							readmap.put("message", parser.nextText());

						} else if (name.equalsIgnoreCase("ErrorMessage")) {

							// ErrorMessage is read from attributes, so the element itself may be
							// empty.
							String message = parser.getAttributeValue(null,

							"message");

							String lang = parser.getAttributeValue(null, "lang");

							readmap.put(lang, message);

						}

						break;

					case XmlPullParser.END_TAG:

						String name2 = parser.getName();

						// The closing actionresult tag is matched but stores nothing in this
						// reader. Only the record readers further down act on it.
						if (name2.equalsIgnoreCase("actionresult")) {
						}

						break;

					}

					eventType = parser.next();

				}

				inStream.close(); // 关闭输入流

			} catch (Exception e) {
				e.printStackTrace();
			}

			return readmap;
		}
	}
	
	/**
	 * Reads a login or provisioning reply. Versions, SIP server and account settings, XMPP
	 * settings and a set of enable flags are copied from element text into readmap, mostly under
	 * their own names. ErrorMessage entries are stored by language. The chain matches names
	 * without regard to case, so each tag fills at most one key.
	 */
	public HashMap<String, Object> readXMLMsgID2002(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();

			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {

				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {

					case XmlPullParser.START_DOCUMENT:

						break;

					case XmlPullParser.START_TAG:

						String name = parser.getName();
						// resultcode heads the chain. Each later name is tested only when the
						// earlier ones failed, so all names must differ, which they do when
						// compared without regard to case.
						if (name.equalsIgnoreCase("resultcode")) {
							readmap.put("resultcode", parser.nextText());
						} else if (name.equalsIgnoreCase("androidVersion")) {

							readmap.put("androidVersion", parser.nextText());

						} else if (name.equalsIgnoreCase("iosVersion")) {

							readmap.put("iosVersion", parser.nextText());

						} else if (name.equalsIgnoreCase("message")) {

							readmap.put("message", parser.nextText());

						} else if (name.equalsIgnoreCase("lbcSbcIp")) {

							readmap.put("lbcSbcIp", parser.nextText());

						} else if (name.equalsIgnoreCase("g711SbcIP")) {

							readmap.put("g711SbcIP", parser.nextText());

						} else if (name.equalsIgnoreCase("g711TcpSbcIP")) {

							readmap.put("g711TcpSbcIP", parser.nextText());

						} else if (name.equalsIgnoreCase("sipPhoneNumber")) {

							readmap.put("sipPhoneNumber", parser.nextText());

						} else if (name.equalsIgnoreCase("sipAuthUser")) {

							readmap.put("sipAuthUser", parser.nextText());

						} else if (name.equalsIgnoreCase("sipPwd")) {

							// The sipPwd element is stored under the key "sipPw", not "sipPwd".
							// Callers must read that key.
							readmap.put("sipPw", parser.nextText());

						} else if (name.equalsIgnoreCase("sbcDomain")) {

							readmap.put("sbcDomain", parser.nextText());

						} else if (name.equalsIgnoreCase("sipPort")) {

							readmap.put("sipPort", parser.nextText());

						} else if (name.equalsIgnoreCase("uid")) {

							readmap.put("uid", parser.nextText());

						} else if (name.equalsIgnoreCase("xmppId")) {

							readmap.put("xmppId", parser.nextText());

						} else if (name.equalsIgnoreCase("xmppPw")) {

							readmap.put("xmppPw", parser.nextText());

						} else if (name.equalsIgnoreCase("xmppServer")) {

							readmap.put("xmppServer", parser.nextText());

						} else if (name.equalsIgnoreCase("xmppPort")) {

							readmap.put("xmppPort", parser.nextText());

						} else if (name.equalsIgnoreCase("active")) {

							// Flags such as active are kept as the raw element text.
							readmap.put("active", parser.nextText());

						}else if (name.equalsIgnoreCase("lbcTcpSbcIp")) {

							readmap.put("lbcTcpSbcIp", parser.nextText());

						}else if (name.equalsIgnoreCase("xmppServerIp1")) {

							readmap.put("xmppServerIp1", parser.nextText());

						}else if (name.equalsIgnoreCase("xmppServerIp2")) {

							readmap.put("xmppServerIp2", parser.nextText());

						}else if (name.equalsIgnoreCase("xmppIp01")) {

							readmap.put("xmppIp01", parser.nextText());

						}else if (name.equalsIgnoreCase("xmppIp02")) {

							readmap.put("xmppIp02", parser.nextText());

						}else if (name.equalsIgnoreCase("xmppDomain01")) {

							readmap.put("xmppDomain01", parser.nextText());

						}else if (name.equalsIgnoreCase("ableToSearchExternal")) {

							readmap.put("ableToSearchExternal", parser.nextText());

						}else if (name.equalsIgnoreCase("enableChat")) {

							readmap.put("enableChat", parser.nextText());

						}else if (name.equalsIgnoreCase("enableImageEdit")) {

							readmap.put("enableImageEdit", parser.nextText());

						}else if (name.equalsIgnoreCase("enableDesktopSharing")) {

							readmap.put("enableDesktopSharing", parser.nextText());

						}else if (name.equalsIgnoreCase("enablePrivateRoom")) {

							readmap.put("enablePrivateRoom", parser.nextText());

						}else if (name.equalsIgnoreCase("enable1to1call")) {

							readmap.put("enable1to1call", parser.nextText());

						}else if (name.equalsIgnoreCase("enableConference")) {

							readmap.put("enableConference", parser.nextText());

						}else if (name.equalsIgnoreCase("enableVideoCall")) {

							readmap.put("enableVideoCall", parser.nextText());

						} else if (name.equalsIgnoreCase("ErrorMessage")) {
							// Localized error text is stored under its lang value, so it shares
							// readmap with the fixed setting keys.
							String message = parser.getAttributeValue(null,
									"message");
							String lang = parser
									.getAttributeValue(null, "lang");
							readmap.put(lang, message);
						}

						break;

					case XmlPullParser.END_TAG:

						String name2 = parser.getName();

						if (name2.equalsIgnoreCase("actionresult")) {
						}

						break;

					}

					eventType = parser.next();

				}

				inStream.close(); // 关闭输入流

			} catch (Exception e) {

				e.printStackTrace();

			}

			return readmap;
		}
	}

	/**
	 * Reads a phone book. The resultcode text goes to readmap. Each phoneBook element starts a new
	 * record map, whose child elements fill the fields, and records are stored in readmap under
	 * the keys "1", "2", and so on in document order. The last record is stored when actionresult
	 * closes, or when an actionresult tag opens after at least one record.
	 */
	public HashMap<String, Object> readXMLMsgID2003(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {
			
			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			// index counts the phoneBook elements seen so far and serves as the numeric key of the
			// record being filled.
			int index = 0;
			// Created before the loop, so any fields that appear before the first phoneBook land
			// in the map that becomes record "1".
			HashMap<String, Object> maptemp = new HashMap<String, Object>();
			try {

				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {					
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						
						// resultcode is stored in readmap itself, not in a record, wherever it
						// appears.
						if (name.equalsIgnoreCase("resultcode")) {
							
							readmap.put("resultcode", parser.nextText());

						}else if (name.equalsIgnoreCase("phoneBook")) {
							
							// Worked trace: the first phoneBook sees index 0, stores nothing and
							// sets index to 1. The second stores the first record under "1",
							// starts a fresh map and sets index to 2. The closing actionresult
							// then stores the second record under "2".
							if(index > 0){
								readmap.put(index+"", maptemp);
								// A new map is needed because readmap keeps a reference to the
								// stored record. Refilling the old map would change the record
								// that was already stored.
								maptemp = new HashMap<String, Object>();
								maptemp.clear();
							}
							// Incremented after the flush, so the flushed record keeps the number
							// it was filled under.
							index++;
						} else if (name.equalsIgnoreCase("userEmail")) {
							// Field tags are matched without regard to case and stored under fixed
							// key names in the current record.
							maptemp.put("userEmail", parser.nextText());
						} else if (name.equalsIgnoreCase("userFName")) {
							maptemp.put("userFName", parser.nextText());
						} else if (name.equalsIgnoreCase("userLName")) {
							maptemp.put("userLName", parser.nextText());
						} else if (name.equalsIgnoreCase("department")) {
							maptemp.put("department", parser.nextText());
						} else if (name.equalsIgnoreCase("region")) {
							maptemp.put("region", parser.nextText());
						} else if (name.equalsIgnoreCase("officeNumber")) {
							maptemp.put("officeNumber", parser.nextText());
						} else if (name.equalsIgnoreCase("mobileNumber")) {
							maptemp.put("mobileNumber", parser.nextText());
						} else if (name.equalsIgnoreCase("efaxNumber")) {
							maptemp.put("efaxNumber", parser.nextText());
						} else if (name.equalsIgnoreCase("xmppId")) {
							maptemp.put("xmppId", parser.nextText());
                        } else if (name.equalsIgnoreCase("UserLevel")) {
							
							maptemp.put("UserLevel", parser.nextText());

						} else if (name.equalsIgnoreCase("Sec")) {
							
							maptemp.put("Sec", parser.nextText());

						}else if (name.equalsIgnoreCase("CompanyID")) {
							
							maptemp.put("CompanyID", parser.nextText());

						}else if (name.equalsIgnoreCase("DeptID")) {
							
							maptemp.put("DeptID", parser.nextText());

						}else if (name.equalsIgnoreCase("BossID")) {
							
							maptemp.put("BossID", parser.nextText());

						}else if (name.equalsIgnoreCase("isBoss")) {
							
							maptemp.put("isBoss", parser.nextText());

						}else if (name.equalsIgnoreCase("CompanySU")) {
							
							maptemp.put("CompanySU", parser.nextText());

						}else if (name.equalsIgnoreCase("DepartmentSU")) {
							
							maptemp.put("DepartmentSU", parser.nextText());

						}else if (name.equalsIgnoreCase("AllowSendMessage")) {
							
							maptemp.put("AllowSendMessage", parser.nextText());

						}else if (name.equalsIgnoreCase("AllowAddBuddy")) {
							
							maptemp.put("AllowAddBuddy", parser.nextText());

						}else if (name.equalsIgnoreCase("PresenceLowerLevel")) {
							
							maptemp.put("PresenceLowerLevel", parser.nextText());

						}else if (name.equalsIgnoreCase("PresenceExternal")) {
							
							maptemp.put("PresenceExternal", parser.nextText());

						}
						// Also flushes when an actionresult start tag comes after records. A later
						// closing tag stores the same map again under the same key, with no
						// change.
						if (name.equalsIgnoreCase("actionresult") && index > 0) {
							readmap.put(index+"", maptemp);
						}
						break;
					case XmlPullParser.END_TAG:

						String name2 = parser.getName();

						// The last record is stored only here or at an actionresult start tag. If
						// parsing stops before either, the last record's fields are lost.
						if (name2.equalsIgnoreCase("actionresult")) {
							if(index > 0){
								readmap.put(index+"", maptemp);
							}
						}
						break;
					}
					eventType = parser.next();
				}

				// Reached only when the document parsed to its end.
				inStream.close(); // 关闭输入流

			} catch (Exception e) {

				// After a failure, the records already stored under numeric keys stay in readmap.
				e.printStackTrace();

			}
			return readmap;
		}
	}
	
	/**
	 * Same elements and keys as readXMLMsgID2001: resultcode, PID, UID, message, and ErrorMessage
	 * entries stored by language.
	 */
	public HashMap<String, Object> readXMLMsgID2004(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();

			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {

				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {

					case XmlPullParser.START_DOCUMENT:

						break;

					case XmlPullParser.START_TAG:

						String name = parser.getName();
						// 返回错误码
						 if (name.equalsIgnoreCase("resultcode")) {
							readmap.put("resultcode", parser.nextText());

						}else if (name.equalsIgnoreCase("PID")) {

							readmap.put("PID", parser.nextText());

						} else if (name.equalsIgnoreCase("UID")) {

							readmap.put("UID", parser.nextText());

						} else if (name.equalsIgnoreCase("message")) {

							readmap.put("message", parser.nextText());

						} else if (name.equalsIgnoreCase("ErrorMessage")) {

							String message = parser.getAttributeValue(null,

							"message");

							String lang = parser.getAttributeValue(null, "lang");

							readmap.put(lang, message);

						}

						break;

					case XmlPullParser.END_TAG:

						String name2 = parser.getName();

						if (name2.equalsIgnoreCase("actionresult")) {
						}

						break;

					}

					eventType = parser.next();

				}

				inStream.close(); // 关闭输入流

			} catch (Exception e) {

				e.printStackTrace();

			}

			return readmap;
		}
	}
	
	/**
	 * Same elements and keys as readXMLMsgID2001 and readXMLMsgID2004, so identical input gives
	 * identical maps.
	 */
	public HashMap<String, Object> readXMLMsgID2005(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();

			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {

				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {

					case XmlPullParser.START_DOCUMENT:

						break;

					case XmlPullParser.START_TAG:

						String name = parser.getName();
						// 返回错误码
						 if (name.equalsIgnoreCase("resultcode")) {
							readmap.put("resultcode", parser.nextText());

						}else if (name.equalsIgnoreCase("PID")) {

							readmap.put("PID", parser.nextText());

						} else if (name.equalsIgnoreCase("UID")) {

							readmap.put("UID", parser.nextText());

						} else if (name.equalsIgnoreCase("message")) {

							readmap.put("message", parser.nextText());

						} else if (name.equalsIgnoreCase("ErrorMessage")) {

							String message = parser.getAttributeValue(null,

							"message");

							String lang = parser.getAttributeValue(null, "lang");

							readmap.put(lang, message);

						}

						break;

					case XmlPullParser.END_TAG:

						String name2 = parser.getName();

						if (name2.equalsIgnoreCase("actionresult")) {
						}

						break;

					}

					eventType = parser.next();

				}

				inStream.close(); // 关闭输入流

			} catch (Exception e) {

				e.printStackTrace();

			}

			return readmap;
		}
	}
	
	/**
	 * Same handling as readXMLMsgID2001: resultcode, PID, UID and message text, plus ErrorMessage
	 * entries keyed by language.
	 */
	public HashMap<String, Object> readXMLMsgID2006(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {

			String xmlResult = sbstringin.toString();

			InputStream inStream = new ByteArrayInputStream(xmlResult
					.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			try {

				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {

					case XmlPullParser.START_DOCUMENT:

						break;

					case XmlPullParser.START_TAG:

						String name = parser.getName();
						// 返回错误码
						 if (name.equalsIgnoreCase("resultcode")) {
							readmap.put("resultcode", parser.nextText());

						}else if (name.equalsIgnoreCase("PID")) {

							readmap.put("PID", parser.nextText());

						} else if (name.equalsIgnoreCase("UID")) {

							readmap.put("UID", parser.nextText());

						} else if (name.equalsIgnoreCase("message")) {

							readmap.put("message", parser.nextText());

						} else if (name.equalsIgnoreCase("ErrorMessage")) {

							String message = parser.getAttributeValue(null,

							"message");

							String lang = parser.getAttributeValue(null, "lang");

							readmap.put(lang, message);

						}

						break;

					case XmlPullParser.END_TAG:

						String name2 = parser.getName();

						if (name2.equalsIgnoreCase("actionresult")) {
						}

						break;

					}

					eventType = parser.next();

				}

				inStream.close(); // 关闭输入流

			} catch (Exception e) {

				e.printStackTrace();

			}

			return readmap;
		}
	}
	
	/**
	 * Reads a phone book exactly like readXMLMsgID2003. Each phoneBook element starts a record
	 * stored under "1", "2", and so on, and the final record is stored at actionresult.
	 */
	public HashMap<String, Object> readXMLMsgID2007(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {
			
			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			// Worked example: with two phoneBook elements, the records end up under "1" and "2",
			// and index finishes at 2.
			int index = 0;
			HashMap<String, Object> maptemp = new HashMap<String, Object>();
			try {

				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {					
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						
						if (name.equalsIgnoreCase("resultcode")) {
							
							readmap.put("resultcode", parser.nextText());

						}else if (name.equalsIgnoreCase("phoneBook")) {
							
							// Stores the previous record before starting a new one. The first
							// phoneBook finds index 0 and stores nothing.
							if(index > 0){
								readmap.put(index+"", maptemp);
								maptemp =  new HashMap<String, Object>();
								maptemp.clear();
							}
							index++;
						} else if (name.equalsIgnoreCase("userEmail")) {
							maptemp.put("userEmail", parser.nextText());
						} else if (name.equalsIgnoreCase("userFName")) {
							maptemp.put("userFName", parser.nextText());
						} else if (name.equalsIgnoreCase("userLName")) {
							maptemp.put("userLName", parser.nextText());
						} else if (name.equalsIgnoreCase("department")) {
							maptemp.put("department", parser.nextText());
						} else if (name.equalsIgnoreCase("region")) {
							maptemp.put("region", parser.nextText());
						} else if (name.equalsIgnoreCase("officeNumber")) {
							maptemp.put("officeNumber", parser.nextText());
						} else if (name.equalsIgnoreCase("mobileNumber")) {
							maptemp.put("mobileNumber", parser.nextText());
						} else if (name.equalsIgnoreCase("efaxNumber")) {
							maptemp.put("efaxNumber", parser.nextText());
						} else if (name.equalsIgnoreCase("xmppId")) {
							maptemp.put("xmppId", parser.nextText());
						} else if (name.equalsIgnoreCase("UserLevel")) {

							maptemp.put("UserLevel", parser.nextText());

						} else if (name.equalsIgnoreCase("Sec")) {
							
							maptemp.put("Sec", parser.nextText());

						}else if (name.equalsIgnoreCase("CompanyID")) {
							
							maptemp.put("CompanyID", parser.nextText());

						}else if (name.equalsIgnoreCase("DeptID")) {
							
							maptemp.put("DeptID", parser.nextText());

						}else if (name.equalsIgnoreCase("BossID")) {
							
							maptemp.put("BossID", parser.nextText());

						}else if (name.equalsIgnoreCase("isBoss")) {
							
							maptemp.put("isBoss", parser.nextText());

						}else if (name.equalsIgnoreCase("CompanySU")) {
							
							maptemp.put("CompanySU", parser.nextText());

						}else if (name.equalsIgnoreCase("DepartmentSU")) {
							
							maptemp.put("DepartmentSU", parser.nextText());

						}else if (name.equalsIgnoreCase("AllowSendMessage")) {
							
							maptemp.put("AllowSendMessage", parser.nextText());

						}else if (name.equalsIgnoreCase("AllowAddBuddy")) {
							
							maptemp.put("AllowAddBuddy", parser.nextText());

						}else if (name.equalsIgnoreCase("PresenceLowerLevel")) {
							
							maptemp.put("PresenceLowerLevel", parser.nextText());

						}else if (name.equalsIgnoreCase("PresenceExternal")) {
							
							maptemp.put("PresenceExternal", parser.nextText());

						}
						// Handles an actionresult start tag after records, storing the current
						// record under its number.
						if (name.equalsIgnoreCase("actionresult") && index > 0) {
							readmap.put(index+"", maptemp);
						}
						break;
					case XmlPullParser.END_TAG:

						String name2 = parser.getName();

						// Storing again on the closing tag puts the same map under the same key,
						// so a record is never duplicated.
						if (name2.equalsIgnoreCase("actionresult")) {
							if(index > 0){
								readmap.put(index+"", maptemp);
							}
						}
						break;
					}
					eventType = parser.next();
				}

				inStream.close(); // 关闭输入流

			} catch (Exception e) {

				e.printStackTrace();

			}

			return readmap;
		}
	}
	
	/**
	 * Reads a buddy list with the record scheme of readXMLMsgID2003. Each buddylist element starts
	 * a new record, with the same field tags as the phone book, and records are stored under "1",
	 * "2", and so on, with the last one stored at actionresult.
	 */
	public HashMap<String, Object> readXMLMsgID2009(StringBuffer sbstringin) {
		if (null == sbstringin) {
			return null;
		} else {
			
			String xmlResult = sbstringin.toString();
			InputStream inStream = new ByteArrayInputStream(xmlResult.getBytes());
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			int index = 0;
			HashMap<String, Object> maptemp = new HashMap<String, Object>();
			try {

				parser.setInput(inStream, "UTF-8"); // 设置输入流 并指明编码方式

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {					
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						
						if (name.equalsIgnoreCase("resultcode")) {
							
							readmap.put("resultcode", parser.nextText());

						}else if (name.equalsIgnoreCase("buddylist")) {
							
							// Worked trace: the first buddylist finds index 0 and only increments
							// it. Each later one stores the finished record under the current
							// index before starting a fresh map.
							if(index > 0){
								readmap.put(index+"", maptemp);
								maptemp =  new HashMap<String, Object>();
								maptemp.clear();
							}
							// After the increment, index holds the number under which the record
							// now being filled will be stored.
							index++;
						} else if (name.equalsIgnoreCase("userEmail")) {
							maptemp.put("userEmail", parser.nextText());
						} else if (name.equalsIgnoreCase("userFName")) {
							maptemp.put("userFName", parser.nextText());
						} else if (name.equalsIgnoreCase("userLName")) {
							maptemp.put("userLName", parser.nextText());
						} else if (name.equalsIgnoreCase("department")) {
							maptemp.put("department", parser.nextText());
						} else if (name.equalsIgnoreCase("region")) {
							maptemp.put("region", parser.nextText());
						} else if (name.equalsIgnoreCase("officeNumber")) {
							maptemp.put("officeNumber", parser.nextText());
						} else if (name.equalsIgnoreCase("mobileNumber")) {
							maptemp.put("mobileNumber", parser.nextText());
						} else if (name.equalsIgnoreCase("efaxNumber")) {
							maptemp.put("efaxNumber", parser.nextText());
						} else if (name.equalsIgnoreCase("xmppId")) {
							maptemp.put("xmppId", parser.nextText());
						} else if (name.equalsIgnoreCase("UserLevel")) {

							maptemp.put("UserLevel", parser.nextText());

						} else if (name.equalsIgnoreCase("Sec")) {
							
							maptemp.put("Sec", parser.nextText());

						}else if (name.equalsIgnoreCase("CompanyID")) {
							
							maptemp.put("CompanyID", parser.nextText());

						}else if (name.equalsIgnoreCase("DeptID")) {
							
							maptemp.put("DeptID", parser.nextText());

						}else if (name.equalsIgnoreCase("BossID")) {
							
							maptemp.put("BossID", parser.nextText());

						}else if (name.equalsIgnoreCase("isBoss")) {
							
							maptemp.put("isBoss", parser.nextText());

						}else if (name.equalsIgnoreCase("CompanySU")) {
							
							maptemp.put("CompanySU", parser.nextText());

						}else if (name.equalsIgnoreCase("DepartmentSU")) {
							
							maptemp.put("DepartmentSU", parser.nextText());

						}else if (name.equalsIgnoreCase("AllowSendMessage")) {
							
							maptemp.put("AllowSendMessage", parser.nextText());

						}else if (name.equalsIgnoreCase("AllowAddBuddy")) {
							
							maptemp.put("AllowAddBuddy", parser.nextText());

						}else if (name.equalsIgnoreCase("PresenceLowerLevel")) {
							
							maptemp.put("PresenceLowerLevel", parser.nextText());

						}else if (name.equalsIgnoreCase("PresenceExternal")) {
							
							maptemp.put("PresenceExternal", parser.nextText());

						}
						if (name.equalsIgnoreCase("actionresult") && index > 0) {
							readmap.put(index+"", maptemp);
						}
						break;
					case XmlPullParser.END_TAG:

						String name2 = parser.getName();

						// Stores the final buddy record on the closing actionresult, provided at
						// least one buddylist element was seen.
						if (name2.equalsIgnoreCase("actionresult")) {
							if(index > 0){
								readmap.put(index+"", maptemp);
							}
						}
						break;
					}
					eventType = parser.next();
				}

				inStream.close(); // 关闭输入流

			} catch (Exception e) {

				e.printStackTrace();

			}

			return readmap;
		}
	}

}

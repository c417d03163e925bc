/*
 * Flattens an RSS feed parsed by SAX into one map of items: characters() gathers text in builder,
 * endElement() files it under a key named after the tag and then empties builder, and
 * startElement() switches state on channel and item tags. Inside a channel before its first item,
 * title and description are kept as channel values, which each finished item then receives as
 * channelTITLE and channelDESC. Finished items are copied into the map getMessages() returns.
 * startDocument() creates builder, so it has to run before any text arrives.
 */
package com.LorreTix.utils;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandler extends DefaultHandler{
	
		private StringBuilder builder;

		/**
		 * Keyed by channel title plus the item's count within that channel, e.g. "News2" for the
		 * second item of channel "News"; a repeated key replaces the earlier item.
		 */
		HashMap<String, Object> readmapall = new HashMap<String, Object>();
		public HashMap<String, Object>  getMessages(){
        return this.readmapall;
    }
		
		HashMap<String, Object> readmap = new HashMap<String, Object>();
		
		public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length); 
        builder.append(ch, start, length);
     }
		
		String channeltetile ="";
		String channeledesc = "";
		/**
		 * 1 from a channel start until the first item start, while title and description belong to
		 * the channel; 0 afterwards.
		 */
		int status=0;
		int item_count =0;
		public void endElement(String uri, String localName, String name)
        throws SAXException
    	{
        super.endElement(uri, localName, name);
        
        if(this.readmap==null){
           return ;
        }
        
        
        if(localName.equalsIgnoreCase("title")){
        	if(status==1)
        	{
        		readmap.put("channelTITLE", builder.toString());
        		channeltetile=builder.toString();
        	}else
        		readmap.put("title", builder.toString());
        }else if(localName.equalsIgnoreCase("comments")){
        	readmap.put("comments", builder.toString());
        }else if(localName.equalsIgnoreCase("link")){
            readmap.put("link", builder.toString());
         }else if(localName.equalsIgnoreCase("description")){
        	 if(status==1)
        	 {
        		 readmap.put("channelDESC", builder.toString());
        		 channeledesc=builder.toString();
        	 }
        	 else
        		readmap.put("description", builder.toString());
          }else if(localName.equalsIgnoreCase("pubDate")){
        	  String date= builder.toString();
        	 if(date!=null){
            		// Every 'T' becomes a space and text from the first '.' on is dropped:
            		// "xT08:30:15.250" gives "x 08:30:15"; a '.' at index 0 is kept.
            		date = date.replace("T", " ");
            		int end = date.indexOf(".");
            		if(end>0)
            			date=date.substring(0, end);
			 }
            readmap.put("pubDate", date);
        }else if(localName.equalsIgnoreCase("item")){
        	readmap.put("channelTITLE", channeltetile);
    		readmap.put("channelDESC", channeledesc);
    		item_count++;
    		// A copy goes into readmapall because readmap is cleared right after.
    		HashMap<String, Object> readmap1 = new HashMap<String, Object>();
    		readmap1.clear();
    		readmap1.putAll(readmap);
        	readmapall.put(channeltetile+item_count, readmap1);
        	readmap.clear();
         }
       
        builder.setLength(0);
    }
		
		public void startDocument() throws SAXException {
        super.startDocument();
        this.builder = new StringBuilder();
    }
	
	public void startElement(String uri, String localName, String name, Attributes attributes)
        throws SAXException
    	{
       	 super.startElement(uri, localName, name, attributes);
       	 // Matching uses localName: readXMLMsgID900 makes the parser namespace-aware to fill it.
       	 if (localName.equalsIgnoreCase("channel"))
         {
       	 	status =1;
       	 	item_count=0;
       	 	channeltetile="";
       	 	channeledesc="";
       	 }
       	 else if (localName.equalsIgnoreCase("item"))
         {
       		 status =0;
        		readmap = new HashMap<String, Object>();
        		readmap.clear();
        		
         }
       	
	}
}

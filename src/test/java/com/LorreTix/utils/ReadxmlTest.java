/*
 * Checks two Readxml parsers on fixed input: a balance JSON reply and an RSS feed with two items.
 */
package com.LorreTix.utils;

import static org.junit.Assert.assertEquals;

import com.LorreTix.AppTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ReadxmlTest {

    @Test
    public void balanceReplyGivesBalanceAndToken() throws Exception {
        // The reply's resultCode comes back under the lowercase key resultcode, while balance,
        // expiryDate and SSOToken keep their names.
        HashMap<String, Object> map = new Readxml().readJsonMsgID1004(new StringBuffer(
                "{\"checkAccountBalanceResponse\":[{\"resultCode\":\"0\",\"resultDesc\":\"OK\","
                + "\"balance\":\"12.50\",\"expiryDate\":\"2027-01-31\",\"SSOToken\":\"tok-1\"}]}"));
        assertEquals("0", map.get("resultcode"));
        assertEquals("12.50", map.get("balance"));
        assertEquals("2027-01-31", map.get("expiryDate"));
        assertEquals("tok-1", map.get("SSOToken"));
    }

    @Test
    public void rssFeedGivesOneEntryPerItem() {
        String feed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
                + "<title>News</title><description>Latest</description>"
                + "<item><title>First</title><link>http://a/1</link><description>one</description>"
                + "<pubDate>2026-12-01T10:00:00.000</pubDate></item>"
                + "<item><title>Second</title><link>http://a/2</link><description>two</description>"
                + "<pubDate>2026-12-02T11:30:00</pubDate></item>"
                + "</channel></rss>";
        // Each item becomes a map keyed by the channel title plus a 1-based index, News1 and News2
        // here, and the channel description is copied into the item as channelDESC.
        HashMap<String, Object> items = new Readxml().readXMLMsgID900(
                new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)));
        // The channel title and description add no entries of their own, so only the two items
        // count.
        assertEquals(2, items.size());
        Map<?, ?> first = (Map<?, ?>) items.get("News1");
        assertEquals("First", first.get("title"));
        assertEquals("http://a/1", first.get("link"));
        // The T becomes a space and the .000 milliseconds are dropped.
        assertEquals("2026-12-01 10:00:00", first.get("pubDate"));
        assertEquals("Latest", first.get("channelDESC"));
        assertEquals("Second", ((Map<?, ?>) items.get("News2")).get("title"));
    }
}

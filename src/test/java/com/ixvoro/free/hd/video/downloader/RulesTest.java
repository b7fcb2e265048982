package com.ixvoro.free.hd.video.downloader;

import org.junit.Test;

import java.util.Arrays;

import utils.UrlUtils;

import static org.junit.Assert.assertEquals;

/**
 * The link rules that the main screen and the playlist download rest on.
 */
public class RulesTest {

    @Test
    public void statusIdIsTakenFromTwitterLinksOnly() {
        assertEquals("123", TweetMediaFetcher.getStatusId("https://twitter.com/someone/status/123?s=20"));
        assertEquals("123", TweetMediaFetcher.getStatusId("https://mobile.twitter.com/someone/status/123"));
        assertEquals("", TweetMediaFetcher.getStatusId("https://twitter.com/someone"));
        assertEquals("", TweetMediaFetcher.getStatusId("https://example.com/someone/status/123"));
    }

    @Test
    public void extensionComesFromTheLastPathElementWithoutTheQuery() {
        assertEquals(".mp4", UrlUtils.getExtension("https://host/v.1/clip.mp4?tag=12"));
        assertEquals(".m3u8", UrlUtils.getExtension("https://host/list.m3u8#start"));
        assertEquals("", UrlUtils.getExtension("https://host.example/v.1/clip"));
    }

    @Test
    public void segmentsKeepTheirOrderWithoutTagsOrBlankLines() {
        assertEquals(Arrays.asList("https://host/a.ts", "/b.ts", "c.ts"),
                UrlUtils.getSegmentUrls("#EXTM3U\n#EXTINF:2,\nhttps://host/a.ts\n\n#EXTINF:2,\n/b.ts\r\n  c.ts  \n#EXT-X-ENDLIST\n"));
    }
}

/*
 * Checks the URL helpers behind the address bar and the bookmark and download lists. It covers
 * telling a typed address from search words, adding a missing scheme, shortening an address for
 * display, deriving a site's icon address and a download's file type, and spotting void links.
 */
package com.syrenor.spn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void addressBarTellsAddressesFromSearchWords() {
        assertTrue(UrlUtils.isNetUrl("example.com/page"));
        assertTrue(UrlUtils.isNetUrl("https://example.com"));
        // Words with a space, or a single word with no dot, must not be taken for an address.
        assertFalse(UrlUtils.isNetUrl("funny cats"));
        assertFalse(UrlUtils.isNetUrl("cats"));
        // Surrounding spaces are trimmed and a missing scheme becomes http; an existing https
        // scheme is left as it is.
        assertEquals("http://example.com/page", UrlUtils.fixUrlIfNeeded(" example.com/page "));
        assertEquals("https://example.com", UrlUtils.fixUrlIfNeeded("https://example.com"));
    }

    @Test
    public void listsShowShortAddressesAndSiteIcons() {
        // For display the scheme and the trailing slash are dropped.
        assertEquals("example.com/a", UrlUtils.stripUrl("https://example.com/a/"));
        // The icon address keeps the scheme and the full host, m. prefix included, and drops the
        // path and the query.
        assertEquals("https://m.example.com/favicon.ico", UrlUtils.getHostDefaultIconUrl("https://m.example.com/a?b=c"));
        // The type comes from the path's extension, with the query string ignored.
        assertEquals("mp4", UrlUtils.guessDownloadFileType("http://example.com/v/clip.mp4?token=1"));
        assertTrue(UrlUtils.isVoidLink("javascript:void(0)"));
    }
}

/*
 * Robolectric tests of the Bookmarks screen. Pages are bookmarked from a web screen through its
 * JavaScript bridge, and then a new Bookmarks activity is checked: the rows it lists, their order,
 * the view shown when the list is empty, and the intent a tapped row sends back to the web screen.
 */
package com.syrorex.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrorex.webapp.AppTestBase;
import com.syrorex.webapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BookmarksTest extends AppTestBase {
    private static final String FIRST = "https://webapp.example/first";
    private static final String SECOND = "https://webapp.example/second";

    /**
     * Makes three bookmark calls but stores two bookmarks. The repeat on FIRST must be refused
     * with the bookmark_exists toast, so only FIRST and then SECOND are saved. Bookmarks is built
     * only after the saves, so its list already holds both at setup.
     */
    private Bookmarks bookmarkTwoPagesOneTwice() {
        WebActivity web = startWeb(FIRST);
        bridge(web).doBookmark();
        assertEquals(app().getString(R.string.bookmark_saved), ShadowToast.getTextOfLatestToast());
        bridge(web).doBookmark();
        assertEquals(app().getString(R.string.bookmark_exists), ShadowToast.getTextOfLatestToast());
        web.getSwingWebViewControl().getMainWebView().loadUrl(SECOND);
        bridge(web).doBookmark();
        return Robolectric.buildActivity(Bookmarks.class).setup().get();
    }

    @Test
    public void bookmarkingKeepsEachPageOnce() throws Exception {
        ListView list = bookmarkTwoPagesOneTwice().findViewById(R.id.bookmarks_list);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void theListShowsTheNewestFirstAndOpensOne() throws Exception {
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class).setup();
        Bookmarks bookmarks = bookmarkTwoPagesOneTwice();
        ListView list = bookmarks.findViewById(R.id.bookmarks_list);
        // Robolectric lays out no rows by itself. populateItems creates the row views, and without
        // it getChildAt(0) has no row to read.
        shadowOf(list).populateItems();
        assertEquals(SECOND, ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        assertEquals(View.GONE, bookmarks.findViewById(R.id.bookmarks_empty).getVisibility());

        // Row 0 showed SECOND, so position 1 is FIRST, the older bookmark. The chosen URL travels
        // in the started intent, which the web screen loads through newIntent while Bookmarks
        // finishes.
        shadowOf(list).performItemClick(1);
        Intent intent = started(bookmarks);
        assertTrue(bookmarks.isFinishing());
        web.newIntent(intent);
        assertEquals(FIRST, loadedUrl(web.get()));
    }

    @Test
    public void anEmptyListSaysSo() throws Exception {
        Bookmarks bookmarks = Robolectric.buildActivity(Bookmarks.class).setup().get();
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.bookmarks_empty).getVisibility());
    }
}

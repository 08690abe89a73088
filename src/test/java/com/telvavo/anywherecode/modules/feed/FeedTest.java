/*
 * Tests the Feed tab of MainActivity against the local AppServer, using the Screens helpers. It
 * covers paging as the list is scrolled to its end, pull-to-refresh, opening an item's Markdown
 * detail, and the error view with retry while the server is down. The server must be started, or
 * deliberately stopped for the error case, before openFeed runs, since the tab requests its first
 * page as soon as it shows. tearDown stops whichever server the test left in the field.
 */
package com.telvavo.anywherecode.modules.feed;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telvavo.anywherecode.MainActivity;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.modules.feed.activity.FeedActivity;
import com.telvavo.anywherecode.modules.feed.fragments.FeedFragment;
import com.telvavo.anywherecode.server.AppServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import io.noties.markwon.core.spans.BulletListItemSpan;
import io.noties.markwon.core.spans.HeadingSpan;

import static com.telvavo.anywherecode.modules.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private AppServer server;
    private MainActivity activity;
    private View root;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app (consent given on an earlier start) and opens the Feed tab. */
    private RecyclerView openFeed() {
        // commit writes the flag synchronously, so it is in place before the activity reads it on
        // creation.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("privacy", 1).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.feed);
        // The fragment is attached after the tab switch, not during it, so the test waits for both
        // the fragment and its view.
        waitFor(() -> feedPage() != null && feedPage().getView() != null);
        root = feedPage().getView();
        return root.findViewById(R.id.list);
    }

    private FeedFragment feedPage() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedFragment) return (FeedFragment) f;
        }
        return null;
    }

    private static String title(RecyclerView list, int position) {
        // Throws a NullPointerException while the row is not laid out, because row then returns
        // null.
        return ((TextView) row(list, position, R.id.title)).getText().toString();
    }

    @Test
    public void pagesRefreshAndOpenAnItem() throws Exception {
        server = startServer(0);
        RecyclerView list = openFeed();
        // 25 feeds, 10 a page: each page is one row more than its feeds (the footer)
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("Editing over FTP", title(list, 0));
        scrollToEnd(list);
        // Counts grow with each loaded page: 10 + 1 footer = 11, then 20 + 1 = 21, then all 25 + 1
        // = 26.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 26);
        scrollToEnd(list);
        // Position 25 is the footer; its text shows only after a further scroll finds no more
        // pages.
        waitFor(() -> shown(row(list, 25, R.id.text)));
        assertEquals(activity.getString(R.string.no_more), ((TextView) row(list, 25, R.id.text)).getText().toString());
        scrollToEnd(list);
        // A scroll past the last page loads nothing more, so the count stays 26.
        assertEquals(26, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        // The list must truly be at its top, or the swipe layout will not start a pull.
        waitFor(() -> !list.canScrollVertically(-1));
        // The list is told of every row the first page brings into the emptied adapter.
        int[] inserted = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        pullDown(root.findViewById(R.id.swipe_container));
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // 11 is 10 feeds plus the footer, each announced as an insert rather than only as a
        // whole-data change.
        assertEquals(11, inserted[0]);
        // Right after the refresh the first row may not be laid out yet.
        waitFor(() -> row(list, 0, R.id.title) != null);
        assertEquals("Editing over FTP", title(list, 0));

        FeedActivity detail = tapRow(activity, list, 0, FeedActivity.class);
        assertEquals("Editing over FTP", detail.getSupportActionBar().getTitle());
        TextView markdown = detail.findViewById(R.id.markdown_view);
        waitFor(() -> markdown.getText().toString().contains("pick a file"));
        Spanned text = (Spanned) markdown.getText();
        // One heading span, three bullet spans and no raw "# " show that the Markdown was
        // rendered, not displayed as source.
        assertEquals(1, text.getSpans(0, text.length(), HeadingSpan.class).length);
        assertEquals(3, text.getSpans(0, text.length(), BulletListItemSpan.class).length);
        assertFalse(text.toString().contains("# "));
    }

    @Test
    public void errorViewWhileTheServerIsDownThenRetry() throws Exception {
        server = startServer(0);
        int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        server.stop();
        RecyclerView list = openFeed();
        waitFor(() -> shown(root.findViewById(R.id.click_try_again)));
        // While the error view shows, the list itself is hidden.
        assertFalse(list.isShown());

        server = startServer(port);
        root.findViewById(R.id.click_try_again).performClick();
        waitFor(() -> list.isShown() && list.getAdapter().getItemCount() == 11);
        assertTrue(root.findViewById(R.id.error_view).getVisibility() != View.VISIBLE);
    }

    /**
     * A finger dragging the list down from its top. The layout calls its listener when the
     * spinner's animation ends, which needs a renderer; the test calls it once that time is over.
     */
    private static void pullDown(SwipeRefreshLayout view) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Thirty moves in 20 px steps from y 30 to 610, each timed y ms after the press, drag the
        // content far past any refresh threshold.
        for (int y = 30; y <= 610; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
        assertTrue(view.isRefreshing());
        // Lets the layout's posted work run before the listener is called by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The listener is read from a private field of the library class; if that field is
        // renamed, this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }
}

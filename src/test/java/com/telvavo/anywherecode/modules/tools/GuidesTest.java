/*
 * Tests the command and algorithm guide screens against an AppServer started before each test and
 * stopped after it. It covers category grids, paged lists with a footer row, markdown detail pages
 * with tables, and the code tabs. The helpers imported from Screens pump the UI until a condition
 * holds or a row is bound. pagesThenNoMore holds the paging contract both lists share: a first
 * page of 10 rows plus the footer, a second page of 2, and then a footer reporting that there is
 * no more.
 */
package com.telvavo.anywherecode.modules.tools;

import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.modules.tools.algorithm.AlgorithmActivity;
import com.telvavo.anywherecode.modules.tools.algorithm.AlgorithmDetailActivity;
import com.telvavo.anywherecode.modules.tools.algorithm.AlgorithmTypesActivity;
import com.telvavo.anywherecode.modules.tools.cmd.CommandActivity;
import com.telvavo.anywherecode.modules.tools.cmd.CommandDetailActivity;
import com.telvavo.anywherecode.modules.tools.cmd.CommandTypesActivity;
import com.telvavo.anywherecode.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.noties.markwon.ext.tables.TableRowSpan;

import static com.telvavo.anywherecode.modules.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Paired with tearDown, so each test gets its own server and none outlives its test.
        server = startServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the text of the view with the given id inside the row at that position. It casts, so
     * the id must name a TextView in that row.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    /** Two pages (10 + 2 rows and the footer), then the footer says there is no more. */
    private static void pagesThenNoMore(RecyclerView list, String first) {
        // 11 items are the 10 rows of the first page plus the footer. The row check waits until
        // the first row is actually bound, not merely counted.
        waitFor(() -> list.getAdapter().getItemCount() == 11 && row(list, 0, R.id.title) != null);
        assertEquals(first, text(list, 0, R.id.title));
        scrollToEnd(list);
        // Scrolling to the end loads the second page of 2 rows, giving 13 items: 12 rows, with the
        // footer now at position 12.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        scrollToEnd(list);
        // The footer's text view is shown only once the adapter knows no further page exists.
        waitFor(() -> shown(row(list, 12, R.id.text)));
        // A further scroll must not fetch again, so the count stays at 13.
        scrollToEnd(list);
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void commandTypesPagedListAndTable() {
        CommandTypesActivity types = Robolectric.buildActivity(CommandTypesActivity.class).setup().get();
        RecyclerView grid = types.findViewById(R.id.lists);
        // The command category grid has 9 entries as soon as the screen is set up; only the
        // binding of the first row is awaited.
        assertEquals(9, grid.getAdapter().getItemCount());
        waitFor(() -> row(grid, 0, R.id.title) != null);
        assertEquals(types.getString(R.string.cmd_type_file), text(grid, 0, R.id.title));

        CommandActivity commands = tapRow(types, grid, 0, CommandActivity.class);
        RecyclerView list = commands.findViewById(R.id.list);
        pagesThenNoMore(list, "ls");

        CommandDetailActivity detail = tapRow(commands, list, 0, CommandDetailActivity.class);
        assertEquals("ls", detail.getSupportActionBar().getTitle());
        TextView markdown = detail.findViewById(R.id.markdown_view);
        waitFor(() -> markdown.getText().toString().contains("List a directory"));
        Spanned spanned = (Spanned) markdown.getText();
        // The detail page's markdown table renders as 4 TableRowSpan spans, one for each rendered
        // table row.
        assertEquals(4, spanned.getSpans(0, spanned.length(), TableRowSpan.class).length);
    }

    @Test
    public void commandTypeWithoutCommandsShowsEmptyView() {
        CommandTypesActivity types = Robolectric.buildActivity(CommandTypesActivity.class).setup().get();
        RecyclerView grid = types.findViewById(R.id.lists);
        // Position 8 is the last of the 9 categories. The server has no commands for it, so the
        // empty view takes the list's place.
        waitFor(() -> row(grid, 8, R.id.title) != null);
        CommandActivity commands = tapRow(types, grid, 8, CommandActivity.class);
        waitFor(() -> shown(commands.findViewById(R.id.empty_view)));
        assertFalse(commands.findViewById(R.id.list).isShown());
    }

    @Test
    public void detailScreensCloseTheirLoadingDialogWhenTheServerIsDown() throws Exception {
        // Stopping the server first makes every detail request fail, for both detail screens in
        // turn.
        server.stop();
        for (Class<? extends AppCompatActivity> screen : List.of(CommandDetailActivity.class, AlgorithmDetailActivity.class)) {
            AppCompatActivity detail = Robolectric.buildActivity(screen).setup().get();
            // The clock stands still, so the dialog's own 5 s close never comes.
            long end = System.currentTimeMillis() + 10000;
            // Each pass sleeps in real time so the failing request can finish off the main thread,
            // then idles the main looper so the posted close runs. The loop gives up after 10 s of
            // wall-clock time.
            while (detail.getSupportFragmentManager().findFragmentByTag("loading_dialog") != null) {
                assertTrue("still loading", System.currentTimeMillis() < end);
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void algorithmCategoriesPagedListAndCodeTabs() {
        AlgorithmTypesActivity types = Robolectric.buildActivity(AlgorithmTypesActivity.class).setup().get();
        RecyclerView grid = types.findViewById(R.id.lists);
        // Algorithm categories come from the server, so the adapter may still be null at first.
        // Waiting for row 3 waits until all 4 categories are bound.
        waitFor(() -> grid.getAdapter() != null && row(grid, 3, R.id.title) != null);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("Sorting", text(grid, 0, R.id.title));
        // The total column shows the category's algorithm count; 12 matches the 10 + 2 rows paged
        // in below.
        assertEquals("12", text(grid, 0, R.id.total));

        AlgorithmActivity algorithms;
        int[] inserted = {0};
        // The server answers the first page only once the list is watched.
        synchronized (server) {
            algorithms = tapRow(types, grid, 0, AlgorithmActivity.class);
            ((RecyclerView) algorithms.findViewById(R.id.list)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    inserted[0] += itemCount;
                }
            });
        }
        RecyclerView list = algorithms.findViewById(R.id.list);
        pagesThenNoMore(list, "Quick sort");
        // The list was told of every row: 10 items and the footer, then 2 items.
        assertEquals(13, inserted[0]);

        AlgorithmDetailActivity detail = tapRow(algorithms, list, 0, AlgorithmDetailActivity.class);
        assertEquals("Quick sort", detail.getSupportActionBar().getTitle());
        TabLayout tabs = detail.findViewById(R.id.tabs);
        TextView code = detail.findViewById(R.id.code);
        // The tabs are added after the detail loads, one per language, so the test waits for both.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Java", tabs.getTabAt(0).getText().toString());
        assertEquals("Python", tabs.getTabAt(1).getText().toString());
        // The first tab is selected by default, so the code view holds the Java version together
        // with the example and output headings from string resources.
        String java = code.getText().toString();
        assertTrue(java.contains("static void sort") && java.contains("sort(a, 0, 2);") && java.contains("[1, 2, 3]"));
        assertTrue(java.contains(detail.getString(R.string.example)) && java.contains(detail.getString(R.string.output)));

        // Selecting the second tab replaces the same TextView's text with the Python version.
        tabs.getTabAt(1).select();
        String python = code.getText().toString();
        assertTrue(python.contains("def sort(a):") && python.contains("print(sort([3, 1, 2]))") && python.contains("[1, 2, 3]"));
        Spanned description = (Spanned) ((TextView) detail.findViewById(R.id.description)).getText();
        // The description is markdown as well and must render at least one table row.
        assertTrue(description.getSpans(0, description.length(), TableRowSpan.class).length > 0);
    }
}

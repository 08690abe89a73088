package com.telvavo.anywherecode.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.server.AppServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the list screens against the server replacement: waits for replies, scrolls, taps. */
public class Screens {

    public static AppServer startServer(int port) throws Exception {
        AppServer server = new AppServer().start(port);
        Config.API_HOST = server.url();
        return server;
    }

    /** Runs the main looper (replies arrive through it) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(10);
        }
    }

    /** A fling to the bottom, as a user's swipe up; waits until the list settles. */
    public static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Taps the row at position and returns the screen it starts, created and shown. */
    public static <T extends Activity> T tapRow(Activity from, RecyclerView list, int position, Class<T> next) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertTrue(intent.getComponent().getClassName().equals(next.getName()));
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** The view id of the row at position, or null while that row is not laid out. */
    public static View row(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    public static boolean shown(View view) {
        return view != null && view.isShown();
    }
}

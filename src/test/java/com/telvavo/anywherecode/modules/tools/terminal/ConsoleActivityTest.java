/*
 * Drives ConsoleActivity end to end. Hosts are added through the add-host dialog, listed in a
 * RecyclerView and stored in HostDatabase. They are then opened through a password prompt and used
 * to run commands on an Apache SSHD server that a test starts only when it needs one. Dialogs are
 * DialogFragments looked up by tag after the main looper is idled. Shell output arrives from a
 * background connection, so waitForOutput polls with real sleeps. tearDown stops the server only
 * if one was started.
 */
package com.telvavo.anywherecode.modules.tools.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.modules.tools.terminal.fragments.HostFragment;
import com.telvavo.anywherecode.modules.tools.terminal.util.HostDatabase;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Drives the console against an SSH server started here on 127.0.0.1 (user tester, password secret, /bin/sh). */
@RunWith(RobolectricTestRunner.class)
public class ConsoleActivityTest {
    private SshServer sshd;
    private ConsoleActivity activity;

    @Before
    public void setUp() {
        // Started as the Projects page's terminal icon starts it: no data, no extras.
        activity = Robolectric.buildActivity(ConsoleActivity.class).setup().get();
    }

    private String startServer() throws Exception {
        // Binding to port 0 takes any free port, and getPort after start reports the port actually
        // used; that port is what the host form is given.
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        // The host key is generated by the provider rather than read from a fixed key file.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
        // Each shell session runs /bin/sh, so typed commands run in a real local shell.
        sshd.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh"));
        sshd.start();
        return String.valueOf(sshd.getPort());
    }

    @After
    public void tearDown() throws Exception {
        // sshd stays null in tests that never call startServer, hence the check; true asks for an
        // immediate stop.
        if (sshd != null) sshd.stop(true);
    }

    private AlertDialog dialog(String tag) {
        // Idling first lets a just-shown dialog fragment attach before the tag lookup. If no
        // fragment has that tag, the cast chain fails with a NullPointerException.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void addHost(String host, String port, String username) {
        activity.findViewById(R.id.add_host).performClick();
        AlertDialog form = dialog(ConsoleActivity.TAG_ADD_HOST);
        ((EditText) form.findViewById(R.id.host)).setText(host);
        ((EditText) form.findViewById(R.id.port)).setText(port);
        ((EditText) form.findViewById(R.id.username)).setText(username);
        // The positive button submits the form; idling afterwards lets the list and the storage
        // update before the caller checks them.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView hostList() {
        RecyclerView list = activity.findViewById(R.id.lists);
        // The list is measured and laid out by hand at 600 by 1200 so its rows exist as child
        // views. Without this, getChildAt(0) would find no row.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        return list;
    }

    private void openHost(String password) {
        // Always opens the first listed host, so tests add only one host.
        hostList().getChildAt(0).performClick();
        AlertDialog prompt = dialog(ConsoleActivity.TAG_PASSWORD);
        ((EditText) prompt.findViewById(R.id.password)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String waitForOutput(String expected) throws InterruptedException {
        TextView output = activity.findViewById(R.id.output);
        // Polls for up to 20 s of real time, idling the looper so posted output reaches the view.
        // It returns the text whether or not the expected string showed up, so callers still
        // assert on it.
        long deadline = System.currentTimeMillis() + 20000;
        while (!output.getText().toString().contains(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return output.getText().toString();
    }

    @Test
    public void addedHostIsListedAndRunsTypedCommands() throws Exception {
        addHost("127.0.0.1", startServer(), "tester");
        View row = hostList().getChildAt(0);
        assertEquals("tester", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.ip)).getText().toString());

        openHost("secret");
        EditText input = activity.findViewById(R.id.input);
        input.setText("echo hello");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Waiting for hello between newlines tells the command's output apart from the echoed
        // input line.
        String output = waitForOutput("\nhello\n");
        assertTrue(output, Arrays.asList(output.split("\n")).contains("hello"));
        // Sending the command also clears the input field.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheFailure() throws Exception {
        addHost("127.0.0.1", startServer(), "tester");
        openHost("wrong");
        String output = waitForOutput(activity.getString(R.string.connect_failed));
        // The failure line is the connect_failed string followed by ": Auth fail".
        assertTrue(output, output.contains(activity.getString(R.string.connect_failed) + ": Auth fail"));
    }

    @Test
    public void emptyHostIsRefused() {
        // An empty host is refused with the required_ip toast and nothing reaches HostDatabase.
        addHost("", "22", "tester");
        assertEquals(activity.getString(R.string.required_ip), ShadowToast.getTextOfLatestToast());
        assertEquals(0, HostDatabase.get(activity).getHosts(true).size());
    }

    @Test
    public void deletedHostLeavesTheListAndStorage() {
        addHost("127.0.0.1", "22", "tester");
        // The row's more button opens a popup menu whose item at position 1 deletes the host. The
        // deletion is then confirmed in the dialog tagged TAG_DELETE_HOST.
        hostList().getChildAt(0).findViewById(R.id.more).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, 1, 1); // Delete
        dialog(HostFragment.TAG_DELETE_HOST).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The host must be gone both from the adapter and from HostDatabase.
        assertEquals(0, hostList().getAdapter().getItemCount());
        assertEquals(0, HostDatabase.get(activity).getHosts(true).size());
    }
}

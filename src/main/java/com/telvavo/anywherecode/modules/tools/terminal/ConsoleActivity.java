/*
 * Ties the host list, the dialogs and one TerminalBridge together. Adding a host saves it through
 * HostDatabase and rebuilds the host pane. Opening a host stores its uri and asks for a password,
 * and the positive click then replaces any running bridge with a new one. The bridge reports
 * output and disconnection from its own threads, so both are moved to the UI thread before being
 * appended to the scrolling text view.
 */
package com.telvavo.anywherecode.modules.tools.terminal;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.databinding.DialogPasswordBinding;
import com.telvavo.anywherecode.databinding.DialogSshInfoBinding;
import com.telvavo.anywherecode.dialog.BaseAlertDialog;
import com.telvavo.anywherecode.modules.tools.terminal.bean.HostBean;
import com.telvavo.anywherecode.modules.tools.terminal.fragments.HostFragment;
import com.telvavo.anywherecode.modules.tools.terminal.service.BridgeDisconnectedListener;
import com.telvavo.anywherecode.modules.tools.terminal.service.TerminalBridge;
import com.telvavo.anywherecode.modules.tools.terminal.util.HostDatabase;

/**
 * The SSH console. The drawer holds the saved hosts (HostFragment) and the button that adds one;
 * a host opened from there asks for the password, then its shell's output fills the screen and
 * each line typed below is sent to it.
 */
public class ConsoleActivity extends AppCompatActivity implements BaseAlertDialog.OnClickListener,
        TerminalBridge.OutputListener, BridgeDisconnectedListener, TextView.OnEditorActionListener {
    public static final String TAG_ADD_HOST = "add_host_dialog";
    public static final String TAG_PASSWORD = "password_dialog";

    private DrawerLayout drawerLayout;
    private ScrollView scroll;
    private TextView output;
    private EditText input;
    /**
     * The host waiting for its password. It is read when the password dialog is confirmed.
     */
    private Uri mUri;
    /**
     * At most one session at a time: a new connection disconnects the previous bridge first.
     */
    private TerminalBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console);
        drawerLayout = findViewById(R.id.drawer_layout);
        scroll = findViewById(R.id.scroll);
        output = findViewById(R.id.output);
        input = findViewById(R.id.input);
        input.setOnEditorActionListener(this);
        findViewById(R.id.add_host).setOnClickListener(v -> BaseAlertDialog.newInstance(
                getString(R.string.terminal_add_host), null, R.layout.dialog_ssh_info,
                getString(R.string.ok), getString(R.string.cancel), null, this)
                .show(getSupportFragmentManager(), TAG_ADD_HOST));
        // Only on a fresh start. After recreation the fragment manager restores the host pane
        // itself, and the drawer is not reopened.
        if (savedInstanceState == null) {
            showHosts();
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * A new HostFragment loads the hosts from storage again.
     */
    private void showHosts() {
        getSupportFragmentManager().beginTransaction().replace(R.id.hosts, HostFragment.newInstance()).commit();
    }

    public void closeDrawerLayout() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Opening takes two steps: the uri is kept here, and the connection starts only when the
     * password dialog's OK is clicked.
     */
    public void openClient(Uri uri) {
        mUri = uri;
        BaseAlertDialog.newInstance(getString(R.string.required_password), uri.toString(), R.layout.dialog_password,
                getString(R.string.ok), getString(R.string.cancel), null, this)
                .show(getSupportFragmentManager(), TAG_PASSWORD);
    }

    @Override
    public void onPositiveClicked(View v) {
        FragmentManager fm = getSupportFragmentManager();
        // Both dialogs share this callback, so the open one is found by its tag. The password
        // dialog is checked first.
        if (fm.findFragmentByTag(TAG_PASSWORD) != null) {
            if (bridge != null) bridge.disconnect();
            // The target uri is echoed into the console before connecting, so the output or error
            // that follows appears under it.
            append(mUri + "\n");
            bridge = new TerminalBridge(mUri, this, this);
            bridge.connect(DialogPasswordBinding.bind(v).password.getText().toString());
        } else if (fm.findFragmentByTag(TAG_ADD_HOST) != null) {
            DialogSshInfoBinding form = DialogSshInfoBinding.bind(v);
            String host = form.host.getText().toString().trim();
            String username = form.username.getText().toString().trim();
            if (host.isEmpty()) {
                Toast.makeText(this, R.string.required_ip, Toast.LENGTH_SHORT).show();
                return;
            }
            if (username.isEmpty()) {
                Toast.makeText(this, R.string.required_username, Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty port field falls back to 22.
            int port = TextUtils.isEmpty(form.port.getText()) ? HostBean.DEFAULT_PORT
                    : Integer.parseInt(form.port.getText().toString());
            HostDatabase.get(this).saveHost(new HostBean(host, port, username));
            // Rebuilding the fragment makes the list reload and show the new host.
            showHosts();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter comes here on key down and again on key up: only the first sends.
        if (event != null && event.getAction() == KeyEvent.ACTION_UP) return true;
        // Without a bridge, the typed text stays in the field and nothing is sent. Returning true
        // marks the action as handled either way.
        if (bridge != null) {
            bridge.write(v.getText().toString());
            v.setText("");
        }
        return true;
    }

    @Override
    public void onOutput(TerminalBridge bridge, String text) {
        // Called on the bridge's reader thread, but views may only be touched on the UI thread.
        runOnUiThread(() -> append(text));
    }

    @Override
    public void onDisconnected(TerminalBridge bridge) {
        // A stored error means connecting failed, and it is shown with its message. Otherwise the
        // session ended normally.
        Exception error = bridge.getError();
        String message = error != null ? getString(R.string.connect_failed) + ": " + error.getMessage()
                : getString(R.string.disconnect_successful);
        runOnUiThread(() -> append("\n" + message + "\n"));
    }

    private void append(String text) {
        // Carriage returns are dropped, so of a CRLF pair only the line feed reaches the view.
        output.append(text.replace("\r", ""));
        // Posted so the scroll runs after the text view has laid out the new text. Scrolling at
        // once would stop short of the end.
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }

    @Override
    protected void onDestroy() {
        // Ends the session so its network thread and connection don't outlive the screen.
        if (bridge != null) bridge.disconnect();
        super.onDestroy();
    }

    @Override
    public void onNegativeClicked(View v) {
    }

    @Override
    public void onNeutralClicked(View v) {
    }

    @Override
    public void onItemSelected(int index) {
    }
}

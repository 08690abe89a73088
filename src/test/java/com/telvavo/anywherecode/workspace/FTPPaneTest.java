/*
 * Robolectric tests of the FTP pane, the local pane's upload menu and the transfer queue, run
 * against an FTP server that serves a temporary folder. setUp builds the remote tree and starts
 * the server through a Workspace helper; each test then opens a project whose site uses a given
 * password and drives the panes through their rows and menus. Replies arrive from worker threads,
 * so each step that waits on the server goes through ws.await on a condition read from the views
 * or from the files on disk. hold adds a server hook that stalls uploads or downloads so a test
 * can act while a transfer is in flight; the two latches set the order between the test thread and
 * the server.
 */
package com.telvavo.anywherecode.workspace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.core.model.FTPModel;
import com.telvavo.anywherecode.core.model.RemoteFileModel;
import com.telvavo.anywherecode.core.storage.FTPStorage;
import com.telvavo.anywherecode.fragments.FTPDirFragment;
import com.telvavo.anywherecode.fragments.LocalDirFragment;
import com.telvavo.anywherecode.fragments.TransferFragment;
import com.telvavo.anywherecode.service.NetworkService;

import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The FTP pane and the transfer queue against an FTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FTPPaneTest {
    /**
     * A fresh folder per test, holding both the served tree and the project folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Workspace ws;
    private File remote, local;
    private FTPDirFragment pane;

    @Before
    public void setUp() throws Exception {
        ws = new Workspace();
        remote = Workspace.tree(tmp.newFolder("remote"));
        // The project folder name has a space and plus signs, so these characters go through every
        // local path the tests build.
        local = tmp.newFolder("proj C++");
        ws.startServer(remote);
    }

    @After
    public void close() {
        ws.close();
    }

    /**
     * The password is the site's; "p" logs in and "p2" gives a failed login. Tab 1 shows the FTP
     * pane.
     */
    private void openProject(String password) throws Exception {
        ws.open(ws.project(local.getAbsolutePath(), password));
        pane = ws.pane(FTPDirFragment.class);
        ws.tab(1);
    }

    private void connected() throws Exception {
        openProject("p");
        // The "src" row appears only once the first listing has arrived from the server.
        ws.await("listing", () -> Workspace.row(pane, "src") != null);
    }

    /**
     * Opens the row's own overflow menu and chooses item from it.
     */
    private void more(String name, int item) throws Exception {
        Workspace.row(pane, name).findViewById(R.id.more).performClick();
        ws.menu(pane, item);
    }

    /**
     * Fills the name field of the dialog under tag and confirms it, the same way for new folder,
     * new file and rename.
     */
    private void type(String tag, String text) {
        ((EditText) ws.dialog(tag).findViewById(R.id.file_name)).setText(text);
        ws.dialog(tag).getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    /** The server holds each upload (or download) at its start until release counts down, for at most seconds. */
    private void hold(boolean upload, CountDownLatch started, CountDownLatch release, long seconds) {
        ((DefaultFtpServer) ws.server).getFtplets().put("held", new DefaultFtplet() {
            @Override
            public FtpletResult onUploadStart(FtpSession session, FtpRequest request) throws FtpException {
                // Only the chosen direction is held; the other returns null, so it goes on at
                // once.
                return upload ? held() : null;
            }

            @Override
            public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) throws FtpException {
                return upload ? null : held();
            }

            private FtpletResult held() throws FtpException {
                // Counted down before blocking, so a test waiting on started knows the transfer
                // has reached the server.
                started.countDown();
                try {
                    // The result of await is ignored: after the given number of seconds the
                    // transfer goes on even if release was never counted down.
                    release.await(seconds, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt is wrapped in FtpException, the only checked exception these
                    // hook methods may throw.
                    throw new FtpException(e);
                }
                return null;
            }
        });
    }

    @Test
    public void listsTheServerFolderAndOpensASubFolderItsParentAndAnEmptyFolder() throws Exception {
        // An empty subfolder on the server, to check that a folder with nothing in it lists
        // correctly.
        new File(remote, "src/empty").mkdir();
        connected();
        // The parent row ".." comes first, then folders, then files, each group by name.
        assertEquals(".. src a.txt b.txt", Workspace.names(pane));
        Workspace.row(pane, "src").performClick();
        ws.await("sub-folder", () -> Workspace.row(pane, "main.js") != null);
        assertEquals(".. empty lib main.js", Workspace.names(pane));
        // The shown path has a slash at both ends, so the later checks compare it with "/src/" and
        // "/src/empty/".
        assertEquals("/src/", path());
        Workspace.row(pane, "lib").performClick();
        ws.await("nested folder", () -> Workspace.row(pane, "c.txt") != null);
        Workspace.row(pane, "..").performClick();
        // Going back up is checked by its path, since "lib" and "main.js" rows exist at both
        // levels.
        ws.await("parent", () -> "/src/".equals(path()));
        assertEquals(".. empty lib main.js", Workspace.names(pane));
        Workspace.row(pane, "empty").performClick();
        ws.await("empty folder", () -> "/src/empty/".equals(path()));
        // An empty folder lists the parent row alone.
        assertEquals("..", Workspace.names(pane));
    }

    private String path() {
        return ((TextView) pane.getView().findViewById(R.id.title_cur_folder_path)).getText().toString();
    }

    @Test
    public void aRefusedDownloadLeavesTheLocalFileAsItWas() throws Exception {
        Files.write(new File(local, "a.txt").toPath(), "14 local bytes".getBytes());
        connected();
        // Deleted after the listing, so the row still offers a download the server can no longer
        // serve.
        new File(remote, "a.txt").delete();
        RecyclerView list = ws.pane(TransferFragment.class).getView().findViewById(R.id.listview);
        more("a.txt", R.id.download);
        ws.tab(2);
        // Two children are the site's header row and the task; a status other than Waiting or
        // Transferring means the task has ended.
        ws.await("download refused", () -> list.getChildCount() == 2 && !((TextView) list.getChildAt(1)
                .findViewById(R.id.status_name)).getText().toString().matches("Waiting|Transferring"));
        // The failed download must not touch the 14 bytes written before it.
        assertEquals("14 local bytes", new String(bytes(new File(local, "a.txt"))));
    }

    @Test
    public void aNewFolderAndANewFileAppearOnTheServer() throws Exception {
        connected();
        Workspace.row(pane, "src").performClick();
        ws.await("sub-folder", () -> Workspace.row(pane, "main.js") != null);
        pane.getView().findViewById(R.id.more_menu).performClick();
        ws.menu(pane, R.id.new_dir);
        type(FTPDirFragment.TAG_NEW_DIR, "made");
        ws.await("new folder", () -> Workspace.row(pane, "made") != null);
        pane.getView().findViewById(R.id.more_menu).performClick();
        ws.menu(pane, R.id.new_file);
        type(FTPDirFragment.TAG_NEW_FILE, "new.txt");
        ws.await("new file", () -> Workspace.row(pane, "new.txt") != null);

        assertTrue(new File(remote, "src/made").isDirectory());
        assertTrue(new File(remote, "src/new.txt").isFile());
        // the new folder carries its path: it opens
        new File(remote, "src/made/x").createNewFile();
        Workspace.row(pane, "made").performClick();
        ws.await("new folder opened", () -> "/src/made/".equals(path()));
        // a name taken by a file of 3 GiB is refused
        try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(new File(remote, "src/made/big.bin"), "rw")) {
            // 3L << 30 is 3,221,225,472 bytes, more than Integer.MAX_VALUE, so the file's size
            // does not fit in an int.
            big.setLength(3L << 30);
        }
        pane.getView().findViewById(R.id.more_menu).performClick();
        ws.menu(pane, R.id.new_file);
        type(FTPDirFragment.TAG_NEW_FILE, "big.bin");
        // Taking a name already on the server is refused with the file_exist toast.
        ws.await("refused", () -> ws.app.getString(R.string.file_exist).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewFileWhoseUploadOutlivesThePaneEndsQuietly() throws Exception {
        CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        // The upload is held for up to 60 seconds, long enough to outlast the destroyed activity.
        hold(true, started, release, 60);
        Throwable[] thrown = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread without a handler of its own land in thrown, so a crash
        // in a background thread shows up here.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        connected();
        pane.getView().findViewById(R.id.more_menu).performClick();
        ws.menu(pane, R.id.new_file);
        type(FTPDirFragment.TAG_NEW_FILE, "slow.txt");
        // The upload must reach the server before the activity is torn down.
        assertTrue(started.await(20, TimeUnit.SECONDS));
        // The activity is destroyed while the upload is still held, and only then released.
        ws.controller.pause().stop().destroy();
        ws.controller = null;
        release.countDown();
        // Polls for up to 100 × 20 ms, that is 2 seconds, for an uncaught exception.
        for (int i = 0; i < 100 && thrown[0] == null; i++) Thread.sleep(20);
        // The earlier handler is put back before the assertion, so a failure here leaves the
        // default handler as it was.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertNull(thrown[0]);
    }

    @Test
    public void aRenameAndARecursiveDeleteTakeEffectOnTheServer() throws Exception {
        connected();
        more("a.txt", R.id.rename);
        type(FTPDirFragment.TAG_RENAME, "r.txt");
        ws.await("renamed", () -> Workspace.row(pane, "r.txt") != null);
        more("src", R.id.delete);
        // A folder delete asks for confirmation first; ws.ok accepts the dialog under that tag.
        ws.ok(FTPDirFragment.TAG_DELETE);
        ws.await("deleted", () -> Workspace.row(pane, "src") == null);

        assertEquals(".. b.txt r.txt", Workspace.names(pane));
        assertTrue(new File(remote, "r.txt").isFile());
        assertFalse(new File(remote, "a.txt").exists());
        // The folder had files and subfolders, so its absence on disk shows the delete removed
        // them too.
        assertFalse(new File(remote, "src").exists());
        // the renamed entry carries its new path
        more("r.txt", R.id.delete);
        ws.ok(FTPDirFragment.TAG_DELETE);
        ws.await("renamed file deleted", () -> !new File(remote, "r.txt").exists());
    }

    @Test
    public void downloadsLandInTheProjectWithTheSameBytesWhileTheTransferPaneShowsThem() throws Exception {
        connected();
        TransferFragment transfers = ws.pane(TransferFragment.class);
        RecyclerView list = transfers.getView().findViewById(R.id.listview);
        // The queue is stopped first, so the tasks stay pending and can be counted before any
        // runs.
        ws.tab(2);
        transfers.getView().findViewById(R.id.more_menu).performClick();
        ws.menu(transfers, R.id.stop);
        ws.tab(1);
        more("b.txt", R.id.download);
        // The folder "src" is queued here as a single item, though it holds a subfolder.
        more("src", R.id.download);
        ws.tab(2);
        // 3 = the site's header row plus one row for b.txt and one for src.
        ws.await("tasks shown", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3);

        transfers.getView().findViewById(R.id.more_menu).performClick();
        ws.menu(transfers, R.id.start);
        // The list hides once the queue is empty; the deepest file existing shows the folder came
        // down whole.
        ws.await("queue done", () -> list.getVisibility() == View.GONE && new File(local, "src/lib/c.txt").exists());
        assertArrayEquals(bytes(new File(remote, "b.txt")), bytes(new File(local, "b.txt")));
        assertArrayEquals(bytes(new File(remote, "src/main.js")), bytes(new File(local, "src/main.js")));
        assertArrayEquals(bytes(new File(remote, "src/lib/c.txt")), bytes(new File(local, "src/lib/c.txt")));

        // nothing is mapped outside the project folder
        RemoteFileModel outside = new RemoteFileModel();
        outside.name = "x";
        // This path climbs above the root, so it could only map to a place outside the project
        // folder; downloadFile returns false for it.
        outside.path = "/../../x";
        assertFalse(pane.downloadFile(NetworkService.getInstance().getDefaultFTP(), outside, null));
    }

    @Test
    public void uploadsOfALocalFileAndFolderAppearOnTheServer() throws Exception {
        // The local folder gets the same tree as the server; a.txt is then rewritten as "local
        // bytes", 11 bytes.
        Workspace.tree(local);
        Files.write(new File(local, "a.txt").toPath(), "local bytes".getBytes());
        new File(remote, "src/main.js").delete();
        // Deleted on the server, so their presence after the upload can only come from it.
        new File(remote, "src/lib/c.txt").delete();
        connected();
        LocalDirFragment localPane = ws.pane(LocalDirFragment.class);
        ws.tab(0);
        Workspace.row(localPane, "a.txt").findViewById(R.id.more).performClick();
        ws.menu(localPane, R.id.upload);
        Workspace.row(localPane, "src").findViewById(R.id.more).performClick();
        ws.menu(localPane, R.id.upload);

        // main.js must reach 10 bytes and a.txt 11 bytes, so files still being written do not
        // pass.
        ws.await("uploaded", () -> new File(remote, "src/lib/c.txt").exists()
                && new File(remote, "src/main.js").length() == 10 && new File(remote, "a.txt").length() == 11);
        assertArrayEquals(bytes(new File(local, "a.txt")), bytes(new File(remote, "a.txt")));
    }

    @Test
    public void anUploadToASecondSiteConnectsItFirstAndTheQueueShowsBothSites() throws Exception {
        Files.write(new File(local, "up.txt").toPath(), "second".getBytes());
        // Two passwords give the project two sites, both logging in to the same server.
        ws.open(ws.project(local.getAbsolutePath(), "p", "p"));
        pane = ws.pane(FTPDirFragment.class);
        LocalDirFragment localPane = ws.pane(LocalDirFragment.class);
        // The second site's id, taken from storage in the order the sites were saved.
        int second = new com.telvavo.anywherecode.core.storage.FTPStorage(ws.app).getAll(ws.activity.getProjectId()).get(1).id;
        TransferFragment transfers = ws.pane(TransferFragment.class);
        RecyclerView list = transfers.getView().findViewById(R.id.listview);
        ws.tab(2);
        transfers.getView().findViewById(R.id.more_menu).performClick();
        ws.menu(transfers, R.id.stop);
        ws.tab(0);
        Workspace.row(localPane, "up.txt").findViewById(R.id.more).performClick();
        // The upload menu lists one item per site, with the site's id as the item id, so this
        // chooses the second site.
        ws.menu(localPane, second);
        ws.tab(2);
        ws.await("queued", () -> list.getChildCount() == 3);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 3; i++) rows.append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()).append(' ');
        // Both sites get a header row, and the file is listed under the second, which was
        // connected for the upload.
        assertEquals("site1 site2 up.txt ", rows.toString());

        transfers.getView().findViewById(R.id.more_menu).performClick();
        ws.menu(transfers, R.id.start);
        // 6 is the length of "second", the text written to up.txt.
        ws.await("uploaded", () -> new File(remote, "up.txt").length() == 6);
    }

    @Test
    public void downloadAllAboveTheSiteFolderQueuesNothing() throws Exception {
        int id = ws.project(local.getAbsolutePath(), "p");
        FTPStorage sites = new FTPStorage(ws.app);
        FTPModel site = sites.getAll(id).get(0);
        // The site's folder is set to "/src", so the pane opens there and ".." leads above it.
        site.path = "/src";
        sites.updateItem(site);
        ws.open(id);
        pane = ws.pane(FTPDirFragment.class);
        ws.tab(1);
        ws.await("site folder", () -> Workspace.row(pane, "main.js") != null);
        Workspace.row(pane, "..").performClick();
        ws.await("parent", () -> Workspace.row(pane, "b.txt") != null);
        pane.getView().findViewById(R.id.more_menu).performClick();
        ws.menu(pane, R.id.download_all);
        // Download all is confirmed while showing a folder above the site's own.
        ws.ok(FTPDirFragment.TAG_DOWNLOAD_ALL);
        RecyclerView list = ws.pane(TransferFragment.class).getView().findViewById(R.id.listview);
        // Nothing was queued, because the shown folder lies outside the site folder.
        assertEquals(1, list.getAdapter().getItemCount()); // the site's header row alone
    }

    @Test
    public void switchingToASiteTheServiceNoLongerHoldsKeepsThePane() throws Exception {
        ws.open(ws.project(local.getAbsolutePath(), "p", "p"));
        pane = ws.pane(FTPDirFragment.class);
        ws.tab(1);
        // The service drops its current site while the pane still shows it.
        NetworkService.getInstance().clearSite();
        pane.getView().findViewById(R.id.ftp_title).performClick();
        ws.idle();
        // Position 1 in the switch dialog is the second site.
        ws.dialog(FTPDirFragment.TAG_SWITCH_FTP).getListView().performItemClick(null, 1, 1);
        ws.idle();
        assertEquals("site2", ((TextView) pane.getView().findViewById(R.id.ftp_title)).getText().toString());
    }

    @Test
    public void stopDuringADownloadReturnsAtOnceKeepsTheTaskAndARetryFetchesIt() throws Exception {
        CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        // Downloads are held for up to 3 seconds, longer than the 2 seconds Stop is given below.
        hold(false, started, release, 3);
        connected();
        TransferFragment transfers = ws.pane(TransferFragment.class);
        RecyclerView list = transfers.getView().findViewById(R.id.listview);
        more("b.txt", R.id.download);
        // The download must be held on the server before Stop is pressed.
        assertTrue(started.await(20, TimeUnit.SECONDS));
        ws.tab(2);
        transfers.getView().findViewById(R.id.more_menu).performClick();
        long before = System.nanoTime();
        ws.menu(transfers, R.id.stop);
        // Stop has to return within 2 seconds, while the server is still holding the transfer.
        assertTrue("Stop waited for the transfer", System.nanoTime() - before < TimeUnit.SECONDS.toNanos(2));
        release.countDown();
        // The stopped task stays in the list, after the header row, in a state other than
        // Transferring or Waiting.
        ws.await("stopped task failed", () -> list.getAdapter().getItemCount() == 2 && list.getChildAt(1) != null
                && !((TextView) list.getChildAt(1).findViewById(R.id.status_name)).getText().toString()
                .matches("Transferring|Waiting"));
        ((DefaultFtpServer) ws.server).getFtplets().remove("held");
        transfers.getView().findViewById(R.id.more_menu).performClick();
        // The queue is started again before retry_failed, since Stop left it stopped.
        ws.menu(transfers, R.id.start);
        transfers.getView().findViewById(R.id.more_menu).performClick();
        ws.menu(transfers, R.id.retry_failed);
        // The list hides once the retried task has finished.
        ws.await("retried", () -> list.getVisibility() == View.GONE);
        assertArrayEquals(bytes(new File(remote, "b.txt")), bytes(new File(local, "b.txt")));
    }

    @Test
    public void aWrongPasswordShowsTheErrorViewAndARetryAfterFixingTheSiteConnects() throws Exception {
        // "p2" does not match the server's password, so the login fails.
        openProject("p2");
        ws.await("error view", () -> ws.activity.findViewById(R.id.click_try_again) != null
                && ws.activity.findViewById(R.id.click_try_again).isShown());

        // The server's account is given "p2", so the same site settings now log in.
        BaseUser user = (BaseUser) ws.serverUser();
        user.setPassword("p2");
        ws.saveServerUser(user);
        ws.activity.findViewById(R.id.click_try_again).performClick();
        ws.await("listing after retry", () -> Workspace.row(pane, "src") != null);
        // After a good retry the error view is hidden again.
        assertFalse(ws.activity.findViewById(R.id.click_try_again).isShown());
    }
}

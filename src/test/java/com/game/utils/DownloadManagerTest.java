/*
 * Tests DownloadManager against a local HttpServer that serves 10000 seeded random bytes at /a.bin
 * and holds every answer until the release latch opens. Because replies wait, a test can see state
 * 1 right after download() returns. pollWhileDownloading then opens the latch and polls every 10
 * ms, about 10 s at most. The state codes checked are 2 on success, -1 when the connection fails
 * or the status is an error, and -2 when the target can't be written. copyFile and
 * ensureFileDirExist are tested directly on files in a temporary folder.
 */
package com.game.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled from Random(1), so the bytes are the same on every run.
     */
    private final byte[] served = new byte[10000];
    private final CountDownLatch release = new CountDownLatch(1); // holds the server's answers
    private HttpServer server;
    private String url;

    @Before
    public void serve() throws Exception {
        new Random(1).nextBytes(served);
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.bin", exchange -> {
            try {
                // Once counted down the latch stays open, so later requests in the same test are
                // answered at once.
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The exact length is sent, which gives the client a known size and lets progress
            // reach 100.
            exchange.sendResponseHeaders(200, served.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(served);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.bin";
    }

    @After
    public void stop() {
        // Stops at once, without waiting for exchanges still open.
        server.stop(0);
    }

    private int pollWhileDownloading() throws InterruptedException {
        release.countDown();
        // 1000 polls of 10 ms cap the wait at about 10 s, so a download that never ends fails the
        // assertion instead of hanging the test.
        for (int i = 0; i < 1000 && DownloadManager.getDownloadState() == 1; i++) {
            Thread.sleep(10);
        }
        return DownloadManager.getDownloadState();
    }

    @Test
    public void polledDownloadSavesIntoNewFoldersAndReplacesOlderFile() throws Exception {
        // The folders new/dir do not exist yet, so the download has to create them.
        File save = new File(tmp.getRoot(), "new/dir/a.bin");
        DownloadManager.download(url, save.getPath());
        // The server is still holding its reply, so the state must be 1 here.
        assertEquals(1, DownloadManager.getDownloadState());
        assertEquals(2, pollWhileDownloading());
        assertEquals(100, DownloadManager.getProgress());
        assertArrayEquals(served, Files.readAllBytes(save.toPath()));

        // 20000 zero bytes is longer than the served data, so equality afterwards proves the old
        // file was replaced, not just overwritten at its start.
        Files.write(save.toPath(), new byte[20000]);
        DownloadManager.download(url, save.getPath());
        assertEquals(2, pollWhileDownloading());
        assertArrayEquals(served, Files.readAllBytes(save.toPath()));
    }

    @Test
    public void listenerHearsProgressAndSuccess() throws Exception {
        final String save = new File(tmp.getRoot(), "b.bin").getPath();
        final List<Integer> progress = new ArrayList<>();
        final List<String> done = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        DownloadManager.download(url, save, new DownloadManager.OnDonwloadListener() {
            @Override
            public void onSuccess(String savePath) {
                done.add(savePath);
                latch.countDown();
            }

            @Override
            public void onProgress(int p) {
                progress.add(p);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                done.add("fail " + errorCode);
                latch.countDown();
            }
        });
        release.countDown();
        // onSuccess must get the save path unchanged, and the last progress reported must be 100.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals(save, done.get(0));
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void failedRequestOrErrorStatusIsMinusOneAndUnwritableFileMinusTwo() throws Exception {
        int closedPort;
        // The socket is bound and then closed, so nothing listens on that port and the request
        // fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String save = new File(tmp.getRoot(), "c.bin").getPath();
        DownloadManager.download("http://127.0.0.1:" + closedPort + "/a.bin", save);
        assertEquals(-1, pollWhileDownloading());

        // The old contents are written first, so the check after the 404 proves that a failed
        // response leaves the file untouched.
        Files.write(new File(save).toPath(), served);
        server.createContext("/gone", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        DownloadManager.download(url.replace("a.bin", "gone"), save);
        assertEquals(-1, pollWhileDownloading());
        assertArrayEquals(served, Files.readAllBytes(new File(save).toPath()));

        File folder = tmp.newFolder("held");
        // A folder that holds a file cannot be deleted, so it stays in the way of a file at that
        // path.
        assertTrue(new File(folder, "f").createNewFile());
        DownloadManager.download(url, folder.getPath());
        assertEquals(-2, pollWhileDownloading());
    }

    @Test
    public void copyFileCopiesExactlyAndRefusesMissingOrFolder() throws Exception {
        File src = tmp.newFile("src.bin");
        Files.write(src.toPath(), served);
        File des = tmp.newFile("des.bin");
        // des starts longer than src, so the exact match proves it is truncated to the copied
        // length.
        Files.write(des.toPath(), new byte[20000]);
        assertTrue(DownloadManager.copyFile(src.getPath(), des.getPath()));
        assertArrayEquals(served, Files.readAllBytes(des.toPath()));

        assertFalse(DownloadManager.copyFile(new File(tmp.getRoot(), "missing").getPath(), des.getPath()));
        // A folder given as the source is refused, just as a missing file is.
        assertFalse(DownloadManager.copyFile(tmp.getRoot().getPath(), des.getPath()));
    }

    @Test
    public void ensureFileDirExistMakesTheFolderOnly() {
        File file = new File(tmp.getRoot(), "x/y/f.txt");
        DownloadManager.ensureFileDirExist(file.getPath());
        assertTrue(file.getParentFile().isDirectory());
        // Only the parent folders are made, and the file itself is not created.
        assertFalse(file.exists());
    }
}

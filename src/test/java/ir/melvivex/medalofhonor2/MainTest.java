/*
 * Drives the Main activity through its download, unpack, run, install and link flows under
 * Robolectric and checks the files it leaves under the game folder, the intents it starts, and the
 * toasts and snackbars it shows. The HTTP handler answers every path with the bytes in served, or
 * 404 when served is null. It sends the first half of the body and then waits on secondHalf, so a
 * test can pause or cancel while a transfer is still open. Downloader callbacks and UI updates are
 * posted to the main looper, so tests poll through waitFor, which idles that looper between
 * checks.
 */
package ir.melvivex.medalofhonor2;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main as Android (Robolectric) starts it; the game archive is served by a local HTTP server that the app reaches as its proxy. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The shadow of this application records the activities Main starts and the packages
     * installed, which the assertions read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 300,000 bytes is about 0.286 MB, which is why the progress line in
     * downloadUnpacksAndStartsTheEmulator reads 0.29 MB.
     */
    private final byte[] iso = new byte[300_000];
    private HttpServer server;
    /**
     * The server threads read this field, so it is volatile. While it is null every request gets
     * 404, which failedDownloadTakesTheErrorBranch relies on.
     */
    private volatile byte[] served;
    /**
     * Until this latch is counted down, each handler stops halfway through its body. Tests that
     * need the whole file at once open it before starting.
     */
    private final CountDownLatch secondHalf = new CountDownLatch(1);
    /**
     * Holds one "URI Range" entry per request, with Range null when the header is absent. Server
     * threads add to it and the test thread reads it, so it is a copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void serve() throws IOException {
        // The fixed seed gives the same bytes on every run.
        new Random(1).nextBytes(iso);
        // Port 0 asks the system for any free port, and the bound port is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A handler blocked on the latch holds only its own pool thread, so a later request, such
        // as a resume, is still answered.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Because the app reaches this server as a proxy, the request line carries the
            // absolute URL, so the recorded URI equals Main.Game_Url.
            requests.add(exchange.getRequestURI() + " " + range);
            if (served == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Keeps only the digits of a header such as "bytes=150000-", giving 150000 as the
            // first byte to send.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The midpoint of what is left to send. With from 0 and a body of length L it is L/2;
            // with from 150000 and L 300100 it is 225050.
            int half = (from + served.length) / 2;
            // The length sent is what remains after from, and a ranged request gets 206 so that
            // the client keeps its byte count.
            exchange.sendResponseHeaders(range == null ? 200 : 206, served.length - from);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(served, from, half - from);
                // The flush pushes the first half to the client before the handler blocks, so
                // progress and the Pause label appear mid-transfer.
                body.flush();
                secondHalf.await();
                body.write(served, half, served.length - half);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        server.start();
        // HttpURLConnection honours these system properties, so plain-HTTP requests for any host
        // go to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stop() {
        // Opening the latch first frees any handler still waiting, because stop(0) does not wait
        // for them.
        secondHalf.countDown();
        server.stop(0);
    }

    private Main start() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // click listeners are ready.
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /** Main started, its download button clicked and Start clicked in the dialog. */
    private Main startDownload() {
        Main main = start();
        main.DownloadData.performClick();
        main.btn_download.performClick();
        return main;
    }

    private File game(String name) {
        // game("") is the folder itself.
        return new File(Environment.getExternalStorageDirectory(), "ExampleStudio/MedalofHonor2/" + name);
    }

    private void installEmulator() {
        PackageInfo emulator = new PackageInfo();
        // Adding this package to the shadow package manager is what makes Main treat the emulator
        // as installed.
        emulator.packageName = "org.ppsspp.ppsspp";
        shadowOf(app.getPackageManager()).installPackage(emulator);
    }

    private static void sized(File file, long length) throws IOException {
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // setLength gives a file of the wanted size without writing real data, so checks based
            // on size alone pass.
            f.setLength(length);
        }
    }

    /** A zip of name and content pairs, stored with their sizes. */
    private static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                byte[] content = (byte[]) entries[i + 1];
                CRC32 crc = new CRC32();
                crc.update(content);
                ZipEntry entry = new ZipEntry((String) entries[i]);
                // A stored entry must have its size and CRC set before putNextEntry, or
                // ZipOutputStream throws. Storing also leaves the content bytes unchanged inside
                // the archive.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(content.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(content);
            }
        }
        return bytes.toByteArray();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s, idling the main looper each round. If the
        // condition still fails, the assertion below fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String snackbar(Main main) {
        // Advances the main looper by 500 ms so the posted snackbar is shown before its text view
        // is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString();
    }

    private void assertEmulatorStarted() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("org.ppsspp.ppsspp.PpssppActivity", started.getComponent().getClassName());
        // The ISO path reaches the emulator through this string extra.
        assertEquals(game("game.iso").getPath(), started.getStringExtra("org.ppsspp.ppsspp.Shortcuts"));
    }

    private void assertUnpacked(Main main) throws Exception {
        // Unpacking finishes asynchronously, and run_game becoming enabled marks its end.
        waitFor(() -> main.run_game.isEnabled());
        assertEquals(main.getString(R.string.start_btn), main.run_game.getText());
        assertFalse(main.DownloadData.isEnabled());
        assertEquals("Data Downloaded", main.DownloadData.getText());
        // Byte equality shows the stored entry was extracted whole.
        assertArrayEquals(iso, Files.readAllBytes(game("game.iso").toPath()));
    }

    @Test
    public void mainScreenOpens() throws Exception {
        Main main = start();
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
        // start() creates the game folder even when there is nothing in it.
        assertTrue(game("").isDirectory());
        assertSame(main.typeface, main.DownloadData.getTypeface());
        assertFalse(main.run_game.isEnabled());
        assertEquals("Please Download Data", main.run_game.getText());
        assertEquals(View.VISIBLE, main.install_emu.getVisibility());

        // A file of exactly Main.game_size counts as downloaded data, judging by the second
        // start's state.
        sized(game("game.iso"), Main.game_size);
        installEmulator();
        main = start();
        assertFalse(main.DownloadData.isEnabled());
        assertEquals("Data Downloaded", main.DownloadData.getText());
        assertTrue(main.run_game.isEnabled());
        assertEquals(View.GONE, main.install_emu.getVisibility());
    }

    @Test
    public void downloadUnpacksAndStartsTheEmulator() throws Exception {
        served = zip("game.iso", iso);
        // The latch is opened in advance so the body arrives in one go.
        secondHalf.countDown();
        installEmulator();
        Main main = startDownload();
        waitFor(() -> !main.dialog.isShowing());
        // The first request carries no Range, because start() deletes any old file first.
        assertEquals(main.Game_Url + " null", requests.get(0));
        assertEquals(100, main.pb_download.getProgress());
        // The served zip is slightly larger than 300,000 bytes, which still rounds to 0.29 MB on
        // both sides.
        assertEquals("0.29 MB / 0.29 MB", main.txt_status.getText());
        assertUnpacked(main);
        assertEmulatorStarted();
    }

    @Test
    public void pauseThenContinueEndsWithTheWholeFile() throws Exception {
        served = zip("game.iso", iso);
        Main main = startDownload();
        // The Pause label shows once the fetch has begun, while the server is still holding the
        // second half.
        waitFor(() -> "Pause".contentEquals(main.btn_download.getText()));
        main.btn_download.performClick();
        // Releasing the second half lets the blocked read return. The fetch then writes at most
        // one more 8 KiB buffer and sees the pause, so the file ends up between half and all of
        // the body.
        secondHalf.countDown();
        waitFor(() -> "Continue".contentEquals(main.btn_download.getText()));
        long partial = game("game.zip").length();
        assertTrue(partial > 0 && partial < served.length);

        main.btn_download.performClick();
        waitFor(() -> !main.dialog.isShowing());
        // The resume asks for exactly the bytes after those already on disk.
        assertEquals(main.Game_Url + " bytes=" + partial + "-", requests.get(1));
        assertUnpacked(main);
        // The emulator is not installed in this test, so the snackbar asks for it.
        assertEquals(main.getString(R.string.install_emu_and_run_game), snackbar(main));
    }

    @Test
    public void cancelStopsAndResetsTheDialog() throws Exception {
        served = zip("game.iso", iso);
        Main main = startDownload();
        waitFor(() -> main.btn_cancel.isEnabled());
        main.btn_cancel.performClick();
        // The fetch leaves its blocked read and sees the cancel, and then the file is deleted and
        // the dialog reset.
        secondHalf.countDown();
        waitFor(() -> "Start".contentEquals(main.btn_download.getText()));
        assertFalse(main.btn_cancel.isEnabled());
        assertEquals(0, main.pb_download.getProgress());
        assertEquals("", main.txt_status.getText().toString());
        assertFalse(game("game.zip").exists());

        main.btn_close_dialog.performClick();
        assertFalse(main.dialog.isShowing());
    }

    @Test
    public void failedDownloadTakesTheErrorBranch() throws Exception {
        Main main = startDownload();
        // With served null the server answers 404, the downloader reports an error, and the button
        // returns to this label.
        waitFor(() -> main.btn_download.isEnabled() && "شروع".contentEquals(main.btn_download.getText()));
        assertEquals("Error! 1", ShadowToast.getTextOfLatestToast());
        assertTrue(main.dialog.isShowing());
        assertFalse(main.btn_cancel.isEnabled());
    }

    @Test
    public void completeZipIsUnpackedWithoutDownloadKeepingFilesAndTheFolder() throws Exception {
        // The archive holds an entry whose path leaves the folder, a name that already exists on
        // disk, and the ISO.
        byte[] archive = zip("../outside.txt", new byte[]{1}, "kept.txt", new byte[]{2}, "game.iso", iso);
        byte[] corrupt = archive.clone();
        // The ISO is the last and by far the largest stored entry, so the flipped middle byte
        // falls inside its data and its CRC no longer matches.
        corrupt[corrupt.length / 2] ^= 1;
        File zip = game("game.zip");
        sized(zip, 0);
        Files.write(zip.toPath(), corrupt);
        // Padding to Main.zip_game_size makes the zip count as complete, so the click unpacks it
        // without opening the download dialog.
        sized(zip, Main.zip_game_size);
        Files.write(game("kept.txt").toPath(), new byte[]{3});
        installEmulator();
        Main main = start();
        main.DownloadData.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(main.getString(R.string.copy_data), main.run_game.getText());
        waitFor(() -> "Please Download Data".contentEquals(main.run_game.getText()));
        assertFalse(main.run_game.isEnabled());
        assertTrue(main.DownloadData.isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The failed extraction leaves only part of the ISO on disk.
        assertTrue(game("game.iso").length() < iso.length);

        Files.write(zip.toPath(), archive);
        sized(zip, Main.zip_game_size);
        main.DownloadData.performClick();
        assertUnpacked(main);
        assertEmulatorStarted();
        // The "../" entry was not written outside the game folder.
        assertFalse(game("../outside.txt").exists());
        // The existing kept.txt keeps its byte 3 rather than the archive's 2.
        assertArrayEquals(new byte[]{3}, Files.readAllBytes(game("kept.txt").toPath()));
    }

    @Test
    public void runGame() throws Exception {
        sized(game("game.iso"), Main.game_size);
        Main main = start();
        main.run_game.performClick();
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress());
        assertEquals(main.getString(R.string.check_emu_ins), snackbar(main));

        installEmulator();
        main.run_game.performClick();
        assertEmulatorStarted();

        // An ISO below full size, together with a zip, makes the next click unpack again instead
        // of running.
        sized(game("game.iso"), 10);
        Files.write(game("game.zip").toPath(), zip("game.iso", iso));
        main.run_game.performClick();
        assertFalse(main.run_game.isEnabled());
        assertUnpacked(main);

        game("game.zip").delete();
        // With neither the zip nor a full ISO present, the click returns the screen to its
        // download state.
        main.run_game.performClick();
        assertFalse(main.run_game.isEnabled());
        assertEquals("Please Download Data", main.run_game.getText());
        assertTrue(main.DownloadData.isEnabled());
    }

    @Test
    public void installButtonHandsThePackageToTheInstaller() throws Exception {
        Main main = start();
        main.install_emu.performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "ExampleStudio/psp.apk");
        try (InputStream asset = app.getAssets().open("psp")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK is shared through a content URI under the ".provider" authority and not as a
        // file path, and read permission is granted with it.
        assertEquals("content://ir.melvivex.medalofhonor2.provider/example_studio/psp.apk", installer.getData().toString());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        installEmulator();
        main.install_emu.performClick();
        assertEquals(View.GONE, main.install_emu.getVisibility());
    }

    @Test
    public void contactAndRateLinks() {
        Main main = start();
        main.telegram.performClick();
        assertEquals("https://t.me/example_developer", shadowOf(app).getNextStartedActivity().getDataString());
        main.email.performClick();
        assertEquals("mailto:developer@example.com", shadowOf(app).getNextStartedActivity().getDataString());
        main.rate.performClick();
        assertEquals("market://details?id=ir.melvivex.medalofhonor2", shadowOf(app).getNextStartedActivity().getDataString());

        // From here on, starting an activity that nothing resolves throws, which drives Main's
        // fallback snackbars.
        shadowOf(app).checkActivities(true);
        main.email.performClick();
        assertEquals(main.getString(R.string.email_clicnt), snackbar(main));
        main.rate.performClick();
        assertEquals("Google Play Not Installed on Your Device!!", snackbar(main));
    }

    @Test
    public void aboutShowsItsDialog() {
        Main main = start();
        main.btn_about.performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(main.getString(R.string.about_btn), ((TextView) about.findViewById(R.id.alertTitle)).getText());
    }

    @Test
    public void leaving() throws InterruptedException {
        Main main = start();
        // Idling lets the options menu be inflated onto the toolbar.
        shadowOf(getMainLooper()).idle();
        main.toolbar.getMenu().performIdentifierAction(R.id.action_exit, 0);
        assertTrue(main.isFinishing());

        main = start();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The second press comes 500 ms later and still finishes the activity, while the snackbar
        // text comes from the first press.
        Thread.sleep(500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals("once again click on back button", snackbar(main));
    }
}

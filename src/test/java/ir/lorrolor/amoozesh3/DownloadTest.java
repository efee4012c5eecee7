/*
 * Runs dllaye's download against a local HttpServer and watches DlService's notification, the file
 * on disk and dllaye. A plain request gets the first half at once and the rest only after
 * secondHalf is counted down. A Range request gets the bytes from its offset with status 206.
 * await polls and also drains the main looper, so Fetch callbacks posted there can run between
 * checks.
 */
package ir.lorrolor.amoozesh3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Downloads from a recitation server on 127.0.0.1 that holds back the second half until let go. */
public class DownloadTest extends AppTest {
    /**
     * 100,000 bytes, so HALF is 50,000 and a transfer held at the halfway point reports progress
     * 50.
     */
    static final byte[] DATA = new byte[100_000];
    static final int HALF = DATA.length / 2;

    HttpServer server;
    CountDownLatch secondHalf = new CountDownLatch(1);

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < DATA.length; i++) {
            // (i * 31) cut to a byte varies along the array, so bytes written at the wrong offset
            // fail the comparison.
            DATA[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, which download reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any other path gets a 404, which is how aFailedDownloadStopsDlService makes Fetch
            // fail.
            if (!exchange.getRequestURI().getPath().equals("/1.mp3")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Deleting every non-digit turns an open-ended header such as "bytes=50000-" into
            // 50000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The length is what remains: 100,000 bytes with no Range, or 100,000 - 50,000 =
            // 50,000 for a resume from the middle.
            exchange.sendResponseHeaders(range == null ? 200 : 206, DATA.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (range == null) {
                    out.write(DATA, 0, HALF);
                    out.flush();
                    // Holds the response for up to 10 s; if secondHalf is already at zero, the
                    // rest follows at once.
                    secondHalf.await(10, TimeUnit.SECONDS);
                    // After the wait, the rest of the response starts at the halfway point.
                    from = HALF;
                }
                out.write(DATA, from, DATA.length - from);
            } catch (Exception e) {
                // The client went away.
            }
        });
        // A pool of threads keeps a held first request from blocking the Range request that
        // resumes the download.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stopServing() {
        // Pauses any leftover transfer so it does not keep writing after the test ends, then frees
        // a held server thread so stop(0) can finish.
        if (Ayat.request != null) {
            Ayat.fetch.pause(Ayat.request.getId());
        }
        secondHalf.countDown();
        server.stop(0);
    }

    /** Taps dllaye's download control for the current entry, linked to path here, and runs DlService. */
    ServiceController<DlService> download(String path) {
        // The download button reads the link from the static book, so this redirects the tap to
        // the local server.
        Ayat.book.put("link", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        Ayat.dllaye.findViewById(R.id.btn_download).performClick();
        return startService(DlService.class);
    }

    static void await(BooleanSupplier condition) throws Exception {
        // Checks at most 500 times, 10 ms apart (about 5 s); idle(0) runs what Fetch posted to the
        // main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        // Fails the test if the condition never became true within the polling window.
        assertTrue(condition.getAsBoolean());
    }

    int progress() {
        return ((ProgressBar) notification(10).findViewById(R.id.progresstal)).getProgress();
    }

    @Test
    public void aDownloadedEntryIsWholeAndPlays() throws Exception {
        openAyat();
        // Released up front, so the whole file arrives in one uninterrupted response.
        secondHalf.countDown();
        ServiceController<DlService> dl = download("/1.mp3");
        await(() -> Ayat.dllaye.getVisibility() == View.GONE);
        assertArrayEquals(DATA, Files.readAllBytes(audio(1).toPath()));
        assertEquals(100, progress());

        // DlService must have been stopped by the listener; destroying it should then remove
        // notification 10.
        assertEquals(DlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        dl.destroy();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(10));
        startService(NotificationService.class);
        assertTrue(NotificationService.player.isPlaying());
    }

    @Test
    public void pauseStopsTheTransferAndPlayResumesIt() throws Exception {
        openAyat();
        ServiceController<DlService> dl = download("/1.mp3");
        // 50 is reached while the server holds the second half, so the transfer is paused
        // mid-file.
        await(() -> progress() == 50);
        dl.withIntent(tap(10, R.id.pausnotifyy)).startCommand(0, 0);
        assertEquals(R.drawable.pausert, image(notification(10), R.id.pausnotifyy));
        secondHalf.countDown();
        // The server may now send, but the file must stay at 50,000 bytes while the transfer is
        // paused.
        Thread.sleep(300);
        assertEquals(HALF, audio(1).length());

        // Play should resume from the middle with a Range request and end with the complete data.
        dl.withIntent(tap(10, R.id.playnotifyy)).startCommand(0, 0);
        assertEquals(R.drawable.playu, image(notification(10), R.id.playnotifyy));
        await(() -> Ayat.dllaye.getVisibility() == View.GONE);
        assertArrayEquals(DATA, Files.readAllBytes(audio(1).toPath()));
    }

    @Test
    public void aFailedDownloadStopsDlService() throws Exception {
        openAyat();
        download("/missing.mp3");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(DlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // On error dllaye remains visible.
        assertEquals(View.VISIBLE, Ayat.dllaye.getVisibility());
    }

    @Test
    public void downloadingWhileAnEntryPlaysStopsThePlaybackFirst() throws Exception {
        ServiceController<NotificationService> player = playing();
        // Moves playback to another entry before the download is tapped; the download must then
        // stop NotificationService.
        player.withIntent(tap(1, R.id.forwardnotify)).startCommand(0, 0);
        download("/1.mp3");
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void dlServiceClosesTheAppOpensMainOrAyat() throws Exception {
        openAyat();
        ServiceController<DlService> dl = download("/1.mp3");
        // The icorr view opens Main, and tapping the notification itself opens Ayat.
        assertEquals(Main.class.getName(), tap(10, R.id.icorr).getComponent().getClassName());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Ayat.class.getName(), shadowOf(shadowOf(manager).getNotification(10).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        dl.withIntent(tap(10, R.id.zabdarr));
        // The zabdarr intent ends the process; exits turns System.exit into a result the test can
        // check.
        assertTrue(exits(() -> dl.startCommand(0, 0)));
    }
}

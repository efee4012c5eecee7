/*
 * Checks playback end to end: Ayat opens entry 1 (whose file is on disk), then the test runs the
 * NotificationService it starts and sends it the intents that the notification's buttons emit.
 * Each recitation lasts 5000 ms, so idling the main looper past that length simulates an entry
 * ending. The helpers endsAndGoesOnTo and endsAndStopsAt check what follows an end. The tests also
 * cover the stream button, sticky restarts, the connectivity check and the translation setting.
 */
package ir.lorrolor.amoozesh3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import java.io.IOException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class PlayerTest extends AppTest {

    static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void openingAnEntryOnDiskPlaysItAndPostsItsNotification() throws Exception {
        playing();
        assertTrue(NotificationService.player.isPlaying());
        assertEquals("playing...", text(Ayat.statusText));
        assertEquals("Sure 1", text(Ayat.txt_sure));
        assertEquals(View.GONE, Ayat.dllaye.getVisibility());
        // Two seconds into a 5000 ms recitation, time() gives "00:02" for the position and "00:05"
        // for the duration.
        idle(2000);
        assertEquals("00:02", text(Ayat.positionText));
        assertEquals("00:05", text(Ayat.durationText));

        // Each button sends an intent with its own action; icor starts Main, and the
        // notification's content intent opens Ayat.
        assertEquals(Balad.ACTION.PLAY_ACTION, tap(1, R.id.playnotify).getAction());
        assertEquals(Balad.ACTION.PREV_ACTION, tap(1, R.id.rewindnotify).getAction());
        assertEquals(Balad.ACTION.NEXT_ACTION, tap(1, R.id.forwardnotify).getAction());
        assertEquals(Balad.ACTION.Stop_ACTION, tap(1, R.id.zabdar).getAction());
        assertEquals(Main.class.getName(), tap(1, R.id.icor).getComponent().getClassName());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Ayat.class.getName(), shadowOf(shadowOf(manager).getNotification(1).contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void playPausesAPlayingEntryAndResumesAPausedOne() throws Exception {
        ServiceController<NotificationService> service = playing();
        service.withIntent(tap(1, R.id.playnotify)).startCommand(0, 0);
        assertFalse(NotificationService.player.isPlaying());
        assertEquals("pause", text(Ayat.statusText));
        // The play button's image is changed on the notification to match the state.
        assertEquals(R.drawable.puaz, image(notification(1), R.id.playnotify));

        service.withIntent(tap(1, R.id.playnotify)).startCommand(0, 0);
        assertTrue(NotificationService.player.isPlaying());
        assertEquals("playing...", text(Ayat.statusText));
        assertEquals(R.drawable.plai, image(notification(1), R.id.playnotify));
    }

    @Test
    public void prevAndNextMoveBetweenEntriesWithinOneTo237() throws Exception {
        ServiceController<NotificationService> service = playing();
        service.withIntent(tap(1, R.id.forwardnotify)).startCommand(0, 0);
        assertEquals(2, Ayat.Page1);
        assertEquals("Sure 2", text(Ayat.txt_sure));
        // Entry 2 has no file, so moving to it stops playback and shows dllaye.
        assertFalse(NotificationService.player.isPlaying());
        assertEquals(View.VISIBLE, Ayat.dllaye.getVisibility());

        service.withIntent(tap(1, R.id.rewindnotify)).startCommand(0, 0);
        assertEquals(1, Ayat.Page1);
        assertTrue(NotificationService.player.isPlaying());
        assertEquals(View.GONE, Ayat.dllaye.getVisibility());

        service.withIntent(tap(1, R.id.rewindnotify)).startCommand(0, 0);
        assertEquals(1, Ayat.Page1);
        assertEquals("تلاوت اول", ShadowToast.getTextOfLatestToast());

        // Jumps straight to the last entry to test the upper limit.
        Ayat.Page1 = 237;
        service.withIntent(tap(1, R.id.forwardnotify)).startCommand(0, 0);
        assertEquals(237, Ayat.Page1);
        assertEquals("تلاوت آخر", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEndedEntryGoesOnToTheNextOnDiskAndStopsAtAMissingFile() throws Exception {
        // With entries 1 to 3 on disk, forward starts 2, and its end moves on to 3.
        onDisk(2, 3);
        ServiceController<NotificationService> service = playing();
        service.withIntent(tap(1, R.id.forwardnotify)).startCommand(0, 0);
        endsAndGoesOnTo(3);
        assertEquals("Sure 3", text(Ayat.txt_sure));

        // Deleting the playing entry's file: when it ends, Page1 stays at 3 and dllaye shows.
        audio(3).delete();
        endsAndStopsAt(3);
    }

    @Test
    public void playingStopsAfterEntry237() throws Exception {
        onDisk(236, 237);
        Ayat.Page1 = 236;
        openAyat();
        startService(NotificationService.class);
        // 236 ends and 237 plays; when 237 ends, Page1 stays at 237.
        endsAndGoesOnTo(237);
        endsAndStopsAt(237);
    }

    @Test
    public void anEntryThatEndsBeforeOneNotOnDiskMovesToItAndShowsDllaye() throws Exception {
        ServiceController<NotificationService> service = playing();
        endsAndStopsAt(2);
        assertFalse(NotificationService.player.isPlaying());

        service.withIntent(tap(1, R.id.rewindnotify)).startCommand(0, 0);
        // Rewinding to entry 1, whose file exists, hides dllaye again before it plays to its end.
        assertEquals(View.GONE, Ayat.dllaye.getVisibility());
        endsAndStopsAt(2);
    }

    @Test
    public void aPlayerThatIsReplacedIsReleased() throws Exception {
        onDisk(2, 3);
        ServiceController<NotificationService> service = playing();
        MediaPlayer paused = NotificationService.player;
        service.withIntent(tap(1, R.id.playnotify)).startCommand(0, 0);
        service.withIntent(tap(1, R.id.forwardnotify)).startCommand(0, 0);
        // END is the shadow state after release(), for both the paused player and, at 768, the
        // player that finished.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());

        MediaPlayer ended = NotificationService.player;
        endsAndGoesOnTo(3);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ended).getState());
    }

    /** Lets the playing entry end, then the next one plays. */
    static void endsAndGoesOnTo(int entry) {
        // 5100 ms is just past the 5000 ms length that resetApp gives every recitation.
        idle(5100);
        assertEquals(entry, Ayat.Page1);
        assertTrue(NotificationService.player.isPlaying());
    }

    /** Lets the playing entry end, then playback stops there and dllaye shows. */
    static void endsAndStopsAt(int entry) {
        idle(5100);
        assertEquals(entry, Ayat.Page1);
        // Once playback stops, the position and duration texts are emptied.
        assertEquals("", text(Ayat.positionText));
        assertEquals("", text(Ayat.durationText));
        assertEquals("pause", text(Ayat.statusText));
        assertEquals(View.VISIBLE, Ayat.dllaye.getVisibility());
    }

    @Test
    public void theCloseButtonStopsTheServiceAndEndsTheProcess() throws Exception {
        ServiceController<NotificationService> service = playing();
        service.withIntent(tap(1, R.id.zabdar));
        // The close intent calls stopSelf and then System.exit, which exits intercepts.
        assertTrue(exits(() -> service.startCommand(0, 0)));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void streamingFromDllayePlaysTheEntrysLink() {
        openAyat();
        assertEquals(View.VISIBLE, Ayat.dllaye.getVisibility());
        Ayat.dllaye.findViewById(R.id.btn_online).performClick();
        assertTrue(NotificationService.player.isPlaying());
        assertEquals("playing...", text(Ayat.statusText));

        // Makes preparing that link throw an IOException, so the second tap leaves the player
        // stopped.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Ayat.book.get("link")), new IOException("unreachable"));
        Ayat.dllaye.findViewById(R.id.btn_online).performClick();
        assertFalse(NotificationService.player.isPlaying());
    }

    @Test
    public void stickyRestartsWithNoIntentLeaveBothServicesRunning() throws Exception {
        NotificationService player = playing().get();
        // A sticky restart delivers a null intent; each service must handle it without throwing
        // and keep returning START_STICKY.
        assertEquals(Service.START_STICKY, player.onStartCommand(null, 0, 2));
        DlService download = Robolectric.buildService(DlService.class).create().get();
        assertEquals(Service.START_STICKY, download.onStartCommand(null, 0, 1));
    }

    @Test
    public void isConnectedOnlyWithAConnectedNetwork() throws Exception {
        NotificationService service = playing().get();
        assertTrue(service.isConnected());

        ConnectivityManager connectivity = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Marks both mobile and Wi-Fi as disconnected, after which isConnected must be false.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(service.isConnected());
    }

    @Test
    public void theTranslationChoiceSwitchesAyatsText() {
        setting screen = Robolectric.buildActivity(setting.class).setup().get();
        CheckBox translation = screen.findViewById(R.id.chk_translation);
        // Each click flips and stores the preference; a new Ayat reads it in onCreate and shows
        // the matching column.
        translation.performClick();
        openAyat();
        assertEquals("Translation 1", text(Ayat.content));

        translation.performClick();
        openAyat();
        assertEquals("Arabic text 1", text(Ayat.content));
    }
}

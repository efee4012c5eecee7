/*
 * Checks how NotificationService reacts to audio focus, using the focus listener that
 * Robolectric's AudioManager shadow records from the last request. A transient loss pauses
 * playback and a later gain resumes it, but after a permanent loss a gain leaves it paused. When
 * the focus request fails, nothing plays. When it is delayed, playback waits for a gain.
 */
package ir.lorrolor.amoozesh3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import org.junit.Test;

public class FocusTest extends AppTest {

    @Test
    public void focusChangesPauseAndResumeThePlayer() throws Exception {
        playing();
        AudioManager.OnAudioFocusChangeListener listener =
                shadowOf(Ayat.audioManager).getLastAudioFocusRequest().listener;

        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(NotificationService.player.isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(NotificationService.player.isPlaying());

        // Unlike the transient case at 607, a permanent loss is not undone by the gain that
        // follows.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(NotificationService.player.isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(NotificationService.player.isPlaying());
    }

    @Test
    public void withoutFocusTheEntryWaitsForIt() throws Exception {
        onDisk(1);
        openAyat();
        shadowOf(Ayat.audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        startService(NotificationService.class);
        assertFalse(NotificationService.player.isPlaying());

        // A fresh Ayat starts the service again, this time with a delayed answer to the focus
        // request.
        openAyat();
        shadowOf(Ayat.audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_DELAYED);
        startService(NotificationService.class);
        assertFalse(NotificationService.player.isPlaying());
        shadowOf(Ayat.audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(NotificationService.player.isPlaying());
    }
}

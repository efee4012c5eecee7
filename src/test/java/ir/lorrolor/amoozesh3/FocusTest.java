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

        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(NotificationService.player.isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(NotificationService.player.isPlaying());
    }
}

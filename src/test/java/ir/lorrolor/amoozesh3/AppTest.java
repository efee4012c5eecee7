package ir.lorrolor.amoozesh3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import java.io.File;
import java.security.Permission;
import java.time.Duration;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests share: the app's start state, recitation files, and Android's part in the jobs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        Ayat.Page1 = 1;
        Ayat.fetch = null;
        NotificationService.player = null;
        DlService.notificationLayoutt = null;
        // Every recitation lasts five seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    static File audio(int entry) {
        return new File(Environment.getExternalStorageDirectory(), "telavatquran/qari/" + entry + ".mp3");
    }

    static void onDisk(int... entries) throws Exception {
        for (int entry : entries) {
            audio(entry).getParentFile().mkdirs();
            audio(entry).createNewFile();
        }
    }

    static Ayat openAyat() {
        return Robolectric.buildActivity(Ayat.class).setup().get();
    }

    /** Creates the service that the app asked Android to start, with the intent it gave. */
    <T extends Service> ServiceController<T> startService(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 0);
    }

    /** Opens Ayat on entry 1, already on disk, and runs the playback service that it starts. */
    ServiceController<NotificationService> playing() throws Exception {
        onDisk(1);
        openAyat();
        return startService(NotificationService.class);
    }

    /** The layout of the posted notification with this id, as the system shows it. */
    View notification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id).contentView.apply(app, new FrameLayout(app));
    }

    /** Taps a view of a notification and returns the intent that the tap sent. */
    Intent tap(int id, int view) {
        notification(id).findViewById(view).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        return sent != null ? sent : shadowOf(app).getNextStartedActivity();
    }

    static int image(View layout, int view) {
        return shadowOf(((ImageView) layout.findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether the action calls System.exit, which is stopped here so that the tests go on. */
    static boolean exits(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            action.run();
            return false;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if ("exit".equals(t.getMessage())) {
                    return true;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(old);
        }
    }
}

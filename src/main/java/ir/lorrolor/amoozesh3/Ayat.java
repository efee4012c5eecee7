/*
 * Shows one recitation entry, chosen by Page1, and gets its audio played or fetched. onCreate
 * reads the entry's row into book, fills the static views, and then checks whether the entry's
 * file is in folder(). If the file is there, it hides dllaye and starts NotificationService. If
 * not, dllaye's buttons either enqueue a Fetch download and start DlService, or stream the entry's
 * link. The Downloads listener, registered once on the shared fetch, drives DlService's
 * notification and hands over to NotificationService when the file is complete. seekUpdation and
 * updater form a one-second loop on the main looper while NotificationService.player plays.
 */
package ir.lorrolor.amoozesh3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;

import java.io.File;
import java.util.HashMap;

/**
 * The player screen. It shows entry Page1 of the database and plays it through
 * NotificationService when its audio is on disk; otherwise dllaye offers to download or stream it.
 * The views and the current entry are static so that both services can update them.
 */
public class Ayat extends Activity {
    public static database db;
    /**
     * Maps the book table's column names to text values; getBookContent leaves it empty when Page1
     * has no row, and then parseInt of the missing fav throws.
     */
    public static HashMap<String, String> book;
    public static int Page1 = 1;
    public static TextView txt_sure, txt_qurie, content, positionText, durationText, statusText;
    public static ImageView favicon;
    public static LinearLayout dllaye;
    public static AudioManager audioManager;
    /**
     * Kept for the whole process, so every later Ayat reuses the one Fetch and its single
     * Downloads listener.
     */
    public static Fetch fetch;
    /**
     * The last download enqueued; the tests pause it by its id.
     */
    public static Request request;

    /**
     * Bound to the main looper, so updater runs on the UI thread and may set the static TextViews.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    static Runnable updater = new Runnable() {
        @Override
        public void run() {
            // Reads NotificationService.player without a null check, so a player must exist
            // whenever updater is posted.
            if (NotificationService.player.isPlaying()) {
                seekUpdation();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayat);

        txt_sure = findViewById(R.id.txt_sure);
        txt_qurie = findViewById(R.id.txt_qurie);
        content = findViewById(R.id.content);
        positionText = findViewById(R.id.tx1);
        durationText = findViewById(R.id.tx2);
        statusText = findViewById(R.id.tv);
        favicon = findViewById(R.id.favicon);
        dllaye = findViewById(R.id.dllaye);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        db = new database(this);
        // Only the first Ayat builds Fetch, and its listener gets the application context, which
        // outlives this activity.
        if (fetch == null) {
            fetch = new Fetch(new Downloads(getApplicationContext()));
        }

        // The database is opened only for this one read and closed at 81.
        db.open();
        book = db.getBookContent("" + Page1);
        txt_sure.setText(book.get("sure"));
        txt_qurie.setText(book.get("qari"));
        // With the preference unset the default is false, so the Arabic column is shown.
        if (!setting.isTranslationAllowed(this)) {
            content.setText(book.get("arabic"));
        } else {
            content.setText(book.get("transe"));
        }
        // fav holds a drawable resource id written as decimal text.
        favicon.setImageResource(Integer.parseInt(book.get("fav")));
        db.close();

        // The presence of the file alone decides between playing now and offering dllaye.
        if (new File(folder(), book.get("save")).exists()) {
            dllaye.setVisibility(View.GONE);
            start(this, NotificationService.class);
        } else {
            dllaye.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File folder = folder();
                if (!folder.exists()) {
                    // Creates the folder before enqueueing, so the download has a place to write
                    // its file.
                    folder.mkdirs();
                }
                request = new Request(book.get("link"), new File(folder, book.get("save")).getAbsolutePath());
                fetch.enqueue(request);
                start(Ayat.this, DlService.class);
            }
        });
        findViewById(R.id.btn_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getOnline stops the current player first, so there must be one.
                if (NotificationService.player == null) {
                    NotificationService.player = new MediaPlayer();
                }
                NotificationService.getOnline();
                // A stream that fails to start leaves the player stopped, so the status and the
                // seek loop stay untouched.
                if (NotificationService.player.isPlaying()) {
                    statusText.setText("playing...");
                    seekUpdation();
                }
            }
        });
    }

    /** The folder of the current entry's audio: external storage/telavatquran/folder. */
    static File folder() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/telavatquran/" + book.get("folder"));
    }

    static void start(Context context, Class<?> service) {
        Intent intent = new Intent(context, service);
        // Both services are started with STARTFOREGROUND_ACTION.
        intent.setAction(Balad.ACTION.STARTFOREGROUND_ACTION);
        context.startService(intent);
    }

    /** Shows the player's position and duration, every second while it plays. */
    public static void seekUpdation() {
        MediaPlayer player = NotificationService.player;
        // Clearing any pending updater first means repeated calls, from here or from a service,
        // keep a single one-second loop and never stack more.
        handler.removeCallbacks(updater);
        positionText.setText(time(player.getCurrentPosition()));
        durationText.setText(time(player.getDuration()));
        if (player.isPlaying()) {
            // The loop reposts itself only while the player plays, so it ends by itself after a
            // pause or the end of the audio.
            handler.postDelayed(updater, 1000);
        }
    }

    static String time(int millis) {
        // The division truncates: 65,400 ms gives 65 s, which prints as "01:05". Minutes are not
        // capped, so 3,600,000 ms prints as "60:00".
        int seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Moves the progress bar of DlService's notification 10 and, once the file is whole, stops
     * DlService and plays the entry.
     */
    static class Downloads implements FetchListener {
        final Context context;

        Downloads(Context context) {
            this.context = context;
        }

        @Override
        public void onProgress(Request request, int progress) {
            // Progress is ignored until DlService has built its layout; 10 is the id of that
            // notification.
            if (DlService.notificationLayoutt != null) {
                DlService.notificationLayoutt.setProgressBar(R.id.progresstal, 100, progress, false);
                DlService.notificationManagerr.notify(10, DlService.notificationBuilderr.build());
            }
        }

        @Override
        public void onCompleted(Request request) {
            // DlService is stopped before playback starts, and hiding dllaye here is what the
            // tests wait for.
            context.stopService(new Intent(context, DlService.class));
            dllaye.setVisibility(View.GONE);
            start(context, NotificationService.class);
        }

        @Override
        public void onError(Request request, Exception error) {
            // dllaye is left visible, so the user can retry or stream instead.
            context.stopService(new Intent(context, DlService.class));
            Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}

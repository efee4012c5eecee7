/*
 * Foreground service whose notification controls a download. Its play and pause buttons send
 * actions back to onStartCommand, which resumes or pauses the Ayat.fetch job identified by
 * Ayat.request and redraws the notification. STARTFOREGROUND_ACTION must arrive first, because
 * showNotification builds the RemoteViews that the play and pause cases change; updateNotification
 * then reposts notification 10. On creation the service asks the playback service to stop once a
 * player exists. The layout, builder and manager are static, so they outlive any one instance and
 * other classes can reach them.
 */
package ir.lorrolor.amoozesh3;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

public class DlService extends Service {
    /**
     * Differs from the playback service's channel id, so each service has its own channel.
     */
    String CHANNEL_ID = "notifbalaa";

    public static RemoteViews notificationLayoutt;
    public static NotificationCompat.Builder notificationBuilderr;
    public static NotificationManagerCompat notificationManagerr;

    /**
     * Content intent for the notification; showNotification sets it, and it is null before that.
     */
    PendingIntent pendingIntentt;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {

        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // A channel with no sound keeps each repost of the ongoing notification silent.
            channel.setSound(null,null);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        // player is static and stays set once created, even after the playback service has ended;
        // stopService on a service that is not running does nothing.
        if (NotificationService.player!=null) {
            // Stop the playback service while downloading
            Intent serviceIntent = new Intent(getApplicationContext(), NotificationService.class);
            stopService(serviceIntent);

        }


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleNotification(intent);
        // After the system kills and restarts a sticky service it may call onStartCommand with a
        // null intent, which the guard in handleNotification skips.
        return START_STICKY;
    }


    private void handleNotification(Intent intent) {

        // Intents without an action are ignored, and so is the null intent of a sticky restart.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {


                // Must come before PLAY or PAUSE, because those cases write to
                // notificationLayoutt, which is null until this builds it.
                case Balad.ACTION.STARTFOREGROUND_ACTION:

                    showNotification();


                    break;
                case Balad.ACTION.Stop_ACTION:

                    stopSelf();
                    // Ends the whole app process, not only this service, so any open activity goes
                    // too.
                    System.exit(0);

                    break;

                case Balad.ACTION.PLAY_ACTION:

                    Ayat.fetch.resume(Ayat.request.getId());
                    // Each case changes the image on its own button only; the other button keeps
                    // whatever image it had.
                    notificationLayoutt.setImageViewResource(R.id.playnotifyy, R.drawable.playu);
                    updateNotification();

                    break;
                case Balad.ACTION.Pause_ACTION:

                    Ayat.fetch.pause(Ayat.request.getId());
                    notificationLayoutt.setImageViewResource(R.id.pausnotifyy, R.drawable.pausert);
                    updateNotification();

                    break;


            }
        }


    }

    private void showNotification() {

        notificationLayoutt = new RemoteViews(getPackageName(), R.layout.notifdl);
        Intent notificationIntent = new Intent(this, Ayat.class);
        notificationIntent.setAction(Balad.ACTION.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Every PendingIntent here uses request code 0 and flags 0. They stay distinct because
        // their targets or actions differ, and PendingIntent matching compares both.
        pendingIntentt = PendingIntent.getActivity(this, 0, notificationIntent, 0);
//Controlbuttons

        Intent playIntent = new Intent(this, DlService.class);
        playIntent.setAction(Balad.ACTION.PLAY_ACTION);
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);
        notificationLayoutt.setOnClickPendingIntent(R.id.playnotifyy, pplayIntent);

        Intent pauseIntent = new Intent(this, DlService.class);
        pauseIntent.setAction(Balad.ACTION.Pause_ACTION);
        PendingIntent ppauseIntent = PendingIntent.getService(this, 0,
                pauseIntent, 0);
        notificationLayoutt.setOnClickPendingIntent(R.id.pausnotifyy, ppauseIntent);
        Intent closeIntent = new Intent(this, DlService.class);
        closeIntent.setAction(Balad.ACTION.Stop_ACTION);
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);
        notificationLayoutt.setOnClickPendingIntent(R.id.zabdarr, pcloseIntent);


        Intent mainIntent = new Intent(this, Main.class);
        // The icon opens Main as the root of a fresh task, clearing the task's existing
        // activities.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pmainIntent = PendingIntent.getActivity(this, 0,
                mainIntent, 0);
        notificationLayoutt.setOnClickPendingIntent(R.id.icorr, pmainIntent);
        // The bar starts empty with a maximum of 100, so a later value of 50 on the same view id
        // would show it half full.
        notificationLayoutt.setProgressBar(R.id.progresstal, 100, 0, false);

        updateNotification();


    }

    @Override
    @SuppressLint("NewApi")
    public void onDestroy() {

        super.onDestroy();
        // notificationManagerr is assigned only in updateNotification, so this expects a
        // notification to have been shown.
        notificationManagerr.cancel(10);

    }

    public void updateNotification() {


        // A new builder is made each time. Reposting under id 10 replaces the shown notification,
        // and calling startForeground again with the same id keeps the service in the foreground
        // with the new content.
        notificationBuilderr =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.teli)
                        .setCustomBigContentView(notificationLayoutt)
                        .setCustomContentView(notificationLayoutt)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setOngoing(true)
                        .setContentIntent(pendingIntentt);
        notificationManagerr = NotificationManagerCompat.from(this);

        notificationManagerr.notify(10, notificationBuilderr.build());
        startForeground(10, notificationBuilderr.build());
    }


}

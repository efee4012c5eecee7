/*
 * Foreground service that plays a sequence of recorded entries from files under the external
 * storage folder telavatquran, one at a time, through the static MediaPlayer player that other
 * classes also read. getInit replaces player for the entry in Ayat.book and starts it. Completion
 * listeners then advance Ayat.Page1 up to database.COUNT, load the next entry through Ayat.db,
 * refresh Ayat's static views and play the entry if its file is on disk. The notification's
 * buttons send play, previous, next and stop actions back into onStartCommand, and audio focus
 * changes pause or resume player. Ayat.book and Ayat.audioManager must be set before the service
 * is created, and STARTFOREGROUND_ACTION must arrive before PLAY.
 */
package ir.lorrolor.amoozesh3;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class NotificationService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Differs from the download service's channel id, so each service gets its own channel.
     */
    String CHANNEL_ID = "notifbala";
    /**
     * Shared by every instance and by other classes. getInit and getOnline replace it with a new
     * object, so a completion listener has to be set again on each new player.
     */
    public static MediaPlayer player;
    /**
     * Descriptor of the file that getInit last opened.
     */
    static FileDescriptor fd = null;
    RemoteViews notificationLayout;
    NotificationManagerCompat notificationManager;

    PendingIntent pendingIntent;
    AudioAttributes mPlaybackAttributes;
    AudioFocusRequest mFocusRequest;
    /**
     * True while a delayed focus grant is pending; set on REQUEST_DELAYED and cleared by any later
     * focus change.
     */
    boolean mPlaybackDelayed = false;
    /**
     * True when a transient focus loss paused a playing player; either flag makes the next
     * AUDIOFOCUS_GAIN start playback.
     */
    boolean mResumeOnFocusGain = false;

    /**
     * Guards the two flags, which both the focus request in onCreate and the focus callback write.
     */
    final Object mFocusLock = new Object();

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED; an empty
     * array gives false.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {

        super.onCreate();
        Ayat.db.open();
        // getInit reads Ayat.book, so it must already hold the entry to play; getInit also starts
        // playback before audio focus is requested below.
        getInit();
        Ayat.db.close();
        // Reads Ayat.book before advancing, so the path is that of the entry that just finished.
        // Example: with Page1 one below COUNT, that entry ends, Page1 becomes COUNT and its entry
        // plays. When that one ends, Page1 < COUNT fails and the else branch clears the times.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                File file;
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/telavatquran/" + Ayat.book.get("folder").toString() + "/" + Ayat.book.get("save").toString());
                if (Ayat.Page1 < database.COUNT && file.exists()) {
                    Ayat.dllaye.setVisibility(View.GONE);
                    // Reset first, so the finished player is idle if the next entry's file turns
                    // out to be missing.
                    player.reset();
                    Ayat.db.open();
                    // Incremented before the lookup, whose key is the decimal string: finishing
                    // page 7 fetches "8".
                    Ayat.Page1++;

                    Ayat.book = Ayat.db.getBookContent("" + Ayat.Page1);

                    Ayat.txt_sure.setText(Ayat.book.get("sure").toString());
                    Ayat.txt_qurie.setText(Ayat.book.get("qari").toString());
                    if (!setting.isTranslationAllowed(getApplicationContext())) {
                        Ayat.content.setText(Ayat.book.get("arabic").toString());
                    } else {
                        Ayat.content.setText(Ayat.book.get("transe").toString());
                    }

                    // The fav value is stored as text and parsed into the drawable resource id; a
                    // non-numeric value throws NumberFormatException here.
                    Ayat.favicon.setImageResource(Integer.parseInt(Ayat.book.get("fav").toString()));
                    playIfOnDisk();

                    // When getInit replaced player, this listener is attached again to the new
                    // instance to keep advancing.
                    player.setOnCompletionListener(this);
                    Ayat.db.close();
                } else {
                    Ayat.positionText.setText("");
                    Ayat.durationText.setText("");
                    Ayat.statusText.setText("pause");
                    Ayat.dllaye.setVisibility(View.VISIBLE);
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library





            mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            // setWillPauseWhenDucked(true) makes the system send LOSS_TRANSIENT_CAN_DUCK to
            // onAudioFocusChange instead of lowering the volume itself, and that case pauses.
            mFocusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(mPlaybackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setWillPauseWhenDucked(true)
                            .setOnAudioFocusChangeListener(this)
                            .build();
            player.setAudioAttributes(mPlaybackAttributes);

            // Ayat.audioManager must be set before this service is created.
            int res = Ayat.audioManager.requestAudioFocus(mFocusRequest);
            synchronized (mFocusLock) {
                // getInit has already started the player, so without focus it is paused again.
                if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                    mPlaybackDelayed = false;
                    player.pause();

                } else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mPlaybackDelayed = false;

                    player.start();
                } else if (res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                    mPlaybackDelayed = true;
                    player.pause();

                    // don't start playback now -- wait until audio focus is granted with
                    // onAudioFocusChange(AUDIOFOCUS_GAIN), at which point we'll start playback.
                }
            }


            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // A channel with no sound keeps each repost of the ongoing notification silent.
            channel.setSound(null,null);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        } else {
            // The service itself is the listener here too, so this class's onAudioFocusChange
            // receives the gains and losses. Without focus the player that getInit started pauses.
            if (Ayat.audioManager.requestAudioFocus(this, // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                player.pause();
            }
        }


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleNotification(intent);
        // A sticky restart can deliver a null intent, which handleNotification skips.
        return START_STICKY;
    }


    private void handleNotification(Intent intent) {

        // Intents without an action are ignored, and so is the null intent of a sticky restart.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {


                // Must precede PLAY, which changes notificationLayout; that field is null until
                // showNotification runs.
                case Balad.ACTION.STARTFOREGROUND_ACTION:

                    showNotification();



                    break;
                case Balad.ACTION.Stop_ACTION:


                    stopSelf();
                    // Ends the whole app process, not only this service.
                    System.exit(0);


                    break;
                case Balad.ACTION.PREV_ACTION:
                  // Entries are counted from 1, so at page 1 a toast shows and nothing else
                  // changes.
                  if(Ayat.Page1>1) {
                      // Only a playing player is stopped here. A paused one is released by
                      // getInit, or is left as it is when the new entry's file is missing.
                      if (player.isPlaying()) {
                          player.stop();
                          player.reset();
                      }
                      // The database stays open from the lookup until after getInit, and is closed
                      // below.
                      Ayat.db.open();
                      Ayat.Page1--;

                      Ayat.book = Ayat.db.getBookContent("" + Ayat.Page1);

                      Ayat.txt_sure.setText(Ayat.book.get("sure").toString());
                      Ayat.txt_qurie.setText(Ayat.book.get("qari").toString());
                      if (!setting.isTranslationAllowed(getApplicationContext())) {
                          Ayat.content.setText(Ayat.book.get("arabic").toString());
                      } else {
                          Ayat.content.setText(Ayat.book.get("transe").toString());
                      }

                      Ayat.favicon.setImageResource(Integer.parseInt(Ayat.book.get("fav").toString()));

                      File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                              "/telavatquran/" + Ayat.book.get("folder").toString() + "/" + Ayat.book.get("save").toString());

                      // When the file is missing, dllaye is shown and nothing plays.
                      if (file.exists()) {
                          Ayat.dllaye.setVisibility(View.GONE);
                          getInit();

                      } else {
                          Ayat.dllaye.setVisibility(View.VISIBLE);
                      }


                      Ayat.db.close();
                      // Set after getInit so it attaches to the player getInit just created; when
                      // the file was missing, it attaches to the existing player instead.
                      player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                          @Override
                          public void onCompletion(MediaPlayer mp) {
                              FileDescriptor finishedFd=null;
                              String path=Environment.getExternalStorageDirectory().getAbsolutePath() + "/telavatquran/" + Ayat.book.get("folder").toString() + "/" +Ayat.book.get("save").toString();
                              try {
                                  // Opening the stream is the existence check; the stream is
                                  // closed at once, and finishedFd is only compared with null.
                                  FileInputStream mFile = new FileInputStream(path);
                                  finishedFd=mFile.getFD();
                                  mFile.close();
                              } catch (IOException e) {
                                  e.printStackTrace();
                              }
                              // finishedFd stays null when the finished entry's file cannot be
                              // opened, and that ends the chain of automatic advances.
                              if (Ayat.Page1 < database.COUNT&&finishedFd!=null) {
                                  // Same steps as the completion listener set in onCreate, except
                                  // that the file is checked by opening it rather than with
                                  // File.exists.
                                  player.reset();

                                  Ayat.db.open();
                                  Ayat.Page1++;

                                  Ayat.book = Ayat.db.getBookContent("" + Ayat.Page1);

                                  Ayat.txt_sure.setText(Ayat.book.get("sure").toString());
                                  Ayat.txt_qurie.setText(Ayat.book.get("qari").toString());
                                  if (!setting.isTranslationAllowed(getApplicationContext())) {
                                      Ayat.content.setText(Ayat.book.get("arabic").toString());
                                  } else {
                                      Ayat.content.setText(Ayat.book.get("transe").toString());
                                  }

                                  Ayat.favicon.setImageResource(Integer.parseInt(Ayat.book.get("fav").toString()));
                                  playIfOnDisk();

                                  Ayat.db.close();

                                  // playIfOnDisk may have replaced player, so this listener is
                                  // attached again to keep the chain going.
                                  player.setOnCompletionListener(this);
                              } else {
                                  Ayat.positionText.setText("");
                                  Ayat.durationText.setText("");
                                  Ayat.statusText.setText("pause");
                                  Ayat.dllaye.setVisibility(View.VISIBLE);

                              }
                          }
                      });} else {


                      // Shown at the first entry instead of moving back.
                      Toast.makeText(getApplicationContext(), "تلاوت اول", Toast.LENGTH_SHORT).show();

                  }
                    break;
                case Balad.ACTION.NEXT_ACTION:
                  // COUNT is the last entry's number, so at COUNT a toast shows and nothing else
                  // changes.
                  if(Ayat.Page1<database.COUNT) {
                      if (player.isPlaying()) {
                          player.stop();
                          player.reset();
                      }
                      Ayat.db.open();
                      Ayat.Page1++;

                      Ayat.book = Ayat.db.getBookContent("" + Ayat.Page1);

                      Ayat.txt_sure.setText(Ayat.book.get("sure").toString());
                      Ayat.txt_qurie.setText(Ayat.book.get("qari").toString());
                      if (!setting.isTranslationAllowed(getApplicationContext())) {
                          Ayat.content.setText(Ayat.book.get("arabic").toString());
                      } else {
                          Ayat.content.setText(Ayat.book.get("transe").toString());
                      }

                      Ayat.favicon.setImageResource(Integer.parseInt(Ayat.book.get("fav").toString()));

                      File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                              "/telavatquran/" + Ayat.book.get("folder").toString() + "/" + Ayat.book.get("save").toString());

                      if (file.exists()) {
                          Ayat.dllaye.setVisibility(View.GONE);
                          getInit();

                      } else {
                          Ayat.dllaye.setVisibility(View.VISIBLE);
                      }


                      Ayat.db.close();
                      // Same listener as in PREV_ACTION, attached to whichever player is current
                      // after getInit.
                      player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                          @Override
                          public void onCompletion(MediaPlayer mp) {
                              FileDescriptor finishedFd=null;
                              String path=Environment.getExternalStorageDirectory().getAbsolutePath() + "/telavatquran/" + Ayat.book.get("folder").toString() + "/" +Ayat.book.get("save").toString();
                              try {
                                  FileInputStream mFile = new FileInputStream(path);
                                  finishedFd=mFile.getFD();
                                  mFile.close();
                              } catch (IOException e) {
                                  e.printStackTrace();
                              }
                              if (Ayat.Page1 < database.COUNT&&finishedFd!=null) {
                                  player.reset();

                                  Ayat.db.open();
                                  Ayat.Page1++;

                                  Ayat.book = Ayat.db.getBookContent("" + Ayat.Page1);

                                  Ayat.txt_sure.setText(Ayat.book.get("sure").toString());
                                  Ayat.txt_qurie.setText(Ayat.book.get("qari").toString());
                                  if (!setting.isTranslationAllowed(getApplicationContext())) {
                                      Ayat.content.setText(Ayat.book.get("arabic").toString());
                                  } else {
                                      Ayat.content.setText(Ayat.book.get("transe").toString());
                                  }

                                  Ayat.favicon.setImageResource(Integer.parseInt(Ayat.book.get("fav").toString()));
                                  playIfOnDisk();

                                  Ayat.db.close();

                                  // Attached again to the player that playIfOnDisk may have
                                  // created.
                                  player.setOnCompletionListener(this);
                              } else {
                                  Ayat.positionText.setText("");
                                  Ayat.durationText.setText("");
                                  Ayat.statusText.setText("pause");
                                  Ayat.dllaye.setVisibility(View.VISIBLE);

                              }
                          }
                      });}else {


                      // Shown at the last entry instead of moving on.
                      Toast.makeText(getApplicationContext(), "تلاوت آخر", Toast.LENGTH_SHORT).show();

                  }
                    break;
                case Balad.ACTION.PLAY_ACTION:

                    // PLAY is a toggle: the same button pauses a playing player and starts a
                    // paused one. The icon and Ayat.statusText follow the new state.
                    if (player.isPlaying()) {
                        player.pause();
                        // Each branch reposts the notification so the changed button image shows;
                        // notificationLayout must already exist.
                        notificationLayout.setImageViewResource(R.id.playnotify, R.drawable.puaz);
                        updateNotification();
                        Ayat.statusText.setText("pause");
                    } else {
                        player.start();
                        notificationLayout.setImageViewResource(R.id.playnotify, R.drawable.plai);
                        updateNotification();
                        Ayat.statusText.setText("playing...");
                    }

                    break;


            }
        }


    }

    /**
     * Used when an entry ends and the next one is current: it plays only if its own audio is on
     * disk; otherwise the times clear and dllaye shows so that it can be downloaded, as after NEXT.
     */
    static void playIfOnDisk() {
        if (new File(Ayat.folder(), Ayat.book.get("save")).exists()) {
            Ayat.dllaye.setVisibility(View.GONE);
            // getInit replaces player, so the caller must set its completion listener again, as
            // both callers do.
            getInit();
        } else {
            Ayat.positionText.setText("");
            Ayat.durationText.setText("");
            Ayat.statusText.setText("pause");
            Ayat.dllaye.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces player with a new one for the Ayat.book entry. The folder is created if absent, the
     * file is opened, its descriptor becomes the data source, and prepare blocks until the player
     * can start. Any exception is printed and leaves player as the new object, neither prepared
     * nor started, with Ayat.statusText unchanged. The new player has no completion listener, so
     * callers set one.
     */
    public static void getInit() {

        // The player that this one replaces is released, whether it was playing, paused or reset.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {


            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/telavatquran/" + Ayat.book.get("folder").toString());

            // Only the folder is created; a missing file still makes the FileInputStream below
            // throw.
            if (!file.exists()) {
                file.mkdirs();
            }
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/telavatquran/" + Ayat.book.get("folder").toString() + "/" +Ayat.book.get("save").toString();
            FileInputStream mFile = new FileInputStream(path);
             fd = mFile.getFD();

if(fd!=null) {
    player.setDataSource(fd);
    // The player keeps its own copy of the descriptor, so the stream can be closed now.
    mFile.close();
    player.prepare();
    player.start();

    Ayat.statusText.setText("playing...");
    // Runs only after start has succeeded.
    Ayat.seekUpdation();
}
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Streams the entry's link instead of a local file. prepare() blocks the calling thread until
     * the stream is ready, and a link that fails to prepare leaves the new player not started.
     */
    public static void getOnline() {
        // Unlike getInit, this has no null check, so player must already exist. It also leaves
        // Ayat.statusText and seek updates untouched.
        if (player.isPlaying()) {
            player.stop();
            player.reset();


        }
        player.release();

        player = new MediaPlayer();

        try {

            player.setDataSource(Ayat.book.get("link").toString());
            player.prepare();
            player.start();
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        } catch (IllegalStateException e) {
        } catch (IOException e) {
            e.printStackTrace();


        }


    }

    /**
     * Builds the notification layout and binds each button to an intent for this service, all with
     * request code 0; they stay distinct because PendingIntent matching compares actions. Ends by
     * posting through updateNotification.
     */
    private void showNotification() {

        notificationLayout = new RemoteViews(getPackageName(), R.layout.notification);
        Intent notificationIntent = new Intent(this, Ayat.class);
        notificationIntent.setAction(Balad.ACTION.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing Ayat instead of starting
        // another one.
        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
//Controlbuttons

        Intent playIntent = new Intent(this, NotificationService.class);
        playIntent.setAction(Balad.ACTION.PLAY_ACTION);
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);
        notificationLayout.setOnClickPendingIntent(R.id.playnotify, pplayIntent);

        Intent previousIntent = new Intent(this, NotificationService.class);
        previousIntent.setAction(Balad.ACTION.PREV_ACTION);
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);
        notificationLayout.setOnClickPendingIntent(R.id.rewindnotify, ppreviousIntent);

        Intent nextIntent = new Intent(this, NotificationService.class);
        nextIntent.setAction(Balad.ACTION.NEXT_ACTION);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);
        notificationLayout.setOnClickPendingIntent(R.id.forwardnotify, pnextIntent);

        Intent closeIntent = new Intent(this, NotificationService.class);
        closeIntent.setAction(Balad.ACTION.Stop_ACTION);
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);
        notificationLayout.setOnClickPendingIntent(R.id.zabdar, pcloseIntent);


        Intent mainIntent = new Intent(this, Main.class);
        // The icon opens Main as the root of a fresh task, clearing the task's existing
        // activities.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pmainIntent = PendingIntent.getActivity(this, 0,
                mainIntent, 0);
        notificationLayout.setOnClickPendingIntent(R.id.icor, pmainIntent);


        updateNotification();


    }

    /**
     * Resumes only when a flag recorded a reason: a delayed grant, or a transient loss while
     * playing. Example: a call takes focus while playing, so mResumeOnFocusGain becomes true and
     * player pauses; the later GAIN starts it again. Had the user paused first, the flag would be
     * false and GAIN would leave it paused. Other values are ignored.
     */
    @Override
    public void onAudioFocusChange(int i) {
        switch (i) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mPlaybackDelayed || mResumeOnFocusGain) {
                    synchronized (mFocusLock) {
                        mPlaybackDelayed = false;
                        mResumeOnFocusGain = false;
                    }

                    // start runs outside the lock; only the flags are guarded.
                    player.start();

                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                synchronized (mFocusLock) {
                    // Both flags are cleared, so a later GAIN does not restart playback after a
                    // permanent loss.
                    mResumeOnFocusGain = false;
                    mPlaybackDelayed = false;
                }
                player.pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback and resume it
                // on regaining focus if it was playing
                synchronized (mFocusLock) {
                    mResumeOnFocusGain = player.isPlaying();
                    mPlaybackDelayed = false;
                }
                player.pause();
                break;

        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {

        super.onDestroy();

        // Focus is given up through the same API that requested it in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Ayat.audioManager.abandonAudioFocusRequest(mFocusRequest);
        } else {
            Ayat.audioManager.abandonAudioFocus(this);
        }
        // notificationManager is set only in updateNotification, so this expects a notification to
        // have been shown.
        notificationManager.cancel(1);
        // player is stopped, not released, and the static field keeps it, so code that checks
        // player for null still sees it.
        player.stop();

    }

    /**
     * Reposts under id 1, distinct from the download service's 10, so both notifications can show
     * at once. startForeground with the same id keeps the service in the foreground with the new
     * content.
     */
    public void updateNotification() {

        NotificationCompat.Builder builder;
        // Build the notification ...

        builder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.teli)
                        .setContent(notificationLayout)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setOngoing(true)
                        .setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notificationManager = NotificationManagerCompat.from(this);

        notificationManager.notify(1, notification);
        startForeground(1, notification);
    }


}

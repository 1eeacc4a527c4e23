/*
 * Shows the verses of a recitation as a list of Arabic text with Farsi translation, and plays the
 * matching audio track while highlighting and scrolling to each verse as playback reaches it.
 * onCreate loads the texts from Database, opens the mp3 asset named by the "group" setting, and
 * builds array_time and array_slide from the times XML through RouteTime. The UpdateSongTime
 * runnable then polls the player every 100 ms, moves the seek bar and compares the current second
 * with array_time to set index, which VerseAdapter uses to pick the highlighted row. Font size,
 * Farsi visibility, font and audio choice live in the "setting" preferences, and onResume reloads
 * audio and times when "audio_change" is set. Seek bar drags, list taps and phone call states all
 * act on the same static MediaPlayer.
 */
package com.lanneto.yasindoadb;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.pandora.Pandora;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends ListActivity {

    /**
     * Set to this activity in onCreate.
     */
    public static Context context;

    /**
     * Position of the highlighted row; written by the timer and by list taps, and read by
     * VerseAdapter.getView.
     */
    public static int index;
    static int select;
    /**
     * Static player created in onCreate, replaced in onResume when the audio choice changes, and
     * released in onDestroy.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Track length in milliseconds, as returned by getDuration.
     */
    private static double finalTime = 0.0;
    private static boolean paused = false;
    /**
     * Verse start times in whole seconds, one per verse, then one extra entry for the track
     * length; array_slide holds one slide name per verse, so array_time is always one longer after
     * loadTimes().
     */
    static ArrayList<Object> array_time = new ArrayList<Object>();
    static ArrayList<Object> array_slide = new ArrayList<Object>();
    /**
     * Makes the end-of-track reset (play icon and selection back to row 0) happen once; stop() and
     * the timer set it, while play() and onCreate clear it.
     */
    static boolean resetDone = false;
    /**
     * Base name of both audio assets, read from the "group" setting with default "audio1", so the
     * default opens "audio1.mp3" and "audio1times.xml".
     */
    static String GROUP_NAME = "";
    RelativeLayout rowLayout;
    private Database db;
    private String[] seasonNames;
    private String season;
    private String[] Arabic;
    private String[] Farsi;
    SeekBar seekbar;
    private ImageView playButton, settings, zoom_in, zoom_out, farsi_show;
    public TextView startTimeField, endTimeField;
    /**
     * Mirrors the "size" and "visible" settings, but the adapter reads the preferences rather than
     * these fields, so each button handler must commit before it notifies the adapter.
     */
    public int font_size;
    public boolean visibility;
    /**
     * Whole seconds of playback at the last timer tick.
     */
    int current = 0;
    /**
     * sharedPref is this activity's own preferences file, holding "resume", "counter" and the
     * stored date fields.
     */
    SharedPreferences sharedPref, sharedPref_alarm_URL;
    SharedPreferences.Editor editor, editor_alarm_URL;
    public static Typeface font;
    private double startTime = 0.0;
    private Handler myHandler = new Handler();
    /**
     * parseXML fills its min and sec string lists, which loadTimes turns into array_time.
     */
    static RouteTime routeTime;
    String timesFile;
    /**
     * The "setting" preferences; font_load, audio_load and onResume each fetch this again before
     * reading it.
     */
    @SuppressLint("NewApi")
    private SharedPreferences sp;


    ListView listView;

    ImageView videos;
    /**
     * Registered for call state in onCreate and unregistered in onDestroy.
     */
    private PhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // startActivity returns at once, so the rest of onCreate still runs while the selection
        // dialog is being shown.
        Intent intent = new Intent(this, Dialog_Select.class);
        startActivity(intent);

        context = this;
        listView = findViewById(android.R.id.list);

        // Shared with loadTimes, which hands it the parser for the times XML.
        routeTime = new RouteTime(getApplicationContext());

        TextView header = findViewById(R.id.header);
        rowLayout = findViewById(R.id.row);

        Typeface headerFont = Typeface.createFromAsset(getAssets(),
                "font/AdobeArabic-Bold.otf");
        header.setText(getResources().getString(R.string.app_name));
        header.setTypeface(headerFont);

        db = new Database(this);
        // The database is opened here only for the season count and closed again before refresh,
        // which opens it itself.
        db.useable();
        db.open();
        // Only the first season name is used below, so at least one row must exist or
        // seasonNames[0] throws.
        int seasonCount = db.count("ayeh", "Seasone");
        seasonNames = new String[seasonCount];
        for (int i = 0; i < seasonCount; i++) {
            seasonNames[i] = db.Season_display("ayeh", i);
        }
        db.close();
        // Only the first season is shown; the other names are read but not used here.
        season = "" + seasonNames[0];
        // refresh must run before the adapter is built, because VerseAdapter takes its items from
        // the Arabic array.
        refresh();
        setListAdapter(new VerseAdapter());
        // Sets the static typeface that every row uses.
        font_load();
        // audio_load must run first so GROUP_NAME is set before the asset names are built below.
        audio_load();
        // With GROUP_NAME "audio1" this yields "audio1times", and loadTimes appends ".xml".
        timesFile = GROUP_NAME + "times";
        try {
            // openFd gives the offset and length of the asset inside the package, so setDataSource
            // reads only that slice.
            AssetFileDescriptor afd = getAssets().openFd(
                    GROUP_NAME + ".mp3");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        /************ setting *************/
        sp = getApplicationContext().getSharedPreferences("setting",
                MODE_PRIVATE);
        font_size = sp.getInt("size", 22);
        visibility = sp.getBoolean("visible", true);
        // Playback starts as soon as the activity is created.
        mediaPlayer.start();
        playButton = findViewById(R.id.play);
        zoom_in = findViewById(R.id.zoomin);
        zoom_out = findViewById(R.id.zoomout);
        settings = findViewById(R.id.settings);
        farsi_show = findViewById(R.id.farsi_show);
        seekbar = findViewById(R.id.seekBar1);
        startTimeField = findViewById(R.id.start);
        endTimeField = findViewById(R.id.end);

        playButton.setBackgroundResource(R.drawable.play_button);

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        seekbar.setClickable(true);


        zoom_in.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The limit is checked before adding 2, so when font_size equals max_font_size it
                // still passes and ends at max_font_size + 2.
                if (font_size <= getResources().getInteger(R.integer.max_font_size))
                    font_size = font_size + 2;
                // Committed before the refresh because getView reads "size" from the preferences,
                // not from font_size.
                sp.edit().putInt("size", font_size).commit();
                Log.e("" + index, "tracer");
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
        zoom_out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same order as zoom in: when font_size equals min_font_size it can still drop to
                // min_font_size - 2.
                if (font_size >= getResources().getInteger(R.integer.min_font_size))
                    font_size = font_size - 2;
                sp.edit().putInt("size", font_size).commit();
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
        farsi_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!visibility)
                    visibility = true;
                else
                    visibility = false;
                // Committed before the refresh because getView reads "visible" from the
                // preferences.
                sp.edit().putBoolean("visible", visibility).commit();
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(MainActivity.this, settings);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Menu items are matched by their exact title text, so these strings must
                        // equal the titles in popup_menu.
                        if (item.getTitle().toString().equals("انتخاب فونت")) {
                            Intent intent = new Intent(MainActivity.this, Font_Setting.class);
                            startActivity(intent);
                        } else if (item.getTitle().toString().equals("انتخاب صوت")) {
                            Intent intent = new Intent(MainActivity.this, Audio_Setting.class);
                            startActivity(intent);
                        }
                        return true;
                    }
                });

                popup.show();//showing popup menu
            }
        });//closing the setOnClickListener method

        // Both values are in milliseconds; the seek bar range and the time labels use them as they
        // are.
        finalTime = mediaPlayer.getDuration();
        startTime = mediaPlayer.getCurrentPosition();

        resetDone = false;
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        sharedPref_alarm_URL = getSharedPreferences("alarm_URL", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor_alarm_URL = sharedPref_alarm_URL.edit();
        // A missing "resume" reads as -1 and is stored as 0 on first run.
        Long defaultValue = sharedPref.getLong("resume", -1);
        boolean Alarm_first = sharedPref.getBoolean("Alarm_first", true);
        if (defaultValue == -1) {
            defaultValue = Long.valueOf(0);
            editor.putLong("resume", defaultValue);
            editor.commit();
        }
        // A counter of 41 means the value was never stored: this branch saves each field of
        // today's date minus one and sets the counter to 40, so it runs only once.
        downCounter = sharedPref.getInt("counter", 41);
        if (downCounter == 41) {
            Time today = new Time(Time.getCurrentTimezone());
            today.setToNow();
            editor.putInt("last_day", today.monthDay - 1);
            editor.putInt("last_month", today.month - 1);
            editor.putInt("last_year", today.year - 1);
            editor.putInt("counter", 40);
            editor.commit();
        }
        // Read again so downCounter holds the 40 just written.
        downCounter = sharedPref.getInt("counter", 41);

        startTime = defaultValue;
        // The stored resume position is overwritten here, so the seek below always goes to 0.
        startTime = 0;
        mediaPlayer.seekTo((int) startTime);
        // seekbar
        seekbar.setMax((int) finalTime);
        seekbar.setProgress((int) startTime);

        // loadTimes() needs finalTime set above, because it appends the track length in seconds as
        // the closing entry of array_time.
        if (!paused)
            loadTimes();
        seekbar.setMax((int) finalTime);
        // Shows minutes and leftover seconds without zero padding; for example 125000 ms gives 2
        // minutes and 125 - 120 = 5 seconds, shown as "2 : 5".
        endTimeField.setText(String
                .format("%d : %d",
                        TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                .toMinutes((long) finalTime))));
        startTimeField.setText(String
                .format("%d : %d",
                        TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) startTime)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                .toMinutes((long) startTime))));

        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Chooses between play and pause from the player's own state, not from the button
                // icon.
                if (!mediaPlayer.isPlaying())
                    play(findViewById(R.id.play));
                else
                    pause(findViewById(R.id.play));
            }
        });

        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reads the player position, which onProgressChanged has already moved during the
                // drag.
                startTime = mediaPlayer.getCurrentPosition();

                int current = (int) TimeUnit.MILLISECONDS
                        .toSeconds((long) startTime);

                // Finds the verse i with array_time[i] <= current < array_time[i + 1]; the closing
                // track-length entry makes i + 1 valid for the last verse. With array_time [0, 5,
                // 5, 12] and current 7, i = 2 matches and the loop below steps back to 1, the
                // first verse that starts at 5.
                for (int i = 0; i < array_slide.size(); i++) {
                    if (Integer.parseInt(array_time.get(i).toString()) <= current
                            && current < Integer.parseInt(array_time.get(i + 1).toString())) {
                        if (i > 0)
                            while (i >= 1 && Integer.parseInt(array_time.get(i).toString()) == Integer.parseInt(array_time.get(i - 1).toString())) {
                                --i;
                            }
                        smoothScrollToPositionFromTop(listView, i);
                        // Setting i past the end stops the search after the first match.
                        i = array_slide.size();
                    }
                }
                // When paused, the labels are updated here directly from the player position read
                // above.
                if (!mediaPlayer.isPlaying()) {
                    seekbar.setMax((int) finalTime);
                    endTimeField
                            .setText(String
                                    .format("%d : %d",
                                            TimeUnit.MILLISECONDS
                                                    .toMinutes((long) finalTime),
                                            TimeUnit.MILLISECONDS
                                                    .toSeconds((long) finalTime)
                                                    - TimeUnit.MINUTES
                                                    .toSeconds(TimeUnit.MILLISECONDS
                                                            .toMinutes((long) finalTime))));
                    startTimeField
                            .setText(String
                                    .format("%d : %d",
                                            TimeUnit.MILLISECONDS
                                                    .toMinutes((long) startTime),
                                            TimeUnit.MILLISECONDS
                                                    .toSeconds((long) startTime)
                                                    - TimeUnit.MINUTES
                                                    .toSeconds(TimeUnit.MILLISECONDS
                                                            .toMinutes((long) startTime))));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The timer's own setProgress calls also arrive here with fromUser false; without
                // the check every tick would seek the player.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }
        });

        phoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Calls the lifecycle methods directly: ringing pauses, idle runs the resume path,
                // and the off-hook state does neither.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Pause Audio here
                    onPause();
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Play Audio Here
                    onResume();
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }// onCreate


    public void loadTimes() {
        // Cleared first so that reloading after an audio change does not append to the old times.
        array_time.clear();
        array_slide.clear();
        XmlPullParserFactory pullParserFactory;
        try {
            // init the parserfactory
            pullParserFactory = XmlPullParserFactory.newInstance();
            // get the parser
            XmlPullParser parser = pullParserFactory.newPullParser();

            // try-with-resources closes the asset stream once parsing returns or throws.
            try (InputStream in_s = Public.context.getAssets().open(
                    timesFile + ".xml")) {

                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in_s, null);

                routeTime.parseXML(parser);
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.i("EROR","nabod");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("EROR","nabod");
        }
        // Slide names are numbered from 1, so the first verse is "slide1".
        int id = 1;
        for (int i = 0; i < routeTime.min.size(); i++) {

            array_slide.add("slide" + id);
            Log.i("TIME", "array_slide   :" + "slide" + id);
            id++;
            // Converts each entry to whole seconds; min "1" and sec "23" give 1 * 60 + 23 = 83,
            // and a non-numeric string throws NumberFormatException.
            int min = Integer.parseInt(routeTime.min.get(i));
            int sec = Integer.parseInt(routeTime.sec.get(i));
            int seconds = min * 60 + sec;

            array_time.add(seconds);
            Log.i("TIME", "array time  :" + seconds);

        }

        // Closing entry that caps the last verse, truncated to whole seconds, so 245800 ms adds
        // 245.
        int trackSeconds = (int) TimeUnit.MILLISECONDS
                .toSeconds((long) finalTime);

        array_time.add(trackSeconds);
        Log.i("TIME", "array time tempmili   :" + trackSeconds);

    }

    public void play(View view) {

        // Refreshed from the player, since onResume may have loaded a different track.
        finalTime = mediaPlayer.getDuration();
        startTime = mediaPlayer.getCurrentPosition();

        mediaPlayer.start();

        seekbar.setMax((int) finalTime);
        seekbar.setProgress((int) startTime);

        // Starts the 100 ms polling chain, which runs until onPause removes it.
        myHandler.postDelayed(UpdateSongTime, 100);

        playButton.setBackgroundResource(R.drawable.pause_button);
        // Cleared so the end-of-track reset can fire again later.
        resetDone = false;
    }

    public void pause(View view) {

        mediaPlayer.pause();
        playButton.setBackgroundResource(R.drawable.play_button);
    }

    public void stop(View view) {
        if (mediaPlayer.isPlaying()) {

            mediaPlayer.pause();
        }
        mediaPlayer.seekTo(0);
        playButton.setBackgroundResource(R.drawable.play_button);
        seekbar.setProgress(0);
        startTime = 0;
        // Lets the timer reset the button and list once even when resetDone is already set.
        justStopped = true;
        resetDone = true;
    }

    private boolean justStopped = false;
    /**
     * Polls the player every 100 ms: it updates the time label and seek bar, resets the button and
     * list when stopped at 0, and while playing it highlights and scrolls to the verse whose start
     * second equals the current second.
     */
    private Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {
            startTime = mediaPlayer.getCurrentPosition();
            startTimeField.setText(String.format("%d : %d",
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                            .toMinutes((long) startTime))));
            seekbar.setProgress((int) startTime);
            // Reposted before the checks below, so the early return still keeps the chain alive.
            myHandler.postDelayed(this, 100);

            // Position 0 while not playing happens after stop() or at start; justStopped forces
            // the reset after stop(), and resetDone otherwise limits it to once.
            if (startTime == 0 && !mediaPlayer.isPlaying()) {
                if (justStopped) {
                    justStopped = false;
                    playButton.setBackgroundResource(R.drawable.play_button);
                    listView.setSelection(0);
                } else if (!resetDone) {
                    playButton.setBackgroundResource(R.drawable.play_button);
                    listView.setSelection(0);

                    resetDone = true;
                }
            }


            if (mediaPlayer.isPlaying()) {
                current = (int) TimeUnit.MILLISECONDS
                        .toSeconds((long) startTime);
                // The first matching entry wins, so verses sharing a start time highlight the
                // earliest. A match repeats on each tick within the same second, about ten times.
                // When current reaches the trailing track-length entry, index becomes the verse
                // count, which matches no row.
                for (int j = 0; j < array_time.size(); j++) {
                    if (current == Integer.parseInt(array_time.get(j).toString())) {
                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                        index = j;
                        smoothScrollToPositionFromTop(listView, index);
                        return;
                    }
                }
            }


        }
    };

    @Override
    protected void onPause() {
        // Whole seconds of the current position, used to detect a player still at 0.
        int current = (int) TimeUnit.MILLISECONDS
                .toSeconds(mediaPlayer.getCurrentPosition());
        // At 0 s, play() and then pause() leave the player paused with the play icon; the timer
        // that play() posts is removed just below.
        if (current == 0) {
            play(findViewById(R.id.play));
            pause(findViewById(R.id.play));
        }
        myHandler.removeCallbacks(UpdateSongTime);
        // Saves the last polled position in milliseconds.
        editor.putLong("resume", (long) startTime);
        editor.commit();

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops call events from calling onPause and onResume after the activity is
        // gone.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        sp = getApplicationContext().getSharedPreferences("setting",
                MODE_PRIVATE);
        // When the audio choice has changed, the old player is stopped and released, and the new
        // track and its times are loaded.
        if (sp.getBoolean("audio_change", false)) {
            audio_load();
            timesFile = GROUP_NAME + "times";
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                AssetFileDescriptor afd = getAssets().openFd(
                        GROUP_NAME + ".mp3");
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.prepare();
                // finalTime must be updated before loadTimes, which appends the track length in
                // seconds.
                finalTime = mediaPlayer.getDuration();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            loadTimes();

            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            // Cleared so later resumes keep the current player.
            sp.edit().putBoolean("audio_change", false).commit();
        }
// set state of play button
        playButton.setBackgroundResource(R.drawable.play);
// if already playing, restart the timer and scroll to the current verse
        if (mediaPlayer.isPlaying()) {

            // Restarts the timer and sets the pause icon for a player that is already running.
            play(findViewById(R.id.play));
            startTime = mediaPlayer.getCurrentPosition();

            int current = (int) TimeUnit.MILLISECONDS
                    .toSeconds((long) startTime);

            // The body runs only for i = 0, so it scrolls only when current falls before
            // array_time[1], and the inner while is never entered because i > 0 is false there.
            for (int i = 0; i < 1; i++) {

                if (Integer.parseInt(array_time.get(i).toString()) <= current
                        && current < Integer.parseInt(array_time.get(i + 1).toString())) {
                    if (i > 0)
                        while (Integer.parseInt(array_time.get(i).toString()) == Integer.parseInt(array_time.get(i - 1).toString()) && i >= 1) {
                            --i;
                        }
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    smoothScrollToPositionFromTop(listView, i);
                    i = 1;
                }
            }
            Log.e(startTime + "", "tracer");
        }


        // Notifies the adapter so the rows redraw with the current size and Farsi visibility.
        String font = sp.getString("font", "nassim-regular");
        if (font != null) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        Log.e(position + " pos", "tracer");
        index = position;
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        smoothScrollToPositionFromTop(listView, position);
        // Seeks to the verse start in milliseconds; position 2 with array_time 12 seeks to 12000.
        mediaPlayer.seekTo(Integer.parseInt(array_time.get(position).toString()) * 1000);
    }

    /**
     * Builds one row per Arabic entry; Farsi must be at least as long, since it is indexed by the
     * same position.
     */
    class VerseAdapter extends ArrayAdapter<String> {
        public VerseAdapter() {
            super(MainActivity.this, R.layout.main_row, Arabic);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on each call, and convertView is not reused.
            View row = getLayoutInflater().inflate(R.layout.main_row, parent,
                    false);
            TextView arabic = row.findViewById(R.id.arabic);
            TextView farsi = row.findViewById(R.id.farsi);
            RelativeLayout rowLayout = row.findViewById(R.id.row);


            // The current verse gets its own background, and the other rows alternate by even and
            // odd position.
            if (position == index)
                rowLayout.setBackgroundResource(R.drawable.button3);
            else if (position % 2 == 0)
                rowLayout.setBackgroundResource(R.drawable.button1);
            else
                rowLayout.setBackgroundResource(R.drawable.button2);

            arabic.setText(Arabic[position]);
            farsi.setText(Farsi[position]);
            // Read from the preferences on each row, so the button handlers must commit before
            // notifying.
            int size = sp.getInt("size", 22);
            Boolean visible = sp.getBoolean("visible", true);
            if (visible)
                farsi.setVisibility(View.VISIBLE);
            else
                farsi.setVisibility(View.GONE);

            farsi.setTypeface(font);
            arabic.setTypeface(font);
            farsi.setTextSize(size);
            arabic.setTextSize(size);

            return (row);
        }
    }

    /**
     * Loads Arabic and Farsi text for every verse of the season shown; both arrays have the same
     * length and are indexed by list position.
     */
    private void refresh() {
        db.open();
        // Both arrays get the verse count of the current season, so the list length follows that
        // season.
        int verseCount = db.Story_count("ayeh", season);
        Arabic = new String[verseCount];
        Farsi = new String[verseCount];

        for (int i = 0; i < verseCount; i++) {
            Arabic[i] = db.Story_display("ayeh", i, season, 1);
            Farsi[i] = db.mani_display("ayeh", i, season, 2);
        }
        db.close();

    }

    private void font_load() {

        sp = getApplicationContext().getSharedPreferences("setting",
                MODE_PRIVATE);
        String fontName = sp.getString("font", "nassim-regular");

        // With the default name this loads "font/nassim-regular.ttf"; every row uses the static
        // font.
        font = Typeface.createFromAsset(getAssets(), "font/" + fontName + ".ttf");

    }

    private void audio_load() {

        sp = getApplicationContext().getSharedPreferences("setting",
                MODE_PRIVATE);
        // Falls back to "audio1" when no group has been chosen.
        GROUP_NAME = sp.getString("group", "audio1");


    }

    /**
     * Loaded from the "counter" preference in onCreate.
     */
    int downCounter;

    public void apps(View view) {

        Pandora.get().displayAppList();
    }

    public void info(View view) {

        Pandora.get().displayMiddleSplash();
        Intent i = new Intent(this, Info.class);

        startActivity(i);
    }

    /**
     * Scrolls the list so the row at position sits at the top, then selects it once scrolling
     * stops so it stays pinned there.
     */
    public static void smoothScrollToPositionFromTop(final AbsListView view, final int position) {
        View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at top or view is already scrolled to its end
        if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1)))) {
            return;
        }

        // This replaces any scroll listener already on the list and removes itself at the first
        // idle state.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    view.setOnScrollListener(null);
                    // Select the item once scrolling has stopped
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted so the selection runs after the idle callback has finished.
                            view.setSelection(position);
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        // Perform scrolling to position
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.smoothScrollToPositionFromTop(position, 0);
            }
        });
    }

    /**
     * Maps an adapter position to its visible child; with the first visible position 10, position
     * 12 is child 2, and rows that are off screen give null.
     */
    public static View getChildAtPosition(final AdapterView view, final int position) {
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

    @Override
    public void onBackPressed() {


        Pandora.get().displayEndSplash();
        super.onBackPressed();

    }

}

/*
 * Tests the reader screens under Robolectric by clicking views, idling the main looper, and
 * checking rows, background drawables, time labels and saved preferences. Before each test, the
 * media shadow reports Launch.TRACK_MS for every track and MainActivity is fully set up, which
 * starts playback and also starts Dialog_Select. Tests that follow a later started activity first
 * discard that intent. Group, font, size and translation choices go to the 'setting' preferences,
 * while the playback position goes under 'resume' in MainActivity's own preferences.
 */
package com.lanneto.yasindoadb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    ActivityController<MainActivity> controller;
    MainActivity main;
    ListView list;

    @Before
    public void start() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(Launch.TRACK_MS, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        list = main.getListView();
    }

    /**
     * Advances the main looper clock by ms and runs what was posted, which is how playback time
     * moves.
     */
    static void run(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the drawable resource id the background was made from. Tests use it to tell a
     * highlighted row (button3) or the play button's state.
     */
    static int image(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Built fresh from the adapter, so it reflects the adapter's current state.
     */
    View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    TextView text(View parent, int id) {
        return parent.findViewById(id);
    }

    SharedPreferences setting() {
        return main.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    <T extends Activity> T next(Class<T> type) {
        // Takes the next started activity, checks its class and sets it up with that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    String time() {
        // Elapsed time as 'minutes : seconds' without zero padding; for example, 3 s reads '0 :
        // 3'.
        return main.startTimeField.getText().toString();
    }

    @Test
    public void startShowsVersesPlaysTrackAndOpensSelection() {
        assertEquals("سوره یس", text(main.getWindow().getDecorView(), R.id.header).getText().toString());
        assertEquals(12, list.getCount());
        assertEquals("يس", text(row(0), R.id.arabic).getText().toString());
        assertEquals("سوگند به قرآن حکیم", text(row(1), R.id.farsi).getText().toString());
        // The end label comes from the 30000 ms the shadow reports, giving '0 : 30'.
        assertEquals("0 : 30", main.endTimeField.getText().toString());
        run(3000);
        assertEquals("0 : 3", time());
        next(Dialog_Select.class);
    }

    @Test
    public void selectionScreenSavesGroupAndFontAndClosesOnlyByStart() {
        Dialog_Select select = next(Dialog_Select.class);
        ListView groups = select.getListView();
        ListView fonts = select.findViewById(R.id.list1);
        assertEquals(2, groups.getCount());
        assertEquals(6, fonts.getCount());
        shadowOf(groups).performItemClick(1);
        assertEquals("audio2", setting().getString("group", null));
        assertTrue(setting().getBoolean("audio_change", false));
        assertEquals(1, setting().getInt("selector", 0));
        // Selecting group 1 stores its name, flags an audio change, remembers the position and
        // highlights that row.
        assertEquals(R.drawable.button3, image(groups.getAdapter().getView(1, null, groups).findViewById(R.id.row)));
        // Cleared so the check below shows that the font click set it.
        MainActivity.font = null;
        shadowOf(fonts).performItemClick(4);
        assertEquals("koodak", setting().getString("font", null));
        assertEquals(4, setting().getInt("selector1", 0));
        assertNotNull(MainActivity.font);
        select.onBackPressed();
        assertFalse(select.isFinishing());
        select.findViewById(R.id.start).performClick();
        assertTrue(select.isFinishing());
    }

    @Test
    public void playButtonTogglesPlayback() {
        View play = main.findViewById(R.id.play);
        // Playback is running after setup, so the button first shows pause_button.
        assertEquals(R.drawable.pause_button, image(play));
        play.performClick();
        assertEquals(R.drawable.play_button, image(play));
        int paused = main.seekbar.getProgress();
        run(2000);
        assertEquals(paused, main.seekbar.getProgress());
        play.performClick();
        assertEquals(R.drawable.pause_button, image(play));
        run(2000);
        // Once resumed, two seconds of looper time move the bar by more than 1500 ms.
        assertTrue(main.seekbar.getProgress() > paused + 1500);
    }

    @Test
    public void stopPausesAndRewinds() {
        run(3000);
        main.findViewById(R.id.stop).performClick();
        // Idling after stop shows the position stays at 0, not just that it was reset once.
        run(2000);
        assertEquals("0 : 0", time());
        assertEquals(0, main.seekbar.getProgress());
        assertEquals(R.drawable.play_button, image(main.findViewById(R.id.play)));
    }

    @Test
    public void tappingVerseHighlightsAndSeeksToIt() {
        // Paused first so playback does not move the position after the seek; verse 5 maps to 10 s
        // here.
        main.findViewById(R.id.play).performClick();
        shadowOf(list).performItemClick(5);
        run(200);
        assertEquals(5, MainActivity.index);
        assertEquals(R.drawable.button3, image(row(5).findViewById(R.id.row)));
        assertEquals("0 : 10", time());
    }

    @Test
    public void playbackHighlightsAndScrollsToEachVerse() {
        run(5000);
        int verse = MainActivity.index, second = main.seekbar.getProgress() / 1000;
        assertTrue(verse >= 2);
        // array_time holds each verse's start second. The highlighted verse is the one whose start
        // is at most the current second and whose next start is above it, and that row is also
        // scrolled to the top.
        assertTrue((int) MainActivity.array_time.get(verse) <= second
                && second < (int) MainActivity.array_time.get(verse + 1));
        assertEquals(R.drawable.button3, image(row(verse).findViewById(R.id.row)));
        assertEquals(verse, list.getFirstVisiblePosition());
        assertEquals("0 : " + second, time());
    }

    @Test
    public void seekBarDragSeeksAndReleaseScrollsToVerse() {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(main.seekbar).getOnSeekBarChangeListener();
        main.findViewById(R.id.play).performClick();
        listener.onStartTrackingTouch(main.seekbar);
        // A drag to 13000 ms lands on '0 : 13' and scrolls verse 6 to the top once tracking stops.
        listener.onProgressChanged(main.seekbar, 13000, true);
        run(100);
        listener.onStopTrackingTouch(main.seekbar);
        run(500);
        assertEquals("0 : 13", time());
        assertEquals(6, list.getFirstVisiblePosition());
        // With the second start time set to 0, a drag to 1000 ms scrolls the list back to its top.
        MainActivity.array_time.set(1, 0);
        listener.onProgressChanged(main.seekbar, 1000, true);
        run(100);
        listener.onStopTrackingTouch(main.seekbar);
        run(500);
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void zoomChangesVerseSizeAndKeepsIt() {
        // Each click moves the size by 2: one zoomin stores 24, then two zoomouts store 20. Both
        // texts of a row use the stored size.
        main.findViewById(R.id.zoomin).performClick();
        assertEquals(24, setting().getInt("size", 0));
        assertEquals(24, text(row(0), R.id.arabic).getTextSize(), 0.1);
        main.findViewById(R.id.zoomout).performClick();
        main.findViewById(R.id.zoomout).performClick();
        assertEquals(20, setting().getInt("size", 0));
        assertEquals(20, text(row(0), R.id.farsi).getTextSize(), 0.1);
    }

    @Test
    public void translationToggleHidesAndShowsFarsi() {
        // Each click flips the stored flag and switches the Farsi text's visibility between GONE
        // and VISIBLE.
        main.findViewById(R.id.farsi_show).performClick();
        assertFalse(setting().getBoolean("visible", true));
        assertEquals(View.GONE, row(0).findViewById(R.id.farsi).getVisibility());
        main.findViewById(R.id.farsi_show).performClick();
        assertTrue(setting().getBoolean("visible", false));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.farsi).getVisibility());
    }

    @Test
    public void settingsMenuOpensFontAndAudioScreens() {
        // Drops the Dialog_Select start from setup so next() sees the menu's starts.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.settings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener click = shadowOf(popup).getOnMenuItemClickListener();
        click.onMenuItemClick(popup.getMenu().getItem(0));
        next(Font_Setting.class);
        click.onMenuItemClick(popup.getMenu().getItem(1));
        next(Audio_Setting.class);
    }

    @Test
    public void fontScreenSavesFontAndCloses() {
        Font_Setting fonts = Robolectric.buildActivity(Font_Setting.class).setup().get();
        ListView list1 = fonts.findViewById(R.id.list1);
        assertEquals(6, list1.getCount());
        shadowOf(list1).performItemClick(3);
        assertEquals("Far_Naskh", setting().getString("font", null));
        assertEquals(3, setting().getInt("selector1", 0));
        assertTrue(fonts.isFinishing());
        // Pausing and resuming MainActivity applies the stored font, so rows use the same Typeface
        // object as MainActivity.font.
        controller.pause().resume();
        assertSame(MainActivity.font, text(row(0), R.id.arabic).getTypeface());
    }

    @Test
    public void audioScreenChoiceLoadsThatGroupOnReturn() {
        Audio_Setting audio = Robolectric.buildActivity(Audio_Setting.class).setup().get();
        ListView groups = audio.findViewById(R.id.list);
        shadowOf(groups).performItemClick(1);
        assertEquals("audio2", setting().getString("group", null));
        assertTrue(audio.isFinishing());
        // A verse tapped before returning does not keep its position, because the new group plays
        // from the start.
        shadowOf(list).performItemClick(8);
        controller.pause().resume();
        assertEquals("audio2", MainActivity.GROUP_NAME);
        // Thirteen start seconds for twelve verses, the last being the 30 s track end.
        assertEquals("[0, 1, 3, 5, 7, 9, 11, 13, 16, 19, 22, 25, 30]", MainActivity.array_time.toString());
        assertFalse(setting().getBoolean("audio_change", true));
        assertEquals(R.drawable.pause_button, image(main.findViewById(R.id.play)));
        run(1500);
        // After 1.5 s, the highlighted verse is 0 or 1 and the list is scrolled to it.
        assertTrue(main.seekbar.getProgress() > 0 && MainActivity.index <= 1);
        assertEquals(MainActivity.index, list.getFirstVisiblePosition());
    }

    @Test
    public void infoShowsMiddleSplashThenInfoScreen() {
        // Discards the Dialog_Select start so next() finds Info.
        shadowOf(main).getNextStartedActivity();
        main.getWindow().getDecorView().findViewById(R.id.info).performClick();
        assertEquals("displayMiddleSplash", ShadowLog.getLogsForTag("Pandora").get(0).msg);
        Info info = next(Info.class);
        ViewGroup content = info.findViewById(android.R.id.content);
        // Info's first content child is its title text view.
        assertEquals("درباره برنامه", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void appsShowsAppList() {
        main.getWindow().getDecorView().findViewById(R.id.apps).performClick();
        assertEquals("displayAppList", ShadowLog.getLogsForTag("Pandora").get(0).msg);
    }

    @Test
    public void backShowsEndSplashAndCloses() {
        main.onBackPressed();
        assertEquals("displayEndSplash", ShadowLog.getLogsForTag("Pandora").get(0).msg);
        assertTrue(main.isFinishing());
    }

    @Test
    public void phoneCallPausesAndItsEndResumesScreen() {
        run(2000);
        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call saves the current progress under 'resume'. Going idle leaves the play
        // drawable shown rather than pause_button.
        assertEquals(main.seekbar.getProgress(), main.getPreferences(Context.MODE_PRIVATE).getLong("resume", 0));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(R.drawable.play, image(main.findViewById(R.id.play)));
        controller.pause().stop().destroy();
        // After destroy, a ring no longer writes, so the -1 put here stays.
        main.getPreferences(Context.MODE_PRIVATE).edit().putLong("resume", -1).commit();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(-1, main.getPreferences(Context.MODE_PRIVATE).getLong("resume", 0));
    }

    @Test
    public void leavingPausesAndSavesPosition() {
        run(3000);
        // Pausing after 3 s saves the position, which is at least 3000 ms, and resuming shows the
        // play drawable.
        controller.pause();
        assertTrue(main.seekbar.getProgress() >= 3000);
        assertEquals(main.seekbar.getProgress(), main.getPreferences(Context.MODE_PRIVATE).getLong("resume", 0));
        controller.resume();
        assertEquals(R.drawable.play, image(main.findViewById(R.id.play)));
    }
}

/*
 * Makes every track report TRACK_MS with no preparation delay, builds MainActivity, then builds
 * Dialog_Select from the intent MainActivity started. It idles five seconds of main-looper time
 * before printing. Each list is printed row by row from views the adapter builds fresh, with the
 * texts of visible TextViews joined by ' | '.
 */
package com.lanneto.yasindoadb;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: MainActivity, then the Dialog_Select screen it opens, and
 * prints what each shows. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** What a device's decoder reports for the bundled placeholder tracks. */
    static final int TRACK_MS = 30000;

    @Test
    public void start() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts Dialog_Select while being set up; the shadow queues that intent
        // instead of launching it.
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity select = Robolectric.buildActivity(Dialog_Select.class, next).setup().get();
        // Runs callbacks posted within five seconds, so playback and the time labels have moved
        // before printing.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        System.out.println("== " + main.getClass().getSimpleName() + ": "
                + ((TextView) main.findViewById(R.id.header)).getText());
        System.out.println("time: " + main.startTimeField.getText() + " / " + main.endTimeField.getText());
        print(main.findViewById(android.R.id.list));
        System.out.println("== " + select.getClass().getSimpleName() + ": "
                + ((TextView) select.findViewById(R.id.header)).getText());
        print(select.findViewById(android.R.id.list));
        print(select.findViewById(R.id.list1));
    }

    static void print(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position, including
            // rows off screen.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder(i + ":");
            texts(row, line);
            System.out.println(line);
        }
    }

    static void texts(View view, StringBuilder line) {
        // Only the view's own visibility is checked, so a visible TextView inside a hidden parent
        // is still printed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            line.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), line);
    }
}

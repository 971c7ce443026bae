package lt.drarirex.rusradiolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.RadioService;

/**
 * Starts the app as its users do, against the web-service stand-in: StartActivity from the
 * launcher, its background load, then the MainActivity it opens. Run by the README's start
 * command, which prints what the main screen shows; the tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    static final int PREPARING_MS = 500, TRACK_MS = 600000;
    static PausedExecutorService background;

    /** Fresh shared state, as in a new process; AsyncTasks wait for {@link #settle()}. */
    static void newProcess() throws Exception
    {
        RadioService.start();
        RadioService.dir = Paths.get("stubs");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(TRACK_MS, PREPARING_MS));
        StaticFields.top5 = StaticFields.top20 = null;
        StaticFields.programme = null;
        StaticFields.playingTopButton = StaticFields.playRadio = null;
        StaticFields.pressed = 0;
        StaticFields.plays = StaticFields.radioPlays = false;
        StaticFields.mp = new MediaPlayer();
        StaticFields.topButtons = new ArrayList<>();
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs the background tasks waiting so far, then what they post to the main thread. */
    static void settle()
    {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** StartActivity launched and its load let finish; then MainActivity from the intent it sent. */
    static ActivityController<MainActivity> launch() throws Exception
    {
        newProcess();
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        settle();
        Intent next = shadowOf(start).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        return main;
    }

    static void idle(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The stand-in's playlist set to these lines, then the 8 s now-playing poll let run. */
    static void playing(String... lines) throws IOException
    {
        RadioService.dir = Files.createTempDirectory("onair");
        Files.write(RadioService.dir.resolve("schedule.tsv"), Collections.singletonList("0\tShow"));
        Files.write(RadioService.dir.resolve("playlist.txt"), Arrays.asList(lines));
        idle(8000);
        settle();
    }

    /** The radio button pressed and the stream let prepare. */
    static Button radioOn(MainActivity main)
    {
        Button radio = (Button) main.findViewById(R.id.button);
        radio.performClick();
        idle(PREPARING_MS);
        return radio;
    }

    static int icon(View view)
    {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static List<Notification> notifications()
    {
        return shadowOf(StaticFields.notificationManager).getAllNotifications();
    }

    static String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception
    {
        MainActivity main = launch().get();
        SmartTabLayout tabs = (SmartTabLayout) main.findViewById(R.id.viewpagertab);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            System.out.println("Tab: " + ((TextView) tabs.getTabAt(i)).getText());
        for (int list : new int[] {R.id.top5, R.id.top20})
        {
            System.out.println(list == R.id.top5 ? "-- Tab 1, top 5" : "-- Tab 2, top 20");
            ViewGroup rows = (ViewGroup) main.findViewById(list);
            for (int i = 0; i < rows.getChildCount(); i++)
                System.out.println(text(rows.getChildAt(i), R.id.rating) + ". " + text(rows.getChildAt(i), R.id.artistName)
                        + " - " + text(rows.getChildAt(i), R.id.songName));
        }
        View screen = main.getWindow().getDecorView();
        System.out.println("Programme: " + text(screen, R.id.textViewprogrammeLarge));
        System.out.println("Now playing: " + text(screen, R.id.playingArtist) + " / " + text(screen, R.id.playingSong));
    }
}

/*
 * Drives the app end to end under Robolectric, one test per user job, through StartApp's helpers.
 * launch resets the static state in StaticFields, lets StartActivity's background load run, and
 * builds MainActivity from the intent it sent. Time moves only when a test calls idle, which
 * advances the paused main looper, and background tasks run only on settle. That puts each
 * assertion at a known point between a click and its delayed result. newProcess never clears
 * RadioService.orders, so tests that count orders read its size first.
 */
package lt.drarirex.rusradiolt;

import static lt.drarirex.rusradiolt.StartApp.PREPARING_MS;
import static lt.drarirex.rusradiolt.StartApp.icon;
import static lt.drarirex.rusradiolt.StartApp.idle;
import static lt.drarirex.rusradiolt.StartApp.launch;
import static lt.drarirex.rusradiolt.StartApp.notifications;
import static lt.drarirex.rusradiolt.StartApp.settle;
import static lt.drarirex.rusradiolt.StartApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubs.RadioService;

/** One test for each job of ../shared/JOBS.md, the app started as its users start it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest
{
    /**
     * The Application Robolectric creates for each test; its shadow records the activities started
     * through it, which nextStarted reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStarted()
    {
        // Takes the oldest started-activity intent off the shadow's queue, or null when none is
        // queued, so each call consumes one intent and two calls in a row check two starts.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startScreenLoadsTheServiceDataThenOpensMain() throws Exception
    {
        // newProcess rather than launch, because this test looks at StartActivity before its load
        // has run.
        StartApp.newProcess();
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // Background tasks wait in the paused executor until settle, so nothing has been started
        // yet.
        assertNull(nextStarted());
        settle();
        // The counts and the first artist come from the chart data RadioService serves from its
        // default data directory.
        assertEquals(20, StaticFields.top20.size());
        assertEquals(5, StaticFields.top5.size());
        assertEquals("Звери", StaticFields.top5.get(0).artistNameRU);
        assertNotNull(StaticFields.programme.title);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // StartActivity is expected to finish once it has started MainActivity.
        assertTrue(start.isFinishing());
    }

    @Test
    public void noConnectionShowsTheDialogThenFinishes() throws Exception
    {
        StartApp.newProcess();
        // A null active network is how the app is expected to see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // The dialog must not appear within the first 1000 ms, but must be up by 1800 ms.
        idle(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idle(800);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_connection), shadowOf(dialog).getMessage().toString());
        assertFalse(start.isFinishing());
        // By 6000 ms in all, the dialog is gone and the activity is finishing, without
        // MainActivity ever being started.
        idle(4200);
        assertFalse(dialog.isShowing());
        assertTrue(start.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void mainScreenHasThreeTitledTabsUnderAWideStrip() throws Exception
    {
        // launch runs the whole start sequence, so MainActivity already holds the loaded data.
        MainActivity main = launch().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        SmartTabLayout strip = (SmartTabLayout) main.findViewById(R.id.viewpagertab);
        String[] titles = main.getResources().getStringArray(R.array.tab_titles);
        assertEquals(3, pager.getAdapter().getCount());
        // Each strip tab is a TextView whose text must match the same index of tab_titles.
        for (int i = 0; i < 3; i++)
            assertEquals(titles[i], ((TextView) strip.getTabAt(i)).getText().toString());
        // The fragment classes are compared as an ordered list, so any other order or an extra
        // fragment fails.
        List<Class<?>> tabs = new ArrayList<>();
        for (Object fragment : main.getSupportFragmentManager().getFragments())
            tabs.add(fragment.getClass());
        assertEquals(Arrays.asList(Tab1Fragment.class, Tab2Fragment.class, Tab3Fragment.class), tabs);
        // Integer division: a display 1080 pixels wide needs a strip at least 360 pixels wide.
        assertTrue(strip.getMinimumWidth() >= main.getResources().getDisplayMetrics().widthPixels / 3);
    }

    @Test
    public void radioButtonStartsAndStopsTheStream() throws Exception
    {
        MainActivity main = launch().get();
        Button radio = (Button) main.findViewById(R.id.button);
        // The icon changes to loading at once, before the player is prepared.
        radio.performClick();
        assertEquals(R.drawable.loading2x, icon(radio));
        // newProcess gives every ShadowMediaPlayer source a prepare delay of PREPARING_MS (500
        // ms), so this idle is what reaches the pause icon.
        idle(PREPARING_MS);
        assertEquals(R.drawable.pause2x, icon(radio));
        assertTrue(StaticFields.mp.isPlaying());
        // playing lets the 8-second now-playing poll run, and its result is what posts the
        // notification.
        StartApp.playing("Splin - Vykhoda net");
        assertFalse(notifications().isEmpty());
        // A second press stops playback and must also remove the notification.
        radio.performClick();
        assertEquals(R.drawable.play2x, icon(radio));
        assertFalse(StaticFields.mp.isPlaying());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void nowPlayingShowsArtistAndSongAndTheirNotification() throws Exception
    {
        // The controller is kept so the activity can be destroyed at the end.
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        View screen = main.getWindow().getDecorView();
        StartApp.radioOn(main);
        // The line is split at " - " into artist and song.
        StartApp.playing("Kino - Zvezda po imeni Solntse");
        assertEquals("Kino", text(screen, R.id.playingArtist));
        assertEquals("Zvezda po imeni Solntse", text(screen, R.id.playingSong));
        // Notification id 0 is where the now-playing notification is expected.
        Notification shown = shadowOf(StaticFields.notificationManager).getNotification(0);
        assertEquals("Kino", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Zvezda po imeni Solntse", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The flags are compared exactly, so any other flag added to the tap intent fails this.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, tap.getFlags());

        // After destroy, a new poll result must not reach the old views, which keep the last
        // artist.
        controller.pause().stop().destroy();
        StartApp.playing("Splin - Vykhoda net");
        assertEquals("Kino", text(screen, R.id.playingArtist));
    }

    @Test
    public void tab1ShowsTopFiveAndTheProgramme() throws Exception
    {
        MainActivity main = launch().get();
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.top5);
        assertEquals(5, rows.getChildCount());
        // Rows follow StaticFields.top5 in order, matched by song name.
        for (int i = 0; i < 5; i++)
            assertEquals(StaticFields.top5.get(i).songNameRU, text(rows.getChildAt(i), R.id.songName));
        assertEquals(StaticFields.programme.title, text(main.getWindow().getDecorView(), R.id.textViewprogrammeLarge));
        ImageView image = (ImageView) main.findViewById(R.id.imageViewProgramme);
        // The programme image loads off the main thread. The loop waits real time, 50 ms a try for
        // up to 100 tries (about 5 s), and idles the looper each time to run what the load posts.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++)
        {
            Thread.sleep(50);
            idle(0);
        }
        assertNotNull(image.getDrawable());
    }

    @Test
    public void tab1ContactButtonsOpenDialerMessagingAndFacebook() throws Exception
    {
        MainActivity main = launch().get();
        // Each click is checked through the next started intent, so the three clicks must each
        // start exactly one activity, in this order.
        main.findViewById(R.id.buttonphone).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + main.getString(R.string.phone_number)), dial.getData());
        main.findViewById(R.id.buttonmessage).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:" + main.getString(R.string.phone_number_sms)), sms.getData());
        assertEquals(main.getString(R.string.sms_body), sms.getStringExtra("sms_body"));
        main.findViewById(R.id.buttonfacebook).performClick();
        Intent facebook = nextStarted();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(Uri.parse("https://" + main.getString(R.string.facebook_link)), facebook.getData());
    }

    @Test
    public void tab2ShowsTopTwenty() throws Exception
    {
        MainActivity main = launch().get();
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.top20);
        assertEquals(20, rows.getChildCount());
        // Rows follow StaticFields.top20 in order, matched by artist name.
        for (int i = 0; i < 20; i++)
            assertEquals(StaticFields.top20.get(i).artistNameRU, text(rows.getChildAt(i), R.id.artistName));
    }

    @Test
    public void chartRowShowsTheTrackAndPlaysAndStopsIt() throws Exception
    {
        MainActivity main = launch().get();
        // Index 1 is the second row, whose rating text must read 2.
        View row = ((ViewGroup) main.findViewById(R.id.top5)).getChildAt(1);
        TopClass track = StaticFields.top5.get(1);
        assertEquals("2", text(row, R.id.rating));
        assertEquals(track.artistNameRU, text(row, R.id.artistName));
        // The YouTube button opens the track's videoURL.
        row.findViewById(R.id.buttonYouTube).performClick();
        assertEquals(Uri.parse(track.videoURL), nextStarted().getData());

        Button play = (Button) row.findViewById(R.id.buttonPlay);
        // While the track prepares, the pressed button shows loading and every chart button is
        // made unclickable.
        play.performClick();
        assertEquals(R.drawable.loading2x, icon(play));
        for (Button button : StaticFields.topButtons)
            assertFalse(button.isClickable());
        // The player's source must be the track's mp3URL.
        assertEquals(DataSource.toDataSource(main, Uri.parse(track.mp3URL)), shadowOf(StaticFields.mp).getDataSource());
        // The notification already carries the song name before preparing ends.
        Notification shown = shadowOf(StaticFields.notificationManager).getNotification(0);
        assertEquals(track.songNameRU, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        idle(PREPARING_MS);
        assertEquals(R.drawable.pause2x, icon(play));
        assertTrue(StaticFields.mp.isPlaying());
        // Once the track is prepared, every chart button is clickable again.
        for (Button button : StaticFields.topButtons)
            assertTrue(button.isClickable());

        // Pressing the playing track's own button stops it and clears the notification.
        play.performClick();
        assertEquals(R.drawable.play2x, icon(play));
        assertFalse(StaticFields.mp.isPlaying());
        assertTrue(notifications().isEmpty());

        // The same track is started again, then the next row's button is pressed while it plays.
        // The player switches to that row's mp3URL, the first button returns to play and the new
        // one shows pause.
        play.performClick();
        idle(PREPARING_MS);
        Button next = (Button) ((ViewGroup) main.findViewById(R.id.top5)).getChildAt(2).findViewById(R.id.buttonPlay);
        next.performClick();
        assertEquals(DataSource.toDataSource(main, Uri.parse(StaticFields.top5.get(2).mp3URL)), shadowOf(StaticFields.mp).getDataSource());
        idle(PREPARING_MS);
        assertTrue(StaticFields.mp.isPlaying());
        assertEquals(R.drawable.play2x, icon(play));
        assertEquals(R.drawable.pause2x, icon(next));
    }

    @Test
    public void songOrderGoesToTheServiceThenTheFormClears() throws Exception
    {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        ((EditText) main.findViewById(R.id.stol_name)).setText("Ona & Jonas");
        ((EditText) main.findViewById(R.id.stol_song)).setText("Кино - Звезда");
        ((EditText) main.findViewById(R.id.stol_tel)).setText("+370 600 00001");
        ((EditText) main.findViewById(R.id.stol_text)).setText("Sveikinimai!");
        Calendar today = Calendar.getInstance();
        ((MaterialCalendarView) main.findViewById(R.id.calendarView)).setSelectedDate(today);
        ActionProcessButton send = (ActionProcessButton) main.findViewById(R.id.stol_button);
        // RadioService.orders keeps orders from earlier tests in the same run, so the new order is
        // found at this index.
        int before = RadioService.orders.size();
        // Right after the click the button shows progress 1 and is unclickable; the request itself
        // runs only at settle.
        send.performClick();
        assertEquals(1, send.getProgress());
        assertFalse(send.isClickable());
        settle();
        // Progress 100 marks an order the service accepted.
        assertEquals(100, send.getProgress());
        Map<String, String> order = RadioService.orders.get(before);
        // The form sends songid 0 for an order typed by hand.
        assertEquals("0", order.get("songid"));
        assertEquals("Ona & Jonas", order.get("name"));
        assertEquals("Кино - Звезда", order.get("song"));
        assertEquals("+370 600 00001", order.get("phone"));
        assertEquals("Sveikinimai!", order.get("text"));
        // The date goes as yyyy-M-d, month and day without leading zeros, the same pattern the
        // service parses.
        assertEquals(new SimpleDateFormat("yyyy-M-d").format(today.getTime()), order.get("date"));
        // Within 10 s the form is emptied and the button is reset to progress 0 and clickable.
        idle(10000);
        assertEquals("", text(main.getWindow().getDecorView(), R.id.stol_name));
        assertEquals(0, send.getProgress());
        assertTrue(send.isClickable());

        // A second order, whose reset is still pending when the activity is destroyed. There are
        // no assertions, so the test passes as long as that delayed reset throws nothing.
        for (int field : RulesTest.FIELDS)
            ((EditText) main.findViewById(field)).setText("x");
        send.performClick();
        settle();
        controller.pause().stop().destroy();
        idle(10000);
    }

    @Test
    public void incomingCallStopsPlayback() throws Exception
    {
        MainActivity main = launch().get();
        Button radio = StartApp.radioOn(main);
        // Setting the call state on the shadow TelephonyManager notifies registered phone-state
        // listeners; idle(0) runs what they post.
        shadowOf(main.mgr).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(0);
        assertFalse(StaticFields.mp.isPlaying());
        assertEquals(R.drawable.play2x, icon(radio));
        // A poll after the call has stopped playback posts no notification.
        StartApp.playing("Splin - Vykhoda net");
        assertTrue(notifications().isEmpty());
        // The radio can be started again after the call.
        StartApp.radioOn(main);
        assertTrue(StaticFields.mp.isPlaying());

        Button play = (Button) ((ViewGroup) main.findViewById(R.id.top5)).getChildAt(0).findViewById(R.id.buttonPlay);
        play.performClick();
        idle(PREPARING_MS);
        // The phone goes idle, then rings again, this time while a chart track plays. A further
        // press on that track's button must still leave the player playing once it has prepared.
        shadowOf(main.mgr).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(main.mgr).setCallState(TelephonyManager.CALL_STATE_RINGING);
        play.performClick();
        idle(PREPARING_MS);
        assertTrue(StaticFields.mp.isPlaying());
    }

    @Test
    public void backAsksOnceOnTheFirstTabAndReturnsThereFromOthers() throws Exception
    {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // From the third tab, back goes to the first tab without a dialog.
        pager.setCurrentItem(2);
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // On the first tab, back shows the back_pressed dialog, which closes within 1500 ms and
        // leaves the activity running.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.back_pressed), shadowOf(dialog).getMessage().toString());
        idle(1500);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        StartApp.radioOn(main);
        StartApp.playing("Splin - Vykhoda net");
        // Two presses in a row on the first tab finish the activity, stop the player and clear the
        // notification.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(StaticFields.mp.isPlaying());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void notificationReceiverShowsACell()
    {
        // NotificationReceiverActivity must show a chart cell's play button and artist name.
        NotificationReceiverActivity activity = Robolectric.setupActivity(NotificationReceiverActivity.class);
        assertNotNull(activity.findViewById(R.id.buttonPlay));
        assertNotNull(activity.findViewById(R.id.artistName));
    }
}

/*
 * Tests, one at a time, the rules and error paths of the app. They cover JSONGetter against chart
 * data written to temporary files, the now-playing split, TopAdapter's rank icon and YouTube
 * button, the order form's checks and its refusal path, and what happens when a track ends. Data
 * is swapped by pointing RadioService.dir at a new directory, which the service reads at each
 * request.
 */
package lt.drarirex.rusradiolt;

import static lt.drarirex.rusradiolt.StartApp.PREPARING_MS;
import static lt.drarirex.rusradiolt.StartApp.TRACK_MS;
import static lt.drarirex.rusradiolt.StartApp.icon;
import static lt.drarirex.rusradiolt.StartApp.idle;
import static lt.drarirex.rusradiolt.StartApp.launch;
import static lt.drarirex.rusradiolt.StartApp.notifications;
import static lt.drarirex.rusradiolt.StartApp.playing;
import static lt.drarirex.rusradiolt.StartApp.settle;
import static lt.drarirex.rusradiolt.StartApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dd.processbutton.iml.ActionProcessButton;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.RadioService;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
    /**
     * The order form's four text fields; JobsTest fills them through this list too.
     */
    static final int[] FIELDS = {R.id.stol_name, R.id.stol_song, R.id.stol_tel, R.id.stol_text};

    @Test
    public void jsonGetterKeepsItemsBeforeABadOneAndFailsEmpty() throws Exception
    {
        StartApp.newProcess();
        // Rows 1 and 3 end in a tab, which gives an empty seventh column for VideoUrl. Row 2 has
        // only six columns, so its item lacks the VideoUrl key.
        RadioService.dir = Files.createTempDirectory("chart");
        Files.write(RadioService.dir.resolve("chart.tsv"), Arrays.asList("1\t1\tA\tА\tS\tС\t",
                "2\t1\tB\tБ\tT\tТ", "3\t2\tC\tЦ\tU\tУ\t"));
        JSONGetter getter = new JSONGetter();
        // Sorted by place, the first item parses and the second, lacking VideoUrl, ends the list,
        // so only one of the three comes back.
        List<TopClass> top = getter.getTop5();
        assertEquals(1, top.size());
        assertEquals("А", top.get(0).artistNameRU);

        // A new empty directory has neither a chart nor a schedule file. The lists come back empty
        // and the programme has a null name and title.
        RadioService.dir = Files.createTempDirectory("nothing");
        assertTrue(getter.getTop20().isEmpty());
        ProgrammeClass programme = getter.getProgramme();
        assertNull(programme.name);
        assertNull(programme.title);

        // An order dated today with every field set is accepted; without a name it is refused.
        String order = "http://radio-station.example/webservice/action.order-form.json.php?songid=0&song=S&name=N"
                + "&date=" + new SimpleDateFormat("yyyy-M-d").format(Calendar.getInstance().getTime()) + "&phone=1&text=T";
        assertTrue(getter.postForm(order));
        assertFalse(getter.postForm(order.replace("&name=N", "")));
    }

    @Test
    public void nowPlayingSplitsOnlyArtistAndSongAndHidesNothing() throws Exception
    {
        View screen = launch().get().getWindow().getDecorView();
        // No lines give an empty now-playing text, which hides the song view.
        playing();
        assertEquals(View.GONE, screen.findViewById(R.id.playingSong).getVisibility());
        // A line without " - " becomes the artist, and the empty song view stays visible.
        playing("News");
        assertEquals("News", text(screen, R.id.playingArtist));
        assertEquals("", text(screen, R.id.playingSong));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.playingSong).getVisibility());
        // With two separators only the artist is kept, and the song stays empty.
        playing("Bi-2 - Moy rok-n-roll - Live");
        assertEquals("Bi-2", text(screen, R.id.playingArtist));
        assertEquals("", text(screen, R.id.playingSong));
    }

    private static TopClass entry(int place, int lastWeek, String video)
    {
        TopClass top = new TopClass();
        top.isPlace = place;
        top.wasPlace = lastWeek;
        top.videoURL = video;
        // The photo URL points at the service's img path, so the adapter's image load has
        // something to fetch.
        top.photoURL = "http://radio-service.example/webservice/img/photo.png";
        return top;
    }

    @Test
    public void rankIconFollowsThePlacesAndNoVideoHidesYouTube() throws Exception
    {
        StartApp.newProcess();
        // Place 2 from 3 is a rise, 3 from 3 is no change, and 4 from last week 0 is a new entry.
        ArrayList<TopClass> chart = new ArrayList<>(Arrays.asList(entry(2, 3, "https://v/2"), entry(3, 3, ""), entry(4, 0, "")));
        TopAdapter adapter = new TopAdapter(chart, Robolectric.setupActivity(NotificationReceiverActivity.class));
        View up = adapter.getTop(0), same = adapter.getTop(1), fresh = adapter.getTop(2);
        // A rise shows up2x; no change and a new entry both show static2x.
        assertEquals(R.drawable.up2x, icon(up.findViewById(R.id.rating)));
        assertEquals(R.drawable.static2x, icon(same.findViewById(R.id.rating)));
        assertEquals(R.drawable.static2x, icon(fresh.findViewById(R.id.rating)));
        // An empty videoURL makes the YouTube button INVISIBLE, which keeps its space in the row.
        assertEquals(View.VISIBLE, up.findViewById(R.id.buttonYouTube).getVisibility());
        assertEquals(View.INVISIBLE, same.findViewById(R.id.buttonYouTube).getVisibility());
    }

    @Test
    public void eachEmptyFieldOrNoDateStopsTheOrder() throws Exception
    {
        MainActivity main = launch().get();
        ActionProcessButton send = (ActionProcessButton) main.findViewById(R.id.stol_button);
        MaterialCalendarView calendar = (MaterialCalendarView) main.findViewById(R.id.calendarView);
        int orders = RadioService.orders.size();
        // Each field is left empty in turn, with the others filled and a date chosen. The empty
        // field's hint turns red and the button stays at progress 0, so no request starts.
        for (int empty : FIELDS)
        {
            for (int field : FIELDS)
                ((EditText) main.findViewById(field)).setText(field == empty ? "" : "x");
            calendar.setSelectedDate(Calendar.getInstance());
            send.performClick();
            assertEquals(main.getResources().getColor(R.color.red),
                    ((EditText) main.findViewById(empty)).getCurrentHintTextColor());
            assertEquals(0, send.getProgress());
        }
        ((EditText) main.findViewById(FIELDS[0])).setText("x");
        // All fields filled but no date selected must also stop the order.
        calendar.clearSelection();
        send.performClick();
        assertEquals(0, send.getProgress());
        // settle runs any request that did start, so an unchanged count shows that none of the
        // five clicks reached the service.
        settle();
        assertEquals(orders, RadioService.orders.size());
    }

    @Test
    public void refusedOrderShowsFailureThenResets() throws Exception
    {
        MainActivity main = launch().get();
        for (int field : FIELDS)
            ((EditText) main.findViewById(field)).setText(field == R.id.stol_name ? " " : "x");
        ((MaterialCalendarView) main.findViewById(R.id.calendarView)).setSelectedDate(Calendar.getInstance());
        ActionProcessButton send = (ActionProcessButton) main.findViewById(R.id.stol_button);
        send.performClick();
        settle();
        // A refused order shows progress -1 with the button unclickable, then resets within 5000
        // ms.
        assertEquals(-1, send.getProgress());
        assertFalse(send.isClickable());
        idle(5000);
        assertEquals(0, send.getProgress());
        assertTrue(send.isClickable());
    }

    @Test
    public void trackEndRestoresPlayIconsAndClearsNotifications() throws Exception
    {
        MainActivity main = launch().get();
        // The fourth row of the top-20 list.
        Button play = (Button) ((ViewGroup) main.findViewById(R.id.top20)).getChildAt(3).findViewById(R.id.buttonPlay);
        play.performClick();
        idle(PREPARING_MS);
        assertEquals(R.drawable.pause2x, icon(play));
        assertFalse(notifications().isEmpty());
        // TRACK_MS is the track length newProcess gives ShadowMediaPlayer, so idling that long
        // reaches completion.
        idle(TRACK_MS);
        assertEquals(R.drawable.play2x, icon(play));
        assertTrue(notifications().isEmpty());
    }
}

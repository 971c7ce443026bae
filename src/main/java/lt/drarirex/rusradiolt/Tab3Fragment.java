/*
 * Provides a song-request form with four text fields and a calendar whose earliest selectable day
 * is today. A tap on the send button checks that every field is filled and a day is chosen, and
 * marks each gap at once. When all checks pass, it builds a query URL into the shared webservice
 * field and starts PostWebService, which sends it off the main thread. The button's progress state
 * then shows sending, success or failure, and delayed callbacks later clear the form or re-enable
 * the button.
 */
package lt.drarirex.rusradiolt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dd.processbutton.iml.ActionProcessButton;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Tab3Fragment extends Fragment implements View.OnClickListener
{
    private static final String WEBSERVICE_URL = "http://radio-station.example/webservice/action.order-form.json.php";

    View view;
    EditText song, name, number, text;
    /**
     * Rebuilt on each valid send and read by PostWebService in the background, so it must be set
     * before the task starts.
     */
    String webservice = WEBSERVICE_URL;
    ActionProcessButton btn;
    ScrollView scroll;
    MaterialCalendarView calendarView;

    protected void OnCreate(Bundle savedInstanceState)
    {
        OnCreate(savedInstanceState);

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_tab3, container, false);

        name = (EditText) view.findViewById(R.id.stol_name);
        name.hasFocus();
        song = (EditText) view.findViewById(R.id.stol_song);
        number = (EditText) view.findViewById(R.id.stol_tel);
        text = (EditText) view.findViewById(R.id.stol_text);
        scroll = (ScrollView) view.findViewById(R.id.scrollView3tab);

        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        Calendar c = Calendar.getInstance();
        // Using the current moment as the minimum keeps past days out of reach, so a request can
        // only name today or later.
        calendarView.state().edit().setMinimumDate(c).commit();


        btn = (ActionProcessButton) view.findViewById(R.id.stol_button);
        btn.setMode(ActionProcessButton.Mode.ENDLESS);

        btn.setOnClickListener(this);

        return view;
    }

    /**
     * Flags an empty field: shakes the view with the given id, turns the field's hint red and
     * scrolls the form back to its top.
     */
    private void wrongText(EditText edit, int id)
    {
        YoYo.with(Techniques.Shake)
                .duration(800)
                .playOn(view.findViewById(id));
        edit.setHintTextColor(getResources().getColor(R.color.red));
        scroll.smoothScrollTo(0, 0);
    }

    /**
     * Resets a field after a successful send by clearing its text and setting the hint back to
     * grey.
     */
    private void emptyText(EditText edit, int id)
    {
        YoYo.with(Techniques.Shake)
                .duration(800)
                .playOn(view.findViewById(id));
        edit.setText("");
        // The edit's own resources: this also runs 10 s after a send, when the fragment may be detached.
        edit.setHintTextColor(edit.getResources().getColor(R.color.backgroundGrey));
        scroll.smoothScrollTo(0, 0);
    }

    // URL-encodes a query parameter value
    private static String encode(String value)
    {
        // UTF-8 is a charset every Java platform must support, so the fallback that returns the
        // raw value is not expected to run.
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return value;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each check runs even after an earlier one fails, so every empty field shakes and turns
        // red in a single tap.
        boolean isOK = true;
        if(song.getText().toString().length() == 0)
        {
            wrongText(song, R.id.stol_song);
            isOK = false;
        }
        if(name.getText().toString().length() == 0)
        {
            wrongText(name, R.id.stol_name);
            isOK = false;
        }
        if(number.getText().toString().length() == 0)
        {
            wrongText(number, R.id.stol_tel);
            isOK = false;
        }
        if(text.getText().toString().length() == 0)
        {
            wrongText(text, R.id.stol_text);
            isOK = false;
        }
        if(calendarView.getSelectedDate() == null)
        {
            YoYo.with(Techniques.Shake)
                    .duration(800)
                    .playOn(view.findViewById(R.id.calendarView));
            isOK = false;
        }

        if(isOK)
        {
            //post data
            webservice = WEBSERVICE_URL + "?songid=0";
            // Free-text values pass through encode so that spaces, ampersands and non-ASCII
            // letters cannot break the query; songid is sent as 0.
            webservice = webservice + "&song=" + encode(song.getText().toString());
            webservice = webservice + "&name=" + encode(name.getText().toString());
            // The M and d patterns add no leading zero, so month 3 and day 5 appear as -3-5 after
            // the year.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
            webservice = webservice + "&date=" + sdf.format(calendarView.getSelectedDate().getDate());
            webservice = webservice + "&phone=" + encode(number.getText().toString());
            webservice = webservice + "&text=" + encode(text.getText().toString());

            Log.w("", webservice);

            new PostWebService().execute();

            // Progress 1 puts the button into its endless sending state, and the button is made
            // unclickable so the form cannot be sent twice while the request is waiting.
            btn.setProgress(1);
            btn.setClickable(false);


        }
    }

    /**
     * Sends the built URL through JSONGetter.postForm in the background and, back on the main
     * thread, updates the button from the result.
     */
    private class PostWebService extends AsyncTask<Void, Integer, Void>
    {
        /**
         * Written by doInBackground and read in onPostExecute, which AsyncTask runs only after
         * doInBackground returns.
         */
        Boolean success = true;

        @Override
        protected Void doInBackground(Void... params)
        {
            success = new JSONGetter().postForm(webservice);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if(success)
            {
                Log.w("", "Success!");
                btn.setProgress(100);
                // The Handler is created on the main thread, so the delayed reset also runs there
                // and can touch the views.
                Handler h = new Handler();
                Runnable r = new Runnable()
                {
                    @Override
                    public void run()
                    {

                        emptyText(name, R.id.stol_name);
                        emptyText(song, R.id.stol_song);
                        emptyText(text, R.id.stol_text);
                        emptyText(number, R.id.stol_tel);
                        btn.setClickable(true);
                        btn.setProgress(0);
                    }
                };
                // After the completion state has shown for 10 s, all four fields are cleared and
                // the button returns to its normal, clickable state.
                h.postDelayed(r, 10000);

            }
            else
            {
                // -1 shows the error state; after 5 s the button is restored, and the typed text
                // is kept so the form can be sent again.
                btn.setProgress(-1);
                Handler h = new Handler();
                Runnable r = new Runnable()
                {
                    @Override
                    public void run()
                    {

                        btn.setProgress(0);
                        btn.setClickable(true);
                    }
                };
                h.postDelayed(r, 5000);
            }

        }






    }

}

/*
 * Builds one chart row view per call from a list of TopClass entries, wiring up its place badge,
 * photo, names, a video button and a play button. Play buttons from all rows share state through
 * StaticFields and are collected in topButtons. A press stops the shared MediaPlayer and resets
 * every button's icon. It then either stops playback, when the same row is pressed again, or
 * starts preparing the tapped row's MP3, showing a notification and locking all buttons while it
 * loads.
 */
package lt.drarirex.rusradiolt;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TopAdapter
{    ArrayList<TopClass> topList;
	/**
	 * Holds the index of the last row built; each getTop call overwrites it.
	 */
	int nr;
    final Activity activity;

    Notification notification;
    Intent notificationIntent;
    PendingIntent pendingIntent;

    public TopAdapter(ArrayList<TopClass> topList, Activity activity)
    {
        super();
        this.topList = topList;

        this.activity = activity;

    }


	/**
	 * nr is zero-based and the badge shows nr + 1. Each call inflates a fresh row into a new
	 * RelativeLayout that fills the parent's width.
	 */
	public RelativeLayout getTop(int nr)
	{
        this.nr = nr;

		RelativeLayout rl = new RelativeLayout(activity);
        ViewGroup.LayoutParams rllp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.setLayoutParams(rllp);

		LayoutInflater.from(activity).inflate(R.layout.cell_top, rl);

        final TopClass top = topList.get(nr);

        //Rating button
        Button rank = (Button) rl.findViewById(R.id.rating);
        // The same place as before, or a wasPlace of 0, gets the static icon; a smaller isPlace
        // means the song climbed, so place 3 after 5 gets the up icon.
        if(top.isPlace == top.wasPlace || top.wasPlace == 0)
        {
            rank.setBackgroundResource(R.drawable.static2x);
        }
        else
        {
            if(top.isPlace < top.wasPlace)
            {
                rank.setBackgroundResource(R.drawable.up2x);
            }
        }
        rank.setText(Integer.toString(nr + 1));

        //ImageView
        final ImageView photo = (ImageView) rl.findViewById(R.id.photo);
        // The photo fades in over 600 ms while Picasso loads the image from photoURL
        // asynchronously.
        Animation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(600);
        photo.setAnimation(fadeIn);
        Picasso.with(activity).load(top.photoURL).into(photo);

        //TextViews
        TextView artistName = (TextView) rl.findViewById(R.id.artistName);
        artistName.setText(top.artistNameRU);

        TextView songName = (TextView) rl.findViewById(R.id.songName);
        songName.setText(top.songNameRU);

        //YouTube button
        final String videoUrl = top.videoURL;
        Button youtubeButton = (Button) rl.findViewById(R.id.buttonYouTube);
        // videoURL must not be null. An empty one hides the button but keeps its space, because an
        // INVISIBLE view still takes part in layout.
        if(videoUrl.length() == 0)
        {
            //no youtube video
            youtubeButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // Stops playback and resets every play button to its play icon before leaving
                    // for the video.
                    for(int i = 0; i < StaticFields.topButtons.size(); i++)
                    {
                        StaticFields.mp.stop();
                        StaticFields.topButtons.get(i).setBackgroundResource(R.drawable.play2x);
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                    activity.startActivity(intent);
                }
            };
            youtubeButton.setOnClickListener(listener);

        }

        //Play button
        final Button playButton = (Button) rl.findViewById(R.id.buttonPlay);
        // Registering the button adds it to the group that every play or video press resets.
        StaticFields.topButtons.add(playButton);
        playButton.setOnClickListener(new View.OnClickListener()
        {


            @Override
            public void onClick(View v)
            {

                for(int i = 0; i < StaticFields.topButtons.size(); i++)
                {
                    StaticFields.mp.stop();
                    StaticFields.topButtons.get(i).setBackgroundResource(R.drawable.play2x);
                }

                // Radio playback is marked as stopped and its notifications are removed before the
                // chart track is handled.
                StaticFields.radioPlays = false;
                StaticFields.notificationManager.cancelAll();
				// Every row inflates the same layout, so the id check alone cannot tell rows
				// apart, and identity with playingTopButton does that. pressed is reset to 0 on
				// stop, so a third press starts the track again.
				if(v == StaticFields.playingTopButton && v.getId() == StaticFields.pressed)
				{
					StaticFields.mp.stop();
					StaticFields.pressed = 0;
				}
				else
				{
					notificationIntent = new Intent(activity, MainActivity.class);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The notification opens MainActivity and brings an existing instance to the
					// front rather than stacking a new one.
					pendingIntent = PendingIntent.getActivity(activity, 0,
							notificationIntent, 0);
					StaticFields.notificationManager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
					notification = new Notification.Builder(activity)
							.setContentTitle(top.artistNameRU).setContentText(top.songNameRU)
							.setSmallIcon(R.drawable.notify_logo)
							.setContentIntent(pendingIntent)
							.setLargeIcon(BitmapFactory.decodeResource(activity.getResources(),
									R.mipmap.ic_launcher))
							.setAutoCancel(true)
							.build();

					// Id 0 is reused, so each new track replaces the previous notification.
					StaticFields.notificationManager.notify(0, notification);

					// All play buttons stay unclickable while the stream prepares, so a second
					// track cannot start meanwhile.
					for(int i = 0; i < StaticFields.topButtons.size(); i++)
					{
						StaticFields.topButtons.get(i).setClickable(false);
					}
					StaticFields.pressed = v.getId();
					playButton.setBackgroundResource(R.drawable.loading2x);
					StaticFields.playingTopButton = playButton;
					// Uses this row's own index, captured as the parameter when the row was built,
					// not the field that later calls overwrite.
					Uri myUri = Uri.parse(topList.get(nr).mp3URL);
					Log.w("Playing URL: ", topList.get(nr).mp3URL);
					try
					{
						StaticFields.mp.stop();
						StaticFields.mp.reset();
						StaticFields.mp.setDataSource(activity, myUri);
						// prepareAsync returns at once, so playback cannot begin until the player
						// finishes preparing.
						StaticFields.mp.prepareAsync();
					} catch (Throwable e)
					{
						// If stopping, resetting or setting the source throws, the buttons are
						// unlocked and this row's icon goes back to play.
						for(int i = 0; i < StaticFields.topButtons.size(); i++)
						{
							StaticFields.topButtons.get(i).setClickable(true);
						}
						playButton.setBackgroundResource(R.drawable.play2x);
					}
				}
            }
        });

		return rl;
	}
	
}

/*
 * Process-wide state shared by the activities and fragments: downloaded chart and programme data,
 * one MediaPlayer, play flags and the list of play buttons. plays means anything is playing and
 * radioPlays means the stream is. The prepared listener starts playback, shows pause on the radio
 * button or on playingTopButton depending on radioPlays, and makes every listed button clickable
 * again; the completion listener clears notifications and resets every icon to play.
 */
package lt.drarirex.rusradiolt;

import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

public class StaticFields {
	public static ArrayList<TopClass> top20;
	public static ArrayList<TopClass> top5;
	public static ProgrammeClass programme;
    public static Button playingTopButton;
    public static Button playRadio;
    public static int pressed = 0;
    public static boolean radioPlays = false;
	/**
	 * Runs when prepareAsync finishes; its loop only runs when the button list is non-empty.
	 */
	public static MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
    	@Override
    	public void onPrepared(MediaPlayer mp) {
    		mp.start();
    		playRadio.setVisibility(View.VISIBLE);
    		for(int i=0; i<StaticFields.topButtons.size(); i++){
    			if(radioPlays == false){
    				playingTopButton.setBackgroundResource(R.drawable.pause2x);
    			}else{
    				playRadio.setBackgroundResource(R.drawable.pause2x);
    			}
				StaticFields.topButtons.get(i).setClickable(true);
			}
    	}
    };
    
    public static MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
    	@Override
    	public void onCompletion(MediaPlayer mp) {
    		for(int i=0; i<StaticFields.topButtons.size(); i++){
    			notificationManager.cancelAll();
				StaticFields.topButtons.get(i).setBackgroundResource(R.drawable.play2x);
			}
    	}
    };

	public static NotificationManager notificationManager;

	public static boolean plays = false;
	public static MediaPlayer mp = new MediaPlayer();

	/**
	 * The buttons the listeners and the phone listener loop over; MainActivity adds the radio
	 * button and clears the list in onDestroy.
	 */
	public static ArrayList<Button> topButtons = new ArrayList<Button>();
}

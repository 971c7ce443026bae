/*
 * Main screen: a tabbed pager of fragments, a radio play/stop button, the now-playing artist and
 * song, and a status notification. It shares the player, play flags and button list with other
 * classes through StaticFields; playerStart only begins async preparation, and
 * StaticFields.onPreparedListener finishes the start. GetSongs polls the on-air text, updating the
 * labels and, while the radio plays, the notification. A phone listener stops playback when a call
 * rings. onDestroy unregisters that listener, sets the flag that ends polling and clears the
 * shared button list.
 */
package lt.drarirex.rusradiolt;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class MainActivity extends FragmentActivity implements View.OnClickListener{
    private ViewPagerAdapter mAdapter;
    public ViewPager viewPager;

    Intent notificationIntent;
    Notification notification;
    PendingIntent pendingIntent;
    Context context;

    ImageView playerAnimation;
    TextView playingArtist;
	TextView playingSong;

	public PhoneStateListener phoneStateListener;
	public TelephonyManager mgr;

	/**
	 * Set by the first back press on page 0 and cleared 1500 ms later, so a second press inside
	 * that window closes the app.
	 */
	boolean backPressed = false;
	/**
	 * Checked by each scheduled poll, so no new fetch starts after the activity is gone.
	 */
	boolean destroyed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registered first, so a ringing call can stop playback as soon as the screen exists.
		listen();

		context = getApplicationContext();

		notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
		        Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);

		StaticFields.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Built without title or text and not posted here; setNotification builds a new one each
        // time before posting.
        notification = new Notification.Builder(this)
            .setSmallIcon(R.drawable.notify_logo)
            .setContentIntent(pendingIntent)
			.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
			.setAutoCancel(true)
            .build();

		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.setAdapter(mAdapter);
        // Keeps up to three pages on each side of the current one alive, so tab fragments are not
        // rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
            }
        });
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);
        
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Each tab is at least a third of the screen width; on a 1080-pixel-wide display that is
        // 360.
        viewPagerTab.setMinimumWidth(width/3);
        
        playingArtist = (TextView) findViewById(R.id.playingArtist);
		playingSong = (TextView) findViewById(R.id.playingSong);
		
		StaticFields.playRadio = (Button)findViewById(R.id.button);
        StaticFields.playRadio.setOnClickListener(this);
        // Added to the shared list so the player listeners and the phone listener reset and
        // re-enable the radio button along with the other buttons.
        StaticFields.topButtons.add(StaticFields.playRadio);
		// Starts the on-air polling loop; each run schedules the next.
		new GetSongs().execute();
	}

	public void playerStart(){
		// A chart track may be using the same MediaPlayer, so every button goes back to the play
		// icon first.
		for(int i=0; i<StaticFields.topButtons.size(); i++){
			StaticFields.topButtons.get(i).setBackgroundResource(R.drawable.play2x);
		}
		
		// The loading icon stays until StaticFields.onPreparedListener sets pause once prepareAsync
		// finishes.
		StaticFields.playRadio.setBackgroundResource(R.drawable.loading2x);
		StaticFields.plays = true;
		// radioPlays tells onPreparedListener to show pause on the radio button rather than on
		// playingTopButton.
		StaticFields.radioPlays = true;
		
		// Lifts the main thread's StrictMode policy so the player calls below, made on the main
		// thread, are not stopped by its checks.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Uri myUri = Uri.parse("http://203.0.113.18/rrb128.mp3");
        try {
			// stop and reset return the shared player to the idle state, which setDataSource needs
			// before a new source is set.
			StaticFields.mp.stop();
			StaticFields.mp.reset();
			StaticFields.mp.setDataSource(this, myUri);
	        StaticFields.mp.prepareAsync();
		} catch (Throwable e) {
		}
        
	}
	
	public void setNotification(String artist, String name){

		notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
		        Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);
		StaticFields.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification.Builder(this)
            .setContentTitle(artist)
            .setContentText(name)
            .setSmallIcon(R.drawable.notify_logo)
            .setContentIntent(pendingIntent)
			.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
			.setAutoCancel(true)
            .build();
        // The id is always 0, so each call replaces the posted notification instead of adding
        // another.
        StaticFields.notificationManager.notify(0, notification);
	}

	public void playerStop(){
		StaticFields.notificationManager.cancelAll();
		StaticFields.playRadio.setBackgroundResource(R.drawable.play2x);
		StaticFields.plays = false;
		StaticFields.radioPlays = false;
		StaticFields.mp.stop();
		StaticFields.mp.reset();
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button:
			StaticFields.pressed = v.getId();
			// plays covers any playback on the shared player, so pressing the radio button while a
			// chart track plays stops it rather than starting the radio.
			if(StaticFields.plays){
				playerStop();
			}else{
				playerStart();
			}
			break;

		default:
			break;
		}
		
	}
	
	private class GetSongs extends AsyncTask<Void, Integer, Void> {

		String nowPlaying;
		@Override
		protected Void doInBackground(Void... params) {
			
			// name is null when getProgramme failed before reading "data", which onPostExecute
			// checks.
			nowPlaying = new JSONGetter().getProgramme().name;
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(nowPlaying != null && nowPlaying.length() != 0){
				// "Artist - Song" gives two parts, shown as artist and song; "News" gives one
				// part, so the song text is cleared; "A - B - C" gives three parts, also takes the
				// else branch and shows only "A".
				String[] array = nowPlaying.split(" - ");
				playingSong.setVisibility(View.VISIBLE);
				if(array.length == 2){
					playingSong.setText(array[1]);
					
					if(StaticFields.radioPlays){
						setNotification(array[0], array[1]);
					}
				}
				else{
					playingSong.setText("");
					
					if(StaticFields.radioPlays){
						setNotification(array[0],"");
					}
						
				}
				playingArtist.setText(array[0]);
			}
			else
				playingSong.setVisibility(View.GONE);
			
			// poll the on-air info again after a delay
			Handler h = new Handler();
	        Runnable r = new Runnable(){
	            @Override
	            public void run() {
	                if(!destroyed)
	                    new GetSongs().execute();
	            }
	        };
	        // Each completion schedules the next fetch 8000 ms later, so polling repeats until the
	        // activity is destroyed.
	        h.postDelayed(r, 8000);
		}
	}
	

	public void listen(){
		phoneStateListener = new PhoneStateListener(){
			@Override
			public void onCallStateChanged(int state, String incomingNumber){
				// Only the ringing state acts; other call states fall through to the base method.
				if(state == TelephonyManager.CALL_STATE_RINGING){
					StaticFields.mp.stop();
					StaticFields.plays = false;
					StaticFields.radioPlays = false;
					// 0 matches no button id, clearing the record of which button started
					// playback.
					StaticFields.pressed = 0;
					for(int i=0; i<StaticFields.topButtons.size(); i++){
						StaticFields.mp.stop();
						StaticFields.topButtons.get(i).setBackgroundResource(R.drawable.play2x);
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(mgr != null){
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	@Override
	public void onBackPressed() {
	    // Page 0 only: the first press shows a message and arms backPressed, other pages just jump
	    // back to page 0.
	    if(viewPager.getCurrentItem() == 0 && !backPressed){
	    	
	    	Handler h = new Handler();
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(R.string.back_pressed);
	    	final AlertDialog dialog = builder.create();
	    	backPressed = true;
	    	
	    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					// backPressed is still true only when the user dismisses the dialog within the
					// 1500 ms window, which counts as confirming the exit.
					if(backPressed)
						close();
				}
			});
	    	dialog.show();
		    Runnable r = new Runnable(){
		            @Override
		            public void run() {
		                // Cleared before dismissing so the timed dismissal does not trigger close
		                // in the dismiss listener.
		                backPressed = false;
		                dialog.dismiss();
		            }
		        };
		    
		    h.postDelayed(r, 1500);
	    }
	    else if(viewPager.getCurrentItem() == 0 && backPressed){
	    	close();
	    }
	    else
	    	viewPager.setCurrentItem(0);
	}
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		if(mgr != null){
			// LISTEN_NONE unregisters the call-state listener so it does not act after this
			// activity is destroyed.
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// The buttons of this screen's views, the radio button and the chart rows.
		StaticFields.topButtons.clear();
		super.onDestroy();
	}

	public void close(){
		// Stops the shared player and clears notifications before finishing, so nothing keeps
		// playing or stays posted.
		StaticFields.mp.stop();
		StaticFields.plays = false;
		StaticFields.notificationManager.cancelAll();
		super.finish();
	}
}

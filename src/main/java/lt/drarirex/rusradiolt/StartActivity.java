/*
 * Launch screen: sets up the shared MediaPlayer's listeners, checks for a connected network, then
 * loads the chart lists and on-air programme in the background into StaticFields and opens
 * MainActivity. Without a connection it shows a message after 1800 ms and closes itself at 6000
 * ms.
 */
package lt.drarirex.rusradiolt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// Configured once here, before any screen can start playback on the shared player.
		StaticFields.mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        StaticFields.mp.setOnPreparedListener(StaticFields.onPreparedListener);
        StaticFields.mp.setOnCompletionListener(StaticFields.onCompletionListener);
        if(checkNetwork()){
			new LoadWebServiceData().execute();
		}
		else{
			Handler h = new Handler();
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(R.string.no_connection);
	    	final AlertDialog dialog = builder.create();
	    	Runnable r = new Runnable(){
	            @Override
	            public void run() {
	                dialog.show();
	            }
	        };
	        h.postDelayed(r, 1800);
	        Runnable finishRunnable = new Runnable(){
	            @Override
	            public void run() {
	            	dialog.cancel();
	                finish();
	            }
	        };
	        h.postDelayed(finishRunnable, 6000);
		}
	}

	boolean checkNetwork(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False both when there is no active network and when it exists but is not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

	private class LoadWebServiceData extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			JSONGetter getter = new JSONGetter();
			// All three fields are set before onPostExecute opens MainActivity, whose tabs read
			// them.
			StaticFields.top20 = getter.getTop20();
			StaticFields.top5 = getter.getTop5();
			StaticFields.programme = getter.getProgramme();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(mainIntent);
		     
		    // Removes the launch screen so back from MainActivity does not return to it.
		    finish();
		  }
	}
	
}

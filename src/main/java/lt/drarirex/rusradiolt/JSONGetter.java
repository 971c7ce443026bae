/*
 * Downloads JSON from a web service over HTTP POST and turns it into app objects: chart rows, the
 * on-air programme, or a yes/no result for a form post. Each public method builds its own client,
 * posts to one address, reads the whole body through Utils.inputStreamToString and parses it with
 * org.json. The chart methods differ only in the address and share getTops. Every parse or network
 * exception is logged and caught, so callers get back an object that may be empty or only partly
 * filled instead of an exception.
 */
package lt.drarirex.rusradiolt;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONGetter {
	public ArrayList<TopClass> getTop5(){
		String httpString = "http://radio-service.example/webservice/top5.json.php";
		return getTops(httpString);
	}

	public ArrayList<TopClass> getTop20(){
		String httpString = "http://radio-service.example/webservice/top20.json.php";
		return getTops(httpString);
	}
	
	/**
	 * Returns true when the reply's "error" array is empty; each entry's "code" is logged. The
	 * result starts as the empty array made below, so if the request, the parse or the "error"
	 * lookup throws before the assignment, the method also returns true.
	 */
	public boolean postForm(String httpString){
		HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(httpString);
        JSONArray error = new JSONArray();
        try {
            HttpResponse response = httpclient.execute(httppost);
            String jsonResult = new Utils().inputStreamToString(response.getEntity().getContent()).toString();

            JSONObject json = new JSONObject(jsonResult);
            error = json.getJSONArray("error");
            for(int i= 0; i < error.length(); i++){
            	Log.w("WebService Form Error: ", error.getJSONObject(i).getString("code"));
            }
            
        }catch(JSONException e){
        	Log.w("JSON_err", e.toString());
        	
        } catch (IllegalStateException e){
        	Log.w("IllegalState", e.toString());
        	
        } catch (IOException e) {
			Log.w("IOException", e.toString());
		
		} catch (StringIndexOutOfBoundsException e){
            Log.w("StringException", e.toString());
        }
		
		return error.length() == 0;
	}

	/**
	 * Fields are set in order name, url, title, so an exception partway leaves the later ones
	 * null; for example, a reply without "image" gives a name but a null url and title. A failed
	 * request returns the object with all three fields null.
	 */
	public ProgrammeClass getProgramme(){
		HttpClient httpclient = new DefaultHttpClient();
        String httpString = "http://radio-service.example/webservice/onair.json.php";
		HttpPost httppost = new HttpPost(httpString);
		ProgrammeClass programme = new ProgrammeClass();
		try {
            HttpResponse response = httpclient.execute(httppost);
            String jsonResult = new Utils().inputStreamToString(response.getEntity().getContent()).toString();

            JSONObject json = new JSONObject(jsonResult);
            
            // The programme name comes from the "data" key, which MainActivity later splits into
            // artist and song.
            programme.name = json.getString("data");
            programme.url = json.getString("image");
            programme.title = json.getString("title");
        }catch(JSONException e){
        	Log.w("JSON_err", e.toString());
        	
        } catch (IllegalStateException e){
        	Log.w("IllegalState", e.toString());
        	
        } catch (IOException e) {
			Log.w("IOException", e.toString());
			
		} catch (StringIndexOutOfBoundsException e){
            Log.w("StringException", e.toString());
        }
		return programme;
	}

	/**
	 * Builds one TopClass per entry of the reply's "data" array. A row is added only after all its
	 * keys are read, so the loop stops at the first bad row and keeps the ones before it: if the
	 * row at index 2 lacks "MP3Exist", the list holds rows 0 and 1.
	 */
	private ArrayList<TopClass> getTops(String httpString){
		HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(httpString);
        ArrayList<TopClass> tops = new ArrayList<TopClass>();
        TopClass top;
        try {
            HttpResponse response = httpclient.execute(httppost);
            String jsonResult = new Utils().inputStreamToString(response.getEntity().getContent()).toString();

            JSONObject json = new JSONObject(jsonResult);
            
            JSONArray data = json.getJSONArray("data");

            for(int i=0; i< data.length(); i++){
                JSONObject c = data.getJSONObject(i);
                	
                top = new TopClass();
                top.artistNameRU = c.getString("ArtistNameRU");
                top.artistName = c.getString("ArtistName");

                top.songNameRU = c.getString("SongNameRU");
                top.songName = c.getString("SongName");

                top.mp3URL = c.getString("MP3Url");
                top.mp3Exists = c.getBoolean("MP3Exist");

                top.photoURL = c.getString("PhotoUrl");
                top.videoURL = c.getString("VideoUrl");
                top.photoExists = c.getBoolean("PhotoExist");

                // The current and last-week chart positions are read from these key spellings as
                // the service sends them.
                top.isPlace = c.getInt("ChratPositionCurrent");
                top.wasPlace = c.getInt("ChratPositionLastweek");

                tops.add(top);
            }
        }catch(JSONException e){
        	Log.w("JSON_err", e.toString());
        	
        } catch (IllegalStateException e){
        	Log.w("IllegalState", e.toString());
        	
        } catch (IOException e) {
			Log.w("IOException", e.toString());
        	
		} catch (StringIndexOutOfBoundsException e){
            Log.w("StringException", e.toString());
        }
		return tops;
	}
}

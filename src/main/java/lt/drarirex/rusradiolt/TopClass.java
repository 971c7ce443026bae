/*
 * One chart entry: names, photo, video and MP3 links, current and previous places, flags.
 */
package lt.drarirex.rusradiolt;

public class TopClass
{
	public String photoURL;
	public String artistName;
	public String artistNameRU;
	public String songName;
	public String songNameRU;
	public String videoURL;
	public String mp3URL;
	public int isPlace;
	public int wasPlace;
	public boolean photoExists;
	public boolean mp3Exists;
}

/*
 * Reads a whole stream line by line into one StringBuilder.
 */
package lt.drarirex.rusradiolt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils
{
	public StringBuilder inputStreamToString(InputStream is)
	{
		String rLine;
		StringBuilder answer = new StringBuilder();
		BufferedReader rd = new BufferedReader( new InputStreamReader(is));
		try
		{
			// Line breaks are dropped, and on an IOException the text read so far is returned.
			while (( rLine= rd.readLine())!=null)
			{
				answer.append(rLine);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();

		}
		return answer ;
	}
}

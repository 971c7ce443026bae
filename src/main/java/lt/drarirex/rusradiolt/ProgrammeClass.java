/*
 * Holds the on-air programme's name, title and image address.
 */
package lt.drarirex.rusradiolt;

public class ProgrammeClass {
	String name;
    String title;
	String url;
	public ProgrammeClass(){		
	}
}

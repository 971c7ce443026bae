/*
 * Shows the cell_top layout as a plain screen and does nothing else.
 */
package lt.drarirex.rusradiolt;

import android.app.Activity;
import android.os.Bundle;

public class NotificationReceiverActivity extends Activity{
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.cell_top);

	   }

}

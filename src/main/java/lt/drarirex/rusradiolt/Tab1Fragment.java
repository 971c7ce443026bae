/*
 * First tab: lists the top-five chart from StaticFields.top5, shows the on-air programme's image
 * with a fade-in and its title, and wires three contact buttons that open the dialer, an SMS
 * composer and a web page. Views are found through the activity in onActivityCreated, after
 * onCreateView has inflated fragment_tab1, and the data must already be loaded by StartActivity.
 */
package lt.drarirex.rusradiolt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class Tab1Fragment extends Fragment implements View.OnClickListener{
	Button message;
	Button phone;
    Button facebook;

	
	protected void OnCreate(Bundle savedInstanceState) {
		OnCreate(savedInstanceState);	
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayout top5 = (LinearLayout) getActivity().findViewById(R.id.top5);
        TopAdapter topAdapter = new TopAdapter(StaticFields.top5, getActivity());
        // Always asks the adapter for rows 0 through 4.
        for(int i=0; i<5; i++){
            top5.addView(topAdapter.getTop(i));
        }
        top5.setOrientation(LinearLayout.VERTICAL);
        
        ImageView imgProgramme = (ImageView) getActivity().findViewById(R.id.imageViewProgramme);
        // Fades the image from transparent to opaque over 600 ms, slowing toward the end.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(600);
        imgProgramme.setAnimation(fadeIn);
        // Picasso loads the image in the background and sets it into the view when it arrives.
        Picasso.with(getActivity()).load(StaticFields.programme.url).into(imgProgramme);
        
        TextView programmeTextView = (TextView) getActivity().findViewById(R.id.textViewprogrammeLarge);
        programmeTextView.setText(StaticFields.programme.title);
        
		message = (Button)getActivity().findViewById(R.id.buttonmessage);
		message.setOnClickListener(this);
		phone = (Button)getActivity().findViewById(R.id.buttonphone);
		phone.setOnClickListener(this);
		facebook = (Button)getActivity().findViewById(R.id.buttonfacebook);
		facebook.setOnClickListener(this);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab1, container, false);
		
    }

	@Override
	public void onClick(View v) {
		Intent intent;
		String uri;
		switch (v.getId()) {
		case R.id.buttonphone:
			 intent = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL opens the dialer with the number filled in without placing the call.
			intent.setData(Uri.parse("tel:"+getResources().getString(R.string.phone_number)));
			startActivity(intent);
			break;
		case R.id.buttonmessage:
			Uri sms_uri = Uri.parse("smsto:"+getResources().getString(R.string.phone_number_sms));
			Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
			// The sms_body extra fills in the message text in the SMS app.
			sms_intent.putExtra("sms_body", getResources().getString(R.string.sms_body));
			startActivity(sms_intent);
			
			break;
		case R.id.buttonfacebook:
			// The string resource holds the address without a scheme, so https is added here.
			uri = "https://"+getResources().getString(R.string.facebook_link);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}

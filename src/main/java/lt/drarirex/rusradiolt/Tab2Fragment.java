/*
 * Shows the top-20 chart: the fragment inflates its layout, and once the activity exists it asks
 * TopAdapter for one row view per chart entry and stacks them vertically.
 */
package lt.drarirex.rusradiolt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class Tab2Fragment extends Fragment
{

    protected void OnCreate(Bundle savedInstanceState)
    {
        OnCreate(savedInstanceState);

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        LinearLayout top20 = (LinearLayout) getActivity().findViewById(R.id.top20);
        TopAdapter topAdapter = new TopAdapter(StaticFields.top20, getActivity());
        // Exactly 20 rows are built, so StaticFields.top20 must hold at least 20 entries before
        // this runs, or the list lookup in getTop throws.
        for (int i = 0; i < 20; i++)
        {
            top20.addView(topAdapter.getTop(i));
        }
        top20.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_tab2, container, false);
    }
}

/*
 * Feeds a ViewPager three fragment pages. The pager calls getCount for the page total, getItem to
 * build a new fragment for a position, and getPageTitle for the label, which is read on every call
 * from the string array through the Context kept at construction.
 */
package lt.drarirex.rusradiolt;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The main screen's three tabs; their titles come from the tab_titles resource.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter
{
    private final Context context;

    public ViewPagerAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position)
    {
        switch (position)
        {
            case 0:
                return new Tab1Fragment();
            case 1:
                return new Tab2Fragment();
            // Every position other than 0 and 1 gets the third tab.
            default:
                return new Tab3Fragment();
        }
    }

    @Override
    public int getCount()
    {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return context.getResources().getStringArray(R.array.tab_titles)[position];
    }
}

/*
 * Drives a three-page pager of NdMessageBoxFragmentCore pages whose titles come from three string
 * resources. instantiateItem records the fragment for each of positions 0 to 2. getItem returns
 * that record or creates a fresh fragment, passing 0 for page 0, 2 for page 1 and 1 for page 2.
 * resumeAt, pauseAt, stopAt and reloadAt reach a page only through those records, so they do
 * nothing for a page not yet instantiated.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import mobi.valremex.nd.NdMessageBoxFragmentCore;

public class MessageBoxPagerAdapter extends FragmentPagerAdapter
{
	public final Context context;
	public final String[] titles;

	public NdMessageBoxFragmentCore firstFragment;
	public NdMessageBoxFragmentCore secondFragment;
	public NdMessageBoxFragmentCore thirdFragment;

	public MessageBoxPagerAdapter( Context context, FragmentManager fragmentManager )
	{
		// The 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
		// visible page moves to the resumed state.
		super( fragmentManager, 1 );

		this.context = context;
		titles = new String[]{ context.getString( 2132017155 ), context.getString( 2132017154 ), context.getString( 2132017220 ) };
	}

	@Override
	public Object instantiateItem( ViewGroup container, int position )
	{
		// The base class reuses a fragment the FragmentManager already holds for this position
		// before it calls getItem. Recording it here therefore also captures fragments restored
		// after recreation.
		NdMessageBoxFragmentCore fragment = (NdMessageBoxFragmentCore) super.instantiateItem( container, position );

		switch( position )
		{
			case 0:
				firstFragment = fragment;
				break;
			case 1:
				secondFragment = fragment;
				break;
			case 2:
				thirdFragment = fragment;
				break;
		}

		return fragment;
	}

	@Override
	public Fragment getItem( int position )
	{
		switch( position )
		{
			case 0:
				return firstFragment != null ? firstFragment : NdMessageBoxFragmentCore.newInstance( 0 );
			case 1:
				return secondFragment != null ? secondFragment : NdMessageBoxFragmentCore.newInstance( 2 );
			case 2:
				return thirdFragment != null ? thirdFragment : NdMessageBoxFragmentCore.newInstance( 1 );
			default:
				return null;
		}
	}

	@Override
	public int getCount()
	{
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle( int position )
	{
		// Positions outside 0 to 2 throw ArrayIndexOutOfBoundsException.
		return titles[position];
	}

	public void resumeAt( int index )
	{
		NdMessageBoxFragmentCore fragment = fragmentAt( index );

		if( fragment != null )
			fragment.enterEditMode();
	}

	public void pauseAt( int index )
	{
		NdMessageBoxFragmentCore fragment = fragmentAt( index );

		if( fragment != null )
			fragment.exitEditMode();
	}

	public void stopAt( int index )
	{
		NdMessageBoxFragmentCore fragment = fragmentAt( index );

		if( fragment != null )
			fragment.resetDeleteMode();
	}

	/**
	 * Any index other than 1 or 2, including negatives, falls back to the first page.
	 */
	public final NdMessageBoxFragmentCore fragmentAt( int index )
	{
		switch( index )
		{
			case 1:
				return secondFragment;
			case 2:
				return thirdFragment;
			case 0:
			default:
				return firstFragment;
		}
	}

	public View createTabView( final int i )
	{
		final View view = LayoutInflater.from( context ).inflate( 2131558744, null );
		TextView tv = (TextView) view.findViewById( 2131363076 );

		// The first tab starts highlighted
		if( i == 0 )
			tv.setTextColor( context.getResources().getColor( 2131100452 ) );

		tv.setText( titles[i] );

		return view;
	}

	public void reloadAt( int position )
	{
		NdMessageBoxFragmentCore fragment = fragmentAt( position );
		if( fragment != null )
			fragment.enterDeleteMode();
	}
}

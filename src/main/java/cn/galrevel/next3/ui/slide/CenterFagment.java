/*
 * Fragment that only inflates the centre layout; passing false stops the inflater from attaching
 * the view, because the fragment manager adds it to the container itself.
 */
package cn.galrevel.next3.ui.slide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.galrevel.next3.R;

/**
 * The centre of the home screen.
 */
public class CenterFagment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.center_fragment, container, false);
	}
}

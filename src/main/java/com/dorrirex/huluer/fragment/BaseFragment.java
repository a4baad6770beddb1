/*
 * Builds a fragment of the given subclass through its public no-argument constructor and sets the
 * bundle as its arguments; reflection errors reach the caller.
 */
package com.dorrirex.huluer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{

	public static <T extends BaseFragment> BaseFragment newInstance(Bundle bundle,Class<T> cls) throws Fragment.InstantiationException, IllegalAccessException, java.lang.InstantiationException{
		BaseFragment fragment = cls.newInstance();
		fragment.setArguments(bundle);
		return fragment;
	}
	

}

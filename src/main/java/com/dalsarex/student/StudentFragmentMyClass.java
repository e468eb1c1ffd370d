/*
 * Inflates the student_fragment_myclass layout as this fragment's view, passing a null root, so
 * the container supplies no layout params.
 */
package com.dalsarex.student;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsarex.R;

public class StudentFragmentMyClass extends Fragment {
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			                 Bundle savedInstanceState) 
	{
		 return inflater.inflate(R.layout.student_fragment_myclass, null);
	 }

}

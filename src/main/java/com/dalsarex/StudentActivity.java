/*
 * Hosts the student screen, which has two fragments in the student_content container. The task
 * center is added at creation and shown first. The user center is added only when it is first
 * chosen from the menu buttons. Switching hides the current fragment instead of replacing it, so
 * each fragment keeps its state. mCurrentFragment records which fragment is visible and must point
 * at the task center before any switch.
 */
package com.dalsarex;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.dalsarex.student.StudentFragmentTaskCenter;
import com.dalsarex.student.StudentFragmentUserCenter;
import com.dalsarex.student.StudentMenuSwitchBtns;

public class StudentActivity extends Activity implements StudentMenuSwitchBtns.OnSwitchMenuBtnListener
{
	private FragmentManager mFragmentManager;
	private StudentFragmentTaskCenter mTaskCenterFragment;
	private StudentFragmentUserCenter mUserCenterFragment;
	private Fragment mCurrentFragment;
	private StudentMenuSwitchBtns mStudentMenuSwitchBtns;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initLayers adds the fragments anew, so none is restored from a saved state.
		super.onCreate(null);
		setContentView(R.layout.activity_student);
		initLayers();
	}
	
	private void initLayers()
	{
		mFragmentManager = getFragmentManager();
		mTaskCenterFragment = new StudentFragmentTaskCenter();
		mUserCenterFragment = new StudentFragmentUserCenter();
		mFragmentManager.beginTransaction().add(R.id.student_content, mTaskCenterFragment).commit();
		mCurrentFragment = mTaskCenterFragment;
		
		// This activity is passed both as the context and as the menu listener, and onDestroy
		// releases these buttons.
		mStudentMenuSwitchBtns = new StudentMenuSwitchBtns(this,this);
	}
	
	@Override
	public void switchStudentMenuBtn(int which)
	{
		Fragment ftarg;
		// Index 1 selects the user center, and any other value, including 0, falls back to the
		// task center.
		switch(which)
		{
		case 1:
			ftarg = mUserCenterFragment;
			break;
		default:
			ftarg = mTaskCenterFragment;
		}
		if(!ftarg.equals(mCurrentFragment))
		{
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			// A fragment is added on its first selection only and is shown on later selections, so
			// it is never added twice.
			if(!ftarg.isAdded())
			{
				ft.hide(mCurrentFragment).add(R.id.student_content, ftarg).commit();
			}
			else
			{
				ft.hide(mCurrentFragment).show(ftarg).commit();
			}
		}
		mCurrentFragment = ftarg;
	}

	@Override
	public void listBackTop()
	{
		if(mCurrentFragment == mTaskCenterFragment)
			mTaskCenterFragment.listBackTop();
	}
	
	@Override
	protected void onDestroy()
	{
		mStudentMenuSwitchBtns.destroy();
		super.onDestroy();
	}
}

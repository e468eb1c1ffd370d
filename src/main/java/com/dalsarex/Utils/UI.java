/*
 * Static shortcuts for common view work: changing visibility, setting text and typeface on
 * TextViews, showing toasts, attaching click listeners, building drawables and inflating layouts.
 * The overloads that take an id look the view up on every call and cast it. An id that is not
 * found gives a null view and a NullPointerException. A view that is not a TextView gives a
 * ClassCastException in the text and typeface helpers.
 */
package com.dalsarex.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * User Interface
 *
 */
public abstract class UI
{
	public static void show(View view)
	{
		view.setVisibility(View.VISIBLE);
	}
	
	public static void hide(View view)
	{
		// INVISIBLE keeps the view's space in the layout, while gone uses GONE, which removes the
		// space.
		view.setVisibility(View.INVISIBLE);
	}
	
	public static void gone(View view)
	{
		view.setVisibility(View.GONE);
	}
	
	public static void show(Activity activity, int id)
	{
		show(activity.findViewById(id));
	}
	
	public static void hide(Activity activity, int id)
	{
		hide(activity.findViewById(id));
	}
	
	public static void gone(Activity activity, int id)
	{
		gone(activity.findViewById(id));
	}

	public static void showOrHide(View view, boolean show)
	{
		// False hides with INVISIBLE, not GONE, so the layout space is kept.
		if(show)
			show(view);
		else
			hide(view);
	}
	
	public static void showOrHide(Activity activity, int id, boolean show)
	{
		showOrHide(activity.findViewById(id), show);
	}

	public static void longToast(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	public static void shortToast(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void setText(Activity activity, int id, String text)
	{
		TextView textView = (TextView) activity.findViewById(id);
		textView.setText(text);
	}
	
	public static void setText(View root, int id, String text)
	{
		TextView textView = (TextView) root.findViewById(id);
		textView.setText(text);
	}
	
	public static void setTypeface(Activity activity, int id, Typeface typeface)
	{
		TextView textView = (TextView) activity.findViewById(id);
		textView.setTypeface(typeface);
	}
	
	public static void setTypeface(View root, int id, Typeface typeface)
	{
		TextView textView = (TextView) root.findViewById(id);
		textView.setTypeface(typeface);
	}
	
	public static void setOnClickListener(Activity activity, int id, View.OnClickListener onClickListener)
	{
		activity.findViewById(id).setOnClickListener(onClickListener);
	}
	
	public static Drawable createBitmapDrawableRepeatX(Context con, int resId)
	{
		Resources res = con.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId); 
		BitmapDrawable d = new BitmapDrawable(res, bitmap);
		// Only the X axis is set to repeat, and no tile mode is set for Y.
		d.setTileModeX(Shader.TileMode.REPEAT);
		return d;
	}
	
	public static StateListDrawable createStateListDrawable(Drawable nor, Drawable dwn)
	{
		StateListDrawable sd = new StateListDrawable();
		// A StateListDrawable uses the first entry that matches. The empty state set matches every
		// state, so the pressed entry has to be added before it.
		sd.addState(new int[]{android.R.attr.state_pressed}, dwn);
		sd.addState(new int[]{}, nor);
		return sd;
	}
	
	public static View inflateView(Context con, int Layoutid)
	{
		LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		// With a null root, the layout_ attributes on the layout's root element are not applied to
		// the returned view.
		return inflater.inflate(Layoutid,null);
	}
}

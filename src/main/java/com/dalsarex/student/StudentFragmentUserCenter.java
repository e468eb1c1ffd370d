/*
 * Shows the signed-in student's profile and handles logout. onCreateView wires the logout button
 * and requests the student info. When the info arrives, lateInit fills in the text fields, the
 * level badge, the card sign, the medal count, and starts the avatar download. The avatar starts
 * as a default drawable, set in onActivityCreated, and is replaced when the download result is
 * posted back through a Handler; both pass through createUserImageBitmap. Logout clears the stored
 * password and opens the login activity whatever the server answers.
 */
package com.dalsarex.student;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dalsarex.LoginActivity;
import com.dalsarex.R;
import com.dalsarex.Utils.UI;
import com.dalsarex.api.GetStudentInfo;
import com.dalsarex.api.Logout;
import com.dalsarex.data.DataManager;
import com.dalsarex.data.LoginArchives;
import com.dalsarex.data.LogoutInfo;
import com.dalsarex.data.StudentInfo;
import com.dalsarex.exercise.RotateTextView;
import com.dalsarex.update.Download;

import java.util.Map;

public class StudentFragmentUserCenter extends Fragment {
	protected static final String TAG = StudentFragmentUserCenter.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.student_fragment_usercenter, null);
		earlyInit(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() only returns the inflated layout after onCreateView has returned, so the
		// default avatar is set here rather than in earlyInit.
		initDefaultUserImage();
	}

	private void earlyInit(final View root) {
		initLogoutButton(root);
		// root is captured because the failure path writes to it directly, while lateInit reads
		// getView() instead.
		new GetStudentInfo(new GetStudentInfo.ResultListener() {
			@Override
			public void onResult(StudentInfo studentInfo, String errorMessage) {
				if (studentInfo == null) {
					UI.longToast(getActivity(), errorMessage);
					UI.setText(root, R.id.user_name, "加载失败");
				} else {
					lateInit(studentInfo);
				}
			}
		});
	}

	private void lateInit(StudentInfo studentInfo) {
		// Unlike the avatar Handler, this path does not check getView() for null.
		View root = getView();
		UI.setText(root, R.id.user_name, studentInfo.getUserName());
		UI.setText(root, R.id.account_name, studentInfo.getUserId());
		UI.setText(root, R.id.school_name, studentInfo.getSchoolName());
		UI.setText(root, R.id.class_name, studentInfo.getClassName());
		initLevelName(root, studentInfo.getLevelName());
		initCardSign(root, studentInfo.getCardType(), studentInfo.getCardDate());
		initMedalCount(root, studentInfo.getMedalCnt());
		startDownloadUserImage(studentInfo.getUserImageUrl());
	}

	private void initLevelName(final View root, String levelName) {
		View view = root.findViewById(R.id.level_name);
		// Only an exact match with this string shows the level badge; every other value hides it.
		if (levelName.equals("高手进阶")) {
			UI.show(view);
		} else {
			UI.hide(view);
		}
	}

	private void initCardSign(final View root, int cardType, String expiryDate) {
		View norCardSign = root.findViewById(R.id.nor_card_sign);
		View goldCardSign = root.findViewById(R.id.gold_card_sign);
		View leftDays = root.findViewById(R.id.gold_card_left_days);

		// Only cardType 1 counts as the normal card; any other value takes the gold branch and
		// shows the days left.
		if (cardType == 1) {
			UI.show(norCardSign);
			UI.gone(goldCardSign);
			UI.gone(leftDays);
		} else {
			UI.gone(norCardSign);
			UI.show(goldCardSign);
			UI.show(leftDays);
			initGoldCardLeftDays(root, expiryDate);
		}
	}

	private void initGoldCardLeftDays(final View root, String expiryDate) {
		long days = DataManager.calcExpirationDays(expiryDate);
		// An expired card gives a negative count, for example -3, which is shown as 0 days.
		if (days < 0) {
			days = 0;
		}
		UI.setText(root, R.id.gold_card_left_days, "剩余" + String.valueOf(days) + "天");
	}

	private void initMedalCount(final View root, final int medalCount) {
		RotateTextView tv = (RotateTextView) root.findViewById(R.id.badge_count);

		// The font is loaded from assets on each call.
		Typeface arialTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Arial.ttf");
		tv.setTypeface(arialTypeface);
		
		// The text size drops as the digit count grows: 7 gets 18, 42 gets 16 and 150 gets 12;
		// negative counts also get 18.
		if (medalCount < 10) {
			tv.setTextSize(18f);
		} else if (medalCount < 100) {
			tv.setTextSize(16f);
		} else {
			tv.setTextSize(12f);
		}

		tv.setText(String.valueOf(medalCount));
	}

	private void initLogoutButton(final View root) {
		Button btnLogOut = (Button) root.findViewById(R.id.btn_log_out);
		btnLogOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLogout();
			}
		});
	}

	private void startDownloadUserImage(final String partialUrl) {
		String s;
		// A null or empty path falls back to the default student image path.
		if (partialUrl == null || partialUrl.length() == 0) {
			s = "def/student";
		} else {
			// Escaped slashes are turned into plain ones, so "a\/b" becomes "a/b".
			s = partialUrl.replace("\\/", "/");
		}
		// The full URL is the base string resource, then "/userImage/", the path and the
		// "_120x120.jpeg" suffix.
		String url = getResources().getString(R.string.user_image_url) + "/userImage/" + s + "_120x120.jpeg";
		Log.v(TAG, url);
		
		// what: 0 = download finished, 1 = download failed
		final Handler handler = new Handler() {
			// Results are handled on the Looper thread that created this Handler. Returning when
			// getView() is null drops results that arrive after the view is gone.
			public void handleMessage(Message msg) {
				if (getView() == null) {
					return;
				}
				switch (msg.what) {
					case 0: {
						byte[] buf = (byte[]) msg.obj;
						initUserImage(buf);
						break;
					}
					case 1: {
						UI.longToast(getActivity(), "下载头像失败");
						break;
					}
				}
			}
		};

		// The callbacks only post messages and never touch views themselves.
		Download.startDownloadLatestVersionInfo(url, new Download.BufferDownloadCallbacks() {
			@Override
			public void onFinish(byte[] buf) {
				Message.obtain(handler, 0, buf).sendToTarget();
			}

			@Override
			public void onError() {
				Message.obtain(handler, 1).sendToTarget();
			}

		});
	}

	private void initDefaultUserImage() {
		Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.def_user_icon);
		Bitmap bitmap = createUserImageBitmap(original);
		ImageView imageView = (ImageView) getView().findViewById(R.id.user_image);
		imageView.setImageBitmap(bitmap);
	}

	private void initUserImage(byte[] buf) {
		Bitmap original = BitmapFactory.decodeByteArray(buf, 0, buf.length);
		Bitmap bitmap = createUserImageBitmap(original);
		// getView() is non-null here only because the Handler checks it before calling this.
		ImageView imageView = (ImageView) getView().findViewById(R.id.user_image);
		imageView.setImageBitmap(bitmap);
	}

	// Scales the image to the mask size and cuts it to the mask's shape
	private Bitmap createUserImageBitmap(Bitmap original) {
		Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.user_title_mask);

		// The output takes the mask's size, and ARGB_8888 keeps the alpha channel that the cut-out
		// needs.
		Bitmap bitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// DST_IN keeps the avatar pixels already drawn only where the mask is opaque, scaling
		// their alpha by the mask's alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// A null source rect and a destination covering the whole canvas stretch the avatar to the
		// mask size, whatever its aspect ratio.
		canvas.drawBitmap(original, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		canvas.drawBitmap(mask, 0, 0, paint);

		paint.setXfermode(null);
		return bitmap;
	}

	private void startLogout() {
		View root = getView();

		Button btnLogOut = (Button) root.findViewById(R.id.btn_log_out);
		// The button stays disabled so repeated taps cannot start a second logout; the activity is
		// finished afterwards.
		btnLogOut.setEnabled(false);

		new Logout(new Logout.ResultListener() {
			public void onResult(LogoutInfo logoutInfo, String errorMessage) {
				if (logoutInfo == null) {
					UI.longToast(getActivity(), errorMessage);
				} else if (logoutInfo.getState() != 200) {
					UI.longToast(getActivity(), logoutInfo.getMessage());
				}
				clearPassword();
				switchToLogin();
			}
		});
	}

	private void switchToLogin() {
		Log.v(TAG, "switchToLogin");
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
		// Finishing the host stops Back from returning to the logged-out screen.
		getActivity().finish();
	}

	private void clearPassword() {
		LoginArchives loginArchives = new LoginArchives(getActivity());
		Map<String, String> archives = loginArchives.getArchives();
		// Only the password entry is blanked; the other archive entries are written back as read.
		archives.put(LoginArchives.M_USERPASSWORD, "");
		loginArchives.SetArchives(archives);
	}

}

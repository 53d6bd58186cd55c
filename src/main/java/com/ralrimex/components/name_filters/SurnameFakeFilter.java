/*
 * Implements a button-style pseudo filter that never removes a name and only toggles surname mode.
 * The mode is stored as a 0/1 position and mirrored into the static flag sUseLastName, so other
 * code can read it without holding this instance. The button can be enabled only once a last name
 * is stored in preferences. The notification first tries to fill that last name from the answer to
 * question 2. It then shows a dialog whose second button opens settings.
 */
package com.ralrimex.components.name_filters;

import android.content.Context;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.components.Answer;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.Settings;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;

import java.util.ArrayList;

public class SurnameFakeFilter extends BaseNameFilter {
	
	/**
	 * Kept equal to position != 0 by toggle, setPosition and reset, so any new position change
	 * must update it too.
	 */
	public static boolean sUseLastName;
	
	@Override
	public boolean exists(BabyNameGroup name) {
		// not a real filter, every name passes
		return true;
	}

	@Override
	public boolean isText() {
		return false;
	}

	@Override
	public boolean isButton() {
		return true;
	}

	@Override
	public boolean canEnable(Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		// An empty default means a missing key and a blank name are treated alike, and both
		// disable the button.
		String[] res = {sp.getString("last_name", "")};
		return !res[0].isEmpty();
	}

	@Override
	public void showNotification(final BaseActivity activity) {
		String last_name = activity.mAppSettings.getString("last_name", "");
		if (last_name.isEmpty()) {
			// take the surname from the answer to question 2
			ArrayList<Answer> answers = UserDataDao.getAnswersForQuestion(activity.getApplicationContext(), 2);
			// Only the first answer is used. With no answers the setting stays empty and the
			// dialog still appears.
			if (answers.size() > 0) {
				activity.mAppSettings.putString("last_name", answers.get(0).text);
			}
		}
		
        DialogHelper.showNotificationDialog(activity, R.string.hello,
				R.string.fill_last_name, R.string.ok, R.string.settings,
				new MaterialDialog.ButtonCallback() {
					@Override
					public void onNegative(MaterialDialog dialog) {
						FragmentNavigator.showSettings(activity, (RootActivity) activity);
						LogUtil.d(SurnameFakeFilter.class, "Cancel clicked");
					}
				});
	}
	
	@Override
	public int toggle(Settings settings) {
		// Flips between 0 and 1 and ignores settings. For example, position 0 becomes 1 and sets
		// sUseLastName to true.
		position = (position == 0) ? 1 : 0;
		sUseLastName = (position != 0);
		return position;
	}
	
	@Override
	public void setPosition(int position) {
		this.position = position;
		sUseLastName = (position != 0);
	}
	
	@Override
	public void reset() {
		sUseLastName = false;
		position = 0;
	}
	
	@Override
	public int getSelectedResource() {
		// Position 0 shows the neutral icon. Otherwise the boy or girl icon is chosen from the
		// static GenderFilter.GENDER flag.
		return (position == 0) ? R.drawable.btn_surname_browse 
				: GenderFilter.GENDER ? R.drawable.btn_surname_boy_browse : R.drawable.btn_surname_girl_browse;
	}
	
}

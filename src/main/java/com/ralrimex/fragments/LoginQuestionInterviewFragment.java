/*
 * Asks at the start of onboarding whether the user wants to log in or sign up. Both buttons
 * advance the progress to step 1 of 3 and open the choose-login screen, and they differ only in
 * the login flag they pass. The email passed is empty. init also resets static QuestionsFragment
 * state, so the later question sequence starts again from its first question.
 */
package com.ralrimex.fragments;

import android.view.View;

import com.ralrimex.InterviewActivity;
import com.ralrimex.R;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;

/**
 * Login/Signup question interview fragment
 *
 */
public class LoginQuestionInterviewFragment extends BaseFragment implements View.OnClickListener {

	public final static String TAG = "login_question_fragment";

	@Override
	protected void init() {
		mSettings.layoutId = R.layout.f_login_question;
		mSettings.setClickIdsFor(this, R.id.yes_login_btn, R.id.no_login_btn);
		mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf", R.id.yes_login_btn, R.id.no_login_btn, R.id.question_title, R.id.why_sign_up_title,
		        R.id.why_sign_up_search, R.id.why_sign_up_sync, R.id.why_sign_up_backup);
		// Reset the questions state.
		QuestionsFragment.questionPosition = 0;
		// These are static fields, so setting them here affects every later QuestionsFragment, not
		// just one instance.
		QuestionsFragment.initDotsTransactionOpen = false;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		if (getActivity() == null) {
			return;
		}

		switch (v.getId()) {
		case R.id.yes_login_btn:
			onYesLoginClicked((InterviewActivity) getActivity());
			break;
		case R.id.no_login_btn:
			onNoLoginClicked((InterviewActivity) getActivity());
			break;
		default:
			break;
		}
	}

	private void onNoLoginClicked(InterviewActivity activity) {
		LogUtil.d(LoginQuestionInterviewFragment.class, "No login clicked...");
		activity.moveLastDotLeft(true);
		activity.updateProgress(true, 1, 3);
		// Passes false as the login flag and an empty email, because no address has been entered
		// yet at this step.
		FragmentNavigator.showChooseLoginInterview(activity, false, "");
	}

	private void onYesLoginClicked(InterviewActivity activity) {
		LogUtil.d(LoginQuestionInterviewFragment.class, "Yes login clicked...");
		activity.moveLastDotLeft(true);
		activity.updateProgress(true, 1, 3);
		// Passes true as the login flag, so the next screen is the same one as for the "no" path
		// but with the flag set.
		FragmentNavigator.showChooseLoginInterview(activity, true, "");
	}

	public static LoginQuestionInterviewFragment newInstance() {
		LoginQuestionInterviewFragment f = new LoginQuestionInterviewFragment();
		return f;
	}

}

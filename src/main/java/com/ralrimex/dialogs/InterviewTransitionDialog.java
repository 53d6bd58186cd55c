/*
 * Declares a `BaseDialogFragment` subclass whose `init` hook is empty, so all of its behaviour
 * comes from the base class.
 */
package com.ralrimex.dialogs;

import com.ralrimex.fragments.BaseDialogFragment;

public class InterviewTransitionDialog extends BaseDialogFragment {

	@Override
	protected void init() {
	}

}

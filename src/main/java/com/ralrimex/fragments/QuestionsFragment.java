/*
 * Shows one category's interview questions one at a time in a RecyclerView. Row 0 holds the
 * question title, and each later row holds either a variant or, for questions 35 and 36, one name
 * per in-memory answer. The static categoryId and questionPosition choose the question. The
 * adapter's answers list mirrors UserDataDao's stored answers for that question and is reloaded by
 * loadFromDb after each position change. Next and Previous are debounced and may jump two
 * positions when a stored answer makes the neighbouring question not apply; each step refreshes
 * InterviewActivity's progress. Every edit writes straight to UserDataDao and then calls
 * updateNavigationUi, and finishing the last question plays a bounce animation before the
 * congratulation screen.
 */
package com.ralrimex.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.ralrimex.BaseActivity;
import com.ralrimex.InterviewActivity;
import com.ralrimex.R;
import com.ralrimex.components.Answer;
import com.ralrimex.components.Category;
import com.ralrimex.components.Question;
import com.ralrimex.components.Variant;
import com.ralrimex.db.InterviewDao;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.listeners.SimpleTextWatcherListener;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ProfileUtils;
import com.ralrimex.utils.TextUtils;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Arrays;

public class QuestionsFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "question_fragment";
    /**
     * Shared by every instance and by the adapter. newInstance reads it, so callers set it before
     * creating the fragment, and onCreateView overwrites it from bufCatID.
     */
    public static int categoryId = 1;
    /**
     * Index into mCategory.questions of the question on screen. It is static, so every adapter
     * method reads it instead of its own position argument to find the current question, and
     * nothing in this class resets it when the category changes.
     */
    public static int questionPosition = 0;
    @State
    int bufCatID = 1;
    /**
     * Read only by skipQuestion: when true, a two-position skip moves the last dot twice, once per
     * step, instead of once.
     */
    public static boolean initDotsTransactionOpen = false;
    private Category mCategory;
    private InterviewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Time in milliseconds of the last accepted Next or Previous click; both buttons share it for
     * the 250 ms debounce.
     */
    private long mPreviousSkipTime = 0;

    @Override
    protected void init() {
        // Uses mSettings to set the layout, route clicks on both navigation buttons to this
        // fragment's onClick, and apply a font to those buttons.
        mSettings.layoutId = R.layout.f_interview;
        mSettings.setClickIdsFor(this, R.id.next_skip_btn, R.id.previous_btn);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.next_skip_btn, R.id.previous_btn);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Copies the static categoryId at creation time. For example, with categoryId 3 the new
     * fragment's bufCatID is 3, and that value survives recreation through Icepick.
     */
    public static QuestionsFragment newInstance() {
        QuestionsFragment questionFragment = new QuestionsFragment();
        questionFragment.setCurrentCategoryId(QuestionsFragment.categoryId);
        return questionFragment;
    }

    /**
     * Sets only the per-instance id; the static categoryId follows it once the view is created.
     */
    public void setCurrentCategoryId(int id) {
        bufCatID = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Restoring must come before the assignment below: on recreation it replaces bufCatID with
        // the saved value, which then becomes the static categoryId used everywhere else.
        Icepick.restoreInstanceState(this, savedInstanceState);
        categoryId = bufCatID;
        // The adapter is given this same question list, so mCategory.questions and the adapter's
        // questions refer to one list.
        mCategory = InterviewDao.getCategoryById(container.getContext(), categoryId);
        LogUtil.d(QuestionsFragment.class, "Questions count: " + mCategory.questions.size());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(),
                LinearLayoutManager.VERTICAL, false));
        mAdapter = new InterviewAdapter(mCategory.questions);
        // Fills answers for the question at questionPosition before the adapter is attached.
        // Because loadFromDb ends with updateNavigationUi, the buttons show Next, Skip or Done
        // from the start.
        mAdapter.loadFromDb();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        ((InterviewActivity) getActivity()).updateProgress(false, countOfComplete(container.getContext()), mCategory.questions.size());

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Counts the category's questions that have at least one stored answer, with one UserDataDao
     * query per question. For example, 10 questions with 7 answered returns 7; this count feeds
     * the progress bar and the Done label.
     */
    private int countOfComplete(Context context) {
        int countOfComplete = 0;
        for (Question question : mCategory.questions) {
            ArrayList<Answer> answers = UserDataDao.getAnswersForQuestion(context, question.questionId);
            if (answers.size() > 0) {
                countOfComplete++;
            }
        }
        return countOfComplete;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the rows from the in-memory answers when the fragment resumes; it does not
        // reload them from the database.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive while detached are ignored, because both handlers cast and use the
        // activity.
        if (getActivity() != null) {
            switch (view.getId()) {
                case R.id.previous_btn:
                    onPreviousClicked((InterviewActivity) getActivity());
                    break;
                case R.id.next_skip_btn:
                    onNextClicked((InterviewActivity) getActivity());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the current question before questionPosition changes, so each condition below tests
     * the question the user is leaving.
     */
    private void onNextClicked(final InterviewActivity activity) {
        mRecyclerView.scrollToPosition(0);
        // This is recorded before the debounce check, so a rejected fast second tap still sets the
        // flag for the category.
        mAppSettings.putBool("first_answer_" + categoryId, true);
        long now = System.currentTimeMillis();
        // Debounce: a click within 250 ms of the last accepted Next or Previous is dropped. For
        // example, with clicks at 1000 ms and 1200 ms, only the first has any effect.
        if (now - mPreviousSkipTime < 250) {
            return;
        }
        mPreviousSkipTime = now;
        LogUtil.d(InterviewActivity.class, "Next/Skip clicked");
        // Moves the dot for the question being left; skipQuestion later moves one or two more dots
        // for the steps it jumps.
        activity.moveLastDotLeft(mAdapter.hasAnswer());
        int questionId = mCategory.questions.get(questionPosition).questionId;

        // For question 34, its numeric text answer controls the next step. With no answer, empty
        // text, or a count of 0, the user skips two positions ahead, and question 35's stored
        // answer is deleted in the empty and zero cases. Any other count falls through to the
        // normal one-step move.
        if (questionId == 34) {
            if (mAdapter.answers.size() <= 0) {
                skipQuestion(activity, InterviewActivity.Side.LEFT, false);
                return;
            } else {
                Answer answer = mAdapter.answers.get(0);
                if (answer.text == null || (answer.text != null && answer.text.length() == 0)) {
                    //Delete the answer of question 35
                    UserDataDao.delete(activity.aq().getContext(), 35, "");
                    skipQuestion(activity, InterviewActivity.Side.LEFT, false);
                    return;
                } else {
                    int count = Integer.valueOf(answer.text);
                    if (count == 0) {
                        //Delete the answer of question 35
                        UserDataDao.delete(activity.aq().getContext(), 35, "");
                        skipQuestion(activity, InterviewActivity.Side.LEFT, true);
                        return;
                    }
                }
            }
        }
        // For question 2, the stored answer to question 1 decides. With no answer, or an answerId
        // other than 2, the user jumps two positions; the flags passed for the dots differ between
        // those two cases.
        if (questionId == 2) {
            ArrayList<Answer> conditionalAnswers = UserDataDao.getAnswersForQuestion(activity.getApplicationContext(), 1);
            boolean hasAnswer = conditionalAnswers.size() > 0;
            if (!hasAnswer) {
                skipQuestion(activity, InterviewActivity.Side.LEFT, false, false);
                return;
            }
            Answer answer = conditionalAnswers.get(0);
            if (answer.answerId != 2) {
                skipQuestion(activity, InterviewActivity.Side.LEFT, true, true);
                return;
            }
        }
        // For question 33, its own stored answer decides. With no answer the user skips two
        // positions; answerId 269 also skips, after the deletion below. Any other answer continues
        // normally.
        if (questionId == 33) {
            ArrayList<Answer> conditionalAnswers = UserDataDao.getAnswersForQuestion(activity.getApplicationContext(), 33);
            boolean hasAnswer = conditionalAnswers.size() > 0;
            if (!hasAnswer) {
                skipQuestion(activity, InterviewActivity.Side.LEFT, false, false);
                return;
            }
            Answer answer = conditionalAnswers.get(0);
            if (answer.answerId == 269) {
                //Delete the answer of question 39
                UserDataDao.delete(activity.aq().getContext(), 39, "");
                skipQuestion(activity, InterviewActivity.Side.LEFT, true, true);
                return;
            }
        }

        ((InterviewActivity) getActivity()).updateProgress(true, countOfComplete(activity.getApplicationContext()), mCategory.questions.size());
        // Normal step: move one question forward and reload its answers. On the last question the
        // position stays put, and the bounce animation leads to the congratulation screen.
        // Progress was refreshed just before this.
        if (questionPosition < mCategory.questions.size() - 1) {
            questionPosition++;
            mAdapter.loadFromDb();
            mAdapter.notifyDataSetChanged();
        } else {
            bounceScale(activity);
        }
    }

    /**
     * Builds a 30dp oval filled with the category's interview color, plays bounce_scale on the
     * bounce view, and handles the animation's end.
     */
    public void bounceScale(final InterviewActivity activity) {

        // Width, height and bounds all use this one pixel value, so the oval is drawn as a circle.
        int smallerDimension = AQUtility.dip2pixel(mSettings.aq().getContext(), 30);
        final int size = smallerDimension;
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());

        //set bounds
        circle.setIntrinsicHeight(smallerDimension);
        circle.setIntrinsicWidth(size);
        circle.setBounds(new Rect(0, 0, smallerDimension, size));

        circle.getPaint().setColor(ProfileUtils.getInterviewColor(mSettings.aq().getContext(), QuestionsFragment.categoryId));

        mSettings.aq().id(R.id.bounce_animation_view).image(circle).animate(R.anim.bounce_scale, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Completion is rechecked from the database, not from the adapter's in-memory
                // answers. The effect sound plays only when every question is answered, and the
                // congratulation screen opens either way with that flag.
                boolean isComplete = isCompleteDone(activity.getApplicationContext());
                if (isComplete) {
                    FileUtils.play(activity.getApplicationContext(), FileUtils.Sounds.EFFECT);
                }
                FragmentNavigator.showCongratulation(activity, isComplete);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Runs on mHandler after 200 ms. LEFT adds 2 to questionPosition and RIGHT subtracts 2, and
     * the same noAnswer flag is passed to every dot this method moves.
     */
    private void skipQuestion(final InterviewActivity activity, final InterviewActivity.Side side, final boolean noAnswer) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: leaving position 5 to the LEFT ends at position 7 whether the dots move
                // once or twice. The caller has already moved the dot for position 5.
                if (side.equals(InterviewActivity.Side.LEFT)) {
                    if (!initDotsTransactionOpen) {
                        activity.moveLastDotLeft(noAnswer);
                        questionPosition += 2;
                    } else {
                        activity.moveLastDotLeft(noAnswer);
                        questionPosition += 1;
                        activity.moveLastDotLeft(noAnswer);
                        questionPosition += 1;
                    }
                } else {
                    activity.moveLastDotRight(noAnswer);
                    questionPosition -= 2;
                }
                // The reload must follow the position change so that answers match the new
                // question; notifyDataSetChanged then rebinds with that question's row count.
                mAdapter.loadFromDb();
                ((InterviewActivity) getActivity()).updateProgress(true,
                        countOfComplete(activity.getApplicationContext()), mCategory.questions.size());
                mAdapter.notifyDataSetChanged();
            }
        }, 200);

    }

    /**
     * Used by onNextClicked for questions 2 and 33. With the dot transaction open, current goes to
     * the first dot move and next to the second; otherwise only next is used, for a single move.
     * The delay and the two-position change match the three-argument form.
     */
    private void skipQuestion(final InterviewActivity activity, final InterviewActivity.Side side, final boolean current, final boolean next) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (side.equals(InterviewActivity.Side.LEFT)) {
                    if (!initDotsTransactionOpen) {
                        activity.moveLastDotLeft(next);
                        questionPosition += 2;
                    } else {
                        activity.moveLastDotLeft(current);
                        questionPosition += 1;
                        activity.moveLastDotLeft(next);
                        questionPosition += 1;
                    }
                } else {
                    questionPosition -= 2;
                }
                // Loads answers for the question two places away before progress and rows are
                // refreshed.
                mAdapter.loadFromDb();
                ((InterviewActivity) getActivity()).updateProgress(true,
                        countOfComplete(activity.getApplicationContext()), mCategory.questions.size());
                mAdapter.notifyDataSetChanged();
            }
        }, 200);
    }

    /**
     * Mirrors onNextClicked: the same scroll, debounce and dot move, then either a two-position
     * jump back when the previous question would not apply, or a one-step move back. Unlike Next,
     * it does not set the first_answer flag.
     */
    private void onPreviousClicked(InterviewActivity activity) {
        mRecyclerView.scrollToPosition(0);
        long now = System.currentTimeMillis();
        if (now - mPreviousSkipTime < 250) {
            return;
        }
        mPreviousSkipTime = now;
        LogUtil.d(InterviewActivity.class, "Previous clicked");
        activity.moveLastDotRight(mAdapter.hasAnswer());
        int questionId = mCategory.questions.get(questionPosition).questionId;
        // For question 36, a missing or empty stored answer to question 35 sends the user back two
        // positions. The noChildren value computed from question 34 is only logged.
        if (questionId == 36) {
            ArrayList<Answer> brothersAnswers = UserDataDao.getAnswersForQuestion(activity.getApplicationContext(), 35);
            ArrayList<Answer> childrenanswers = UserDataDao.getAnswersForQuestion(activity.getApplicationContext(), 34);
            boolean noChildren = false;
            if (childrenanswers.size() > 0 && childrenanswers.get(0).text != null &&
                    Integer.parseInt(childrenanswers.get(0).text) == 0) {
                noChildren = true;
            }
            if (brothersAnswers.size() <= 0) {
                LogUtil.d(QuestionsFragment.class, "No answers for What are the children’s first names? " + noChildren);
                skipQuestion(activity, InterviewActivity.Side.RIGHT, mAdapter.hasAnswer());
                return;
            } else {
                Answer answer = brothersAnswers.get(0);
                if (answer.text == null || (answer.text != null && answer.text.length() == 0)) {
                    LogUtil.d(QuestionsFragment.class, "Empty answers for What are the children’s first names? " + noChildren);
                    skipQuestion(activity, InterviewActivity.Side.RIGHT, mAdapter.hasAnswer());
                    return;
                } else {
                    LogUtil.d(QuestionsFragment.class, "answers for What are the children’s first names? " + noChildren);
                }
            }
        }
        // Question 4 goes back two positions when question 1 has no stored answer or its answerId
        // is not 2, the same condition onNextClicked tests at question 2.
        if (questionId == 4) {
            ArrayList<Answer> conditionalAnswers = UserDataDao.getAnswersForQuestion(activity.getApplicationContext(), 1);
            boolean hasAnswer = conditionalAnswers.size() > 0;
            if (!hasAnswer) {
                skipQuestion(activity, InterviewActivity.Side.RIGHT, mAdapter.hasAnswer());
                return;
            }
            Answer answer = conditionalAnswers.get(0);
            if (answer.answerId != 2) {
                skipQuestion(activity, InterviewActivity.Side.RIGHT, mAdapter.hasAnswer());
                return;
            }
        }
        // Question 34 goes back two positions when question 33 has no stored answer or has
        // answerId 269, the same condition that skips forward from question 33.
        if (questionId == 34) {
            ArrayList<Answer> conditionalAnswers = UserDataDao.getAnswersForQuestion(activity.getApplicationContext(), 33);
            boolean hasAnswer = conditionalAnswers.size() > 0;
            if (!hasAnswer) {
                skipQuestion(activity, InterviewActivity.Side.RIGHT, mAdapter.hasAnswer());
                return;
            }
            Answer answer = conditionalAnswers.get(0);
            if (answer.answerId == 269) {
                skipQuestion(activity, InterviewActivity.Side.RIGHT, mAdapter.hasAnswer());
                return;
            }
        }
        LogUtil.d(QuestionsFragment.class, "Question position: " + questionPosition + ", question Id: " + mCategory.questions.get(questionPosition).questionId);
        ((InterviewActivity) getActivity()).updateProgress(true, countOfComplete(activity.getApplicationContext()), mCategory.questions.size());
        // On the first question nothing moves back, although the dot move and the progress update
        // above have already run.
        if (questionPosition > 0) {
            questionPosition--;
            mAdapter.loadFromDb();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True only when every question in the category has at least one stored answer; it makes the
     * same per-question queries as countOfComplete. An empty category returns true, since 0 equals
     * 0.
     */
    public boolean isCompleteDone(Context context) {
        int count = 0;
        for (Question question : mCategory.questions) {
            if (UserDataDao.getAnswersForQuestion(context, question.questionId).size() > 0) {
                count++;
            }
        }
        return count == mCategory.questions.size();
    }

    /**
     * Relabels and recolors the bottom panel from the current answers. Previous is hidden on the
     * first question. Answered questions get white text on a transparent panel; unanswered ones
     * get gray text on a white panel.
     */
    private void updateNavigationUi() {
        mSettings.aq().id(R.id.previous_btn).visibility(questionPosition == 0 ? View.INVISIBLE : View.VISIBLE);
        String nextText = getString(R.string.next);
        // Next reads Skip while the current question has no answer, and Done, set below, overrides
        // both Next and Skip.
        if (!mAdapter.hasAnswer()) {
            nextText = getString(R.string.skip);
        }

        // Done needs both conditions. For example, with 12 questions, position 11 and a complete
        // count of 12 the label is Done; with a count of 11 it stays Next or Skip.
        if (questionPosition == (mCategory.questions.size() - 1) &&
                mCategory.questions.size() == countOfComplete(mSettings.aq().getContext())) {
            nextText = getString(R.string.done);
        }

        if (categoryId == 1) {
            if (mAdapter.hasAnswer()) {
            }
        }
        mSettings.aq().id(R.id.next_skip_btn).text(nextText);
        int textColorId = mAdapter.hasAnswer() ? R.color.white : R.color.gray_base;
        mSettings.aq().id(R.id.navigation_panel).backgroundColorId(mAdapter.hasAnswer() ? R.color.transparent : R.color.white_interview_bottom);
        mSettings.aq().id(R.id.previous_btn).textColorId(textColorId);
        mSettings.aq().id(R.id.next_skip_btn).textColorId(textColorId);
    }

    /**
     * Compares a count already taken from countOfComplete with the number of questions, so no
     * further queries are made.
     */
    public boolean isComplete(int countOfComplete) {
        return mCategory.questions.size() == countOfComplete;
    }

    /**
     * Holder for row 0, the question title.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView text1;

        public TitleViewHolder(View itemView) {
            super(itemView);
            text1 = (TextView) itemView.findViewById(R.id.text1);
        }
    }

    /**
     * Holder for special-question rows. textWatcherListener keeps the watcher installed by the
     * last bind, so the next bind can detach it before installing a new one.
     */
    class SpecialHolder extends RecyclerView.ViewHolder {
        EditText text1;
        SimpleTextWatcherListener textWatcherListener;

        public SpecialHolder(View itemView) {
            super(itemView);
            text1 = (EditText) itemView.findViewById(R.id.text1);
        }
    }

    /**
     * Holder for number rows; clicking one opens a number chooser.
     */
    class ChooseNumberHolder extends RecyclerView.ViewHolder {
        TextView text1;

        public ChooseNumberHolder(View itemView) {
            super(itemView);
            text1 = (TextView) itemView.findViewById(R.id.text1);
        }
    }

    /**
     * Holder for country rows; clicking one opens a country chooser.
     */
    class ChooseViewHolder extends RecyclerView.ViewHolder {
        TextView text1;

        public ChooseViewHolder(View itemView) {
            super(itemView);
            text1 = (TextView) itemView.findViewById(R.id.text1);
        }
    }

    /**
     * Holder for free-text rows, whose EditText carries the shared mSingleTextWatcher.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        EditText text1;

        public TextViewHolder(View itemView) {
            super(itemView);
            text1 = (EditText) itemView.findViewById(R.id.text1);
        }
    }

    /**
     * Holder for choice rows, showing the variant text and a checkbox.
     */
    class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView text1;
        CheckBox checkBox;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            text1 = (TextView) itemView.findViewById(R.id.text1);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Renders the current question and keeps answers, an in-memory copy of its stored answers, in
     * step with UserDataDao. Every row is read against questions.get(questionPosition), so the
     * fragment must call loadFromDb and notifyDataSetChanged after changing the position.
     */
    class InterviewAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        /**
         * These strings are matched against Question.type to choose view types in getItemViewType
         * and answer rules in hasAnswer.
         */
        public String TYPE_CHOICE = "choice";
        public String TYPE_TEXT = "text";
        public String TYPE_COUNTRY = "country";
        public String TYPE_SPECIAL = "special";
        public String TYPE_NUMBER = "number";
        public String TYPE_BUTTON = "button";

        public ArrayList<Question> questions;
        /**
         * Holds one Answer per checked variant for choice questions; at most one Answer, in slot
         * 0, for text, country and number questions; and one Answer per name row for questions 35
         * and 36.
         */
        public ArrayList<Answer> answers = new ArrayList<>();

        /**
         * Created once, on the first onCreateViewHolder call, and shared by every text row. It
         * writes to whichever question is current when the text changes.
         */
        private SimpleTextWatcherListener mSingleTextWatcher;
        private SimpleTextWatcherListener mMultipleTextWatcher;
        /**
         * Exclusive variant ids: choosing one clears every other answer of the question, and
         * choosing any other variant clears a stored exclusive one.
         */
        public int[] singleAnswerIds = {138, 184, 164, 208, 97};

        public InterviewAdapter(ArrayList<Question> questions) {
            this.questions = questions;
        }

        Integer integer = new Integer(0);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View v = null;
            RecyclerView.ViewHolder holder;
            if (mSingleTextWatcher == null) {
                mSingleTextWatcher = new SimpleTextWatcherListener() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = s.toString().trim();
                        // Writes happen only while the fragment is visible. Non-blank text is
                        // upserted for the current question, and blank text deletes the stored
                        // answer, so clearing the field unmarks the question.
                        if (QuestionsFragment.this.isVisible()) {
                            Variant variant = questions.get(questionPosition).variants.get(0);
                            // Question 2's text is also kept in the app settings under last_name,
                            // which loadFromDb uses to restore the answer.
                            if (questions.get(questionPosition).questionId == 2) {
                                mAppSettings.putString("last_name", text);
                            }
                            if (text.trim().length() > 0) {
                                UserDataDao.insertOrUpdateAnswer(parent.getContext(), variant.questionId, text);
                                // Only the first non-blank edit creates the in-memory Answer;
                                // later edits update slot 0 below. Blank text keeps the Answer
                                // with empty text, which hasAnswer treats as unanswered.
                                if (answers.size() == 0) {
                                    answers.add(new Answer(variant.questionId, text));
                                }
                            } else {
                                UserDataDao.delete(parent.getContext(), variant.questionId, text);
                            }
                            if (answers.size() > 0) {
                                answers.get(0).text = text;
                            }
                            updateNavigationUi();
                        }
                    }
                };
            }
            if (viewType == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_item, null);
                TextUtils.setTypeface(parent.getContext(), "fonts/HelveticaNeueCyr-Light.otf", v.findViewById(R.id.text1));
                holder = new TitleViewHolder(v);
            } else if (viewType == 1) { //CHOICE
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.choice_item, null);
                TextUtils.setTypeface(parent.getContext(), "fonts/HelveticaNeueCyr-Light.otf", v.findViewById(R.id.text1));
                v.setOnClickListener(this);
                holder = new QuestionViewHolder(v);
            } else if (viewType == 2) { //TEXT
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_item, null);
                TextUtils.setTypeface(parent.getContext(), "fonts/HelveticaNeueCyr-Light.otf", v.findViewById(R.id.text1));
                final EditText title = (EditText) v.findViewById(R.id.text1);
                // Removing the watcher first ensures the shared watcher is never attached twice to
                // the same field.
                title.removeTextChangedListener(mSingleTextWatcher);
                title.addTextChangedListener(mSingleTextWatcher);
                holder = new TextViewHolder(v);
            } else if (viewType == 3) { //COUNTRY
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_item, null);
                TextView text1 = (TextView) v.findViewById(R.id.text1);
                TextUtils.setTypeface(parent.getContext(), "fonts/HelveticaNeueCyr-Light.otf", text1);
                v.setOnClickListener(this);
                holder = new ChooseViewHolder(v);
            } else if (viewType == 4) { //SPECIAL
                // Special rows are inflated against the parent so their layout params apply; the
                // other row types pass null.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.special_item, parent, false);
                TextUtils.setTypeface(parent.getContext(), "fonts/HelveticaNeueCyr-Light.otf", v.findViewById(R.id.text1));
                final EditText title = (EditText) v.findViewById(R.id.text1);
                holder = new SpecialHolder(v);
            } else if (viewType == 5) { //NUMBER
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_number_item, null);
                TextUtils.setTypeface(parent.getContext(), "fonts/HelveticaNeueCyr-Light.otf", v.findViewById(R.id.text1));
                v.setOnClickListener(this);
                holder = new ChooseNumberHolder(v);
            } else {
                holder = new QuestionViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Every row binds against the current question. position only separates the title row,
            // 0, from the variant or answer rows, which use index position - 1.
            Question question = questions.get(questionPosition);
            if (position == 0) {
                TitleViewHolder viewHolder = (TitleViewHolder) holder;
                viewHolder.text1.setText(question.title);
            } else {
                Variant variant = null;
                try {
                    // Questions 35 and 36 can show more rows than they have variants, so a missing
                    // variant is logged and left null; only the choice branch reads it.
                    variant = question.variants.get(position - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int type = getItemViewType(position);
                if (type == 1) { //TYPE_CHOICE
                    QuestionViewHolder viewHolder = (QuestionViewHolder) holder;

                    boolean isChecked = false;
                    // A variant is shown checked when any in-memory answer carries its variantId
                    // as answerId.
                    for (Answer answer : answers) {
                        if (answer.answerId == variant.variantId) {
                            isChecked = true;
                            break;
                        }
                    }
                    viewHolder.checkBox.setChecked(isChecked);
                    viewHolder.text1.setText(variant.text);
                } else if (type == 2) { //TYPE_TEXT
                    TextViewHolder viewHolder = (TextViewHolder) holder;
                    // The watcher is detached while setText runs, so filling the field does not
                    // write back to storage; it is reattached afterwards.
                    viewHolder.text1.removeTextChangedListener(mSingleTextWatcher);
                    // The field ends up with the last answer's text; with no answers it is cleared
                    // below.
                    for (Answer answer : answers) {
                        viewHolder.text1.setText(answer.text);
                    }
                    if (answers.size() == 0) {
                        viewHolder.text1.setText("");
                    }
                    viewHolder.text1.addTextChangedListener(mSingleTextWatcher);
                } else if (type == 3) { //TYPE_COUNTRY
                    ChooseViewHolder viewHolder = (ChooseViewHolder) holder;
                    for (Answer answer : answers) {
                        // For questions 9 to 14, a two-letter stored value is shown as the country
                        // name from getCountryByISO, matching the ISO conversion done on
                        // selection. Other values are shown as stored.
                        if (question.questionId >= 9 && question.questionId <= 14 && answer.text.length() == 2) {
                            viewHolder.text1.setText(TextUtils.getCountryByISO(answer.text));
                        } else {
                            viewHolder.text1.setText(answer.text);
                        }
                    }
                    if (answers.size() == 0) {
                        viewHolder.text1.setText("");
                    }
                } else if (type == 4) { //TYPE_SPECIAL
                    final SpecialHolder viewHolder = (SpecialHolder) holder;
                    // A new watcher on each bind captures this row's position. It writes the row's
                    // trimmed text into answers at position - 1, then stores all non-empty rows
                    // joined by line separators as the question's single answer. For example, rows
                    // "x", "" and "y" store "x", a separator, "y" and a separator.
                    final SimpleTextWatcherListener textWatcherListener = new SimpleTextWatcherListener() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            String text = s.toString().trim();
                            int questionId = questions.get(questionPosition).questionId;
                            answers.get(position - 1).text = text;
                            LogUtil.d(QuestionsFragment.class, "Answers: " + answers.toString());
                            LogUtil.d(QuestionsFragment.class, "TextToUpdate:" + text + ";for position: " + (position - 1));
                            if (QuestionsFragment.this.isVisible()) {
                                String namesToUpdate = getBrothersSistersNames(holder.itemView.getContext());
                                LogUtil.d(QuestionsFragment.class, "Names to update: " + namesToUpdate);
                                if (namesToUpdate.trim().isEmpty()) {
                                    // When every row is empty, the stored answer is deleted, so
                                    // the question counts as unanswered again.
                                    UserDataDao.delete(holder.itemView.getContext(), questionId, text);
                                } else {
                                    UserDataDao.insertOrUpdateAnswer(holder.itemView.getContext(), questionId, namesToUpdate);
                                }
                                updateNavigationUi();
                            }
                        }

                        // Each kept name is followed by a separator, including the last one, so
                        // the stored text ends with one.
                        private String getBrothersSistersNames(Context context) {
                            StringBuilder namesBuilder = new StringBuilder();
                            for (Answer answer : answers) {
                                if (!answer.text.isEmpty()) {
                                    namesBuilder.append(answer.text).append(System.getProperty("line.separator"));
                                }
                            }
                            return namesBuilder.toString();
                        }
                    };
                    // Detaches the previous bind's watcher before replacing it, so a recycled row
                    // stops updating an older position.
                    viewHolder.text1.removeTextChangedListener(viewHolder.textWatcherListener);
                    viewHolder.textWatcherListener = textWatcherListener;
                    viewHolder.text1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Next moves focus to the row below, except on question 36 or on the
                            // last row, where the keyboard is hidden instead.
                            if (isNext(actionId, event)) {
                                if (questions.get(questionPosition).questionId == 36) {
                                    hideKeyboard();
                                } else if (position == getItemCount() - 1) {
                                    hideKeyboard();
                                } else {
                                    mRecyclerView.scrollToPosition(position + 1);
                                    View view = viewHolder.text1.focusSearch(View.FOCUS_DOWN);
                                    if (view != null) {
                                        view.requestFocus();
                                    }
                                }
                            } else if (isEnter(actionId, event)) {
                                int questionId = questions.get(questionPosition).questionId;
                                // The condition below uses position == answersCount to mean the
                                // last name row, because name rows run from 1 to answers.size()
                                // after the title.
                                int answersCount = answers.size();
                                String text = v.getText().toString().trim();

                                LogUtil.d(QuestionsFragment.class, "Answers count: " + answersCount + ", current pos: " + position + " text:" + text);
                                // Add an empty row for the next name when the last row is filled
                                if (questionId == 36 && position == answersCount && !text.isEmpty()) {
                                    answers.add(new Answer(questionId, ""));
                                    notifyDataSetChanged();
                                }
                                // Enter always hides the keyboard and consumes the event, whether
                                // or not a row was added.
                                hideKeyboard();
                                return true;
                            }

                            return false;
                        }

                        private boolean isEnter(int actionId, KeyEvent event) {
                            // Search and done actions count as Enter, and so does a hardware Enter
                            // key-down.
                            return actionId == EditorInfo.IME_ACTION_SEARCH
                                    || actionId == EditorInfo.IME_ACTION_DONE
                                    || ((event.getAction() == KeyEvent.ACTION_DOWN)
                                    && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER));
                        }

                        private boolean isNext(int actionId, KeyEvent event) {
                            return actionId == EditorInfo.IME_ACTION_NEXT;
                        }
                    });

                    LogUtil.d(QuestionsFragment.class, "Position: " + position + "Answers: " + answers.toString());
                    // The text is set before any watcher is attached, so showing the value from
                    // answers does not write it back.
                    viewHolder.text1.setText(answers.get(position - 1).text);
                    // On question 36, only the last row, the one for a new name, gets a white
                    // background.
                    if (question.questionId == 36) {
                        if (position == answers.size()) {
                            viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
                        } else {
                            viewHolder.itemView.setBackgroundResource(0);
                        }
                    } else {
                        viewHolder.itemView.setBackgroundResource(0);
                    }
                    // The row's watcher is active only while its field has focus, so text set by
                    // binding, or typed into other rows, never saves through this row.
                    viewHolder.text1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                viewHolder.text1.addTextChangedListener(textWatcherListener);
                            } else {
                                viewHolder.text1.removeTextChangedListener(textWatcherListener);
                            }
                        }
                    });
                    // A row that is already focused when rebound gets the new watcher now, since
                    // no focus change will fire.
                    if (viewHolder.text1.hasFocus()) {
                        viewHolder.text1.addTextChangedListener(textWatcherListener);
                    }
                } else if (type == 5) { //TYPE_NUMBER
                    ChooseNumberHolder viewHolder = (ChooseNumberHolder) holder;
                    // Shows the stored number from the answer; with no answers the field is
                    // cleared below.
                    for (Answer answer : answers) {
                        viewHolder.text1.setText(answer.text);
                    }
                    if (answers.size() == 0) {
                        viewHolder.text1.setText("");
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // One title row plus one row per variant. Questions 35 and 36 instead show one row per
            // in-memory answer; for example, three names give 4 rows.
            int questionId = questions.get(questionPosition).questionId;
            if (questionId == 36 || questionId == 35) {
                return answers.size() + 1;
            } else {
                return questions.get(questionPosition).variants.size() + 1;
            }
        }

        @Override
        public void onClick(final View view) {
            // Position 0 and RecyclerView's NO_POSITION, which is -1, both fail the itemPosition >
            // 0 check and are ignored.
            final int itemPosition = mRecyclerView.getChildAdapterPosition(view);
            LogUtil.d(QuestionsFragment.class, "Clicked Item: " + itemPosition + ", type: " + getItemViewType(itemPosition));
            if (itemPosition > 0) {
                int type = getItemViewType(itemPosition);
                if (type == 1) { //TYPE_CHOICE
                    onCheckboxClicked(view, itemPosition);
                } else if (type == 2) { //TYPE_TEXT
                    updateNavigationUi();
                } else if (type == 3) { //TYPE_COUNTRY
                    DialogHelper.showCountryChooser((BaseActivity) getActivity(), new AQuery(view), R.id.text1, new DialogHelper.Callback() {
                        @Override
                        public void onSelect(String text) {
                            // An empty selection clears the answer in memory and in storage.
                            // Otherwise questions 9 to 14 store the ISO code of the chosen
                            // country, and slot 0 is reused or created so the question keeps
                            // exactly one answer.
                            Variant variant = questions.get(questionPosition).variants.get(itemPosition - 1);
                            if (TextUtils.isEmpty(text)) {
                                answers.clear();
                                UserDataDao.delete(view.getContext(), variant.questionId, text);
                            } else {
                                if (variant.questionId >= 9 && variant.questionId <= 14) {
                                    text = TextUtils.getISOByCountry(text);
                                }
                                UserDataDao.insertOrUpdateAnswer(view.getContext(), variant.questionId, text);
                                Answer answer;
                                if (answers.size() > 0) {
                                    answer = answers.get(0);
                                } else {
                                    answer = new Answer();
                                }
                                answer.questionId = variant.questionId;
                                answer.text = text;
                                if (answers.size() == 0) {
                                    answers.add(answer);
                                }
                            }
                            // The rebind shows the new value, and then the buttons are updated.
                            notifyDataSetChanged();
                            updateNavigationUi();
                        }
                    });
                } else if (type == 4) { //TYPE_SPECIAL
                    updateNavigationUi();
                } else if (type == 5) { //TYPE_NUMBER
                    Question question = questions.get(questionPosition);
                    Variant variant = question.variants.get(itemPosition - 1);
                    // selected goes to the number chooser as one more than the variant's numeric
                    // text, or 0 when that text is blank or not a number. For example, variant
                    // text "3" gives 4; question.number is passed as well.
                    int selected = 0;
                    if (variant.text != null && variant.text.trim().length() > 0) {
                        try {
                            selected = Integer.parseInt(variant.text) + 1;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    DialogHelper.showNumberChooser((BaseActivity) getActivity(), R.string.how_many,
                            new AQuery(view), R.id.text1, question.number, selected,
                            new DialogHelper.Callback() {
                                @Override
                                public void onSelect(String text) {
                                    // Same storage rules as the country chooser, without the ISO
                                    // conversion.
                                    Variant variant = questions.get(questionPosition).variants.get(itemPosition - 1);
                                    if (TextUtils.isEmpty(text)) {
                                        answers.clear();
                                        UserDataDao.delete(view.getContext(), variant.questionId, text);
                                    } else {
                                        UserDataDao.insertOrUpdateAnswer(view.getContext(), variant.questionId, text);
                                        Answer answer;
                                        if (answers.size() > 0) {
                                            answer = answers.get(0);
                                        } else {
                                            answer = new Answer();
                                        }
                                        answer.questionId = variant.questionId;
                                        answer.text = text;
                                        if (answers.size() == 0) {
                                            answers.add(answer);
                                        }
                                    }
                                    notifyDataSetChanged();
                                    updateNavigationUi();
                                }
                            });
                }
            }
        }

        /**
         * Order matters here: the exclusive-answer cleanup runs first, then the oldest answer is
         * dropped if question.number would be exceeded, then the clicked variant is stored or
         * removed.
         */
        private void onCheckboxClicked(View view, int itemPosition) {
            QuestionViewHolder viewHolder = (QuestionViewHolder) mRecyclerView.findViewHolderForAdapterPosition(itemPosition);
            // The new state is the inverse of the checkbox as currently shown, so the view, not
            // answers, drives the toggle.
            final boolean isChecked = !viewHolder.checkBox.isChecked();
            viewHolder.checkBox.setChecked(isChecked);
            Question question = questions.get(questionPosition);
            Variant variant = question.variants.get(itemPosition - 1);

            // A normal variant first removes any stored exclusive answer; an exclusive variant
            // instead removes every answer of the question.
            if (!checkSingle(variant.variantId)) {
                boolean isSingleAnswer = false;
                for (Answer answer : answers) {
                    // Only the first exclusive answer found is deleted from storage.
                    if (isSingleAnswer) {
                        break;
                    }

                    for (int singleAnswerId : singleAnswerIds) {
                        if (answer.answerId == singleAnswerId) {
                            UserDataDao.delete(view.getContext(), answer.questionId, answer.answerId);
                            isSingleAnswer = true;
                            break;
                        }
                    }
                }
                if (isSingleAnswer) {
                    answers.clear();
                }
            } else {
                //delete all answers for current questionId
                for (Answer answer : answers) {
                    UserDataDao.delete(view.getContext(), answer.questionId, answer.answerId);
                }
                answers.clear();
                notifyDataSetChanged();
            }

            if (isChecked) {
                // Too many answers: drop the oldest one
                if ((answers.size() + 1) > question.number) {
                    int index = 0;
                    for (int i = 1; i < answers.size(); i++) {
                        if (answers.get(i).pk < answers.get(index).pk) {
                            index = i;
                        }
                    }
                    Answer remove = answers.get(index);
                    UserDataDao.delete(view.getContext(), remove.questionId, remove.answerId);
                    answers.remove(index);
                    notifyDataSetChanged();
                }
            }

            // Unchecking deletes the variant from storage and removes the first matching in-memory
            // answer. The break stops the loop right after the list is modified.
            if (!isChecked) {
                UserDataDao.delete(view.getContext(), variant.questionId, variant.variantId);
                for (Answer answer : answers) {
                    if (answer.answerId == variant.variantId) {
                        answers.remove(answer);
                        // For question 1 in category 1, the gender saved through ParseHelper is
                        // cleared on uncheck and set on check; variantId 1 saves Male and any
                        // other variant saves Female.
                        if (QuestionsFragment.categoryId == 1 && variant.questionId == 1) {
                            ParseHelper.saveUsersGender(""); //Reset users gender
                        }
                        break;
                    }
                }
                notifyDataSetChanged();
            } else {
                if (QuestionsFragment.categoryId == 1 && variant.questionId == 1) {
                    ParseHelper.saveUsersGender(variant.variantId == 1 ? "Male" : "Female"); //Save users gender
                }
                // A checked variant is stored, then appended in memory so hasAnswer and the
                // checkbox binding see it.
                UserDataDao.insertOrUpdateAnswer(view.getContext(), variant.questionId, variant.variantId);
                answers.add(new Answer(variant.questionId, variant.variantId));
                notifyDataSetChanged();
            }
            updateNavigationUi();
        }

        /**
         * True when variantId is one of singleAnswerIds.
         */
        private boolean checkSingle(int variantId) {
            boolean result = false;
            for (int singleAnswerId : singleAnswerIds) {
                if (variantId == singleAnswerId) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        /**
         * @param type question type
         * @return index of the updated answer or -1
         */
        public int addOrUpdateAnswer(String type, int questionId, int answerId, String value) {
            int position = -1;
            for (int i = 0; i < answers.size(); i++) {
                Answer answer = answers.get(i);
                if (type.equals(TYPE_CHOICE)) {
                    if (answer.questionId == questionId && answer.answerId == answerId) {
                        answer.checked = true;
                        position = i;
                    }
                } else if (type.equals(TYPE_TEXT)) {

                } else if (type.equals(TYPE_COUNTRY)) {

                } else if (type.equals(TYPE_SPECIAL)) {

                } else if (type.equals(TYPE_NUMBER)) {

                }
            }
            if (position >= 0) {
                LogUtil.d(QuestionsFragment.class, "Value updated, index: " + position);
            }
            return position;
        }

        public int deleteAnswer(int questionId, int answerId) {
            int position = -1;
            for (int i = 0; i < answers.size(); i++) {
                Answer answer = answers.get(i);
            }
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            int type = 0;
            if (position != 0) {
                Question question = questions.get(questionPosition);
                if (question.type.equals(TYPE_CHOICE)) {
                    type = 1;
                } else if (question.type.equals(TYPE_TEXT)) {
                    type = 2;
                } else if (question.type.equals(TYPE_COUNTRY)) {
                    type = 3;
                } else if (question.type.equals(TYPE_SPECIAL)) {
                    type = 4;
                } else if (question.type.equals(TYPE_NUMBER)) {
                    type = 5;
                }
            }
            return type;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Choice, country and number questions count as answered with any in-memory answer. Text
         * and special questions need non-empty text in slot 0. Button questions are always
         * answered, and unmatched types never are.
         */
        public boolean hasAnswer() {
            boolean hasAnswer = false;
            Question question = questions.get(questionPosition);
            if (question.type.equals(TYPE_CHOICE)) {
                hasAnswer = answers.size() > 0;
            } else if (question.type.equals(TYPE_TEXT)) {
                hasAnswer = answers.size() > 0 && !TextUtils.isEmpty(answers.get(0).text);
            } else if (question.type.equals(TYPE_COUNTRY)) {
                hasAnswer = answers.size() > 0;
            } else if (question.type.equals(TYPE_SPECIAL)) {
                hasAnswer = answers.size() > 0 && !TextUtils.isEmpty(answers.get(0).text);
            } else if (question.type.equals(TYPE_NUMBER)) {
                hasAnswer = answers.size() > 0;
            } else if (question.type.equals(TYPE_BUTTON)) {
                hasAnswer = true;
            }
            return hasAnswer;
        }

        /**
         * Replaces answers with the stored answers for the question at questionPosition, reshapes
         * them for questions 2, 35 and 36, then refreshes the buttons. The fragment must be
         * attached, because this reads the activity's context.
         */
        public void loadFromDb() {
            Question question = questions.get(questionPosition);
            answers = UserDataDao.getAnswersForQuestion(QuestionsFragment.this.getActivity().getApplicationContext(), question.questionId);
            LogUtil.d(QuestionsFragment.class, answers.toString());
            // Stored choice answers are marked checked.
            if (question.type.equals(TYPE_CHOICE)) {
                for (Answer answer : answers) {
                    answer.checked = true;
                }
            }
            int questionId = mCategory.questions.get(questionPosition).questionId;
            // Question 2 and the last_name setting fill each other in. A missing stored answer is
            // created and saved from a non-empty setting, and an empty setting is filled from the
            // stored answer.
            if (mCategory.questions.get(questionPosition).questionId == 2) {
                String lastName = mAppSettings.getString("last_name", "");
                if (answers.size() == 0) {
                    if (!lastName.isEmpty()) {
                        answers.add(new Answer(2, lastName));
                        UserDataDao.insertOrUpdateAnswer(mSettings.aq().getContext(), 2, lastName);
                    }
                } else {
                    if (lastName.isEmpty()) {
                        mAppSettings.putString("last_name", answers.get(0).text);
                    }
                }
            }
            if (questionId == 36) {
                // Names are stored as one line-separated answer
                if (answers.size() > 0) {
                    // Splits the stored text into one Answer per name. For example, text "x",
                    // separator, "y", separator gives rows "x" and "y", because split drops
                    // trailing empty strings.
                    String[] names = answers.get(0).text.split(System.getProperty("line.separator"));
                    LogUtil.d(QuestionsFragment.class, "Names: " + Arrays.toString(names));
                    answers.clear();
                    if (names.length > 0) {
                        for (String name : names) {
                            answers.add(new Answer(questionId, name));
                        }
                    } else {
                        answers.add(new Answer(questionId, ""));
                    }
                } else {
                    answers.add(new Answer(questionId, ""));
                }
            }
            // For question 35, the count stored for question 34 sets the number of rows, filled in
            // order from question 35's stored line-separated names. For example, a count of 3 with
            // two stored names gives rows "x", "y" and "". A missing, zero or unparsable count
            // leaves the answers as loaded.
            if (questionId == 35) {
                ArrayList<Answer> childrensNamesCount = UserDataDao.getAnswersForQuestion(QuestionsFragment.this.getActivity().getApplicationContext(), 34);
                ArrayList<Answer> childrensKnownNames = UserDataDao.getAnswersForQuestion(QuestionsFragment.this.getActivity().getApplicationContext(), 35);
                int dbCountNames = 0;
                if (childrensNamesCount.size() > 0) {
                    try {
                        dbCountNames = Integer.parseInt(childrensNamesCount.get(0).text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (dbCountNames > 0) {
                    answers = new ArrayList<>();
                    String[] knownNames = new String[0];
                    if (childrensKnownNames.size() > 0) {
                        knownNames = childrensKnownNames.get(0).text.split(System.getProperty("line.separator"));
                    }
                    for (int i = 0; i < dbCountNames; i++) {
                        String text = "";
                        if (knownNames.length > i) {
                            text = knownNames[i];
                        }
                        answers.add(new Answer(question.questionId, text));
                    }
                }
            }

            LogUtil.d(QuestionsFragment.class, answers.toString());
            // Called on every load, so each question change relabels Next, Skip or Done.
            updateNavigationUi();
        }
    }
}

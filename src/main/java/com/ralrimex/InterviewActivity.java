/*
 * Runs one interview category screen. The intent's "user_option" string picks the theme, title,
 * icon, colour and category id, and after a one-second delay showInterview loads that category's
 * questions and stored answers to build a row of answer dots and a progress circle. DotsManager
 * keeps the dots in two lists anchored to the left and right edges of a RelativeLayout, and
 * moveLastDotLeft/Right slide the innermost dot from one side to the other. State is shared
 * through QuestionsFragment's static categoryId, initDotsTransactionOpen and questionPosition,
 * which this activity both sets and reads, and through three fields kept across recreation.
 */
package com.ralrimex;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.Answer;
import com.ralrimex.components.Category;
import com.ralrimex.components.CategoryType;
import com.ralrimex.components.InterviewBufferedState;
import com.ralrimex.components.Question;
import com.ralrimex.components.Variant;
import com.ralrimex.db.InterviewDao;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.fragments.GeniusFragment;
import com.ralrimex.fragments.ProfileFragment;
import com.ralrimex.fragments.QuestionsFragment;
import com.ralrimex.listeners.SimpleAnimationListener;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ProfileUtils;
import com.ralrimex.views.ProgressView;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicInteger;

public class InterviewActivity extends BaseActivity {

    /**
     * Length of a dot's slide between sides; the drawable swap after a move is posted 100 ms
     * before it ends, at 800 ms.
     */
    public static final int DOT_TRANSLATE_MILLIS = 900;
    private DotsManager mAnimator;
    private ProgressView mProgressView;
    private TextView mTextProgress;

    /**
     * Number of questions in the category with at least one stored answer, or 3 for the HP
     * category when logged in; kept across recreation.
     */
    @State
    int mProgressValue = 0;

    /**
     * Set false in onCreate and true only by the delayed setup, so back and Home presses are
     * ignored until the screen is built.
     */
    @State
    boolean mReadyToNavigate = true;

    /**
     * Holds the chosen option plus the QuestionsFragment static values that must survive
     * recreation; filled in onSaveInstanceState and pushed back in onRestoreInstanceState.
     */
    @State
    InterviewBufferedState mState = new InterviewBufferedState();

    /**
     * Cleared in onSaveInstanceState and set again in onCreate and onRestoreInstanceState;
     * showInterview opens the login question for a logged-out HP user only while it is true.
     */
    private boolean mStateRestored = true;

    public InterviewActivity() {
        mAnalyticsScreen = AnalyticsEvent.QUIZ_SCREEN;
    }

    @Override
    protected void init() {
        mSettings.layoutId = R.layout.a_user_option;
        mSettings.hasActionBar = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStateRestored = true;

        // Blocks back and Home until the delayed runnable below has built the interview.
        mReadyToNavigate = false;

        ViewCompat.setTransitionName(findViewById(R.id.user_option_header), "user_option");

        mAnimator = new DotsManager(findViewById(R.id.answers_indicators_container));

        mProgressView = (ProgressView) findViewById(R.id.interview_progress);
        mTextProgress = (TextView) findViewById(R.id.profile_complete_title);

        // interview_icon picks the full or empty icon shown at once; setInterviewProgress replaces
        // it once the delayed setup runs.
        boolean isComplete = getIntent().getBooleanExtra("interview_icon", false);
        final String option = getIntent().getStringExtra("user_option");

        // Only an option present in the intent overwrites mState.option.
        if(option != null){
            mState.option = option;
        }

        // Falls back to mState.option only when recreating from a saved bundle and the intent has
        // no option; otherwise the intent value, which may be null.
        String opt = savedInstanceState != null && option == null ? mState.option : option;

        LogUtil.d(InterviewActivity.class, "State onCreate: " + mState.toString() + ", option: " + opt);

        // The icon comes from the category id mapped from the option, which is 1 when opt is null.
        mSettings.aq().id(R.id.interview_img).image(ProfileUtils.getInterviewIcon(getCategoryIdByOption(opt), isComplete));

        final String finalOption = opt;
        // After 1000 ms, reveals the progress header and builds the interview; with a null option
        // nothing is shown and mReadyToNavigate stays false.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(finalOption != null) {
                    mSettings.aq().id(R.id.profile_complete_title).visible();
                    mSettings.aq().id(R.id.persent).visible();
                    mSettings.aq().id(R.id.interview_progress).visible();
                    mSettings.aq().id(R.id.interview_img).visible();
                    mSettings.aq().id(R.id.profile_circle_back).visible();

                    showInterview(finalOption);

                    mReadyToNavigate = true;
                }
            }
        }, 1000L);
    }

    /**
     * Turns on the up arrow with the appcompat back icon; presses arrive in onOptionsItemSelected
     * as android.R.id.home.
     */
    @Override
    public void initActionBar() {
        super.initActionBar();

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Marks that state has been saved, so showInterview will not open the login question until
        // onCreate or onRestoreInstanceState sets this again.
        mStateRestored = false;

        // Copies QuestionsFragment's static category and dot flag into mState, since statics are
        // not written to the Bundle themselves.
        mState.categoryId = QuestionsFragment.categoryId;
        mState.dotInitialized = QuestionsFragment.initDotsTransactionOpen;

        LogUtil.d(InterviewActivity.class, "State onSaveInstanceState: " + mState.toString());

        // Must run after the copy above so the Bundle receives the updated mState.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mStateRestored = true;

        // Restores the fields first, then writes the saved values back into QuestionsFragment's
        // statics.
        Icepick.restoreInstanceState(this, savedInstanceState);

        QuestionsFragment.categoryId = mState.categoryId;
        QuestionsFragment.initDotsTransactionOpen = mState.dotInitialized;

        LogUtil.d(InterviewActivity.class, "State onRestoreInstanceState: " + mState.toString());
    }

    public void setProgressValue(int value) {
        mProgressValue = value;
    }

    public int getProgressValue() {
        return mProgressValue;
    }

    /**
     * Maps an option to a category id: you 1, origin 2, tv 3, activity 4, carrier 5, family 6, hp
     * 7; null or any other string gives 1.
     */
    private int getCategoryIdByOption(String option) {
        int categoryId = 1;
        if (option == null) {
            return categoryId;
        }
        if (option.equals("option_you")) {
            categoryId = 1;
        } else if (option.equals("option_hp")) {
            categoryId = 7;
        } else if (option.equals("option_origin")) {
            categoryId = 2;
        } else if (option.equals("option_tv")) {
            categoryId = 3;
        } else if (option.equals("option_activity")) {
            categoryId = 4;
        } else if (option.equals("option_carrier")) {
            categoryId = 5;
        } else if (option.equals("option_family")) {
            categoryId = 6;
        }
        return categoryId;
    }

    /**
     * Sets QuestionsFragment.categoryId, title, icon and colour from the option, loads that
     * category, gathers the stored answers for each question, then lays out the dots and progress
     * from them. For a regular category it also opens the questions; for HP it opens the
     * congratulation or login screen instead.
     */
    private void showInterview(String option) {
        int titleRes = -1;

        int interviewRes = -1;

        int maxColor = -1;

        boolean isComplete = false;

        if (option.equals("option_you")) {
            titleRes = R.string.you;
            QuestionsFragment.categoryId = 1;

            if (isComplete) interviewRes = R.drawable.img_circle_skill_you_full;
            else interviewRes = R.drawable.img_circle_skill_you_empty;

            maxColor = getResources().getColor(R.color.you);
        } else if (option.equals("option_hp")) {
            titleRes = R.string.health_parenting;
            QuestionsFragment.categoryId = 7;

            // For HP the icon depends on login state rather than on answers.
            if (mAppSettings.isLoggedIn())
                interviewRes = R.drawable.img_circle_skill_h_p_full;
            else
                interviewRes = R.drawable.img_circle_skill_h_p_empty;

            maxColor = getResources().getColor(R.color.health_parenting);
        } else if (option.equals("option_origin")) {
            titleRes = R.string.origin_and_location;
            QuestionsFragment.categoryId = 2;

            if (isComplete)
                interviewRes = R.drawable.img_circle_skill_origin_full;
            else
                interviewRes = R.drawable.img_circle_skill_origin_empty;

            maxColor = getResources().getColor(R.color.origin_location);
        } else if (option.equals("option_tv")) {
            titleRes = R.string.tv_film_music;
            QuestionsFragment.categoryId = 3;

            if (isComplete) interviewRes = R.drawable.img_circle_skill_tv_full;
            else interviewRes = R.drawable.img_circle_skill_tv_empty;

            maxColor = getResources().getColor(R.color.tv_music);
        } else if (option.equals("option_activity")) {
            titleRes = R.string.activities_sports_hobbies;
            QuestionsFragment.categoryId = 4;

            if (isComplete)
                interviewRes = R.drawable.img_circle_skill_sport_full;
            else
                interviewRes = R.drawable.img_circle_skill_sport_empty;

            maxColor = getResources().getColor(R.color.activities_sport);
        } else if (option.equals("option_carrier")) {
            titleRes = R.string.career_education;
            QuestionsFragment.categoryId = 5;

            if (isComplete)
                interviewRes = R.drawable.img_circle_skill_edu_full;
            else
                interviewRes = R.drawable.img_circle_skill_edu_empty;

            maxColor = getResources().getColor(R.color.carrier_education);
        } else if (option.equals("option_family")) {
            titleRes = R.string.family;
            QuestionsFragment.categoryId = 6;

            if (isComplete)
                interviewRes = R.drawable.img_circle_skill_family_full;
            else
                interviewRes = R.drawable.img_circle_skill_family_empty;

            maxColor = getResources().getColor(R.color.family);
        }

        // Loads the category whose id the branch above just stored in
        // QuestionsFragment.categoryId.
        Category category = InterviewDao.getCategoryById(getApplicationContext(), QuestionsFragment.categoryId);

        ArrayList<ArrayList<Answer>> arrayLists = new ArrayList<>();

        ArrayList<Answer> answers;

        // Walks questions from last to first, so arrayLists.get(0) holds the answers to the final
        // question; an unanswered question gives an empty list.
        for (int index = category.questions.size() - 1; index >= 0; index--) {
            Question question = category.questions.get(index);
            answers = UserDataDao.getAnswersForQuestion(getApplicationContext(), question.questionId);
            arrayLists.add(answers);
        }

        boolean initDots = true;

        // Regular category: the circle's maximum is the question count, and the stored flag
        // first_answer_<id> (e.g. first_answer_3 for tv) chooses the starting edge, true giving
        // LEFT, and is published as QuestionsFragment.initDotsTransactionOpen.
        if (QuestionsFragment.categoryId != CategoryType.HP.getId()) {
            mProgressView.setMaxValue(arrayLists.size());
            initDots = mAppSettings.getBool("first_answer_" + QuestionsFragment.categoryId);
            QuestionsFragment.initDotsTransactionOpen = initDots;

            FragmentNavigator.showQuestions(this);
            mAnimator.initDots(!initDots ? Side.RIGHT : Side.LEFT, category.questions, arrayLists);

        } else {

            // HP appends three single-answer lists to whatever the category returned; initDots
            // makes one dot per arrayLists entry and forces every HP dot to the answered state.
            arrayLists.add(new ArrayList<Answer>() {{ add(new Answer(-1, "ssdsd")); }});
            arrayLists.add(new ArrayList<Answer>() {{ add(new Answer(-1, "ssdsd")); }});
            arrayLists.add(new ArrayList<Answer>() {{ add(new Answer(-1, "ssdsd")); }});

            // Logged-in users get the dots on the left, others on the right.
            mAnimator.initDots(mAppSettings.isLoggedIn() ? Side.LEFT : Side.RIGHT, new ArrayList<Question>() {{
                    add(new Question() {{ variants.add(new Variant("qw")); }});
                    add(new Question() {{ variants.add(new Variant("qw")); }});
                    add(new Question() {{ variants.add(new Variant("qw")); }});
                }},
                    arrayLists
            );

            mProgressView.setMaxValue(3);

            // Logged in goes to the congratulation screen; logged out goes to the login question
            // only while mStateRestored is true, i.e. not after onSaveInstanceState.
            if (mAppSettings.isLoggedIn()) {
                FragmentNavigator.showCongratulation(this, false);
            } else if(mStateRestored) {
                FragmentNavigator.showLoginQuestion(this);
            }
        }

        mProgressView.setBackgroundColor(maxColor);

        setTitle(getString(titleRes));

        // Progress is computed from the same arrayLists used to build the dots.
        setInterviewProgress(interviewRes, category, arrayLists);
    }

    /**
     * Counts non-empty answer lists as the progress value and shows it as a percentage of
     * arrayLists.size(); e.g. 3 of 5 lists answered gives mProgressValue 3 and text
     * ProfileUtils.percent(3, 5). For HP the value is 3 when logged in, else 0.
     */
    private void setInterviewProgress(int interviewRes, Category category, ArrayList<ArrayList<Answer>> arrayLists) {
        aq().id(R.id.interview_img).image(interviewRes);

        mProgressValue = 0;

        if (QuestionsFragment.categoryId != CategoryType.HP.getId()) {
            for (ArrayList<Answer> ans : arrayLists) {
                if (ans.size() > 0) mProgressValue++;
            }
        } else {
            if (mAppSettings.isLoggedIn()) mProgressValue = 3;
        }

        mTextProgress.setText(String.valueOf(ProfileUtils.percent(mProgressValue, arrayLists.size())));

        mProgressView.setCurrentValue(mProgressValue, false);
    }

    public void updateCircularProgress(int newValue, boolean animate) {
        mProgressView.setCurrentValue(newValue, animate);
    }

    /**
     * Shows the full icon when from equals to. Compares the percentage of the stored progress with
     * that of from over to, and only when they differ animates the text between them and stores
     * from; e.g. stored 2, from 3, to 5 compares percent(2, 5) with percent(3, 5), and if they
     * differ the text moves and mProgressValue becomes 3.
     */
    public void updateProgress(boolean animate, int from, int to) {
        aq().id(R.id.interview_img).image(ProfileUtils.getInterviewIcon(QuestionsFragment.categoryId, from == to));

        LogUtil.d(QuestionsFragment.class, "From to progress: " + ProfileUtils.percent(getProgressValue(), to) + ", " + ProfileUtils.percent(from, to));

        if (ProfileUtils.percent(getProgressValue(), to) != ProfileUtils.percent(from, to)) {
            updateTextProgress(animate, ProfileUtils.percent(getProgressValue(), to), ProfileUtils.percent(from, to));
            setProgressValue(from);
            updateCircularProgress(from, animate);
        }
    }

    /**
     * Counts the percentage text from fromVal to toValue over 1000 ms at a steady rate, or sets
     * toValue at once when not animating.
     */
    private void updateTextProgress(boolean animate, int fromVal, int toValue) {
        if (animate) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(fromVal, toValue).setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    aq().id(R.id.profile_complete_title).text(String.valueOf(value));
                }
            });
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.start();
        } else {
            aq().id(R.id.profile_complete_title).text(String.valueOf(toValue));
        }
    }

    /**
     * Uses the same option strings as getCategoryIdByOption; no extra or an unknown value falls
     * back to AppTheme.
     */
    @Override
    protected int getCurrentTheme() {
        if (getIntent().hasExtra("user_option")) {
            String themeName = getIntent().getStringExtra("user_option");

            if (themeName.equals("option_you")) {
                return R.style.YouTheme;
            } else if (themeName.equals("option_hp")) {
                return R.style.HealthParentingTheme;
            } else if (themeName.equals("option_origin")) {
                return R.style.OriginTheme;
            } else if (themeName.equals("option_tv")) {
                return R.style.TvFilmMusicTheme;
            } else if (themeName.equals("option_activity")) {
                return R.style.ActivitySportTheme;
            } else if (themeName.equals("option_carrier")) {
                return R.style.CarrierEducationTheme;
            } else if (themeName.equals("option_family")) {
                return R.style.FamilyTheme;
            }
        }

        return R.style.AppTheme;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                LogUtil.d(GeniusFragment.class, "Home clicked...");

                // Before setup finishes the press is ignored but still reported as handled below,
                // so it is not passed on.
                if (mReadyToNavigate) {
                    doneInterview();
                }

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Returns the category id as the result code and flags ProfileFragment to rebuild its adapter.
     * overridePendingTransition comes right after finish() so the slide-down exit applies to this
     * close.
     */
    public void doneInterview() {
        ProfileFragment.shouldRecreateAdapter = true;

        setResult(QuestionsFragment.categoryId);
        finish();

        overridePendingTransition(0, R.anim.slide_down);
    }

    /**
     * Each move first clears any animation still attached to the innermost left dot.
     */
    public void moveLastDotLeft(boolean transform) {
        mAnimator.finishCurrentAnimation();
        mAnimator.moveTo(Side.LEFT, transform);
    }

    /**
     * Same as moveLastDotRight(false).
     */
    public void moveLastDotRight() {
        mAnimator.finishCurrentAnimation();
        mAnimator.moveTo(Side.RIGHT, false);
    }

    public void moveLastDotRight(boolean transform) {
        mAnimator.finishCurrentAnimation();
        mAnimator.moveTo(Side.RIGHT, transform);
    }

    /**
     * Back never falls through to the default handling; it only closes via doneInterview once
     * mReadyToNavigate is true.
     */
    @Override
    public void onBackPressed() {
        if (mReadyToNavigate) {
            doneInterview();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Edge of the dot row that a dot is anchored to.
     */
    public enum Side {
        LEFT,
        RIGHT,
    }

    /**
     * Keeps the dot views in two lists ordered from their edge inward, so getLast() on each is the
     * innermost dot. Each new dot is placed relative to the previous one by view id, so every dot
     * gets a unique id before it is added.
     */
    private class DotsManager {

        private RelativeLayout mContainer;

        private LinkedList<ImageView> mLeft = new LinkedList<>();

        private LinkedList<ImageView> mRight = new LinkedList<>();

        /**
         * Cross-fade time between the answered and skipped dot images.
         */
        public static final int DOT_TRANSITION_MILLIS = 700;

        public DotsManager(View view) {
            mContainer = (RelativeLayout) view;
        }

        /**
         * Id counter for API levels below 17, starting at 1.
         */
        private final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

        /**
         * Returns the current counter and advances it with compareAndSet, looping until no other
         * update intervened, so two callers cannot receive the same value in one pass of the
         * counter.
         */
        public int generateViewId() {
            int result, newValue;

            do {
                result = sNextGeneratedId.get();
                // Keep generated IDs within 24 bits.
                newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                LogUtil.d(ProfileFragment.class, "New id: " + result);
            } while (!sNextGeneratedId.compareAndSet(result, newValue));

            return result;
        }

        /**
         * View.generateViewId exists only from API 17, hence the local counter below that.
         */
        public void setId(View view) {
            if (Build.VERSION.SDK_INT < 17) {
                view.setId(generateViewId());
            } else {
                view.setId(View.generateViewId());
            }
        }

        /**
         * Rebuilds the row with all dots on one side, one per answer list. LEFT reads the lists
         * from last to first and RIGHT from first to last; since showInterview stored them
         * reversed, the row reads in question order from left to right either way.
         */
        public void initDots(Side leftRight, ArrayList<Question> questions, ArrayList<ArrayList<Answer>> arrayLists) {
            clearAll();

            int inset = getResources().getDimensionPixelSize(R.dimen.dot_left_right_padding);

            int questionsAnswered = 0;

            // Counted before the loop; with nothing answered, a RIGHT layout shows every dot as
            // answered.
            for (ArrayList<Answer> answer : arrayLists) if (answer.size() > 0) questionsAnswered++;

            ListIterator<ArrayList<Answer>> iterator = arrayLists.listIterator(leftRight.equals(Side.LEFT) ? arrayLists.size() : 0);

            while (leftRight.equals(Side.LEFT) ? iterator.hasPrevious() : iterator.hasNext()) {
                ImageView dot = new ImageView(mContainer.getContext());

                ArrayList<Answer> answers = leftRight.equals(Side.LEFT) ? iterator.previous() : iterator.next();

                // HP dots always show as answered; with no answers on the RIGHT side each dot gets
                // a list non-empty whenever questions is.
                if (QuestionsFragment.categoryId == CategoryType.HP.getId()) {
                    answers = new ArrayList<Answer>() {{ add(new Answer("qw")); }};
                } else if (questionsAnswered <= 0 && !leftRight.equals(Side.LEFT)) {
                    answers = new ArrayList<>();
                    for (int i = 0; i < questions.size(); i++) {
                        answers.add(new Answer("qwqw"));
                    }
                }

                // The Boolean tag records the dot's current look (true means the answered image is
                // layer 0) and is what the moves test before cross-fading.
                dot.setImageDrawable(getTransitionDrawable(answers.size() != 0));

                dot.setTag(answers.size() != 0);

                dot.setPadding(inset, 0, inset, 0);

                // Needs an id before addSide, since the next dot on this side is laid out relative
                // to it by id.
                setId(dot);

                // addSide reads the side's current last dot, so the dot joins mLeft or mRight only
                // after it is placed.
                addSide(leftRight, dot);

                if (leftRight.equals(Side.LEFT)) {
                    mLeft.add(dot);
                } else if (leftRight.equals(Side.RIGHT)) {
                    mRight.add(dot);
                }
            }
        }

        /**
         * The first dot on a side aligns to that edge of the container; each later one sits just
         * inward of the side's last dot, RIGHT_OF on the left and LEFT_OF on the right.
         */
        private void addSide(Side leftRight, ImageView dot) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            if (leftRight.equals(Side.LEFT)) {
                if (mLeft.size() == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    ImageView lastLeft = mLeft.getLast();
                    params.addRule(RelativeLayout.RIGHT_OF, lastLeft.getId());
                }
            } else if (leftRight.equals(Side.RIGHT)) {
                if (mRight.size() == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    ImageView lastRight = mRight.getLast();
                    params.addRule(RelativeLayout.LEFT_OF, lastRight.getId());
                }
            }

            dot.setLayoutParams(params);

            mContainer.addView(dot, params);

            LogUtil.d(InterviewActivity.class, "add dot");
        }

        /**
         * Empties both lists and removes every child of the container.
         */
        public void clearAll() {
            mLeft.clear();
            mRight.clear();
            mContainer.removeAllViews();
        }

        public int[] getContainerRules() {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
            int[] rules = params.getRules();

            // Never returns null: a null rules array becomes a one-element array.
            if (rules == null) rules = new int[1];

            return rules;
        }

        public int extremeCord(Side leftRight) {
            return 0;
        }

        /**
         * LEFT needs a dot on the right, or initDotsTransactionOpen mode, where the dot is taken
         * from mLeft at questionPosition; RIGHT needs a dot on the left. Otherwise the call does
         * nothing.
         */
        public void moveTo(Side side, boolean transaction) {
            if (side.equals(Side.LEFT)) {
                if (mRight.size() > 0 || QuestionsFragment.initDotsTransactionOpen) moveLeft(transaction);
            } else if (side.equals(Side.RIGHT)) {
                if (mLeft.size() > 0) moveRight(transaction);
            }
        }

        /**
         * Takes the innermost left dot, or in initDotsTransactionOpen mode the left dot at
         * questionPosition without removing it, and anchors it just left of the innermost right
         * dot or to the right edge. Only in normal mode does it change lists and slide; in both
         * modes the drawable swap is posted for 800 ms later.
         */
        private void moveRight(final boolean changeDot) {
            final ImageView firstLeft;

            firstLeft = QuestionsFragment.initDotsTransactionOpen ? mLeft.get(QuestionsFragment.questionPosition) : mLeft.removeLast();

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            int distance;

            // The target is the slot left of the innermost right dot; e.g. that dot at x 300 and
            // width 20 gives 280, so a dot whose left is 100 travels 180.
            if (mRight.size() > 0) {
                ImageView firstRight = mRight.getLast();
                params.addRule(RelativeLayout.LEFT_OF, firstRight.getId());
                int right = ((int) firstRight.getX() - firstRight.getWidth());
                distance = Math.abs(right - firstLeft.getLeft());
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // With no right dots the target is the container's inner right edge; e.g. width
                // 400, right padding 10 and dot right 60 give 330.
                distance = mContainer.getWidth() - mContainer.getPaddingRight() - firstLeft.getRight();
            }

            final ImageView finalLastRight;

            finalLastRight = firstLeft;

            // In initDotsTransactionOpen mode the dot stays in mLeft and is not slid, only
            // recoloured.
            if (!QuestionsFragment.initDotsTransactionOpen) mRight.add(firstLeft);

            LogUtil.d(InterviewActivity.class, "Interview init dot trans: " + QuestionsFragment.initDotsTransactionOpen);

            // changeDot true starts the cross-fade only on a dot showing skipped, false only on
            // one showing answered; commitTransitionAnimationLeft later swaps in a new drawable
            // and flips the tag under the same conditions.
            if (changeDot) {
                if(!(Boolean)finalLastRight.getTag()) {
                    ((TransitionDrawable) finalLastRight.getDrawable()).startTransition(DOT_TRANSITION_MILLIS);
                }
            } else {
                if((Boolean)finalLastRight.getTag()) {
                    ((TransitionDrawable) finalLastRight.getDrawable()).startTransition(DOT_TRANSITION_MILLIS);
                }
            }

            if (!QuestionsFragment.initDotsTransactionOpen) {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, distance, 0, 0);
                translateAnimation.setDuration(DOT_TRANSLATE_MILLIS);
                // setFillAfter holds the dot at its slid position until onAnimationEnd applies the
                // new layout params and clears the animation, so it does not snap back in between.
                translateAnimation.setFillAfter(true);
                translateAnimation.setInterpolator(new DecelerateInterpolator());

                translateAnimation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        firstLeft.setLayoutParams(params);
                        firstLeft.requestLayout();
                        firstLeft.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                firstLeft.startAnimation(translateAnimation);
            }

            // Posted 100 ms before the slide ends, independent of the animation listener.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commitTransitionAnimationLeft(finalLastRight, changeDot);
                }
            }, DOT_TRANSLATE_MILLIS - 100);
        }

        /**
         * Mirror of moveRight: takes the innermost right dot, or in initDotsTransactionOpen mode
         * the left dot at questionPosition, and anchors it right of the innermost left dot or to
         * the left edge. In normal mode the drawable swap runs in onAnimationEnd; the delayed post
         * is used only in the other mode.
         */
        private void moveLeft(final boolean changeDot) {
            LogUtil.d(IntroActivity.class, "Question position: " + QuestionsFragment.questionPosition);
            final ImageView firstRight = QuestionsFragment.initDotsTransactionOpen ? mLeft.get(QuestionsFragment.questionPosition) : mRight.removeLast();

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            int distance;

            if (mLeft.size() > 0) {
                ImageView lastLeft = mLeft.getLast();
                params.addRule(RelativeLayout.RIGHT_OF, lastLeft.getId());
                int left = (int) lastLeft.getX() + lastLeft.getWidth();
                // E.g. the innermost left dot at x 40 and width 20 gives 60, so a dot whose left
                // is 300 travels 240, negated below to move leftward.
                distance = Math.abs(left - firstRight.getLeft());
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // With no left dots the dot slides back by its whole left offset, to x 0 of the
                // container.
                distance = firstRight.getLeft();
            }

            // In initDotsTransactionOpen mode the dot is already in mLeft, so the lists stay
            // unchanged.
            if (!QuestionsFragment.initDotsTransactionOpen) mLeft.add(firstRight);

            if (changeDot) {
                if (!(Boolean) firstRight.getTag()) {
                    ((TransitionDrawable) firstRight.getDrawable()).startTransition(DOT_TRANSITION_MILLIS);
                }
            } else {
                if ((Boolean) firstRight.getTag()) {
                    ((TransitionDrawable) firstRight.getDrawable()).startTransition(DOT_TRANSITION_MILLIS);
                }
            }

            if (!QuestionsFragment.initDotsTransactionOpen) {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, -distance, 0, 0);
                translateAnimation.setDuration(DOT_TRANSLATE_MILLIS);
                translateAnimation.setFillAfter(true);
                translateAnimation.setInterpolator(new DecelerateInterpolator());

                translateAnimation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        firstRight.setLayoutParams(params);
                        firstRight.requestLayout();
                        firstRight.clearAnimation();
                        commitTransitionAnimationLeft(firstRight, changeDot);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                firstRight.startAnimation(translateAnimation);
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commitTransitionAnimationLeft(firstRight, changeDot);
                    }
                }, DOT_TRANSLATE_MILLIS - 100);
            }
        }

        /**
         * Finishes a dot whose cross-fade was started: replaces the TransitionDrawable with one
         * built for the new look and flips the tag, under the same changeDot and tag conditions as
         * the fade. E.g. changeDot true and tag false gives a drawable starting on the answered
         * image and tag true.
         */
        private void commitTransitionAnimationLeft(final ImageView firstRight, boolean changeDot) {
            if (changeDot) {
                if (!(Boolean) firstRight.getTag()) {
                    firstRight.setImageDrawable(getTransitionDrawable(!(Boolean) firstRight.getTag()));
                    firstRight.setTag(!(Boolean) firstRight.getTag() ? true : false);
                }
            } else {
                if ((Boolean) firstRight.getTag()) {
                    firstRight.setImageDrawable(getTransitionDrawable(!(Boolean) firstRight.getTag()));
                    firstRight.setTag(!(Boolean) firstRight.getTag() ? true : false);
                }
            }
        }

        public void moveLastGroupToLeft() {

        }

        /**
         * Attaches the platform fade-in animation to the view.
         */
        public void blink(View view) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
            view.setAnimation(animation);
        }

        /**
         * Two-layer cross-fade: layer 0 is the current look, the answered dot when checked and the
         * skipped one otherwise, and layer 1 the opposite, so startTransition fades to the other
         * state.
         */
        private TransitionDrawable getTransitionDrawable(boolean checked) {

            LogUtil.d(InterviewActivity.class, "Skipped: " + checked);

            Drawable[] drawables = new Drawable[2];

            drawables[0] = getResources().getDrawable(checked ? R.drawable.ic_skill_dot : R.drawable.ic_skill_dot_skiped);
            drawables[1] = getResources().getDrawable(!checked ? R.drawable.ic_skill_dot : R.drawable.ic_skill_dot_skiped);

            TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
            transitionDrawable.setCrossFadeEnabled(true);

            return transitionDrawable;
        }

        /**
         * Only the innermost left dot is checked and cleared.
         */
        public void finishCurrentAnimation() {
            if (mAnimator.mLeft.size() > 0) {
                if (mAnimator.mLeft.getLast().getAnimation() != null) mAnimator.mLeft.getLast().clearAnimation();
            }
        }
    }
}

/*
 * Shows up to three people linked to a chosen date and lets the user move that date by dragging on
 * two concentric rings. The date lives in the static sTodayCalendar, which the constructor resets
 * to now unless a gender toggle asked to keep it. That calendar and sCurrentNamePosition therefore
 * outlive any single fragment instance. findPersons loads the people for the stored gender, and
 * updateCurrentSelection clamps the position and renders that person. Touches on the rings go from
 * onTouch to onDialPressed, which turns angle changes into day or month steps; releasing the ring
 * reloads the people for the new date.
 */
package com.ralrimex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrimex.AnalyticsHelper;
import com.ralrimex.RalriMexApplication;
import com.ralrimex.GLRendering.FinderViewMode;
import com.ralrimex.GLRendering.ParticleBackgroundView;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.VectorMath.Vector2;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.PaintType;
import com.ralrimex.components.Person;
import com.ralrimex.db.DataSource;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.PromoteHelper;
import com.ralrimex.utils.ShareHelper;
import com.ralrimex.utils.TextUtils;
import com.ralrimex.utils.ThemeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TodayFragment extends MenuFragment implements View.OnClickListener, View.OnTouchListener {
    public static final String TAG = "today_fragment";
    /**
     * Index of the person shown, kept static so it carries across instances.
     * updateCurrentSelection keeps it in 0..2 and below mPersons.size(), and sets it to 0 when the
     * list is empty.
     */
    public static int sCurrentNamePosition = 0;
    private ArrayList<Person> mPersons = new ArrayList<>();
    /**
     * onGenderClicked clears this so that the next constructor call keeps sTodayCalendar instead
     * of resetting it to now. That constructor call then sets it back to true, so the date is kept
     * only once.
     */
    private static boolean sResetCalendar = true;
    /**
     * Date whose people are shown. It is returned by getCalendar and changed in place by the ring
     * gestures.
     */
    private static Calendar sTodayCalendar;
    private ImageView _outerRingView;
    private ImageView _innerRingView;
    private ImageView _mainButton;
    private FrameLayout _dayMonthIndicator;
    private TextView _dayMonthIndicatorText;
    /**
     * Ring grabbed by the current gesture; None means no drag is in progress. The choice is fixed
     * from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private Ring _ringHeld = Ring.None;
    /**
     * Angle in radians, from getWheelAngle, of the last processed touch; each move event computes
     * its delta against it.
     */
    private float _prevWheelAngle;
    private float _dayOffsetAccumilator; // keeps the fractional part of the day offset between moves
    private float _monthOffsetAccumilator; // keeps the fractional part of the month offset between moves
    /**
     * Taken from the root activity in onViewCreated and may stay null, so each use checks it
     * first.
     */
    private ParticleBackgroundView _particleBackgroundView;

    enum Ring {None, Inner, Outer};

    public TodayFragment() {
        mAnalyticsScreen = AnalyticsEvent.TODAY_SCREEN;
        mTitleId = R.string.born_this_day;
        // Any construction while the flag is false skips the reset once and re-arms it, so only
        // the instance built right after a gender toggle inherits the previous date.
        if (sResetCalendar) {
            sTodayCalendar = Calendar.getInstance();
        } else {
            sResetCalendar = true;
        }
        RootActivity.mPressedMenuId = R.id.today_btn;
    }

    @Override
    protected void init() {
        mSettings.layoutId = R.layout.f_today;
        mSettings.hasOptionMenu = true;

        // Clicks on these ids are routed to onClick below.
        mSettings.setClickIdsFor(this,
                R.id.share_btn,
                R.id.gender_btn,
                R.id.main_gender_circle,
                R.id.favorite_btn,
                R.id.current_date);

        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf",
                R.id.title_month,
                R.id.title_day,
                R.id.name_description);

        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf",
                R.id.current_date,
                R.id.tap_change_date_title);

        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Medium.otf",
                R.id.found_name,
                R.id.name_meaning);

        // The three arrays are parallel: the view at each index is themed from the attribute and
        // paint type at the same index, so they must keep equal length and matching order.
        mSettings.buildTheme(
                new int[]{R.id.main_gender_circle,
                        R.id.gender_btn,
                        R.id.share_btn,
                        R.id.favorite_btn,
                        R.id.current_date,
                        R.id.tap_change_date_title,
                        R.id.home},

                new int[]{R.attr.gender_circle,
                        R.attr.genius_gender,
                        R.attr.today_share,
                        R.attr.add_favorite_genius,
                        R.attr.theme_color,
                        R.attr.theme_color,
                        R.attr.navigation_face_logo},

                new PaintType[]{PaintType.SRC,
                        PaintType.SRC,
                        PaintType.SRC,
                        PaintType.BUTTON,
                        PaintType.TEXT_COLOR,
                        PaintType.TEXT_COLOR,
                        PaintType.HOME});
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    public static TodayFragment newInstance() {
        TodayFragment todayFragment = new TodayFragment();
        return todayFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arrow hint stays until a ring has been grabbed once; onDialPressed stores
        // today_arrow as true on the first valid ACTION_DOWN.
        boolean hasPressedArrow = mAppSettings.getBool("today_arrow", false);
        if (!hasPressedArrow) {
            mSettings.aq().id(R.id.arrows_hint).visible();
        }

        if(RalriMexApplication.DEFAULT_MODE) {
            mSettings.aq().id(R.id.main_gender_circle).animate(R.anim.pulse_gender);
        }

        // People are loaded before the notification check below, so that search scans the fresh
        // list.
        initTodayNames(view.getContext());

        // When the activity was opened by the daily notification action, select the first person
        // flagged notification == 1, or 0 if none is flagged. Clearing the action afterwards stops
        // a later view creation from repeating this.
        if (getActivity() != null &&
                getActivity().getIntent() != null &&
                getActivity().getIntent().getAction() != null &&
                getActivity().getIntent().getAction().equals("com.ralrimex.notification.daily")) {
            sCurrentNamePosition = 0;
            if (mPersons.size() > 0) {
                for (int i = 0; i < mPersons.size(); i++) {
                    if (mPersons.get(i).notification == 1) {
                        sCurrentNamePosition = i;
                        break;
                    }
                }
            }
            updateCurrentSelection(true);

            getActivity().getIntent().setAction(null);
        }

        // These views supply the dial geometry for onDialPressed. The indicator is raised above
        // the rings and shown only while a ring is held.
        _outerRingView = (ImageView) view.findViewById(R.id.big_gray_circle);
        _innerRingView = (ImageView) view.findViewById(R.id.main_gray_circle);
        _mainButton = (ImageView) view.findViewById(R.id.main_gender_circle);
        _dayMonthIndicator = (FrameLayout) view.findViewById(R.id.day_month_indicator);
        _dayMonthIndicatorText = (TextView) view.findViewById(R.id.day_month_indicator_date);
        _dayMonthIndicator.bringToFront();
        _dayMonthIndicator.setVisibility(View.INVISIBLE);

        _outerRingView.setOnTouchListener(this);
        _innerRingView.setOnTouchListener(this);
        _mainButton.setOnTouchListener(this);

        // save visit time
        mAppSettings.putInt("today_visited_time", (int)(System.currentTimeMillis() / 1000));
        // Hides the notification marker and switches the shared particle background to Daily mode.
        if (getRootActivity() != null) {
            getRootActivity().todayNotificationVisibility(View.INVISIBLE);
            getRootActivity().setParticleModeBackgroundMode(FinderViewMode.Daily);
            _particleBackgroundView = getRootActivity().getBackgroundView();
        }
    }

    @Override
    protected boolean shouldDisableParticleBackground()
    {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the navigation panel if it is hidden and turns the particle background back on
        // each time the screen resumes.
        if (!getRootActivity().isNavigationVisible()){
            getRootActivity().showNavigationPanel(false);
        }
        getRootActivity().enableParticleBackground();
    }

    /**
     * Reloads the people for sTodayCalendar and redraws the kept position. It runs on view
     * creation, on a gender change and when a ring is released.
     */
    public void initTodayNames(Context context) {
        findPersons(context, sTodayCalendar);
        updateCurrentSelection(true);
    }

    /**
     * Replaces the list in place with the people for the given date, filtered by the stored gender
     * (true when it equals Male). The stored gender must be non-null for equals to be called.
     */
    private void findPersons(Context context, Calendar calendar) {
        mPersons.clear();
        mPersons.addAll(DataSource.personsList(context, calendar, mAppSettings.getString("gender").equals("Male")));
    }

    @Override
    protected void onHomeClicked() {
        showTutorial();
    }

    private void showTutorial() {
        FragmentNavigator.Dialog.showTodayTutorial(getChildFragmentManager());
    }

    @Override
    protected void initActionBar(ActionBar actionBar) {
        super.initActionBar(actionBar);
        actionBar.setHomeAsUpIndicator(ThemeHelper.genderNavigationIcon(mAppSettings));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Each branch casts the host to RootActivity, and nothing runs once the fragment is detached.
     */
    @Override
    public void onClick(View v) {
        if(getActivity() != null) {
            switch (v.getId()) {
                case R.id.main_gender_circle:
                    onNameClicked((RootActivity) getActivity());
                    break;
                case R.id.gender_btn:
                    onGenderClicked((RootActivity) getActivity());
                    break;
                case R.id.favorite_btn:
                    onFavoriteClicked((RootActivity) getActivity());
                    break;
                case R.id.share_btn:
                    onShareClicked((RootActivity) getActivity());
                    break;
                case R.id.current_date:
                    onDatePickerClicked((RootActivity) getActivity());
                    break;
                default: {
                    break;
                }
            }
        }
    }

    private void onDatePickerClicked(RootActivity activity) {
        FileUtils.play(activity, FileUtils.Sounds.SCROLLER);
        FragmentNavigator.Dialog.showDatePicker(this);
        AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.DATE_TAPPED);
    }

    /**
     * With invalidate true the current pick is only redrawn; with false it advances, wrapping back
     * to 0 after the last pick of the date (at most the third). An empty list shows the not-found
     * texts, disables the favourite button and hides the meaning.
     */
    private void updateCurrentSelection(boolean invalidate) {
        // The date text is refreshed first, so it updates even when no people are found.
        updateDateText();
        if (!invalidate) {
            sCurrentNamePosition++;
        }
        // Example: with two people at position 1, an advance gives 2, which is >= size, so it
        // wraps to 0. With five people it still wraps after index 2, because the switch only has
        // selection_1 to selection_3.
        if(sCurrentNamePosition > 2 || sCurrentNamePosition >= mPersons.size()) {
            sCurrentNamePosition = 0;
        }
        switch (sCurrentNamePosition) {
            case 0: {
                mSettings.aq().id(R.id.selection_1).checked(true);
                break;
            }
            case 1: {
                mSettings.aq().id(R.id.selection_2).checked(true);
                break;
            }
            case 2: {
                mSettings.aq().id(R.id.selection_3).checked(true);
                break;
            }
        }
        animateSelection();
        String description;
        String name;
        String meaning;
        boolean checked = false;

        if (mPersons.size() > 0) {
            Person person = mPersons.get(sCurrentNamePosition);
            description = person.description;
            name = person.name;
            // The meaning is the full name with each occurrence of the name plus a space removed.
            // For example, fullName "Anna Maria Smith" with name "Anna" yields "Maria Smith";
            // replaceAll reads the name as a regular expression.
            meaning = person.fullName.replaceAll(person.name + " ", "");
            // The favourite state is looked up by name and an M/F code. If no baby-name row
            // matches, the checkbox is shown unchecked.
            BabyNameGroup babyName = DataSource.findBabyName(person.name,
                    person.gender ? "M" : "F");
            if (babyName != null){
                checked = DataSource.isFavorite(babyName.id);
            }
            mSettings.aq().id(R.id.name_indicator).visible();
            mSettings.aq().id(R.id.favorite_btn).enabled(true);
            mSettings.aq().id(R.id.name_meaning).visible();
        } else {
            description = getString(R.string.not_fount);
            name = getString(R.string.not_fount);
            meaning = "";
            mSettings.aq().id(R.id.name_indicator).invisible();
            mSettings.aq().id(R.id.favorite_btn).enabled(false);
            mSettings.aq().id(R.id.name_meaning).gone();
        }
        
        mSettings.aq().id(R.id.name_description).text(description);
        mSettings.aq().id(R.id.found_name).text(name);
        mSettings.aq().id(R.id.name_meaning).text(meaning);
        mSettings.aq().id(R.id.favorite_btn).getCheckBox().setChecked(checked);
    }

    private void updateDateText() {
        mSettings.aq().id(R.id.current_date).text(TextUtils.getTodayDate(sTodayCalendar));
    }

    /**
     * Replays the fade-in on the three texts and the scale animations on both rings. It runs on
     * every selection update, including reloads.
     */
    public void animateSelection() {
        mSettings.aq().id(R.id.found_name).animate(R.anim.fade_in_long);
        mSettings.aq().id(R.id.name_meaning).animate(R.anim.fade_in_long);
        mSettings.aq().id(R.id.name_description).animate(R.anim.fade_in_long);
        mSettings.aq().id(R.id.main_gray_circle).animate(R.anim.scale_main_gray);
        mSettings.aq().id(R.id.big_gray_circle).animate(R.anim.scale_big_gray);
    }

    /**
     * Reads the checkbox after the click has toggled it and stores that state for the current
     * person through DataSource.favorite. It needs a non-empty list; updateCurrentSelection
     * disables the button when the list is empty.
     */
    private void onFavoriteClicked(RootActivity activity) {
        LogUtil.d(TodayFragment.class, "add favorite");
        Person person = mPersons.get(sCurrentNamePosition);
        boolean isChecked = mSettings.aq().id(R.id.favorite_btn).getCheckBox().isChecked();

        if (isChecked) {
            FileUtils.play(getActivity(), FileUtils.Sounds.EFFECT);

            // The explanatory dialog appears only on the first add ever, after which the flag is
            // stored.
            if (!mAppSettings.getBool("add_favorite_dialog", false)) {
                DialogHelper.showOkDialog(activity, R.string.alert, R.string.added_to_favorite_names, person.name);
                activity.mAppSettings.putBool("add_favorite_dialog", true);
            }

            // Each add bumps the rate counter before PromoteHelper decides whether to prompt.
            PromoteHelper.incrementCounter(mAppSettings, "rate_add_favorite");
            PromoteHelper.showRateUs(activity);
        }

        DataSource.favorite(
                activity.getApplicationContext(),
                person.name,
                person.gender,
                isChecked
        );
    }

    /**
     * Advances to the next person, wrapping as in updateCurrentSelection, and gives the particle
     * background a spin.
     */
    private void onNameClicked(RootActivity activity) {
        LogUtil.d(TodayFragment.class, "Name clicked");

        updateCurrentSelection(false);
        if (_particleBackgroundView != null) {
            _particleBackgroundView.applyParticleSpinImpulse();
        }
    }

    private void onGenderClicked(RootActivity activity) {
        LogUtil.d(TodayFragment.class, "Gender clicked");
        // Cleared before the activity is notified, so any TodayFragment constructed afterwards
        // keeps sTodayCalendar.
        sResetCalendar = false;
        activity.onGenderChangeClicked(getFragmentTag());
        AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.TOGGLE_GENDER_TODAY);
        // The gender is read after the activity call, so the theme follows the value stored by
        // then; Male is used when none is set.
        int themeId = mAppSettings.getString("gender", "Male").equals("Male") ?
                R.style.MaleTheme : R.style.FemaleTheme;

        mSettings.applyTheme(themeId, activity);
        initTodayNames(activity.getApplicationContext());
    }
    
    private void onShareClicked(RootActivity activity) {
        LogUtil.d(TodayFragment.class, "Share clicked");
        // With no people, an alert is shown instead of sharing.
        if(mPersons.size() > 0) {
            ShareHelper.share(activity, ShareHelper.getShareResourceForToday(activity.getApplicationContext(), mPersons.get(sCurrentNamePosition)));
        } else  {
            DialogHelper.showOkDialog(activity, R.string.alert, R.string.nothing_to_share);
        }
    }

    public static Calendar getCalendar() {
        return sTodayCalendar;
    }

    /**
     * Down and move events drive the dial; up and cancel events end the drag. Returning false
     * leaves the event to the view's own touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // An analytics event is sent for every down and move event, not once per drag.
                AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.CIRCLE_PRESSED);
                result = onDialPressed(v, event);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                result = datePickerActionUp();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Ends a drag only if a ring was held: it hides the indicator, reloads the people for the date
     * the drag produced and spins the background. Otherwise it returns false.
     */
    private boolean datePickerActionUp() {
        boolean released = false;
        if (_ringHeld != Ring.None) {
            _ringHeld = Ring.None;
            _dayMonthIndicator.setVisibility(View.INVISIBLE);
            initTodayNames(getActivity());
            if (_particleBackgroundView != null) {
                _particleBackgroundView.applyParticleSpinImpulse();
            }
            released = true;
        }
        return released;
    }


    /**
     * Angle of a point around the dial centre, in radians within [-pi, pi]. The arguments go in as
     * (X, Y) and the result is negated, so (0, 1), straight below the centre in screen
     * coordinates, gives 0, and (1, 0), to the right, gives -pi/2.
     */
    float getWheelAngle(Vector2 pos) {
        return (float) -Math.atan2(pos.X, pos.Y);
    }

    /**
     * Returns true when the event was applied to the held ring. Only a down can grab a ring, and
     * only while none is held; moves with no held ring are ignored.
     */
    boolean onDialPressed(View v, MotionEvent event) {
        boolean processed = false;
        if(_ringHeld != Ring.None && event.getAction() == MotionEvent.ACTION_DOWN) {
            // already held so don't grab a new one
        } else if (_ringHeld == Ring.None && event.getAction() == MotionEvent.ACTION_MOVE) {
            // ring isn't held and we don't want to get it now
        } else {
            // Any of the three views can receive the touch, so its view offset is added to get
            // parent coordinates. The result is then made relative to the outer ring's centre.
            Vector2 touchPos = new Vector2(event.getX() + v.getX(), event.getY() + v.getY());
            Vector2 centre = new Vector2(_outerRingView.getX() + _outerRingView.getWidth() / 2, _outerRingView.getY() + _outerRingView.getHeight() / 2);
            Vector2 localPos = touchPos.minus(centre);

            // Radii are half the view widths. Example: widths 400 and 600 give radii 200 and 300
            // and a ring width of 100. A down between 100 and 200 from the centre grabs Inner, one
            // above 200 up to 300 grabs Outer, and anything else returns false.
            float innerRadius = _innerRingView.getWidth()/2;
            float outerRadius = _outerRingView.getWidth()/2;
            float ringWidth = outerRadius - innerRadius;
            float posRadius = localPos.Length();

            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if(posRadius < (innerRadius - ringWidth)) {
                    // too inside to be interesting
                    return false;
                } else if(posRadius > outerRadius) {
                    // too outside to be interesting
                    return false;
                } else {
                    _ringHeld = posRadius > innerRadius ? Ring.Outer : Ring.Inner; // only allow on one ring per session
                    // The grab angle seeds _prevWheelAngle, so the delta computed for this same
                    // down event is zero.
                    _prevWheelAngle = getWheelAngle(localPos);
                    _dayMonthIndicator.setVisibility(View.VISIBLE);
                    // The first grab dismisses the arrow hint for good.
                    mAppSettings.putBool("today_arrow", true);
                    mSettings.aq().id(R.id.arrows_hint).invisible();
                }
            }

            // place the indicator in the middle of the held ring, on the side opposite the touch
            updateDayMonthIndicatorText();
            // localPos is scaled to the held ring's mid radius and subtracted from the centre,
            // which puts the icon opposite the finger. In the example above, the mid radius is 250
            // for Outer and 150 for Inner.
            Vector2 iconPos = centre.minus(localPos.times((_ringHeld == Ring.Inner ? (innerRadius - ringWidth / 2.0f) : (outerRadius - ringWidth / 2.0f))/localPos.Length()));
            _dayMonthIndicator.setX(iconPos.X - _dayMonthIndicator.getWidth() / 2);
            _dayMonthIndicator.setY(iconPos.Y - _dayMonthIndicator.getHeight() / 2);

            float wheelAngle = getWheelAngle(localPos);
            // The delta is wrapped into [-pi, pi] so that crossing the atan2 seam does not count
            // as a full turn. For example, moving from 3.0 to -3.0 rad gives a raw delta of -6.0,
            // which becomes about 0.283.
            float wheelDelta = wheelAngle - _prevWheelAngle;
            if (wheelDelta < -Math.PI) {
                wheelDelta += 2 * Math.PI;
            }
            if (wheelDelta > Math.PI) {
                wheelDelta -= 2 * Math.PI;
            }
            _prevWheelAngle = wheelAngle;
            updateDateFromWheelDelta(wheelDelta);
            processed = true;
        }
        return processed;
    }

    /**
     * The inner ring shows the short month name and the outer ring the day of month, both read
     * from sTodayCalendar at call time.
     */
    private void updateDayMonthIndicatorText() {
        if (_ringHeld == Ring.Inner) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.UK); // get the month as a string
            _dayMonthIndicatorText.setText(sdf.format(sTodayCalendar.getTime()));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("d", Locale.UK); // get the day
            _dayMonthIndicatorText.setText(sdf.format(sTodayCalendar.getTime()));
        }
    }

    /**
     * One full turn is 31 days on the outer ring or 12 months on the inner ring. Rounding takes
     * whole steps and leaves the remainder in the accumulator, which is never reset, so it carries
     * into later drags. Example: 0.1 rad on the outer ring adds about 0.49, which rounds to 0 and
     * is kept. A further 0.1 rad brings it to about 0.99, giving one day with about -0.01 left.
     */
    private void updateDateFromWheelDelta(float deltaAngle) {
        if (_ringHeld == Ring.Outer) {
            _dayOffsetAccumilator += 31.0f*deltaAngle/Math.PI/2.0f;
            int dayOffset = Math.round(_dayOffsetAccumilator);
            _dayOffsetAccumilator -= dayOffset;
            if(dayOffset != 0) {
                // Calendar.add carries into larger fields, so adding 1 day to 31 January gives 1
                // February.
                sTodayCalendar.add(Calendar.DAY_OF_MONTH, dayOffset);
                updateDayMonthIndicatorText();
                updateDateText();
                // The sound and text updates happen only when a whole step was taken.
                FileUtils.play(getActivity(), FileUtils.Sounds.SCROLLER);
            }
        } else {
            _monthOffsetAccumilator += 12.0f*deltaAngle/Math.PI/2.0f;
            int monthOffset = Math.round(_monthOffsetAccumilator);
            _monthOffsetAccumilator -= monthOffset;
            if(monthOffset != 0)
            {
                // Adding months pins the day to the new month's end when needed; for example, 31
                // January plus one month gives 28 or 29 February.
                sTodayCalendar.add(Calendar.MONTH, monthOffset);
                updateDayMonthIndicatorText();
                updateDateText();
                FileUtils.play(getActivity(), FileUtils.Sounds.SCROLLER);
            }
        }
    }

}

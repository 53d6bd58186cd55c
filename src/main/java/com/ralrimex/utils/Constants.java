/*
 * Holds shared constant values as public static final fields and has no methods of its own. Most
 * fields are String values, many of them names for stored settings and flags. Four are ints:
 * COUNT_NAMES and the three request codes. In the code shown, DialogHelper.getThemeColor reads the
 * GENDER entry from the app's private SharedPreferences, uses MALE as the default, and picks the
 * theme color by comparing the result with MALE. Where a value serves as a storage key, as GENDER
 * does, changing the string means entries saved under the old string are no longer found.
 */
package com.ralrimex.utils;

/**
 * This is used to define the constants
 */
public class Constants {

	public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
    public static final String TRACKING_ID = "YOUR_TRACKING_ID";

    public static final int COUNT_NAMES = 47138;
    /**
     * getThemeColor treats only an exact match of MALE as male. A stored UNKNOWN or FEMALE, or any
     * other string, produces the female color.
     */
    public static final String UNKNOWN = "Unknown";
    public static final String MALE = "Male";
    public static final String FEMALE = "Female";
    public static final String INTERNATIONAL = "International";
    public static final String PROFILE_PHOTO = "profile.jpg";
    /**
     * Each DEFAULT_SETTINGS_ key has a different string from its matching SETTINGS_ key (for
     * example default_theme versus theme), so the two sets never address the same stored entry.
     */
    public static final String DEFAULT_SETTINGS_THEME = "default_theme";
    public static final String DEFAULT_SETTINGS_GENDER = "default_baby_gender";
    public static final String DEFAULT_SETTINGS_DUE_DATE = "default_due_date";
    public static final String DEFAULT_SETTINGS_NOTIFICATIONS = "default_notifications";
    public static final String PROFILE_BUFFER_PHOTO = "profile_temp.jpg";
    public static final String DEFAULT_PROFILE_PHOTO = "default_profile.jpg";
    public static final String PROFILE_CROPPED_BUFFER_PHOTO = "profile_temp_test.jpg";
    public static final String DEFAULT_SETTINGS_SPELLINGS = "default_spellings";
    public static final String DEFAULT_SETTINGS_SOUND_ON = "default_sound_on";
    public static final String SHARE_MSG = "share_msg";
    /**
     * This value ends in an underscore, as INTERVIEW_FIRST_ANSWER's does, while most keys here do
     * not, so it reads as the start of a longer key rather than a complete one.
     */
    public static final String FIRST_START = "first_start_";
    public static final String SETTINGS_THEME = "theme";
    public static final String SETTINGS_GENDER = "baby_gender";
    public static final String SETTINGS_DUE_DATE = "due_date";
    public static final String SETTINGS_SPELLINGS = "spellings";
    public static final String SETTINGS_SOUND_ON = "sound_on";
    public static final String SETTINGS_NOTIFICATIONS = "notifications";
    public static final String SETTINGS_TMP_DUE_DATE = "tmp_due_date";
    public static final String OPTION = "user_option";
    /**
     * getThemeColor reads the stored gender under this key. When no entry exists, it falls back to
     * MALE.
     */
    public static final String GENDER = "gender";

    public static final String PROFILE_VISITED = "profile_visited";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String DEFAULT_FIRST_NAME = "default_first_name";
    public static final String DEFAULT_LAST_NAME = "default_last_name";
    public static final String COUNTRY = "country";
    public static final String DEFAULT_COUNTRY = "default_country";
    public static final String MAIL_TO = "male_to";
    public static final String USER_DATABASE_TIMESTAMP = "user_database_timestamp";
    public static final String USER_DATABASE_RESTORED = "user_database_restired";

    public static final String APP_SHARE_COUNTER = "share_counter";

	public static final String VOTE_NAME = "vote_name";
	public static final String NAME_VOTES = "name_votes";

    public static final String READY_FOR_VISIT = "ready_visit";
    public static final String LOGGED_IN = "logged_in";

    public static final String PARSE_USER_ID = "parse_user_id";
    public static final String PARSE_USER_NAME = "parse_user_name";
    public static final String PARSE_EMAIL = "parse_email";
    public static final String CREATED_TIME = "created_time";
    public static final String PARSE_AUTH_TYPE = "parse_auth_type";

    public static final String UPDATE_PROFILE_SEARCH_SPINS_COUNTER = "update_profile_spins";

    public static final String INTERVIEW_FIRST_ANSWER ="first_answer_";
    public static final String COUNT_OF_QUESTIONS ="count_questions";
    /**
     * The three request codes 100, 101 and 102 are distinct, so a handler that compares an
     * incoming code against them matches at most one.
     */
    public static final int TAKE_PICKTURE_REQUEST_CODE = 100;
    public static final int PICK_PICKTURE_REQUEST_CODE = 101;
    public static final int START_INTERVIEW_REQUEST_CODE = 102;
    public static final String COUNT_COMPLETE_QUESTIONS = "count_complete_questions";
    public static final String BROWSE_USE_ALPHABET = "use_alphabet";
	/**
	 * M and F hold single letters, which differ from the MALE and FEMALE strings. An equality
	 * check against MALE therefore never matches "M".
	 */
	public final static String M = "M";
	public final static String F = "F";
	public static final String PROFILE_TUTORIAL = "profile_tutorial_fragment";
	public static final String FAVORITES_TUTORIAL = "favorites_tutorial_fragment";
	public static final String GENIUS_TUTORIAL = "genius_tutorial_fragment";
	public static final String TODAY_TUTORIAL = "today_tutorial_fragment";

    public static final String APP_TELL_FRIEND = "app_tell_friend";
    public static final String ADD_FAVORITES_COUNTER = "favorites_count_free";
    public static final String DO_GENIUS_SPINS_COUNTER = "genius_spins_count_free";
	public static final String SECOND_VISIT = "second_visit";

	public static final String APP_RATE_ADD_FAVORITE_COUNTER = "rate_add_favorite";
	public static final String APP_RATE_LAST_TIME = "rate_last_time";
	public static final String APP_SHARE_LAST_TIME = "share_last_time";
	public static final String APP_RATED = "app_rated";


    // Interview status
    public static final String INTERVIEW_ICON_COMPLETE = "interview_icon";

	public static final String COUNTRY_ISO = "country_iso";
	public static final String LOCAL_PRICE = "local_price";
	public static final String PROGRESS = "progress";

	public static final String OPTION_YOU = "option_you";
	public static final String OPTION_HP = "option_hp";
	public static final String OPTION_FAMILY = "option_family";
	public static final String OPTION_TV = "option_tv";
	public static final String OPTION_ACTIVITY = "option_activity";
	public static final String OPTION_ORIGIN = "option_origin";
	public static final String OPTION_CARRIER = "option_carrier";

	public static final String ADD_FAVORITE_DIALOG = "add_favorite_dialog";

	public static final String MAIN_LIKE_DISLIKE_SELECTED = "main_like_dislike";


    public static final String TODAY_ARROW = "today_arrow";

    public static final String TODAY_VISITED_TIME = "today_visited_time";
    /**
     * The three TIMER_STATE_ values below are distinct strings, so an equals check separates
     * running, finished and default without overlap.
     */
    public static final String PROFILE_TIMER_STATE = "timer_state";
    public static final String TIMER_STATE_RUNNING = "timer_running";
    public static final String TIMER_STATE_FINISHED = "timer_finished";
    public static final String TIMER_STATE_DEFAULT = "timer_default";
    public static final String GENIUS_BUTTON_PARAMS = "genius_button_params";

    public static final String MAX_WIDTH = "layout_max_width";
    public static final String PURCHASE_STATE = "purchase_state";
    public static final String PURCHASE_LAST_NOTIFIED = "purchase_notified_seconds";
    public static final String LANDING_REMINDER_SET = "landing_reminder_set";
    public static final String COMPLETE_TUTORIAL = "complete_tutorial";
    public static final String NEED_TO_SHOW_LANDING = "need_to_show_landing";
    public static final String SEARCH_AGAIN = "search_again";
    public static final String IS_SEARCH_IN_PROGRESS = "is_search_in_progress";
}

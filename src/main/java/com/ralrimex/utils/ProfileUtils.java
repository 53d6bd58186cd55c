/*
 * Static helpers for the profile screens. They map an interview category id to its header drawable
 * and colour, count how much of the interview is answered, build the photo chooser labels and
 * derive a repeatable pseudo-random percentage per name. Only calcProfileProgress touches stored
 * data: it reads the login flag from shared preferences, then asks InterviewDao and UserDataDao
 * about each of the seven categories. The class has no fields, so calls share no state.
 */
package com.ralrimex.utils;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

import com.ralrimex.R;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.Category;
import com.ralrimex.components.CategoryType;
import com.ralrimex.components.Question;
import com.ralrimex.db.InterviewDao;
import com.ralrimex.db.UserDataDao;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Random;

public final class ProfileUtils {

    /**
     * Integer division rounds down, and a zero max returns 0 instead of throwing
     * ArithmeticException; for example percent(7, 9) is 700 / 9 = 77.
     */
    public static int percent(int value, int max) {
        return max == 0 ? 0 : value * 100 / max;
    }

    /**
     * Header icon of interview categories 1 to 7, as in InterviewActivity.showInterview.
     */
    @DrawableRes
    public static int getInterviewIcon(int categoryId, boolean complete) {
        // Every id other than 1 to 6, including 0 or a negative one, falls to the default
        // health-and-parenting icon.
        switch (categoryId) {
            case 1:
                return complete ? R.drawable.img_circle_skill_you_full : R.drawable.img_circle_skill_you_empty;
            case 2:
                return complete ? R.drawable.img_circle_skill_origin_full : R.drawable.img_circle_skill_origin_empty;
            case 3:
                return complete ? R.drawable.img_circle_skill_tv_full : R.drawable.img_circle_skill_tv_empty;
            case 4:
                return complete ? R.drawable.img_circle_skill_sport_full : R.drawable.img_circle_skill_sport_empty;
            case 5:
                return complete ? R.drawable.img_circle_skill_edu_full : R.drawable.img_circle_skill_edu_empty;
            case 6:
                return complete ? R.drawable.img_circle_skill_family_full : R.drawable.img_circle_skill_family_empty;
            default:
                return complete ? R.drawable.img_circle_skill_h_p_full : R.drawable.img_circle_skill_h_p_empty;
        }
    }

    @ColorInt
    public static int getInterviewColor(Context context, int categoryId) {
        int colorRes;
        // Same mapping as getInterviewIcon, so any id outside 1 to 6 gets the health-and-parenting
        // colour.
        switch (categoryId) {
            case 1:
                colorRes = R.color.you;
                break;
            case 2:
                colorRes = R.color.origin_location;
                break;
            case 3:
                colorRes = R.color.tv_music;
                break;
            case 4:
                colorRes = R.color.activities_sport;
                break;
            case 5:
                colorRes = R.color.carrier_education;
                break;
            case 6:
                colorRes = R.color.family;
                break;
            default:
                colorRes = R.color.health_parenting;
        }
        // Resolves the resource id to the packed ARGB int that the @ColorInt annotation promises
        // to callers.
        return context.getResources().getColor(colorRes);
    }

    /**
     * (completed, total) questions of categories 1 to 7, counted as ProfileFragment.UserOptionsAdapter
     * does: Health & Parenting has three marks, two done, or three when logged in.
     */
    public static Map.Entry<Integer, Integer> calcProfileProgress(Context context) {
        // The flag lives in the preferences file named after the app name string, and a missing
        // flag counts as logged out.
        boolean loggedIn = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .getBoolean("logged_in", false);
        int complete = 0;
        int total = 0;
        // Runs ids 1 through 7 and reads category.questions with no null check, so each of those
        // ids must resolve to a category.
        for (int i = 1; i < 8; i++) {
            Category category = InterviewDao.getCategoryById(context, i);
            total += category.questions.size();
            // The HP category's own questions count toward total but never toward complete; for
            // example, 4 HP questions add 7 to total and 2 to complete, or 3 when logged in.
            if (i == CategoryType.HP.getId()) {
                total += 3;
                complete += loggedIn ? 3 : 2;
            } else {
                for (Question question : category.questions) {
                    // A question counts once it has at least one stored answer, however many it
                    // has.
                    if (UserDataDao.getAnswersForQuestion(context, question.questionId).size() > 0) {
                        complete++;
                    }
                }
            }
        }
        // Key is the completed count and value the total, ready to pass to percent.
        return new AbstractMap.SimpleEntry<>(complete, total);
    }

    /**
     * Labels of the photo chooser; the handlers compare them with these strings.
     */
    public static String[] getPhotoInstruments(Context context) {
        return new String[]{context.getString(R.string.choose_photo),
                context.getString(R.string.take_photo),
                context.getString(R.string.remove_photo)};
    }

    /**
     * Fake share of dislikes for a name, 0.04 to 0.97, the same for a name every time.
     */
    public static double getUserVotePctWithFakeData(Context context, BabyNameGroup group) {
        // Seeding with the group id makes the draw the same for a name on every call; a null group
        // gets an unseeded Random, so its value changes between calls.
        Random random = group == null ? new Random() : new Random(group.id);
        // nextInt(94) yields 0 to 93, so the result runs from 4/100 to 97/100; a draw of 41 gives
        // 45 / 100.0 = 0.45.
        return (4 + random.nextInt(94)) / 100.0;
    }
}

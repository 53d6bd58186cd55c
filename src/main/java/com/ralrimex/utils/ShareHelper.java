/*
 * Builds share texts and opens Android share choosers, and also opens the store page, sends mail
 * and formats a device report. shareIntent builds its texts and chooser in one step. The
 * getShareResource and getTellFriendShareContent methods instead fill ContentValues under fixed
 * keys (mail_text, mail_subject, facebook_text, twitter_text, sms_text, msg), which share reads to
 * give each target app its own text. share starts the chooser for a result under SHARE_RESULT.
 */
package com.ralrimex.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.BabySpelling;
import com.ralrimex.components.Person;
import com.ralrimex.fragments.TodayFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareHelper {

    public static final String OUR_APPS_URL = "http://www.vendor.example/our-apps/";
    /**
     * Appended to the share texts; URL_PREGNANCY appears only in the favorites footer.
     */
    public static final String URL = "https://play.google.com/store/apps/details?id=com.hp.ralrimex";

    /**
     * Request code passed to startActivityForResult in share, so the activity can recognise the
     * result.
     */
    public static final int SHARE_RESULT = 111;
    public static final String SUPPORT_MAIL = "support@vendor.example";
    public static final String URL_PREGNANCY = "http://www.vendor.example/pregnancy/babyname-app/";

    public static void shareIntent(final BaseActivity activity, Person person) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        // The date comes from TodayFragment's calendar and is formatted as full month name and day
        // in the default locale, for example "March 5".
        String date = new SimpleDateFormat("MMMM d").format(TodayFragment.getCalendar().getTime());
        // The long text carries the description and goes to Facebook; the short one omits it and
        // goes to Twitter and SMS.
        String longText = activity.getString(R.string.share_today_msg, person.name, person.fullName, date, person.description, URL);
        String shortText = activity.getString(R.string.share_today_sms_msg, person.name, person.fullName, URL);

        // null when no installed text/plain ACTION_SEND activity has "facebook" in its package or
        // activity name.
        Intent facebook = getShareIntent(activity, "facebook", "Ralrimex", longText);
        if (facebook != null)
            targetedShareIntents.add(facebook);
        // for twitter
        Intent twitter = getShareIntent(activity, "twitter", "Ralrimex", shortText);
        if (twitter != null)
            targetedShareIntents.add(twitter);

        // The SMS intent is added without any lookup, so by the size check below the list holds at
        // least this entry.
        Intent sms = new Intent(Intent.ACTION_VIEW);
        sms.putExtra("sms_body", shortText);
        sms.setType("vnd.android-dir/mms-sms");
        targetedShareIntents.add(sms);

        if (targetedShareIntents.size() > 0) {
            // The first intent is removed and becomes the chooser's main target, and the rest go
            // into EXTRA_INITIAL_INTENTS as extra entries, so none of them is listed twice.
            Intent openInChooser = Intent.createChooser(targetedShareIntents.remove(0),
                    activity.getString(R.string.share_via));
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetedShareIntents.toArray(new Parcelable[]{}));
            activity.startActivity(openInChooser);
        } else
            new MaterialDialog.Builder(activity)
                    .title(R.string.alert)
                    .content(R.string.you_have_no_share_app)
                    .positiveText(R.string.ok)
                    .show();
    }

    /**
     * Finds the first text/plain ACTION_SEND activity whose package or activity name contains
     * type, fills subject and text, and pins the intent to that package. Returns null when the
     * query is empty or nothing matches.
     */
    private static Intent getShareIntent(BaseActivity activity, String type, String subject, String text) {
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        PackageManager pm = activity.getPackageManager();

        List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);

        System.out.println("resinfo: " + resInfo);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Candidate names are lowercased, so type must be given in lowercase to match.
                if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                        info.activityInfo.name.toLowerCase().contains(type)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, subject);
                    share.putExtra(Intent.EXTRA_TEXT, text);
                    // setPackage pins only the package, not the activity, so a package with
                    // several send activities can still offer a choice.
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found)
                return null;

            return share;
        }
        return null;
    }

    /**
     * Builds every share text for a list of favorite names. Groups are split by gender into a
     * girls section and a boys section, each with full details from buildNameInfo, and then joined
     * with a header and a footer into the long message. The Twitter and SMS texts list only the
     * first names of the unsplit list.
     */
    public static ContentValues getShareResourceForFavorites(Context context, List<BabyNameGroup> babyNameGroups) {
        ContentValues contentValues = new ContentValues();
        String messageHeader = context.getString(R.string.my_favorite_names);
        String girlsListHeader = "";
        String boysListHeader = "";

        String footer = context.getString(R.string.these_were_found, URL_PREGNANCY, URL);

        // A copy is filtered so removing boys' names leaves the caller's list untouched.
        ArrayList<BabyNameGroup> girlsNames = new ArrayList<>(babyNameGroups);
        ArrayList<BabyNameGroup> boysNames = new ArrayList<>();

        //Separate the boys and girls names
        Iterator<BabyNameGroup> iterator = girlsNames.iterator();
        while (iterator.hasNext()) {
            BabyNameGroup babyNameGroup = iterator.next();
            // Only the exact value "M" moves a group to the boys list; any other value keeps it
            // with the girls.
            if (babyNameGroup.gender.equals("M")) {
                boysNames.add(babyNameGroup);
                iterator.remove();
            }
        }
        // An empty section stays "", so the format below leaves a blank line in its place.
        if (girlsNames.size() > 0) {
            girlsListHeader = String.format("%s\n%s", context.getString(R.string.girls_names), buildNameInfo(context, girlsNames)
                    .toString());
        }
        if (boysNames.size() > 0) {
            boysListHeader = String.format("%s\n%s", context.getString(R.string.boys_names), buildNameInfo(context, boysNames)
                    .toString());
        }

        // Header, girls, boys and footer joined by newlines; with no boys, for example, an empty
        // line sits between the girls section and the footer.
        String longMsg = String.format("%s\n%s\n%s\n%s", messageHeader, girlsListHeader, boysListHeader, footer);
        contentValues.put("mail_text", longMsg);
        contentValues.put("mail_subject", context.getString(R.string.favorite_share_subject));
        contentValues.put("facebook_text", context.getString(R.string.these_were_found, null, URL));
        contentValues.put("msg", longMsg);
        // Names are taken from the full list in its given order, so boys and girls are mixed here.
        String names = getNamesOnly(babyNameGroups);
        messageHeader = context.getString(R.string.found_these_names, names) + "\n" + URL;
        contentValues.put("twitter_text", messageHeader);

        // sms_text gets the same text as twitter_text.
        names = getNamesOnly(babyNameGroups);
        messageHeader = context.getString(R.string.found_these_names, names) + "\n" + URL;
        contentValues.put("sms_text", messageHeader);
        return contentValues;

    }

    /**
     * Lists at most six common names: the loop breaks once index passes 5, so with 8 groups names
     * 1 to 6 are appended. The trailing ", " becomes ". ", giving "A, B, C. "; an empty list gives
     * "".
     */
    private static String getNamesOnly(List<BabyNameGroup> babyNameGroups) {
        StringBuilder namesBuilder = new StringBuilder();
        int index = 0;
        for (BabyNameGroup babyNameGroup : babyNameGroups) {
            if (index > 5)
                break;
            namesBuilder.append(babyNameGroup.getCommonName().name).append(", ");
            index++;
        }
        // Skips the replacement when nothing was appended.
        if (namesBuilder.length() > 2) {
            namesBuilder.replace(namesBuilder.length() - 2, namesBuilder.length(), ". ");
        }
        return namesBuilder.toString();
    }

    /**
     * Writes one block per group: the common name, the meaning label and the meaning, then the
     * ranking label, then one line per region whose rank is above 0. A usRank of 12 adds the
     * united_states text followed by " #12"; regions with rank 0 or below are left out.
     */
    private static StringBuilder buildNameInfo(Context context, List<BabyNameGroup> babyNameGroups) {
        StringBuilder namesBuilder = new StringBuilder();

        for (BabyNameGroup group : babyNameGroups) {
            BabySpelling name = group.getCommonName();
            namesBuilder.append(name.name).append("\n")
                    .append(context.getString(R.string.meaning_share)).append("\n")
                    .append(group.meaning).append("\n")
                    .append(context.getString(R.string.ranking_share)).append("\n");

            if (name.usRank > 0)
                namesBuilder.append(context.getString(R.string.united_states)).append(" #")
                        .append(name.usRank).append("\n");
            if (name.ukRank > 0)
                namesBuilder.append(context.getString(R.string.united_kingdom)).append(" #")
                        .append(name.ukRank).append("\n");
            if (name.canadaRank > 0)
                namesBuilder.append(context.getString(R.string.canada)).append(" #")
                        .append(name.canadaRank).append("\n");
            if (name.australiaRank > 0)
                namesBuilder.append(context.getString(R.string.australia)).append(" #")
                        .append(name.australiaRank).append("\n");
            if (name.franceRank > 0)
                namesBuilder.append(context.getString(R.string.france)).append(" #")
                        .append(name.franceRank).append("\n");
            if (name.hispanicRank > 0)
                namesBuilder.append(context.getString(R.string.hispanic)).append(" #")
                        .append(name.hispanicRank).append("\n");
            if (name.germanRank > 0)
                namesBuilder.append(context.getString(R.string.german)).append(" #")
                        .append(name.germanRank).append("\n");
            if (name.swedishRank > 0)
                namesBuilder.append(context.getString(R.string.swedish)).append(" #")
                        .append(name.swedishRank).append("\n");
            if (name.spanishRank > 0)
                namesBuilder.append(context.getString(R.string.spanish)).append(" #")
                        .append(name.spanishRank).append("\n");
            if (name.italianRank > 0)
                namesBuilder.append(context.getString(R.string.italian)).append(" #")
                        .append(name.italianRank).append("\n");
            if (name.turkishRank > 0)
                namesBuilder.append(context.getString(R.string.turkish)).append(" #")
                        .append(name.turkishRank).append("\n");
            if (name.russianRank > 0)
                namesBuilder.append(context.getString(R.string.russian)).append(" #")
                        .append(name.russianRank).append("\n");
            if (name.dutchRank > 0)
                namesBuilder.append(context.getString(R.string.dutch)).append(" #")
                        .append(name.dutchRank).append("\n");

            // Blank lines separate one name's block from the next.
            namesBuilder.append("\n\n");
        }
        return namesBuilder;
    }

    /**
     * Produces the same long and short texts as shareIntent, stored under the keys that share
     * reads.
     */
    public static ContentValues getShareResourceForToday(Context context, Person person) {
        ContentValues contentValues = new ContentValues();
        String date = new SimpleDateFormat("MMMM d").format(TodayFragment.getCalendar().getTime());
        String longText = context.getString(R.string.share_today_msg, person.name, person.fullName, date, person.description, URL);
        String shortText = context.getString(R.string.share_today_sms_msg, person.name, person.fullName, URL);
        String subject = context.getString(R.string.today_share_subject);
        contentValues.put("twitter_text", shortText);
        contentValues.put("facebook_text", longText);
        contentValues.put("mail_subject", subject);
        contentValues.put("mail_text", longText);
        contentValues.put("sms_text", shortText);
        contentValues.put("msg", longText);
        return contentValues;
    }

    /**
     * The chooser's main target is an e-mail intent (message/rfc822) with mail_text and
     * mail_subject. Every text/plain ACTION_SEND activity is then sorted by package name: mail
     * packages pin the e-mail intent, a few known apps each get their own LabeledIntent with
     * tailored text, and all others are left out of the chooser.
     */
    public static void share(BaseActivity activity, ContentValues contentValues) {
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);

        emailIntent.putExtra(Intent.EXTRA_TEXT, contentValues.getAsString("mail_text"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, contentValues.getAsString("mail_subject"));
        emailIntent.setType("message/rfc822");

        PackageManager pm = activity.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, activity.getString(R.string.share_via));

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Mail apps get the main e-mail intent; other supported apps are repackaged as LabeledIntents
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // This test runs first, so every package containing "mail" lands here, and each later
            // match overwrites the package, so the last one in query order wins.
            if (packageName.contains("android.email") || packageName.contains("mail")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook")
                    || packageName.contains("mms")
                    || packageName.contains("android.gm")
                    || packageName.contains("apps.plus")) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // setComponent aims at the exact activity found by the query, not just its
                // package.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setType("text/plain");
                // Twitter gets twitter_text, Facebook and apps.plus get facebook_text, mms gets
                // sms_text, and android.gm gets mail_text and mail_subject as an rfc822 message.
                if (packageName.contains("twitter")) {
                    intent.putExtra(Intent.EXTRA_TEXT, contentValues.getAsString("twitter_text"));
                } else if (packageName.contains("facebook")) {
                    intent.putExtra(Intent.EXTRA_TEXT, contentValues.getAsString("facebook_text"));           /** post text as extra */
                    intent.setType("text/plain");
                } else if (packageName.contains("apps.plus")) {
                    intent.putExtra(Intent.EXTRA_TEXT, contentValues.getAsString("facebook_text"));           /** post text as extra */
                    intent.setType("text/plain");
                } else if (packageName.contains("mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT, contentValues.getAsString("sms_text"));                /** post text as extra */
                } else if (packageName.contains("android.gm") || packageName.contains("mail")) {
                    intent.putExtra(Intent.EXTRA_TEXT, contentValues.getAsString("mail_text"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, contentValues.getAsString("mail_subject"));
                    intent.setType("message/rfc822");
                }
                // Each entry shows the app's own label; Facebook's icon comes from
                // getFacebookIconId, all others use the resolved icon.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm),
                        packageName.contains("facebook") ? getFacebookIconId(activity) : ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        // These entries are added to the chooser next to the main e-mail target.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        activity.startActivityForResult(openInChooser, SHARE_RESULT);
    }

    /**
     * Looks up the drawable "icon_katana" in the com.facebook.katana package. Returns -1 when that
     * package is not installed, and 0 when it is installed but getIdentifier finds no such
     * drawable.
     */
    private static int getFacebookIconId(BaseActivity activity) {
        int mDrawableResID = -1;

        try {
            mDrawableResID = activity.getPackageManager().getResourcesForApplication("com.facebook.katana").getIdentifier("icon_katana", "drawable", "com.facebook.katana");
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return mDrawableResID;
    }

    /**
     * Opens this app's own store page, by its runtime package name rather than URL. The market:
     * scheme is tried first, and the web page is used when no activity handles it
     * (ActivityNotFoundException).
     */
    public static void showMarketPage(Context context) {
        String appName = context.getPackageName();
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
            // FLAG_ACTIVITY_NEW_DOCUMENT opens the page as a separate document in recents.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            context.startActivity(i);
        }
    }

    /**
     * Reads its values under the literal extra names ("android.intent.extra.EMAIL" and so on), so
     * callers must fill the ContentValues with those keys, not the keys used by share. Returns
     * false and logs when no app handles message/rfc822.
     */
    public static boolean shareMail(Context context, ContentValues shareContent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL expects a String array, so the single address is wrapped in one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{shareContent.getAsString("android.intent.extra.EMAIL")});
        intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.getAsString("android.intent.extra.SUBJECT"));
        intent.putExtra(Intent.EXTRA_TEXT, shareContent.getAsString("android.intent.extra.TEXT"));
        intent.setType("message/rfc822");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        } else {
            LogUtil.d(ShareHelper.class, "No mail app");
            return false;
        }
    }

    /**
     * Builds a four-line report: SDK level; manufacturer, model and product; app version; and the
     * e-mail from "parse_email" in the SharedPreferences named after app_name. A null or empty
     * e-mail shows the not_sign_in text.
     */
    public static String getDeviceInfo(Context context) {
        String email = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .getString("parse_email", null);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(context.getString(R.string.os)).append(": ")
                .append("Android SDK ").append(Build.VERSION.SDK_INT).append("\n");
        stringBuilder.append(context.getString(R.string.device)).append(": ")
                .append(Build.MANUFACTURER).append(", ")
                .append(Build.MODEL).append(", ")
                .append(Build.PRODUCT).append("\n");
        stringBuilder.append(context.getString(R.string.app_version)).append(": ")
                .append("1.4.1").append("\n");

        stringBuilder.append(context.getString(R.string.email_account)).append(": ")
                .append(email == null || email.isEmpty() ? context.getString(R.string.not_sign_in) : email).append("\n");

        return stringBuilder.toString();
    }

    /**
     * Puts one tell-a-friend text under every text key, so share sends the same words to every
     * app.
     */
    public static ContentValues getTellFriendShareContent(Context context) {
        ContentValues contentValues = new ContentValues();
        String text = context.getString(R.string.tell_friend_share, ShareHelper.URL);
        contentValues.put("mail_subject",  context.getString(R.string.tell_friend_subject));
        contentValues.put("mail_text", text);
        contentValues.put("facebook_text", text);
        contentValues.put("twitter_text", text);
        contentValues.put("sms_text", text);
        contentValues.put("msg", text);
        return contentValues;
    }
}

/*
 * Builds and shows MaterialDialog instances for pickers, confirmations, progress and photo-source
 * choice, all tinted with the color from getThemeColor, which reads the stored gender preference.
 * showCountryChooser and showNumberChooser only assemble a String array and a preselected index,
 * then delegate to showSingleChoiceDialog. That method writes the picked string into the view
 * addressed through AQuery before passing it to the Callback. Confirmation dialogs report button
 * presses and dismissal to a Callback as DIALOG_POSITIVE, DIALOG_NEGATIVE or DIALOG_DISMISS, and
 * the filter chooser reports an index through PositionCallback. The progress-dialog getters return
 * unshown dialogs, so the caller decides when to show and dismiss them.
 */
package com.ralrimex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.androidquery.AQuery;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.components.name_filters.BaseNameFilter;

import java.util.LinkedList;

public final class DialogHelper {
    /**
     * These three strings are what confirmation dialogs pass to Callback.onSelect, so callers
     * compare the received value against them.
     */
    public static final String DIALOG_POSITIVE = "ok";
    public static final String DIALOG_NEGATIVE = "cancel";
    public static final String DIALOG_DISMISS = "dismiss";

    /**
     * Lists the countries with three fixed entries at the front: a blank entry, then United
     * States, then United Kingdom. It preselects whichever entry equals the view's current text.
     */
    public static void showCountryChooser(final BaseActivity activity, final AQuery aq, final int resId,
            final Callback callback) {
        LinkedList<String> countries = TextUtils.getCountries();
        // Each addFirst call pushes the previous one back, so the final order is "", United
        // States, United Kingdom, followed by the list from getCountries.
        countries.addFirst("United Kingdom");
        countries.addFirst("United States");
        countries.addFirst("");
        String[] finalArray = new String[countries.size()];
        finalArray = countries.toArray(finalArray);
        LogUtil.d(DialogHelper.class, "Countries count: " + countries.size());
        // The index stays -1 when the view's text matches no entry. An empty view matches the
        // blank entry at index 0. Because the loop stops at the first match, a name that also
        // appears later in the list selects its copy near the front.
        int indexSelected = -1;
        String textValue = aq.id(resId).getText().toString();

        for (int i = 0; i < finalArray.length; i++) {
            if (finalArray[i].equals(textValue)) {
                indexSelected = i;
                break;
            }
        }
        showSingleChoiceDialog(activity, R.string.choose_your_country, aq, resId, callback, finalArray, indexSelected, true);
    }

    /**
     * Shows the list and, on a choice, copies the picked string into the resId view and then hands
     * it to the callback, which may be null. It returns the shown dialog so the caller can dismiss
     * it.
     */
    public static MaterialDialog showSingleChoiceDialog(final BaseActivity activity, final int title, final AQuery aq, final int resId,
            final Callback callback, final String[] finalArray, final int indexSelected, final boolean big) {

        final int color = getThemeColor(activity.getApplicationContext());
        MaterialDialog dialog = new MaterialDialog.Builder(activity).title(title).items(finalArray)
                .itemsCallbackSingleChoice(indexSelected, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(final MaterialDialog dialog, final View view, final int which, final CharSequence text) {
                        // The check lets through only a real index, so finalArray is never read at
                        // a negative position.
                        if (which >= 0) {
                            String país = finalArray[which];
                            aq.id(resId).text(país);
                            if (callback != null) {
                                callback.onSelect(país);
                            }
                        }
                        // The method returns true so the library accepts the choice.
                        return true;
                    }
                }).dividerColor(color).widgetColor(color).positiveColor(color).negativeColor(color).typeface(TextUtils.getTypeface(activity.getApplicationContext(), "fonts/HelveticaNeueCyr-Medium.otf"), TextUtils
                .getTypeface(activity.getApplicationContext(), "fonts/HelveticaNeueCyr-Roman.otf")).dividerColor(color).widgetColor(color).positiveColor(color).negativeColor(color).positiveText(R.string.ok).negativeText(R.string.cancel_).show();
        // The window size is set after show(). A 1080x1920 screen gives 864x1536 when big is true
        // and 864x960 otherwise. Width is always 80 percent.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (big) {
            dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.8), (int) (metrics.heightPixels * 0.8));
        } else {
            dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.8), (int) (metrics.heightPixels * 0.5));
        }
        return dialog;
    }

    /**
     * Offers a blank entry followed by the numbers 0 through max. For max 3 the array has 5 slots:
     * "", "0", "1", "2", "3".
     */
    public static void showNumberChooser(final BaseActivity activity, final int title, final AQuery aq, final int resId, final int max,
            final int selectedValue, final Callback callback) {
        String[] items = new String[max + 2];
        items[0] = "";
        for (int i = 0; i < items.length - 1; i++) {
            items[i + 1] = String.valueOf(i);
        }
        // selectedValue is passed on as an array index, not as a number. Index 0 highlights the
        // blank, and index 2 highlights "1".
        showSingleChoiceDialog(activity, title, aq, resId, callback, items,  selectedValue, true);
    }

    /**
     * The dialog can be cancelled by the user, and buttonCallback alone handles both buttons.
     */
    public static void showNotificationDialog(BaseActivity activity, int title, int message, int positive, int negative,
            MaterialDialog.ButtonCallback buttonCallback) {
        final int color = getThemeColor(activity.getApplicationContext());
        new MaterialDialog.Builder(activity).title(title).content(message).dividerColor(color).widgetColor(color).positiveColor(color)
                .negativeColor(color).positiveText(positive).negativeText(negative).cancelable(true).callback(buttonCallback).show();
    }

    public static void showOkDialog(BaseActivity activity, String title, String message) {
        final int color = getThemeColor(activity.getApplicationContext());
        new MaterialDialog.Builder(activity).title(title).content(message).dividerColor(color).widgetColor(color).positiveColor(color).negativeColor(color).typeface(TextUtils.getTypeface(activity.getApplicationContext(), "fonts/HelveticaNeueCyr-Medium.otf"), TextUtils
                .getTypeface(activity.getApplicationContext(), "fonts/HelveticaNeueCyr-Roman.otf")).positiveText(R.string.ok).show();
    }

    /**
     * When replacements are given, they fill the placeholders in the message resource.
     */
    public static void showOkDialog(BaseActivity activity, int title, int message, String... replacements) {
        String messageText;
        if (replacements.length > 0) {
            // The cast to Object[] passes each replacement as a separate format argument rather
            // than the whole array as one argument.
            messageText = activity.getString(message, (Object[]) replacements);
        } else {
            messageText = activity.getString(message);
        }
        final int color = getThemeColor(activity.getApplicationContext());
        new MaterialDialog.Builder(activity).title(title).content(messageText).dividerColor(color).widgetColor(color).positiveColor(color).negativeColor(color).typeface(TextUtils.getTypeface(activity.getApplicationContext(), "fonts/HelveticaNeueCyr-Medium.otf"), TextUtils
                .getTypeface(activity.getApplicationContext(), "fonts/HelveticaNeueCyr-Roman.otf")).positiveText(R.string.ok).show();
    }

    /**
     * The callback has no null check here, so callers must pass one. The dismiss listener runs on
     * every dismissal, so it fires after OK as well as after any other way the dialog closes.
     */
    public static void showOkDialog(BaseActivity activity, int title, int message, final Callback callback, String... replacements) {
        final int color = getThemeColor(activity.getApplicationContext());
        String messageText;
        if (replacements.length > 0) {
            messageText = activity.getString(message, (Object[]) replacements);
        } else {
            messageText = activity.getString(message);
        }
        new MaterialDialog.Builder(activity).title(title).content(messageText).dividerColor(color).widgetColor(color).positiveColor(color).negativeColor(color).typeface(TextUtils.getTypeface(activity.getApplicationContext(), "fonts/HelveticaNeueCyr-Medium.otf"), TextUtils
                .getTypeface(activity.getApplicationContext(), "fonts/HelveticaNeueCyr-Roman.otf")).positiveText(R.string.ok).dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onSelect(DIALOG_DISMISS);
            }
        }).show();
    }

    /**
     * Sends DIALOG_POSITIVE or DIALOG_NEGATIVE from the buttons and DIALOG_DISMISS from the
     * dismiss listener. Because the dismiss listener runs on every dismissal, a button result can
     * be followed by a DIALOG_DISMISS. A null callback is allowed.
     */
    public static void showOkCancelDialog(BaseActivity activity,
                                          final int title,
                                          final int message,
                                          final int negative,
                                          final int positive,
                                          final Callback callback, String... replacements) {
        final int color = getThemeColor(activity.getApplicationContext());
        String messageText;
        if (replacements.length > 0) {
            messageText = activity.getString(message, (Object[]) replacements);
        } else {
            messageText = activity.getString(message);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity).content(messageText).typeface(TextUtils
                .getTypeface(activity.getApplicationContext(), "fonts/HelveticaNeueCyr-Medium.otf"), TextUtils
                .getTypeface(activity.getApplicationContext(), "fonts/HelveticaNeueCyr-Roman.otf")).dividerColor(color).widgetColor
                (color).positiveColor(color).negativeColor(color).positiveText(positive).negativeText(negative).cancelable
                (false).dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onSelect(DIALOG_DISMISS);
                }
            }
        }).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (callback != null) {
                    callback.onSelect(DIALOG_POSITIVE);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                if (callback != null) {
                    callback.onSelect(DIALOG_NEGATIVE);
                }
            }
        });
        MaterialDialog dialog = builder.build();
        // A title of 0 means no title is set, which is why the title is applied after build()
        // instead of on the builder.
        if (title != 0) {
            dialog.setTitle(title);
        }
        dialog.show();
    }

    /**
     * Filters for which isText() is false get an icon list that reports the tapped row and closes
     * at once. Text filters get a radio list preselected at getSelectedPosition(). In both
     * branches the position goes to the callback, which must not be null.
     */
    public static void showFilterChooserDialog(BaseActivity activity, int title, final BaseNameFilter baseNameFilter,
            final PositionCallback callback) {
        final int color = getThemeColor(activity.getApplicationContext());
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity)
                .title(title).dividerColor(color)
                .widgetColor(color).positiveColor(color).negativeColor(color).negativeText(R.string.cancel).typeface(TextUtils
                        .getTypeface(activity.getApplicationContext(), "fonts/HelveticaNeueCyr-Medium.otf"), TextUtils.getTypeface(activity.getApplicationContext(), "fonts/HelveticaNeueCyr-Roman.otf"));
        if (!baseNameFilter.isText()) {
            MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(activity);
            // The loop length comes from getImageResources, so getValueResources needs at least as
            // many entries or the content lookup goes out of range.
            for (int i=0; i<baseNameFilter.getImageResources().length; i++) {
                adapter.add(new MaterialSimpleListItem.Builder(activity)
                        .content(baseNameFilter.getValueResources()[i])
                        .icon(baseNameFilter.getImageResources()[i])
                        .build());

            }
            dialogBuilder.adapter(adapter, new MaterialDialog.ListCallback() {

                @Override
                public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence charSequence) {
                    LogUtil.d(DialogHelper.class, "Selected position: " + position);
                    callback.onSelect(position);
                    // A plain list callback does not close the dialog by itself, so it is
                    // dismissed here after reporting.
                    materialDialog.dismiss();
                }
            });
        } else {
        dialogBuilder.items(baseNameFilter.getValueResources());
        dialogBuilder.itemsCallbackSingleChoice(baseNameFilter.getSelectedPosition(), new MaterialDialog.ListCallbackSingleChoice() {

            @Override
            public boolean onSelection(MaterialDialog materialDialog, View view, int position, CharSequence charSequence) {
                LogUtil.d(DialogHelper.class, "Selected position: " + position);
                callback.onSelect(position);
                return true;
            }
        });
        }
        dialogBuilder.show();
    }

    public interface Callback {
        public void onSelect(String value);
    }
    
    public interface PositionCallback {
        public void onSelect(int position);
    }

    /**
     * Reads the gender from the SharedPreferences file named after the app_name string. A missing
     * entry counts as MALE. Any value other than MALE, including FEMALE or UNKNOWN, selects
     * R.color.female.
     */
    public static int getThemeColor(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        String babyGender = sp.getString(Constants.GENDER, Constants.MALE);
        if (babyGender.equals(Constants.MALE)) {
            return context.getResources().getColor(R.color.male);
        } else {
            return context.getResources().getColor(R.color.female);
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, with title and content only and no progress
     * indicator, and leaves showing it to the caller.
     */
    public static MaterialDialog getProgressDialog(BaseActivity activity, int titleRes, int contentRes) {
        final int color = getThemeColor(activity.getApplicationContext());
        MaterialDialog dialog = new MaterialDialog.Builder(activity).title(titleRes).content(contentRes).dividerColor(color)
                .widgetColor(color).positiveColor(color).negativeColor(color).cancelable(false).build();
        return dialog;
    }
    
    /**
     * progress(true, 0) adds an indeterminate spinner. Whether the dialog can be cancelled is up
     * to the caller, and button colors are not set.
     */
    public static MaterialDialog getProgressDialog(BaseActivity activity, int titleRes, int contentRes, boolean cancelable) {
        final int color = getThemeColor(activity.getApplicationContext());
        MaterialDialog dialog = new MaterialDialog.Builder(activity).title(titleRes).content(contentRes).dividerColor(color)
                .widgetColor(color).progress(true,0).cancelable(cancelable).build();
        return dialog;
    }

    /**
     * The items come from ProfileUtils.getPhotoInstruments, and the caller's ListCallback receives
     * the tapped position and text directly.
     */
    public static void showPhotoChooserDialog(BaseActivity activity, MaterialDialog.ListCallback callback) {
        final int color = getThemeColor(activity.getApplicationContext());
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity)
                .title(R.string.choose_source).items(ProfileUtils.getPhotoInstruments(activity)).itemsCallback(callback)
                .dividerColor(color).widgetColor(color).positiveColor(color).negativeColor(color).negativeText(R.string.cancel_);
        dialogBuilder.show();
    }
    
    /**
     * Pairs a display title with a drawable resource id that ImageAdapter draws beside it.
     */
    private static class CountryItem  {
        // drawable icon
        public int flag;
        // a String for the country name
        public String title;

        public CountryItem(String title, int resIcon) {
            flag = resIcon;
            this.title = title;
        }
    }
    
    /**
     * Adapts a filter's image and value arrays into rows. The row count comes from the image
     * array, so the value array must be at least as long.
     */
    private static class ImageAdapter extends BaseAdapter 
    {   
       private int[]   mFlags;
       private String[] mCountries; 
       public ImageAdapter(BaseNameFilter baseNameFilter) 
           {
                mFlags = baseNameFilter.getImageResources();
                mCountries = baseNameFilter.getValueResources();
           }

       public int getCount() {
          return mFlags.length;
       }

       public Object getItem(int position) {
          // A new CountryItem is created on each call, so repeated calls for one position return
          // different objects.
          return new CountryItem(mCountries[position], mFlags[position]);
       }

       public long getItemId(int position) {
           return position;
       }

       public View getView(int position, View convertView, ViewGroup parent)
       {
           
            // A recycled row is reused as is, and a new one is inflated only when none is
            // supplied. The inflation has no parent, so its layout parameters from the XML are not
            // applied against a parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.country_item, null);
            }

            CountryItem item = (CountryItem)getItem(position);
            TextView countryTitle = (TextView) convertView.findViewById(R.id.title);
            countryTitle.setText(item.title);
            // The flag is drawn to the left of the text. The three zeros leave the top, right and
            // bottom without drawables.
            countryTitle.setCompoundDrawablesWithIntrinsicBounds(item.flag, 0, 0, 0);
        return convertView;
       }

   }
}

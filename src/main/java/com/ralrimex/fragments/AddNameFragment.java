/*
 * Lets the user type baby names one row at a time, each with a gender toggle, and on save marks
 * every non-empty name as a favorite before returning to the favorites screen. The names live in
 * the static list sMyNames, which the constructor clears and onCreateView seeds with one blank
 * male entry, so there is a last, editable row. NamesAdapter shows one row per entry plus a
 * trailing empty row, and confirming text on the keyboard fills the last entry and appends a new
 * blank one. Saving reads any unconfirmed text from the last row, adds it, writes favorites
 * through DataSource and sets sShouldUpdate.
 */
package com.ralrimex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrimex.AnalyticsHelper;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.BabySpelling;
import com.ralrimex.components.EditTextInputFilter;
import com.ralrimex.db.DataSource;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.TextUtils;
import com.ralrimex.views.DividerItemDecoration;
import com.ralrimex.views.GenderToggleButton;

import java.util.ArrayList;

public class AddNameFragment extends BaseFragment {

    public static final String TAG = "add_name_fragment";
    /**
     * Static, so it is shared by every instance; the last entry is the one being typed into and
     * the entries before it are confirmed names.
     */
    private static ArrayList<BabyNameGroup> sMyNames = new ArrayList<>();

    private RecyclerView mRecyclerView;

    /**
     * Raised by saveSelectedNames whenever the list holds any entry; nothing in this class clears
     * it.
     */
    public static boolean sShouldUpdate = false;

    private NamesAdapter mAdapter = new NamesAdapter();

    /**
     * Clearing the static list means each new instance starts empty, and onCreateView then adds
     * the blank first row.
     */
    public AddNameFragment() {

        mAnalyticsScreen = AnalyticsEvent.ADD_NAME_SCREEN;
        mTitleId = R.string.add_name;
        sMyNames.clear();
    }

    @Override
    protected void init() {
        mSettings.layoutId = R.layout.f_add_name;
        mSettings.hasOptionMenu = true;
    }

    @Override
    protected void initActionBar(ActionBar actionBar) {
        super.initActionBar(actionBar);
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    protected void onHomeClicked() {
        // The keyboard is hidden before leaving so it does not stay open over the favorites
        // screen; nothing typed is saved on this path.
        super.onHomeClicked();
        hideKeyboard();
        FragmentNavigator.showFavorites((BaseActivity) getActivity(), true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_name, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView = (RecyclerView)root.findViewById(R.id.recycler_view);
        mRecyclerView.setAdapter(mAdapter);

        // The recycler's size doesn't depend on its content,
        // so we increase performance.
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(container.getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(container.getContext(), 1);
        mRecyclerView.addItemDecoration(itemDecoration);

        // Seeding only when empty keeps entries from an earlier view; the blank male entry becomes
        // the editable row at position 0.
        if (sMyNames.size() == 0) {
            BabyNameGroup babyNameGroup = new BabyNameGroup() {{
                gender = "M";
                addSpelling(new BabySpelling() {{
                    name = "";
                }});
            }};
            sMyNames.add(babyNameGroup);
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The save item goes to onSaveClicked; everything else, including the up arrow, falls
        // through to BaseFragment, which routes home to onHomeClicked.
        switch (item.getItemId()) {
            case R.id.save_item:
                onSaveClicked();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void onSaveClicked() {
        hideKeyboard();
        // The editable row is the last entry, at adapter position size - 1; with two entries it is
        // position 1, while position 2 is the trailing empty row.
        final NamesAdapter.NameViewHolder nameViewHolder =
                (NamesAdapter.NameViewHolder)mRecyclerView.findViewHolderForAdapterPosition(sMyNames.size() - 1);

        // An off-screen editable row has no holder, so there is no pending text to add.
        final String  babyName = nameViewHolder != null ? nameViewHolder.mEditName.getText().toString().trim() : "";
        final String babyGender = nameViewHolder != null ? nameViewHolder.mGenderToggle.getGender() : "M";

        // Text left in the row without pressing done is added as a new entry; the blank
        // placeholder entry stays in the list and is skipped when saving.
        if (babyName.length() > 0) {
            BabyNameGroup babyNameGroup = new BabyNameGroup() {{
                gender = babyGender;
                addSpelling(new BabySpelling() {{
                    this.name = babyName;
                }});
            }};
            sMyNames.add(babyNameGroup);
        }

        saveSelectedNames();

        FragmentNavigator.showFavorites((BaseActivity) getActivity(), true);
    }

    private void saveSelectedNames() {
        Context context = getActivity().getApplicationContext();
        // Because onCreateView leaves at least one entry, this is true whenever saving follows
        // view creation.
        if (sMyNames.size() > 0) {
            sShouldUpdate = true;
        }
        for (BabyNameGroup babyNameGroup : sMyNames) {
            // Blank entries, such as the editable placeholder, are skipped; gender is passed as a
            // boolean that is true only for "M".
            if (babyNameGroup.getCommonName().name.length() > 0) {
                DataSource.favorite(context, babyNameGroup.getCommonName().name,
                        babyNameGroup.gender.equals("M"), true);
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    public static AddNameFragment newInstance() {
        return new AddNameFragment();
    }

    /**
     * Maps sMyNames to rows and is also the click listener for every row's gender toggle.
     */
    private class NamesAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder nameViewHolder;
            // View type 0 is a name row; any other type, which getItemViewType gives only to the
            // last position, is the empty trailing row.
            if (viewType == 0) {
                View root = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.name_item, null);
                EditText etName = (EditText) root.findViewById(R.id.name_edit);
                // Input filters and the asset font are applied once when the row is created, not
                // on each bind.
                etName.setFilters(EditTextInputFilter.singleInstance());
                TextUtils.setTypeface(parent.getContext(), "fonts/HelveticaNeueCyr-Light.otf", etName);
                nameViewHolder = new NameViewHolder(root);
            } else {
                nameViewHolder = new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_name_item, null));
            }
            return nameViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The trailing empty row has no data, so binding runs only for positions 0 to size -
            // 1, each backed by one entry in sMyNames.
            if (position != getItemCount() - 1) {
                final NameViewHolder nameViewHolder = (NameViewHolder) holder;
                final BabyNameGroup babyNameGroup = sMyNames.get(position);
                nameViewHolder.mGenderToggle.initState(babyNameGroup.gender);
                nameViewHolder.mEditName.setText(babyNameGroup.getCommonName().name);
                // The position is stored on the toggle so onClick can find which entry to update.
                nameViewHolder.mGenderToggle.setTag(position);

                int color;
                // Only the last entry is white and enabled; earlier, confirmed entries get the
                // gray item background and cannot be edited, e.g. with three entries rows 0 and 1
                // are locked and row 2 is editable.
                if (sMyNames.size() - 1 == position) {
                    color = getResources().getColor(R.color.white);
                } else {
                    color = getResources().getColor(R.color.interview_item_bg);
                }
                nameViewHolder.itemView.setBackgroundColor(color);

                nameViewHolder.mEditName.setEnabled((sMyNames.size() - 1 == position));

                // Rebinding replaces the listener, so the captured babyNameGroup and holder match
                // the position just bound.
                nameViewHolder.mEditName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                                actionId == EditorInfo.IME_ACTION_DONE ||
                                (event != null &&
                                        event.getAction() == KeyEvent.ACTION_DOWN &&
                                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            // Blank or whitespace-only text adds nothing, though the key is still
                            // consumed and the keyboard hidden.
                            if (v.getText().toString().trim().length() > 0) {
                                AnalyticsHelper.send((BaseActivity) getActivity(), AnalyticsEvent.ADD_PRESSED);
                                babyNameGroup.getCommonName().name = v.getText().toString().trim();
                                babyNameGroup.gender = nameViewHolder.mGenderToggle.getGender();
                                // The initializer runs before add, so size - 1 still points at the
                                // last existing entry and the new blank row inherits its gender.
                                sMyNames.add(new BabyNameGroup() {{
                                    gender = sMyNames.size() >= 1 ? sMyNames.
                                            get(sMyNames.size() - 1).gender : "M";
                                    addSpelling(new BabySpelling() {{
                                        name = "";
                                    }});
                                }});
                                // A full refresh is used because the previous last row changes
                                // color and becomes disabled while a new row appears.
                                notifyDataSetChanged();
                            }
                            handled = true;
                            hideKeyboard();
                        }
                        return handled;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One more than the entry count, for the trailing empty row.
            return sMyNames.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return (position == getItemCount() - 1) ? 1 : 0;
        }

        @Override
        public void onClick(View v) {
            // The tag set in onBindViewHolder gives the entry's index.
            int pos = (Integer)v.getTag();
            GenderToggleButton genderToggleButton = (GenderToggleButton)v;

            // The entry's gender is changed only when toggle reports true; the log line prints the
            // gender from before the change.
            if (genderToggleButton.toggle()) {
                LogUtil.d(AddNameFragment.class, "add name: " + sMyNames.get(pos).gender);
                sMyNames.get(pos).gender = genderToggleButton.getGender();
            }
        }

        private class NameViewHolder extends RecyclerView.ViewHolder {
            EditText mEditName;
            GenderToggleButton mGenderToggle;
            public NameViewHolder(View itemView) {
                super(itemView);
                mEditName = (EditText)itemView.findViewById(R.id.name_edit);
                mGenderToggle = (GenderToggleButton)itemView.findViewById(R.id.gender_toggle);
                // Every holder shares the adapter as its toggle's click listener.
                mGenderToggle.setOnClickListener(NamesAdapter.this);
            }
        }

        /**
         * Holds the trailing row, which carries no data and is never bound.
         */
        private class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}

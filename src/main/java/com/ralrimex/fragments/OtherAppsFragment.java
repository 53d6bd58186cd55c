/*
 * Lists promoted apps in a RecyclerView, one row each with logo, title, description, a mail button
 * and a store button, followed by one trailing empty row. BaseFragment inflates the layout named
 * in init, then initRecycler wires the adapter onto it. Tapping a row or its store button opens
 * the app link, but only if some activity can handle it. The mail button hands a prefilled subject
 * and body to ShareHelper.shareMail. List positions map straight onto the adapter's fixed
 * mPromotes list, and the buttons carry their position in their view tags.
 */
package com.ralrimex.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrimex.R;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ShareHelper;
import com.ralrimex.utils.TextUtils;
import com.ralrimex.views.DividerItemDecoration;

import java.util.ArrayList;

public class OtherAppsFragment extends BaseFragment {
    public static final String TAG = "other_apps_fragment";

    private BrowseAdapter mBrowseAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Plain data for one promoted app: texts for the row, a link for the store action, a subject
     * and message for the mail share, and a drawable resource id for the logo.
     */
    private class Promote{
        String title;
        String description;
        String appLink;
        String subject;
        String msg;
        int logo;
    }

    /**
     * The analytics screen and title resource id are set here for the base class to read.
     */
    public  OtherAppsFragment(){
        mAnalyticsScreen = AnalyticsEvent.OTHER_APPS_SCREEN;
        mTitleId = R.string.other_apps;
    }

    /**
     * Shows an up arrow with the back indicator; pressing it reaches onHomeClicked below.
     */
    @Override
    protected void initActionBar(ActionBar actionBar) {
        super.initActionBar(actionBar);

        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    protected void onHomeClicked() {
        super.onHomeClicked();
        // Pops this fragment off the back stack synchronously, so the previous screen returns at
        // once.
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates mSettings.layoutId, so init must already have set the layout
        // that holds recycler_view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initRecycler(view);
        return view;
    }

    private void initRecycler(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The adapter is kept in mBrowseAdapter because each MenuViewHolder registers that field
        // as its row click listener. Holders are only created after this assignment.
        mRecyclerView.setAdapter(mBrowseAdapter = new BrowseAdapter());
        // The item count stays fixed, because mPromotes never changes after it is built.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), 1));
    }

    @Override
    protected void init() {
        mSettings.layoutId = R.layout.f_other_apps;
        mSettings.hasOptionMenu =  true;
        mSettings.retainInstance = true;

        mSettings.needToFillNavigationBar = true;
    }

    public static final OtherAppsFragment newInstance() {
        OtherAppsFragment fragment = new OtherAppsFragment();
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (FragmentNavigator.sCustomTransition) {
            return AnimationUtils.loadAnimation(mSettings.aq().getContext(), R.anim.nothing);
        }
        else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }
    /**
     * Supplies the rows and also serves as the click listener for whole rows. The mail and store
     * buttons use the separate clickListener instead.
     */
    private class BrowseAdapter extends RecyclerView.Adapter implements View.OnClickListener{
        /**
         * Built with double-brace initialisation when the adapter is constructed inside
         * onCreateView, so the getString calls need an attached fragment. Index i here is also
         * adapter position i.
         */
        private ArrayList<Promote> mPromotes
                = new ArrayList<Promote>(){{
            add(new Promote(){{
                title = getString(R.string.pregnancy_plus);
                description = getString(R.string.pregnancy_plus_desc);
                appLink = "http://ad.apps.fm/NmsIEyFWzw0-VPnO0CeFLl5KLoEjTszcQMJsV6-2VnHFDLXitVHB6BlL95nuoNYfAlr_ITFbwSG8J7qNzttjbkqxooKCFaH-MSdAGlMjN8mDCXdLKJEggb2CMHxHkiF-5OHQXXnyLjCVkoZAia592GjvP5L_GeSFb0cpIkqu-kY";
                subject = getString(R.string.pregnancy_plus_subject);
                // The share message is the localized text followed by two newlines and a fixed
                // link.
                msg = getString(R.string.pregnancy_plus_msg) + "\n\nhttp://www.company.example/our-apps/";
                logo = R.drawable.ic_logo_pregnancy_other_apps;
            }});
            add(new Promote(){{
                title = getString(R.string.baby_plus_title);
                description = getString(R.string.baby_plus_description);
                appLink = "https://ad.apps.fm/6ELbniVJ4xWkrhcGmOfIRq5px440Px0vtrw1ww5B54wBR7PKSem5Hg5YuQpeApDHkm6QbEx0MWZ-O_WSDCCsW5yr0vwu-FA9weIUaFNCflR9f-z2FKhtEefG8znmI5uU";
                subject = getString(R.string.baby_plus_email_subject);
                msg = getString(R.string.baby_plus_email_body) + "\n\nhttp://www.company.example/our-apps/";
                logo = R.drawable.baby_plus;
            }});
        }};

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            if(viewType == 0){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promote_item, null);
                holder = new MenuViewHolder(view);
            }else{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_name_item, null);
                holder = new EmptyViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if(getItemViewType(position) == 0){
                MenuViewHolder viewHolder = (MenuViewHolder)holder;
                Promote promote = mPromotes.get(position);
                viewHolder.icon.setImageResource(promote.logo);
                viewHolder.title.setText(promote.title);
                viewHolder.description.setText(promote.description);
                viewHolder.mail.setTag(position);
                viewHolder.store.setTag(position);
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot for the trailing empty row: two promotions give three items, with
            // positions 0 and 1 for promotions and 2 for the empty row.
            int size = mPromotes.size();
            return size + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position returns type 1: with three items, position 2 gives 3 - 2 = 1.
            if(getItemCount() - position == 1) return 1;

            return 0;
        }

        @Override
        public void onClick(View v) {
            // Maps the clicked row view back to its adapter position. Only MenuViewHolder rows
            // register this listener, so the position is always a valid mPromotes index.
            int position = mRecyclerView.getChildAdapterPosition(v);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPromotes.get(position).appLink));
            // Skips the launch when no installed activity handles the link, which avoids
            // ActivityNotFoundException.
            if(intent.resolveActivity(v.getContext().getPackageManager()) != null){
                v.getContext().startActivity(intent);
            }

            LogUtil.d(BrowseAdapter.class, "Item Clicked");
        }

        /**
         * Routes the two row buttons by view id. It is a field so that it already exists when
         * holders attach it.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.mail_btn:
                        onMailClicked(v);
                        break;
                    case R.id.store_btn:
                        onStoreClicked(v);
                        break;
                }
            }
        };

        private void onStoreClicked(View v) {
            // Unboxes the Integer tag that onBindViewHolder stored. Recycled holders get fresh
            // tags each time they are bound.
            int position = (int)v.getTag();

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPromotes.get(position).appLink));
            if(intent.resolveActivity(v.getContext().getPackageManager()) != null){
                v.getContext().startActivity(intent);
            }
        }

        private void onMailClicked(View v) {
            int position = (int)v.getTag();

            ShareHelper.shareMail(v.getContext(), getShareContent(position));
        }

        /**
         * Packs the subject and text under the standard Intent extra keys, which is the form
         * ShareHelper.shareMail takes.
         */
        private ContentValues getShareContent(int position){
            Promote promote = mPromotes.get(position);

            ContentValues contentValues = new ContentValues();
            contentValues.put(Intent.EXTRA_SUBJECT, promote.subject);
            contentValues.put(Intent.EXTRA_TEXT, promote.msg);
            return contentValues;
        }

        /**
         * Listeners and typefaces are attached once per created holder; rebinding only swaps the
         * content and the tags.
         */
        private class MenuViewHolder extends RecyclerView.ViewHolder{

            ImageView icon;
            TextView title;
            TextView description;
            ImageButton mail;
            ImageButton store;

            public MenuViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(mBrowseAdapter);
                icon = (ImageView)itemView.findViewById(R.id.promo_logo);
                title = (TextView)itemView.findViewById(R.id.title);
                description = (TextView)itemView.findViewById(R.id.description);
                mail = (ImageButton)itemView.findViewById(R.id.mail_btn);
                store = (ImageButton)itemView.findViewById(R.id.store_btn);
                mail.setOnClickListener(clickListener);
                store.setOnClickListener(clickListener);

                TextUtils.setTypeface(itemView.getContext(), "fonts/HelveticaNeueCyr-Roman.otf", title);
                TextUtils.setTypeface(itemView.getContext(), "fonts/HelveticaNeueCyr-Roman.otf", description);

            }
        }

        /**
         * Holds the trailing row, which gets no data and no listeners.
         */
        private class EmptyViewHolder extends RecyclerView.ViewHolder{


            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}

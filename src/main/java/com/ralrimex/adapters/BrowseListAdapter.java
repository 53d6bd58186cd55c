/*
 * Adapts a list of baby-name groups to an expandable RecyclerView: each name is a group row, and
 * its single child row shows alternates, meaning, origin, per-country ranking and a like/dislike
 * poll. BrowseDataProvider turns each BabyNameGroup into a HeaderData/ContentData pair, and the
 * adapter appends one empty footer group to the end, so the last group position is always the
 * footer. Row binding reads the provider. Favorite toggles go through DataSource, and votes go
 * through ParseHelper callbacks that update the row only if its holder still shows the same group.
 * The adapter keeps lastExpandedPosition so that only one group is open at a time, and one
 * voteInProgress flag that is shared by every row.
 */
package com.ralrimex.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.NameRanking;
import com.ralrimex.components.Vote;
import com.ralrimex.components.name_filters.ChartFilter;
import com.ralrimex.components.name_filters.SurnameFakeFilter;
import com.ralrimex.db.DataSource;
import com.ralrimex.fragments.AbstractDataProvider;
import com.ralrimex.fragments.BrowseGenderFragment;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperVoteCallback;
import com.ralrimex.utils.TextUtils;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Group holders render name rows and the footer, and child holders render the detail and poll row.
 * Expansion is driven by the supplied RecyclerViewExpandableItemManager.
 */
public class BrowseListAdapter
    extends AbstractExpandableItemAdapter<BrowseListAdapter.GroupViewHolder, BrowseListAdapter.ChildViewHolder> {

    /**
     * Holds the adapter's rows as a list of (header, children) pairs, indexed by group position.
     */
    public static class BrowseDataProvider {

        /**
         * Each pair's second list holds exactly one ContentData for name groups. The footer pair
         * added by addFooterItem also carries one empty child.
         */
        protected List<Pair<HeaderData, List<ContentData>>> mData;
        protected Context context;

        protected void initDataList() {
            mData = new ArrayList<>();
        }

        /**
         * Builds one pair per input group, in input order, so group position i matches namesList
         * index i until the footer is appended. An empty namesList gives an empty provider.
         */
        public BrowseDataProvider(List<BabyNameGroup> namesList, Context context) {
            initDataList();

            this.context = context;
            int size = namesList.size();
            for (int i = 0; i < size; i++) {
                final BabyNameGroup babyNameGroup = namesList.get(i);
                // The header rank comes from ChartFilter.getRankByCountry and is shown only when
                // ChartFilter.sShowRank is set.
                final HeaderData group = new HeaderData(babyNameGroup.id,
                    babyNameGroup.getCommonName().name,
                    babyNameGroup.gender,
                    babyNameGroup.favorite,
                    babyNameGroup.like,
                    babyNameGroup.seq,
                    ChartFilter.getRankByCountry(babyNameGroup));

                // The child shares the group's id, so getGroupId and getChildId return the same
                // value for a group.
                final List<ContentData> children = new ArrayList<>();
                final ContentData child = new ContentData(babyNameGroup.id,
                    babyNameGroup.getNamesString(),
                    babyNameGroup.meaning,
                    babyNameGroup.origin2);
                children.add(child);
                mData.add(new Pair(group, children));
            }
        }

        /**
         * Appends a blank group with id 0, an empty name and seq -1. isPositionFooter treats the
         * last position as the footer, so this must be called exactly once after the real rows are
         * loaded. Calling it twice would leave a blank non-footer row before the footer.
         */
        public void addFooterItem() {
            if(mData != null) {

                List<ContentData> children = new ArrayList<>();
                final HeaderData group = new HeaderData(0, "", "", false, false, -1, 0);
                final ContentData child = new ContentData(0, new ArrayList<String>(), "", "");
                children.add(child);
                mData.add(new Pair(group, children));
            }
        }

        public int getGroupCount() {
            return mData.size();
        }

        /**
         * Throws on a bad index through List.get, unlike the getters below, which check first and
         * name the offending position.
         */
        public int getChildCount(int groupPosition) {
            return mData.get(groupPosition).second.size();
        }

        public HeaderData getGroupItem(int groupPosition) {
            if (groupPosition < 0 || groupPosition >= getGroupCount()) {
                throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
            }

            return mData.get(groupPosition).first;
        }

        public ContentData getChildItem(int groupPosition, int childPosition) {
            if (groupPosition < 0 || groupPosition >= getGroupCount()) {
                throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
            }

            final List<ContentData> children = mData.get(groupPosition).second;

            if (childPosition < 0 || childPosition >= children.size()) {
                throw new IndexOutOfBoundsException("childPosition = " + childPosition);
            }

            return children.get(childPosition);
        }

        /**
         * Linear search by exact, case-sensitive header name. Returns the first matching group
         * position or -1. An empty string matches the footer row, whose name is "".
         */
        public int getItemIndex(String name) {
            for (int i = 0; i < mData.size(); i++){
                if(name.equals(mData.get(i).first.mName)) return i;
            }
            return -1;
        }
    }

    /**
     * Per-row state that the favorite and vote handlers mutate in place, so changes survive
     * rebinding until the provider is replaced.
     */
    public static class HeaderData {
        public int mId;
        public String mName;
        public String mGender;
        public boolean isFavorite;
        public int mSeq;
        public boolean isLike;
        public long mNextChildId;
        public int mRank;
        /**
         * Starts as a placeholder vote for this name with value -1 and the row's id. It is
         * replaced by the Vote returned to the success callback in onBindChildViewHolder and is
         * passed back to ParseHelper.getNameDetails.
         */
        public Vote mVote;

        public HeaderData(int mId, String mName, String mGender, boolean isFavorite, boolean isLike, int seq, int rank) {
            this.mNextChildId = 0;

            this.mId = mId;
            this.mName = mName;
            this.mGender = mGender;
            this.isFavorite = isFavorite;
            this.isLike = isLike;
            this.mSeq = seq;
            this.mRank = rank;

            this.mVote = new Vote(mName, true, -1);
            this.mVote.id = mId;
        }
    }

    /**
     * Detail data for the expanded child row. The alternates list drives the clickable name spans.
     */
    public static class ContentData {
        public int mId;
        public List<String> mAlternates;
        public String mMeaning;
        public String mOrigin;
        /**
         * Stays null until the child is bound while its group is expanded and DataSource finds the
         * name. It is then rebuilt on every such bind.
         */
        public NameRanking mRanking;

        public ContentData(int id, List<String> alternates, String meaning, String origin) {
            this.mId = id;
            this.mAlternates = alternates;
            this.mMeaning = meaning;
            mOrigin = origin;

        }
    }

    /**
     * Set through setEventListener. Only onItemViewClicked is invoked here, with pinned always
     * true, when a group or child row is tapped.
     */
    public interface EventListener {
        void onItemRemoved(int position);

        void onItemViewClicked(View v, boolean pinned);
    }

    /**
     * Looks up its views once and tints the poll widgets by the "gender" preference: a missing
     * value counts as "Male", and any other stored value selects the female drawables.
     */
    public static class ChildViewHolder extends AbstractDraggableItemViewHolder implements ExpandableItemViewHolder {
        public ViewGroup mContainer;
        public TextView mAlternate;
        public TextView mMeaning;
        public TextView mOrigin;
        public TextView mRankingCountries;
        public TextView mRankingRanks;

        public TextView mDislikeButton, mLikeButton, mVoteNow, mVoteMessage, mLoadingMessage;
        public ProgressBar mLikeProgress;
        /**
         * Records the group this holder was last bound to. The asynchronous vote callbacks compare
         * it with their own groupPosition, so results that arrive after the holder has been
         * recycled for another group leave its views alone.
         */
        public int itemPosition;

        public AQuery aq;

        /**
         * Written by the expandable item manager. Bit 4 is read during binding to decide whether
         * the expanded styling applies.
         */
        private int mExpandStateFlags;

        public ChildViewHolder(View v) {
            super(v);
            mContainer = (ViewGroup) v.findViewById(R.id.list_child_container);
            mAlternate = (TextView) v.findViewById(R.id.list_child_alternate);
            mMeaning = (TextView) v.findViewById(R.id.list_child_meaning);
            mOrigin = (TextView) v.findViewById(R.id.list_child_origin);
            mRankingCountries = (TextView) v.findViewById(R.id.list_child_ranking_countries);
            mRankingRanks = (TextView) v.findViewById(R.id.list_child_ranking_rank);

            mDislikeButton = (TextView) v.findViewById(R.id.dislike_btn);
            mLikeButton = (TextView) v.findViewById(R.id.like_btn);
            mVoteNow = (TextView) v.findViewById(R.id.like_title);
            mVoteMessage = (TextView) v.findViewById(R.id.like_description);
            mLoadingMessage = (TextView) v.findViewById(R.id.poll_loading);
            mLikeProgress = (ProgressBar) v.findViewById(R.id.like_dislike_progress);

            // Reads SharedPreferences named after the app_name string. Binding instead reads the
            // gender from mActivity.getAppSettings().
            String gender = v.getContext().getSharedPreferences(v.getContext().getString(R.string.app_name), Context.MODE_PRIVATE).getString("gender", "Male");
            boolean male = gender.equals("Male");
            mLikeProgress.setProgressDrawable(v.getContext().getResources().getDrawable(male ? R.drawable.main_progress_male : R.drawable.main_progress_female));
            mLikeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, male ? R.drawable.btn_browse_like_boy_selector : R.drawable.btn_browse_like_girl_selector, 0);

            aq = new AQuery(v);

        }

        @Override
        public int getExpandStateFlags() {
            return mExpandStateFlags;
        }

        @Override
        public void setExpandStateFlags(int flags) {
            mExpandStateFlags = flags;
        }
    }

    public static class GroupViewHolder
            extends AbstractDraggableItemViewHolder
            implements ExpandableItemViewHolder {
        public ViewGroup mContainer;
        public TextView mName;
        public ImageView mGender;
        public CheckBox mHeart;
        public ImageView mArrowUp;
        public ImageView mArrowDown; // collapse/expand indicator

        private int mExpandStateFlags;

        /**
         * For the footer every view field stays null. Callers must therefore check for
         * FooterViewHolder before touching mName, mHeart or mContainer, as onBindGroupViewHolder
         * and onCheckCanExpandOrCollapseGroup do.
         */
        public GroupViewHolder(View v, boolean footer) {
            super(v);
            if (!footer) {
                mContainer = (ViewGroup) v.findViewById(R.id.list_group_container);
                mName = (TextView) v.findViewById(R.id.list_group_name);
                mGender = (ImageView) v.findViewById(R.id.list_group_gender);
                mHeart = (CheckBox) v.findViewById(R.id.btn_favorite);
                mArrowUp = (ImageView) v.findViewById(R.id.list_group_arrow_up);
                mArrowDown = (ImageView) v.findViewById(R.id.list_group_arrow);

                String gender = v.getContext().getSharedPreferences(v.getContext().getString(R.string.app_name), Context.MODE_PRIVATE).getString("gender", "Male");
                boolean male = gender.equals("Male");
                mArrowDown.setImageResource(male ? R.drawable.ic_arrow_boy_favourite : R.drawable.ic_arrow_girl_favourite);
                mHeart.setButtonDrawable(male ? R.drawable.favorites_heart_male_selector : R.drawable.favorites_heart_female_selector);
            }
        }

        @Override
        public int getExpandStateFlags() {
            return mExpandStateFlags;
        }

        @Override
        public void setExpandStateFlags(int flags) {
            mExpandStateFlags = flags;
        }
    }

    /**
     * Marker subtype: instanceof checks on it skip binding and block expansion for the footer row.
     */
    public static class FooterViewHolder extends GroupViewHolder {
        public FooterViewHolder(View itemView, boolean footer) {
            super(itemView, footer);
        }
    }

    private static final String TAG = "BrowseListAdapter";
    private final RecyclerViewExpandableItemManager mExpandableItemManager;
    private BrowseDataProvider mProvider;
    private EventListener mEventListener;
    private View.OnClickListener mItemViewOnClickListener;
    /**
     * Position of the one open group, or -1 when none is open. It is kept by the expand and
     * collapse hooks and reset in updateProvider.
     */
    private int lastExpandedPosition;

    /**
     * Group view types: the last group position gets TYPE_FOOTER and every other position gets
     * TYPE_ITEM.
     */
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_ITEM = 1;
    private BaseActivity mActivity;
    private BrowseGenderFragment mGenderFragment;
    private int mMainFlag;

    private int mMaleColor, mFemaleColor, mTextColor;
    /**
     * Shared by all rows rather than kept per holder. While any lookup or vote request is pending,
     * the other rows' vote buttons ignore taps and heart taps revert to the stored favorite state.
     */
    private boolean voteInProgress = false;

    /**
     * The provider is mutated here by having the footer appended. Passing a provider that already
     * has a footer would add a second one.
     */
    public BrowseListAdapter(RecyclerViewExpandableItemManager expMgr, BrowseDataProvider dataProvider, int flag, BaseActivity baseActivity, BrowseGenderFragment fragment) {
        lastExpandedPosition = -1;

        mExpandableItemManager = expMgr;


        mActivity = baseActivity;
        mProvider = dataProvider;
        mMainFlag = flag;
        mGenderFragment = fragment;

        mItemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(v);
            }
        };

        // The footer must be in place before any count or view type is queried. Stable ids are
        // declared because getGroupId and getChildId return row ids rather than positions.
        mProvider.addFooterItem();
        setHasStableIds(true);

        // Resolves the colors once, so binding does not look them up for every row.
        mMaleColor = mActivity.getResources().getColor(R.color.male);
        mFemaleColor = mActivity.getResources().getColor(R.color.female);
        mTextColor = mActivity.getResources().getColor(R.color.favorites_primary);

    }

    /**
     * Swaps in a new data set and appends its footer. Any open group is collapsed first, because
     * its old position would point at an unrelated row in the new data.
     */
    public void updateProvider(BrowseDataProvider dataProvider, int flag){
        mMainFlag = flag;
        mProvider = dataProvider;
        mProvider.addFooterItem();
        if(lastExpandedPosition != -1) {
            mExpandableItemManager.collapseGroup(lastExpandedPosition);
            lastExpandedPosition = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Forwards row taps only when a listener has been set. Without one, taps only expand or
     * collapse.
     */
    private void onItemViewClick(View v) {
        if (mEventListener != null) {
            mEventListener.onItemViewClicked(v, true);
        }
    }

    @Override
    public int getGroupCount() {
        return mProvider.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return mProvider.getChildCount(groupPosition);
    }

    /**
     * The footer reports id 0, and each real row reports its group id, so ids stay stable only
     * while group ids are unique.
     */
    @Override
    public long getGroupId(int groupPosition) {
        // This method should return a stable ID for the list item at
        // a given position. You can use resource ID of the item, some database
        // ID, or hash codes of the content.

        return mProvider.getGroupItem(groupPosition).mId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This method should return a stable ID for the list item at
        // a given position. You can use resource ID of the item, some database
        // ID, or hash codes of the content.

        return mProvider.getChildItem(groupPosition, childPosition).mId;
    }

    /**
     * Needs the footer to be the last pair in the provider. With only the footer present, position
     * 0 is the footer.
     */
    @Override
    public int getGroupItemViewType(int groupPosition) {
        if(isPositionFooter(groupPosition))
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        return position == getGroupCount() - 1;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Footer holders are built with footer true, so they skip every view lookup.
     */
    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        GroupViewHolder holder;

        if(viewType == TYPE_FOOTER){
            View v = inflater.inflate(R.layout.favorites_footer, parent, false);
            holder = new FooterViewHolder(v, true);
        } else {

            final View v = inflater.inflate(R.layout.browse_group_item, parent, false);

            holder = new GroupViewHolder(v, false);
        }
        return holder;
    }

    /**
     * All children use one layout, matching the single child view type.
     */
    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.browse_child_item, parent, false);

        return new ChildViewHolder(v);
    }

    private void sendVoteAction(int id, boolean action){
        ParseHelper.saveVoteAction(id, action, mActivity);

    }

    /**
     * DataSource is called with the boolean gender "M" test and true, and the heart is set to the
     * new state. The row is then marked liked as well as favorited.
     */
    private void addToFavorite(final GroupViewHolder holder, final HeaderData item) {
        DataSource.favorite(mActivity, item.mName, item.mGender.equals("M"), true);
        holder.mHeart.setChecked(!item.isFavorite);
        holder.mHeart.setSelected(!item.isFavorite);
        item.isLike = true;
        item.isFavorite = !item.isFavorite;
        // Rebinds every visible row so that all views showing this item pick up the new flags.
        notifyDataSetChanged();
        FileUtils.play(mActivity.getApplicationContext(), FileUtils.Sounds.EFFECT);
    }

    /**
     * Nothing changes until the dialog answers. Only the exact answer "ok" removes the favorite,
     * and a null or any other answer keeps it.
     */
    private void removeFromFavorite(final GroupViewHolder holder, final HeaderData item) {
        DialogHelper.showOkCancelDialog(mActivity, R.string.favorite_remove_title, R.string.favorite_remove_msg,
                R.string.cancel, R.string.ok, new DialogHelper.Callback() {
                    @Override
                    public void onSelect(String answer) {
                        if (answer != null && answer.equals("ok")) {
                            DataSource.favorite(mActivity, item.mName, item.mGender.equals("M"), false);
                            // The checkbox is set from the flag before the flag is flipped.
                            // Starting from isFavorite true, the heart becomes unchecked and the
                            // flag then becomes false.
                            holder.mHeart.setChecked(!item.isFavorite);
                            holder.mHeart.setSelected(!item.isFavorite);
                            item.isFavorite = !item.isFavorite ? true : false;
                        } else {
                            // Cancel restores the heart, because the CheckBox has already toggled
                            // itself on the tap.
                            holder.mHeart.setChecked(item.isFavorite);
                            holder.mHeart.setSelected(item.isFavorite);
                        }
                    }
                },
                item.mName);
    }

    /**
     * Re-registered on every bind, so the listener always closes over the HeaderData currently
     * shown by this holder.
     */
    private void setLikeTouchListeners(final GroupViewHolder holder, final HeaderData item){
        holder.mHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverts the tap's automatic toggle while a vote request is running anywhere in
                // the list.
                if(voteInProgress){
                    holder.mHeart.setChecked(item.isFavorite);
                    holder.mHeart.setSelected(item.isFavorite);
                    return;
                }
                if(item.isFavorite){
                    removeFromFavorite(holder, item);
                } else {
                    addToFavorite(holder, item);
                }
            }
        });
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, int viewType) {
        // Footer holders have no views to fill.
        if(holder instanceof FooterViewHolder){
            return;
        }

        final HeaderData item = mProvider.getGroupItem(groupPosition);

        // click listener
        holder.itemView.setOnClickListener(mItemViewOnClickListener);
        setLikeTouchListeners(holder, item);

        // The collapsed label can carry a rank prefix and a surname suffix, for example "12 Anna
        // Smith" when both filters are on. The expanded branches below replace it with the bare
        // name.
        holder.mName.setText((ChartFilter.sShowRank ? item.mRank + " " : "") +
                item.mName + (SurnameFakeFilter.sUseLastName ? " " + mActivity.getAppSettings().getString("last_name") : ""));
        holder.mName.setTextColor(mTextColor);
        mActivity.aq().id(holder.mName).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));

        // Resets every view to its collapsed look first, because recycled holders may still show
        // another row's expanded styling.
        holder.mHeart.setChecked(item.isFavorite);
        holder.mHeart.setSelected(item.isFavorite);
        holder.mGender.setVisibility(View.INVISIBLE);
        holder.mArrowDown.setVisibility(View.VISIBLE);
        holder.mArrowUp.setVisibility(View.INVISIBLE);


        final int defaultBgResId = R.drawable.favorites_list_selector;

        holder.mContainer.setBackgroundResource(defaultBgResId);

        // The library sets these flags. The checks below switch between collapsed and expanded
        // styling.
        final int dragStateFlags = holder.getDragStateFlags();
        final int expandStateFlags = holder.getExpandStateFlags();

        // 0x80000000 marks updated state flags, 4 marks an expanded group
        if (((dragStateFlags & 0x80000000) == 0) && ((expandStateFlags & 0x80000000) == 0)) {
            // Neither flag set carries the updated bit, so the expanded look is applied only when
            // bit 4 is set.
            if ((expandStateFlags & 4) != 0) {
                holder.mContainer.setBackgroundResource(R.color.white_30);
                holder.mGender.setVisibility(View.VISIBLE);
                holder.mName.setText(item.mName);
                // set name text color and group image
                String gender = mActivity.getAppSettings().getString("gender");
                if(gender.equals("Male")){
                    holder.mName.setTextColor(mMaleColor);
                } else {
                    holder.mName.setTextColor(mFemaleColor);
                }

                if (item.mGender.equals("F")) {
                    holder.mGender.setImageResource(R.drawable.ic_small_girl_browse);
                } else {
                    holder.mGender.setImageResource(R.drawable.png_ic_small_boy_browse);
                }
                holder.mArrowDown.setVisibility(View.INVISIBLE);
                holder.mArrowUp.setVisibility(View.VISIBLE);

            }
        } else if (((dragStateFlags & 2) == 0) && ((dragStateFlags & 1) == 0) && ((expandStateFlags & 4) != 0)) {
            // At least one flag set was marked updated. The expanded look is applied only when
            // bits 1 and 2 of the drag flags are clear and the group is expanded. This styling
            // mirrors the branch above, so both must be edited together.
            holder.mContainer.setBackgroundResource(R.color.white_30);
            holder.mGender.setVisibility(View.VISIBLE);
            holder.mName.setText(item.mName);
            // set name text color and group image
            String gender = mActivity.getAppSettings().getString("gender");
            if (gender.equals("Male")) {
                holder.mName.setTextColor(mMaleColor);
            } else {
                holder.mName.setTextColor(mFemaleColor);
            }

            if (item.mGender.equals("F")) {
                holder.mGender.setImageResource(R.drawable.ic_small_girl_browse);
            } else {
                holder.mGender.setImageResource(R.drawable.png_ic_small_boy_browse);
            }
            holder.mArrowDown.setVisibility(View.INVISIBLE);
            holder.mArrowUp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the poll views to a hidden, disabled state, asks ParseHelper whether this name was
     * already voted on, and then fills the static detail fields.
     */
    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int groupPosition, int childPosition, int viewType) {
        final ContentData child = mProvider.getChildItem(groupPosition, childPosition);
        final HeaderData group = mProvider.getGroupItem(groupPosition);

        // Must be set before any callback is created, because every callback checks it to detect
        // recycling.
        holder.itemPosition = groupPosition;
        String gender = mActivity.getAppSettings().getString("gender");
        int textColor = gender.equals("Male") ? mMaleColor : mFemaleColor;

        holder.mLoadingMessage.setVisibility(View.GONE);
        holder.mVoteNow.setVisibility(View.GONE);
        holder.mVoteNow.setTextColor(textColor);

        holder.mVoteMessage.setVisibility(View.GONE);

        holder.mLikeProgress.setVisibility(View.INVISIBLE);

        // The buttons stay disabled until onNotVoted confirms that the user may still vote.
        holder.mLikeButton.setEnabled(false);
        holder.mDislikeButton.setEnabled(false);

        holder.mLikeButton.setSelected(false);
        holder.mLikeButton.setTextColor(textColor);

        holder.mDislikeButton.setSelected(false);

        holder.mDislikeButton.setText("");
        holder.mLikeButton.setText("");

        // One callback serves both the already-voted lookup and the result after a new vote. Every
        // path through it clears voteInProgress.
        final ParseHelperVoteCallback callback = new ParseHelperVoteCallback() {
            @Override
            public void success(Vote vote) {
                // Caches the returned vote on the header even when the holder has moved on, so
                // later binds pass this vote to getNameDetails.
                group.mVote = vote;
                if (holder.itemPosition == groupPosition) {
                    holder.mLikeProgress.setProgress(vote.value);
                    holder.mLikeProgress.setVisibility(View.VISIBLE);
                    holder.mVoteNow.setVisibility(View.GONE);
                    holder.mVoteMessage.setText(R.string.our_users_said_double_line);
                    holder.mVoteMessage.setVisibility(View.VISIBLE);
                    holder.mLoadingMessage.setVisibility(View.GONE);
                    // vote.value is treated as a percentage on the dislike side. For value 30 the
                    // bar is set to 30, dislike reads "30%" and like reads "70%".
                    holder.mDislikeButton.setText(vote.value + "%");
                    holder.mLikeButton.setText((100 - vote.value) + "%");

                    holder.mLikeButton.setSelected(true);
                    holder.mDislikeButton.setSelected(true);

                    holder.mLikeButton.setEnabled(false);
                    holder.mDislikeButton.setEnabled(false);
                    voteInProgress = false;
                }
            }

            @Override
            public void fail() {
                holder.mLoadingMessage.setVisibility(View.GONE);
                voteInProgress = false;
            }

            @Override
            public void internetConnectionError() {
                DialogHelper.showOkDialog(mActivity, R.string.internet_error_title,
                        R.string.internet_error_msg);
                holder.mLoadingMessage.setVisibility(View.GONE);
                voteInProgress = false;
            }
        };

        // The result arrives through callbacks. Each branch that changes views first confirms that
        // the holder still belongs to this group.
        ParseHelper.isAlreadyVoted(mActivity, group.mId, new ParseHelper.ParseHelperAlreadyVotedCallback() {
            @Override
            public void onAlreadyVoted() {
                if (holder.itemPosition == groupPosition) {

                    voteInProgress = true;
                    holder.mLoadingMessage.setVisibility(View.VISIBLE);

                    // Sets voteInProgress before the request so that other rows' vote buttons and
                    // heart taps are blocked until the callback clears it.
                    ParseHelper.getNameDetails(group.mVote, callback);
                }
            }

            @Override
            public void onNotVoted() {
                // Enables voting and shows the prompt. New click listeners are attached only in
                // this branch.
                if (holder.itemPosition == groupPosition) {
                    holder.mLikeButton.setSelected(false);
                    holder.mDislikeButton.setSelected(false);

                    holder.mLikeButton.setEnabled(true);
                    holder.mDislikeButton.setEnabled(true);
                    holder.mVoteNow.setVisibility(View.VISIBLE);
                    holder.mVoteMessage.setText(R.string.vote_now_message);
                    holder.mVoteMessage.setVisibility(View.VISIBLE);
                    holder.mLoadingMessage.setVisibility(View.GONE);
                    voteInProgress = false;

                    // Checks and sets voteInProgress before saving, so repeated taps during a
                    // pending request send no extra vote. The saved action is true for like and
                    // false for dislike.
                    holder.mLikeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!voteInProgress) {
                                voteInProgress = true;
                                holder.mVoteNow.setVisibility(View.GONE);
                                holder.mVoteMessage.setVisibility(View.GONE);
                                holder.mLoadingMessage.setVisibility(View.VISIBLE);
                                // Saves the vote and then fetches the updated totals. The callback
                                // shows the percentages and locks both buttons.
                                ParseHelper.saveVoteAction(group.mVote.id, true, mActivity);
                                ParseHelper.getNameDetails(group.mVote, callback);
                            }
                        }
                    });
                    holder.mDislikeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!voteInProgress) {
                                voteInProgress = true;
                                holder.mVoteNow.setVisibility(View.GONE);
                                holder.mVoteMessage.setVisibility(View.GONE);
                                holder.mLoadingMessage.setVisibility(View.VISIBLE);
                                ParseHelper.saveVoteAction(group.mVote.id, false, mActivity);
                                ParseHelper.getNameDetails(group.mVote, callback);
                            }
                        }
                    });
                }

            }

            @Override
            public void onInternetConnectionError() {
                callback.internetConnectionError();
                holder.mLoadingMessage.setVisibility(View.GONE);
                voteInProgress = false;
            }

            @Override
            public void onFail() {
                holder.mLoadingMessage.setVisibility(View.GONE);
                voteInProgress = false;
            }
        });

        // set click listener
        holder.itemView.setOnClickListener(mItemViewOnClickListener);

        holder.aq.id(R.id.list_child_alternate_title).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf")).textColor(textColor);
        holder.aq.id(R.id.list_child_meaning_title).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf")).textColor(textColor);
        holder.aq.id(R.id.list_child_origin_title).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf")).textColor(textColor);
        holder.aq.id(R.id.list_child_ranking_title).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf")).textColor(textColor);

        holder.aq.id(holder.mAlternate).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        holder.aq.id(holder.mMeaning).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        holder.aq.id(holder.mOrigin).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        holder.aq.id(holder.mRankingCountries).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        holder.aq.id(holder.mRankingRanks).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));

        holder.aq.id(holder.mVoteNow).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        holder.aq.id(holder.mVoteMessage).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        holder.aq.id(holder.mLoadingMessage).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));

        // An empty alternates list shows a fixed message and attaches no spans.
        if(child.mAlternates.size() == 0) holder.mAlternate.setText(R.string.browse_list_no_alternatives);
        else {
            // each alternate name becomes a link that scrolls the list to that name
            SpannableString alternateNames = new SpannableString(StringUtils.join(child.mAlternates, ", "));
            // Each span starts at start and covers one name, and the ", " separator adds 2 per
            // step. For ["Ann", "Anna"] the text "Ann, Anna" gets spans 0 to 3 and 5 to 9. The
            // offsets match only because the spans follow the join order and separator.
            int start = 0;
            for (int i = 0; i < child.mAlternates.size(); i++) {
                final String name = child.mAlternates.get(i);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        mGenderFragment.setPositionToName(name);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false); // set to false to remove underline
                    }
                };
                alternateNames.setSpan(clickableSpan, start, start + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Skips over this name and the two-character ", " separator to reach the next
                // name's start.
                start += name.length() + 2;
            }

            holder.mAlternate.setText(alternateNames);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
            holder.mAlternate.setMovementMethod(LinkMovementMethod.getInstance());
        }
        holder.mMeaning.setText(child.mMeaning);
        holder.mOrigin.setText(child.mOrigin);

        // The child always uses the highlighted background, because it is only visible while its
        // group is open.
        holder.mContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.white_30));

        final int dragStateFlags = holder.getDragStateFlags();
        final int expandStateFlags = holder.getExpandStateFlags();

        // group is expanded
        if ((expandStateFlags & 4) != 0) {

            // Looks up ranking data only while expanded, using the header's name and gender. A
            // name DataSource does not find shows "unknown" for both ranking fields.
            BabyNameGroup babyName = DataSource.findBabyName(group.mName, group.mGender);

            if (babyName != null) {
                // The ranking is stored on the child so that it is not rebuilt until the next
                // expanded bind.
                child.mRanking = AbstractDataProvider.buildNameRanking(babyName, mActivity);

                holder.mRankingCountries.setText(child.mRanking.countries);
                holder.mRankingRanks.setText(child.mRanking.ranks);

            } else {
                holder.mRankingCountries.setText(R.string.unknown);
                holder.mRankingRanks.setText(R.string.unknown);
            }
        }

    }

    /**
     * Records the new position before delegating to the base hook. A collapse triggered here
     * arrives with fromUser presumably false, so it does not reset lastExpandedPosition.
     */
    @Override
    public boolean onHookGroupExpand(int groupPosition, boolean fromUser) {
        // only one group stays expanded at a time
        if(lastExpandedPosition != -1)
            mExpandableItemManager.collapseGroup(lastExpandedPosition);
        lastExpandedPosition = groupPosition;
        return super.onHookGroupExpand(groupPosition, fromUser);
    }

    /**
     * Clears the record only on a user collapse of the tracked group. Programmatic collapses, such
     * as those in onHookGroupExpand and updateProvider, leave it to the caller.
     */
    @Override
    public boolean onHookGroupCollapse(int groupPosition, boolean fromUser) {
        if(fromUser && lastExpandedPosition == groupPosition) lastExpandedPosition = -1;
        return super.onHookGroupCollapse(groupPosition, fromUser);
    }

    /**
     * Horizontal hit test against a view's bounds in its parent's coordinates, shifted by its
     * current translation.
     */
    private static class ViewUtils {
        public static boolean hitTest(View v, int x) {
            // Adding 0.5 before truncating rounds positive translations: 2.6 becomes 3. Negative
            // values truncate toward zero: -2.6 gives -2.1 and becomes -2.
            final int tx = (int) (ViewCompat.getTranslationX(v) + 0.5f);
            final int left = v.getLeft() + tx;
            final int right = v.getRight() + tx;

            return ((x >= left) && (x <= right));
        }
    }

    /**
     * The footer, and any disabled or non-clickable row, never toggles. For other rows, x is moved
     * into the container's coordinate space before the heart's bounds are tested.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        if(holder instanceof FooterViewHolder) return false;
        if (!holder.itemView.isEnabled() || !holder.itemView.isClickable()) {
            return false;
        }

        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mHeart;

        // The container's left edge plus its rounded translation. Subtracting this from x gives a
        // value comparable with the heart's left and right, which are measured inside the
        // container.
        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);

        // taps on the heart button don't toggle the group
        return !ViewUtils.hitTest(dragHandleView, x - offsetX);
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }
}

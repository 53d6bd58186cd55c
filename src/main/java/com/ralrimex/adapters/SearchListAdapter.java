/*
 * Binds baby-name search results to an expandable RecyclerView, where each name is a group header
 * with exactly one detail child and a footer group is appended as the last group.
 * SearchDataProvider turns each BabyNameGroup into a (HeaderData, [ContentData]) pair, and the
 * adapter reads groups, children and stable ids from it. Header binding draws the favorite heart,
 * the gender icon and the arrows from the library's expand and drag flags. Child binding fills
 * meaning, origin, ranking and clickable alternate names, and runs an asynchronous poll flow
 * through ParseHelper. Two adapter-wide fields are shared across all rows: lastExpandedPosition,
 * which keeps a single group open, and voteInProgress, which blocks heart and vote taps while a
 * request runs.
 */
package com.ralrimex.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.ralrimex.RootActivity;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.NameRanking;
import com.ralrimex.components.Vote;
import com.ralrimex.db.DataSource;
import com.ralrimex.fragments.AbstractDataProvider;
import com.ralrimex.fragments.SearchGenderFragment;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.FragmentNavigator;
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
 * Group holders serve both the name headers and the footer, because FooterViewHolder extends
 * GroupViewHolder, so any code that touches a group holder's views must first rule out the footer,
 * whose view fields stay null.
 */
public class SearchListAdapter
        extends AbstractExpandableItemAdapter<SearchListAdapter.GroupViewHolder, SearchListAdapter.ChildViewHolder>
{

    /**
     * The view type for ordinary name headers; getGroupItemViewType returns it for every group
     * except the last.
     */
    private static final int TYPE_ITEM = 1;
    /**
     * The view type for the last group, which onCreateGroupViewHolder inflates with the footer
     * layout and a view-less FooterViewHolder.
     */
    private static final int TYPE_FOOTER = 0;
    private static final String TAG = "SearchListAdapter";
    /**
     * Used to collapse groups from code, both when another group expands and when a new provider
     * is swapped in.
     */
    private final RecyclerViewExpandableItemManager mExpandableItemManager;
    private BaseActivity mActivity;
    private SearchDataProvider mProvider;
    /**
     * The group position that was expanded most recently, or -1 when none is recorded;
     * onHookGroupExpand and onHookGroupCollapse keep it current.
     */
    private int lastExpandedPosition = -1;

    private int mMainFlag;

    private View.OnClickListener mItemViewOnClickListener;
    private EventListener mEventListener;

    /**
     * These three colors are resolved once in the constructor. The male and female colors are
     * picked by the app's "gender" setting, not by the gender of the row's name.
     */
    private int mMaleColor;
    private int mFemaleColor;
    private int mTextColor;

    /**
     * Swaps in new data. The new provider also gets a footer, because the last group is always
     * treated as the footer. Any recorded expansion is then collapsed and cleared, so an old
     * position is not carried over to the new list.
     */
    public void updateProvider(SearchDataProvider provider, int mainFlag) {
        mMainFlag = mainFlag;
        this.mProvider = provider;
        mProvider.addFooterItem();
        if (lastExpandedPosition != -1){
            mExpandableItemManager.collapseGroup(lastExpandedPosition);
            lastExpandedPosition = -1;
        }
        notifyDataSetChanged();
    }

    private SearchGenderFragment mParentFragment;

    public interface EventListener {
        void onItemRemoved(int position);

        void onItemViewClicked(View v, boolean pinned);
    }

    /**
     * Holds the detail row for one name. mRanking starts unset and is filled in
     * onBindChildViewHolder, and only while the group is expanded.
     */
    private static class ContentData {
        public int mId;
        public String mMeaning;
        public String mOrigin;
        public List<String> mAlternates;
        public NameRanking mRanking;

        public ContentData(int mId, String mMeaning, String mOrigin, List<String> mAlternates) {
            this.mId = mId;
            this.mMeaning = mMeaning;
            this.mOrigin = mOrigin;
            this.mAlternates = mAlternates;
        }
    }

    /**
     * Holds the header row for one name. isFavorite is toggled in place by the heart handlers, and
     * mVote is replaced by the server result when a poll lookup succeeds.
     */
    private static class HeaderData {
        public int mId;
        public String mName;
        public boolean isFavorite;
        public boolean isLike;
        public int mSeq;
        public String mGender;
        public Vote mVote;

        public HeaderData(int mId, String mName, String mGender, boolean isFavorite, boolean isLike, int mSeq) {
            this.mId = mId;
            this.mName = mName;
            this.mGender = mGender;
            this.isFavorite = isFavorite;
            this.isLike = isLike;
            this.mSeq = mSeq;
            // Seeds the vote with the name and its id, so the poll calls in onBindChildViewHolder
            // can use group.mVote before any server data has arrived.
            mVote = new Vote(mName, true, -1);
            mVote.id = mId;
        }

        public long mNextChildId = 0;
    }

    /**
     * A header holder whose expand flags are written by the expandable item manager and read back
     * in onBindGroupViewHolder to choose the arrow, the colors and the background.
     */
    public static class GroupViewHolder extends AbstractDraggableItemViewHolder implements ExpandableItemViewHolder {
        private int mExpandStateFlags;
        public AQuery aq;
        public TextView mName;
        public ImageView mGender;
        public CheckBox mHeart;
        public ViewGroup mContainer;
        public ViewGroup mExternal;
        public ImageView mArrowUp;
        public ImageView mArrowDown;

        /**
         * With estRapid true, no child views are looked up and aq and every view field stay null.
         * The footer is built that way, so callers must not touch these fields on a
         * FooterViewHolder.
         */
        public GroupViewHolder(View v, boolean estRapid) {
            super(v);
            if (!estRapid) {
                aq = new AQuery(v);
                mContainer = (ViewGroup) v.findViewById(R.id.list_group_container);
                mExternal = (ViewGroup) v.findViewById(R.id.list_group_external);
                mName = (TextView) v.findViewById(R.id.list_group_name);
                mGender = (ImageView) v.findViewById(R.id.list_group_gender);
                mHeart = (CheckBox) v.findViewById(R.id.btn_favorite);
                mArrowUp = (ImageView) v.findViewById(R.id.list_group_arrow_up);
                mArrowDown = (ImageView) v.findViewById(R.id.list_group_arrow);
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
     * A detail-row holder. Its views are reset on every bind, because the poll area is filled in
     * later by asynchronous callbacks and a recycled holder would otherwise show the previous
     * name's results.
     */
    public static class ChildViewHolder extends AbstractDraggableItemViewHolder implements ExpandableItemViewHolder {
        private int mExpandStateFlags;
        public AQuery aq;
        public ViewGroup mContainer;
        public TextView mAlternate;
        public TextView mMeaning;
        public TextView mOrigin;
        public TextView mRankingCountries;
        public TextView mRankingRanks;
        public TextView mDislikeButton;
        public TextView mLikeButton;
        public TextView mVoteNow;
        public TextView mVoteMessage;
        public TextView mLoadingMessage;
        public ProgressBar mLikeProgress;
        /**
         * The group position this holder was last bound to. Poll callbacks compare it with their
         * own captured position, so a reply that arrives after the holder was recycled for another
         * group does not overwrite that group's views.
         */
        private int itemPosition;

        public ChildViewHolder(View v) {
            super(v);
            aq = new AQuery(v);
            this.mContainer = (ViewGroup) v.findViewById(R.id.list_child_container);
            this.mAlternate = (TextView) v.findViewById(R.id.list_child_alternate);
            this.mMeaning = (TextView) v.findViewById(R.id.list_child_meaning);
            this.mOrigin = (TextView) v.findViewById(R.id.list_child_origin);
            this.mRankingCountries = (TextView) v.findViewById(R.id.list_child_ranking_countries);
            this.mRankingRanks = (TextView) v.findViewById(R.id.list_child_ranking_rank);
            this.mDislikeButton = (TextView) v.findViewById(R.id.dislike_btn);
            this.mLikeButton = (TextView) v.findViewById(R.id.like_btn);
            this.mVoteNow = (TextView) v.findViewById(R.id.like_title);
            this.mVoteMessage = (TextView) v.findViewById(R.id.like_description);
            this.mLoadingMessage = (TextView) v.findViewById(R.id.poll_loading);
            this.mLikeProgress = (ProgressBar) v.findViewById(R.id.like_dislike_progress);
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
     * Turns the name list into one group per BabyNameGroup, in list order, each with a single
     * child. The footer is not added here; the adapter calls addFooterItem.
     */
    public static class SearchDataProvider {
        protected List<Pair<HeaderData, List<ContentData>>> mData;

        protected void initDataList(){
            mData = new ArrayList<>();
        }

        public SearchDataProvider(ArrayList<BabyNameGroup> namesList, Context context) {
            initDataList();
            int n = namesList.size();
            for (int i = 0; i < n; i++) {
                BabyNameGroup babyNameGroup = namesList.get(i);
                final HeaderData groupName = new HeaderData(babyNameGroup.id, babyNameGroup.getCommonName().name, babyNameGroup.gender, babyNameGroup.favorite, babyNameGroup.like, babyNameGroup.seq);
                // Exactly one child per group, so getChildCount returns 1 for every group, the
                // footer included.
                List<ContentData> children = new ArrayList<ContentData>();
                // The child reuses the group's id, which is why getChildId and getGroupId return
                // the same value for a name.
                children.add(new ContentData(babyNameGroup.id, babyNameGroup.meaning, babyNameGroup.origin2, babyNameGroup.getNamesString()));
                mData.add(new Pair<HeaderData, List<ContentData>>(groupName, children));
            }
        }
        /**
         * Appends a placeholder group with one empty child. Each call adds another one, and
         * whatever group ends up last is the one the adapter renders as the footer.
         */
        public void addFooterItem() {
            if (mData != null) {
                List<ContentData> children = new ArrayList<ContentData>();
                // The footer header uses id 0, an empty name and gender, and seq -1. Its id is
                // reported as a stable id like any other group's.
                final HeaderData groupName = new HeaderData(0, "", "", false, false, -1);
                ContentData childName = new ContentData(0, "", "", new ArrayList<>());
                children.add(childName);
                mData.add(new Pair<>(groupName, children));
            }
        }

        public int getGroupCount() {
            return mData.size();
        }

        public int getChildCount(int groupPosition) {
            return mData.get(groupPosition).second.size();
        }

        /**
         * Rejects positions outside [0, getGroupCount()), throwing IndexOutOfBoundsException
         * instead of returning null. With 3 names plus the footer, position 4 throws.
         */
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
    }

    /**
     * Marks the last group. onBindGroupViewHolder and onCheckCanExpandOrCollapseGroup test for
     * this type and skip it, since its views were never looked up.
     */
    public static class FooterViewHolder extends SearchListAdapter.GroupViewHolder{

        public FooterViewHolder(View itemView, boolean estRapid) {
            super(itemView, estRapid);
        }
    }

    /**
     * Appends the footer to the given provider and resolves the theme colors. mActivity must be
     * non-null here, because getResources is called on it right away.
     */
    public SearchListAdapter(RecyclerViewExpandableItemManager expandableItemManager, SearchDataProvider dataProvider, int mainFlag, BaseActivity baseActivity, SearchGenderFragment parentFragment) {
        mExpandableItemManager = expandableItemManager;
        mActivity = baseActivity;
        mParentFragment = parentFragment;
        mProvider = dataProvider;
        mMainFlag = mainFlag;
        // One listener instance is shared by every header and child row. Clicks go to
        // onItemViewClick and from there to the registered EventListener, if any.
        mItemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(v);
            }
        };
        mProvider.addFooterItem();
        // Stable ids come from each name's id. The child id equals its group's id, and the
        // footer's is 0.
        setHasStableIds(true);

        mMaleColor = mActivity.getResources().getColor(R.color.male);
        mFemaleColor = mActivity.getResources().getColor(R.color.female);
        mTextColor = mActivity.getResources().getColor(R.color.favorites_primary);
    }

    private void onItemViewClick(View v) {
        // With no listener registered, clicks are silently ignored. Every click is reported with
        // pinned set to true.
        if (mEventListener != null) {
            mEventListener.onItemViewClicked(v, true); // true --- pinned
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

    @Override
    public long getGroupId(int groupPosition) {
        // Each name's id becomes its stable group id, so two groups with the same id would share
        // one.
        return mProvider.getGroupItem(groupPosition).mId;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mProvider.getChildItem(groupPosition, childPosition).mId;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        int res;
        // The last group is the footer only because addFooterItem was called on the provider after
        // it was filled.
        if (isPositionFooter(groupPosition)) {
            res = TYPE_FOOTER;
        } else {
            res = TYPE_ITEM;
        }
        return res;
    }

    private boolean isPositionFooter(int position) {
        return position == getGroupCount() - 1;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // All detail rows share one layout, so a single child view type is enough.
        return 0;
    }

    @Override
    public SearchListAdapter.GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        SearchListAdapter.GroupViewHolder holder;
        // The footer gets its own layout, and its holder is built with estRapid true, so no view
        // lookups are done for it.
        if (viewType == SearchListAdapter.TYPE_FOOTER) {
            View v = inflater.inflate(R.layout.favorites_footer, parent, false);
            holder = new SearchListAdapter.FooterViewHolder(v, true);
        } else {
            View v = inflater.inflate(R.layout.search_group_item, parent, false);
            holder = new SearchListAdapter.GroupViewHolder(v, false);
        }
        return holder;
    }

    @Override
    public SearchListAdapter.ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.browse_child_item, parent, false);
        return new SearchListAdapter.ChildViewHolder(v);
    }

    /**
     * One flag for the whole adapter, not one per row. While it is true, heart taps are undone and
     * like/dislike taps do nothing. It is set when a poll request starts and cleared by each
     * success, failure and connection-error path.
     */
    private boolean voteInProgress = false;

    private void sendVoteAction(int nameId, boolean activity) {
        ParseHelper.saveVoteAction(nameId, activity, mActivity);
    }

    /**
     * Only reached when item.isFavorite is false. It saves the favorite, shows the heart as
     * checked, marks the item as liked and flips the flag to true. It then rebinds every row and
     * plays the effect sound.
     */
    private void addToFavorite(final GroupViewHolder holder, final HeaderData item) {
        // The boolean tells DataSource whether the name is male, judged by the header gender "M";
        // any other value, "F" included, counts as not male.
        DataSource.favorite(mActivity, item.mName, item.mGender.equals("M"), true);
        // These run while isFavorite is still false, so the checkbox is set to true just before
        // the flag flips to match it.
        holder.mHeart.setChecked(!item.isFavorite);
        holder.mHeart.setSelected(!item.isFavorite);

        item.isLike = true;
        item.isFavorite = !item.isFavorite;
        notifyDataSetChanged();
        FileUtils.play(mActivity.getApplicationContext(), FileUtils.Sounds.EFFECT);
    }

    /**
     * The favorite is only removed when the dialog returns "ok". A null or other selection leaves
     * the data unchanged and puts back the checkbox that the tap flipped.
     */
    private void removeFromFavorite(final GroupViewHolder holder, final HeaderData item) {
        DialogHelper.showOkCancelDialog(mActivity, R.string.favorite_remove_title, R.string.favorite_remove_msg, R.string.cancel, R.string.ok, new DialogHelper.Callback() {
            @Override
            public void onSelect(String selection) {
                if (selection != null && selection.equals("ok")) {
                    DataSource.favorite(mActivity, item.mName, item.mGender.equals("M"), false);
                    // isFavorite is still true at this point, so the checkbox is cleared, and the
                    // next line flips the flag to false.
                    holder.mHeart.setChecked(!item.isFavorite);
                    holder.mHeart.setSelected(!item.isFavorite);
                    item.isFavorite = !item.isFavorite ? true : false;
                } else {
                    holder.mHeart.setChecked(item.isFavorite);
                    holder.mHeart.setSelected(item.isFavorite);
                }
            }
        }, item.mName);
    }

    /**
     * Sets the heart's click handler for this bind. It is replaced on every rebind, so the handler
     * always acts on the HeaderData of the row's current group.
     */
    private void setLikeTouchListeners(final GroupViewHolder holder, final HeaderData item) {
        holder.mHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled itself by the time onClick runs. Setting it
                // back to the stored state undoes the tap while a poll request is running.
                if (voteInProgress) {
                    holder.mHeart.setChecked(item.isFavorite);
                    holder.mHeart.setSelected(item.isFavorite);
                } else {
                    if (item.isFavorite) {
                        removeFromFavorite(holder, item);
                    } else {
                        addToFavorite(holder, item);
                    }
                }
            }
        });
    }

    @Override
    public void onBindGroupViewHolder(final GroupViewHolder holder, int groupPosition, int viewType) {
        // The footer has no views to bind, so returning first keeps the null fields below from
        // being touched.
        if(holder instanceof FooterViewHolder) return;
        final HeaderData item = mProvider.getGroupItem(groupPosition);
        holder.itemView.setOnClickListener(mItemViewOnClickListener);
        setLikeTouchListeners(holder, item);
        holder.mName.setText(item.mName);

        holder.mName.setTextColor(mTextColor);

        holder.aq.id(holder.mName).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        // The app's "gender" setting (only "Male" counts as male) picks the arrow and heart
        // drawables, while the name's own gender picks the icon below.
        final boolean isMale = mActivity.getAppSettings().getString("gender").equals("Male");
        holder.aq.id(R.id.list_group_arrow).image(isMale ? R.drawable.ic_arrow_boy_favourite : R.drawable.ic_arrow_girl_favourite);
        holder.aq.id(R.id.btn_favorite).getCheckBox().setButtonDrawable(isMale ? R.drawable.favorites_heart_male_selector : R.drawable.favorites_heart_female_selector);
        holder.mHeart.setChecked(item.isFavorite);
        holder.mHeart.setSelected(item.isFavorite);

        // The collapsed look is applied first: the down arrow is shown, the up arrow hidden, and
        // the default text color and background are set. The branches below switch to the expanded
        // look only when the flags ask for it, so a recycled holder never keeps a stale expanded
        // look.
        holder.mArrowDown.setVisibility(View.VISIBLE);
        holder.mArrowUp.setVisibility(View.INVISIBLE);

        holder.mGender.setVisibility(View.VISIBLE);
        if (item.mGender.equals("F"))
            holder.mGender.setImageResource(R.drawable.ic_small_girl_browse);
        else holder.mGender.setImageResource(R.drawable.png_ic_small_boy_browse);

        holder.mContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.white_20));
        int externalBackgroundResId = R.drawable.favorites_list_selector;

        final int dragState = holder.getDragStateFlags();
        final int expandState = holder.getExpandStateFlags();

        // 0x80000000: state updated, 4: group expanded, 2 / 1: drag state bits
        if ((dragState & 0x80000000) == 0 && (expandState & 0x80000000) == 0) {
            if ((expandState & 4) != 0) {
                if (mActivity.getAppSettings().getString("gender").equals("Male"))
                    holder.mName.setTextColor(mMaleColor);
                else holder.mName.setTextColor(mFemaleColor);
                if (item.mGender.equals("F"))
                    holder.mGender.setImageResource(R.drawable.ic_small_girl_browse);
                else holder.mGender.setImageResource(R.drawable.png_ic_small_boy_browse);
                holder.mArrowDown.setVisibility(View.INVISIBLE);
                holder.mArrowUp.setVisibility(View.VISIBLE);
            }
        } else if ((dragState & 2) != 0) {
            if (mActivity.getAppSettings().getString("gender").equals("Male"))
                externalBackgroundResId = R.color.male_30;
            else externalBackgroundResId = R.color.female_30;
        } else if ((dragState & 1) == 0 && (expandState & 4) != 0) {
            if (mActivity.getAppSettings().getString("gender").equals("Male"))
                holder.mName.setTextColor(mMaleColor);
            else holder.mName.setTextColor(mFemaleColor);
            holder.mArrowDown.setVisibility(View.INVISIBLE);
            holder.mArrowUp.setVisibility(View.VISIBLE);
        }

        // Applied last, so it carries either the default list selector or the drag tint chosen
        // above.
        holder.mExternal.setBackgroundResource(externalBackgroundResId);
    }

    @Override
    public void onBindChildViewHolder(final ChildViewHolder holder, final int groupPosition, final int childPosition, int viewType) {
        // Both the child and its group are fetched, because the poll uses the group's id and Vote
        // while the text comes from the child.
        final ContentData item = mProvider.getChildItem(groupPosition, childPosition);
        final HeaderData group = mProvider.getGroupItem(groupPosition);
        holder.itemView.setOnClickListener(mItemViewOnClickListener);
        // Recorded before any asynchronous poll call starts, so the callbacks can tell whether
        // this holder still shows the same group.
        holder.itemPosition = groupPosition;

        final boolean isMale = mActivity.getAppSettings().getString("gender").equals("Male");
        final int textColor = isMale ? mMaleColor : mFemaleColor;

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

        holder.mMeaning.setText(item.mMeaning);
        holder.mOrigin.setText(item.mOrigin);

        holder.mContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.white_20));

        // Resets the poll area: messages hidden, progress hidden, both buttons disabled,
        // unselected and without text. The buttons are enabled only after isAlreadyVoted reports
        // that this user has not voted.
        holder.mLoadingMessage.setVisibility(View.GONE);
        holder.mVoteNow.setVisibility(View.GONE);
        holder.mVoteNow.setTextColor(textColor);
        holder.mVoteMessage.setVisibility(View.GONE);

        holder.mLikeProgress.setVisibility(View.INVISIBLE);
        holder.mLikeButton.setEnabled(false);
        holder.mDislikeButton.setEnabled(false);

        holder.mLikeButton.setSelected(false);
        holder.mLikeButton.setTextColor(textColor);
        holder.mDislikeButton.setSelected(false);

        holder.mDislikeButton.setText("");
        holder.mLikeButton.setText("");

        holder.mLikeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, isMale ? R.drawable.btn_browse_like_boy_selector : R.drawable.btn_browse_like_girl_selector, 0);
        holder.mLikeProgress.setProgressDrawable(mActivity.getResources().getDrawable(isMale ? R.drawable.main_progress_male : R.drawable.main_progress_female));

        // Shared by the already-voted lookup and both vote buttons. On success the returned Vote
        // is stored on the group even when the holder has been recycled, so the group's data stays
        // current.
        final ParseHelperVoteCallback callback = new ParseHelperVoteCallback() {
            @Override
            public void success(Vote vote) {
                group.mVote = vote;

                if (holder.itemPosition == groupPosition) {
                    holder.mLikeProgress.setProgress(vote.value);
                    holder.mLikeProgress.setVisibility(View.VISIBLE);
                    holder.mVoteNow.setVisibility(View.GONE);
                    holder.mVoteMessage.setText(R.string.our_users_said_double_line);
                    holder.mVoteMessage.setVisibility(View.VISIBLE);
                    holder.mLoadingMessage.setVisibility(View.GONE);
                    // The dislike button shows vote.value percent and the like button shows the
                    // rest; for a value of 70 that is "70%" and "30%". Both buttons are then
                    // selected and disabled, so the same user cannot vote again.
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
                // Only the loading text is hidden and the flag cleared; the buttons keep whatever
                // state they had.
                holder.mLoadingMessage.setVisibility(View.GONE);
                voteInProgress = false;
            }

            @Override
            public void internetConnectionError() {
                DialogHelper.showOkDialog(mActivity, R.string.internet_error_title, R.string.internet_error_msg);
                holder.mLoadingMessage.setVisibility(View.GONE);
                voteInProgress = false;
            }
        };

        // First asks whether this name was already voted on. That answer decides between fetching
        // results right away and enabling the like/dislike buttons.
        ParseHelper.isAlreadyVoted(mActivity, group.mId, new ParseHelper.ParseHelperAlreadyVotedCallback() {
            @Override
            public void onAlreadyVoted() {
                // Each branch applies its result only if the holder still shows groupPosition; a
                // reply for a recycled holder is dropped.
                if (holder.itemPosition == groupPosition) {
                    voteInProgress = true;
                    holder.mLoadingMessage.setVisibility(View.VISIBLE);
                    ParseHelper.getNameDetails(group.mVote, callback);
                }
            }

            @Override
            public void onNotVoted() {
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
                    // Each tap saves the vote and then fetches the name's totals. The
                    // voteInProgress check allows only one request until a callback clears the
                    // flag, even across rows.
                    holder.mLikeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!voteInProgress) {
                                voteInProgress = true;
                                holder.mVoteNow.setVisibility(View.GONE);
                                holder.mVoteMessage.setVisibility(View.GONE);
                                holder.mLoadingMessage.setVisibility(View.VISIBLE);
                                // Like sends true and dislike sends false, using the id stored on
                                // the group's Vote.
                                ParseHelper.saveVoteAction(group.mVote.id, true, mActivity);
                                ParseHelper.getNameDetails(group.mVote, callback);
                            }
                        }
                    });
                    holder.mDislikeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!voteInProgress) {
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
                // Delegating to the callback shows the connection-error dialog. The next two lines
                // repeat work the callback already does.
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

        final int expandState = holder.getExpandStateFlags();

        // 4: group expanded
        if ((expandState & 4) != 0) {
            // The ranking is built only while the group is expanded, by looking the name up again
            // by name and gender, and it is kept on the child item.
            final NameRanking ranking = AbstractDataProvider.buildNameRanking(DataSource.findBabyName(group.mName, group.mGender), mActivity);
            item.mRanking = ranking;

            holder.mRankingCountries.setText(ranking.countries);
            holder.mRankingRanks.setText(ranking.ranks);

            // An empty alternate list shows a fixed message instead of an empty string.
            if (item.mAlternates.size() == 0)
                holder.mAlternate.setText(R.string.browse_list_no_alternatives);
            else {

                // The alternates are joined with ", ". Each name starts at offset i, and i then
                // moves past the name and the two separator characters.
                final Spannable textSpan = new SpannableString(StringUtils.join(item.mAlternates, ", "));
                int i = 0;
                for (int i1 = 0; i1 < item.mAlternates.size(); i1++) {
                    final String altName = item.mAlternates.get(i1);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Closes the search UI and switches the root activity to the browse
                            // tab for the tapped alternate, keeping the group's gender. The cast
                            // requires mActivity to be a RootActivity.
                            mParentFragment.closeParent();
                            RootActivity mRootActivity = (RootActivity) mActivity;
                            mRootActivity.registerChangedFragment(mRootActivity.findViewById(R.id.browse_btn));
                            FragmentNavigator.showBrowse(mRootActivity, false, altName, group.mGender);
                            RootActivity.sFragmentTag = "browse_fragment";
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Removes the default underline that ClickableSpan draws, so the names
                            // look like plain text.
                            ds.setUnderlineText(false);
                        }
                    };
                    // For ["Ann", "Anna"] the text is "Ann, Anna". The spans cover [0,3) and
                    // [5,9), because i goes from 0 to 3 + 2 = 5.
                    textSpan.setSpan(clickableSpan, i, i + altName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i += altName.length() + 2;
                }
                holder.mAlternate.setText(textSpan);
                // The TextView needs LinkMovementMethod for its ClickableSpans to receive taps.
                holder.mAlternate.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public boolean onHookGroupExpand(int groupPosition, boolean fromUser) {
        // Gives accordion behaviour: the previously recorded group is collapsed before the new
        // position is recorded. Expanding the group that is already recorded collapses it first.
        if (lastExpandedPosition != -1){
            mExpandableItemManager.collapseGroup(lastExpandedPosition);
        }
        lastExpandedPosition = groupPosition;
        return super.onHookGroupExpand(groupPosition,  fromUser);
    }

    @Override
    public boolean onHookGroupCollapse(int groupPosition, boolean fromUser) {
        // Only a collapse by the user of the recorded group clears the record. A collapse with
        // fromUser false leaves the record in place.
        if (fromUser && lastExpandedPosition == groupPosition){
            lastExpandedPosition = -1;
        }
        return super.onHookGroupCollapse(groupPosition, fromUser);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(SearchListAdapter.GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {

        // The footer never expands. Its mContainer and mHeart are null, so this check must come
        // before they are used.
        if (holder instanceof FooterViewHolder) {
            return false;
        }
        if (!holder.itemView.isEnabled() || !holder.itemView.isClickable()) {
            return false;
        }
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mHeart;

        // The container's left edge plus its translation, rounded, turns the touch x into the
        // container's coordinates, where the heart is laid out. With left 16, translation 0 and a
        // touch at 100, the heart is tested at x 84.
        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);

        // A touch on the heart is left for the heart's own click handler, so it does not also
        // expand or collapse the row.
        return !ViewUtils.hitTest(dragHandleView, x - offsetX);
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    private static class ViewUtils {
        /**
         * Tests only the horizontal span, including both edges. Adding 0.5 before the int cast
         * rounds non-negative translations to the nearest pixel; a left of 10, right of 50 and
         * translation of 2.6 give the range [13, 53].
         */
        public static boolean hitTest(View v, int x) {
            final int tx = (int) (ViewCompat.getTranslationX(v) + 0.5f);

            final int left = v.getLeft() + tx;
            final int right = v.getRight() + tx;

            if (x < left) {
                // left boundary
                return false;
            } else if(x > right) {
                // right boundary
                return false;
            } else {
                // Is within horizontal boundary
                return true;
            }
        }
    }
}

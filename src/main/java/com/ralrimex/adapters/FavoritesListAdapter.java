/*
 * Feeds an expandable, drag-sortable list of baby names in which each group row is a name and its
 * child rows show meaning, origin, ranking and clickable alternate names. The data provider gets a
 * footer appended as its last group, so the per-name arrays of colors and sequence numbers are
 * sized to the group count minus one and must be rebuilt whenever the provider or its size
 * changes. The selected mode in mMainFlag decides which controls a row shows, whether rows get a
 * fading color gradient and whether dragging is allowed. Like, dislike, heart and delete taps
 * update the row, the in-memory item and stored data together. Expanding a group collapses the one
 * opened before, and a finished drag writes the new order to the database on a background task.
 */
package com.ralrimex.adapters;

import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.TextView;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.NameRanking;
import com.ralrimex.components.Vote;
import com.ralrimex.db.DataSource;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.fragments.AbstractDataProvider;
import com.ralrimex.fragments.FavoritesDataProvider;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.TextUtils;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import org.apache.commons.lang3.StringUtils;

public class FavoritesListAdapter
        extends AbstractExpandableItemAdapter<FavoritesListAdapter.FavoritesGroupViewHolder, FavoritesListAdapter.FavoritesChildViewHolder>
        implements ExpandableDraggableItemAdapter<FavoritesListAdapter.FavoritesGroupViewHolder, FavoritesListAdapter.FavoritesChildViewHolder> {
    private static final int TYPE_FOOTER = 0; // Type of the last item row
    private static final int TYPE_ITEM = 1; // Type of item row, that user can to do several actions

    /**
     * Owned by the caller; used here to collapse the open group when the data is replaced or
     * another group expands.
     */
    private final RecyclerViewExpandableItemManager mExpandableItemManager;
    private BaseActivity mActivity;
    private FavoritesDataProvider mProvider;
    /**
     * Background color per name row in my-favorites mode, indexed by group position; the footer
     * has no entry.
     */
    private int[] mColors;
    /**
     * Seq values of the names in list order at the last rebuild; after a drag they stay tied to
     * positions, so the name that lands at position i takes mSequences[i].
     */
    private int[] mSequences;
    /**
     * Id of the selected mode button, compared against rb_likes, rb_dislikes and rb_my_favs on
     * every bind and in the drag check.
     */
    private int mMainFlag;
    /**
     * Group position of the one expanded group, or -1 when none is open.
     */
    private int lastExpandedPosition = -1;

    // constructor
    public FavoritesListAdapter(RecyclerViewExpandableItemManager expandableItemManager, FavoritesDataProvider dataProvider, int mainFlag, BaseActivity activity) {
        mExpandableItemManager = expandableItemManager;
        mActivity = activity;
        mProvider = dataProvider;
        mMainFlag = mainFlag;
        // The footer must be added before colors and sequences are built, because both skip the
        // provider's last group as the footer.
        mProvider.addFooterItem();
        setHasStableIds(true); // this is required for expandable feature.
        initColors();
        initSequences();
    }

    /**
     * Copies each name's seq in current list order, leaving out the footer group;
     * UpdateSequencesTask hands these values back out by position after a move.
     */
    private void initSequences() {
        mSequences = new int[mProvider.getGroupCount() - 1];
        for (int i = 0; i < mProvider.getGroupCount() - 1; i++) {
            mSequences[i] = mProvider.getGroupItem(i).getSeq();
        }
    }

    /**
     * Replaces the data, for example when the mode changes. The footer is added first, the open
     * group is collapsed so the stale position does not point into the new data, and the arrays
     * are rebuilt to the new size before the full refresh.
     */
    public void updateProvider(FavoritesDataProvider provider, int mainFlag) {
        mMainFlag = mainFlag;
        mProvider = provider;
        mProvider.addFooterItem();

        if (lastExpandedPosition != -1) {
            mExpandableItemManager.collapseGroup(lastExpandedPosition);
            lastExpandedPosition = -1;
        }
        initColors();
        initSequences();
        notifyDataSetChanged();
    }

    private void initColors() {
        int from = 26;
        int to = 182;
        int red, green, blue;
        mColors = new int[mProvider.getGroupCount() - 1];
        // Any gender value other than "Male" gets the second color set (252, 141, 170).
        String gnd = mActivity.getAppSettings().getString("gender");
        red = gnd.equals("Male") ? 26 : 252;
        green = gnd.equals("Male") ? 171 : 141;
        blue = gnd.equals("Male") ? 183 : 170;
        try {
            // colors are filled from the end, so alpha grows towards the top of the list
            for (int i = 0; i < mProvider.getGroupCount() - 1; i++) {
                // The expression reduces to (i + 1) * 26: 26, 52, and so on up to 208 at i = 7,
                // while i = 8 gives 234 and is capped to 208 below. With three names, index 2 gets
                // alpha 26, index 1 gets 52 and index 0 gets 78.
                int alfa = to - (to - i * from) + from;
                if (alfa > 208) {
                    mColors[mProvider.getGroupCount() - 2 - i] = Color.argb(208, red, green, blue);
                } else {
                    mColors[mProvider.getGroupCount() - 2 - i] = Color.argb(alfa, red, green, blue);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Includes the footer, so it is one more than the number of names.
     */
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
        // This method need to return unique value within all group items.
        return mProvider.getGroupItem(groupPosition).getGroupId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This method need to return unique value within the group.
        return mProvider.getChildItem(groupPosition, childPosition).getChildId();
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // This method need to return either viewType value of RecyclerView.Adapter.getItemViewType(position).
        return isPositionFooter(groupPosition) ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * The footer is the provider's last group, since addFooterItem runs on every provider before
     * it is used.
     */
    private boolean isPositionFooter(int position) {
        return position == getGroupCount() - 1;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // This method need to return either viewType value of RecyclerView.Adapter.getItemViewType(position).
        return 0;
    }

    /**
     * Only the footer position gets TYPE_FOOTER, so only that row uses the footer layout.
     */
    @Override
    public FavoritesGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        FavoritesGroupViewHolder vh;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The footer holder is built with isFooter true and looks up none of the row views; its
        // fields stay null, which is why binding and the expand and drag checks test for
        // FooterViewHolder first.
        if (viewType == TYPE_FOOTER) {
            final View v = inflater.inflate(R.layout.favorites_footer, parent, false);
            vh = new FooterViewHolder(v, true);
        } else {
            final View v = inflater.inflate(R.layout.favorites_group_item, parent, false);
            vh = new FavoritesGroupViewHolder(v, false);
        }

        return vh;
    }

    @Override
    public FavoritesChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // A single child layout serves every group, matching the constant child view type.
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorites_child_item, parent, false);

        return new FavoritesChildViewHolder(v);
    }

    /**
     * Records a like (true) or dislike (false) for the name id through ParseHelper; the row's
     * controls are updated by the caller.
     */
    private void sendVoteAction(int nameId, boolean like) {
        ParseHelper.saveVoteAction(nameId, like, mActivity);
    }

    /**
     * Check if name is the last voted name and refresh last vote
     *
     * @param userActivity is user like or dislike the name
     */
    private void checkNameIsLastVoted(String currName, boolean userActivity) {
        // The JSON stored under "vote_name" describes one vote. It is rewritten only when that
        // vote's name equals currName; when there is no stored vote or the name differs, nothing
        // changes.
        String voteJson = mActivity.mAppSettings.getString("vote_name", null);
        if (voteJson != null) {
            Vote vote = Vote.newInstance(voteJson);
            if (vote.name.equals(currName)) {
                vote.userActivity = userActivity;
                mActivity.mAppSettings.putString("vote_name", vote.toString());
            }
        }
    }

    /**
     * One listener serves all four controls and branches on the clicked view id. item and position
     * are captured at bind time; the full refresh after a removal rebinds the rows, so each
     * listener gets the shifted positions.
     */
    private void setLikeTouchListeners(final FavoritesGroupViewHolder holder, final AbstractDataProvider.GroupData item, final int position) {
        View.OnClickListener mLikeOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.list_group_menu:
                        // Removing asks for confirmation first and passes the name to the dialog.
                        DialogHelper.showOkCancelDialog(mActivity, 0, R.string.favorite_remove_msg, R.string.no, R.string.yes, new DialogHelper.Callback() {
                            @Override
                            public void onSelect(String status) {
                                // Anything but "ok", including a null status, leaves the row and
                                // data untouched.
                                if (status != null) {
                                    if (status.equals("ok")) {
                                        mProvider.removeGroupItem(position);
                                        item.setFavorites(false);
                                        DataSource.favorite(mActivity, item.getName(), item.getGender().equals("M"), false);
                                        // Colors and sequences are rebuilt before notifying,
                                        // because both arrays are sized from the now smaller group
                                        // count and bind reads mColors by position.
                                        initColors();
                                        initSequences();
                                        notifyItemRemoved(position);
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        }, item.getName());
                        break;
                    case R.id.list_group_heart:
                        // Favoriting a name also marks it liked, so the thumbs switch to the liked
                        // state, the last stored vote is brought in line and a sound effect plays.
                        if (!item.isFavorite()) {
                            DataSource.favorite(mActivity, item.getName(), item.getGender().equals("M"), true);
                            // The item is still not a favorite here, so this checks the heart; the
                            // item's own flag is set a few lines later.
                            holder.mHeart.setChecked(!item.isFavorite());
                            holder.mDislike.setChecked(false);
                            holder.mDislike.setEnabled(true);
                            holder.mLike.setChecked(true);
                            holder.mLike.setEnabled(false);
                            item.setLike(true);
                            item.setFavorites(true);
                            checkNameIsLastVoted(item.getName(), true);
                            FileUtils.play(mActivity.getApplicationContext(), FileUtils.Sounds.EFFECT);
                        } else {
                            // Un-favoriting leaves the like state as it is; the heart is unchecked
                            // from the old flag, then the flag flips from true to false.
                            DataSource.favorite(mActivity, item.getName(), item.getGender().equals("M"), false);
                            holder.mHeart.setChecked(!item.isFavorite());
                            item.setFavorites(!item.isFavorite() ? true : false);
                        }
                        break;
                    case R.id.list_group_thumb_up:
                        // A name that is already liked is ignored; bind leaves its like box
                        // disabled anyway. Liking disables the like box and enables dislike, so
                        // only the opposite vote can be tapped next.
                        if (!item.isLike()) {
                            sendVoteAction(item.getNameId(), true);
                            holder.mLike.setChecked(true);
                            holder.mLike.setEnabled(false);
                            holder.mDislike.setChecked(false);
                            holder.mDislike.setEnabled(true);
                            item.setLike(true);
                            checkNameIsLastVoted(item.getName(), true);
                        }
                        break;
                    case R.id.list_group_thumb_down:
                        // Only a liked name can be disliked, matching bind, which enables the
                        // dislike box only in that state.
                        if (item.isLike()) {
                            // Disliking a favorite also takes away its heart, so the user confirms
                            // first; on "ok" the vote is sent, heart and favorite flag are cleared
                            // and the boxes show the disliked state.
                            if (item.isFavorite()) {
                                DialogHelper.showOkCancelDialog(mActivity, 0, R.string.favorite_remove_msg, R.string.no, R.string.yes, new DialogHelper.Callback() {
                                    @Override
                                    public void onSelect(String status) {
                                        if (status != null) {
                                            if (status.equals("ok")) {
                                                sendVoteAction(item.getNameId(), false);
                                                holder.mHeart.setChecked(!item.isFavorite());
                                                item.setFavorites(item.isFavorite() ? false : true);
                                                holder.mDislike.setChecked(true);
                                                holder.mDislike.setEnabled(false);
                                                holder.mLike.setChecked(false);
                                                holder.mLike.setEnabled(true);
                                                item.setLike(false);
                                                checkNameIsLastVoted(item.getName(), item.isLike());
                                            } else {
                                                holder.mDislike.setChecked(!item.isLike());
                                                holder.mDislike.setEnabled(false || item.isLike());
                                            }
                                        }
                                    }
                                }, item.getName());
                            } else {
                                // A name that is not a favorite is disliked without asking, and
                                // its heart is cleared.
                                sendVoteAction(item.getNameId(), false);
                                holder.mDislike.setChecked(true);
                                holder.mDislike.setEnabled(false);
                                holder.mLike.setChecked(false);
                                holder.mLike.setEnabled(true);
                                holder.mHeart.setChecked(false);
                                item.setLike(false);
                                checkNameIsLastVoted(item.getName(), false);
                            }
                        }
                        break;
                }
            }
        };
        // Listeners are set again on every bind, so a recycled holder never keeps the previous
        // row's item or position.
        holder.mLike.setOnClickListener(mLikeOnClickListener);
        holder.mDislike.setOnClickListener(mLikeOnClickListener);
        holder.mHeart.setOnClickListener(mLikeOnClickListener);
        holder.mMenu.setOnClickListener(mLikeOnClickListener);
    }

    @Override
    public void onBindGroupViewHolder(final FavoritesGroupViewHolder holder, int groupPosition, int viewType) {
        // group item, not the footer
        if (!(holder instanceof FooterViewHolder)) {
            // get group item
            final AbstractDataProvider.GroupData item = mProvider.getGroupItem(groupPosition);

            // set listeners
            holder.itemView.setClickable(true);

            setLikeTouchListeners(holder, item, groupPosition);

            // set text
            holder.mName.setText(item.getName());
            // Positions are shown 1-based: group 0 shows "1".
            holder.mNumber.setText(String.valueOf(groupPosition + 1));
            mActivity.aq().id(holder.mName).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
            mActivity.aq().id(holder.mNumber).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));

            // Likes and dislikes modes show the same controls, thumbs and heart in place of the
            // number and delete icon. A liked name shows like checked and disabled with dislike
            // enabled; otherwise dislike is checked and disabled and like can be tapped.
            if (mMainFlag == R.id.rb_likes) {
                holder.mNumber.setVisibility(View.GONE);
                holder.mGender.setVisibility(View.INVISIBLE);
                holder.mMenu.setVisibility(View.GONE);
                holder.mLikesLayout.setVisibility(View.VISIBLE);
                holder.mLike.setVisibility(View.VISIBLE); // like
                holder.mDislike.setVisibility(View.VISIBLE); // dislike
                holder.mHeart.setVisibility(View.VISIBLE); // heart
                holder.mArrowDown.setVisibility(View.VISIBLE);
                holder.mArrowUp.setVisibility(View.INVISIBLE);
                holder.mLike.setChecked(item.isLike());  // like
                holder.mLike.setEnabled(!item.isLike()); // like
                holder.mDislike.setChecked(!item.isLike()); // dislike
                holder.mDislike.setEnabled(false || item.isLike()); // dislike
                holder.mHeart.setChecked(item.isFavorite()); // heart
            } else if (mMainFlag == R.id.rb_dislikes) {
                holder.mNumber.setVisibility(View.GONE);
                holder.mGender.setVisibility(View.INVISIBLE);
                holder.mMenu.setVisibility(View.GONE);
                holder.mLikesLayout.setVisibility(View.VISIBLE);
                holder.mLike.setVisibility(View.VISIBLE); // like
                holder.mDislike.setVisibility(View.VISIBLE); // dislike
                holder.mHeart.setVisibility(View.VISIBLE); // heart
                holder.mArrowDown.setVisibility(View.VISIBLE);
                holder.mArrowUp.setVisibility(View.INVISIBLE);
                holder.mLike.setChecked(item.isLike());  // like
                holder.mLike.setEnabled(!item.isLike()); // like
                holder.mDislike.setChecked(!item.isLike()); // dislike
                holder.mDislike.setEnabled(false || item.isLike()); // dislike
                holder.mHeart.setChecked(item.isFavorite()); // heart
            } else {
                holder.mNumber.setVisibility(View.VISIBLE);
                holder.mGender.setVisibility(View.INVISIBLE);
                holder.mMenu.setVisibility(View.VISIBLE);
                holder.mLikesLayout.setVisibility(View.GONE);
                holder.mArrowDown.setVisibility(View.VISIBLE);
                holder.mArrowUp.setVisibility(View.INVISIBLE);
            }

            // mColors has one entry per name and the footer never reaches this line, so
            // groupPosition is within range.
            if (mMainFlag == R.id.rb_my_favs) {
                holder.mContainer.setBackgroundColor(mColors[groupPosition]);
            } else {
                holder.mContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.white_20));
            }

            int dragState = holder.getDragStateFlags();
            int expandState = holder.getExpandStateFlags();

            // Default frame background; it is applied on every bind, so a holder tinted during a
            // drag gets it back.
            int externalBg = R.drawable.favorites_list_selector;

            // 0x80000000: state updated, 2: drag active, 1: dragging, 4: expanded
            if (((dragState & 0x80000000) != 0) ||
                    ((expandState & 0x80000000) != 0)) {
                if ((dragState & 2) != 0) {
                    externalBg = mActivity.getAppSettings().getString("gender").equals("Male")
                            ? R.color.male_30 : R.color.female_30;

                } else if ((dragState & 1) != 0) {
                    // dragging: keep the collapsed look
                } else if ((expandState & 4) != 0) {
                    // Expanded look: a gender icon replaces the number, the arrow points up and
                    // the vote and delete controls are hidden; "F" gives the girl icon and any
                    // other value the boy icon.
                    holder.mNumber.setVisibility(View.GONE);
                    holder.mGender.setVisibility(View.VISIBLE);
                    if (item.getGender().equals("F")) {
                        holder.mGender.setImageResource(R.drawable.ic_small_girl_favourite);
                    } else {
                        holder.mGender.setImageResource(R.drawable.ic_small_boy_favourite);
                    }
                    holder.mMenu.setVisibility(View.INVISIBLE);
                    holder.mLike.setVisibility(View.INVISIBLE); // like
                    holder.mDislike.setVisibility(View.INVISIBLE); // dislike
                    holder.mHeart.setVisibility(View.INVISIBLE); // heart
                    holder.mArrowDown.setVisibility(View.INVISIBLE);
                    holder.mArrowUp.setVisibility(View.VISIBLE);
                }
            } else {
                if ((expandState & 4) != 0) {
                    holder.mNumber.setVisibility(View.GONE);
                    holder.mGender.setVisibility(View.VISIBLE);
                    if (item.getGender().equals("F")) {
                        holder.mGender.setImageResource(R.drawable.ic_small_girl_favourite);
                    } else {
                        holder.mGender.setImageResource(R.drawable.ic_small_boy_favourite);
                    }
                    holder.mMenu.setVisibility(View.INVISIBLE);
                    holder.mLike.setVisibility(View.INVISIBLE); // like
                    holder.mDislike.setVisibility(View.INVISIBLE); // dislike
                    holder.mHeart.setVisibility(View.INVISIBLE); // heart
                    holder.mArrowDown.setVisibility(View.INVISIBLE);
                    holder.mArrowUp.setVisibility(View.VISIBLE);

                }
            }

            holder.mExternal.setBackgroundResource(externalBg);
        }

    }

    @Override
    public void onBindChildViewHolder(FavoritesChildViewHolder holder, int groupPosition, int childPosition, int viewType) {

        // get the child item
        final AbstractDataProvider.ChildData item = mProvider.getChildItem(groupPosition, childPosition);

        // Child rows take no clicks themselves; only the alternate-name spans react to taps.
        holder.itemView.setClickable(false);
        mActivity.aq().id(R.id.list_child_meaning_title).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        mActivity.aq().id(R.id.list_child_origin_title).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        mActivity.aq().id(R.id.list_child_ranking_title).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        mActivity.aq().id(R.id.list_child_alternate_title).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        mActivity.aq().id(holder.mAlternate).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        mActivity.aq().id(holder.mMeaning).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        mActivity.aq().id(holder.mOrigin).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        mActivity.aq().id(holder.mRankingCountries).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));
        mActivity.aq().id(holder.mRankingRanks).typeface(TextUtils.getTypeface(mActivity, "fonts/HelveticaNeueCyr-Roman.otf"));

        // Values already held by the item; they are replaced below when the group is expanded.
        holder.mMeaning.setText(item.getMeaning());
        holder.mOrigin.setText(item.getOrigin());

        if (mMainFlag == R.id.rb_my_favs) {
            holder.mContainer.setBackgroundColor(mColors[groupPosition]);
        } else {
            holder.mContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.white_20));
        }

        // With no alternates a placeholder text is shown; otherwise each name in the joined text
        // becomes its own clickable span.
        if (item.getAlternates().size() == 0) {
            holder.mAlternate.setText(R.string.browse_list_no_alternatives);
        } else {
            // Example: alternates Ann and Anna give "Ann, Anna"; the first span covers 0 to 3, m
            // then becomes 5, and the second span covers 5 to 9.
            Spannable spannable = new SpannableString(StringUtils.join(item.getAlternates(), ", "));
            int m = 0;
            for (int i = 0; i < item.getAlternates().size(); i++) {
                final String altName = item.getAlternates().get(i);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The activity has to be a RootActivity here. The tap opens the browse
                        // screen on that alternate name with this name's gender and marks the
                        // browse tab as the current one.
                        RootActivity mRootActivity = (RootActivity) mActivity;
                        FragmentNavigator.showBrowse(mRootActivity, false, altName, item.getGender());
                        RootActivity.sFragmentTag = "browse_fragment";
                        mRootActivity.registerChangedFragment(mRootActivity.findViewById(R.id.browse_btn));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Keeps the link clickable but draws it without an underline.
                        ds.setUnderlineText(false);
                    }
                };
                spannable.setSpan(clickableSpan, m, m + altName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // skip the name and the ", " divider
                m = m + altName.length() + 2;
            }
            holder.mAlternate.setText(spannable);
            // Clickable spans receive taps only with a link movement method set on the TextView.
            holder.mAlternate.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Fresh details are loaded only for an expanded group, not for every child bind.
        int expandState = holder.getExpandStateFlags();

        // expanded
        if ((expandState & 4) != 0) {

            // find baby name to set actual data
            BabyNameGroup babyName = DataSource.findBabyName(item.getName(), item.getGender());
            // The cast requires the provider's child items to be ConcreteChildData.
            AbstractDataProvider.ConcreteChildData concConcreteChildData = (AbstractDataProvider.ConcreteChildData) item;

            if (babyName != null) {
                concConcreteChildData.mRanking = AbstractDataProvider.buildNameRanking(babyName, mActivity);
                concConcreteChildData.mMeaning = babyName.meaning;
                concConcreteChildData.mOrigin = babyName.origin2;
            } else {
                // When the name is not found, meaning, origin and countries show the unknown text,
                // ranks are empty and the alternates text is overwritten with unknown.
                concConcreteChildData.mMeaning = mActivity.getString(R.string.unknown);
                concConcreteChildData.mOrigin = mActivity.getString(R.string.unknown);
                concConcreteChildData.mRanking = new NameRanking() {{
                    ranks = "";
                    countries = mActivity.getString(R.string.unknown);
                }};
                holder.mAlternate.setText(mActivity.getString(R.string.unknown));
            }

            holder.mMeaning.setText(concConcreteChildData.mMeaning);
            holder.mOrigin.setText(concConcreteChildData.mOrigin);

            // The ranking views are set only when the item has a ranking.
            if (item.getRanking() != null) {
                holder.mRankingCountries.setText(item.getRanking().countries);
                holder.mRankingRanks.setText(item.getRanking().ranks);
            }
        }
    }

    @Override
    public boolean onHookGroupExpand(int groupPosition, boolean fromUser) {
        // Only one group stays open: the previous one is collapsed before the new position is
        // recorded, and the library's default then decides the result.
        if (lastExpandedPosition != -1) {
            mExpandableItemManager.collapseGroup(lastExpandedPosition);
        }
        lastExpandedPosition = groupPosition;
        return super.onHookGroupExpand(groupPosition, fromUser);
    }

    @Override
    public boolean onHookGroupCollapse(int groupPosition, boolean fromUser) {
        // The record is cleared only when the user collapses the recorded group; both callers of
        // collapseGroup here reset or overwrite lastExpandedPosition themselves.
        if (fromUser && lastExpandedPosition == groupPosition) {
            lastExpandedPosition = -1;
        }
        return super.onHookGroupCollapse(groupPosition, fromUser);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(FavoritesGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // check is footer
        if (holder instanceof FooterViewHolder) {
            return false;
        }

        if (!holder.itemView.isEnabled() || !holder.itemView.isClickable()) {
            return false;
        }

        View containerView = holder.mContainer;
        // Taps on the control area (the delete icon when the vote controls are hidden, otherwise
        // the vote controls) are excluded, so they reach their own listeners instead of expanding
        // the row.
        View dragHandleView = holder.mLikesLayout.getVisibility() == View.GONE ? holder.mMenu : holder.mLikesLayout;

        // The touch x is relative to the item. Subtracting the container's left edge plus its
        // rounded translation gives container coordinates: with left 16 and no translation, x 300
        // becomes 284, which is then tested against the control's bounds.
        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        return !ViewUtils.hitTest(dragHandleView, x - offsetX);
    }

    private static class ViewUtils {
        /**
         * Tests the horizontal axis only, both edges inclusive, with the translation rounded to
         * the nearest pixel.
         */
        public static boolean hitTest(View v, int x) {
            final int tx = (int) (ViewCompat.getTranslationX(v) + 0.5f);
            final int left = v.getLeft() + tx;
            final int right = v.getRight() + tx;

            return ((x >= left) && (x <= right));
        }
    }

    @Override
    public boolean onCheckGroupCanStartDrag(FavoritesGroupViewHolder holder, int groupPosition, int x, int y) {
        // check is footer
        if (holder instanceof FooterViewHolder) {
            return false;
        }
        // Dragging works only in my-favorites mode and only while no group is expanded; the footer
        // never moves.
        return lastExpandedPosition == -1 && mMainFlag == R.id.rb_my_favs;
    }

    @Override
    public boolean onCheckChildCanStartDrag(FavoritesChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return false; // disable drag the child
    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(FavoritesGroupViewHolder holder, int groupPosition) {
        return null; // no drag-sortable range specified
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(FavoritesChildViewHolder holder, int groupPosition, int childPosition) {
        return null; // no drag-sortable range specified
    }

    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
        // The footer can still be a drop target, so a drop on it lands just above it: with four
        // names and the footer, target 4 becomes 3.
        if (toGroupPosition == getGroupCount() - 1) {
            toGroupPosition--;
        }
        mProvider.moveGroupItem(fromGroupPosition, toGroupPosition);
        // mSequences is not rebuilt, so the same seq values are reassigned by position in the
        // background.
        new UpdateSequencesTask().execute();
    }

    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        mProvider.moveChildItem(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
    }

    /**
     * AsyncTask to save in DB a new sequence of names
     */
    private class UpdateSequencesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (mProvider.getGroupCount() - 1 == mSequences.length) {
                for (int i = 0; i < mProvider.getGroupCount() - 1; i++) {
                    AbstractDataProvider.GroupData item = mProvider.getGroupItem(i);
                    UserDataDao.insertOrUpdateName(mActivity, item.getName(), item.getGender(), mSequences[i]);
                }
            }
            return null;
        }
    }

    /**
     * Used for both name rows and the footer; row views are looked up and given gender icons only
     * for name rows.
     */
    public static class FavoritesGroupViewHolder extends AbstractDraggableItemViewHolder implements ExpandableItemViewHolder {
        /**
         * Expansion flags set by the item manager and read during bind.
         */
        private int mExpandStateFlags;
        public ViewGroup mContainer;
        public ViewGroup mExternal;
        public TextView mName;
        public TextView mNumber;
        public CheckBox mDislike;
        public CheckBox mLike;
        public CheckBox mHeart;
        public ImageView mGender;
        public ImageView mArrowUp;
        public ImageView mArrowDown;
        public ImageView mMenu;
        public View mLikesLayout;


        public FavoritesGroupViewHolder(View v, boolean isFooter) {
            super(v);

            // Gender comes from the SharedPreferences file named after app_name, defaulting to
            // "Male"; any other value selects the female icons.
            String gender = v.getContext().getSharedPreferences(v.getContext().getString(R.string.app_name), 0).getString("gender", "Male");

            if (!isFooter) {
                mContainer = (ViewGroup) v.findViewById(R.id.list_group_container);
                mExternal = (ViewGroup) v.findViewById(R.id.list_group_external);
                mName = (TextView) v.findViewById(R.id.list_group_name);
                mNumber = (TextView) v.findViewById(R.id.list_group_number);
                mDislike = (CheckBox) v.findViewById(R.id.list_group_thumb_down);
                mLike = (CheckBox) v.findViewById(R.id.list_group_thumb_up);
                mHeart = (CheckBox) v.findViewById(R.id.list_group_heart);
                mGender = (ImageView) v.findViewById(R.id.list_group_gender);
                mArrowUp = (ImageView) v.findViewById(R.id.list_group_arrow_up);
                mArrowDown = (ImageView) v.findViewById(R.id.list_group_arrow);
                mArrowDown.setImageResource(gender.equals("Male") ? R.drawable.ic_arrow_boy_favourite : R.drawable.ic_arrow_girl_favourite);
                mMenu = (ImageView) v.findViewById(R.id.list_group_menu);
                mMenu.setImageResource(gender.equals("Male") ? R.drawable.ic_delete_boy_favorite : R.drawable.ic_delete_girl_favorite);
                mLikesLayout = v.findViewById(R.id.list_group_state);
                mLike.setButtonDrawable(gender.equals("Male") ? R.drawable.favorites_thumb_up_male_selector : R.drawable.favorites_thumb_up_female_selector);
                mDislike.setButtonDrawable(gender.equals("Male") ? R.drawable.favorites_thumb_down_male_selector : R.drawable.favorites_thumb_down_female_selector);
                mHeart.setButtonDrawable(gender.equals("Male") ? R.drawable.favorites_heart_male_selector : R.drawable.favorites_heart_female_selector);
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
     * A marker type: instanceof checks on it keep the footer out of binding, expansion and
     * dragging.
     */
    public static class FooterViewHolder extends FavoritesGroupViewHolder {
        public FooterViewHolder(View itemView, boolean isFooter) {
            super(itemView, isFooter);
        }
    }

    /**
     * Holds the views of a group's detail row. mAlternate is private, but the enclosing adapter
     * can still reach it.
     */
    public static class FavoritesChildViewHolder extends AbstractDraggableItemViewHolder implements ExpandableItemViewHolder {
        /**
         * Read in onBindChildViewHolder to decide whether to load fresh details for the name.
         */
        private int mExpandStateFlags;
        public ViewGroup mContainer;
        private TextView mAlternate;
        public TextView mMeaning;
        public TextView mOrigin;
        public TextView mRankingCountries;
        public TextView mRankingRanks;


        public FavoritesChildViewHolder(View v) {
            super(v);
            mContainer = (ViewGroup) v.findViewById(R.id.list_child_container);
            mAlternate = (TextView) v.findViewById(R.id.list_child_alternate);
            mMeaning = (TextView) v.findViewById(R.id.list_child_meaning);
            mOrigin = (TextView) v.findViewById(R.id.list_child_origin);
            mRankingCountries = (TextView) v.findViewById(R.id.list_child_ranking_countries);
            mRankingRanks = (TextView) v.findViewById(R.id.list_child_ranking_rank);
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
}

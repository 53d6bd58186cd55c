/*
 * Turns a list of `BabyNameGroup` items into group/child pairs for a two-level list. Each group
 * carries name, gender, alternates, like/favourite flags and sequence, and each group has exactly
 * one child with meaning and origin. Subclasses must create `mData` in `initDataList`, which the
 * constructor calls before filling it. Accessors index the pairs by position with explicit range
 * checks. `buildNameRanking` formats per-country ranks into two line-aligned strings, and
 * `addFooterItem` appends one empty placeholder pair.
 */
package com.ralrimex.fragments;

import android.content.Context;
import android.support.v4.util.Pair;

import com.ralrimex.R;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.BabySpelling;
import com.ralrimex.components.NameRanking;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDataProvider {

	/**
	 * Inner (non-static) abstract classes, so every concrete instance belongs to a provider
	 * instance.
	 */
	public abstract class GroupData {
	    public abstract long getGroupId();
		public abstract String getName();
		public abstract String getGender();
		public abstract List<String> getAlternates();
		public abstract boolean isFavorite();
		public abstract boolean isLike();
		public abstract void setLike(boolean like);
		public abstract void setFavorites(boolean favorites);
		public abstract boolean isSectionHeader();
		public abstract int getSeq();
		public abstract int getNameId();
		
	}

	public abstract class ChildData {
	    public abstract long getChildId();
		public abstract String getName();
		public abstract String getGender();
		public abstract List<String> getAlternates();
		public abstract String getMeaning();
		public abstract String getOrigin();
		public abstract NameRanking getRanking();
		
	}

	/**
	 * Position in this list is the group position; `first` is the group and `second` its children.
	 */
	protected List<Pair<GroupData, List<ChildData>>> mData;

	/**
	 * Each subclass defines how a string value maps to an item index.
	 */
	public abstract int getItemIndex(String value);

	public int getGroupCount() {
		return mData.size();
	}

	public int getChildCount(int groupPosition) {
		// Unlike the item getters below, an out-of-range position here surfaces from `List.get`
		// rather than from an explicit check.
		return mData.get(groupPosition).second.size();
	}

	public GroupData getGroupItem(int groupPosition) {
		// Valid range is 0 to count−1; with 3 groups, position 3 or −1 throws.
		if (groupPosition < 0 || groupPosition >= getGroupCount()) {
			throw new IndexOutOfBoundsException("groupPosition = "
					+ groupPosition);
		}

		return mData.get(groupPosition).first;
	}

	public ChildData getChildItem(int groupPosition, int childPosition) {
		if (groupPosition < 0 || groupPosition >= getGroupCount()) {
			throw new IndexOutOfBoundsException("groupPosition = "
					+ groupPosition);
		}

		final List<ChildData> children = mData.get(groupPosition).second;
		// Child bounds are checked against this group's own list; every built group holds one
		// child, so only position 0 is valid.
		if (childPosition < 0 || childPosition >= children.size()) {
			throw new IndexOutOfBoundsException("childPosition = "
					+ childPosition);
		}

		return children.get(childPosition);
	}

	/**
	 * Runs from the base constructor before subclass field initializers, so it must assign `mData`
	 * without relying on subclass fields.
	 */
	protected abstract void initDataList();
	
	public AbstractDataProvider(ArrayList<BabyNameGroup> list, Context context){
		// Must come first; the loop below adds to `mData` and throws if it is still null.
		initDataList();
		int i = 0;
		int size = list.size();
		while(i < size){
			BabyNameGroup item = list.get(i);
			// The group id is the list position and the name id is `item.id`; for example, the
			// third item gets group id 2.
			final ConcreteGroupData group = new ConcreteGroupData(i, item.id, item.getCommonName().name, item.gender, item.getNamesString(), item.favorite, item.like, item.seq);
			List<ChildData> childList = new ArrayList<ChildData>();
			// The child id is always 0, and its `mRanking` is not set here, so `getRanking`
			// returns null until something assigns that public field.
			childList.add(new ConcreteChildData(0, item.getCommonName().name, item.gender, item.getNamesString(), item.meaning, item.origin2));
			mData.add(new Pair<GroupData, List<ChildData>>(group, childList));
			i++;
		}
	}

	public final class ConcreteGroupData extends GroupData {

		private final long mId;
		private int mNameId;
		private final String mName;
		private final String mGender;
		private final List<String> mAlternates;
		private boolean isFavorite;
		private boolean isLike;
		/**
		 * Counter for `generateNewChildId`, starting at 0 for each group.
		 */
		private long mNextChildId;
		private int mSeq;

		ConcreteGroupData(long id,int nameId, String name, String gender, List<String> alternates, boolean isFavorite, boolean isLike, int seq) {
			mId = id;
			mNameId = nameId;
			mName = name;
			mGender = gender;
			mAlternates = alternates;
			this.isFavorite = isFavorite;
			this.isLike = isLike;
			mNextChildId = 0;
			mSeq = seq;
		}

		@Override
		public long getGroupId() {
			return mId;
		}

		@Override
		public boolean isLike() {
			return isLike;
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public boolean isFavorite() {
			return isFavorite;
		}
		
		@Override
		public boolean isSectionHeader() {
			// Groups of this class are never section headers.
			return false;
		}

		@Override
		public String getGender() {
			return mGender;
		}
		
		@Override
		public List<String> getAlternates() {
			return mAlternates;
		}
		
		/**
		 * Returns the current value and then increments it, yielding 0, 1, 2 on successive calls.
		 */
		public long generateNewChildId() {
			final long id = mNextChildId;
			mNextChildId += 1;
			return id;
		}

		@Override
		public void setLike(boolean isLike) {
			this.isLike = isLike;
		}
		
		@Override
		public void setFavorites(boolean isFavorite) {
			this.isFavorite = isFavorite;
		}

		@Override
		public int getSeq() {
			return mSeq;
		}
		
		@Override
		public int getNameId() {
			return mNameId;
		}
	}

	public final class ConcreteChildData extends ChildData {
		/**
		 * These four fields are public and can be assigned directly, unlike the private id, name
		 * and gender.
		 */
		public List<String> mAlternates;
		public String mMeaning;
		public String mOrigin;
		public NameRanking mRanking;
		private long mId;
		private String mName;
		private String mGender;

		public ConcreteChildData(long id, String name, String gender, List<String> alternates, String meaning, String origin) {
			mId = id;
			mName = name;
			mGender = gender;
			mAlternates = alternates;
			mMeaning = meaning;
			mOrigin = origin;
		}

		@Override
		public long getChildId() {
			return mId;
		}

		@Override
		public String getMeaning() {
			return mMeaning;
		}

		@Override
		public String getOrigin() {
			return mOrigin;
		}

		@Override
		public NameRanking getRanking() {
			return mRanking;
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String getGender() {
			return mGender;
		}

		@Override
		public List<String> getAlternates() {
			return mAlternates;
		}

		public void setChildId(long childId) {
			this.mId = childId;
		}
		
	}
	
	/**
	 * Checks each rank in a fixed country order and, for each rank above 0, appends a localized
	 * label line and a "#rank" line, keeping both strings aligned line by line. For example,
	 * usRank 5, ukRank 0 and canadaRank 12 give two label lines (US, Canada) and "#5\n#12\n".
	 */
	public static NameRanking buildNameRanking(BabyNameGroup group, Context context){
		String country = "";
		 StringBuilder countries = new StringBuilder();
		 StringBuilder ranks = new StringBuilder();
		BabySpelling name = group.getCommonName();
		if (name != null) {
			if (name.usRank > 0) {
				country = context.getString(R.string.united_states);
				countries.append(country).append("\n");
				ranks.append("#").append(name.usRank).append("\n");
			}
			if (name.ukRank > 0) {
				country = context.getString(R.string.united_kingdom);
				countries.append(country).append("\n");
				ranks.append("#").append(name.ukRank).append("\n");
			}
			if (name.canadaRank > 0) {
				country = context.getString(R.string.canada);
				countries.append(country).append("\n");
				ranks.append("#").append(name.canadaRank).append("\n");
			}
			if (name.australiaRank > 0) {
				country = context.getString(R.string.australia);
				countries.append(country).append("\n");
				ranks.append("#").append(name.australiaRank).append("\n");
			}
			if (name.franceRank > 0) {
				country = context.getString(R.string.france);
				countries.append(country).append("\n");
				ranks.append("#").append(name.franceRank).append("\n");
			}
			if (name.hispanicRank > 0) {
				country = context.getString(R.string.hispanic);
				countries.append(country).append("\n");
				ranks.append("#").append(name.hispanicRank).append("\n");
			}
			if (name.germanRank > 0) {
				country = context.getString(R.string.german);
				countries.append(country).append("\n");
				ranks.append("#").append(name.germanRank).append("\n");
			}
			if (name.swedishRank > 0) {
				country = context.getString(R.string.swedish);
				countries.append(country).append("\n");
				ranks.append("#").append(name.swedishRank).append("\n");
			}
			if (name.spanishRank > 0) {
				country = context.getString(R.string.spanish);
				countries.append(country).append("\n");
				ranks.append("#").append(name.spanishRank).append("\n");
			}
			if (name.italianRank > 0) {
				country = context.getString(R.string.italian);
				countries.append(country).append("\n");
				ranks.append("#").append(name.italianRank).append("\n");
			}
			if (name.turkishRank > 0) {
				country = context.getString(R.string.turkish);
				countries.append(country).append("\n");
				ranks.append("#").append(name.turkishRank).append("\n");
			}
			if (name.russianRank > 0) {
				country = context.getString(R.string.russian);
				countries.append(country).append("\n");
				ranks.append("#").append(name.russianRank).append("\n");
			}
			if (name.dutchRank > 0) {
				country = context.getString(R.string.dutch);
				countries.append(country).append("\n");
				ranks.append("#").append(name.dutchRank).append("\n");
			}
		}
		// `country` is reassigned only when some rank is positive, so this branch covers a null
		// common name or all ranks at 0 or below.
		if (country.equals("")) {
			country = context.getString(R.string.no_ranking);
			countries.append(country).append("\n");
			// The empty rank line keeps the rank string the same line count as the single "no
			// ranking" label.
			ranks.append("").append("\n");
		}
		NameRanking nameRanking = new NameRanking();
		nameRanking.countries = countries.toString();
		nameRanking.ranks = ranks.toString();
		return nameRanking;
	}
	
	public void addFooterItem(){
		// Does nothing when `mData` is null; otherwise appends the placeholder pair after all
		// existing groups.
		if (mData != null){
			List<ChildData> footerChildList = new ArrayList<ChildData>();
			// Every field of the placeholder is empty, 0 or false, with a sequence of −1, and it
			// has one empty child just like real groups.
			final ConcreteGroupData footerGroup = new ConcreteGroupData(0, 0, "", "", new ArrayList<String>(), false, false, -1);
			final ConcreteChildData footerChild = new ConcreteChildData(0, "", "", new ArrayList<String>(), "", "");
			footerChildList.add(footerChild);
			mData.add(new Pair<GroupData, List<ChildData>>(footerGroup, footerChildList));
		}
	}
}

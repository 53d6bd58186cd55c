/*
 * Shows a list of favorite names for one gender in an expandable RecyclerView whose items can be
 * dragged, and rebuilds it whenever an observed object pushes new data. onViewCreated first
 * attaches an empty list through initAdapter. Each update call then filters the pushed names by
 * gender, sorts them by seq and calls initAdapter again with a new data provider. initAdapter
 * releases the previous managers and wrapped adapter before building new ones, so it can run many
 * times on the same RecyclerView. The expandable manager's state is read in onViewCreated, kept in
 * a field and written back in onSaveInstanceState.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.adapters.FavoritesListAdapter;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.FavoriteRalriMex;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;
import java.util.Observer;

public class FavoritesGenderFragment extends BaseFragment implements Observer {
	/**
	 * Bundle key under which the expandable item manager's state is saved and restored.
	 */
	private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";

	public static final String TAG = "favorites_gender_list_fragment";

	private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
	private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
	private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;

	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	protected RecyclerView.Adapter mAdapter;
	private RecyclerView.Adapter mWrappedAdapter;
	/**
	 * Expandable manager state taken from the saved Bundle in onViewCreated; every initAdapter
	 * call passes this same value to its new manager, including the rebuilds triggered by update.
	 */
	private Parcelable eimSavedState;

	/**
	 * Filtered, seq-sorted names from the latest update; null until update has run at least once,
	 * and getItemIndex searches it.
	 */
	private ArrayList<BabyNameGroup> mNamesList;
	private FavoritesDataProvider mFavoritesDataProvider;

	@Override
	protected void init() {
		mSettings.layoutId = R.layout.f_favorites_names_list;
		mSettings.retainInstance = false;
		mSettings.needToFillNavigationBar = true;
		mSettings.hasOptionMenu = false;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Puts the list, flag and gender into the argument Bundle under the keys names_list, main_flag
	 * and gender.
	 */
	public static FavoritesGenderFragment newInstance(
			ArrayList<BabyNameGroup> namesList, int mainFlag, String gender) {
		FavoritesGenderFragment fragment = new FavoritesGenderFragment();
		Bundle args = new Bundle();
		args.putSerializable("names_list", namesList);
		args.putInt("main_flag", mainFlag);
		args.putString("gender", gender);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// This local shadows the field of the same name; the assignment below copies it into the
		// field so initAdapter can read it.
		final Parcelable eimSavedState;
		mRecyclerView = (RecyclerView) getView().findViewById(
				R.id.recycler_view);
		mLayoutManager = new LinearLayoutManager(getActivity());

		// Null on first creation, when there is no saved Bundle, so the manager is then built
		// without saved state.
		eimSavedState = savedInstanceState != null ? savedInstanceState
				.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
		this.eimSavedState = eimSavedState;

		// Attaches an empty provider with the favorites flag, so the view has an adapter before
		// any update arrives; update later replaces it.
		ArrayList<BabyNameGroup> list = new ArrayList<BabyNameGroup>();
		final FavoritesDataProvider dataProvider = new FavoritesDataProvider(
				list, getActivity());

		initAdapter(dataProvider, R.id.rb_my_favs);
	}

	/**
	 * Releases everything built by a previous call, then creates new managers, wraps the adapter
	 * and attaches it all to mRecyclerView. mRecyclerView and mLayoutManager must already be set,
	 * which onViewCreated does before its first call.
	 */
	protected void initAdapter(final FavoritesDataProvider dataProvider,
			int mainFlag) {
		// Detaches the current adapter before the managers and wrappers it was built from are
		// released.
		if (mRecyclerView.getAdapter() != null) {
			mRecyclerView.setAdapter(null);
		}
		if (mRecyclerViewDragDropManager != null) {
			mRecyclerViewDragDropManager.release();
			mRecyclerViewDragDropManager = null;
		}
		if (mRecyclerViewTouchActionGuardManager != null) {
			mRecyclerViewTouchActionGuardManager.release();
			mRecyclerViewTouchActionGuardManager = null;
		}
		if (mRecyclerViewExpandableItemManager != null) {
			mRecyclerViewExpandableItemManager.release();
			mRecyclerViewExpandableItemManager = null;
		}
		if (mWrappedAdapter != null) {
			WrapperAdapterUtils.releaseAll(mWrappedAdapter);
			mWrappedAdapter = null;
		}
		mAdapter = null;

		// Each rebuild gets a new expandable manager seeded from eimSavedState.
		mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(
				eimSavedState);

		mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
		// Blocks vertical scrolling by touch while item animations are running.
		mRecyclerViewTouchActionGuardManager
				.setInterceptVerticalScrollingWhileAnimationRunning(true);
		mRecyclerViewTouchActionGuardManager.setEnabled(true);

		mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
		mRecyclerViewDragDropManager.setInitiateOnLongPress(true);

		// adapter
		final FavoritesListAdapter myItemAdapter = new FavoritesListAdapter(
				mRecyclerViewExpandableItemManager, dataProvider, mainFlag,
				(BaseActivity) getActivity());
		mAdapter = myItemAdapter;

		// The expandable wrapper goes innermost and the drag wrapper around it; the RecyclerView
		// receives the outermost adapter.
		mWrappedAdapter = mRecyclerViewExpandableItemManager
				.createWrappedAdapter(myItemAdapter); // wrap for expanding
		mWrappedAdapter = mRecyclerViewDragDropManager
				.createWrappedAdapter(mWrappedAdapter); // wrap for dragging

		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter(mWrappedAdapter); // requires
													// *wrapped* adapter
		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.getItemAnimator().setSupportsChangeAnimations(false);

		mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
		mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
		mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Null after onDestroyView has released the manager; in that case no state is written.
		if (mRecyclerViewExpandableItemManager != null) {
			outState.putParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER,
					mRecyclerViewExpandableItemManager.getSavedState());
		}
	}

	/**
	 * Releases the three managers first, then sets the item animator and adapter on the
	 * RecyclerView to null, and releases the wrapper chain only after it is detached; super runs
	 * last.
	 */
	@Override
	public void onDestroyView() {
		if (mRecyclerViewDragDropManager != null) {
			mRecyclerViewDragDropManager.release();
			mRecyclerViewDragDropManager = null;
		}

		if (mRecyclerViewTouchActionGuardManager != null) {
			mRecyclerViewTouchActionGuardManager.release();
			mRecyclerViewTouchActionGuardManager = null;
		}

		if (mRecyclerViewExpandableItemManager != null) {
			mRecyclerViewExpandableItemManager.release();
			mRecyclerViewExpandableItemManager = null;
		}

		if (mRecyclerView != null) {
			mRecyclerView.setItemAnimator(null);
			mRecyclerView.setAdapter(null);
			mRecyclerView = null;
		}

		if (mWrappedAdapter != null) {
			WrapperAdapterUtils.releaseAll(mWrappedAdapter);
			mWrappedAdapter = null;
		}

		mAdapter = null;
		mLayoutManager = null;

		super.onDestroyView();
	}

	/**
	 * Scrolls to the first entry whose common name matches; an unknown name (index -1) leaves the
	 * position unchanged.
	 */
	protected void setPositionToName(String commonName) {
		int position = getItemIndex(commonName);
		if (position != -1) {
			mLayoutManager.scrollToPosition(position);
		}
	}

	/**
	 * Linear search of mNamesList returning the first matching index, or -1 when nothing matches;
	 * needs update to have filled mNamesList.
	 */
	protected int getItemIndex(String commonName) {
		int index = -1;

		for (int i = 0; i < mNamesList.size(); i++) {

			if (commonName.equals(mNamesList.get(i).getCommonName().name)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Observer callback. data must be a FavoriteRalriMex. It is ignored while the fragment has no
	 * activity. mainFlag stays 0 for any state other than the three handled.
	 */
	@Override
	public void update(Observable observable, Object data) {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			FavoriteRalriMex favoriteRalriMex = (FavoriteRalriMex) data;
			FavoritesFragment.State favoriteState = favoriteRalriMex.getState();
			String gender = favoriteRalriMex.getGender();
			// Replaces mNamesList on each call with a new list filtered by the gender carried in
			// the pushed data.
			mNamesList = getNamesByGender(favoriteRalriMex.getNames(), gender);
			int mainFlag = 0;
			switch (favoriteState) {
			case FAVORITE:
				mainFlag = R.id.rb_my_favs;
				break;
			case LIKES:
				mainFlag = R.id.rb_likes;
				break;
			case DISLIKES:
				mainFlag = R.id.rb_dislikes;
				break;
			}

			// Sorts ascending by seq: with seq 3 and 7 the comparator returns 3 - 7 = -4, so the
			// entry with 3 comes first.
			Collections.sort(mNamesList, new Comparator<BabyNameGroup>() {
				@Override
				public int compare(BabyNameGroup lhs, BabyNameGroup rhs) {
					return lhs.seq - rhs.seq;
				}
			});

			final FavoritesDataProvider dataProvider = new FavoritesDataProvider(
					mNamesList, activity);
			// Rebuilds the whole adapter stack rather than changing the existing provider.
			initAdapter(dataProvider, mainFlag);
		}
	}

	/**
	 * Keeps only entries whose gender equals the argument exactly, using case-sensitive
	 * String.equals; a null input list gives an empty result, while an entry with a null gender
	 * throws NullPointerException.
	 */
	private ArrayList<BabyNameGroup> getNamesByGender(
			ArrayList<BabyNameGroup> names, String gender) {
		ArrayList<BabyNameGroup> resultNames = new ArrayList<BabyNameGroup>();
		if (names != null) {
			for (BabyNameGroup name : names) {
				if (name.gender.equals(gender))
					resultNames.add(name);
			}
		}
		return resultNames;
	}

}

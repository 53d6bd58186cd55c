/*
 * Runs the favorites screen, which has one radio group for my favorites, likes or dislikes and
 * another for boys or girls. The name list, state and gender live in static fields, so they can
 * outlive a fragment instance. Favorites load synchronously from UserDataDao, while likes and
 * dislikes load asynchronously through ParseHelper. Each load publishes a FavoriteRalriMex through
 * an internal Observable to the child list fragments. onActivityCreated registers those children:
 * two per-gender lists on large screens and one list otherwise. A gender click clears
 * sResetFilters, so the next instance keeps the current statics instead of resetting them.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrimex.AnalyticsHelper;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.FavoriteRalriMex;
import com.ralrimex.components.PaintType;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperLikesCallback;
import com.ralrimex.utils.ShareHelper;
import com.ralrimex.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class FavoritesFragment extends MenuFragment implements View.OnClickListener {
    public static final String TAG="favorites_fragment";
    /**
     * Replaced by every load and reused by later gender notifications and new instances.
     */
    private static ArrayList<BabyNameGroup> sBabyNameGroups;
	private static State sState;
    /**
     * The next constructor reads this flag. If it is true, that constructor resets the statics. If
     * it is false, the statics are kept once and the flag goes back to true.
     */
    private static boolean sResetFilters = true;
    private static String sGender = "M";
    /**
     * Holds one instance's observers, which onActivityCreated clears and registers again.
     */
    private RalriMexObserver mObserver = new RalriMexObserver();
    private RadioGroup mMainRadioGroup;
    private RadioGroup mGenderRadioGroup;
    protected MaterialDialog mProgressDialog;

    public enum State{
		FAVORITE, LIKES, DISLIKES
	}

	public FavoritesFragment() {
        mAnalyticsScreen = AnalyticsEvent.FAVORITES_SCREEN;
		mTitleId = R.string.favorite;
        // With the default flag, a new instance starts at an empty list, FAVORITE and "M". After a
        // gender click it keeps the previous values instead.
        if (sResetFilters) {
            sBabyNameGroups= new ArrayList<>();
            sState = State.FAVORITE;
            sGender = "M";
        } else {
            sResetFilters = true;
        }
        RootActivity.mPressedMenuId = R.id.genius_favorite_btn;
	}


    @Override
    protected void init(){

        mSettings.layoutId= R.layout.f_favorites;
        mSettings.needToFillNavigationBar=true;
        mSettings.hasOptionMenu=true;

        // The three arrays are parallel: entry i pairs a view id with its theme attribute and
        // paint type.
        mSettings.buildTheme(new int[]{R.id.rb_my_favs,R.id.rb_likes,R.id.rb_dislikes,R.id.home},
                new int[]{R.attr.favorites_my_favs, R.attr.favorites_likes, R.attr.favorites_dislikes, R.attr.add_name_ic},
                new PaintType[]{PaintType.BUTTON,PaintType.BUTTON,PaintType.BUTTON,PaintType.HOME});
    }

    @Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (menu!=null) {
			MenuItem item = menu.findItem(R.id.share_item);
			if (item!=null) {
				// The share item shows only for FAVORITE. The main listener invalidates the menu
				// after a state change, so this reruns then.
				switch (sState){
					case FAVORITE:
						menu.findItem(R.id.share_item).setVisible(true);
						break;
					case LIKES:
						menu.findItem(R.id.share_item).setVisible(false);
						break;
					case DISLIKES:
						menu.findItem(R.id.share_item).setVisible(false);
						break;
				}
			} else {
				Log.e(TAG, "Could not find share item");
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Stores true when the user has at least one favorite name.
		mAppSettings.putBool("favorites_tutorial_fragment",
				UserDataDao.getMyAndFavoritesNames(view.getContext(), null).size() > 0);
        mProgressDialog = DialogHelper.getProgressDialog((BaseActivity) getActivity(),
                R.string.loading, R.string.please_wait);
        mMainRadioGroup = (RadioGroup) view.findViewById(R.id.rg_favorite_main);
        mGenderRadioGroup = (RadioGroup) view.findViewById(R.id.rg_favorite_gender);

        // A "gender" setting of "Male" maps to "M" and any other value to "F", overriding the
        // static gender on each view creation.
        sGender = mAppSettings.getString("gender").equals("Male") ? "M" : "F";

        // These check calls run before any listener is attached, so they set the buttons without
        // starting a load. The load happens in onActivityCreated.
        checkMain();

        // Large screens show both gender lists at once, so gender selection is disabled there.
        if (ThemeHelper.isScreenLarge(getResources())) {
            mGenderRadioGroup.setEnabled(false);
            view.findViewById(R.id.rb_boys).setEnabled(false);
            view.findViewById(R.id.rb_girls).setEnabled(false);
        } else {
            mGenderRadioGroup.setEnabled(true);
            checkGender();
        }

        // The reload runs first. For FAVORITE it is synchronous, so the notification below already
        // carries fresh names. For likes or dislikes the immediate notification carries the list
        // held now, and the async callback notifies again later.
        mGenderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //reload data
                switch (sState) {
                    case FAVORITE:
                        loadFavorites(true);
                        break;
                    case LIKES:
                        loadActivity(true, true);
                        break;
                    case DISLIKES:
                        loadActivity(false, true);
                        break;
                }
                switch (checkedId) {
                    case R.id.rb_boys:
                        sGender = "M";
                        onGenderClicked(getRootActivity());
                        FavoriteRalriMex favoriteBoys = new FavoriteRalriMex(sBabyNameGroups, sState, sGender);
                        mObserver.setChanged();
                        mObserver.notifyObservers(favoriteBoys);
                        break;
                    case R.id.rb_girls:
                        sGender = "F";
                        onGenderClicked(getRootActivity());
                        FavoriteRalriMex favoriteGirls = new FavoriteRalriMex(sBabyNameGroups, sState, sGender);
                        mObserver.setChanged();
                        mObserver.notifyObservers(favoriteGirls);
                        break;
                }
                // The theme follows the stored gender setting, not the button just checked.
                int styleResourceId = mAppSettings.getString("gender", "Male").equals("Male") ? R.style.MaleTheme : R.style.FemaleTheme;
                mSettings.applyTheme(styleResourceId, getRootActivity());
            }
        });

        mMainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean mergedGenders = ThemeHelper.isScreenLarge(getResources());
                switch (checkedId) {
                    case R.id.rb_my_favs:
                        sState = State.FAVORITE;
                        loadFavorites(ThemeHelper.isScreenLarge(getResources()));
                        break;
                    case R.id.rb_likes:
                        sState = State.LIKES;
                        loadActivity(true, mergedGenders);
                        break;
                    case R.id.rb_dislikes:
                        sState = State.DISLIKES;
                        loadActivity(false, mergedGenders);
                        break;
                }
                // Refreshes the menu so the share item's visibility follows the new state.
                getRootActivity().getSupportActionBar().invalidateOptionsMenu();
            }
        });


	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removes the child lists when the view goes. Allowing state loss lets the removal commit
		// even after the state has been saved.
		if (ThemeHelper.isScreenLarge(null)) {
			Fragment temp = getChildFragmentManager().findFragmentByTag(FavoritesBoysFragment.TAG);
			if (temp!=null)
				getChildFragmentManager().beginTransaction().remove(temp).commitAllowingStateLoss();
			temp = getChildFragmentManager().findFragmentByTag("favorites_girls_list_fragment");
			if (temp!=null)
				getChildFragmentManager().beginTransaction().remove(temp).commitAllowingStateLoss();

		} else {
			Fragment temp = getChildFragmentManager().findFragmentByTag("favorites_gender_list_fragment");
			if (temp!=null)
				getChildFragmentManager().beginTransaction().remove(temp).commitAllowingStateLoss();

		}
	}

    private void checkGender(){
        // "M" checks boys and any other value checks girls.
        int id = sGender.equals("M") ? R.id.rb_boys : R.id.rb_girls;
        mGenderRadioGroup.check(id);

    }

    private void checkMain(){
        // Defaults to my favorites.
        int id = R.id.rb_my_favs;
        switch (sState) {
            case FAVORITE:
                id = R.id.rb_my_favs;
                break;
            case LIKES:
                id = R.id.rb_likes;
                break;
            case DISLIKES:
                id = R.id.rb_dislikes;
                break;
        }
        mMainRadioGroup.check(id);
    }

    @Override
    public String getFragmentTag() {
        return FavoritesFragment.TAG;
    }

   public static FavoritesFragment newInstance() {

        FavoritesFragment favoritesFragment = new FavoritesFragment();
        return favoritesFragment;
    }

	@Override
	protected void onHomeClicked() {
		// Home shows the add-icon set in initActionBar and opens the add-name screen.
		FragmentNavigator.showAddName((BaseActivity) getActivity(), true);
	}

	@Override
	protected void initActionBar(ActionBar actionBar) {
		super.initActionBar(actionBar);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_bar_add);
        actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		initActionBar(getRootActivity().getSupportActionBar());
		// Makes sure the navigation panel is showing when this screen resumes.
		if (!getRootActivity().isNavigationVisible()) {
			getRootActivity().showNavigationPanel(false);
		}
	}

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing first keeps a repeated call from registering a child twice. Each found child is
        // cast to Observer, and the cast throws if the child does not implement it.
        mObserver.deleteObservers();
        if (ThemeHelper.isScreenLarge(getResources())) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(FavoritesBoysFragment.TAG);
            if (fragment != null) {
                mObserver.addObserver((Observer) fragment);
            }
            fragment = getChildFragmentManager().findFragmentByTag("favorites_girls_list_fragment");
            if (fragment!=null) {
                mObserver.addObserver((Observer) fragment);
            }

        } else {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("favorites_gender_list_fragment");
            if (fragment != null) {
                mObserver.addObserver((Observer) fragment);
            }
        }
        // The flag is true when names are already held and AddNameFragment.sShouldUpdate is false.
        // The current state reloads either way.
        updateNamesForState(sBabyNameGroups.size() != 0 && !AddNameFragment.sShouldUpdate);
    }

	private void updateNamesForState(boolean fromBuffer) {
		boolean mergedGenders=ThemeHelper.isScreenLarge(getResources());
        mAppSettings.getString("gender");
        if (fromBuffer) {
            invalidate();
        }
		switch (sState) {
			case FAVORITE:
                loadFavorites(mergedGenders);
				break;
			case LIKES:
				loadActivity(true, mergedGenders);
				break;
			case DISLIKES:
				loadActivity(false, mergedGenders);
				break;
		}
        // The listeners are attached by now, but RadioGroup.check ignores an id that is already
        // checked. These calls only fire a reload when a button differs from the one set in
        // onViewCreated. The gender group is synced only on small screens.
        if (mergedGenders) {
            checkMain();
        } else {
            checkMain();
            checkGender();
        }



    }

    /**
     * isLikes true fetches likes and false fetches dislikes. The progress dialog stays up until
     * one of the two callbacks dismisses it.
     */
    private void loadActivity(boolean isLikes, final boolean mergedGenders) {
        mProgressDialog.show();
        ParseHelper.getAllUserLikes((BaseActivity) getActivity(), isLikes, new ParseHelperLikesCallback() {
                    @Override
                    public void onComplete(ArrayList<BabyNameGroup> babyNameGroups) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        sBabyNameGroups = babyNameGroups;
                        // State and gender are read when the callback runs, so the payload carries
                        // any state chosen while the request was pending.
                        FavoriteRalriMex likes = new FavoriteRalriMex(sBabyNameGroups, sState, sGender);
                        mObserver.setChanged();
                        mObserver.notifyObservers(likes);
                    }

            @Override
            public void internetConnectionError() {
                if (mProgressDialog!=null) {
                    mProgressDialog.dismiss();
                }
                DialogHelper.showOkDialog((BaseActivity) getActivity(), R.string.internet_error_title, R.string.internet_error_msg);
            }
        });

	}

    private void loadFavorites(boolean mergedGenders) {
        // Reads favorites straight from the local store, so the observers are notified before this
        // returns.
        sBabyNameGroups = UserDataDao.getMyAndFavoritesNames(getActivity(), null);
        FavoriteRalriMex favorite = new FavoriteRalriMex(sBabyNameGroups, sState, sGender);
        mObserver.setChanged();
        mObserver.notifyObservers(favorite);
    }

    private void invalidate() {
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_favorites, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled;
		// Only share is handled here, and every other item goes to the superclass.
		switch (menuItem.getItemId()) {
			case R.id.share_item:
				onShareClicked();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(menuItem);
				break;
		}
		return handled;
	}

    private void onEditClicked() {
		LogUtil.d(FavoritesFragment.class, "Edit clicked...");
	}

	private void onShareClicked() {
		LogUtil.d(FavoritesFragment.class, "Share clicked...");
        AnalyticsHelper.send(getRootActivity(),AnalyticsEvent.SHARE_PRESSED);
		// Shares a fresh query of favorite names, not the held list, so the shared list ignores
		// the current tab and gender.
		ShareHelper.share((BaseActivity) getActivity(),
				ShareHelper.getShareResourceForFavorites(getActivity(), UserDataDao.getMyAndFavoritesNames(getActivity(), null)));
	}

    private void onGenderClicked(RootActivity activity) {
        LogUtil.d(TodayFragment.class, "Gender clicked");
        // Lets the next FavoritesFragment constructor keep the current list, state and gender.
        sResetFilters = false;
        activity.onGenderChangeClicked(getFragmentTag());
        int styleResourceId = mAppSettings.getString("gender", "Male").equals("Male")
                ? R.style.MaleTheme : R.style.FemaleTheme;
        mSettings.applyTheme(styleResourceId,activity);
    }

    /**
     * Observable.setChanged is protected, so this override makes it public so the fragment can
     * call it. notifyObservers does nothing unless the changed flag is set, and it clears the flag
     * after notifying.
     */
    class RalriMexObserver extends Observable {
        @Override
        public void setChanged() {
            super.setChanged();
        }
    }
}

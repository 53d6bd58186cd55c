/*
 * Holds per-screen view setup (click ids with one shared listener, typefaces and input filters
 * keyed by view id, and a theme mapping) and applies it through an AQuery bound to an activity,
 * view or context. Each of setActivity, setView and setContext clears the previous AQuery, binds a
 * new one and runs setup, so registrations made after binding take effect only on the next bind.
 * applyTheme resolves a style's attributes and paints each mapped view according to its PaintType.
 * Every helper that calls aq() throws until one of the set methods has run.
 */
package com.ralrimex.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.InputFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Container class holding info related to view
 * related operations.
 */
public abstract class ViewSettings{
	public boolean hasProgress = true;
	
	public boolean needToFillNavigationBar = true;
	
	/**
	 * Three parallel arrays: for index i, the value of attrs[i] is applied to view ids[i] in the
	 * way given by types[i], so types and attrs need at least as many entries as ids.
	 */
	public class ThemeResourceHolder{
		PaintType[] types;
		boolean updateAlways = true;
		int[] ids,attrs;
		int slaveId;
		
		public ThemeResourceHolder(int[] viewIdDependentResources,PaintType[] types,int[] attributeResourceForTheme) {
			ids = viewIdDependentResources;
			this.types = types;
			attrs = attributeResourceForTheme;
		}
	}
	
	public ThemeResourceHolder themeHolder;
	
	public int[] buttonIds;
	
	public View.OnClickListener clickListener = null;
	
	public HashMap<Integer, String> mTypefaces = new HashMap<Integer, String>();

	//Filters where a EditText is involved
	public HashMap<Integer, InputFilter[]> mInputFilters = new HashMap<Integer, InputFilter[]>();

	public int layoutId;
	
	private AQuery mAq;

	/**
	 * The same filter array is stored for every id given; a later call for an id replaces its
	 * earlier filters.
	 */
	public void addEditFilterFor(InputFilter[] filter,int...ids)
	{
		for (int viewId : ids)
			mInputFilters.put(viewId, filter);
	}

	/**
	 * Any value other than "Male" selects the female theme.
	 */
	public void onUpdateThemedView(String genderChoice,BaseActivity activity)
	{
		applyTheme(genderChoice.equals("Male")?R.style.MaleTheme:R.style.FemaleTheme,activity);
	}

	public void applyTheme(int themeId,BaseActivity activity) {
		if(null != themeHolder)
		{
			// A fresh Theme from the bound context's resources, so the style is applied without
			// changing the activity's own theme.
			Resources.Theme theme = mAq.getContext().getResources().newTheme();
			theme.applyStyle(themeId, true);
			// Entry i of the typed array holds the value of attrs[i], which the loop below pairs
			// with ids[i] and types[i].
			TypedArray typedArray = theme.obtainStyledAttributes(themeId,themeHolder.attrs);

			for (int i = 0; i < themeHolder.ids.length; i++) {
				PaintType key = themeHolder.types[i];    
				int value = themeHolder.ids[i];

				switch (key) {
				case TEXT_COLOR:{
					// A missing colour attribute gives 0, which is fully transparent.
					mAq.id(value).textColor(typedArray.getColor(i, 0));
					break;
				}

				case BG_COLOR:{
					LogUtil.d(ViewSettings.class, "Set bg color for id: "+value);
					mAq.id(value).backgroundColor(typedArray.getColor(i, 0));
					break;
				}

				case SRC:{
					mAq.id(value).image(typedArray.getResourceId(i, 0));				
					break;
				}

				case BG:{
					mAq.id(value).background(typedArray.getResourceId(i, 0));
					break;
				}

				case LEFT:
					((TextView)mAq.id(value).getView()).setCompoundDrawablesWithIntrinsicBounds(typedArray.getResourceId(i, 0), 0, 0, 0);
					break;
				case TOP:
					LogUtil.d(ViewSettings.class,"Set drawable for: "+key);
					((TextView)mAq.id(value).getView()).setCompoundDrawablesWithIntrinsicBounds(0, typedArray.getResourceId(i, 0), 0, 0);
					break;
				case RIGHT:
					((TextView)mAq.id(value).getView()).setCompoundDrawablesWithIntrinsicBounds(0, 0, typedArray.getResourceId(i, 0), 0);
					break;
				case BOTTOM:
					((TextView)mAq.id(value).getView()).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, typedArray.getResourceId(i, 0));
					break;

				case STATUS_BAR:{
					// setStatusBarColor exists only from API 21, so older devices skip this entry.
					if (Build.VERSION.SDK_INT >= 21)
						activity.getWindow().setStatusBarColor(typedArray.getColor(i, 0));
					break;
				}

				case HOME:{
					// STATUS_BAR and HOME act on the activity window and action bar, so the view
					// id at this index is not used.
					if(null != activity.getSupportActionBar())
					{
						activity.getSupportActionBar().setHomeAsUpIndicator(typedArray.getResourceId(i, 0));
						//Re-create the home button
						activity.getSupportActionBar().invalidateOptionsMenu();
					}
					break;
				}
				
				case PROGRESS:{
					((ProgressBar)mAq.id(value).getView()).setProgressDrawable(typedArray.getDrawable(i));
					break;
				}
				case BUTTON:{
					((CompoundButton)mAq.id(value).getView()).setButtonDrawable(typedArray.getDrawable(i));
					break;
				}
				default:
					break;
				}
			}

			// Returns the typed array to the framework once every entry has been read.
			typedArray.recycle();
		}
	}
	
	/**
	 * Argument order differs from the constructor (ids, attrs, types here versus ids, types, attrs
	 * there); the holder is stored and also returned.
	 */
	public ThemeResourceHolder buildTheme(int[] bgIds,int[] attrsId,PaintType[] types)
	{
		return themeHolder = new ThemeResourceHolder(bgIds, types, attrsId);
	}
	
	/**
	 * Returns this so calls can be chained; a repeated id keeps the last typeface name.
	 */
	public ViewSettings addTypefaceFor(String typefaceName,int... ids)
	{
		for (int viewId : ids)
			mTypefaces.put(viewId,typefaceName);
		return this;
	}

	/**
	 * Ids accumulate across calls, but the listener is replaced, so every registered id ends up
	 * using the listener from the latest call.
	 */
	public void setClickIdsFor(View.OnClickListener listener,int...buttonIds)
	{
		//Concatenate
		if(null != this.buttonIds)
			this.buttonIds = concatIds(this.buttonIds,buttonIds);
		else this.buttonIds = buttonIds;
		this.clickListener = listener;
	}

	/**
	 * Returns a new array with buttons first, then buttonIds, e.g. {1, 2} and {3} give {1, 2, 3};
	 * neither input is changed.
	 */
	public int[] concatIds(int[] buttons,int[] buttonIds)
	{
		int buttonsLen = buttons.length;
		int buttonsIdLen = buttonIds.length;
		int[] newButtons = new int[buttonsLen + buttonsIdLen];

		System.arraycopy(buttons, 0, newButtons, 0, buttonsLen);
		System.arraycopy(buttonIds, 0, newButtons, buttonsLen, buttonsIdLen);
		return newButtons;
	}

	public void setClickListeners(int[] idsToRegisterForClick,View.OnClickListener listener)
	{
		if(null != idsToRegisterForClick)
			for (int viewId : idsToRegisterForClick)
				aq().id(viewId).clicked(listener);		
	}

	public void setTypeface( HashMap<Integer, String> typefaces)
	{
		if(null != typefaces)
			for (Map.Entry<Integer, String> entry : typefaces.entrySet())
				aq().id(entry.getKey()).typeface(TextUtils.getTypeface(aq().getContext(),entry.getValue()));
	}
	
	public final void visibility(int vis,int...ids)
	{
		for (int viewId : ids)
			aq().id(viewId).visibility(vis);
	}

	/**
	 * Runs right after a new AQuery is bound and applies click listeners, then typefaces, then
	 * input filters.
	 */
	private void setup()
	{
		setClickListeners(buttonIds,clickListener);
		setTypeface(mTypefaces);
		setInputFilters(mInputFilters);
	}

	/**
	 * Set the specified input filter within the EditText
	 * for the specified viewId
	 * @param filters
	 */
	private void setInputFilters(HashMap<Integer, InputFilter[]> filters)
	{
		// getEditText casts the view, so each id registered here must refer to an EditText.
		if(null != filters)
			for (Map.Entry<Integer, InputFilter[]> entry:filters.entrySet())
				aq().id(entry.getKey()).getEditText().setFilters(entry.getValue());
	}
	
	
	/**
	 * Get the current {@link AQuery} instance
	 * @return The {@link AQuery} object
	 */
	public final AQuery aq()
	{
		if (null == mAq)
			throw new NullPointerException("Aquery is not initialized");
		return mAq;
	}
	
	/**
	 * @see AQuery#AQuery(Activity act)
	 * @param act The activity to hold in the {@link AQuery} object 
	 * @return The aQuery object associated with the specified activity
	 */
	public final AQuery setActivity(Activity act)
	{
		// Releases the previous AQuery before replacing it; setView and setContext follow the same
		// clear, create, setup order.
		clearResources();
		mAq = new AQuery(act);
		setup();
		return mAq;
	}
	
	/**
	 * @see AQuery#AQuery(View root)
	 * @param v The root view to hold in the {@link AQuery} object 
	 * @return The aQuery object associated with the specified view
	 */
	public final AQuery setView(View v)
	{
		clearResources();
		mAq = new AQuery(v);
		setup();
		return mAq;
	}
	
	/**
	 * @see AQuery#AQuery(Context c)
	 * @param ctx The context to hold in the {@link AQuery} object 
	 * @return The aQuery object associated with the specified context
	 */
	public final AQuery setContext(Context ctx)
	{
		clearResources();
		mAq = new AQuery(ctx);
		setup();
		return mAq;
	}
	
	private void clearResources()
	{
		if(null != mAq)
			mAq.clear();
	}

}

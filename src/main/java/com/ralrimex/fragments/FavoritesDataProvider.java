/*
 * Holds the favorites list for an expandable view as a LinkedList of pairs, each pair a group plus
 * its children. Callers find groups by name and can move or remove groups and move children
 * between groups by position. A child moved to another group gets a fresh id from that group.
 */
package com.ralrimex.fragments;

import android.content.Context;
import android.support.v4.util.Pair;

import com.ralrimex.components.BabyNameGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FavoritesDataProvider extends AbstractDataProvider {

    public Context context;

    @Override
	protected void initDataList()
    {
        // Both move methods rely on this list's remove and add at an index.
        mData = new LinkedList<Pair<GroupData, List<ChildData>>>();
    }

    public FavoritesDataProvider(ArrayList<BabyNameGroup> namesList, Context context) {
        super(namesList,context);
        this.context = context;
    }

    @Override
    public int getItemIndex(String name) {
        for(int i=0; i<mData.size(); i++) {
            if (name.equals(mData.get(i).first.getName())) return i;
        }
        return -1;
    }

	public void moveGroupItem(int fromGroupPosition, int toGroupPosition)
	{
		if (fromGroupPosition == toGroupPosition) {
			return;
		}

		// The target index applies to the list after removal: moving 0 to 2 in [A, B, C] yields
		// [B, C, A].
		Pair<GroupData, List<ChildData>> item = mData.remove(fromGroupPosition);

		mData.add(toGroupPosition, item);
	}

	public void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition)
	{
		if ((fromGroupPosition == toGroupPosition) && (fromChildPosition == toChildPosition)) {
			return;
		}

		Pair<GroupData, List<ChildData>> fromGroup = mData.get(fromGroupPosition);
		Pair<GroupData, List<ChildData>> toGroup = mData.get(toGroupPosition);

		ConcreteChildData item = (ConcreteChildData) fromGroup.second.remove(fromChildPosition);

		// Within one group the child keeps its id. Across groups it takes a new id from the target
		// group's generator.
		if (toGroupPosition != fromGroupPosition) {
			// assign a new ID
			long newId = ((ConcreteGroupData) toGroup.first).generateNewChildId();
			item.setChildId(newId);
		}

		// As with groups, toChildPosition indexes the target list after the removal.
		toGroup.second.add(toChildPosition, item);
	}

	public void removeGroupItem(int groupPosition)
	{
		mData.remove(groupPosition);
	}

	public void removeChildItem(int groupPosition, int childPosition)
	{
	}

	public long undoLastRemoval()
	{
		return 0;
	}

}

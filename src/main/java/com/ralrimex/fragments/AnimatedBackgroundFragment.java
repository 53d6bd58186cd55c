/*
 * Prepares the shared NameGenerator singleton with its constant data, past votes and the user's
 * own first name. Everything is guarded by constantDataLoaded, so once the data is loaded later
 * calls do nothing. Past votes come from a local cache file when it loads; otherwise they are
 * rebuilt from the user's likes fetched through ParseHelper. Country config and first-name votes
 * are applied after either path.
 */
package com.ralrimex.fragments;

import android.util.Log;

import com.ralrimex.BaseActivity;
import com.ralrimex.NameFinderAI.NameGenerator;
import com.ralrimex.NameFinderAI.NameNode;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.utils.Gender;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperLikesCallback;
import com.ralrimex.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public abstract class AnimatedBackgroundFragment extends MenuFragment {

    public void setupNameGeneratorUserInfo() {
        final NameGenerator nameGenerator = NameGenerator.getInstance();
        double startTime = Utils.getTime();

        // Every step below is inside this check, so the country config and first-name votes are
        // also applied only on the first load.
        if (!nameGenerator.constantDataLoaded()) {
            nameGenerator.loadConstantData(getActivity(), "NameFinderConstantData.dat", "FullNameFinderConstantData.dat");
            Log.i("NameAI", "Load constant data took " + (Utils.getTime() - startTime));

            startTime = Utils.getTime();

            // A false return means no usable cache, so votes are rebuilt from the user's likes
            // instead.
            if (nameGenerator.loadCacheData(GeniusFragment.getNameFinderCachePath(getActivity()))) {
                Log.i("NameAI", "loadCacheData took " + (Utils.getTime() - startTime));
            } else {
                // Copied to a final local so the callback can report time measured from before the
                // request.
                final double finalStartTime = startTime;

                ParseHelper.getAllUserLikes(
                        (BaseActivity)getActivity(), new ParseHelperLikesCallback() {
                        @Override
                        public void onComplete(ArrayList<BabyNameGroup> babyGroupList) {
                            for (int i = 0; i < babyGroupList.size(); i++) {
                                BabyNameGroup vote = babyGroupList.get(i);
                                NameNode node = nameGenerator.getNode(
                                        vote.getCommonName().name, vote.
                                                gender.equals("M") ? Gender.MALE : Gender.FEMALE);
                                // Restored votes get time 0 and a weight of 1 for a like or 0
                                // otherwise; names with no matching node are skipped.
                                float voteTime = 0.0f;
                                if (node != null) {
                                    node.setVote(vote.like ? 1.0f : 0.0f, voteTime);
                                }
                            }
                            Log.i("NameAI", "restore votes from database took " + (Utils.getTime() - finalStartTime));
                        }

                        @Override
                        public void internetConnectionError() {

                        }
                    });
            }

            // The generator is configured with the stored country code.
            nameGenerator.setConfig(mAppSettings.getString("country_iso", ""));
            String userName = mAppSettings.getString("first_name", "");


            // The first name is looked up under both genders, and each matching node gets a full
            // vote stamped with the current time in milliseconds.
            NameNode maleName = nameGenerator.getNode(userName, Gender.MALE);
            if (maleName != null)
                maleName.setVote(1.0f, new Date().getTime());
            NameNode femaleName = nameGenerator.getNode(userName, Gender.FEMALE);
            if (femaleName != null)
                femaleName.setVote(1.0f, new Date().getTime());
        }
    }
}

package com.ralrimex.utils;

import com.ralrimex.components.Vote;

import java.util.ArrayList;

public interface ParseHelperVotesListCallback {
    /**
     * Fired with all votes
     */
    void done(ArrayList<Vote> votes);

    /**
     * Indicates about lost Internet connection
     */
    void internetConnectionError();
}

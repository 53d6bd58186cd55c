package com.ralrimex.utils;

import com.ralrimex.components.Vote;

public interface ParseHelperVoteCallback {
    /**
     * Fired with the vote filled in
     */
    void success(Vote vote);

    /**
     * Fired if the vote could not be loaded
     */
    void fail();

    /**
     * Indicates about lost Internet connection
     */
    void internetConnectionError();
}

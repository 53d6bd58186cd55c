package com.ralrimex.utils;

public interface ParseHelperCallback {
    /**
     * Fired when the Parse request finished
     */
    void onComplete();

    /**
     * Indicates about lost Internet connection
     */
    void internetConnectionError();
}

package com.ralrimex.utils;

import com.ralrimex.components.BabyNameGroup;

import java.util.ArrayList;

public interface ParseHelperLikesCallback {
    /**
     * Fired with the liked baby names
     */
    void onComplete(ArrayList<BabyNameGroup> groups);

    /**
     * Indicates about lost Internet connection
     */
    void internetConnectionError();
}

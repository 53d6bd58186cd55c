// Stand-in for android-query's AQuery (0.25.9 is served): the same class over its AbstractAQuery, plus textColorId/backgroundColorId from 0.26.
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class AQuery extends AbstractAQuery<AQuery> {

    public AQuery(Activity act) {
        super(act);
    }

    /** Also the constructor AbstractAQuery.create(View) finds by reflection. */
    public AQuery(View root) {
        super(root);
    }

    public AQuery(Context context) {
        super(context);
    }

    public AQuery textColorId(int colorId) {
        return textColor(getContext().getResources().getColor(colorId));
    }

    public AQuery backgroundColorId(int colorId) {
        return backgroundColor(getContext().getResources().getColor(colorId));
    }
}

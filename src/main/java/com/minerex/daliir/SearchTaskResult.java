/*
 * Holds one search hit (its text, page number and match boxes) plus one static slot for passing
 * the latest result between objects.
 */
package com.minerex.daliir;

import android.graphics.RectF;

/*package*/ class SearchTaskResult {
    public final String txt;
    public final int pageNumber;
    public final RectF searchBoxes[];

    /*package*/ SearchTaskResult(String _txt, int _pageNumber, RectF _searchBoxes[]) {
        txt = _txt;
        pageNumber = _pageNumber;
        searchBoxes = _searchBoxes;
    }

    /**
     * Static and process-wide: set replaces it, and get returns null until set is first called.
     */
    private static SearchTaskResult singleton;

    public static SearchTaskResult get() {
        return singleton;
    }

    public static void set(SearchTaskResult r) {
        singleton = r;
    }
}

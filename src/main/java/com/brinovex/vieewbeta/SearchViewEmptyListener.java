/*
 * Satisfies the search view's listener interface with empty handlers, so opening or closing the
 * search view triggers nothing.
 */
package com.brinovex.vieewbeta;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

public final class SearchViewEmptyListener implements MaterialSearchView.SearchViewListener {
    SearchViewEmptyListener() {
    }

    @Override
    public void onSearchViewShown() {
    }

    @Override
    public void onSearchViewClosed() {
    }
}

// Stand-in for the CarouselView library (not served by any registry): only the members this app calls.
package com.synnapps.carouselview;

import android.view.View;

/** Builds the whole view of one carousel page. */
public interface ViewListener {
    View setViewForPosition(int position);
}

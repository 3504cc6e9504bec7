// Stands in for ViewPagerIndicator's TitleProvider: the adapter of a ViewPager that
// TitlePageIndicator shows gives each page's title.
package com.viewpagerindicator;

public interface TitleProvider {
    /** The title of the page at position. */
    String getTitle(int position);
}

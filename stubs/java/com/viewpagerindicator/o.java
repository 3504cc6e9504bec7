// Stands in for ViewPagerIndicator's title provider (shipped obfuscated as com.viewpagerindicator.o):
// the adapter of a ViewPager that TitlePageIndicator shows gives each page's title.
package com.viewpagerindicator;

public interface o {
    /** The title of the page at position. */
    String a(int position);
}

// Stands in for ViewPagerIndicator's com.viewpagerindicator.TitlePageIndicator: a row with the title
// of each page of a ViewPager (its adapter is a TitleProvider); the current title is bold, and
// underlined in the Underline footer style; tapping a title shows that page.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitlePageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * The library's IndicatorStyle also has Triangle, which this stub lacks.
     */
    public enum IndicatorStyle {
        None, Underline
    }

    private final LinearLayout titles;
    private ViewPager pager;
    private IndicatorStyle style = IndicatorStyle.None;

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        titles = new LinearLayout(context);
        addView(titles);
    }

    public void setFooterIndicatorStyle(IndicatorStyle style) {
        this.style = style;
        if (pager != null) onPageSelected(pager.getCurrentItem());
    }

    /**
     * This stub makes each title a tappable TextView; the library's indicator draws the titles
     * itself, and a tap on its left or right part moves one page.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        titles.removeAllViews();
        TitleProvider provider = (TitleProvider) pager.getAdapter();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView title = new TextView(getContext());
            title.setText(provider.getTitle(i));
            title.setPadding(24, 16, 24, 16);
            int position = i;
            title.setOnClickListener(v -> pager.setCurrentItem(position));
            titles.addView(title);
        }
        pager.setOnPageChangeListener(this);
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < titles.getChildCount(); i++) {
            TextView title = (TextView) titles.getChildAt(i);
            boolean underline = i == position && style == IndicatorStyle.Underline;
            title.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            title.setPaintFlags(underline ? title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG
                    : title.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}

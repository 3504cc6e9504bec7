// Stands in for ActionBarSherlock 3's android.support.v4.view.ViewPager: a view that shows one page
// of a FragmentPagerAdapter at a time; the pages' fragments put their views into it, and the one
// of the current page is the one shown.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    /** Told when another page is shown. */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private FragmentPagerAdapter adapter;
    private int current;
    private OnPageChangeListener listener;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        // Takes item as given; the library's pager clamps it to 0..count-1.
        current = item;
        adapter.setPrimaryItem(this, item);
        showCurrent();
        if (listener != null) listener.onPageSelected(item);
    }

    /** A page's fragment put its view in: only the current page shows. */
    @Override
    public void onViewAdded(View child) {
        showCurrent();
    }

    private void showCurrent() {
        for (int i = 0; i < adapter.getCount(); i++) {
            View page = adapter.getItem(i).getView();
            if (page != null) page.setVisibility(i == current ? VISIBLE : GONE);
        }
    }
}

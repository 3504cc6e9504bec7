/*
 * Tests the CPU history page, which exists only when the plus package is installed. It reads
 * time_in_state, shows a refreshed table after the file changes, and after "clear" counts only
 * ticks gained since then. shown() flattens every adapter row and the header's total into one
 * string for exact comparison. In the worked numbers, ticks are 10 ms: 12000 ticks at 1400 MHz are
 * 120 s, shown as 00:02:00, and out of 1000000 that is 1.20%.
 */
package com.zalmeren.voltagecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The CPU history page (Extreme) on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CpuHistoryPageTest {
    private static final String TIME_IN_STATE = "sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state";

    @Before
    public void reset() throws Exception {
        Device.reset();
    }

    /** Row texts of the page: "frequency time percent" each, then the header's total. */
    private static String shown(CPUHistoryFragment page) {
        StringBuilder rows = new StringBuilder();
        // Each row is built fresh from the adapter with no recycled view, so the texts reflect
        // only the current data.
        for (int i = 0; i < page.adapter.getCount(); i++) {
            View row = page.adapter.getView(i, null, null);
            rows.append(text(row, R.id.cpu_history_freq)).append(' ').append(text(row, R.id.cpu_history_time))
                    .append(' ').append(text(row, R.id.cpu_history_percent)).append('\n');
        }
        return rows + text(page.header.getView(), R.id.cpu_history_total);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void menu(CPUHistoryFragment page, String title) {
        // The page dispatches on the item's title, so a bare menu item with the title "refresh" or
        // "clear" is enough.
        RoboMenuItem item = new RoboMenuItem();
        item.setTitle(title);
        page.onMenuItemClick(item);
    }

    @Test
    public void extremeListsRefreshesAndClearsTheTimeInEachState() throws Exception {
        // The plus package being installed is what adds the history page.
        PackageInfo plus = new PackageInfo();
        plus.packageName = "com.zalmeren.voltagecontrol.plus";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plus);
        MainActivity main = Device.startMain();
        CPUHistoryFragment page = null;
        // The page is found by type, because its position in the pager depends on which pages the
        // scan found.
        for (Fragment fragment : main.pagerAdapter.fragments) {
            if (fragment instanceof CPUHistoryFragment) page = (CPUHistoryFragment) fragment;
        }
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(main.pagerAdapter.fragments.indexOf(page));
        // 10 ms ticks: 1000000 ticks in all are 10000 s.
        assertEquals("1400Mhz 00:02:00 1.20%\n1200Mhz 00:05:50 3.50%\n1000Mhz 00:10:00 6.00%\n"
                + "800Mhz 00:15:00 9.00%\n500Mhz 00:25:00 15.00%\n200Mhz 01:48:50 65.30%\n"
                + "Total: 02:46:40", shown(page));

        // Only the 1000 MHz count grows, from 60000 to 160000, so the total becomes 1100000 ticks
        // (03:03:20) and every share shrinks: 12000 of 1100000 is 1.09%.
        Device.write(TIME_IN_STATE, "1400000 12000\n1200000 35000\n1000000 160000\n"
                + "800000 90000\n500000 150000\n200000 653000\n");
        menu(page, "refresh");
        assertEquals("1400Mhz 00:02:00 1.09%\n1200Mhz 00:05:50 3.18%\n1000Mhz 00:26:40 14.55%\n"
                + "800Mhz 00:15:00 8.18%\n500Mhz 00:25:00 13.64%\n200Mhz 01:48:50 59.36%\n"
                + "Total: 03:03:20", shown(page));

        // After clear, every row and the total read zero, even though the file still holds the old
        // counts.
        menu(page, "clear");
        assertEquals("1400Mhz 00:00:00 0.00%\n1200Mhz 00:00:00 0.00%\n1000Mhz 00:00:00 0.00%\n"
                + "800Mhz 00:00:00 0.00%\n500Mhz 00:00:00 0.00%\n200Mhz 00:00:00 0.00%\n"
                + "Total: 00:00:00", shown(page));
        // The new counts are measured from the clear: 15000 - 12000 = 3000 ticks (30 s) at 1400
        // MHz and 9000 ticks (90 s) at 200 MHz. That is 120 s in all, split 25% and 75%.
        Device.write(TIME_IN_STATE, "1400000 15000\n1200000 35000\n1000000 160000\n"
                + "800000 90000\n500000 150000\n200000 662000\n");
        menu(page, "refresh");
        assertEquals("1400Mhz 00:00:30 25.00%\n1200Mhz 00:00:00 0.00%\n1000Mhz 00:00:00 0.00%\n"
                + "800Mhz 00:00:00 0.00%\n500Mhz 00:00:00 0.00%\n200Mhz 00:01:30 75.00%\n"
                + "Total: 00:02:00", shown(page));
    }

    @Test
    public void liteHasNoHistoryPage() throws Exception {
        // Without the plus package, neither a history fragment nor its title is in the pager.
        MainActivity main = Device.startMain();
        for (Fragment fragment : main.pagerAdapter.fragments) {
            assertFalse(fragment instanceof CPUHistoryFragment);
        }
        assertFalse(main.pagerAdapter.titles.contains(main.getString(R.string.cpu_history)));
    }
}

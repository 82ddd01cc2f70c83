/*
 * Orders UsageStats records so the most recently used entry sorts first.
 */
package com.ky.youke.utils;

import android.app.usage.UsageStats;
import android.os.Build;

import java.util.Comparator;

/**
 * 按最近使用时间倒序排列
 */
public class UsageComparator implements Comparator<UsageStats> {


    @Override
    public int compare(UsageStats lhs, UsageStats rhs) {
        // Below API 21 every pair compares equal, so a sort leaves the list as it was.
        if (Build.VERSION.SDK_INT < 21) {
            return 0;
        }
        int result = 0;
        long lts = lhs.getLastTimeStamp();
        long rts = rhs.getLastTimeStamp();

        // A later last-use time sorts earlier, so 500 against 300 gives -1.
        if (lts > rts) {
            result = -1;
        } else if (lts < rts) {
            result = 1;
        }

        return result;
    }
}

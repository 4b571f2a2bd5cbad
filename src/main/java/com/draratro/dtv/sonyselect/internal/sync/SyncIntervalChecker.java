/*
 * Timing helpers for sync scheduling: they give the seconds left before the next sync, and step a
 * register retry interval up a fixed ladder of seconds.
 */
package com.draratro.dtv.sonyselect.internal.sync;

import java.util.Arrays;
import java.util.List;

/**
 * Sync実行チェッカー.
 */
public class SyncIntervalChecker {

    /**
     * ログ用Tag.
     */
    private static final String LOG_TAG = SyncIntervalChecker.class.getName();

    /**
     * Sync実行チェッカーのコンストラクタ.
     */
    public SyncIntervalChecker() {
        // default constructor
    }

    /**
     * Sync実行までの残り秒数を取得する.
     *
     * @param pTryInterval 最終Sync時刻(秒)
     * @param pMaxAge      max_age
     * @return Sync実行までの残り秒数
     */
    public long calcDoSync(long pTryInterval, long pMaxAge) {
        long lastSync = pTryInterval;
        // Example: last sync 1000, max age 600 and clock 1300 give 300 seconds left; a negative
        // result means the sync is overdue.
        final long diff = lastSync + pMaxAge - System.currentTimeMillis() / 1000;
        return diff;
    }

    /**
     * registerのエラー時の次のリトライ間隔を返す. 最大値に達した場合はそのまま返す.
     *
     * @param pRetryInterval 失敗時のリトライ間隔
     * @return 失敗時に次回リトライ間隔
     */
    public int getNextTryRegisterInterval(int pRetryInterval) {
        final List<Integer> intervalList = Arrays.asList(0, 300, 600, 1200, 1800, 3600, 10800, 21600, 43200, 86400,
                172800);
        // 300 sits at index 1 and yields 600; 172800 is last and comes back unchanged; a value not
        // in the list has index -1 and yields 0.
        final int curIndex = intervalList.indexOf(pRetryInterval);
        if (curIndex < -1 || curIndex == intervalList.size() - 1) {
            return pRetryInterval;
        }
        return intervalList.get(curIndex + 1);
    }
}

/*
 * Writes a fixed error line, then the exception's message, to the Android error log under this
 * class's name.
 */
package com.draratro.dtv.sonyselect.api.synchronization;

import android.util.Log;

/**
 * 同期処理で使用する関数を定義したクラス
 */
public final class SyncUtil {

	/**
	 * LogTag
	 */
	private static final String LOG_TAG = SyncUtil.class.getName();

	/**
	 * 同期エラーの文字定義
	 */
	private static final String LOG_COULDN_T_SYNC_PROPERLY = "Couldn't sync properly";

	private SyncUtil() {
	}

	/**
	 * 同期エラーのLogを出す
	 *
	 * @param e 発生した例外
	 * @param message メッセージ(未使用)
	 */
	public static void logOutCouldNotSyncProperly(Exception e, String message) {
		Log.e(LOG_TAG, LOG_COULDN_T_SYNC_PROPERLY);
		// String.valueOf logs "null" for an exception without a message; the message parameter is
		// never read.
		Log.e(LOG_TAG, String.valueOf(e.getMessage()));
	}
}

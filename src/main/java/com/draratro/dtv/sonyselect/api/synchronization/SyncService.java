/*
 * Runs queued sync intents on JobIntentService's background thread and picks a synchronizer from
 * the intent's extras and action. An intent carrying a SyncRequest goes to Synchronizer for
 * ACTION_SYNC_REQUEST, or to FileSynchronizer for ACTION_SYNC_FILE, along with the register
 * options and type handlers it carries. An intent with only an item request goes to
 * ItemSynchronizer. The finish actions and the status, error, retry-time and log-data keys are
 * what SyncManager's receiver reads.
 */
package com.draratro.dtv.sonyselect.api.synchronization;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import androidx.annotation.NonNull;

import com.draratro.dtv.sonyselect.api.content.ItemHandler;

import java.util.HashMap;
import java.util.Objects;

/**
 * 同期処理を担うサービスクラス。<br>
 * <br>
 * 同期リクエストはインテントの形で{@link androidx.core.app.JobIntentService}のキューに送られる。<br>
 * 送信側については{@link SyncManager#perform(SyncRequest)}を参照。
 */
public class SyncService extends JobIntentService {
	private static final String LOG_TAG = SyncService.class.getName();

	/**
	 * 同期結果：成功
	 */
	public static final int SYNC_SUCCESS = 1;

	/**
	 * 同期結果：失敗
	 */
	public static final int SYNC_FAILURE = 2;

	/**
	 * 同期結果：同期不要
	 */
	public static final int SYNC_NOTNECESSARY = 3;

	/**
	 * 同期結果：エラー
	 */
	public static final int SYNC_ERROR = 4;

	/**
	 * 同期結果：リトライ
	 */
	public static final int SYNC_RETRY = 5;

	/**
	 * サービスアクション
	 */
	public static final String ACTION_SYNC_REQUEST = "com.draratro.dtv.sonyselect.sdk.action.SYNC_REQUEST";
	public static final String ACTION_SYNC_FILE = "com.draratro.dtv.sonyselect.sdk.action.SYNC_FILE";
	/**
	 * These three finish actions are the ones SyncManager's receiver filters on; the item one sets
	 * service type 1 there.
	 */
	public static final String ACTION_SYNC_FINISHED = "com.draratro.dtv.sonyselect.sdk.action.SYNC_FINISH";
	public static final String ACTION_SYNC_ITEM_FINISHED = "com.draratro.dtv.sonyselect.sdk.action.SYNC_ITEM_FINISH";
	public static final String ACTION_SYNC_FILE_FINISHED = "com.draratro.dtv.sonyselect.sdk.action.SYNC_FILE_FINISH";

	/**
	 * 拡張キー
	 */
	public static final String EXTRA_SYNC_STATUS = "com.draratro.dtv.sonyselect.sdk.extra.SYNC_STATUS";
	public static final String EXTRA_SYNC_REQUEST = "com.draratro.dtv.sonyselect.sdk.extra.SYNC_REQUEST";
	public static final String EXTRA_SYNC_REGISTER_OPTION = "com.draratro.dtv.sonyselect.sdk.extra.SYNC_REGISTER_OPTION";
	public static final String EXTRA_SYNC_REGISTER_ITEMHANDLER = "com.draratro.dtv.sonyselect.sdk.extra.SYNC_REGISTER_ITEMHANDLER";
	public static final String EXTRA_SYNC_ERROR = "com.draratro.dtv.sonyselect.sdk.extra.SYNC_ERROR";
	public static final String EXTRA_SYNC_TRY_AGAIN_TIME = "com.draratro.dtv.sonyselect.sdk.extra.SYNC_TRY_AGAIN_TIME";
	public static final String EXTRA_SYNC_LOG_DATA = "com.draratro.dtv.sonyselect.sdk.extra.SYNC_LOG_DATA";
	public static final String EXTRA_SYNC_ITEM_REQUEST = "com.draratro.dtv.sonyselect.sdk.extra.SYNC_ITEM_REQUEST";

	/**
	 * 同期用のIntentをこのサービスのキューに追加する。<br>
	 */
	public static void enqueueWork(Context context, Intent intent) {
		// 固定のJobIdでエンキューする
		enqueueWork(context, SyncService.class, 5581, intent);
	}

	/**
	 * Intentのアクションに応じて同期処理を実行する。<br>
	 */
	@Override
	public void onHandleWork(@NonNull Intent intent) {
		// Both extras are read, and a SyncRequest wins when an intent carries both.
		SyncRequest request = (SyncRequest)intent.getSerializableExtra(EXTRA_SYNC_REQUEST);
		SyncManager.SyncItemRequest itemRequest = (SyncManager.SyncItemRequest)intent.getSerializableExtra(EXTRA_SYNC_ITEM_REQUEST);
		if (request != null) {
			request.getIsUseShortPoll();
			String action = intent.getAction();
			HashMap<String, String> registerOption = (HashMap<String, String>)intent.getSerializableExtra(EXTRA_SYNC_REGISTER_OPTION);
			HashMap<String, ItemHandler> customHandler = (HashMap<String, ItemHandler>)intent.getSerializableExtra(EXTRA_SYNC_REGISTER_ITEMHANDLER);
			// A SyncRequest intent without an action throws NullPointerException here;
			// SyncManager's two SyncRequest senders always set one.
			switch (Objects.requireNonNull(action)) {
				case ACTION_SYNC_REQUEST: {
					// A new synchronizer is created for each intent, using the application context
					// rather than the service.
					final Synchronizer synchronizer = new Synchronizer(getApplicationContext(), getContentResolver(), customHandler);
					synchronizer.perform(request, registerOption);
					break;
				}
				case ACTION_SYNC_FILE: {
					final FileSynchronizer synchronizer = new FileSynchronizer(getApplicationContext(), getContentResolver(), customHandler);
					synchronizer.perform(request);
					break;
				}
				default:
					// その他のアクションは何もしない
					break;
			}
		} else if (itemRequest != null) {
			// The item path gets no register options and no custom type handlers.
			new ItemSynchronizer(getApplicationContext(), getContentResolver()).perform(itemRequest);
		}
	}
}

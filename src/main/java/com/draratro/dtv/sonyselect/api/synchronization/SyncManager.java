/*
 * Sends sync requests to SyncService as intents queued with enqueueWork, and passes the local
 * broadcasts the service sends back to the registered SyncListeners. The broadcast receiver is
 * registered when the first listener is added, and unregistered when removing a listener leaves
 * the set empty. perform and performFileSync attach the type handlers from registerTypeHandler,
 * and perform also attaches the register options, while performItem sends only the item request.
 * scheduleReSync calls perform again after a delay on one background thread, and does so only
 * while a listener is registered.
 */
package com.draratro.dtv.sonyselect.api.synchronization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.draratro.dtv.sonyselect.api.content.ItemBase;
import com.draratro.dtv.sonyselect.api.content.ItemHandler;
import com.draratro.dtv.sonyselect.internal.net.SyncException;
import com.draratro.dtv.sonyselect.internal.util.Utils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 同期管理クラス。
 * 同期リクエストを{@link SyncService}へ送り、同期完了のBroadcastを受け取って登録済みのリスナーへ通知する。
 */
public class SyncManager {

	private static final String LOG_TAG = SyncManager.class.getName();

	/**
	 * One receiver serves every listener; because it goes through LocalBroadcastManager, it gets
	 * only broadcasts sent inside this process.
	 */
	private final BroadcastReceiver mSyncStatusReceiver;
	/**
	 * A single thread, so delayed resyncs run one at a time.
	 */
	private final ScheduledExecutorService mExecutor;
	/**
	 * A HashSet, so a listener registered twice is stored once and notified once per broadcast.
	 */
	private final Set<SyncListener> mListeners;
	private final Context mContext;
	/**
	 * Keyed by content type; registering a second handler for the same type replaces the first.
	 */
	private final Map<String, ItemHandler> mTypeHandlers;

	/**
	 * RegisterでのSyncのオプション設定
	 */
	private Map<String, String> mRegisterOptionParameter;

	/**
	 * Nothing is registered with the system here; the receiver waits until registerSyncListener
	 * adds the first listener.
	 */
	public SyncManager(Context context) {
		mSyncStatusReceiver = new SyncFinishedReceiver();
		mExecutor = Executors.newSingleThreadScheduledExecutor();
		mRegisterOptionParameter = new HashMap<>();
		mTypeHandlers = new HashMap<>();
		mContext = context;
		mListeners = new HashSet<>();
	}

	/**
	 * Listening for all three finish actions lets one receiver report content, item and file sync
	 * results.
	 */
	private void registerBroadcastListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SyncService.ACTION_SYNC_FINISHED);
		filter.addAction(SyncService.ACTION_SYNC_ITEM_FINISHED);
		filter.addAction(SyncService.ACTION_SYNC_FILE_FINISHED);

		LocalBroadcastManager.getInstance(mContext).registerReceiver(mSyncStatusReceiver, filter);
	}

	private void unregisterBroadcastListener() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSyncStatusReceiver);
	}

	/**
	 * SyncItemRequestを作成する。
	 * @return 作成されたSyncItemRequest
	 */
	public SyncItemRequest createSyncItemRequest() {
		return new SyncItemRequest();
	}

	/**
	 * コンテンツ同期の開始。
	 * @param request 同期リクエスト
	 */
	public void perform(SyncRequest request) {
		// The service sends ACTION_SYNC_REQUEST to Synchronizer, together with the register
		// options and handlers attached below.
		final Intent intent = new Intent(mContext, SyncService.class);
		intent.setAction(SyncService.ACTION_SYNC_REQUEST);
		intent.putExtra(SyncService.EXTRA_SYNC_REQUEST, request);
		// The register options are copied into a HashMap, so any map type given to
		// setRegisterOptionParameter can be sent; the type-handler map is always a HashMap.
		intent.putExtra(SyncService.EXTRA_SYNC_REGISTER_OPTION, mRegisterOptionParameter == null ? null : new HashMap<String, String>(mRegisterOptionParameter));
		intent.putExtra(SyncService.EXTRA_SYNC_REGISTER_ITEMHANDLER, (HashMap<String, ItemHandler>) mTypeHandlers);

		SyncService.enqueueWork(mContext, intent);
	}

	/**
	 * ファイル同期の開始。
	 * @param request 同期リクエスト
	 */
	public void performFileSync(SyncRequest request) {
		// ACTION_SYNC_FILE goes to FileSynchronizer; no register options are sent on this path.
		final Intent intent = new Intent(mContext, SyncService.class);
		intent.setAction(SyncService.ACTION_SYNC_FILE);
		intent.putExtra(SyncService.EXTRA_SYNC_REQUEST, request);
		intent.putExtra(SyncService.EXTRA_SYNC_REGISTER_ITEMHANDLER, (HashMap<String, ItemHandler>) mTypeHandlers);

		SyncService.enqueueWork(mContext, intent);
	}

	/**
	 * 依存コンテンツ同期の開始。
	 * @param request 同期リクエスト
	 */
	public void performItem(SyncItemRequest request) {
		// No action is set; the service picks ItemSynchronizer because this intent has no
		// EXTRA_SYNC_REQUEST, only the item request.
		final Intent intent = new Intent(mContext, SyncService.class);
		intent.putExtra(SyncService.EXTRA_SYNC_ITEM_REQUEST, request);

		SyncService.enqueueWork(mContext, intent);
	}

	/**
	 * 同期結果を受け取るリスナーを登録する。
	 * @param lis リスナー
	 */
	public void registerSyncListener(SyncListener lis) {
		// Broadcastは最初のリスナーが登録された時に登録したい
		if (mListeners.isEmpty()) {
			registerBroadcastListener();
		}

		// The emptiness check runs before the add, so the receiver is registered only when the set
		// goes from zero listeners to one.
		mListeners.add(lis);
	}

	/**
	 * 該当のContentTypeが来た際に行う処理クラスを登録する
	 * @param contentType 登録希望のcontentType
	 * @param handler 処理を独自で行う為のクラス
	 */
	public void registerTypeHandler(String contentType, ItemHandler handler){
		mTypeHandlers.put(contentType, handler);
	}

	/**
	 * 遅延後に{@link #perform(SyncRequest)}を再実行する。
	 * リスナーが登録されていない場合は何もしない。
	 * @param request 同期実行リクエスト
	 * @param delay リトライまでの時間(秒)
	 */
	public void scheduleReSync(SyncRequest request, int delay) {
		// Skipped when no listener is registered; with delay 30, perform(request) runs on
		// mExecutor about 30 seconds later.
		if (!mListeners.isEmpty()) {
			mExecutor.schedule(new ReSyncTask(request), delay, TimeUnit.SECONDS);
		}
	}

	/**
	 * RegisterでSyncタイミングの設定
	 * @param registerOptionParameters Registerのオプション設定
	 */
	public void setRegisterOptionParameter(Map<String, String> registerOptionParameters) {
		// Stored as given; if null is passed, perform sends a null option extra.
		mRegisterOptionParameter = registerOptionParameters;
	}

	public void unregisterSyncListener(SyncListener lis) {
		// Removing a listener that is not registered leaves the set unchanged.
		mListeners.remove(lis);

		// Broadcastはリスナーが0件になった時に登録解除したい
		if (mListeners.isEmpty()) {
			unregisterBroadcastListener();
		}
	}

	/**
	 * Broadcast待ち受け部分
	 */
	public final class SyncFinishedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with no status extra is treated as SYNC_FAILURE before
			// SyncResult.fromServiceStatus converts it.
			final int status = intent.getIntExtra(SyncService.EXTRA_SYNC_STATUS, SyncService.SYNC_FAILURE);
			SyncError err = new SyncError();
			SyncResult result = SyncResult.fromServiceStatus(status);
			SyncLogData logData = (SyncLogData)intent.getSerializableExtra(SyncService.EXTRA_SYNC_LOG_DATA);
			// The error extra decides which object gets filled, and the same check below decides
			// whether listeners get onSyncError or onSyncFinished.
			if (intent.hasExtra(SyncService.EXTRA_SYNC_ERROR)) {
				err = setSyncErrorData(err, intent, logData);
			} else {
				result = setSyncResultData(result, intent, logData);
			}

			// 登録済みの全リスナーに通知
			final List<SyncListener> copy = new ArrayList<>(mListeners);
			for (SyncListener lis : copy) {
				if (intent.hasExtra(SyncService.EXTRA_SYNC_ERROR)) {
					lis.onSyncError(err);
				} else {
					lis.onSyncFinished(result);
				}
			}
		}
	}

	/**
	 * 同期エラー通知のデータ設定
	 * @param err 設定先のエラー
	 * @param intent 受信したIntent
	 * @param logData ログデータ
	 */
	private SyncError setSyncErrorData(SyncError err, Intent intent, SyncLogData logData) {
		String action = intent.getAction();
		final SyncException exception = (SyncException) intent.getSerializableExtra(SyncService.EXTRA_SYNC_ERROR);
		err.setLogData(logData);
		err.setErrorMessage(exception.getMessage());
		err.setStatusCode(exception.getStatusCode());
		// Retry delay in seconds from the try-again extra, or -1 when absent; for example, an
		// extra of 60 gives 60.
		err.setDelay(intent.hasExtra(SyncService.EXTRA_SYNC_TRY_AGAIN_TIME) ? intent.getIntExtra(SyncService.EXTRA_SYNC_TRY_AGAIN_TIME, 0) : -1);

		// Service type 1 marks item-sync errors; other actions leave the value SyncError already
		// holds.
		if (action.equals(SyncService.ACTION_SYNC_ITEM_FINISHED)){
			err.setServiceType(1);
		}

		return err;

	}

	/**
	 * 同期完了通知のデータ設定
	 * @param result 設定先の結果
	 * @param intent 受信したIntent
	 * @param logData ログデータ
	 */
	private SyncResult setSyncResultData(SyncResult result, Intent intent, SyncLogData logData) {
		String action = intent.getAction();

		result.setLogData(logData);
		// Only content-sync results carry the retry delay; file and item results keep SyncResult's
		// own value.
		if (action.equals(SyncService.ACTION_SYNC_FINISHED)){
			result.setDelay(intent.hasExtra(SyncService.EXTRA_SYNC_TRY_AGAIN_TIME) ? intent.getIntExtra(SyncService.EXTRA_SYNC_TRY_AGAIN_TIME, 0) : -1);
		}

		if (action.equals(SyncService.ACTION_SYNC_ITEM_FINISHED)){
			result.setServiceType(1);
		}

		return result;
	}

	/**
	 * 再同期実行Class
	 */
	public class ReSyncTask implements Callable<Void> {
		private final SyncRequest mRequest;

		public ReSyncTask(SyncRequest request) {
			mRequest = request;
		}

		@Override
		public Void call() {
			// Runs on the executor thread; perform only builds the intent and queues it, so the
			// call returns quickly.
			perform(mRequest);
			return null;
		}
	}

	/**
	 * 依存性のある同期処理
	 */
	public static final class SyncItemRequest
			implements NeedsUrl, NeedsItemBase, Serializable {
		/**
		 * Needed because the request travels to the service as a Serializable intent extra.
		 */
		private static final long serialVersionUID = 1L;
		public String href;
		public String url;
		/**
		 * カスタムヘッダーの設定
		 */
		private Map<String, String> mCustomRequestHeader;

		public SyncItemRequest() {
			mCustomRequestHeader = new HashMap<>();
		}

		/**
		 * カスタムヘッダーの取得
		 * @return カスタムヘッダーの設定
		 */
		public Map<String, String> getCustomRequestHeader() {
			return mCustomRequestHeader;
		}

		/**
		 * カスタムヘッダーの設定
		 * @param customRequestHeader カスタムヘッダーの設定
		 */
		public void setCustomRequestHeader(Map<String, String> customRequestHeader) {
			mCustomRequestHeader = customRequestHeader;
		}

		@Override
		public SyncItemRequest withItemBase(ItemBase item) {
			// Resets href to "", then takes the href of the first link whose rel is "self",
			// skipping links with an empty rel. For example, links [next, self → /items/7] give
			// "/items/7". If the self link's href is empty, href stays "" and the search still
			// stops there.
			href = "";
			if (item != null && !Utils.isEmpty(item._links)) {
				for (ItemBase.JsonLink link : item._links) {
					if (Utils.isEmpty(link.rel)) {
						continue;
					}
					if ("self".equals(link.rel)) {
						if (!Utils.isEmpty(link.href)) {
							href = link.href;
						}
						break;
					}
				}
			}
			return this;
		}

		@Override
		public SyncItemRequest withUrl(String url) {
			this.url = url;
			return this;
		}
	}

	/**
	 * 同期リクエスト設定
	 */
	public interface NeedsUrl {
		SyncItemRequest withUrl(String url);
	}

	/**
	 * 依存コンテンツ同期リクエスト設定
	 */
	public interface NeedsItemBase {
		SyncItemRequest withItemBase(ItemBase item);
	}
}

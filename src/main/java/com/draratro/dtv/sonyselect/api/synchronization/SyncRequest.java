/*
 * Holds the settings of one sync request, built with the nested Builder and sent to SyncService as
 * a Serializable intent extra. The Builder takes the root URL, API key, authority, client name,
 * client version and model name up front. Optional setters replace the defaults: empty generation
 * and file names, no client key, FORCESYNCTYPE_NONE, model name not posted, no short polling and
 * an empty header map. build copies each builder field into a final field of a new request, so
 * later setter calls on the builder don't change a request already built.
 */
package com.draratro.dtv.sonyselect.api.synchronization;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 同期リクエストデータクラス。<br>
 * {@link Builder}で作成する。<br>
 */
public final class SyncRequest implements Serializable {

	/**
	 * 強制同期設定値：強制同期しない
	 */
	public static final int FORCESYNCTYPE_NONE = 0;

	/**
	 * 強制同期設定値：Registerから強制同期する
	 */
	public static final int FORCESYNCTYPE_FROM_REGISTER = 1;

	/**
	 * 強制同期設定値：Categoriesから強制同期する
	 */
	public static final int FORCESYNCTYPE_FROM_CATEGORIES = 2;

	/**
	 * Checked when the request is deserialized from the intent extra inside SyncService.
	 */
	private static final long serialVersionUID = 1L;
	private final String mRootUrl;
	private final String mApiKey;
	private final String mAuthority;
	private final String mClientName;
	private final String mClientVersion;
	private final String mModelName;
	private final String mGeneration;
	/**
	 * Never null once constructed; an empty array stands for no key.
	 */
	private final byte[] mClientKey;
	/**
	 * Holds whatever forceSync was given, without range checking; FORCESYNCTYPE_NONE unless set.
	 */
	private final int mForceSync;
	private final boolean mPostFlg;
	/**
	 * カスタムヘッダーの設定
	 */
	private final Map<String, String> mCustomRequestHeader;

	/**
	 * Assetsフォルダから同期処理を行う場合のファイル名
	 */
	private final String mAssetsFileName;

	/**
	 * ローカルファイルから同期処理を行う場合のファイル名
	 */
	private final String mLocalFileName;

	/**
	 * ショートポーリングを使用するか
	 */
	private final boolean mIsUseShortPoll;

	public SyncRequest(Builder builder) {
		mRootUrl = builder.mRootUrl;
		mApiKey = builder.mApiKey;
		mAuthority = builder.mAuthority;
		mClientName = builder.mClientName;
		mClientVersion = builder.mClientVersion;
		mModelName = builder.mModelName;
		mGeneration = builder.mGeneration;
		// クライアントキー未設定時は空配列
		if (builder.mClientKey == null) {
			mClientKey = new byte[0];
		} else {
			mClientKey = builder.mClientKey;
		}
		mForceSync = builder.mForceSyncType;
		mPostFlg = builder.mPostFlg;
		// The map is stored without copying, so it is the same map object the builder held.
		mCustomRequestHeader = builder.mCustomRequestHeader;
		mAssetsFileName = builder.mAssetsFileName;
		mLocalFileName = builder.mLocalFileName;
		mIsUseShortPoll = builder.mIsUseShortPoll;
	}

	public String getApiKey() {
		return mApiKey;
	}

	/**
	 * ファイル名の取得
	 * @return ファイル名
	 */
	public String getAssetsFileName() {
		return mAssetsFileName;
	}

	public String getAuthority() {
		return mAuthority;
	}

	/**
	 * Cloning stops callers from altering the stored key; when no key was set, this returns a new
	 * empty array, never null.
	 */
	public byte[] getClientKey() {
		// コピーを返却
		return mClientKey.clone();
	}

	public String getClientName() {
		return mClientName;
	}

	public String getClientVersion() {
		return mClientVersion;
	}

	/**
	 * カスタムヘッダーの取得
	 * @return カスタムヘッダーの設定
	 */
	public Map<String, String> getCustomRequestHeader() {
		return mCustomRequestHeader;
	}

	public int getForceSyncType() {
		return mForceSync;
	}

	public String getGeneration() {
		return mGeneration;
	}


	/**
	 * ショートポーリングを使用するかどうかのフラグ
	 * @return trueならショートポーリングを使用する
	 */
	public boolean getIsUseShortPoll() {return mIsUseShortPoll;}


	/**
	 * ローカルファイル名の取得
	 * @return ローカルファイル名
	 */
	public String getLocalFileName() {
		return mLocalFileName;
	}

	public String getModelName() {
		return mModelName;
	}
	public String getRootUrl() {
		return mRootUrl;
	}

	/**
	 * Returns the flag set by sendModelNameFlg, false by default.
	 */
	public boolean isSendModelName() {
		return mPostFlg;
	}

	/**
	 * ビルダー
	 */
	public static class Builder {
		private final String mRootUrl;
		private final String mApiKey;
		private final String mAuthority;
		private final String mClientName;
		private final String mClientVersion;
		private final String mModelName;
		private String mGeneration;
		private byte[] mClientKey;
		private int mForceSyncType;
		private boolean mPostFlg;
		/**
		 * カスタムヘッダーの設定
		 */
		private Map<String, String> mCustomRequestHeader;

		/**
		 * Assetsフォルダから同期処理を行う場合のファイル名
		 */
		private String mAssetsFileName;

		/**
		 * ローカルファイルから同期処理を行う場合のファイル名
		 */
		private String mLocalFileName;

		/**
		 * ショートポーリングを使用するか
		 */
		private boolean mIsUseShortPoll;

		public Builder(String rootUrl,
					   String apiKey,
					   String authority,
					   String clientName,
					   String clientVersion,
					   String modelName) {
			// Defaults apply to every optional setting the caller never sets.
			mGeneration = "";
			mClientKey = null;
			mForceSyncType = FORCESYNCTYPE_NONE;
			mPostFlg = false;
			mCustomRequestHeader = new HashMap<>();
			mAssetsFileName = "";
			mLocalFileName = "";
			mIsUseShortPoll = false;
			mRootUrl = rootUrl;
			mApiKey = apiKey;
			mAuthority = authority;
			mClientName = clientName;
			mClientVersion = clientVersion;
			mModelName = modelName;
		}

		/**
		 * Assetsファイル名の設定
		 * @param fileName ファイル名
		 */
		public Builder assetsFileName(String fileName) {
			mAssetsFileName = fileName;
			return this;
		}

		public SyncRequest build() {
			return new SyncRequest(this);
		}

		/**
		 * クライアントkeyの設定
		 * @param key クライアントkey
		 */
		public Builder clientKey(byte[] key) {
			// The key is cloned so that changing the caller's array later doesn't affect the
			// request; a null key throws NullPointerException here.
			mClientKey = key.clone();
			return this;
		}

		/**
		 * カスタムヘッダーの設定
		 * @param customRequestHeader カスタムヘッダーの設定
		 */
		public Builder customRequestHeader(Map<String, String> customRequestHeader) {
			// Stored as given, null included, and passed on to the built request unchanged.
			mCustomRequestHeader = customRequestHeader;
			return this;
		}

		/**
		 * 強制同期設定
		 * 
		 * @param forceType
		 *            同期タイプ
		 * @return Builder
		 */
		public Builder forceSync(int forceType) {
			// Any int is accepted; the FORCESYNCTYPE_* constants are the documented values.
			mForceSyncType = forceType;
			return this;
		}

		/**
		 * Generationの設定
		 * @param generation Generation値
		 */
		public Builder generation(String generation) {
			mGeneration = generation;
			return this;
		}

		/**
		 * Short Pollingタイプの設定
		 * @param isUseShortPoll Short Polling使用
		 */
		public Builder isUseShortPoll(boolean isUseShortPoll) {
			mIsUseShortPoll = isUseShortPoll;
			return this;
		}

		/**
		 * ローカルファイル名の設定
		 * @param fileName ファイル名
		 */
		public Builder localFileName(String fileName) {
			mLocalFileName = fileName;
			return this;
		}

		/**
		 * ModelNameをPOST送信するかの設定
		 * @param post POST送信するかのflg
		 */
		public Builder sendModelNameFlg(boolean post) {
			mPostFlg = post;
			return this;
		}
	}
}

/*
 * Reads a category tree from a file and writes it through a ContentResolver under the request's
 * authority, then announces the result with a local broadcast. perform first hands the item
 * handlers to SyncDao for the authority's items table. It then reads local files before bundled
 * assets through LocalFileConnection and passes the parsed categories to UpdateUtils. An
 * IOException or SyncException from reading or updating yields SYNC_ERROR with the exception
 * attached; otherwise the status stays SYNC_SUCCESS.
 */
package com.draratro.dtv.sonyselect.api.synchronization;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.draratro.dtv.sonyselect.api.content.ItemHandler;
import com.draratro.dtv.sonyselect.internal.net.LocalFileConnection;
import com.draratro.dtv.sonyselect.internal.net.SyncException;
import com.draratro.dtv.sonyselect.internal.net.TransportModel;
import com.draratro.dtv.sonyselect.internal.sync.SyncDao;
import com.draratro.dtv.sonyselect.internal.sync.UpdateUtils;
import com.draratro.dtv.sonyselect.internal.util.Utils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileSynchronizer {
    private static final String LOG_TAG =
            FileSynchronizer.class.getName();

    private final Context mContext;
    private final UpdateUtils mUpdUtils;
    private final Map<String, ItemHandler> mTypeHandler;

    public FileSynchronizer(Context context, ContentResolver cr,
            Map<String, ItemHandler> itemHandler) {
        mContext = context;
        mUpdUtils = new UpdateUtils(cr);
        // Any Map implementation may be passed in.
        mTypeHandler = itemHandler;
    }

    /**
     * Posts ACTION_SYNC_FILE_FINISHED via LocalBroadcastManager, and adds the error extra only for
     * SYNC_ERROR with a non-null error.
     */
    private void sendBroadcastFileSync(int status, Throwable error) {
        LocalBroadcastManager b = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent(SyncConstants.ACTION_SYNC_FILE_FINISHED);
        if (status != SyncConstants.SYNC_UNKNOWN) {
            intent.putExtra(SyncConstants.EXTRA_SYNC_STATUS, status);
        }
        if (status == SyncConstants.SYNC_ERROR && error != null) {
            intent.putExtra(SyncConstants.EXTRA_SYNC_ERROR, error);
        }
        b.sendBroadcast(intent);
    }

    public void perform(SyncRequest request) {
        String authority = request.getAuthority();
        int status = SyncConstants.SYNC_SUCCESS;
        Exception error = null;
        TransportModel.Categories categories = null;

        // These schema steps sit outside the try block, so only an IOException or SyncException
        // from the reading and update steps becomes an error broadcast.
        SyncDao syncDao = new SyncDao(mContext);

        // Store the item handlers.
        syncDao.insertItemHandler(mTypeHandler);

        // Alter the items table of the specified authority
        // if the item handlers need new columns.
        syncDao.checkAlterItemColumn(authority, mTypeHandler);

        LocalFileConnection connection = new LocalFileConnection(mContext);
        try {

            // A local file wins over an asset: if both names are set and both files exist, only
            // the local file is read, while an empty name or a missing file moves on to the next
            // source.
            if (!TextUtils.isEmpty(request.getLocalFileName()) &&
                    Utils.fileExistsInLocalfiles(mContext, request.getLocalFileName())) {
                categories = connection.getContentFromLocal(request.getLocalFileName());
            } else if (!TextUtils.isEmpty(request.getAssetsFileName()) &&
                    Utils.fileExistsInAssets(mContext, request.getAssetsFileName())) {
                categories = connection.getContentFromAssets(request.getAssetsFileName());
            } else {
                Log.w(LOG_TAG, "File sync failed no reading file");
                throw new SyncException("File sync failed no reading file");
            }

            // A null result is turned into a SyncException so it ends in the same catch as read
            // failures.
            if (categories == null) {
                Log.w(LOG_TAG, "categories empty.");
                throw new SyncException("File sync failed. categories is null.");
            }

            mUpdUtils.updateCategories(authority, categories, new HashMap<>(), mTypeHandler);

        } catch (IOException | SyncException e) {
            SyncUtil.logOutCouldNotSyncProperly(e, "performFileSync exception");
            status = SyncConstants.SYNC_ERROR;
            error = e;
        }

        sendBroadcastFileSync(status, error);
    }
}

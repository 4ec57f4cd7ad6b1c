package app.chat.async;

import android.util.SparseIntArray;

import app.chat.callbacks.CallbackDispatcher;
import app.chat.callbacks.PagedRecyclerAdapter;
import app.chat.callbacks.ResponseCallback;
import app.errors.LoadException;
import logging.Logger2;
import app.upload.RequestParams;
import com.alladex.app.cyrinex.classes.api.ApiRequest;
import android.content.Context;
import app.attach.ApiResponseCallback;
import com.alladex.app.cyrinex.SpacesChatsApp;

public final class BlacklistLoader extends BaseSyncController {
    public LoadException loadError;
    public static final int NO_FLAGS = 0;

    public BlacklistLoader(PagedRecyclerAdapter pagedRecyclerAdapter) {
        super(pagedRecyclerAdapter);
    }

    @Override // app.chat.async.BaseSyncController
    public final PagedRequest createLoadRequest() {
        // First page: 30 entries from offset 0.
        return new BlacklistPageRequest(30, 0);
    }

    @Override // app.chat.async.BaseSyncController
    public final ResultList createLoader(PagedRequest pagedRequest) {
        try {
            BlacklistPageRequest blacklistPageRequest = (BlacklistPageRequest) pagedRequest;
            ResultList resultList = new ResultList();
            RequestParams requestParams = new RequestParams();
            // Paging uses the request offset but always a fixed page size of 30, the same value
            // createLoadRequest sets.
            Logger2.applyPaging(blacklistPageRequest.offset, requestParams, "O", 30, "L");
            SparseIntArray sparseIntArray = ApiRequest.errorMessageIds;
            ApiRequest apiRequest = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/blacklist"), "list", requestParams);
            apiRequest.successCallback = new ResponseCallback(resultList, 6, blacklistPageRequest);
            apiRequest.errorCallback = new CallbackDispatcher(12, this);
            this.loadError = null;
            apiRequest.execute();
            // loadError is read right after execute(); if set, it is thrown instead of returning
            // the list.
            LoadException loadException = this.loadError;
            if (loadException != null) {
                throw loadException;
            }
            return resultList;
        } catch (Throwable thrown) {
            // Rethrows any failure unchanged, checked ones included, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    @Override // app.chat.async.BaseSyncController
    public final void beginLoad(PagedRequest pagedRequest) {
        BlacklistPageRequest blacklistPageRequest = (BlacklistPageRequest) pagedRequest;
        // A prepared request keeps its offset; any other request is restarted from the default
        // start offset.
        if (blacklistPageRequest.prepared) {
            return;
        }
        blacklistPageRequest.offset = PagingDefaults.startOffset();
    }

    // Takes userName off the blacklist (api/blacklist delete). On the answer, ApiResponseCallback
    // branch 3 tells the listeners (event 6), shows the "removed" notice and runs onDone; on the
    // site's error the progress closes and the error shows.
    public static void removeFromBlacklist(Context context, String userName, Runnable onDone) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("user", userName);
        requestParams.put("CK", SpacesChatsApp.Companion.getInstance().sessionKey());
        ApiRequest apiRequest = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/blacklist"), "delete", requestParams);
        apiRequest.successCallback = new ApiResponseCallback(userName, context, onDone, 3);
        apiRequest.errorCallback = app.attach.OnlineStatusCallback.errorDisplay;
        apiRequest.execute();
    }

    // removeFromBlacklist under the name the chat message menu calls it by.
    public static void startTalk(Context context, String userName, Runnable onDone) {
        removeFromBlacklist(context, userName, onDone);
    }

    // The object type a chat message is put on the blacklist by (api/blacklist objectMessage Ot).
    public static final int ADD_TO_BLACKLIST = 20;

    // Rethrows any throwable unchanged, without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * OkHttp callback for one feed source's request. It keeps the source's address, the model and the
 * category, so it can give a response back to FeedSyncWorker for parsing or ask the worker to
 * fetch the same source again.
 */
package network;

import com.norlatra.mjasiriamali.service.FeedSyncWorker;

import java.io.IOException;

import model.ContactsModel;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** An enqueued source's answer: parsed and saved by the worker; a failed call retries once through jsoup. */
public class FeedResultCallback implements Callback {
    public final FeedSyncWorker worker;
    public final String url;
    public final ContactsModel model;
    public final int catId;

    public FeedResultCallback(FeedSyncWorker worker, String url, ContactsModel model, int catId) {
        this.worker = worker;
        this.url = url;
        this.model = model;
        this.catId = catId;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The response goes to the worker together with the model and category this request was
        // made for.
        worker.parseResponse(response, model, catId, false);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Any IOException leads to one more fetch of the stored url through the worker, with false
        // as the last argument.
        worker.fetchFeed(model, catId, url, false);
    }
}

package sdk.common.core.standin;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stand-in for a Retrofit call to the servers behind the SDK: instead of going over the network,
 * it answers from the stand-in server's state. The answer is computed when the call runs
 * (execute or enqueue), and enqueue delivers it on the main thread, as Retrofit does on Android.
 */
public final class AnsweredCall<T> implements Call<T> {
    private final String path;
    private final Callable<T> answer;
    private boolean executed;
    private volatile boolean canceled;

    /**
     * @param path   the server path the real call would request, kept for request()
     * @param answer computes the response body from the stand-in server's state
     */
    public AnsweredCall(String path, Callable<T> answer) {
        this.path = path;
        this.answer = answer;
    }

    @Override
    public synchronized Response<T> execute() throws IOException {
        markExecuted();
        if (canceled) {
            throw new IOException("Canceled");
        }
        try {
            // This stub only ever returns a success response, where Retrofit also returns HTTP
            // error responses.
            return Response.success(answer.call());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        synchronized (this) {
            markExecuted();
        }
        // Retrofit runs the request on OkHttp's background threads and posts only the callback to
        // the main thread, but this stub computes the answer on the main thread as well.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (canceled) {
                callback.onFailure(this, new IOException("Canceled"));
                return;
            }
            Response<T> response;
            try {
                response = Response.success(answer.call());
            } catch (Exception e) {
                callback.onFailure(this, e);
                return;
            }
            callback.onResponse(this, response);
        });
    }

    private void markExecuted() {
        if (executed) {
            throw new IllegalStateException("Already executed.");
        }
        executed = true;
    }

    @Override
    public synchronized boolean isExecuted() {
        return executed;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public Call<T> clone() {
        return new AnsweredCall<>(path, answer);
    }

    @Override
    public Request request() {
        // The .invalid domain is reserved: the request names the stand-in, never a real host.
        return new Request.Builder().url("https://server.invalid/" + path).build();
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }
}

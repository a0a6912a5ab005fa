/*
 * Splits an asynchronous step into two hooks. apply(D) hands each input to doNextAsyncTask, whose
 * source is meant for flatMap, and apply(Observable) maps every emitted ND through
 * onAsyncTaskResult, for use with compose. A RetryHandler built over this object takes its error
 * decisions from the three RetryComponent methods, whose defaults here turn retrying off.
 */
package tw.net.zalratec.android.lib.java.reactive;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.functions.Function;

/**
 * 處理非同步任務的轉換器
 */
public abstract class AsyncTransformTemplate<D, ND, RS>
        implements Function<D, ObservableSource<ND>>, ObservableTransformer<ND, RS>, RetryComponent<D> {

    /**
     * Built in the constructor with this object as its component, so a subclass's overrides of the
     * retry methods are the ones consulted.
     */
    private RetryHandler<D> retryHandler;

    protected AsyncTransformTemplate() {
        retryHandler = new RetryHandler<>(this);
    }

    @Override
    public final ObservableSource<RS> apply(Observable<ND> upstream) {
        return upstream.map(new Function<ND, RS>() {
            @Override
            public RS apply(ND newData) throws Throwable {
                return onAsyncTaskResult(newData);
            }
        });
    }

    protected abstract RS onAsyncTaskResult(ND newData);

    @Override
    public final ObservableSource<ND> apply(D data) throws Throwable {
        return doNextAsyncTask(data);
    }

    protected abstract ObservableSource<ND> doNextAsyncTask(D data) throws Throwable;

    protected Function<Throwable, ObservableSource<? extends D>> getRetryHandler() {
        return retryHandler;
    }

    //********************************
    // 預設不處理 Retry
    @Override
    public boolean isRetryException(Throwable throwable) {
        // Returning false makes RetryHandler rethrow every error unchanged, so retry stays off
        // until a subclass overrides these methods.
        return false;
    }

    @Override
    public boolean beforeRetry(Throwable throwable) {
        return false;
    }

    @Override
    public ObservableSource<D> applyRetry() {
        return null;
    }

}

/*
 * Runs a synchronous conversion of each item, which the subclass supplies through apply(D) from
 * DataTransformInBackgroundTemplate. RxObservableHelper then zips the result with one extra source
 * and merges the pair by doZip1. The class is also its own RetryComponent: the RetryHandler built
 * over it asks these methods what to do with an error thrown by the conversion.
 */
package tw.net.zalratec.android.lib.java.reactive;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Function;

import java.lang.ref.WeakReference;

/**
 * 在背景做資料轉換處理，和另外一份不同資料型態做zip處理。
 * @param <D2> 另外一份資料
 */
public abstract class BackgroundDataTransformWithZipTemplate1<D, D2, RS>
        implements DataTransformInBackgroundTemplate<D, RS>, BiFunction<RS, D2, RS>, RetryComponent<D> {

    /**
     * Weak, so getZipWithSource may return null once the source is collected, and the helper then
     * maps without zipping.
     */
    private WeakReference<ObservableSource<D2>> withSourceRef;
    private RetryHandler<D> retryHandler;

    protected BackgroundDataTransformWithZipTemplate1(ObservableSource<D2> withSource) {
        this.withSourceRef = new WeakReference<>(withSource);
        this.retryHandler = new RetryHandler<>(this);
    }

    ObservableSource<D2> getZipWithSource() {
        return withSourceRef != null ? withSourceRef.get() : null;
    }

    /**
     * 兩份資料的合併處理
     */
    protected abstract RS doZip1(RS rs, D2 data2) throws Throwable;

    @Override
    public final RS apply(RS rs, D2 data2) throws Throwable {
        return doZip1(rs, data2);
    }

    Function<Throwable, ObservableSource<? extends D>> getRetryHandler() {
        return retryHandler;
    }

    //********************************
    // 預設不處理 Retry
    @Override
    public boolean isRetryException(Throwable throwable) {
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

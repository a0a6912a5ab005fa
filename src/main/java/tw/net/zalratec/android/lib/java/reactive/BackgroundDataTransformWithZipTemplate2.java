/*
 * Converts each item synchronously and merges the result with two extra sources. An inner
 * one-source template is built whose apply(D) and doZip1 forward to this object.
 * RxObservableHelper maps through that inner object and zips the first source with it, then zips
 * the second source with this object's doZip2. Retry decisions come from this outer object's
 * RetryComponent methods.
 */
package tw.net.zalratec.android.lib.java.reactive;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Function;

import java.lang.ref.WeakReference;

/**
 * 在背景做資料轉換處理，和另外兩份不同資料型態做zip處理。
 * @param <D2> 第一份同步資料
 * @param <D3> 第二份同步資料
 */
public abstract class BackgroundDataTransformWithZipTemplate2<D, D2, D3, RS>
        implements DataTransformInBackgroundTemplate<D, RS>, BiFunction<RS, D3, RS>, RetryComponent<D> {

    private final BackgroundDataTransformWithZipTemplate1<D, D2, RS> zipTemplate1;
    private WeakReference<ObservableSource<D3>> withSourceRef;
    private RetryHandler<D> retryHandler;

    protected BackgroundDataTransformWithZipTemplate2(ObservableSource<D2> zipWithSource1,
                                                      ObservableSource<D3> zipWithSource2) {
        // The inner template only forwards, so the conversion and doZip1 both run on this outer
        // object. Its own RetryHandler, built over the inner object, keeps the rethrowing
        // defaults, but the helper takes the handler from this outer object.
        zipTemplate1 = new BackgroundDataTransformWithZipTemplate1<D, D2, RS>(zipWithSource1) {
                    @Override
                    protected RS doZip1(RS rs, D2 data2) throws Throwable {
                        return BackgroundDataTransformWithZipTemplate2.this.doZip1(rs, data2);
                    }


                    @Override
                    public RS apply(D data) throws Throwable {
                        return BackgroundDataTransformWithZipTemplate2.this.apply(data);
                    }
                };

        this.withSourceRef = new WeakReference<>(zipWithSource2);
        // Built over this object, so overriding isRetryException, beforeRetry and applyRetry here
        // decides whether an error is rethrown or the stream resumes.
        retryHandler = new RetryHandler<>(this);
    }

    BackgroundDataTransformWithZipTemplate1<D, D2, RS> getZipTemplate() {
        return zipTemplate1;
    }

    ObservableSource<D3> getZipWithSource() {
        return withSourceRef != null ? withSourceRef.get() : null;
    }

    /**
     * 第一份同步資料的合併處理
     */
    protected abstract RS doZip1(RS rs, D2 data2) throws Throwable;

    /**
     * 第二份同步資料的合併處理
     */
    protected abstract RS doZip2(RS rs, D3 data3) throws Throwable;

    /**
     * Second zip stage: the RS passed in is the result already merged with the first source by
     * doZip1.
     */
    @Override
    public final RS apply(RS rs, D3 data3) throws Throwable {
        return doZip2(rs, data3);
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

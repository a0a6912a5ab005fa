/*
 * Converts each item synchronously and merges the result with three extra sources through nested
 * templates. An inner two-source template holds its own one-source template, and each one forwards
 * apply(D), doZip1 and doZip2 to this object. RxObservableHelper maps through the two-source
 * template, then zips with the one-source stage, the two-source stage and this object, so doZip1,
 * doZip2 and doZip3 run in that order for each item. Retry is decided here through this object's
 * RetryHandler.
 */
package tw.net.zalratec.android.lib.java.reactive;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Function;

import java.lang.ref.WeakReference;

/**
 * 在背景做資料轉換處理，和另外三份不同資料型態做zip處理。
 * @param <D2> 第一份同步資料
 * @param <D3> 第二份同步資料
 * @param <D4> 第三份同步資料
 */
public abstract class BackgroundDataTransformWithZipTemplate3<D, D2, D3, D4, RS>
        implements DataTransformInBackgroundTemplate<D, RS>, BiFunction<RS, D4, RS>, RetryComponent<D> {

    private final BackgroundDataTransformWithZipTemplate2<D, D2, D3, RS> zipTemplate;
    private WeakReference<ObservableSource<D4>> withSourceRef;
    private RetryHandler<D> retryHandler;

    protected BackgroundDataTransformWithZipTemplate3(ObservableSource<D2> zipWithSource1,
                                                      ObservableSource<D3> zipWithSource2,
                                                      ObservableSource<D4> zipWithSource3) {

        // apply(D) is forwarded here, so the conversion written in the subclass runs even though
        // the helper maps through this inner object.
        this.zipTemplate = new BackgroundDataTransformWithZipTemplate2<D, D2, D3, RS>(zipWithSource1, zipWithSource2) {
                    @Override
                    protected RS doZip2(RS rs, D3 data3) throws Throwable {
                        return BackgroundDataTransformWithZipTemplate3.this.doZip2(rs, data3);
                    }

                    @Override
                    protected RS doZip1(RS rs, D2 data2) throws Throwable {
                        return BackgroundDataTransformWithZipTemplate3.this.doZip1(rs, data2);
                    }


                    @Override
                    public RS apply(D data) throws Throwable {
                        return BackgroundDataTransformWithZipTemplate3.this.apply(data);
                    }
                };

        this.withSourceRef = new WeakReference<>(zipWithSource3);
        // For the three-source case the helper installs only this handler, so the inner templates'
        // default retry methods take no part.
        this.retryHandler = new RetryHandler<>(this);
    }

    /**
     * The nested template is held here for as long as this transform lives.
     */
    BackgroundDataTransformWithZipTemplate2<D, D2, D3, RS> getZipTemplate() {
        return zipTemplate;
    }

    ObservableSource<D4> getZipWithSource() {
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
     * 第三份同步資料的合併處理
     */
    protected abstract RS doZip3(RS rs, D4 data4) throws Throwable;

    /**
     * Final stage. For example, if the main stream emits two items and the third source emits one,
     * zip pairs only the first item and the subscriber gets one result.
     */
    @Override
    public final RS apply(RS rs, D4 data4) throws Throwable {
        return doZip3(rs, data4);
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

/*
 * Combines the asynchronous result with three extra sources by nesting. An inner two-source
 * template, which itself wraps a one-source template, supplies the first two zip stages, and this
 * object supplies the third. Every inner hook forwards to this outer object, so RxObservableHelper
 * runs doZip1, doZip2 and doZip3 in that order on each result. All three sources are held weakly.
 */
package tw.net.zalratec.android.lib.java.reactive;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.BiFunction;

import java.lang.ref.WeakReference;

/**
 * 處理耗費時間的任務轉換成另外三份資料型態(同步做法)，和另外三份不同資料型態做zip處理
 * @param <D2> 第一份同步資料
 * @param <D3> 第二份同步資料
 * @param <D4> 第三份同步資料
 */
public abstract class AsyncTransformWithZipTemplate3<D, ND, D2, D3, D4, RS>
        extends AsyncTransformTemplate<D, ND, RS> implements BiFunction<RS, D4, RS> {

    private final AsyncTransformWithZipTemplate2<D, ND, D2, D3, RS> zipTemplate;
    private WeakReference<ObservableSource<D4>> withSourceRef;

    protected AsyncTransformWithZipTemplate3(ObservableSource<D2> zipWithSource1,
                                             ObservableSource<D3> zipWithSource2,
                                             ObservableSource<D4> zipWithSource3) {
        // The anonymous subclass forwards doZip1, doZip2 and the async hooks here. Its own
        // constructor builds the one-source template for zipWithSource1, so
        // getZipTemplate().getZipTemplate() reaches that stage.
        this.zipTemplate = new AsyncTransformWithZipTemplate2<D, ND, D2, D3, RS>(zipWithSource1, zipWithSource2) {

                    @Override
                    protected RS doZip2(RS rs, D3 data3) throws Throwable {
                        return AsyncTransformWithZipTemplate3.this.doZip2(rs, data3);
                    }

                    @Override
                    protected RS doZip1(RS rs, D2 data2) throws Throwable {
                        return AsyncTransformWithZipTemplate3.this.doZip1(rs, data2);
                    }

                    @Override
                    protected RS onAsyncTaskResult(ND newData) {
                        return AsyncTransformWithZipTemplate3.this.onAsyncTaskResult(newData);
                    }

                    @Override
                    protected ObservableSource<ND> doNextAsyncTask(D data) throws Throwable {
                        return AsyncTransformWithZipTemplate3.this.doNextAsyncTask(data);
                    }
                };

        this.withSourceRef = new WeakReference<>(zipWithSource3);
    }

    AsyncTransformWithZipTemplate2<D, ND, D2, D3, RS> getZipTemplate() {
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
     * Last stage: for one RS from the main stream, doZip1 runs first, its result feeds doZip2, and
     * that result arrives here together with the item from the third source.
     */
    @Override
    public final RS apply(RS rs, D4 data4) throws Throwable {
        return doZip3(rs, data4);
    }

}

/*
 * Combines the asynchronous result with two extra sources. A class can implement BiFunction<RS,
 * ...> only once, so this one builds an inner one-source template that forwards its hooks back
 * here. RxObservableHelper zips the first source with that inner object, which calls doZip1, and
 * then zips the second source with this object, which calls doZip2. Both sources are held weakly.
 */
package tw.net.zalratec.android.lib.java.reactive;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.BiFunction;

import java.lang.ref.WeakReference;

/**
 * 處理耗費時間的任務轉換成另外兩份資料型態(同步做法)，和另外兩份不同資料型態做zip處理
 * @param <D2> 第一份同步資料
 * @param <D3> 第二份同步資料
 */
public abstract class AsyncTransformWithZipTemplate2<D, ND, D2, D3, RS>
        extends AsyncTransformTemplate<D, ND, RS> implements BiFunction<RS, D3, RS> {

    /**
     * Held strongly, unlike the extra sources. Each override calls the matching method of this
     * outer object, so a subclass implements every hook once.
     */
    private final AsyncTransformWithZipTemplate1<D, ND, D2, RS> zipTemplate1;
    private WeakReference<ObservableSource<D3>> withSourceRef;

    protected AsyncTransformWithZipTemplate2(ObservableSource<D2> zipWithSource1,
                                             ObservableSource<D3> zipWithSource2) {
        this.zipTemplate1 = new AsyncTransformWithZipTemplate1<D, ND, D2, RS>(zipWithSource1) {
                    @Override
                    protected RS doZip1(RS rs, D2 data2) throws Throwable {
                        return AsyncTransformWithZipTemplate2.this.doZip1(rs, data2);
                    }

                    @Override
                    protected RS onAsyncTaskResult(ND newData) {
                        return AsyncTransformWithZipTemplate2.this.onAsyncTaskResult(newData);
                    }

                    @Override
                    protected ObservableSource<ND> doNextAsyncTask(D data) throws Throwable {
                        return AsyncTransformWithZipTemplate2.this.doNextAsyncTask(data);
                    }
                };

        this.withSourceRef = new WeakReference<>(zipWithSource2);
    }

    /**
     * The inner template is held here for as long as this transform lives.
     */
    AsyncTransformWithZipTemplate1<D, ND, D2, RS> getZipTemplate() {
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
     * Second zip stage: the RS passed in is the value already merged with the first source by
     * doZip1.
     */
    @Override
    public final RS apply(RS rs, D3 data3) throws Throwable {
        return doZip2(rs, data3);
    }

}

/*
 * Adds one extra source to the asynchronous template. RxObservableHelper pairs each RS with the
 * next item of that source by zipWith and passes both to doZip1 through apply(RS, D2). The source
 * is held weakly: once nothing else references it, getZipWithSource returns null and the helper
 * skips zipping.
 */
package tw.net.zalratec.android.lib.java.reactive;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.BiFunction;

import java.lang.ref.WeakReference;

/**
 * 處理耗費時間的任務轉換成另外一個資料型態(同步做法)，和另外一份資料型態做zip處理
 * @param <D2> 另外一份資料
 */
public abstract class AsyncTransformWithZipTemplate1<D, ND, D2, RS>
        extends AsyncTransformTemplate<D, ND, RS> implements BiFunction<RS, D2, RS> {

    private WeakReference<ObservableSource<D2>> withSourceRef;

    protected AsyncTransformWithZipTemplate1(ObservableSource<D2> withSource) {
        this.withSourceRef = new WeakReference<>(withSource);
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
}

/*
 * Wraps one Observable and subscribes an Observer to it in a single call, running the work on the
 * io scheduler and delivering results on the Android main thread. Each subscribe method checks the
 * runtime class of the given template to choose a chain. The chain is either a plain map, or
 * flatMap plus compose, optionally followed by one, two or three zipWith stages wired to the
 * nested templates' doZip methods. In the zip chains, the template's retry handler sits right
 * after the conversion. Each call clears the wrapped observable and returns it.
 */
package tw.net.zalratec.android.lib.java.reactive;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class RxObservableHelper<D> {

    /**
     * Set to null after any subscribe call, so one helper supports one subscription. The caller
     * keeps the returned Observable to reuse it.
     */
    private Observable<D> wrappedObservable;

    private RxObservableHelper(Observable<D> observable) {
        this.wrappedObservable = observable;
    }

    public static final <D> RxObservableHelper create(Observable<D> observable) {
        return new RxObservableHelper<D>(observable);
    }

    public Observable<D> observable() {
        return wrappedObservable;
    }


    /**
     * 直接訂閱(不對原資料做任何轉換)
     */
    public <RS> Observable<D> subscribeOnUI(Observer<RS> subscriber) {
        Observable<D> tmp = wrappedObservable;

        // Subscribes at once. The Observer is cast to the raw type because its element type RS is
        // not tied to D, so items reach it unconverted.
        wrappedObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) subscriber);

        wrappedObservable = null;

        return tmp;
    }

    /**
     * 在背景做資料轉換後，於主執行緒訂閱結果
     */
    public <RS> Observable<D> subscribe(DataTransformInBackgroundTemplate<D, RS> dataTransform,
                                        Observer<RS> subscriber) {

        Observable<D> tmp = wrappedObservable;

        // At most one of the three zip classes can match, because none of them extends another.
        // The null checks below then pick the branch.
        ObservableSource zipWithSource = null;
        BackgroundDataTransformWithZipTemplate1 zipTemplate1 = null;
        ObservableSource zipWithSource1 = null;
        BackgroundDataTransformWithZipTemplate2 zipTemplate2 = null;
        ObservableSource zipWithSource2 = null;

        if (dataTransform instanceof BackgroundDataTransformWithZipTemplate1) {
            BackgroundDataTransformWithZipTemplate1 d1Transform = (BackgroundDataTransformWithZipTemplate1) dataTransform;
            zipWithSource = d1Transform.getZipWithSource();
        }


        if (dataTransform instanceof BackgroundDataTransformWithZipTemplate2) {
            BackgroundDataTransformWithZipTemplate2 d2Transform = (BackgroundDataTransformWithZipTemplate2) dataTransform;
            zipTemplate1 = d2Transform.getZipTemplate();
            zipWithSource1 = d2Transform.getZipWithSource();
        }

        if (dataTransform instanceof BackgroundDataTransformWithZipTemplate3) {
            BackgroundDataTransformWithZipTemplate3 d3Transform = (BackgroundDataTransformWithZipTemplate3) dataTransform;
            zipTemplate2 = d3Transform.getZipTemplate();
            zipWithSource2 = d3Transform.getZipWithSource();
        }


        // One-source template whose source is still alive: map converts each item, errors up to
        // this point go to the retry handler, and each result is paired by index with the next
        // item of the extra source. For example, main items a, b, c and source items x, y give
        // doZip1(a', x) and doZip1(b', y), and the stream ends there once the source has
        // completed.
        if (zipWithSource != null) {
            BackgroundDataTransformWithZipTemplate1 _1ZipTransform = (BackgroundDataTransformWithZipTemplate1) dataTransform;

            wrappedObservable.map(dataTransform)
                    .onErrorResumeNext(_1ZipTransform.getRetryHandler())
                    .zipWith(zipWithSource, _1ZipTransform)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);


        } else if (zipTemplate1 != null && zipWithSource1 != null) {
            // 另外兩個來源
            BackgroundDataTransformWithZipTemplate2 _2ZipTransform = (BackgroundDataTransformWithZipTemplate2) dataTransform;

            // The first extra source lives on the inner template and the second on the outer one.
            ObservableSource w1 = zipTemplate1.getZipWithSource();

            // Mapping through the inner template still runs the outer conversion, because its
            // apply(D) forwards there. The order is conversion, retry, doZip1 with w1, then doZip2
            // with the outer source.
            wrappedObservable.map(zipTemplate1)
                    .onErrorResumeNext(_2ZipTransform.getRetryHandler())
                    .zipWith(w1, zipTemplate1)
                    .zipWith(zipWithSource1, _2ZipTransform)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);


        } else if (zipTemplate2 != null && zipWithSource2 != null) {
            // With three sources, each sits at its own level: w1 on the innermost template, w2 on
            // the middle one, and zipWithSource2 on this object.
            BackgroundDataTransformWithZipTemplate2 _2ZipTransform = zipTemplate2;

            ObservableSource w1 = _2ZipTransform.getZipTemplate().getZipWithSource();
            ObservableSource w2 = _2ZipTransform.getZipWithSource();

            BackgroundDataTransformWithZipTemplate3 _3ZipTransform = (BackgroundDataTransformWithZipTemplate3) dataTransform;


            // Each zipWith stage takes one item from the stages before it and one from its own
            // source, so one result needs one item from each of the four streams.
            wrappedObservable.map(zipTemplate2)
                    .onErrorResumeNext(_3ZipTransform.getRetryHandler())
                    .zipWith(w1, zipTemplate2.getZipTemplate())
                    .zipWith(w2, zipTemplate2)
                    .zipWith(zipWithSource2, _3ZipTransform)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);


        } else {


            // Reached for plain transforms, and for zip templates whose weakly held source has
            // been collected. The result is the conversion alone, with no zipping and no retry
            // handler.
            wrappedObservable.map(dataTransform)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }


        wrappedObservable = null;

        return tmp;
    }


    /**
     * 在背景做資料轉換，並與其他任務進行資料處理
     *
     * @param <ND>          其他任務的處理資料
     * @param <RS>          其他任務的結果再加上自己的資料處理後的結果
     */
    public <ND, RS> Observable<D> subscribe(AsyncTransformTemplate<D, ND, RS> dataTransform, Observer<RS> subscriber) {

        Observable<D> tmp = wrappedObservable;

        ObservableSource zipWithSource = null;
        AsyncTransformWithZipTemplate1 zipTemplate1 = null;
        ObservableSource zipWithSource1 = null;
        AsyncTransformWithZipTemplate2 zipTemplate2 = null;
        ObservableSource zipWithSource2 = null;

        if (dataTransform instanceof AsyncTransformWithZipTemplate1) {
            AsyncTransformWithZipTemplate1 d1Transform = (AsyncTransformWithZipTemplate1) dataTransform;
            zipWithSource = d1Transform.getZipWithSource();
        }


        if (dataTransform instanceof AsyncTransformWithZipTemplate2) {
            AsyncTransformWithZipTemplate2 d2Transform = (AsyncTransformWithZipTemplate2) dataTransform;
            zipTemplate1 = d2Transform.getZipTemplate();
            zipWithSource1 = d2Transform.getZipWithSource();
        }

        if (dataTransform instanceof AsyncTransformWithZipTemplate3) {
            AsyncTransformWithZipTemplate3 d3Transform = (AsyncTransformWithZipTemplate3) dataTransform;
            zipTemplate2 = d3Transform.getZipTemplate();
            zipWithSource2 = d3Transform.getZipWithSource();
        }


        if (zipWithSource != null) {
            AsyncTransformWithZipTemplate1 _1ZipTransform = (AsyncTransformWithZipTemplate1) dataTransform;

            // flatMap calls apply(D), that is doNextAsyncTask, and merges the returned sources, so
            // results from different inputs may arrive in completion order rather than input
            // order. compose then maps each ND through onAsyncTaskResult before zipping.
            wrappedObservable.flatMap(dataTransform)
                    .onErrorResumeNext(_1ZipTransform.getRetryHandler())
                    .compose(dataTransform)
                    .zipWith(zipWithSource, _1ZipTransform)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);


        } else if (zipTemplate1 != null && zipWithSource1 != null) {
            // 另外兩個來源
            AsyncTransformWithZipTemplate2 _2ZipTransform = (AsyncTransformWithZipTemplate2) dataTransform;

            ObservableSource w1 = zipTemplate1.getZipWithSource();

            // The retry handler sits between the async tasks and onAsyncTaskResult, so only errors
            // from the input stream and the async tasks reach it.
            wrappedObservable.flatMap(dataTransform)
                    .onErrorResumeNext(_2ZipTransform.getRetryHandler())
                    .compose(dataTransform)
                    .zipWith(w1, zipTemplate1)
                    .zipWith(zipWithSource1, _2ZipTransform)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);


        } else if (zipTemplate2 != null && zipWithSource2 != null) {
            AsyncTransformWithZipTemplate2 _2ZipTransform = zipTemplate2;

            // Same layout as the synchronous three-source case: w1 comes from the innermost
            // template and w2 from the middle one.
            ObservableSource w1 = _2ZipTransform.getZipTemplate().getZipWithSource();
            ObservableSource w2 = _2ZipTransform.getZipWithSource();

            AsyncTransformWithZipTemplate3 _3ZipTransform = (AsyncTransformWithZipTemplate3) dataTransform;


            // Stages run for each result in this order: doNextAsyncTask, onAsyncTaskResult, then
            // doZip1, doZip2 and doZip3, each forwarding to the outer subclass.
            wrappedObservable.flatMap(dataTransform)
                    .onErrorResumeNext(_3ZipTransform.getRetryHandler())
                    .compose(dataTransform)
                    .zipWith(w1, zipTemplate2.getZipTemplate())
                    .zipWith(w2, zipTemplate2)
                    .zipWith(zipWithSource2, _3ZipTransform)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);


        } else {


            // Without zip sources no retry handler is installed, so errors reach the subscriber's
            // onError directly.
            wrappedObservable.flatMap(dataTransform)
                    .compose(dataTransform)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }


        wrappedObservable = null;

        return tmp;
    }

}

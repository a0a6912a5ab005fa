/*
 * Three hooks that RetryHandler asks, in order, to decide whether an error is retried.
 */
package tw.net.zalratec.android.lib.java.reactive;

import io.reactivex.rxjava3.core.ObservableSource;

interface RetryComponent<D> {

    boolean isRetryException(Throwable throwable);

    boolean beforeRetry(Throwable throwable);

    ObservableSource<D> applyRetry();

}

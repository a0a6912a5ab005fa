/*
 * Used with onErrorResumeNext. It maps an error to a replacement source, or rethrows it, by
 * consulting a RetryComponent.
 */
package tw.net.zalratec.android.lib.java.reactive;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

class RetryHandler<D> implements Function<Throwable, ObservableSource<? extends D>> {

    private RetryComponent<D> retryComponent;

    RetryHandler(RetryComponent<D> retryComponent) {
        this.retryComponent = retryComponent;
    }

    @Override
    public ObservableSource<? extends D> apply(Throwable throwable) throws Throwable {
        boolean isRetryException = retryComponent.isRetryException(throwable);
        // 是否為發生重試的例外
        if (!isRetryException) {
            // 非重試例外，直接拋出原例外
            throw throwable;
        }

        // Reached only for retryable errors. A false result still rethrows, so both checks must
        // pass before applyRetry is called and its source replaces the failed stream.
        boolean beforeRetry = retryComponent.beforeRetry(throwable);
        if (!beforeRetry) {
            // 不符合重試條件，直接拋出原例外
            throw throwable;
        }

        // 重試。在將原來的動作做retry時，產生新的資料
        return retryComponent.applyRetry();
    }
}

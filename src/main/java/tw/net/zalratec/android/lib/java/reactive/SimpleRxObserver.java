/*
 * Bridges an RxJava 3 stream to a single onResult callback. When used as a Consumer, accept
 * converts each item with processApiDataInBackground and keeps the latest non-null result in a
 * soft reference. onComplete then hands that result to onResult and clears it. As an Observer,
 * onNext ignores its items, so a result is kept only through accept. Subclasses supply onError and
 * onResult and may extend the conversion step.
 */
package tw.net.zalratec.android.lib.java.reactive;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;

import tw.net.zalratec.android.lib.java.api.APIData;

public abstract class SimpleRxObserver<D, RS> implements Observer<D>, Consumer<D> {

    /**
     * Holds the last converted result between accept and onComplete. Because the reference is
     * soft, the collector may clear it under memory pressure, and onResult then receives null.
     */
    private SoftReference<RS> tmpResultRef;

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(D t) {
    }

    @Override
    public abstract void onError(Throwable e);

    @Override
    public final void accept(D data) throws Exception {
        RS result = processApiDataInBackground(data);
        // A null result leaves any earlier stored result in place.
        if (result != null) {
            tmpResultRef = new SoftReference<>(result);
        }
    }

    @Override
    public final void onComplete() {
        // If no accept call produced a non-null result, onResult is not called at all.
        if (tmpResultRef != null) {
            onResult(tmpResultRef.get());
            // Cleared so that a later completion does not deliver the same result again.
            tmpResultRef = null;
        }
    }

    @CallSuper
    protected RS processApiDataInBackground(D t) throws Exception {
        // If the concrete class itself declares an onResult whose first parameter class equals the
        // item's exact runtime class, the item itself is the result. Inherited methods are not
        // checked. For example, a subclass with onResult(APIData) that receives an APIData gets
        // the wrapper rather than its payload.
        for (Method method : getClass().getDeclaredMethods()) { // find target data type
            if ("onResult".equals(method.getName())) {
                final Class[] parameterTypes = method.getParameterTypes();
                if (parameterTypes != null && parameterTypes.length > 0) {
                    if (parameterTypes[0].equals(t.getClass())) {
                        return (RS) t;
                    }
                }
            }
        }
        // Otherwise an APIData yields its getData() payload, or null when that payload is null,
        // and any other non-null item is returned unchanged.
        if (t instanceof APIData) {
            APIData data = (APIData) t;
            if (data.getData() != null) { // find json body.
                return (RS) data.getData();
            }
        } else if (t != null) {
            return (RS) t;
        }
        return null;
    }

    protected abstract void onResult(@Nullable RS data);
}

/*
 * Collects a stream's items into one onResult call made when the stream completes. It also offers
 * helpers to cancel the subscription and to pick exceptions out of a CompositeException.
 * onSubscribe stores the Disposable that unsubscribe later disposes. onNext chooses what to keep
 * from each item and stores it in a soft reference, and onComplete delivers it, or null if nothing
 * was stored. onError is left to subclasses along with onResult.
 */
package tw.net.zalratec.android.lib.java.reactive;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;

import tw.net.zalratec.android.lib.java.api.APIData;

public abstract class SimpleRxObserver2<RS> implements Observer<RS> {

    /**
     * Set in onSubscribe; until then it is null and unsubscribe does nothing.
     */
    private Disposable disposable;
    /**
     * Once an item sets this, it stays set until onComplete. Later items therefore skip the
     * fallback branch, and only the reflective match can replace the kept value.
     */
    private SoftReference<RS> tmpResultRef;

    public final void unsubscribe() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public final void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(RS t) {
        // Stores the item itself when an onResult declared on the concrete class takes exactly the
        // item's runtime class. The loop keeps scanning, but it can only store that same item
        // again.
        for (Method method : getClass().getDeclaredMethods()) {
            if ("onResult".equals(method.getName())) {
                final Class[] parameterTypes = method.getParameterTypes();
                if (parameterTypes != null && parameterTypes.length > 0) {
                    if (parameterTypes[0].equals(t.getClass())) {
                        tmpResultRef = new SoftReference<RS>(t);
                    }
                }
            }
        }
        // Reached only while nothing is stored. An APIData contributes its getData() payload if
        // that payload is non-null, and any other non-null item is stored unchanged.
        if (tmpResultRef == null) {
            if (t instanceof APIData) {
                APIData data = (APIData) t;
                if (data.getData() != null) {
                    tmpResultRef = new SoftReference<>((RS) data.getData());
                }
            } else if (t != null) {
                try {
                    tmpResultRef = new SoftReference<>(t);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onComplete() {
        if (tmpResultRef != null) {
            onResult(tmpResultRef.get());
            // Cleared so that a later round of items starts with nothing stored.
            tmpResultRef = null;
        } else {
            // Unlike SimpleRxObserver, completion with nothing stored still calls onResult,
            // passing null.
            onResult(null);
        }
    }

    protected abstract void onResult(@Nullable RS data);

    /****
     * extension
     */

    @Nullable
    public final CompositeException isCompositeException(@NonNull Throwable t) {
        // Returns the cast when the throwable is a CompositeException and null otherwise, so the
        // result can go straight into findExceptionInCompositeException.
        return (t instanceof CompositeException) ? (CompositeException) t : null;
    }

    @Nullable
    protected <ECP> ECP findExceptionInCompositeException(@Nullable CompositeException cException, @NonNull Class<ECP> e) {
        if (cException != null) {
            for (Throwable tmpTr : cException.getExceptions()) {
                // Matching is by exact class, so subclasses of the requested type are not found.
                // The first match in the composite's list is returned.
                if (tmpTr.getClass().equals(e)) {
                    return (ECP) tmpTr;
                }
            }
        }
        return null;
    }
}

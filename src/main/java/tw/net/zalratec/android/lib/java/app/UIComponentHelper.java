/*
 * Registers itself with the lifecycle of one Activity or one Fragment and forwards each create,
 * start, resume, pause, stop and destroy event to every observer in the list matching that owner.
 * Each constructor stores only one owner, so a helper built for an activity only ever calls
 * activity observers, and one built for a fragment only ever calls fragment observers. Events
 * arrive only if the owner is a LifecycleOwner. On destroy, the helper notifies its observers
 * first and then removes itself from the lifecycle, so it receives no later events.
 */
package tw.net.zalratec.android.lib.java.app;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class UIComponentHelper implements LifecycleObserver{

    private Activity activity;
    private Fragment fragment;
    /**
     * The lists are raw, but the add methods accept only the matching observer interface, so the
     * casts in the dispatch loops hold. Copy-on-write iteration works on a snapshot: adding or
     * removing an observer inside a callback does not change the pass that is running.
     */
    private CopyOnWriteArrayList activityObservers = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList fragmentObservers = new CopyOnWriteArrayList();

    /**
     * The lists are still empty when the helper registers. Any events the lifecycle delivers
     * during registration, to catch the helper up to the owner's current state, reach no observer.
     */
    public UIComponentHelper(Activity activity) {
        this.activity = activity;
        this.initWithActivity(activity);
    }

    public UIComponentHelper(Fragment fragment) {
        this.fragment = fragment;
        this.initWithFragment(fragment);
    }

    private void initWithActivity(Activity activity) {
        // A plain Activity that is not a LifecycleOwner is never registered, so its observers are
        // never called.
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            lifecycle.addObserver(this);
        }

    }

    private void initWithFragment(Fragment fragment) {
        // The androidx Fragment implements LifecycleOwner, so this check passes for any non-null
        // fragment.
        if (fragment instanceof LifecycleOwner) {
            Lifecycle lifecycle = fragment.getLifecycle();
            lifecycle.addObserver(this);
        }

    }

    /**
     * CopyOnWriteArrayList.add always returns true and keeps duplicates. An observer added twice
     * gets every event twice, and one remove call drops only one of those copies.
     */
    public boolean addActivityLifecycleObserver(UIComponentHelper.ActivityLifecycleObserver observer) {
        return this.activityObservers.add(observer);
    }

    public boolean addFragmentLifecycleObserver(UIComponentHelper.FragmentLifecycleObserver observer) {
        return this.fragmentObservers.add(observer);
    }

    /**
     * This returns false when the observer was never added. Removing an observer during a dispatch
     * does not stop it from receiving the event already being delivered.
     */
    public boolean removeActivityLifecycleObserver(UIComponentHelper.ActivityLifecycleObserver observer) {
        return this.activityObservers.remove(observer);
    }

    public boolean removeFragmentLifecycleObserver(UIComponentHelper.FragmentLifecycleObserver observer) {
        return this.fragmentObservers.remove(observer);
    }

    private void onActivityCreate(Activity activity) {
        Log.i("UICOMHELPER","onActivityCreate..."+activity.getClass().getSimpleName());
        // Observers run in the order they were added. An exception thrown by one of them stops the
        // loop, so later observers miss that event.
        Iterator iterator = this.activityObservers.iterator();

        while(iterator.hasNext()) {
            UIComponentHelper.ActivityLifecycleObserver observer = (UIComponentHelper.ActivityLifecycleObserver)iterator.next();
            observer.onActivityCreate(activity);
        }

    }

    private void onFragmentCreate(Fragment fragment) {
        Iterator iterator = this.fragmentObservers.iterator();

        while(iterator.hasNext()) {
            UIComponentHelper.FragmentLifecycleObserver observer = (UIComponentHelper.FragmentLifecycleObserver)iterator.next();
            observer.onFragmentCreate(fragment);
        }

    }

    private void onActivityResume(Activity activity) {
        Iterator iterator = this.activityObservers.iterator();

        while(iterator.hasNext()) {
            UIComponentHelper.ActivityLifecycleObserver observer = (UIComponentHelper.ActivityLifecycleObserver)iterator.next();
            observer.onActivityResume(activity);
        }

    }

    private void onFragmentResume(Fragment fragment) {
        Iterator iterator = this.fragmentObservers.iterator();

        while(iterator.hasNext()) {
            UIComponentHelper.FragmentLifecycleObserver observer = (UIComponentHelper.FragmentLifecycleObserver)iterator.next();
            observer.onFragmentResume(fragment);
        }

    }

    private void onActivityStart(Activity activity) {
        Iterator iterator = this.activityObservers.iterator();

        while(iterator.hasNext()) {
            UIComponentHelper.ActivityLifecycleObserver observer = (UIComponentHelper.ActivityLifecycleObserver)iterator.next();
            observer.onActivityStart(activity);
        }

    }

    private void onFragmentStart(Fragment fragment) {
        Iterator iterator = this.fragmentObservers.iterator();

        while(iterator.hasNext()) {
            UIComponentHelper.FragmentLifecycleObserver observer = (UIComponentHelper.FragmentLifecycleObserver)iterator.next();
            observer.onFragmentStart(fragment);
        }

    }

    private void onActivityPause(Activity activity) {
        Iterator iterator = this.activityObservers.iterator();

        while(iterator.hasNext()) {
            UIComponentHelper.ActivityLifecycleObserver observer = (UIComponentHelper.ActivityLifecycleObserver)iterator.next();
            observer.onActivityPause(activity);
        }

    }

    private void onFragmentPause(Fragment fragment) {
        Iterator iterator = this.fragmentObservers.iterator();

        while(iterator.hasNext()) {
            UIComponentHelper.FragmentLifecycleObserver observer = (UIComponentHelper.FragmentLifecycleObserver)iterator.next();
            observer.onFragmentPause(fragment);
        }

    }

    private void onActivityStop(Activity activity) {
        Iterator iterator = this.activityObservers.iterator();

        while(iterator.hasNext()) {
            UIComponentHelper.ActivityLifecycleObserver observer = (UIComponentHelper.ActivityLifecycleObserver)iterator.next();
            observer.onActivityStop(activity);
        }

    }

    private void onFragmentStop(Fragment fragment) {
        Iterator iterator = this.fragmentObservers.iterator();

        while(iterator.hasNext()) {
            UIComponentHelper.FragmentLifecycleObserver observer = (UIComponentHelper.FragmentLifecycleObserver)iterator.next();
            observer.onFragmentStop(fragment);
        }

    }

    private void onActivityDestory(Activity activity) {
        Iterator iterator = this.activityObservers.iterator();

        while(iterator.hasNext()) {
            UIComponentHelper.ActivityLifecycleObserver observer = (UIComponentHelper.ActivityLifecycleObserver)iterator.next();
            observer.onActivityDestory(activity);
        }

        // Unregistering happens after the observers are called, so each of them still sees the
        // destroy event. The observer lists themselves are not cleared.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner)activity).getLifecycle().removeObserver(this);
        }

    }

    private void onFragmentDestory(Fragment fragment) {
        Iterator iterator = this.fragmentObservers.iterator();

        while(iterator.hasNext()) {
            UIComponentHelper.FragmentLifecycleObserver observer = (UIComponentHelper.FragmentLifecycleObserver)iterator.next();
            observer.onFragmentDestory(fragment);
        }

        if (fragment instanceof LifecycleOwner) {
            ((LifecycleOwner)fragment).getLifecycle().removeObserver(this);
        }

    }

    /**
     * Only one owner field is set, depending on the constructor used, so at most one branch runs.
     * If a null owner was passed, neither branch runs; such a helper was never registered anyway.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if (this.activity != null) {
            this.onActivityCreate(this.activity);
        } else if (this.fragment != null) {
            this.onFragmentCreate(this.fragment);
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (this.activity != null) {
            this.onActivityStart(this.activity);
        } else if (this.fragment != null) {
            this.onFragmentStart(this.fragment);
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (this.activity != null) {
            this.onActivityResume(this.activity);
        } else if (this.fragment != null) {
            this.onFragmentResume(this.fragment);
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (this.activity != null) {
            this.onActivityPause(this.activity);
        } else if (this.fragment != null) {
            this.onFragmentPause(this.fragment);
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        if (this.activity != null) {
            this.onActivityStop(this.activity);
        } else if (this.fragment != null) {
            this.onFragmentStop(this.fragment);
        }

    }

    /**
     * ON_DESTROY is the last event the lifecycle sends, and the call below detaches the helper. If
     * a helper is needed again, it has to be built anew for a new owner.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestory() {
        if (this.activity != null) {
            this.onActivityDestory(this.activity);
        } else if (this.fragment != null) {
            this.onFragmentDestory(this.fragment);
        }

    }

    /**
     * Every callback receives the fragment passed to the constructor. The methods are called in
     * the order the lifecycle raises the events, with no extra checks here. Start, resume, pause
     * and stop can repeat several times between one create and one destroy.
     */
    public interface FragmentLifecycleObserver {
        void onFragmentCreate(Fragment fragment);

        void onFragmentStart(Fragment fragment);

        void onFragmentResume(Fragment fragment);

        void onFragmentPause(Fragment fragment);

        void onFragmentStop(Fragment fragment);

        void onFragmentDestory(Fragment fragment);
    }

    /**
     * These callbacks mirror the fragment ones and receive the activity given to the constructor.
     * An implementation that holds that activity past onActivityDestory keeps it reachable.
     */
    public interface ActivityLifecycleObserver {
        void onActivityCreate(Activity activity);

        void onActivityStart(Activity activity);

        void onActivityResume(Activity activity);

        void onActivityPause(Activity activity);

        void onActivityStop(Activity activity);

        void onActivityDestory(Activity activity);
    }
}

package com.eltenix.core.logic.init;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.log.CoreLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds tasks submitted before the SDK is initialized and runs them in submission order when
 * runDeferred is called.
 */
public class DeferredRunner {

    private ArrayList<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Runs the deferred tasks
     */
    public void runDeferred() {
        CoreLog.d("ElteNix", "Run deferred events");
        Iterator<Runnable> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            Runnable task = iterator.next();
            if (task != null) task.run();
            // A task is removed only after it returns; if it throws, it and every later task stay
            // queued.
            iterator.remove();
        }
    }

    /**
     * Tries to run the task if the SDK is initialized; if not, the task is saved and run later.
     */
    public void runOrDefer(Runnable task) {
        if (task == null)
            return;

        if (!SDKClient.getInstance().isInitialized())
            pendingTasks.add(task);
        else
            task.run();
    }


}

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
     * Запускаем отложенные задачи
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
     * Происходит попытка на запуск задачи, если SDK инициализирован, если нет, то задача сохраняется и будет запущена позднее.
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

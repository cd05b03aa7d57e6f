/*
 * Collects tasks from any thread in one shared static list and runs them in insertion order on
 * whichever thread calls runAll, then empties the list. The lock is held while the batch runs, so
 * enqueue calls from other threads wait until it is done.
 */
package com.telbelia.j2em.task;

import java.util.LinkedList;

public final class TaskQueue {

    private static final LinkedList tasks = new LinkedList();

    public static void enqueue(Task task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public static void runAll() {
        synchronized (tasks) {
            // perform enqueued tasks
            for (Task task : (LinkedList<Task>) tasks) {
                task.run();
            }

            // clear queue afterwards
            tasks.clear();
        }
    }
}

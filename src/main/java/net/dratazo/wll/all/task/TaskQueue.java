package net.dratazo.wll.all.task;

import java.util.ArrayList;

/**
 * Process-wide queue of ActionTasks, holding at most one task per action name.
 */
public class TaskQueue {
	
	private static TaskQueue instance = null;
	
	private Object lock = new Object();
	private ArrayList<ActionTask> tasks = new ArrayList<ActionTask>();

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static final synchronized TaskQueue getInstance() {
        if (instance==null)
            instance=new TaskQueue();
        return instance;
    }

    /**
     * Null tasks are dropped. A task whose action is already queued is ignored, so the first one
     * queued wins. While runAll runs, this waits for it to finish.
     */
    public void add(ActionTask task) {
        synchronized (lock) {
            if (task != null && !containsTask(task)) {
                tasks.add(task);
            }
        }
    }

    public int size() {
        return tasks.size();
    }

    private Boolean containsTask(ActionTask task) {
        for (ActionTask t : tasks) {
            if (t.matches(task)) return true;
        }
        return false;
    }


    /**
     * Runs tasks in insertion order and empties the queue. The return value of execute() is
     * ignored, so a failed task is not retried.
     */
    public void runAll() {
        synchronized (lock) {
            // always takes the head of the queue, removing it after it has run
            int i = 0;
            while (i < tasks.size()) {
                ActionTask task = tasks.get(i);
                task.execute();
                tasks.remove(i);
            }
        }
    }
	
}

/*
 * Callback a task uses to tell its runner that it has completed.
 */
package joe.simpletaskqueue.main;

/**
 * 任务上抛事件到Handler
 *
 */
public interface TaskListener {
	public void taskFinished();
	
}

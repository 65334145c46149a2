/*
 * Runs a TaskQueue's tasks one after another. doTask starts the first task, and each task's
 * taskFinished callback advances nowTaskIndex to the next one unless stop() was called. resume()
 * clears the stop flag and starts the next task that has not run yet.
 */
package joe.simpletaskqueue.main;

import joe.simpletaskqueue.queue.TaskQueue;
import joe.simpletaskqueue.task.BaseTask;

public class TaskHandler implements TaskListener {
	private boolean isStop=false;
	private TaskQueue taskQueue;
	private int nowTaskIndex=0;
	
	
	/**
	 * 执行任务
	 */
	public void doTask(TaskQueue taskQueue)
	{
		this.isStop=false;
		this.taskQueue=taskQueue;
		this.nowTaskIndex=0;
		if(this.taskQueue.getTaskQueue().size()>0)
		{
			execute();
		}
	}

	@Override
	public void taskFinished() {
      if(!isStop)
      {
    	  execute();
      }
	}
	
	private void execute()
	{
		// Once the index passes the last task nothing runs, and the chain simply ends.
		if(nowTaskIndex<this.taskQueue.getTaskQueue().size())
		{
			BaseTask nowTask = this.taskQueue.getTask(nowTaskIndex);
			nowTaskIndex+=1;
			nowTask.deal();
		}
	}
	
	/**
	 * 停止任务
	 */
	public void stop()
	{
		this.isStop=true;
	}
	
	/**
	 * 恢复任务
	 */
	public void resume()
	{
		if(this.isStop)
		{
			this.isStop=false;
			execute();
		}
		
	}
	
	/**
	 * 当前任务是否停止
	 */
	public boolean isStop()
	{
		return this.isStop;
	}
	
	
	
}

/*
 * Ordered list of tasks that TaskHandler walks by index. getTaskQueue returns the live list rather
 * than a copy, so changes made through it, or through removeTask, during a run shift the indices
 * the handler uses.
 */
package joe.simpletaskqueue.queue;

import java.util.ArrayList;

import joe.simpletaskqueue.task.BaseTask;

/**
 * 任务队列，所有任务添加到队列后由taskHanlder处理
 *
 */
public class TaskQueue {
	private ArrayList<BaseTask> taskQueue=new ArrayList<BaseTask>();
	
	/**
	 * 添加任务到队列
	 */
	public void addTask(BaseTask task)
	{
		this.taskQueue.add(task);
	}
	
	/**
	 * 移除队列中的任务
	 */
	public void removeTask(int index)
	{
		this.taskQueue.remove(index);
	}
	
	/**
	 * 获取所有任务队列
	 */
	public ArrayList<BaseTask> getTaskQueue() 
	{
		return this.taskQueue;
	}
	
	/**
	 * 获得任务队列中的某项任务
	 */
	public BaseTask getTask(int taskIndex)
	{
		return this.taskQueue.get(taskIndex);
	}
	
	/**
	 * 清空任务列表
	 */
	public void clear()
	{
	   this.taskQueue.clear();	
	}
}

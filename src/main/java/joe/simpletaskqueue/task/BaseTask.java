/*
 * Base for queue tasks. deal() passes the constructor's param to the subclass's run, and the
 * subclass calls finishtask() when it is done so the listener can start the next task.
 */
package joe.simpletaskqueue.task;

import joe.simpletaskqueue.main.TaskListener;

/**
 * 任务基类
 * 
 */
public  abstract class BaseTask {
	protected Object param;
	protected TaskListener taskListener;
	private boolean isStop=false;
	
	public BaseTask(TaskListener taskListener,Object param)
	{
		   this.taskListener=taskListener;
		   this.param=param;
	}
	
    /**
     * 分发任务
     */
	public void deal()
	{
		run(param);
	}
	
	/**
	 * 结束任务
	 */
	protected void finishtask()
	{
		if(!this.isStop)
		{
			this.taskListener.taskFinished();
		}
	}
	
	/**
	 * 执行工作,子类必须要重写这个方法
	 * @param param 参数
	 */
	public abstract void run(Object param);

}

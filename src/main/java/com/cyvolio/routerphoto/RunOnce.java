/*
 * Runs a Task on the first runOnce call; once a run completes, later calls are ignored.
 */
package com.cyvolio.routerphoto;

public class RunOnce {
	public RunOnce(){
		executed=false;
	}
	private boolean executed;//是否已经执行过
	
	public void runOnce(Task task){
		if(!executed){
			task.run();
			executed=true;
		}
	}
}

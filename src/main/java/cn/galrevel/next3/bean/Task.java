/*
 * Pairs a task id with its parameter; only the id has a getter here.
 */
package cn.galrevel.next3.bean;

/**
 * A job for MainService: its id says what to do, param carries its input.
 */
public class Task {

	private int taskID;
	private Object taskParam;

	public Task(int taskID, Object taskParam) {
		this.taskID = taskID;
		this.taskParam = taskParam;
	}

	public int getTaskID() {
		return taskID;
	}
}

/*
 * Pairs a task number with a raw parameter map; ForumService reads the fid entry from it.
 */
package com.almefen.service;

import java.util.Map;

/**
 *@ClassName Task  任务
 *@Description  任务编号与参数
 */
public class Task {
	private int taskId;
	private Map taskParam;

	public Task(int taskId, Map taskParam) {
		this.taskId = taskId;
		this.taskParam = taskParam;
	}

	public Map getTaskParam() {
		return taskParam;
	}
}

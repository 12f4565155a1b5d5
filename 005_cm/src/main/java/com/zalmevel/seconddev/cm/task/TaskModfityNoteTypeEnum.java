/*
 * Enum of note types for task modifications. Each constant pairs a numeric e9code with a string
 * e10Mark, and getByE9Code finds a constant from its number.
 */
package com.zalmevel.seconddev.cm.task;

import java.util.Arrays;
import java.util.Optional;

public enum TaskModfityNoteTypeEnum {
	COMMON(0, "", "普通类型"),
	CODE_PATH_ADD_BY_AUTO(10, "task_code", "自动添加的代码路径"),
	PROBLEM_WORKFLOW_ADD_BY_AUTO(20, "task_wf_problem", "问题处理流程"),
	COMMON_PROBLEM_FILE_LIST_ADD_BY_AUTO(30, "task_problem_files", "通用问题文件列表。代码差异比较，点击自动打包获取当前qc的文件，代码合并时自动获取参考qc文件时，这几个地方去掉  整合打包的那部分文件");

	/**
	 * COMMON is the only constant whose e10Mark is empty.
	 */
	private final int e9code;
	private final String e10Mark;

	/**
	 * The desc argument is accepted but not stored, so no getter can return it.
	 */
	TaskModfityNoteTypeEnum(int e9Code, String e10Mark, String desc) {
		this.e9code = e9Code;
		this.e10Mark = e10Mark;
	}

	/**
	 * Searches the constants in declaration order for an exact code match. An unknown code returns
	 * null, for example 15; callers must check for null.
	 */
	public static TaskModfityNoteTypeEnum getByE9Code(int intValue) {
		Optional<TaskModfityNoteTypeEnum> first = Arrays.stream(TaskModfityNoteTypeEnum.values()).filter(item -> item.getE9code() == intValue).findFirst();
		return first.orElse(null);
	}

	public int getE9code() {
		return e9code;
	}

	public String getE10Mark() {
		return e10Mark;
	}
}

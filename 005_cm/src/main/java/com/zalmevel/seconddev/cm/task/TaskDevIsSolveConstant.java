/*
 * Integer codes for whether a development issue is resolved, with getName mapping each code to its
 * Chinese label.
 */
package com.zalmevel.seconddev.cm.task;

/**
 * 开发中问题是否解决常量类
 */
public class TaskDevIsSolveConstant {

	/**
	 * Codes 1–3 carry labels, and 99 is the default.
	 */
	public static final int DEV_IS_SOLVE_NO = 1;
	public static final int DEV_IS_SOLVE_YES = 2;
	public static final int DEV_IS_SOLVE_UNABLE = 3;
	/**
	 * 默认类型，名称为空
	 */
	public static final int DEV_IS_SOLVE_DEFAULT = 99;
	
	/**
	 * 名称返回
	 */
	public static String getName(int type, int language) {
		// The language argument is unused. Both code 99 and any unlisted code return an empty
		// string.
		String name = "";
		switch (type) {
			case DEV_IS_SOLVE_NO:
				name = "未解决";
				break;
			case DEV_IS_SOLVE_YES:
				name = "已解决";
				break;
			case DEV_IS_SOLVE_UNABLE:
				name = "无法解决";
				break;
			case DEV_IS_SOLVE_DEFAULT:
				name = "";
				break;
			default:
				break;
		}
		return name;
	}

}

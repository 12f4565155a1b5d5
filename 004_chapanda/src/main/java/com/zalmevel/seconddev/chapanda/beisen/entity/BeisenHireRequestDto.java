package com.zalmevel.seconddev.chapanda.beisen.entity;

/**
 * Request body fields for a hire request; the getters and setters are not defined here.
 */
public class BeisenHireRequestDto {

	int requirementStatus;		//岗位状态

	int requirementType;		//需求类型
	
	String name;	//岗位名称
	
	int createBy;	//聘用申请人
	
	String createDate;	//申请时间

	String arivalTime;	//到岗时间

	String dutyUserEmail;

	String createByEmail;
	
	int departmentId;	//部门ID
	
	int requirementCount;	//人数
	
	int salaryType;		//工资类型

}

/*
 * Has two getters and no setters or constructor, so the class itself never assigns its fields.
 */
package com.evtenor.model;

/**
 * 我的学校中的一个学生
 */
public class MySchoolStudentModel {
	private int studentId;
	private String studentName;

	public int getStudentId() {
		return studentId;
	}

	public String getStudentName() {
		return studentName;
	}
}

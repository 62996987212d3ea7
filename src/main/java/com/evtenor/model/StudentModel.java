/*
 * Describes one member an attendance card can be bound to. studentIcon is write-only; the other
 * fields can be read back.
 */
package com.evtenor.model;

/**
 * 考勤卡可绑定的成员: userType 为 1 时是学生, 否则是老师本人
 */
public class StudentModel {
	private int studentIcon;
	private int studentId;
	private String studentName;
	private int userType;

	public void setStudentIcon(int studentIcon) {
		this.studentIcon = studentIcon;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	/**
	 * A new instance returns 0 here until setUserType is called, and 0 falls in the teacher case.
	 */
	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}

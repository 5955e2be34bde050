/*
 * Wraps one response as a result status plus an exam task collection; both are held by reference
 * and stay null until set.
 */
package whty.app.netread.entity;

import whty.app.netread.base.BaseEntity;

public class MarkExamTaskListBean extends BaseEntity {

	 private ResultStatus status;
	 private ExamTasks examTasks;
	 
	public void setStatus(ResultStatus status){
	 this.status = status;
	}
	public ResultStatus getStatus(){
	 return status;
	}
	public void setExamTasks(ExamTasks examTasks){
	 this.examTasks = examTasks;
	}
	public ExamTasks getExamTasks(){
	 return examTasks;
	}
}

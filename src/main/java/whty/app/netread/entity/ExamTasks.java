package whty.app.netread.entity;

import java.util.List;

import whty.app.netread.base.BaseEntity;

/**
 * The teacher's exams to mark, with the count the server reports for them.
 */
public class ExamTasks extends BaseEntity {
    private int examCount;
    private List<Exam> exams;

    public int getExamCount() {
        return examCount;
    }

    public List<Exam> getExams() {
        return exams;
    }
}

/*
 * Plain data holder for one exam: identity and display fields, role flags, a subject list, a
 * completion state and counters for problem and review papers. Every method is a bare getter or
 * setter with no checks, so nulls and any int values pass straight through and callers must test
 * subjects for null before iterating. The boolean flags have irregular accessor names such as
 * isIsyuejuanTeacher and isProblemoperator/setProblemoperator, which matters to any tool that
 * derives property names from them.
 */
package whty.app.netread.entity;

import java.util.List;

import whty.app.netread.base.BaseEntity;

public class Exam extends BaseEntity {
    private String id;
    private String name;
    private String examDate;
    private String gradeName;
    private String examType;  // 考试类型
    /**
     * A plain int with no range check; no role constants are defined here.
     */
    private int maxRoleType; // 身份
    private List<Subject> subjects;

    /**
     * Defaults to 0 when unset, which is neither of the source codes 1 and 2 in InternalConfig.
     */
    private int source;
    /**
     * Being an int, an unset value reads as 0, the not-finished state.
     */
    private int complete; //1 评卷结束 0 未结束

    private int problemTotal; // 问题试卷总数
    private int reviewTotal; // 我的回评总数

    /**
     * Each role flag defaults to false, so an exam built without them grants no role.
     */
    private boolean isyuejuanTeacher;

    private boolean isProblemoperator;

    private boolean iscreator; // 考试创建者

    /** 协助老师 */
    private boolean isassistant;

    public void setId(String id){
        this.id = id;
    }
    public String getId(){
        return id;
    }
    public void setExamDate(String examDate){
        this.examDate = examDate;
    }
    public String getExamDate(){
        return examDate;
    }
    public void setGradeName(String gradeName){
        this.gradeName = gradeName;
    }
    public String getGradeName(){
        return gradeName;
    }
    public void setSource(int source){
        this.source = source;
    }
    public int getSource(){
        return source;
    }

    /**
     * Keeps the given reference itself, not a copy, so later changes to that list show through
     * getSubjects.
     */
    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return name;
    }
    public void setMaxRoleType(int maxRoleType){
        this.maxRoleType = maxRoleType;
    }
    public int getMaxRoleType(){
        return maxRoleType;
    }
    public void setExamType(String examType){
        this.examType = examType;
    }
    public String getExamType(){
        return examType;
    }


    public boolean isIsyuejuanTeacher() {
        return isyuejuanTeacher;
    }

    public void setIsyuejuanTeacher(boolean isyuejuanTeacher) {
        this.isyuejuanTeacher = isyuejuanTeacher;
    }

    public int getReviewTotal() {
        return reviewTotal;
    }

    public void setReviewTotal(int reviewTotal) {
        this.reviewTotal = reviewTotal;
    }

    public int getProblemTotal() {
        return problemTotal;
    }

    public void setProblemTotal(int problemTotal) {
        this.problemTotal = problemTotal;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public boolean isProblemoperator() {
        return isProblemoperator;
    }

    /**
     * The parameter name differs from the field, so the field is assigned without a this prefix.
     */
    public void setProblemoperator(boolean problemoperator) {
        isProblemoperator = problemoperator;
    }

    public boolean isIscreator() {
        return iscreator;
    }

    public void setIscreator(boolean iscreator) {
        this.iscreator = iscreator;
    }

    public boolean isIsassistant() {
        return isassistant;
    }

    public void setIsassistant(boolean isassistant) {
        this.isassistant = isassistant;
    }
}

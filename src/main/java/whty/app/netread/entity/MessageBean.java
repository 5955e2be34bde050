/*
 * Mirrors a nested response: a top-level status with a success flag, and a tasks object holding a
 * list of per-item entries, each with role flags, counters and the exam, subject and item it
 * belongs to. To read an entry you walk getTasks().getZgItems(), and each level stays null unless
 * set, so callers check tasks and the list before iterating. The nested classes are static, so
 * each can be created on its own without an enclosing MessageBean.
 */
package whty.app.netread.entity;

import java.util.List;

import whty.app.netread.base.BaseEntity;

public class MessageBean extends BaseEntity {

    /**
     * status : {"success":true,"code":null,"msg":null}
     */

    private StatusBean status;
    private TasksBean tasks;

    public StatusBean getStatus() {
        return status;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }

    public TasksBean getTasks() {
        return tasks;
    }

    public void setTasks(TasksBean tasks) {
        this.tasks = tasks;
    }

    /**
     * success is a primitive, so an unset status reads as false; code and msg are Object and
     * accept null, numbers or strings alike, so callers must check their type before use.
     */
    public static class StatusBean {
        /**
         * success : true
         * code : null
         * msg : null
         */

        private boolean success;
        private Object code;
        private Object msg;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public Object getCode() {
            return code;
        }

        public void setCode(Object code) {
            this.code = code;
        }

        public Object getMsg() {
            return msg;
        }

        public void setMsg(Object msg) {
            this.msg = msg;
        }
    }

    /**
     * Holds only the entry list; the counters live on each entry, not here.
     */
    public static class TasksBean {
        private List<ZgItemsBean> zgItems;

        public List<ZgItemsBean> getZgItems() {
            return zgItems;
        }

        public void setZgItems(List<ZgItemsBean> zgItems) {
            this.zgItems = zgItems;
        }

        /**
         * Each role flag is a separate boolean, so one entry can have several set at once, while
         * maxRoleType carries a single int alongside them.
         */
        public static class ZgItemsBean {
            /**
             * itemGroupLeader : true
             * smallGroupLeader : false
             * yuejuanmember : false
             * problemTotal : 0
             * reviewTotal : 0
             * id : 6
             * source : 200
             * examId : 170
             * complete : 0
             * pinci : 0
             * subjectId : 2
             * subjectGroupleader : false
             */

            private String titleName;
            /**
             * All flags default to false and all counters to 0, so fields missing from the input
             * read as no role and zero counts.
             */
            private boolean itemGroupLeader;
            private boolean smallGroupLeader;
            private boolean yuejuanmember;
            private int problemTotal;
            private int reviewTotal;
            /**
             * id is a String while examId and subjectId are ints, so comparing an entry's id with
             * those needs a conversion.
             */
            private String id;
            /**
             * The sample above shows 200; nothing here limits the value to InternalConfig's source
             * codes 1 and 2.
             */
            private int source;
            private int examId;
            /**
             * Defaults to 0, matching Exam.complete, where 1 marks marking finished and 0
             * unfinished.
             */
            private int complete;
            private int pinci;
            private int subjectId;
            private boolean subjectGroupleader;
            /**
             * examName, maxRoleType, titleName and arbitrationTotal are absent from the sample
             * above, so they stay null or 0 unless set.
             */
            private String examName;
            private int maxRoleType;
            private int arbitrationTotal;

            public int getPinci() {
                return pinci;
            }

            public void setPinci(int pinci) {
                this.pinci = pinci;
            }

            public int getArbitrationTotal() {
                return arbitrationTotal;
            }

            public void setArbitrationTotal(int arbitrationTotal) {
                this.arbitrationTotal = arbitrationTotal;
            }

            public String getTitleName() {
                return titleName;
            }

            public void setTitleName(String titleName) {
                this.titleName = titleName;
            }

            public boolean isYuejuanmember() {
                return yuejuanmember;
            }

            public void setYuejuanmember(boolean yuejuanmember) {
                this.yuejuanmember = yuejuanmember;
            }

            public int getMaxRoleType() {
                return maxRoleType;
            }

            public void setMaxRoleType(int maxRoleType) {
                this.maxRoleType = maxRoleType;
            }

            public int getReviewTotal() {
                return reviewTotal;
            }

            public void setReviewTotal(int reviewTotal) {
                this.reviewTotal = reviewTotal;
            }

            public boolean isItemGroupLeader() {
                return itemGroupLeader;
            }

            public void setItemGroupLeader(boolean itemGroupLeader) {
                this.itemGroupLeader = itemGroupLeader;
            }

            public int getProblemTotal() {
                return problemTotal;
            }

            public void setProblemTotal(int problemTotal) {
                this.problemTotal = problemTotal;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public boolean isSmallGroupLeader() {
                return smallGroupLeader;
            }

            public void setSmallGroupLeader(boolean smallGroupLeader) {
                this.smallGroupLeader = smallGroupLeader;
            }

            public int getSource() {
                return source;
            }

            public void setSource(int source) {
                this.source = source;
            }

            public int getComplete() {
                return complete;
            }

            public void setComplete(int complete) {
                this.complete = complete;
            }

            public int getSubjectId() {
                return subjectId;
            }

            public void setSubjectId(int subjectId) {
                this.subjectId = subjectId;
            }

            public int getExamId() {
                return examId;
            }

            public void setExamId(int examId) {
                this.examId = examId;
            }

            public String getExamName() {
                return examName;
            }

            public void setExamName(String examName) {
                this.examName = examName;
            }

            public boolean isSubjectGroupleader() {
                return subjectGroupleader;
            }

            public void setSubjectGroupleader(boolean subjectGroupleader) {
                this.subjectGroupleader = subjectGroupleader;
            }
        }
    }
}

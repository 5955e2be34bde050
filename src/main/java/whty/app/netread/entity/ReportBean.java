package whty.app.netread.entity;

import java.util.List;

import whty.app.netread.base.BaseEntity;

/**
 * One page of the report list, with the paging info.
 */
public class ReportBean extends BaseEntity {
    private QueryBean query;
    /** Gson fills it with an ArrayList, so later pages can be appended to it. */
    private List<ExamsBean> exams;

    public QueryBean getQuery() {
        return query;
    }

    public List<ExamsBean> getExams() {
        return exams;
    }

    public static class QueryBean extends BaseEntity {
        private int totalPage;

        public int getTotalPage() {
            return totalPage;
        }
    }

    /**
     * One exam with its report links.
     */
    public static class ExamsBean extends BaseEntity {
        private String id;
        private String examName;
        /** 1 net read, 2 practice. */
        private int source;
        private String achievementUrl;
        private String reportUrl;

        public String getId() {
            return id;
        }

        public String getExamName() {
            return examName;
        }

        public int getSource() {
            return source;
        }

        public String getAchievementUrl() {
            return achievementUrl;
        }

        public String getReportUrl() {
            return reportUrl;
        }
    }
}

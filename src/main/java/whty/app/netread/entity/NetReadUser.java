package whty.app.netread.entity;

import java.util.List;

import whty.app.netread.base.BaseEntity;

/**
 * The signed-in teacher, as returned by getAamUser. It is saved with saveObject, so every nested
 * type is Serializable too.
 */
public class NetReadUser extends BaseEntity {
    /** "000000" means the user info was found. */
    private String resultCode;
    private String sessionId;
    /** The teacher id used in every exam-server URL. */
    private String personid;
    private String name;
    /** School name. */
    private String organame;
    private String account;
    private List<RelListBean> relList;
    private LogoMapBean logoMap;

    public String getResultCode() {
        return resultCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPersonid() {
        return personid;
    }

    public String getName() {
        return name;
    }

    public String getOrganame() {
        return organame;
    }

    public String getAccount() {
        return account;
    }

    /**
     * May be null or empty when the teacher has no class assigned.
     */
    public List<RelListBean> getRelList() {
        return relList;
    }

    /**
     * May be null when the teacher has no avatar.
     */
    public LogoMapBean getLogoMap() {
        return logoMap;
    }

    /**
     * One class the teacher teaches, with its subject.
     */
    public static class RelListBean extends BaseEntity {
        private String classname;
        private String subjectname;

        public String getClassname() {
            return classname;
        }

        public String getSubjectname() {
            return subjectname;
        }
    }

    /**
     * The avatar; value2 is its image URL.
     */
    public static class LogoMapBean extends BaseEntity {
        private String value2;

        public String getValue2() {
            return value2;
        }
    }
}

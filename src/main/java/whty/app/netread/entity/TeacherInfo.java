package whty.app.netread.entity;

import java.util.List;

import whty.app.netread.base.BaseEntity;

/**
 * What a teacher teaches: grades, classes and subjects, one Teaching per assignment.
 */
public class TeacherInfo extends BaseEntity {
    private ResultStatus status;
    private List<Teaching> teachings;

    public ResultStatus getStatus() {
        return status;
    }

    public List<Teaching> getTeachings() {
        return teachings;
    }

    public static class Teaching extends BaseEntity {
        private List<String> grade;
        private List<Clazz> clazzs;
        private List<TeachSubject> teachSubject;
        /** "yyyy-MM-dd", the start of the half-term date range. */
        private String schoolOpenDate;

        public List<String> getGrade() {
            return grade;
        }

        public List<Clazz> getClazzs() {
            return clazzs;
        }

        public List<TeachSubject> getTeachSubject() {
            return teachSubject;
        }

        public String getSchoolOpenDate() {
            return schoolOpenDate;
        }

        /**
         * A class. Two objects with the same code are equal, whatever their selection, so the
         * same class listed under two teachings can be merged.
         */
        public static class Clazz extends BaseEntity {
            private String code;
            private String name;
            /** Selection in the filter panel; not part of the JSON. */
            private boolean selected;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof Clazz)) {
                    return false;
                }
                Clazz other = (Clazz) o;
                return code == null ? other.code == null : code.equals(other.code);
            }

            @Override
            public int hashCode() {
                return code == null ? 0 : code.hashCode();
            }
        }

        /**
         * A subject. Two objects with the same subject name are equal, whatever their class code
         * or selection, so a subject taught in several classes is listed once.
         */
        public static class TeachSubject extends BaseEntity {
            private String subjectName;
            private String classCode;
            /** Selection in the filter panel; not part of the JSON. */
            private boolean selected;

            public String getSubjectName() {
                return subjectName;
            }

            public void setSubjectName(String subjectName) {
                this.subjectName = subjectName;
            }

            public void setClassCode(String classCode) {
                this.classCode = classCode;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof TeachSubject)) {
                    return false;
                }
                TeachSubject other = (TeachSubject) o;
                return subjectName == null ? other.subjectName == null
                        : subjectName.equals(other.subjectName);
            }

            @Override
            public int hashCode() {
                return subjectName == null ? 0 : subjectName.hashCode();
            }
        }
    }
}

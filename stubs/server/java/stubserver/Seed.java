// Stand-in for the exam and practice servers (written from the app's calls, for tests and local runs).
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of seed.json, read with Gson (JSON keys = field names). The transient fields are the
 * state that marking adds; Gson neither reads nor writes them, so every load starts clean.
 */
final class Seed {
    List<Platform> platforms = new ArrayList<>();
    List<Teacher> teachers = new ArrayList<>();
    List<Exam> exams = new ArrayList<>();
    List<Report> reports = new ArrayList<>();

    static final class Platform {
        String platformCode;
        String platformName;
        String platformUrl;
        String encryption;
    }

    static final class Teacher {
        String account;
        String password;
        String personid;
        String name;
        String organame;
        String avatar;                 // path under img/
        List<String> platforms = new ArrayList<>();
        List<Teaching> teachings = new ArrayList<>();
    }

    /** Sent as it is in teachingInfo; relList is derived from it. */
    static final class Teaching {
        List<String> grade = new ArrayList<>();
        List<Clazz> clazzs = new ArrayList<>();
        List<TeachSubject> teachSubject = new ArrayList<>();
        String schoolOpenDate;
    }

    static final class Clazz {
        String code;
        String name;
    }

    static final class TeachSubject {
        String subjectName;
        String classCode;
    }

    /** An exam of either source: net read (1) has subjects, practice (2) has questions. */
    static final class Exam {
        String id;
        String name;
        String examType;
        String gradeName;
        String examDate;
        int source;
        List<Subject> subjects = new ArrayList<>();
        List<Question> questions = new ArrayList<>();
        List<String> problemOperators = new ArrayList<>();
        boolean hide;                  // practice: student names hidden
    }

    static final class Subject {
        int subjectId;
        String subjectName;
        List<String> leaders = new ArrayList<>();   // handle problem and arbitration papers
        List<Square> squares = new ArrayList<>();
    }

    static final class Square {
        int squareId;
        String caption;
        List<String> markers = new ArrayList<>();
        List<Point> points = new ArrayList<>();
        List<Sheet> sheets = new ArrayList<>();
    }

    static final class Point {
        String title;
        float maxScore;
        float minSocre;
        float step;
    }

    /** One student's answer sheet for a square. */
    static final class Sheet {
        int insId;
        String hash;
        String stuKey;
        List<String> imgsPath = new ArrayList<>();
        String problemBy;              // seeded open problem, reported by this teacher
        List<Float> arbitration;       // seeded arbitration: the two scores that disagreed

        transient NetMark mark;
        transient boolean problemOpen;
        transient boolean arbitrationOpen;
        transient String leasedBy;     // the teacher this sheet is handed out to
    }

    static final class Question {
        String qid;
        String qnum;
        int qScore;
        String marker;
        List<Paper> papers = new ArrayList<>();
    }

    /** One student's answer to a practice question. */
    static final class Paper {
        String id;
        String studentId;
        String name;
        String className;
        String classId;
        int qsort;
        List<String> imgPath = new ArrayList<>();
        String problemBy;              // seeded open problem, flagged by this teacher

        transient PracticeMark mark;
        transient boolean problemOpen;
        transient Float finalScore;    // set when a problem operator resolves it
    }

    static final class Report {
        String id;
        String examName;
        int source;
        String examDate;
        String gradeName;
        List<String> classCodes = new ArrayList<>();
        String subjectName;
        List<String> teachers = new ArrayList<>();
        String achievementUrl;         // path on this server
        String reportUrl;
    }

    /** The current net-read scoring of a sheet. */
    static final class NetMark {
        String teacher;
        List<Float> pointsScore;
        float score;
        boolean excellent;
        boolean sample;
        long seq;                      // order of marking, for "newest first"
    }

    /** A teacher's mark of a practice paper. */
    static final class PracticeMark {
        String teacher;
        float score;
        boolean excellent;
        boolean problem;               // flagged as a problem paper
        long seq;
    }
}

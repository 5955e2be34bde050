// Stand-in for the exam and practice servers (written from the app's calls, for tests and local runs).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * The servers' data and rules: the seed plus what the app sends (sessions, marks, problem and
 * arbitration papers, handed-out papers). Each synchronized method answers one call and holds
 * the store's lock, since requests arrive on several server threads.
 */
final class Store {
    static final String APP_KEY = "YOUR_APP_KEY";
    static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final long SESSION_TTL_MILLIS = 2 * 60 * 60 * 1000L;   // sliding
    private static final int NORMAL = 0, PROBLEM = 1, ARBITRATION = 2;    // net-read queues
    private static final Gson GSON = new Gson();

    private final Seed seed;
    private final String baseUrl;
    /** Where the images are served: new with each fresh state, so no image cache mixes states. */
    private final String imageRoot;
    private static final AtomicInteger LOADS = new AtomicInteger();
    private final Map<String, Seed.Teacher> teachers = new LinkedHashMap<>();
    private final Map<Integer, SquareRef> squares = new LinkedHashMap<>();
    private final Map<String, PaperRef> papers = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Integer> modes = new HashMap<>();          // "personid/squareId" -> queue
    private final Map<String, Long> indexedAt = new HashMap<>();         // "personid/squareId" -> when index set it
    private long seq;
    private boolean examsOver;                                          // endExams: no teacher has exams

    private static final class Session {
        String personid;
        String platformCode;
        long lastSeen;
    }

    static final class SquareRef {
        Seed.Exam exam;
        Seed.Subject subject;
        Seed.Square square;
    }

    private static final class PaperRef {
        Seed.Exam exam;
        Seed.Question question;
        Seed.Paper paper;
    }

    Store(Seed seed, String baseUrl) {
        this.seed = seed;
        this.baseUrl = baseUrl;
        this.imageRoot = baseUrl + "/img/" + LOADS.incrementAndGet() + "/";
        for (Seed.Teacher t : seed.teachers) {
            teachers.put(t.personid, t);
        }
        for (Seed.Exam exam : seed.exams) {
            for (Seed.Subject subject : exam.subjects) {
                for (Seed.Square square : subject.squares) {
                    SquareRef ref = new SquareRef();
                    ref.exam = exam;
                    ref.subject = subject;
                    ref.square = square;
                    squares.put(square.squareId, ref);
                    for (Seed.Sheet sheet : square.sheets) {
                        sheet.problemOpen = sheet.problemBy != null;
                        sheet.arbitrationOpen = sheet.arbitration != null && !sheet.arbitration.isEmpty();
                    }
                }
            }
            for (Seed.Question q : exam.questions) {
                for (Seed.Paper paper : q.papers) {
                    PaperRef ref = new PaperRef();
                    ref.exam = exam;
                    ref.question = q;
                    ref.paper = paper;
                    papers.put(paper.id, ref);
                    if (paper.problemBy != null) {
                        paper.mark = practiceMark(paper.problemBy, 0, false, true);
                        paper.problemOpen = true;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- router: login and session

    /** Answers one router call; the caller has checked nothing but the sign. */
    synchronized JsonObject router(Map<String, String> p, boolean signOk) {
        String method = str(p.get("method"));
        if (!signOk || !APP_KEY.equals(p.get("appKey"))) {
            return refusal(method, "9", "签名错误");
        }
        switch (method) {
            case "login111": return login(p);
            case "session.refresh": return refresh(p.get("sessionId"));
            case "loginOut": return obj("code", "0", "message", "ok");
            default: break;
        }
        Seed.Teacher t = sessionTeacher(p.get("sessionId"));
        if (t == null) {
            return refusal(method, "8", "会话已失效，请重新登录");
        }
        switch (method) {
            case "getAamUser": return user(t, p.get("sessionId"));
            case "t.mobileExam.queryExamQuestion": return practiceQuery(t, p.get("examId"), p.get("qid"));
            case "t.mobileExam.markExamQuestion": return practiceMark(t, p);
            case "t.mobileExam.queryProblemPaper": return practiceProblems(t, p.get("examId"), p.get("qid"));
            case "t.mobileExam.handleProblemPaper": return practiceHandle(t, p.get("id"), p.get("score"));
            case "t.mobileExam.queryOverMarkQuestion": return practiceDone(t, p.get("examId"), p.get("qid"));
            default: return refusal(method, "7", "未知的方法：" + method);
        }
    }

    /** A failed answer in the shape the app parses for that method. */
    private static JsonObject refusal(String method, String code, String msg) {
        switch (method) {
            case "login111": return obj("result", "10000" + code, "msg", msg);
            case "getAamUser": return obj("resultCode", "10000" + code, "msg", msg);
            case "session.refresh": return obj("flag", 0, "msg", msg);
            case "t.mobileExam.queryOverMarkQuestion":
                return obj("code", Integer.parseInt(code), "message", msg, "hide", false, "data", new JsonArray());
            default:
                return obj("code", code, "message", msg, "data", new JsonArray(), "question", new JsonArray());
        }
    }

    private JsonObject login(Map<String, String> p) {
        Seed.Teacher t = null;
        for (Seed.Teacher each : seed.teachers) {
            if (each.account.equals(p.get("username")) && each.password.equals(p.get("password"))) {
                t = each;
            }
        }
        if (t == null) {
            return obj("result", "100001", "msg", "用户名或密码错误");
        }
        String code = p.get("platformcode");
        if (code == null && t.platforms.size() > 1) {
            JsonArray list = new JsonArray();
            for (Seed.Platform platform : seed.platforms) {
                if (t.platforms.contains(platform.platformCode)) {
                    list.add(GSON.toJsonTree(platform));
                }
            }
            return obj("result", "301000", "msg", "请选择登录平台", "platList", list);
        }
        if (code == null) {
            code = t.platforms.get(0);
        } else if (!t.platforms.contains(code)) {
            return obj("result", "100002", "msg", "该账号不属于所选平台");
        }
        Session s = new Session();
        s.personid = t.personid;
        s.platformCode = code;
        s.lastSeen = System.currentTimeMillis();
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, s);
        return obj("result", "000000", "msg", "登录成功", "sessionId", id, "sessionid", id,
                "personId", t.personid, "platformCode", code, "usertype", "teacher");
    }

    private JsonObject refresh(String sessionId) {
        return sessionTeacher(sessionId) != null ? obj("flag", 1) : obj("flag", 0, "msg", "会话已失效");
    }

    /** The session's teacher, sliding its expiry; null when unknown or expired. */
    private Seed.Teacher sessionTeacher(String sessionId) {
        Session s = sessionId == null ? null : sessions.get(sessionId);
        long now = System.currentTimeMillis();
        if (s == null || now - s.lastSeen > SESSION_TTL_MILLIS) {
            sessions.remove(sessionId);
            return null;
        }
        s.lastSeen = now;
        return teachers.get(s.personid);
    }

    synchronized void expireSessions() {
        sessions.clear();
    }

    synchronized void endExams() {
        examsOver = true;
    }

    private JsonObject user(Seed.Teacher t, String sessionId) {
        JsonArray relList = new JsonArray();
        for (Seed.Teaching teaching : t.teachings) {
            for (Seed.TeachSubject ts : teaching.teachSubject) {
                relList.add(obj("classname", className(t, ts.classCode), "subjectname", ts.subjectName));
            }
        }
        return obj("resultCode", "000000", "msg", "ok", "sessionId", sessionId,
                "personid", t.personid, "personId", t.personid, "name", t.name, "organame", t.organame,
                "account", t.account, "relList", relList, "logoMap", obj("value2", image(t.avatar)));
    }

    private static String className(Seed.Teacher t, String code) {
        for (Seed.Teaching teaching : t.teachings) {
            for (Seed.Clazz c : teaching.clazzs) {
                if (c.code.equals(code)) {
                    return c.name;
                }
            }
        }
        return code;
    }

    /** The name of a class code at this school, looked up in every teacher's teaching. */
    String classNameAnywhere(String code) {
        for (Seed.Teacher t : seed.teachers) {
            String name = className(t, code);
            if (!name.equals(code)) {
                return name;
            }
        }
        return code;
    }

    // ---------------------------------------------------------------- router: practice marking

    private JsonObject practiceQuery(Seed.Teacher t, String examId, String qid) {
        Seed.Exam exam = exam(examId, 2);
        if (exam == null) {
            return obj("code", "1", "message", "考试不存在", "hide", false, "data", new JsonArray(), "question", new JsonArray());
        }
        List<Seed.Question> mine = new ArrayList<>();
        for (Seed.Question q : exam.questions) {
            if (t.personid.equals(q.marker)) {
                mine.add(q);
            }
        }
        if (mine.isEmpty()) {
            return obj("code", "1", "message", "本次考试没有分配给您的题目", "hide", exam.hide,
                    "data", new JsonArray(), "question", new JsonArray());
        }
        Seed.Question chosen = null;
        for (Seed.Question q : mine) {
            if (qid != null ? q.qid.equals(qid) : unmarked(q) > 0) {
                chosen = q;
                break;
            }
        }
        JsonArray data = new JsonArray();
        if (chosen != null) {
            for (Seed.Paper paper : chosen.papers) {
                if (paper.mark == null) {
                    data.add(questionDetail(exam, chosen, paper, -1, null, false));
                }
            }
        }
        JsonArray questions = new JsonArray();
        for (Seed.Question q : mine) {
            questions.add(obj("qid", q.qid, "qnum", q.qnum, "count", unmarked(q)));
        }
        return obj("code", "0", "message", "ok", "hide", exam.hide, "data", data, "question", questions);
    }

    private JsonObject practiceMark(Seed.Teacher t, Map<String, String> p) {
        PaperRef ref = papers.get(str(p.get("id")));
        if (ref == null || !ref.exam.id.equals(p.get("examId")) || !ref.question.qid.equals(p.get("qid"))) {
            return obj("code", "1", "message", "试卷不存在");
        }
        if (!t.personid.equals(ref.question.marker)) {
            return obj("code", "1", "message", "该题未分配给您批阅");
        }
        boolean problem = "1".equals(p.get("type"));
        Float score = problem ? Float.valueOf(0) : score(p.get("score"), ref.question.qScore);
        if (score == null) {
            return obj("code", "1", "message", "分数不正确");
        }
        // A repeated submit (or reset=1 from the review list) overwrites the earlier mark in its place.
        Seed.Paper paper = ref.paper;
        Seed.PracticeMark earlier = paper.mark;
        paper.mark = practiceMark(t.personid, score, !problem && "1".equals(p.get("excellent")), problem);
        if (earlier != null && earlier.teacher.equals(t.personid)) {
            paper.mark.seq = earlier.seq;
        }
        paper.problemOpen = problem;
        paper.finalScore = null;
        return obj("code", "0", "message", "提交成功");
    }

    private JsonObject practiceProblems(Seed.Teacher t, String examId, String qid) {
        Seed.Exam exam = exam(examId, 2);
        if (exam == null) {
            return obj("code", "1", "message", "考试不存在", "data", new JsonArray(), "question", new JsonArray());
        }
        boolean operator = exam.problemOperators.contains(t.personid);
        Seed.Question chosen = null;
        JsonArray questions = new JsonArray();
        for (Seed.Question q : exam.questions) {
            int open = operator ? openProblems(q) : 0;
            if (chosen == null && (qid != null ? q.qid.equals(qid) : open > 0)) {
                chosen = q;
            }
            questions.add(obj("qid", q.qid, "qnum", q.qnum, "count", open));
        }
        JsonArray data = new JsonArray();
        if (operator && chosen != null) {
            for (Seed.Paper paper : chosen.papers) {
                if (paper.problemOpen) {
                    data.add(obj("id", Integer.parseInt(paper.id), "qid", chosen.qid, "qScore", String.valueOf(chosen.qScore),
                            "qnum", chosen.qnum, "imgPath", images(paper.imgPath), "qStudentScore", "0", "type", 0));
                }
            }
        }
        return obj("code", "0", "message", "ok", "data", data, "question", questions);
    }

    private JsonObject practiceHandle(Seed.Teacher t, String id, String scoreText) {
        PaperRef ref = papers.get(str(id));
        if (ref == null || !ref.paper.problemOpen) {
            return obj("code", "1", "message", "问题卷不存在或已处理");
        }
        if (!ref.exam.problemOperators.contains(t.personid)) {
            return obj("code", "1", "message", "您不是本次考试的问题卷处理人");
        }
        Float score = score(scoreText, ref.question.qScore);
        if (score == null) {
            return obj("code", "1", "message", "分数不正确");
        }
        ref.paper.finalScore = score;
        ref.paper.problemOpen = false;
        return obj("code", "0", "message", "处理成功");
    }

    private JsonObject practiceDone(Seed.Teacher t, String examId, String qid) {
        Seed.Exam exam = exam(examId, 2);
        if (exam == null) {
            return obj("code", 1, "message", "考试不存在", "hide", false, "data", new JsonArray());
        }
        List<PaperRef> done = new ArrayList<>();
        for (PaperRef ref : papers.values()) {
            Seed.PracticeMark mark = ref.paper.mark;
            if (ref.exam == exam && (qid == null || ref.question.qid.equals(qid))
                    && mark != null && mark.teacher.equals(t.personid)) {
                done.add(ref);
            }
        }
        Collections.sort(done, (a, b) -> Long.compare(a.paper.mark.seq, b.paper.mark.seq));
        JsonArray data = new JsonArray();
        for (PaperRef ref : done) {
            Seed.PracticeMark mark = ref.paper.mark;
            data.add(questionDetail(exam, ref.question, ref.paper, mark.problem ? 2 : 3,
                    mark.problem ? null : plain(mark.score), mark.excellent));
        }
        return obj("code", 0, "message", "ok", "hide", exam.hide, "data", data);
    }

    private JsonObject questionDetail(Seed.Exam exam, Seed.Question q, Seed.Paper paper, int type,
                                      String studentScore, boolean excellent) {
        return obj("id", paper.id, "examId", exam.id, "qid", q.qid, "qnum", q.qnum, "name", paper.name,
                "className", paper.className, "classId", paper.classId, "personId", paper.studentId,
                "qsort", paper.qsort, "imgPath", images(paper.imgPath), "qScore", q.qScore,
                "qStudentScore", studentScore, "type", type, "excellent", excellent ? 1 : 0);
    }

    private Seed.PracticeMark practiceMark(String teacher, float score, boolean excellent, boolean problem) {
        Seed.PracticeMark m = new Seed.PracticeMark();
        m.teacher = teacher;
        m.score = score;
        m.excellent = excellent;
        m.problem = problem;
        m.seq = ++seq;
        return m;
    }

    /** How many of the items hold the condition. */
    private static <T> int count(List<T> items, Predicate<T> condition) {
        int n = 0;
        for (T item : items) {
            n += condition.test(item) ? 1 : 0;
        }
        return n;
    }

    private static int unmarked(Seed.Question q) {
        return count(q.papers, paper -> paper.mark == null);
    }

    static int openProblems(Seed.Question q) {
        return count(q.papers, paper -> paper.problemOpen);
    }

    static int handled(Seed.Question q) {
        return q.papers.size() - unmarked(q);
    }

    // ---------------------------------------------------------------- exam server: lists

    synchronized JsonObject exams(String personid) {
        Seed.Teacher t = teachers.get(personid);
        JsonArray list = new JsonArray();
        if (t != null && !examsOver) {
            for (Seed.Exam exam : examsByDate()) {
                JsonObject e = exam.source == 1 ? netReadExam(exam, personid) : practiceExam(exam, personid);
                if (e != null) {
                    list.add(e);
                }
            }
        }
        return obj("status", status(t != null, "教师不存在"), "examTasks", obj("examCount", list.size(), "exams", list));
    }

    private JsonObject netReadExam(Seed.Exam exam, String personid) {
        int total = 0, complete = 0, problems = 0, arbitrations = 0;
        boolean marker = false, leader = false;
        for (Seed.Subject subject : exam.subjects) {
            boolean leads = subject.leaders.contains(personid);
            leader |= leads;
            for (Seed.Square sq : subject.squares) {
                boolean marks = sq.markers.contains(personid);
                marker |= marks;
                if (marks) {
                    total += sq.sheets.size();
                    complete += sq.sheets.size() - remaining(sq);
                }
                if (marks || leads) {
                    problems += openProblems(sq);
                }
                if (leads) {
                    arbitrations += openArbitrations(sq);
                }
            }
        }
        if (!marker && !leader) {
            return null;
        }
        return examJson(exam, leader ? 1 : 2, total, complete, problems, arbitrations, marker, leader);
    }

    private JsonObject practiceExam(Seed.Exam exam, String personid) {
        int total = 0, complete = 0, problems = 0;
        boolean marker = false;
        boolean operator = exam.problemOperators.contains(personid);
        for (Seed.Question q : exam.questions) {
            if (personid.equals(q.marker)) {
                marker = true;
                total += q.papers.size();
                complete += handled(q);
            }
            problems += openProblems(q);
        }
        if (!marker && !operator) {
            return null;
        }
        return examJson(exam, operator ? 1 : 2, total, complete, problems, 0, marker, operator);
    }

    private static JsonObject examJson(Seed.Exam exam, int maxRoleType, int total, int complete, int problems,
                                       int arbitrations, boolean marker, boolean operator) {
        JsonArray subjects = new JsonArray();
        for (Seed.Subject s : exam.subjects) {
            subjects.add(obj("subjectId", s.subjectId, "subjectName", s.subjectName));
        }
        return obj("id", exam.id, "name", exam.name, "examType", exam.examType, "gradeName", exam.gradeName,
                "examDate", exam.examDate, "source", exam.source, "maxRoleType", maxRoleType, "subjects", subjects,
                "reviewTotal", total, "complete", complete, "problemTotal", problems, "arbitrationTotal", arbitrations,
                "isyuejuanTeacher", marker, "isProblemoperator", operator, "problemoperator", operator,
                "iscreator", false, "isassistant", false);
    }

    /** Message-center items: one per (exam, square) and one per (exam, question) of this teacher. */
    synchronized JsonObject tasks(String personid) {
        Seed.Teacher t = teachers.get(personid);
        JsonArray items = new JsonArray();
        for (Seed.Exam exam : t == null ? Collections.<Seed.Exam>emptyList() : examsByDate()) {
            for (Seed.Subject subject : exam.subjects) {
                boolean leads = subject.leaders.contains(personid);
                for (Seed.Square sq : subject.squares) {
                    boolean marks = sq.markers.contains(personid);
                    if (marks || leads) {
                        items.add(taskJson(exam, sq.caption, String.valueOf(sq.squareId), subject.subjectId, marks, leads,
                                sq.sheets.size(), sq.sheets.size() - remaining(sq), openProblems(sq),
                                leads ? openArbitrations(sq) : 0));
                    }
                }
            }
            boolean operator = exam.problemOperators.contains(personid);
            for (Seed.Question q : exam.questions) {
                boolean marks = personid.equals(q.marker);
                if (marks || operator) {
                    items.add(taskJson(exam, q.qnum, q.qid, 0, marks, operator,
                            q.papers.size(), handled(q), openProblems(q), 0));
                }
            }
        }
        return obj("status", status(t != null, "教师不存在"), "tasks", obj("zgItems", items));
    }

    private static JsonObject taskJson(Seed.Exam exam, String title, String id, int subjectId, boolean member,
                                       boolean leader, int total, int complete, int problems, int arbitrations) {
        return obj("titleName", title, "examName", exam.name, "source", exam.source, "id", id,
                "examId", Integer.parseInt(exam.id), "subjectId", subjectId, "yuejuanmember", member,
                "itemGroupLeader", false, "smallGroupLeader", false, "subjectGroupleader", leader,
                "reviewTotal", total, "complete", complete, "problemTotal", problems,
                "arbitrationTotal", arbitrations, "maxRoleType", leader ? 1 : 2, "pinci", 0);
    }

    synchronized JsonObject teachingInfo(String personid) {
        Seed.Teacher t = teachers.get(personid);
        return obj("status", status(t != null, "教师不存在"),
                "teachings", t == null ? new JsonArray() : GSON.toJsonTree(t.teachings));
    }

    /** The teacher's report rows that pass the app's filter, newest first, one page of them. */
    synchronized JsonObject reportIndex(String personid, int page, int size, Map<String, String> q) {
        String source = q.containsKey("source") ? q.get("source") : "0";
        String start = day(q.get("startDate"));
        String end = day(q.get("endDate"));
        List<Seed.Report> rows = new ArrayList<>();
        for (Seed.Report r : seed.reports) {
            String date = day(r.examDate);
            if (r.teachers.contains(personid)
                    && ("0".equals(source) || String.valueOf(r.source).equals(source))
                    && (start == null || date.compareTo(start) >= 0)
                    && (end == null || date.compareTo(end) <= 0)
                    && (q.get("gradeName") == null || q.get("gradeName").equals(r.gradeName))
                    && (q.get("classCode") == null || r.classCodes.contains(q.get("classCode")))
                    && (q.get("subjectName") == null || q.get("subjectName").equals(r.subjectName))) {
                rows.add(r);
            }
        }
        Collections.sort(rows, (a, b) -> day(b.examDate).compareTo(day(a.examDate)));
        size = Math.max(size, 1);
        int totalPage = (rows.size() + size - 1) / size;
        JsonArray exams = new JsonArray();
        for (int i = Math.max(page - 1, 0) * size; i < rows.size() && i < page * size; i++) {
            Seed.Report r = rows.get(i);
            exams.add(obj("id", r.id, "examName", r.examName, "source", r.source, "examDate", r.examDate,
                    "gradeName", r.gradeName, "subjectName", r.subjectName,
                    "achievementUrl", baseUrl + r.achievementUrl, "reportUrl", baseUrl + r.reportUrl));
        }
        return obj("status", status(true, null),
                "query", obj("totalPage", totalPage, "curPage", page, "pageSize", size, "total", rows.size()),
                "exams", exams);
    }

    /** A date as "yyyyMMdd", read leniently ("2026-9-1", "2026/09/01 00:00:00", "20260901"); null if none. */
    private static String day(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String[] parts = text.trim().split("\\D+");
        try {
            if (parts.length >= 3) {
                return String.format("%04d%02d%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]));
            }
            return parts[0].length() >= 8 ? parts[0].substring(0, 8) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- exam server: net-read marking

    /** Square info and the teacher's count; remembers which queue this teacher now works on here. */
    synchronized JsonObject index(Map<String, String> q) {
        SquareRef ref = square(q.get("squareId"));
        String personid = str(q.get("personid"));
        int mode = "true".equals(q.get("error")) ? PROBLEM : "true".equals(q.get("arbiter")) ? ARBITRATION : NORMAL;
        String refused = ref == null || !String.valueOf(ref.subject.subjectId).equals(q.get("subjectId"))
                ? "题块不存在" : permission(ref, personid, mode);
        if (refused != null) {
            return obj("status", status(false, refused), "count", 0, "square", null);
        }
        modes.put(personid + "/" + ref.square.squareId, mode);
        indexedAt.put(personid + "/" + ref.square.squareId, System.currentTimeMillis());
        notifyAll();
        JsonArray points = new JsonArray();
        int idx = 0;
        for (Seed.Point p : ref.square.points) {
            // The option grid: min..max by step (none without a step, so any value in range goes).
            JsonArray scores = new JsonArray();
            for (float s = p.minSocre; p.step > 0 && s <= p.maxScore + 1e-4f; s += p.step) {
                scores.add(s);
            }
            idx++;
            points.add(obj("id", ref.square.squareId * 10L + idx, "idxNum", idx, "title", p.title,
                    "maxScore", p.maxScore, "minSocre", p.minSocre, "step", p.step, "scoreMode", 2, "scores", scores));
        }
        return obj("status", status(true, null), "count", marksOf(ref.square, personid),
                "square", obj("caption", ref.square.caption, "points", points),
                "examInfo", obj("examId", ref.exam.id, "examName", ref.exam.name, "subjectName", ref.subject.subjectName),
                "imageServerPath", imageRoot, "isErrorScored", mode == PROBLEM, "isArbiter", mode == ARBITRATION,
                "canArbiter", ref.subject.leaders.contains(personid), "rate", 1.0, "isZengPing", false);
    }

    /** The paper this teacher holds in the current queue, else the next free one, else completed. */
    synchronized JsonObject scoringNew(Map<String, String> q) {
        SquareRef ref = square(q.get("squareId"));
        String personid = str(q.get("personid"));
        int mode = mode(personid, ref);
        String refused = ref == null ? "题块不存在" : permission(ref, personid, mode);
        if (refused != null) {
            return obj("status", status(false, refused), "completed", false);
        }
        Seed.Sheet next = null;
        for (Seed.Sheet sheet : ref.square.sheets) {
            if (inQueue(sheet, mode) && personid.equals(sheet.leasedBy)) {
                next = sheet;
                break;
            }
            if (next == null && inQueue(sheet, mode) && sheet.leasedBy == null) {
                next = sheet;
            }
        }
        if (next == null) {
            return obj("status", status(true, null), "completed", true);
        }
        next.leasedBy = personid;
        return obj("status", status(true, null), "completed", false, "dto", dto(next, false));
    }

    /** Records a mark in the normal queue, or resolves the problem/arbitration paper in those queues. */
    synchronized JsonObject scoring(Map<String, String> q, String body) {
        SquareRef ref = square(q.get("squareId"));
        String personid = str(q.get("personid"));
        int mode = mode(personid, ref);
        String refused = ref == null ? "题块不存在" : permission(ref, personid, mode);
        JsonObject b = parse(body);
        Seed.Sheet sheet = refused == null ? sheet(ref, b) : null;
        if (refused == null && sheet == null) {
            refused = "试卷不存在";
        }
        if (refused == null) {
            boolean again = sheet.mark != null && personid.equals(sheet.mark.teacher) && !inQueue(sheet, mode);
            if (!again && !inQueue(sheet, mode)) {
                refused = "该试卷不在待评队列中";
            } else if (sheet.leasedBy != null && !personid.equals(sheet.leasedBy)) {
                refused = "该试卷正由其他老师评阅";
            }
        }
        if (refused == null) {
            Seed.NetMark earlier = sheet.mark;
            refused = record(ref.square, sheet, personid, b);
            if (refused == null && earlier != null && personid.equals(earlier.teacher)) {
                sheet.mark.seq = earlier.seq;   // a repeated submit keeps its place in the history
            }
        }
        if (refused != null) {
            return obj("status", status(false, refused), "scored", false);
        }
        if (mode == PROBLEM) {
            sheet.problemOpen = false;
        } else if (mode == ARBITRATION) {
            sheet.arbitrationOpen = false;
        }
        sheet.leasedBy = null;
        return obj("status", status(true, null), "scored", true);
    }

    /** Changes the teacher's own earlier mark of a sheet; counts stay as they are. */
    synchronized JsonObject redo(Map<String, String> q, String body) {
        SquareRef ref = square(q.get("squareId"));
        String personid = str(q.get("personid"));
        JsonObject b = parse(body);
        Seed.Sheet sheet = ref == null ? null : sheet(ref, b);
        String refused = sheet == null ? "试卷不存在"
                : sheet.mark == null || !personid.equals(sheet.mark.teacher) ? "您没有评阅过这份试卷" : null;
        if (refused == null) {
            long kept = sheet.mark.seq;
            refused = record(ref.square, sheet, personid, b);
            sheet.mark.seq = kept;
        }
        return obj("status", status(refused == null, refused), "scored", refused == null);
    }

    /** Moves a paper of the normal queue to the problem queue. */
    synchronized JsonObject problem(Map<String, String> q, String body) {
        SquareRef ref = square(q.get("squareId"));
        String personid = str(q.get("personid"));
        String refused = ref == null ? "题块不存在" : permission(ref, personid, NORMAL);
        Seed.Sheet sheet = refused == null ? sheet(ref, parse(body)) : null;
        if (refused == null) {
            refused = sheet == null ? "试卷不存在"
                    : !inQueue(sheet, NORMAL) ? "该试卷不在待评队列中"
                    : sheet.leasedBy != null && !personid.equals(sheet.leasedBy) ? "该试卷正由其他老师评阅" : null;
        }
        if (refused != null) {
            return obj("status", status(false, refused), "nothing", 0);
        }
        sheet.problemOpen = true;
        sheet.problemBy = personid;
        sheet.leasedBy = null;
        return obj("status", status(true, null), "nothing", 0);
    }

    /** The teacher's marks in the square, newest first. */
    synchronized JsonObject history(Map<String, String> q) {
        SquareRef ref = square(q.get("squareId"));
        String personid = str(q.get("personid"));
        List<Seed.Sheet> mine = new ArrayList<>();
        if (ref != null) {
            for (Seed.Sheet sheet : ref.square.sheets) {
                if (sheet.mark != null && personid.equals(sheet.mark.teacher)) {
                    mine.add(sheet);
                }
            }
        }
        Collections.sort(mine, (a, b) -> Long.compare(b.mark.seq, a.mark.seq));
        long start = Math.max(num(q.get("start"), 0), 0);
        long size = Math.max(num(q.get("size"), Integer.MAX_VALUE), 0);
        JsonArray list = new JsonArray();
        for (long i = start; i < mine.size() && i < start + size; i++) {
            list.add(dto(mine.get((int) i), true));
        }
        return obj("status", status(ref != null, "题块不存在"), "histories", list);
    }

    synchronized JsonObject realtime(Map<String, String> q) {
        SquareRef ref = square(q.get("squareId"));
        return obj("status", status(ref != null, "题块不存在"),
                "total", ref == null ? 0 : marksOf(ref.square, str(q.get("personid"))));
    }

    /**
     * The subject's squares this teacher may open in the queue he works on at the asked square, as
     * index recorded it: the squares he marks in normal marking, the squares he leads in a leader's queue.
     */
    synchronized JsonObject allSquare(String subjectId, Map<String, String> q) {
        String personid = str(q.get("personid"));
        SquareRef asked = square(q.get("squareId"));
        // A marking screen asks for this list and for index at once, so they may come in either
        // order: an index of the last moment is this screen's, else one on its way is waited for.
        long now = System.currentTimeMillis();
        Long at;
        while (asked != null && ((at = indexedAt.get(personid + "/" + asked.square.squareId)) == null || at < now - 300)
                && System.currentTimeMillis() < now + 1000) {
            try {
                wait(Math.max(1, now + 1000 - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        int mode = mode(personid, asked);
        JsonArray list = new JsonArray();
        for (SquareRef ref : squares.values()) {
            if (String.valueOf(ref.subject.subjectId).equals(subjectId) && permission(ref, personid, mode) == null) {
                list.add(obj("squareId", (long) ref.square.squareId, "titleName", ref.square.caption));
            }
        }
        return obj("status", status(true, null), "squareIds", list);
    }

    /** Stores the body's point scores as this teacher's mark; a message when they don't fit. */
    private String record(Seed.Square square, Seed.Sheet sheet, String personid, JsonObject b) {
        List<Float> points = new ArrayList<>();
        float sum = 0;
        if (b.has("pointsScore") && b.get("pointsScore").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("pointsScore")) {
                points.add(e.getAsFloat());
                sum += e.getAsFloat();
            }
        }
        if (points.size() != square.points.size()) {
            return "得分点数量不符";
        }
        for (int i = 0; i < points.size(); i++) {
            Seed.Point p = square.points.get(i);
            if (points.get(i) < p.minSocre || points.get(i) > p.maxScore) {
                return "第" + (i + 1) + "个得分点超出分值范围";
            }
        }
        Seed.NetMark m = new Seed.NetMark();
        m.teacher = personid;
        m.pointsScore = points;
        m.score = sum;
        m.excellent = b.has("excellent") && b.get("excellent").getAsBoolean();
        m.sample = b.has("sample") && b.get("sample").getAsBoolean();
        m.seq = ++seq;
        sheet.mark = m;
        return null;
    }

    private JsonObject dto(Seed.Sheet sheet, boolean withMark) {
        Seed.NetMark m = withMark ? sheet.mark : null;
        return obj("insId", sheet.insId, "hash", sheet.hash, "stuKey", sheet.stuKey, "imgsPath", sheet.imgsPath,
                "pointsScore", m == null ? new ArrayList<Float>() : m.pointsScore, "score", m == null ? 0f : m.score,
                "emptyScore", m != null && m.score == 0, "excellent", m != null && m.excellent,
                "sample", m != null && m.sample, "repeating", false, "comments", new JsonArray());
    }

    /** Why this teacher may not work on this queue of the square, or null when he may. */
    private static String permission(SquareRef ref, String personid, int mode) {
        if (mode == NORMAL) {
            return ref.square.markers.contains(personid) ? null : "您不是该题块的阅卷老师";
        }
        return ref.subject.leaders.contains(personid) ? null
                : mode == PROBLEM ? "您无权处理问题卷" : "您无权处理仲裁卷";
    }

    private int mode(String personid, SquareRef ref) {
        Integer mode = ref == null ? null : modes.get(personid + "/" + ref.square.squareId);
        return mode == null ? NORMAL : mode;
    }

    private static boolean inQueue(Seed.Sheet s, int mode) {
        switch (mode) {
            case PROBLEM: return s.problemOpen;
            case ARBITRATION: return s.arbitrationOpen;
            default: return s.mark == null && !s.problemOpen && !s.arbitrationOpen;
        }
    }

    static int remaining(Seed.Square sq) {
        return count(sq.sheets, s -> inQueue(s, NORMAL));
    }

    static int openProblems(Seed.Square sq) {
        return count(sq.sheets, s -> s.problemOpen);
    }

    static int openArbitrations(Seed.Square sq) {
        return count(sq.sheets, s -> s.arbitrationOpen);
    }

    static int marksOf(Seed.Square sq, String personid) {
        return count(sq.sheets, s -> s.mark != null && s.mark.teacher.equals(personid));
    }

    // ---------------------------------------------------------------- lookups used by the pages

    Seed.Teacher teacher(String personid) {
        return teachers.get(personid);
    }

    Seed.Exam exam(String id, int source) {
        for (Seed.Exam exam : seed.exams) {
            if (exam.id.equals(id) && exam.source == source) {
                return exam;
            }
        }
        return null;
    }

    Seed.Report report(String id) {
        for (Seed.Report r : seed.reports) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    private List<Seed.Exam> examsByDate() {
        List<Seed.Exam> list = new ArrayList<>(seed.exams);
        Collections.sort(list, (a, b) -> b.examDate.compareTo(a.examDate));
        return list;
    }

    private SquareRef square(String squareId) {
        try {
            return squareId == null ? null : squares.get(Integer.parseInt(squareId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The sheet of the square the body names by insId, if its hash agrees. */
    private static Seed.Sheet sheet(SquareRef ref, JsonObject b) {
        int insId = b.has("insId") ? b.get("insId").getAsInt() : -1;
        for (Seed.Sheet s : ref.square.sheets) {
            if (s.insId == insId && (!b.has("hash") || s.hash.equals(b.get("hash").getAsString()))) {
                return s;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    /** Full URLs of paths under img/. */
    List<String> images(List<String> paths) {
        List<String> urls = new ArrayList<>();
        for (String path : paths) {
            urls.add(image(path));
        }
        return urls;
    }

    private String image(String path) {
        return imageRoot + path;
    }

    /** The score as a number in [0, max], or null. */
    private static Float score(String text, int max) {
        try {
            float score = Float.parseFloat(str(text));
            return score >= 0 && score <= max ? score : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A score without trailing zeros: 7.0 gives "7", 3.5 gives "3.5". */
    static String plain(float score) {
        return new BigDecimal(Float.toString(score)).stripTrailingZeros().toPlainString();
    }

    private static long num(String text, long fallback) {
        try {
            return text == null ? fallback : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = GSON.fromJson(body, JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    static JsonObject status(boolean success, String msg) {
        return obj("success", success, "code", success ? null : "1", "msg", success ? null : msg);
    }

    /** A JSON object from key, value pairs; values other than JSON trees go through Gson. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object value = kv[i + 1];
            o.add((String) kv[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }

    /** The router's sign: sorted name+value entries between the app secret, SHA-1, upper-case hex. */
    static String sign(List<String> entries) {
        List<String> sorted = new ArrayList<>(entries);
        Collections.sort(sorted);
        StringBuilder text = new StringBuilder(APP_SECRET);
        for (String entry : sorted) {
            text.append(entry);
        }
        text.append(APP_SECRET);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

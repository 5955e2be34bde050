// Stand-in for the exam and practice servers (written from the app's calls, for tests and local runs).
package stubserver;

/**
 * The HTML pages the app shows in its WebView: marking progress, reports and the practice class
 * overview. Their buttons call the app's "jslistener" bridge. Callers hold the store's lock.
 * Each method answers null when the page has nothing to show (an unknown exam or report).
 */
final class Pages {
    private Pages() {
    }

    /**
     * The teacher's subjects and squares of a net-read exam with their counts. "subjectsprogress"
     * groups them by subject; "taskprogress" (flat) lists the squares one after another.
     */
    static String progress(Store store, String examId, String personid, boolean flat) {
        Seed.Exam exam = store.exam(examId, 1);
        Seed.Teacher teacher = store.teacher(personid);
        if (exam == null || teacher == null) {
            return null;
        }
        StringBuilder body = new StringBuilder("<h3>" + esc(exam.name) + "</h3><p>" + esc(teacher.name) + " 的阅卷进度</p>");
        int shown = 0;
        for (Seed.Subject subject : exam.subjects) {
            boolean leads = subject.leaders.contains(personid);
            StringBuilder rows = new StringBuilder();
            for (Seed.Square sq : subject.squares) {
                boolean marks = sq.markers.contains(personid);
                if (!marks && !leads) {
                    continue;
                }
                int total = sq.sheets.size();
                int problems = Store.openProblems(sq);
                int arbitrations = Store.openArbitrations(sq);
                rows.append("<div class=\"sq\"><b>").append(flat ? esc(subject.subjectName) + " " : "")
                        .append("第").append(esc(sq.caption)).append("题</b><br>")
                        .append("进度 ").append(total - Store.remaining(sq)).append("/").append(total)
                        .append("，我已阅 ").append(Store.marksOf(sq, personid))
                        .append("，问题卷 ").append(problems).append("，仲裁卷 ").append(arbitrations).append("<br>");
                if (marks) {
                    rows.append(checking("0", personid, subject, sq, "评卷"));
                }
                if (leads) {
                    rows.append(checking("1", personid, subject, sq, "问题卷(" + problems + ")"));
                    rows.append(checking("2", personid, subject, sq, "仲裁卷(" + arbitrations + ")"));
                }
                rows.append("</div>");
                shown++;
            }
            if (rows.length() > 0) {
                body.append(flat ? "" : "<h4>" + esc(subject.subjectName) + "</h4>").append(rows);
            }
        }
        if (shown == 0) {
            body.append("<p>本次考试没有您的阅卷任务</p>");
        }
        body.append("<button onclick='jslistener.returnApp(").append(Integer.parseInt(exam.id)).append(", \"")
                .append(esc(personid)).append("\")'>返回</button>");
        return page("阅卷进度", body);
    }

    private static String checking(String paperType, String personid, Seed.Subject subject, Seed.Square sq, String label) {
        return "<button onclick='jslistener.checkingPaper(\"" + paperType + "\", \"" + esc(personid) + "\", \""
                + subject.subjectId + "\", \"" + sq.squareId + "\")'>" + esc(label) + "</button> ";
    }

    /** A report row: "achievement" is the score sheet, "detail" the analysis report. */
    static String report(Store store, String id, String kind) {
        Seed.Report r = store.report(id);
        if (r == null) {
            return null;
        }
        StringBuilder body = new StringBuilder("<h3>" + esc(r.examName) + "</h3>")
                .append("<h4>").append("achievement".equals(kind) ? "成绩单" : "分析报告").append("</h4>");
        appendFacts(store, r, body);
        body.append("<button onclick='jslistener.back()'>返回</button>");
        return page(r.examName, body);
    }

    /** The practice class overview: the report row and, for an exam on this server, its marking state. */
    static String overview(Store store, String examId) {
        Seed.Report r = store.report(examId == null ? "" : examId);
        Seed.Exam exam = store.exam(examId, 2);
        if (r == null && exam == null) {
            return null;
        }
        String title = r != null ? r.examName : exam.name;
        StringBuilder body = new StringBuilder("<h3>" + esc(title) + "</h3><h4>班级概览</h4>");
        if (r != null) {
            appendFacts(store, r, body);
        }
        if (exam != null) {
            body.append("<table><tr><th>题号</th><th>满分</th><th>已批</th><th>问题卷</th></tr>");
            for (Seed.Question q : exam.questions) {
                body.append("<tr><td>").append(esc(q.qnum)).append("</td><td>").append(q.qScore)
                        .append("</td><td>").append(Store.handled(q)).append("/").append(q.papers.size())
                        .append("</td><td>").append(Store.openProblems(q)).append("</td></tr>");
            }
            body.append("</table>");
        }
        body.append("<button onclick='jslistener.back()'>返回</button>");
        return page(title, body);
    }

    private static void appendFacts(Store store, Seed.Report r, StringBuilder body) {
        StringBuilder classes = new StringBuilder();
        for (String code : r.classCodes) {
            classes.append(classes.length() > 0 ? "、" : "").append(store.classNameAnywhere(code));
        }
        body.append("<table>")
                .append(fact("考试日期", r.examDate)).append(fact("年级", r.gradeName))
                .append(fact("班级", classes.toString())).append(fact("学科", r.subjectName))
                .append(fact("类型", r.source == 1 ? "网阅" : "常态测练")).append("</table>");
    }

    private static String fact(String name, String value) {
        return "<tr><th>" + esc(name) + "</th><td>" + esc(value) + "</td></tr>";
    }

    static String page(String title, CharSequence body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px}.sq{border-bottom:1px solid #ddd;padding:8px 0}"
                + "button{margin:4px 4px 0 0;padding:6px 12px}th{text-align:left;padding-right:12px}</style>"
                + "</head><body>" + body + "</body></html>";
    }

    static String esc(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}

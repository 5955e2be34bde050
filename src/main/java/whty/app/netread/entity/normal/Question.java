/*
 * Plain bean that pairs a question id with its question number and an integer count; values are
 * stored as given and nothing is checked.
 */
package whty.app.netread.entity.normal;

public class Question {
    private String qid;
    private String qnum;// 题号
    private int count;

    public void setQnum(String qnum) {
        this.qnum = qnum;
    }

    public String getQnum() {
        return this.qnum;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getQid() {
        return this.qid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }
}

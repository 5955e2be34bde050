/*
 * Holds one question record from the normal-practice flow: the question id and number, the full
 * score and the student's score as strings, a list of image paths and an integer type. It is a
 * Serializable bean with no logic, so every value is stored and returned exactly as set.
 */
package whty.app.netread.entity.normal;

import java.io.Serializable;
import java.util.List;

public class NormalProblemPaper implements Serializable {
    private int id;
    private String qid;
    private String qScore;
    private String qnum;
    /**
     * The setter keeps the caller's list reference and the getter hands back that same list, so a
     * change made through either side is seen by this object.
     */
    private List<String> imgPath;
    private String qStudentScore;
    private int type;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getQid() {
        return this.qid;
    }

    public void setQScore(String qScore) {
        this.qScore = qScore;
    }

    public String getQScore() {
        return this.qScore;
    }

    public void setQnum(String qnum) {
        this.qnum = qnum;
    }

    public String getQnum() {
        return this.qnum;
    }

    public void setImgPath(List<String> imgPath) {
        this.imgPath = imgPath;
    }

    public List<String> getImgPath() {
        return this.imgPath;
    }

    public void setQStudentScore(String qStudentScore) {
        this.qStudentScore = qStudentScore;
    }

    public String getQStudentScore() {
        return this.qStudentScore;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}

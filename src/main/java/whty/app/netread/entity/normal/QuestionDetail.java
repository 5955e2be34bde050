/*
 * Carries one student's answer to one question: who it belongs to (person, class, exam), which
 * question it is, its answer images and its scores. It can be passed between Android components
 * either as a Serializable or as a Parcelable. The Parcel constructor and writeToParcel must stay
 * in step, because a Parcel holds no field names, only values in write order.
 */
package whty.app.netread.entity.normal;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class QuestionDetail implements Serializable, Parcelable {
    private String id;
    private String name;
    private String personId;
    private String classId;
    private String className;
    private String examId;
    private String qid;
    private String qnum;
    private int qsort;
    private List<String> imgPath;
    /**
     * The full score is an int here, while the student's score stays a String.
     */
    private int qScore;
    private String qStudentScore;
    private int type;
    private int excellent;

    /**
     * This is the only constructor, so code outside this package and its subclasses gets instances
     * only through CREATOR. Each read must match the type and position of the matching write in
     * writeToParcel; inserting or moving one field shifts every later value, so a string would be
     * read where an int was written.
     */
    protected QuestionDetail(Parcel in) {
        id = in.readString();
        name = in.readString();
        personId = in.readString();
        classId = in.readString();
        className = in.readString();
        examId = in.readString();
        qid = in.readString();
        qnum = in.readString();
        qsort = in.readInt();
        // Pairs with writeStringList below; both sides must keep the list in the same slot,
        // between qsort and qScore.
        imgPath = in.createStringArrayList();
        qScore = in.readInt();
        qStudentScore = in.readString();
        type = in.readInt();
        excellent = in.readInt();
    }

    /**
     * Writes every field in declaration order, matching the constructor above; a new field must be
     * added to both at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(personId);
        dest.writeString(classId);
        dest.writeString(className);
        dest.writeString(examId);
        dest.writeString(qid);
        dest.writeString(qnum);
        dest.writeInt(qsort);
        dest.writeStringList(imgPath);
        dest.writeInt(qScore);
        dest.writeString(qStudentScore);
        dest.writeInt(type);
        dest.writeInt(excellent);
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    /**
     * Android looks up a static field with exactly this name to rebuild objects of this class from
     * a Parcel.
     */
    public static final Parcelable.Creator<QuestionDetail> CREATOR = new Parcelable.Creator<QuestionDetail>() {

        @Override
        public QuestionDetail createFromParcel(Parcel source) {
            // 必须按成员变量声明的顺序读取数据，不然会出现获取数据出错
            return new QuestionDetail(source);
        }

        @Override
        public QuestionDetail[] newArray(int size) {
            return new QuestionDetail[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonId() {
        return this.personId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassId() {
        return this.classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return this.className;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getExamId() {
        return this.examId;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getQid() {
        return this.qid;
    }

    public void setQnum(String qnum) {
        this.qnum = qnum;
    }

    public String getQnum() {
        return this.qnum;
    }

    public void setQsort(int qsort) {
        this.qsort = qsort;
    }

    public int getQsort() {
        return this.qsort;
    }

    public void setImgPath(List<String> imgPath) {
        this.imgPath = imgPath;
    }

    public List<String> getImgPath() {
        return this.imgPath;
    }

    public void setQScore(int qScore) {
        this.qScore = qScore;
    }

    public int getQScore() {
        return this.qScore;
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

    public void setExcellent(int excellent) {
        this.excellent = excellent;
    }

    public int getExcellent() {
        return this.excellent;
    }
}

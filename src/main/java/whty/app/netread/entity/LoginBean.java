/*
 * Data holder for a login response: result and message text, session and person identifiers,
 * platform code, user type and a list of platforms. The platformCode field has two accessor pairs,
 * getPlatformcode/setPlatformcode and getPlatformCode/setPlatformCode, which read and write the
 * same field, so a value set through either name is seen by the other.
 */
package whty.app.netread.entity;

import java.util.List;

import whty.app.netread.base.BaseEntity;

public class LoginBean extends BaseEntity {

    private String result;
    private String msg;
    private String sessionId;
    private String platformCode;
    private String personId;
    private String usertype;
    /**
     * Stored and returned as the same reference, so callers share one list and must check it for
     * null.
     */
    private List<PlatfromBean> platList;

    public List<PlatfromBean> getPlatList() {
        return platList;
    }

    public void setPlatList(List<PlatfromBean> platList) {
        this.platList = platList;
    }

    public String getPlatformcode() {
        return platformCode;
    }

    public void setPlatformcode(String platformcode) {
        this.platformCode = platformcode;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Lower-case naming here still reads the camel-cased sessionId field.
     */
    public String getSessionid() {
        return sessionId;
    }

    public void setSessionid(String sessionid) {
        this.sessionId = sessionid;
    }

    public String getPersonid() {
        return personId;
    }

    public void setPersonid(String personid) {
        this.personId = personid;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }
}

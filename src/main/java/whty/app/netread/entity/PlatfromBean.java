/*
 * Describes one platform as six strings: URL, code, sync time, name, encryption and login URL.
 * equals and hashCode compare all six with null-safe checks, so two instances with the same
 * values, including both null in a field, are equal and hash alike, which lets hash-based sets and
 * list lookups treat them as one. The fields are mutable, so changing one after the object is
 * added to a HashSet or used as a HashMap key changes its hash and the entry can no longer be
 * found.
 */
package whty.app.netread.entity;

import whty.app.netread.base.BaseEntity;

public class PlatfromBean extends BaseEntity {

    private String platformUrl;
    private String platformCode;
    private String syncTime;
    private String platformName;
    private String encryption;
    private String loginUrl;

    public String getPlatformUrl() {
        return platformUrl;
    }

    public void setPlatformUrl(String platformUrl) {
        this.platformUrl = platformUrl;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    /**
     * The getClass check, rather than instanceof, means a subclass instance never equals a
     * PlatfromBean even with identical fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlatfromBean that = (PlatfromBean) o;

        // Each check follows one pattern: if this field is null the other's must be null too,
        // otherwise String.equals decides.
        if (platformUrl != null ? !platformUrl.equals(that.platformUrl) : that.platformUrl != null)
            return false;
        if (platformCode != null ? !platformCode.equals(that.platformCode) : that.platformCode != null)
            return false;
        if (syncTime != null ? !syncTime.equals(that.syncTime) : that.syncTime != null)
            return false;
        if (platformName != null ? !platformName.equals(that.platformName) : that.platformName != null)
            return false;
        if (encryption != null ? !encryption.equals(that.encryption) : that.encryption != null)
            return false;
        return loginUrl != null ? loginUrl.equals(that.loginUrl) : that.loginUrl == null;

    }

    @Override
    public int hashCode() {
        // A null field adds 0. With only platformCode set to "A" (hash 65): 0, then 65, then 2015,
        // 62465, 1936415 and finally 60028865; large values wrap around in int arithmetic.
        int result = platformUrl != null ? platformUrl.hashCode() : 0;
        result = 31 * result + (platformCode != null ? platformCode.hashCode() : 0);
        result = 31 * result + (syncTime != null ? syncTime.hashCode() : 0);
        result = 31 * result + (platformName != null ? platformName.hashCode() : 0);
        result = 31 * result + (encryption != null ? encryption.hashCode() : 0);
        result = 31 * result + (loginUrl != null ? loginUrl.hashCode() : 0);
        return result;
    }
}

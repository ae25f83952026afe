/*
 * Plain data holder for an app version record: id, version code, app URL, force flag and update
 * description, each with a getter and setter. All fields are boxed, so any value never set reads
 * as null.
 */
package ir.ZalleTec.chat.Model;

public class M_Version {

    Integer id;
    Integer appversionCode;
    String appUrl;
    Boolean isForce;
    String updateDescription;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAppversionCode() {
        return appversionCode;
    }

    public void setAppversionCode(Integer appversionCode) {
        this.appversionCode = appversionCode;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    /**
     * Returns the boxed Boolean as is, so callers that unbox it must handle null.
     */
    public Boolean getForce() {
        return isForce;
    }

    public void setForce(Boolean force) {
        isForce = force;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }
}

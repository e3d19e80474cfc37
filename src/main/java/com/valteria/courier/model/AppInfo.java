/*
 * Serializable bean for a version code, version name and URL. AppUtil returns the installed
 * version code as a String, while versionCode here is an int.
 */
package com.valteria.courier.model;

public class AppInfo extends BaseModel
{
    private static final long serialVersionUID = 1L;

    private int versionCode;
    private String versionName;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

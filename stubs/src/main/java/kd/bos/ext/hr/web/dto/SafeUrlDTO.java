/* Stand-in for the host platform: a shortened safe url and the time it stops working. */
package kd.bos.ext.hr.web.dto;

import java.io.Serializable;
import java.util.Date;

public class SafeUrlDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String safeUrl;
    private Date expiryTime;

    public String getSafeUrl() {
        return safeUrl;
    }

    public void setSafeUrl(String safeUrl) {
        this.safeUrl = safeUrl;
    }

    public Date getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(Date expiryTime) {
        this.expiryTime = expiryTime;
    }
}

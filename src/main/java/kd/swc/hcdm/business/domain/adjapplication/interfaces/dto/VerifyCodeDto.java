/*
 * A verification code of the salary adjustment confirmation login: the random code, the url of its
 * picture (image codes), and for SMS codes the person, phone, message text and the id of the saved
 * hcdm_adjcfmverify row.
 */
package kd.swc.hcdm.business.domain.adjapplication.interfaces.dto;

import java.io.Serializable;

public class VerifyCodeDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;

    private String code;

    private String imageUrl;

    private Long personId;

    private String phone;

    private String message;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

/*
 * The currency of a salary standard and the amount precision its amounts are shown and rounded with.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;

public class CurrencyEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;
    private String sign;
    /** Decimal places of amounts; 2 until a currency or precision record sets it. */
    private int amtPrecision = 2;

    public CurrencyEntity() {
    }

    public CurrencyEntity(Long id, String number, String name, String sign) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.sign = sign;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getAmtPrecision() {
        return amtPrecision;
    }

    public void setAmtPrecision(int amtPrecision) {
        this.amtPrecision = amtPrecision;
    }
}

/*
 * A calculation method of a salary standard (combo field calcmethod): its code and display name.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;

public class StdCalculationMethodEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String name;

    public StdCalculationMethodEntity() {
    }

    public StdCalculationMethodEntity(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

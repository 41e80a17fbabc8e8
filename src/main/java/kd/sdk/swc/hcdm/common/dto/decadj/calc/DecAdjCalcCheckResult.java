/*
 * Outcome of the pre-calculation check of one salary adjustment line.
 */
package kd.sdk.swc.hcdm.common.dto.decadj.calc;

import java.io.Serializable;

/**
 * Three independent flags, one per check; primitive booleans start false, so a result left
 * untouched reports every check as failed.
 */
public class DecAdjCalcCheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Flags are set separately and none implies another, so a line can pass one check and fail the
     * others.
     */
    private boolean overStandardTypePass;
    private boolean salaryPercentPass;
    private boolean salarySeepratePass;

    public boolean isOverStandardTypePass() {
        return overStandardTypePass;
    }

    public void setOverStandardTypePass(boolean overStandardTypePass) {
        this.overStandardTypePass = overStandardTypePass;
    }

    public boolean isSalaryPercentPass() {
        return salaryPercentPass;
    }

    public void setSalaryPercentPass(boolean salaryPercentPass) {
        this.salaryPercentPass = salaryPercentPass;
    }

    public boolean isSalarySeepratePass() {
        return salarySeepratePass;
    }

    public void setSalarySeepratePass(boolean salarySeepratePass) {
        this.salarySeepratePass = salarySeepratePass;
    }
}

/*
 * The numeric constraint of a salary-standard grid cell: the allowed range written as an interval
 * (for example "[0,]" for zero or more, "[0,100]" for zero to one hundred), the total number of
 * digits (precision) and the number of decimal places (scale).
 */
package kd.swc.hcdm.business.domain.salarystandard.converter;

public class DecimalConverter implements Converter {

    private final String dataScope;

    private int precision;

    private int scale;

    public DecimalConverter(String dataScope, int precision, int scale) {
        this.dataScope = dataScope;
        this.precision = precision;
        this.scale = scale;
    }

    public String getDataScope() {
        return dataScope;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}

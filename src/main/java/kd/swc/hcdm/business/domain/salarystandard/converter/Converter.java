/*
 * A value constraint of a salary-standard grid cell, as found by EntryFieldConstraintMapping.
 * DecimalConverter, the numeric kind, is the one the grid and the calculation use.
 */
package kd.swc.hcdm.business.domain.salarystandard.converter;

public interface Converter {
}

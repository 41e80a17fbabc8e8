/*
 * Single-method contract for anything that applies property settings to a view.
 */
package kd.swc.hcdm.business.domain.salarystandard.viewStrategy.strategy;

/**
 * 界面属性设置，包含但不限于工具栏显示性，字段显示性，分录显示性，编辑性
 */
public interface ViewPropertySetter {

    void setViewProperty();
}

/*
 * Narrows reference-data lookups during salary-adjustment export. beforeQueryRefBd reads the
 * base-data entity name from the event and, for standard items or salary ranks, hands off to a
 * filter method. Each filter method copies the event's filter array one slot longer, puts its
 * condition in the last slot and sets the array back, so the existing conditions are kept.
 */
package kd.swc.hcdm.business.domain.decadj.expt;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.swc.hcdm.business.application.helper.CommonHcdmBizHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 调薪导出公共辅助类
 */
public class DecAdjCommonExportHelper {

	public static void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
		// 过滤薪酬标准表的标准项目和职务
		String entityId = args.getBaseDataName();
		if (SWCStringUtils.equals(entityId, "hsbs_standarditem")) {
			standardItemFilter(args);
		} else if (SWCStringUtils.equals(entityId, "hsbs_salaryrank")) {
			salaryRankFilter(args);
		}
	}

	public static void standardItemFilter(BeforeQueryRefBdEventArgs args) {
		QFilter filter = CommonHcdmBizHelper.getSalaryItemBizFilter();
		QFilter[] filters = args.getFilters();
		// Example: with two existing filters the copy has length three and the new filter goes to
		// index 2; getFilters must return a non-null array for this copy.
		filters = Arrays.copyOf(filters, filters.length + 1);
		filters[filters.length - 1] = filter;
		args.setFilters(filters);
	}

	public static void salaryRankFilter(BeforeQueryRefBdEventArgs args) {
		QFilter filter = new QFilter("type", "=", "STANDARD");
		QFilter[] filters = args.getFilters();
		filters = Arrays.copyOf(filters, filters.length + 1);
		filters[filters.length - 1] = filter;
		args.setFilters(filters);
	}
}

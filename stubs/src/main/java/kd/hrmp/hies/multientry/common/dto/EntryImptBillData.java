/* Stand-in for the HR import framework: one imported multi-entry bill, held like an imported bill (data, sheet and rows). */
package kd.hrmp.hies.multientry.common.dto;

import kd.hr.impt.common.dto.ImportBillData;

public class EntryImptBillData extends ImportBillData {
}

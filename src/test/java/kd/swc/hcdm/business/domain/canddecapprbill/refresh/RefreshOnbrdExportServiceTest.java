/*
 * Runs the onboarding refresh export over two applies and reads the resulting workbook back.
 * exportData reports progress and a file URL through the view's page cache. The test polls that
 * cache until progress reaches 100. It then opens the file through the attachment service and
 * compares every row's cells as strings.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh;

import static kd.swc.hcdm.business.domain.canddecapprbill.CandidateRows.put;
import static kd.swc.hcdm.business.domain.canddecapprbill.refresh.CandSetSalApplyRefreshServiceTest.apply;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.PlainFormView;
import kd.bos.host.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;

class RefreshOnbrdExportServiceTest {

    /**
     * The attachment path is the text after "path="; the +5 skips that marker. Only the first
     * sheet is read.
     */
    private static List<List<String>> read(String url) throws Exception {
        String path = url.substring(url.indexOf("path=") + 5);
        List<List<String>> rows = new ArrayList<>();
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path);
                XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                List<String> cells = new ArrayList<>();
                for (Cell cell : row) {
                    // getStringCellValue needs text cells, so every column, including the empty
                    // ones, has to be written as a text value.
                    cells.add(cell.getStringCellValue());
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    @Test
    void exportWritesTheChangeOfEachApplyIntoAWorkbook() throws Exception {
        DataStore.clear();
        CandSetSalApplyRefreshServiceTest.putOnboardingSources();
        long candidate = put("hcf_candidate", "number", "C-01", "name", "Lin Na");
        DynamicObject changedApply = apply("A", "Old name", put("hom_onbrdinfo", "name", "Lin Na"));
        changedApply.set("candidate", candidate);
        // The candidate is set after apply() has saved the row, so the apply is saved again to
        // store the candidate too.
        new HRBaseServiceHelper("hcdm_canddecapprbill").saveOne(changedApply);
        long changed = changedApply.getLong("id");
        long audited = apply("C", "Wu", put("hom_onbrdinfo", "name", "Wu Li")).getLong("id");
        // The page id includes the apply id, which keeps this view's page cache apart from others.
        IFormView view = new PlainFormView("export-" + changed, null, new FormShowParameter());

        RefreshOnbrdExportService.exportData(List.of(changed, audited), view);

        SWCPageCache progress = new SWCPageCache(view);
        // Polling stops once progress equals 100, or after 100 waits of 100 ms, about ten seconds.
        for (int wait = 0; wait < 100 && !Integer.valueOf(100).equals(progress.get("progress", Integer.class)); wait++) {
            Thread.sleep(100);
        }
        // This fails if the export has not finished within the polling limit.
        assertEquals(100, progress.get("progress", Integer.class));
        List<List<String>> rows = read(progress.get("url", String.class));
        assertEquals(List.of("申请单编号", "候选人编号", "候选人姓名", "是否有变动", "信息变动详情"), rows.get(0));
        assertEquals(List.of("CA-Old name", "C-01", "Lin Na", "是", "入职信息有更新，更新字段为：姓名、部门类型。"), rows.get(1));
        // The status-C apply still gets a row, with empty candidate cells and the refusal message.
        assertEquals(List.of("CA-Wu", "", "", "否", "候选人定薪申请单不是暂存、待重新提交状态，无法更新入职信息。"), rows.get(2));
        assertEquals(3, rows.size());
    }
}

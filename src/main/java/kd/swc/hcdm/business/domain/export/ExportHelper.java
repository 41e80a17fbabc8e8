/*
 * Builds xlsx exports with the streaming POI workbook and stores them as attachments. writeHeader
 * fills row 0 from a list of HeaderInfo, and writeData writes one row per map from a given row
 * number, reading each column by header code and formatting it by data type. storeFile serialises
 * the workbook, uploads it through the attachment file service and returns its full URL. Calls
 * must come in that order: header, then data starting after the header row, then storeFile, which
 * closes the workbook.
 */
package kd.swc.hcdm.business.domain.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Desc: 导出模板相关方法工具
 *
 */
public class ExportHelper {
    protected static final Log logger = LogFactory.getLog(ExportHelper.class);
    private static final String EXCEL_SUFFIX = ".xlsx";

    /**
     * 写excel表头
     *
     * @param wb
     * @param sheet
     * @param headList
     * @return 最后一行的行号
     */
    public static int writeHeader(SXSSFWorkbook wb, SXSSFSheet sheet, List<HeaderInfo> headList) {
        // The header always goes in row 0; a null entry leaves its column empty so positions still
        // line up with the data columns.
        SXSSFRow headRow = sheet.createRow(0);
        for (int i = 0; i < headList.size(); i++) {
            HeaderInfo headerInfo = headList.get(i);
            if (null == headerInfo) {
                continue;
            }
            SXSSFCell cell = headRow.createCell(i);
            String headValue = headerInfo.getDisplayName();
            cell.setCellValue(headValue);
            cell.setCellStyle(getHeadColumnStyle(wb, headerInfo));
            // Width is in units of 1/256 of a character, so a ratio of 4 gives 1024, four
            // characters wide.
            sheet.setColumnWidth(i, 256 * headerInfo.getColumnWidthRatio());// 自定义列宽
        }
        // After only the header row this returns 0, so the data should start at 1; writeData
        // creates row i + rowIndex and would otherwise reuse the header row.
        return sheet.getLastRowNum();
    }

    /**
     * 写数据, 由于是SXSSF 对象，因此最好一行一行写，方便后面释放
     *
     * @param wb       SXSSFWorkbook对象
     * @param sheet    sheet对象
     * @param rowIndex 起始行号
     * @param dataList 数据
     * @param headList 表头
     */
    public static void writeData(SXSSFWorkbook wb, SXSSFSheet sheet, int rowIndex, List<Map<String, Object>> dataList,
            List<HeaderInfo> headList) {

        // Null or empty data writes nothing.
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }

        // Styles are cached per data type and alignment for this call, so one style is created per
        // combination instead of one per cell.
        Map<String, CellStyle> cellStyleMap = new HashMap<>(16);
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> rowData = dataList.get(i);
            // Empty maps are skipped but their row number is still used, leaving a blank row.
            if (null == rowData || rowData.size() == 0) {
                continue;
            }

            // For example, with rowIndex 1 the first map goes to row 1.
            SXSSFRow row = sheet.createRow(i + rowIndex);
            for (int j = 0; j < headList.size(); j++) {
                HeaderInfo headerInfo = headList.get(j);
                if (headerInfo != null) {
                    SXSSFCell cell = row.createCell(j);
                    // A missing data type is treated as text.
                    String columnType = headerInfo.getDataType() == null ? HeaderInfo.DATATYPE_TEXT
                            : headerInfo.getDataType();
                    String columnCode = headerInfo.getCode();
                    // A code missing from the map gives null, and the cell stays blank.
                    Object columnValue = MapUtils.getObject(rowData, columnCode);
                    parseCellValue(cell, columnValue, columnType);
                    // Every column type maps to STRING.
                    cell.setCellType(getCellType(columnType));
                    cell.setCellStyle(getCellStyle(headerInfo, wb, cellStyleMap));
                }
            }
        }

    }

    /**
     * 获取表头列样式
     *
     * @param wb
     * @param headerInfo
     * @return
     */
    private static CellStyle getHeadColumnStyle(SXSSFWorkbook wb, HeaderInfo headerInfo) {
        // A new style is created for each header cell, with thin borders and a solid fill.
        CellStyle headColumnStyle = wb.createCellStyle();
        headColumnStyle.setBorderBottom(BorderStyle.THIN);
        headColumnStyle.setBorderTop(BorderStyle.THIN);
        headColumnStyle.setBorderLeft(BorderStyle.THIN);
        headColumnStyle.setBorderRight(BorderStyle.THIN);
        headColumnStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.RED.getIndex());// 前景色
        headColumnStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex()); // 前景色
        headColumnStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);// 设置前景填充样式
        headColumnStyle.setAlignment(headerInfo.getAlignment()); // 水平对齐
        headColumnStyle.setVerticalAlignment(VerticalAlignment.CENTER); // 垂直居中
        headColumnStyle.setHidden(true);
        return headColumnStyle;
    }

    /**
     * 根据类信息获取Excel 列类型
     *
     * @param dataType 数据类型
     * @return CellType
     */
    public static CellType getCellType(String dataType) {
        // writeData always passes a non-null type; a null would throw NullPointerException in this
        // switch.
        switch (dataType) {
            case "boolean":
            case "text":
            default:
                return CellType.STRING;
        }
    }

    /**
     * 具备类型转换功能
     *
     * @param cell        单元格
     * @param columnValue 需要保存的值
     * @param dataType    字段属性类型
     */
    private static void parseCellValue(SXSSFCell cell, Object columnValue, String dataType) {
        // Null values leave the cell blank.
        if (columnValue == null) {
            return;
        }
        switch (dataType) {
            case "boolean":
                // Boolean columns need a Boolean value; the yes or no label is loaded from the
                // swc-hcdm-business resources.
                if ((Boolean) columnValue) {
                    cell.setCellValue(
                            ResManager.loadKDString("是", "ExportHelper_0", "swc-hcdm-business", new Object[0]));
                } else {
                    cell.setCellValue(
                            ResManager.loadKDString("否", "ExportHelper_1", "swc-hcdm-business", new Object[0]));
                }
                break;
            case "text":
            default:
                // Text and unknown types are written as toString.
                cell.setCellValue(columnValue.toString());
        }
    }

    /**
     * 获取单元格样式
     *
     * @param headerInfo 表头对象
     * @param wb
     * @param cellStyleMap
     * @return
     */
    public static CellStyle getCellStyle(HeaderInfo headerInfo, SXSSFWorkbook wb, Map<String, CellStyle> cellStyleMap) {
        String dataType = headerInfo.getDataType();
        // The same default as in writeData, so the cache key matches the type used for the value.
        dataType = (dataType == null ? HeaderInfo.DATATYPE_TEXT : dataType);
        String cacheKey = dataType + "_" + headerInfo.getAlignment();
        CellStyle cellStyle = cellStyleMap.get(cacheKey);
        if (cellStyle != null) {
            return cellStyle;
        }
        cellStyle = getDataCellStyle(wb, headerInfo);
        cellStyleMap.put(cacheKey, cellStyle);
        return cellStyle;
    }

    /**
     * 获取单元格样式
     *
     * @param wb
     * @param headerInfo
     * @return CellStyle
     */
    private static CellStyle getDataCellStyle(SXSSFWorkbook wb, HeaderInfo headerInfo) {
        // Data cells take only the header's horizontal alignment plus vertical centring, with no
        // borders or fill.
        CellStyle cellStyle = wb.createCellStyle();
        cellStyle.setAlignment(headerInfo.getAlignment()); // 水平对齐
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER); // 垂直居中
        return cellStyle;
    }

    /**
     * 将excel对象转换成流，并存储到文件管理中，再返回可访问的链接
     *
     * @param wb       poi 的excel对象
     * @param fileName 文件名称
     * @param AttPk    附件ID
     * @return 可访问的文件路径
     * @throws IOException 抛出文件流异常
     */
    public static String storeFile(Workbook wb, String fileName, Object AttPk) throws IOException {
        ByteArrayOutputStream outStream = null;
        ByteArrayInputStream inStream = null;
        try {
            // The extension is always appended, so callers pass the name without it.
            fileName = fileName + EXCEL_SUFFIX;
            outStream = new ByteArrayOutputStream();
            // The whole file is held in memory as a byte array before upload.
            wb.write(outStream);
            outStream.flush();
            inStream = new ByteArrayInputStream(outStream.toByteArray());
            FileService fileService = FileServiceFactory.getAttachmentFileService();
            RequestContext requestContext = RequestContext.get();
            // The storage path is built from the tenant, the account, AttPk and the file name.
            String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(),
                    requestContext.getAccountId(), AttPk, fileName);
            String path = fileService.upload(new FileItem(fileName, pathParam, inStream));

            // The path returned by upload is turned into a full attachment URL.
            return UrlService.getAttachmentFullUrl(path);
        } catch (Exception e) {

            // Any failure during writing or upload is rethrown as KDBizException.
            throw new KDBizException(e, new ErrorCode("", "storeFile error"));
        } finally {
            if (outStream != null) {
                outStream.close();
            }
            if (inStream != null) {
                inStream.close();
            }
            // The workbook is closed even on failure, so it can't be used after this call; an
            // IOException from closing can still escape, hence the throws clause.
            wb.close();
        }
    }


}

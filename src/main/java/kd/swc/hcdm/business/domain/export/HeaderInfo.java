/*
 * Describes one export column. code selects the value from each row map, displayName is the header
 * text, and dataType chooses how values are written, with null meaning text. The width ratio
 * defaults to four characters, and the alignment defaults to LEFT for both header and data cells.
 */
package kd.swc.hcdm.business.domain.export;

import org.apache.poi.ss.usermodel.HorizontalAlignment;

/**
 * Desc: 表头信息
 *
 */
public class HeaderInfo {
    public static final String DATATYPE_TEXT = "text"; // 文本类型
    /**
     * Boolean values are written as localized yes or no labels.
     */
    public static final String DATATYPE_BOOLEAN = "boolean"; // 布尔值 true:是 false:否

    private String code; // 表头唯一标识
    private String displayName; // 表头显示名称
    /**
     * A null type is treated as text by the exporter.
     */
    private String dataType; // 表头数据类型
    /**
     * Multiplied by 256 when setting the column width.
     */
    private int columnWidthRatio = 4; // 列宽比例，以字符个数为准
    /**
     * Used by both the header style and the data cell style.
     */
    private HorizontalAlignment alignment = HorizontalAlignment.LEFT;

    public HeaderInfo(String code, String displayName, String dataType) {
        this.code = code;
        this.displayName = displayName;
        this.dataType = dataType;
    }

    public HeaderInfo(String code, String displayName, String dataType, int columnWidthRatio) {
        this.code = code;
        this.displayName = displayName;
        this.dataType = dataType;
        this.columnWidthRatio = columnWidthRatio;
    }

    public HeaderInfo(String code, String displayName, String dataType, HorizontalAlignment alignment, int columnWidthRatio) {
        this.code = code;
        this.displayName = displayName;
        this.dataType = dataType;
        this.alignment = alignment;
        this.columnWidthRatio = columnWidthRatio;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getColumnWidthRatio() {
        return columnWidthRatio;
    }

    public void setColumnWidthRatio(int columnWidthRatio) {
        this.columnWidthRatio = columnWidthRatio;
    }

    public HorizontalAlignment getAlignment() {
        return alignment;
    }

    public void setAlignment(HorizontalAlignment alignment) {
        this.alignment = alignment;
    }
}

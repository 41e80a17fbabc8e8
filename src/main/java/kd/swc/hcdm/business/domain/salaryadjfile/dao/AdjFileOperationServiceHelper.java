/*
 * Defines string constants used as option keys and values for salary adjustment file operations,
 * with no behaviour of its own.
 */
package kd.swc.hcdm.business.domain.salaryadjfile.dao;

public class AdjFileOperationServiceHelper {
    public static final String ADJ_FILE_OPERATION_SOURCE = "operationSource";

    public static final String ADJ_FILE_OPERATION_SOURCE_PAGE = "operationSourcePage";
    public static final String ADJ_FILE_OPERATION_SOURCE_IMPORT = "operationSourceImport";
    public static final String ADJ_FILE_OPERATION_SOURCE_INTERFACE = "operationSourceInterface";

    public static final String PERM_SAVEOP_NEEDCHECKPERM = "PERM_SAVEOP_NEEDCHECKPERM";

    public static final String ADJ_FILE_OPERATION_IS_FROM_COORD = "isFromCoord";


    public static final String ADJ_FILE_OPERATION_VERIF_BILL_ID = "verifBillId";

    /**
     * These are String literals, not Boolean values; compare them with String equals, since == on
     * strings tests identity.
     */
    public static final String DEFAULT_TRUE = "true";

    public static final String DEFAULT_FALSE = "false";
}

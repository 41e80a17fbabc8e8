/*
 * Answers external queries for salary adjustment file records of given employees, returning a map
 * with success, message and data. queryAdjFileBoByEmp must call validateParam first: it rewrites
 * the employees entry into a list of Long, and it reports bad input by writing success=false into
 * the result. queryFileBoByEmpCore then filters on current history versions, employee ids, status
 * and filestatus. It queries hcdm_adjfileinfo through FILE_HELPER and turns each row into a map
 * without the IGNOR_ELIST fields.
 */
package kd.swc.hcdm.business.domain.salaryadjfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;
import kd.swc.hsbp.common.util.DynamicTransformUtil;

/**
 * 定调薪档案对外查询服务类
 */
public class AdjFileQueryServiceHelper {

    private static final Log LOG = LogFactory.getLog(AdjFileQueryServiceHelper.class);

    /**
     * Shared query helper bound to the hcdm_adjfileinfo entity; its entity name also supplies the
     * default field list.
     */
    private static final SWCDataServiceHelper FILE_HELPER = new SWCDataServiceHelper("hcdm_adjfileinfo");

    /**
     * Field keys that every row conversion is told to ignore, covering enable/disable, version and
     * validity-date fields.
     */
    private static final List<String> IGNOR_ELIST = Arrays.asList("enable", "simplename", "index", "issyspreset",
        "disabler", "disabledate", "boid", "iscurrentversion", "datastatus", "bsed", "bsled");

    /**
     * 查询定调薪档案数据
     * @param param {"employees":Long[], status:String[], selectProperties:String}
     * employees：人员ID，必须；status：状态，可选，默认C；
     * selectProperties：字段列表，逗号分割
     * @return
     * {"success":true, "message":"xxx", "data":[{},{}]}
     */
    public static Map<String, Object> queryAdjFileBoByEmp(Map<String, Object> param) {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            // validateParam signals rejected input by putting a success key into result instead of
            // throwing, so the presence of that key alone ends the call with its message.
            validateParam(param, result);
            if (result.containsKey("success")) {
                return result;
            }

            List<Map<String, Object>> datas = queryFileBoByEmpCore(param);
            result.put("success",Boolean.TRUE);
            result.put("data", datas);

            return result;
        } catch (Exception ex) {
            // Any failure, including one rethrown by validateParam, is logged and rethrown as
            // KDBizException, so the caller gets an exception rather than the result map.
            LOG.error("FileQueryServiceHelper...queryFile.error：", ex);
            result.put("success",Boolean.FALSE);
            result.put("message", ex.getMessage());
            throw new KDBizException(ex, new ErrorCode("", "AdjFileQueryServiceHelper.queryAdjFileBoByEmp error"),
                new Object[0]);
        }
    }


    private static void validateParam(Map<String, Object> param, Map<String, Object> result) {
        try {

            // A missing, non-List or empty employees value is rejected with success=false and a
            // localized message.
            if (!(param.get("employees") instanceof List) || ((List) param.get("employees")).size() == 0) {
                result.put("success",Boolean.FALSE);
                result.put("message", ResManager.loadKDString("参数错误。", "AdjFileQueryServiceHelper_1", "swc-hcdm-business",
                    new Object[0]));
                return;
            }

            //确保employees类型正确
            List employees = (List) param.get("employees");
            List<Long> employeesNew = new ArrayList<Long>(10);
            for (Object empId : employees) {
                // Each element is parsed through its string form, so Integer, Long and numeric
                // String ids all become Long; [12, "34"] becomes [12L, 34L]. A non-numeric id
                // throws and lands in the catch below.
                employeesNew.add(Long.parseLong(String.valueOf(empId)));
            }
            // The normalized list replaces the original entry in the caller's param map, and
            // queryFileBoByEmpCore reads it from there.
            param.put("employees", employeesNew);

            // These casts throw when status is not a List or selectProperties is not a String, and
            // that failure becomes the parameter error below.
            List<String> status = (List) param.get("status");

            String s =(String) param.get("selectProperties");

        } catch (Exception ex) {
            // Parse or cast failures are logged, marked in result and rethrown, so
            // queryAdjFileBoByEmp's catch throws again.
            LOG.error("FileQueryServiceHelper...validateParam.error：", ex);
            result.put("success",Boolean.FALSE);

            result.put("message", ResManager.loadKDString("参数错误。", "AdjFileQueryServiceHelper_1", "swc-hcdm-business",
                new Object[0]));
            throw new KDBizException(ex, new ErrorCode("", "AdjFileQueryServiceHelper.validateParam error"),
                    new Object[0]);
        }
    }

    private static List<Map<String, Object>> queryFileBoByEmpCore(Map<String, Object> param) {

        //查询历史表当前版本
        QFilter fileIdFilter = BaseDataHisHelper.getHisCurrFilter();
        // getHisCurrFilter limits rows to current history versions; the employee ids are the Long
        // list that validateParam stored.
        fileIdFilter.and("employee.id", "in", param.get("employees") );

        //状态过滤
        List<String> status = param.get("status") == null ? null : (List<String>) param.get("status");
        // With no status given, only C is queried. The same list filters both status and
        // filestatus, so a row must match on both fields.
        if (status == null) {
            status = new ArrayList<String>(1);
            status.add("C");
        }
        fileIdFilter.and("status", "in", status);
        fileIdFilter.and("filestatus", "in", status);

        //字段列表
        List<String> needKeys = null;
        String selectProperties = param.get("selectProperties") == null ? null : String.valueOf(param.get("selectProperties"));
        // A null or empty selectProperties selects every entity property and leaves needKeys null.
        // Otherwise employee.id is appended when it is absent, so that field is always selected.
        if (selectProperties == null || "".equals(selectProperties)) {
            selectProperties = SWCEntityServiceHelper.getSelectProperties(FILE_HELPER.getEntityName());
        } else {
            if (!selectProperties.contains("employee.id")) {
                selectProperties = selectProperties + ",employee.id";
            }
            // needKeys is the selection in key form, with spaces removed and dots turned into
            // underscores: "name, employee.id" becomes [name, employee_id].
            needKeys = Arrays.asList(selectProperties.replace(" ", "").replace('.', '_').split(","));
        }

        DynamicObject[] fileDys = FILE_HELPER.query(selectProperties, new QFilter[] {fileIdFilter});

        // A fresh set is built on each call, so the converter never receives IGNOR_ELIST itself.
        Set<String> ignoreKey = new HashSet<String>(16);
        ignoreKey.addAll(IGNOR_ELIST);

        List<Map<String, Object>> fileMaps = new ArrayList<>(10);
        for (DynamicObject fileDy : fileDys) {
            // Each row is converted with ignoreKey and needKeys; when needKeys is null, no
            // restriction list is passed.
            Map<String, Object> fileMap = DynamicTransformUtil.dynamicObjectToMap(fileDy, ignoreKey, needKeys);
            fileMaps.add(fileMap);
        }

        return fileMaps;
    }
}

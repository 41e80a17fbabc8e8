/*
 * Manages employee confirmations for pay-adjustment bills. It builds each employee's confirmation
 * text from a rich-text template, prints or exports those confirmations, keeps confirmation
 * passwords, and reads or saves adjustment bills. Content generation runs as a pipeline: load each
 * confirmation's template, collect the {number} placeholders, fetch values for all of them at
 * once, and pass the values through the afterGetVariableValue hook. The template then goes through
 * beforeReplaceVariable, gets its values and display names substituted, and ends with
 * afterReplaceVariable. Most other methods forward to the injected entity services, which must be
 * set through the setters before use.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.PasswordEncryptUtil;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.business.extpoint.applybill.IDecAdjConfirmContentExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.applybill.event.AfterGetVariableValueEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.applybill.event.AfterReplaceVariableEventArgs;
import kd.sdk.swc.hcdm.business.extpoint.applybill.event.BeforeReplaceVariableEventArgs;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice.AdjConfirmPersonService;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice.AdjConfirmPrintTemplateService;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice.AdjConfirmQueryAccountService;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice.AdjConfirmTemplateService;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice.AdjSchemeService;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums.AdjConfirmConfirmType;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums.AdjConfirmSendStatus;
import kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmFetchData;
import kd.swc.hcdm.business.domain.adjapprbill.adjconfirm.DefaultDecAdjConfirmContentExtPlugin;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

@HrDomainEntity
public class AdjApprovalDomainService {
    private Log log = LogFactory.getLog(AdjApprovalDomainService.class);
    /**
     * Non-greedy, so "{a} and {b}" yields the two captures "a" and "b" rather than one capture "a}
     * and {b".
     */
    private static final Pattern pattern = Pattern.compile("\\{(.*?)\\}");
    private static final String MAIN_ENTITY = "hcdm_applybill";
    /**
     * Bound to the adjustment bill entity; queryAdjBillObjs, saveAdjApprBill and saveAdjApprBills
     * all go through this helper.
     */
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(MAIN_ENTITY);
    /**
     * The entity services below are assigned only by their setters and are dereferenced without
     * null checks, so every delegating method needs its service set first.
     */
    private AdjConfirmPersonService adjConfirmPersonService;
    private AdjConfirmPrintTemplateService adjConfirmPrintTemplateService;
    private AdjConfirmQueryAccountService adjConfirmQueryAccountService;
    private AdjConfirmTemplateService adjConfirmTemplateService;
    private AdjSchemeService adjSchemeService;



    public AdjConfirmPersonService getAdjConfirmPersonService() {
        return adjConfirmPersonService;
    }

    public void setAdjConfirmPersonService(AdjConfirmPersonService adjConfirmPersonService) {
        this.adjConfirmPersonService = adjConfirmPersonService;
    }

    public AdjConfirmPrintTemplateService getAdjConfirmPrintTemplateService() {
        return adjConfirmPrintTemplateService;
    }

    public void setAdjConfirmPrintTemplateService(AdjConfirmPrintTemplateService adjConfirmPrintTemplateService) {
        this.adjConfirmPrintTemplateService = adjConfirmPrintTemplateService;
    }

    public AdjConfirmQueryAccountService getAdjConfirmQueryAccountService() {
        return adjConfirmQueryAccountService;
    }

    public void setAdjConfirmQueryAccountService(AdjConfirmQueryAccountService adjConfirmQueryAccountService) {
        this.adjConfirmQueryAccountService = adjConfirmQueryAccountService;
    }

    public AdjConfirmTemplateService getAdjConfirmTemplateService() {
        return adjConfirmTemplateService;
    }

    public void setAdjConfirmTemplateService(AdjConfirmTemplateService adjConfirmTemplateService) {
        this.adjConfirmTemplateService = adjConfirmTemplateService;
    }

    public AdjSchemeService getAdjSchemeService() {
        return adjSchemeService;
    }

    public void setAdjSchemeService(AdjSchemeService adjSchemeService) {
        this.adjSchemeService = adjSchemeService;
    }

    /**
     * 统计当前薪酬调整单的员工各确认状态的个数
     *
     * @param billId 薪酬调整单 ID
     * @return 统计结果
     */
    public Map<String, Integer> getEmployeeConfirmStatusNumber(Long billId) {
        return adjConfirmPersonService.getEmployeeConfirmStatusNumber(billId);
    }

    /**
     * 获取员工确认附件附件记录
     *
     * @param adjConfirmPersonIds 员工确认ID
     * @return 附件Map
     */
    public Map<Long, List<Map<String, Object>>> getAdjConfirmAttachment(List<Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryAttachmentFile(adjConfirmPersonIds);
    }

    /**
     * 根据模板项生成pdf
     * @param adjConfirmPersonIds 员工确认ID
     * @return 附件
     */
    public PrtAttach doGenerateAdjConfirmPDF(List<Long> adjConfirmPersonIds){

        // Builds a one-task print job for the confirmation form and returns the exported
        // attachment rather than sending it to a printer.
        PrintWork work = new PrintWork();
        // 设置打印语言，使用当前语言，简体中文或繁体中文
        work.setPrintLang(RequestContext.get().getLang().toString());
        // 0：直接打印（打印机）；1：导出（PDF），默认为0，此处设置为1来导出PDF文件
        work.setExpType("1");

        PrintTask task = new PrintTask();
        work.add(task);
        task.setFormId("hcdm_decadjconfirm");
        // 设置模版ID
        task.setTplId(adjConfirmPrintTemplateService.getTemplateId("hcdm_decadjconfirm"));

        // 打印任务类型
        task.setPrintType("billForm");

        // 设置以供导出或者打印的主键列表
        List<Object> objects = Lists.newArrayListWithExpectedSize(adjConfirmPersonIds.size());
        // The ids are copied because a List<Long> cannot be passed where a List<Object> is
        // expected.
        objects.addAll(adjConfirmPersonIds);
        task.setPkIds(objects);

        return BosPrintServiceHelper.execPrint(work);
    }

    /**
     * 直接打印
     * @param adjConfirmPersonIds 员工确认ID
     */
    public void printAdjConfirmPDF(List<Long> adjConfirmPersonIds, String printerId){

        // The job is built exactly as in doGenerateAdjConfirmPDF, then handed to doPrintDirect
        // with the caller's printer id instead of being returned.
        PrintWork work = new PrintWork();
        // 设置打印语言，使用当前语言，简体中文或繁体中文
        work.setPrintLang(RequestContext.get().getLang().toString());
        // 0：直接打印（打印机）；1：导出（PDF），默认为0
        work.setExpType("1");

        PrintTask task = new PrintTask();
        work.add(task);
        task.setFormId("hcdm_decadjconfirm");
        // 设置模版ID
        task.setTplId(adjConfirmPrintTemplateService.getTemplateId("hcdm_decadjconfirm"));

        // 打印任务类型
        task.setPrintType("billForm");

        // 设置以供导出或者打印的主键列表
        List<Object> objects = Lists.newArrayListWithExpectedSize(adjConfirmPersonIds.size());
        objects.addAll(adjConfirmPersonIds);
        task.setPkIds(objects);

        BosPrintServiceHelper.doPrintDirect(printerId,work);
    }


    /**
     * 查询确认函模板中的变量编码
     *
     * @param adjConfirmTemplateDyObjMap 确认函模板
     * @return 变量编码
     */
    public Map<Long, List<String>> queryAdjConfirmTemplateVariableNumbers(Map<Long, DynamicObject> adjConfirmTemplateDyObjMap) {
        // Linked map, so the result keeps the iteration order of the input map; each list keeps
        // duplicates and placeholder order as they appear in the template.
        Map<Long, List<String>> templateParamNames = Maps.newLinkedHashMapWithExpectedSize(16);
        for (Map.Entry<Long, DynamicObject> entry : adjConfirmTemplateDyObjMap.entrySet()) {
            DynamicObject adjConfirmTemplateDyObj = entry.getValue();
            // A confirmation without a template is treated as empty content and so maps to an
            // empty variable list.
            String content = adjConfirmTemplateDyObj == null ? "" : adjConfirmTemplateDyObj.getString("content");
            templateParamNames.put(entry.getKey(), collectAdjConfirmTemplateVariableNumbers(content));
        }
        return templateParamNames;
    }

    /**
     * 获取确认函模板中的变量编码
     *
     * @param content 模板内容
     * @return 变量编码列表
     */
    private List<String> collectAdjConfirmTemplateVariableNumbers(String content) {
        // Example: "<p>{sal}, {sal}, {lvl}</p>" yields ["sal", "sal", "lvl"]; only the text
        // between the braces is kept.
        List<String> paramNames = Lists.newArrayList();
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            paramNames.add(matcher.group(1));
        }
        return paramNames;
    }


    /**
     * 生成确认内容
     *
     * @param adjConfirmIds 员工确认ID
     * @return 员工确认ID与生成好的字符串Map
     */
    public Map<Long, String> generateAdjConfirmContent(List<Long> adjConfirmIds) {
        // Loads the template for each confirmation id and then runs the full generation pipeline
        // with it.
        Map<Long, DynamicObject> adjConfirmTemplateDyObjMap = queryAdjConfirmTemplate(adjConfirmIds);
        return generateAdjConfirmContent(adjConfirmIds, adjConfirmTemplateDyObjMap);
    }

    /**
     * 生成确认内容
     *
     * @param adjConfirmIds              员工确认ID
     * @param adjConfirmTemplateDyObjMap 确认要模板动态属性
     * @return 员工确认ID与生成好的字符串Map
     */
    public Map<Long, String> generateAdjConfirmContent(List<Long> adjConfirmIds, Map<Long, DynamicObject> adjConfirmTemplateDyObjMap) {

        // Returns a new mutable empty map when there are no ids or no templates, so no fetch or
        // plugin call happens.
        if (CollectionUtils.isEmpty(adjConfirmIds) || adjConfirmTemplateDyObjMap == null || adjConfirmTemplateDyObjMap.isEmpty()) {
            return Maps.newHashMap();
        }

        // 变量编码
        Map<Long, List<String>> confirmTemplateParams = queryAdjConfirmTemplateVariableNumbers(adjConfirmTemplateDyObjMap);
        // The union of placeholders across all templates lets one fetch cover every employee, even
        // when employees use different templates.
        Set<String> variableNumbers = Sets.newHashSet();
        confirmTemplateParams.forEach((key,value) -> variableNumbers.addAll(value));

        // 查询确认函变量取值
        AdjConfirmFetchData adjConfirmFetchData = new AdjConfirmFetchData();
        // Values come back per confirmation id as a list of variable-to-value maps;
        // generateAdjConfirmText expands each [..] loop segment once per map in that list.
        Map<Long, List<Map<String, String>>> confirmVariableValue
                = adjConfirmFetchData.adjConfirmFetchData(adjConfirmIds, variableNumbers);
        //获取确认要变量对应值后扩展方法afterGetVariableValue
        Map<Long, List<Map<String, String>>> confirmVariableValueWithExt = this.afterGetVariableValueWithExt(adjConfirmIds,variableNumbers,confirmVariableValue);

        // 用数据替换模板内容
        return generateAdjConfirmTextWithParam(adjConfirmIds, variableNumbers, confirmVariableValueWithExt, adjConfirmTemplateDyObjMap);
    }

    /**
     * 封装获取确认要变量对应值后扩展事件
     * @param adjConfirmIds personid
     * @param variableNumbers variableNumbers
     * @param confirmVariableValue 所有人确认要变量及对应的参数值
     * @return Map
     */
    private Map<Long, List<Map<String, String>>> afterGetVariableValueWithExt(List<Long> adjConfirmIds,
                Set<String> variableNumbers, Map<Long, List<Map<String, String>>> confirmVariableValue){
        //设置参数
        AfterGetVariableValueEventArgs evt = new AfterGetVariableValueEventArgs(adjConfirmIds);
        // The event gets copies of the ids and variable numbers, but the value map itself, so a
        // plugin can edit or replace the values that substitution uses.
        evt.setDecAdjConfirmIds(new ArrayList<>(adjConfirmIds));
        evt.setVariableNumbers(new ArrayList<>(variableNumbers));
        evt.setConfirmVariableValue(confirmVariableValue);
        //扩展插件默认实现
        DefaultDecAdjConfirmContentExtPlugin defaultPlugin = new DefaultDecAdjConfirmContentExtPlugin();
        //调用后插件接口openapi
        HRPluginProxy<IDecAdjConfirmContentExtPlugin> proxy = HRPlugInProxyFactory.create(defaultPlugin,
                IDecAdjConfirmContentExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.applybill.IDecAdjConfirmContentExtPlugin", null);
        // The lambda runs afterGetVariableValue on the plugin the proxy supplies; the default
        // implementation is passed to the factory along with the extension-point name.
        proxy.callAfter((t) -> {
            IDecAdjConfirmContentExtPlugin plug = (IDecAdjConfirmContentExtPlugin) t;
            plug.afterGetVariableValue(evt);
            return null;
        });
        // A plugin that sets the values to null turns into an empty map, which leaves every
        // template unsubstituted instead of failing later.
        return evt.getConfirmVariableValue() == null ? Maps.newHashMap() : evt.getConfirmVariableValue();
    }

    /**
     * 根据员工确认ID与确认函变量取值，用值替换变量，并生成最终确认内容
     *
     * @param adjConfirmIds              员工确认ID
     * @param variableNumbers            参数配置编码
     * @param confirmVariableValue       所有人确认要变量及对应的参数值
     * @param adjConfirmTemplateDyObjMap 确认函模板
     * @return 员工确认ID与生成好的字符串Map
     */
    public Map<Long, String> generateAdjConfirmTextWithParam(List<Long> adjConfirmIds, Set<String> variableNumbers,
        Map<Long, List<Map<String, String>>> confirmVariableValue, Map<Long, DynamicObject> adjConfirmTemplateDyObjMap) {
        // 变量编码与名称对照
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjvarcfg");
        // Empty filter array, so every variable configuration is loaded; Collectors.toMap throws
        // on a repeated number and on a null name.
        DynamicObject[] adjVarConfigDys = serviceHelper.queryOriginalArray("number,name", new QFilter[]{});
        Map<String, String> variableNumberNameMap = Arrays.stream(adjVarConfigDys).collect(
                Collectors.toMap(dynamicObject -> dynamicObject.getString("number"), dynamicObject -> dynamicObject.getString("name")));

        //默认维护的模板内容以便扩展取
        Map<Long,String> beforeReplaceVariableContent = Maps.newHashMapWithExpectedSize(adjConfirmTemplateDyObjMap.size());
        for (Map.Entry<Long,DynamicObject> entry : adjConfirmTemplateDyObjMap.entrySet()) {
            // Unsubstituted template text per confirmation id, with a missing template becoming
            // "", passed to the before-replace hook.
            String templateContent = entry.getValue() == null ? "" : entry.getValue().getString("content");
            beforeReplaceVariableContent.put(entry.getKey(),templateContent);
        }

        //设置前后逻辑
        Map<Long, String> beforeReplaceVariableContentWithExt = this.beforeReplaceVariableWithExt(adjConfirmIds,variableNumbers,confirmVariableValue,beforeReplaceVariableContent);

        // 循环处理每一个员工的确认函模板
        Map<Long, String> afterReplaceVariableContent = Maps.newHashMapWithExpectedSize(adjConfirmTemplateDyObjMap.size());
        // Values are substituted before numbers are turned into names, because renaming first
        // would break the {number} placeholders that substitution looks for.
        for (Map.Entry<Long,String> entry :beforeReplaceVariableContentWithExt.entrySet()){
            Long adjPersonId = entry.getKey();
            String templateContent = StringUtils.isEmpty(entry.getValue()) ? "" : entry.getValue();
            // 替换模板内容
            templateContent = this.generateAdjConfirmText(templateContent, confirmVariableValue.get(adjPersonId));
            // 参数名称替换
            templateContent = this.replaceParamNumberToName(variableNumbers, variableNumberNameMap, templateContent);
            afterReplaceVariableContent.put(adjPersonId,templateContent);
        }

        //设置替换后逻辑
        return this.afterReplaceVariableWithExt(adjConfirmIds,variableNumbers,confirmVariableValue,afterReplaceVariableContent);
    }

    /**
     * 替换变量前调用扩展插件，返回扩展后的模板内容
     * @param adjConfirmIds
     * @param variableNumbers
     * @param confirmVariableValue
     * @param beforeReplaceVariableContent
     * @return Map
     */
    private Map<Long, String> beforeReplaceVariableWithExt(List<Long> adjConfirmIds, Set<String> variableNumbers,
        Map<Long, List<Map<String, String>>> confirmVariableValue, Map<Long, String> beforeReplaceVariableContent){

        //设置参数
        BeforeReplaceVariableEventArgs evt = new BeforeReplaceVariableEventArgs(adjConfirmIds);
        // Same event setup as afterGetVariableValueWithExt, with the raw template text added for
        // plugins to rewrite.
        evt.setDecAdjConfirmIds(new ArrayList<>(adjConfirmIds));
        evt.setVariableNumbers(new ArrayList<>(variableNumbers));
        evt.setConfirmVariableValue(confirmVariableValue);
        evt.setBeforeReplaceVariableContent(beforeReplaceVariableContent);

        //扩展插件默认实现
        DefaultDecAdjConfirmContentExtPlugin defaultPlugin = new DefaultDecAdjConfirmContentExtPlugin();
        //调用后插件接口openapi
        HRPluginProxy<IDecAdjConfirmContentExtPlugin> proxy = HRPlugInProxyFactory.create(defaultPlugin,
                IDecAdjConfirmContentExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.applybill.IDecAdjConfirmContentExtPlugin", null);
        proxy.callAfter((t) -> {
            IDecAdjConfirmContentExtPlugin plug = (IDecAdjConfirmContentExtPlugin) t;
            plug.beforeReplaceVariable(evt);
            return null;
        });
        // A null template map from the plugin gives an empty map, so no confirmation gets content.
        return evt.getBeforeReplaceVariableContent() == null ? Maps.newHashMap() : evt.getBeforeReplaceVariableContent();
    }

    /**
     * 替换变量后调用扩展插件，返回扩展后的确认内容
     * @param adjConfirmIds
     * @param variableNumbers
     * @param confirmVariableValue
     * @param afterReplaceVariableContent
     * @return Map
     */
    private Map<Long, String> afterReplaceVariableWithExt(List<Long> adjConfirmIds, Set<String> variableNumbers,
        Map<Long, List<Map<String, String>>> confirmVariableValue, Map<Long, String> afterReplaceVariableContent){

        //设置参数
        AfterReplaceVariableEventArgs evt = new AfterReplaceVariableEventArgs(adjConfirmIds);
        // Plugins receive the finished text per confirmation id and may rewrite it before it is
        // returned.
        evt.setDecAdjConfirmIds(new ArrayList<>(adjConfirmIds));
        evt.setVariableNumbers(new ArrayList<>(variableNumbers));
        evt.setConfirmVariableValue(confirmVariableValue);
        evt.setAfterReplaceVariableContent(afterReplaceVariableContent);

        //扩展插件默认实现
        DefaultDecAdjConfirmContentExtPlugin defaultPlugin = new DefaultDecAdjConfirmContentExtPlugin();
        //调用后插件接口openapi
        HRPluginProxy<IDecAdjConfirmContentExtPlugin> proxy = HRPlugInProxyFactory.create(defaultPlugin,
                IDecAdjConfirmContentExtPlugin.class, "kd.sdk.swc.hcdm.business.extpoint.applybill.IDecAdjConfirmContentExtPlugin", null);
        proxy.callAfter((t) -> {
            IDecAdjConfirmContentExtPlugin plug = (IDecAdjConfirmContentExtPlugin) t;
            plug.afterReplaceVariable(evt);
            return null;
        });
        // A null result from the plugin becomes an empty map rather than reaching callers as null.
        return evt.getAfterReplaceVariableContent() == null ? Maps.newHashMap() : evt.getAfterReplaceVariableContent();
    }

    /**
     * @param variableNumbers
     * @param variableNumberNameMap
     * @param templateContent
     * @return java.lang.String
     * @description 参数名称替换
     */
    private String replaceParamNumberToName(Set<String> variableNumbers, Map<String, String> variableNumberNameMap, String templateContent) {
        // Replaces the bare number text wherever it occurs, not only inside braces. For number
        // "sal" with name N, "{sal}" becomes "{N}", and any other "sal" in the text is also
        // replaced. Numbers without a configured name are left alone.
        if (CollectionUtils.isNotEmpty(variableNumbers) && StringUtils.isNotEmpty(templateContent)) {
            for (String paramName : variableNumbers) {
                if (templateContent.contains(paramName) && variableNumberNameMap.get(paramName) != null) {
                    templateContent = templateContent.replace(paramName, variableNumberNameMap.get(paramName));
                }
            }
        }
        return templateContent;
    }

    /**
     * 生成确认文本
     *
     * @param templateContent 确认函模板内容
     * @param params          参数数据
     * @return 确认文本
     */
    private String generateAdjConfirmText(String templateContent, List<Map<String, String>> params) {
        if (CollectionUtils.isNotEmpty(params) && StringUtils.isNotEmpty(templateContent)) {
            // Loop segments are expanded first because a [..] segment contains the same {key}
            // placeholders; plain substitution first would consume them and the segment key would
            // no longer match.
            Map<String, String> fparams = splitLoopParam(templateContent, params);
            // 先处理循环项的参数
            for (Map.Entry<String, String> fparam : fparams.entrySet()) {
                String paramKey = fparam.getKey();
                String paramValue = fparam.getValue();
                // The map key is the whole text between the brackets, so the brackets and their
                // contents are swapped for the expanded blocks.
                templateContent = templateContent.replace("[" + paramKey + "]", paramValue);
            }
            // String.replace swaps every occurrence, so the first map holding a key decides its
            // value outside loops; later maps find nothing left. Blank values become "".
            for (Map<String, String> paramMap : params) {
                for (Map.Entry<String, String> param : paramMap.entrySet()) {
                    String paramKey = param.getKey();
                    String paramValue = param.getValue();
                    templateContent = templateContent.replace("{" + paramKey + "}", StringUtils.isBlank(paramValue) ? "" : paramValue);
                }
            }
        }

        return templateContent;
    }

    /**
     * 处理循环项
     *
     * @param templateContent 模版
     * @param params          参数值
     * @return 处理好的循环项
     */
    private Map<String, String> splitLoopParam(String templateContent, List<Map<String, String>> params) {
        // Keys are segment texts between brackets and values are the repeated HTML for them; a
        // segment appearing twice produces the same key and value.
        Map<String, String> templateValueList = Maps.newHashMapWithExpectedSize(16);
        String t = ";";

        // Each pass cuts the content to the text after the current '[', so the loop ends. Later
        // passes only see tags that follow the previous '['.
        while (templateContent.indexOf('[') >= 0) {
            String suffix;
            String prefix;
            int startIndex = templateContent.indexOf('[');
            int pindex = lastIndexOf(templateContent, "<p>", startIndex);
            int h1index = lastIndexOf(templateContent, "<h1>", startIndex);
            int index = Math.max(pindex, h1index);
            // When p and h1 are both absent (both -1) this picks h1, but the index == -1 check
            // below resets it to p.
            prefix = pindex > h1index ? "p" : "h1";
            suffix = pindex > h1index ? "</p>" : "</h1>";

            int liindex = lastIndexOf(templateContent, "<li>", startIndex);
            index = Math.max(index, liindex);
            // An enclosing li nearer to '[' than the p or h1 wins. Example: "<p>x<li>[" gives
            // pindex 0 and liindex 4, so blocks use li.
            prefix = index > liindex ? prefix : "li";
            suffix = index > liindex ? suffix : "</li>";
            if (index == -1) {
                prefix = "p";
                suffix = "</p>";
            }
            String textIndent = "";
            int textIndentFirstIndex = lastIndexOf(templateContent, "text-indent:", startIndex);
            // Takes the nearest "text-indent:" before '[', which may come from an earlier element,
            // and keeps the text up to its first ';'. "text-indent:2em;" becomes
            // "text-indent:2em", and the ';' is re-added when the style is written.
            if (textIndentFirstIndex != -1) {
                int textIndentLastIndex = getTextIndent(templateContent, textIndentFirstIndex, startIndex);
                if (textIndentLastIndex != -1) {
                    textIndent = templateContent.substring(textIndentFirstIndex, textIndentLastIndex);
                }
            }

            templateContent = templateContent.substring(startIndex + 1);
            // Greater than zero, so an empty "[]" segment (']' at position 0) is skipped, as is a
            // '[' with no later ']'.
            if (templateContent.indexOf(']') > 0) {
                String sx = templateContent.substring(0, templateContent.indexOf(']'));
                StringBuilder temp = new StringBuilder();
                // One block per value map. Example: segment "{n}" with maps n=A and n=B gives
                // "<p>A</p><p>B". The last closing tag is left off so the template's own closing
                // tag after ']' closes the final block.
                for (int i = 0; i < params.size(); i++) {
                    Map<String, String> paramMap = params.get(i);
                    String wayTemp = sx;
                    for (Map.Entry<String, String> param : paramMap.entrySet()) {
                        String paramKey = param.getKey();
                        String paramValue = param.getValue();
                        wayTemp = wayTemp.replace("{" + paramKey + "}", StringUtils.isBlank(paramValue) ? "" : paramValue);
                    }
                    if (HRStringUtils.isEmpty(textIndent)) {
                        temp.append("<").append(prefix).append(">");
                    } else {
                        temp.append("<").append(prefix).append(" style= \"").append(textIndent).append(t).append("\">");
                    }
                    temp.append(wayTemp);
                    if (i != params.size() - 1) {
                        temp.append(suffix);
                    }
                }
                templateValueList.put(sx, temp.toString());
            }
        }

        return templateValueList;
    }

    /**
     * Returns the position of the first ';' from fromIndex to toIndex inclusive, or -1 when
     * fromIndex is -1 or no ';' lies in that range. Each call logs the whole string at info level.
     */
    private int getTextIndent(String str, int fromIndex, int toIndex) {
        log.info("getTextIndent str:{}，fromIndex:{},toIndex{}", str, fromIndex, toIndex);
        int num = -1;
        if (fromIndex == -1) {
            return num;
        }
        for (int i = fromIndex; i <= toIndex; i++) {
            if (str.startsWith(";", i)) {
                return i;
            }
        }
        return num;
    }


    /**
     * Walks backward from fromIndex inclusive, giving the same result as String.lastIndexOf(sub,
     * fromIndex); -1 means sub does not start at or before fromIndex.
     */
    private int lastIndexOf(String str, String sub, int fromIndex) {
        for (int i = fromIndex; i >= 0; i--) {
            if (str.startsWith(sub, i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 标记为发送确认
     *
     * @param adjConfirms 员工确认ID
     */
    public void markAsSendConfirm(DynamicObject[] adjConfirms, Map<Long, Date> personExpiryDateMap, boolean isFromRepeatSend) {
        // Sets the send status to HAS_SENT; the expiry dates and the repeat-send flag are passed
        // through to the person service.
        adjConfirmPersonService.updateSendStatus(adjConfirms, AdjConfirmSendStatus.HAS_SENT, personExpiryDateMap, isFromRepeatSend);
    }

    /**
     * 更新附件
     *
     * @param attachments 员工确认ID与附件对应的Map
     */
    public void updateAdjConfirmAttachment(Map<Long, List<Map<String, Object>>> attachments) {
        // The caller's lists are extended in place, with stored attachments appended after the new
        // ones, so the saved lists hold both.
        Map<Long, List<Map<String, Object>>> oldAttachment = adjConfirmPersonService.queryAttachmentFile(Lists.newArrayList(attachments.keySet()));
        for (Map.Entry<Long, List<Map<String, Object>>> entry : attachments.entrySet()) {
            entry.getValue().addAll(oldAttachment.get(entry.getKey()));
        }
        adjConfirmPersonService.updateAdjConfirmAttachment(attachments);
    }

    /**
     * 标记为线下确认
     *
     * @param adjConfirmPersonIds 员工确认ID
     */
    public void markAsOffLineConfirm(List<Long> adjConfirmPersonIds) {
        // Offline confirmation sets three statuses at once: feedback confirmed, confirm type
        // offline, and send status sent offline.
        adjConfirmPersonService.updateFeedbackStatus(adjConfirmPersonIds, AdjConfirmFeedbackStatus.CONFIRMED,
                AdjConfirmConfirmType.OFF_LINE, AdjConfirmSendStatus.HAS_SENT_OFF_LINE);
    }

    /**
     * 验证确认函密码
     *
     * @param newPassword      用户输入的新密码
     * @param hrPersonId       人员ID
     * @param adjConfirmPersonId 员工确认ID（等同于-调薪确认信人员ID）
     * @return true--验证成功，false--验证失败
     */
    public boolean verifyPassword(String newPassword, long hrPersonId, long adjConfirmPersonId) {
        // 从数据库里，判断用户登陆的密码是否正确
        String passwordByDb = adjConfirmQueryAccountService.queryAccountPassword(hrPersonId);
        // A login record is written only on success; a wrong password returns false and writes
        // nothing.
        if (checkPassWord(passwordByDb, newPassword)) {
            adjConfirmQueryAccountService.insertLoginRecord(hrPersonId);
            return true;
        }
        return false;
    }

    /**
     * 判断密码旧密码与现在输入的密码是否一直
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @return 结果
     */
    public static boolean checkPassWord(String oldPassword, String newPassword) {
        // The stored value comes first and the plain input second; with this order, authenticate
        // checks the input against the stored password.
        return PasswordEncryptUtil.authenticate(oldPassword, newPassword);
    }

    /**
     * 查询员工账户密码信息
     *
     * @param hrPersonIds 人员ID
     * @return 调薪确认详细信息
     */
    public Map<Long, DynamicObject> queryAdjConfirmAccount(List<Long> hrPersonIds) {
        return adjConfirmQueryAccountService.queryAdjConfirmAccount(hrPersonIds);
    }

    /**
     * 重置员工账户密码
     *
     * @param newPassword      用户输入的新密码
     * @param hrPersonId       人员ID
     * @param adjConfirmPersonId 员工确认ID（等同于-调薪确认信人员ID）
     * @return 校验结果
     */
    public ValidateResult resetPassword(String newPassword, long hrPersonId, long adjConfirmPersonId) {
        ValidateResult validateResult;
        String passwordByDb = adjConfirmQueryAccountService.queryAccountPassword(hrPersonId);
        // If the new password matches the stored one, the reset is refused with an Error result
        // and nothing is written.
        boolean exists = checkPassWord(passwordByDb, newPassword);
        if (exists) {
            validateResult = new ValidateResult(ErrorLevel.Error);
            validateResult.addErrorMsg(ResManager.loadKDString("新密码不能与旧密码相同。",
                    "AdjApprovalDomainService_1",
                    "swc-hcdm-business", new Object[0]));
            return validateResult;
        }
        // Salted encryption is done before either branch, so only the encrypted form is ever set
        // on the account.
        newPassword = PasswordEncryptUtil.getEncryptePasswordWithSalt(newPassword);
        DynamicObject adjConfirmAccount = adjConfirmQueryAccountService.getServiceHelper().queryOne("id,password,lastupdatetime",
                new QFilter[]{new QFilter("personid", "=", hrPersonId)});
        // With no account for this person, a new one is saved without lastupdatetime; only an
        // existing account gets the timestamp.
        if (adjConfirmAccount == null) {
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType("hcdm_adjconfirmaccount");
            adjConfirmAccount = new DynamicObject(entityType);
            adjConfirmAccount.set("personid", hrPersonId);
            adjConfirmAccount.set("password", newPassword);
            adjConfirmQueryAccountService.saveAdjConfirmAccount(adjConfirmAccount);
            return new ValidateResult(ErrorLevel.Info);
        }
        adjConfirmAccount.set("lastupdatetime", new Date());
        adjConfirmAccount.set("password", newPassword);
        adjConfirmQueryAccountService.getServiceHelper().updateOne(adjConfirmAccount);
        return new ValidateResult(ErrorLevel.Info);
    }

    /**
     * 保存员工账户密码信息
     *
     * @param password         用户输入的新密码
     * @param hrPersonId       人员ID
     * @param adjConfirmPersonId 员工确认ID（等同于-调薪确认信人员ID）
     * @return 保存结果
     */
    public String saveAdjConfirmAccount(String password, long hrPersonId, long adjConfirmPersonId) {
        // Always builds a new account record and does not look up an existing one for the person;
        // the salted encrypted password is what gets stored.
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("hcdm_adjconfirmaccount");
        String encryptePassword = PasswordEncryptUtil.getEncryptePasswordWithSalt(password);
        DynamicObject adjConfirmAccount = new DynamicObject(entityType);
        adjConfirmAccount.set("personid", hrPersonId);
        adjConfirmAccount.set("password", encryptePassword);
        return adjConfirmQueryAccountService.saveAdjConfirmAccount(adjConfirmAccount);
    }


    /**
     * 标记为在线已确认
     *
     * @param adjConfirmPersonId 员工确认ID
     */
    public void onLineConfirmAgree(long adjConfirmPersonId) {
        adjConfirmPersonService.userConfirm(adjConfirmPersonId);
    }

    /**
     * 标记为在线拒绝
     *
     * @param adjConfirmPersonId 员工确认ID
     */
    public void onLineConfirmRefuse(long adjConfirmPersonId) {
        adjConfirmPersonService.userConfirmRefuse(adjConfirmPersonId);
    }

    /**
     * queryAdjFileByConfirmPerson
     *
     * @param adjConfirmPersonIds 员工确认ID
     * @return 员工确认ID与调薪事项档案记录ID的Map
     */
    public Map<Long, Long> queryAdjFileByConfirmPerson(List<Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryAdjFileId(adjConfirmPersonIds);
    }

    /**
     * 查询员工确认反馈状态
     *
     * @param adjConfirmPersonIds 员工确认ID
     * @return 员工确认ID与反馈状态的Map
     */
    public Map<Long, AdjConfirmFeedbackStatus> queryAdjConfirmFeedbackStatus(List<Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryFeedbackStatus(adjConfirmPersonIds);
    }

    /**
     * 查询员工确认模板
     *
     * @param adjConfirmPersonIds 员工确认ID
     * @return 员工确认ID与员工确认模板的Map
     */
    public Map<Long, DynamicObject> queryAdjConfirmTemplate(List<Long> adjConfirmPersonIds) {
        if (CollectionUtils.isEmpty(adjConfirmPersonIds)) {
            return Maps.newHashMap();
        }
        // Only id and confirmtpl are read. Ids that match no record get no entry, and a record
        // without a template maps to null, which content generation treats as "".
        DynamicObject[] confirmDatas = queryConfirmPerson("id,confirmtpl", adjConfirmPersonIds);
        Map<Long, DynamicObject> adjConfirmTemplates = Maps.newHashMapWithExpectedSize(adjConfirmPersonIds.size());
        for (DynamicObject confirmData : confirmDatas) {
            adjConfirmTemplates.put(confirmData.getLong("id"), confirmData.getDynamicObject("confirmtpl"));
        }
        return adjConfirmTemplates;
    }


    /**
     * 创建调薪确认变量参数Map
     *
     * @return 调薪确认变量参数Map
     */
    public Map<String, LinkedHashMap<String, String>> getVarParamMap() {
        return adjConfirmTemplateService.createVarParamMap();
    }

    /**
     * 批量新增调薪确认事项
     *
     * @param adjConfirmPersonObjs 要批量新增的调薪确认事项
     */
    public void insertAdjConfirmPerson(DynamicObject[] adjConfirmPersonObjs) {
        adjConfirmPersonService.insertAdjConfirmPerson(adjConfirmPersonObjs);
    }

    /**
     * 查询HRPersonId
     *
     * @param adjConfirmPersonIds 调薪事项ID
     * @return map
     */
    public Map<Long, Long> queryHrPersonId(List<Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryHrPersonId(adjConfirmPersonIds);
    }

    /**
     * 根据人员确认ID查询人员确认信息
     *
     * @param adjConfirmPersonIds 人员确认ID集合
     * @return 人员确认信息
     */
    public DynamicObject[] queryConfirmPerson(List<Long> adjConfirmPersonIds) {
        // Null select properties are passed through, leaving the field choice to the person
        // service.
        return adjConfirmPersonService.queryPersonById(null, adjConfirmPersonIds);
    }

    /**
     * 根据人员确认ID查询人员确认信息
     *
     * @param selectProperties    查询字段
     * @param adjConfirmPersonIds 人员确认ID集合
     * @return 人员确认信息
     */
    public DynamicObject[] queryConfirmPerson(String selectProperties, List<Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryPersonById(selectProperties, adjConfirmPersonIds);
    }

    /**
     * 查询人员确认记录
     *
     * @param selectProperties 查询字段
     * @param filters          过滤器
     * @return 结果集
     */
    public DynamicObject[] queryConfirmPerson(String selectProperties, QFilter[] filters) {
        // Passes an empty string as the last argument of the person service's query.
        return adjConfirmPersonService.queryConfirmPerson(selectProperties, filters, "");
    }

    /**
     * 根据调薪单ID查询调薪单实体
     *
     * @param selectProperties 查询属性
     * @param adjBillIds       调薪单ID
     * @return 调薪单实体map
     */
    public Map<Long, DynamicObject> queryAdjBillObjs(String selectProperties, List<Long> adjBillIds) {
        // Returns an immutable empty map here, unlike the mutable maps returned by the content
        // methods.
        if (CollectionUtils.isEmpty(adjBillIds)) {
            return Collections.emptyMap();
        }
        DynamicObject[] result;
        // Without select properties, full objects are loaded; otherwise only the listed fields are
        // queried.
        if (StringUtils.isEmpty(selectProperties)) {
            result = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", adjBillIds)});
        } else {
            result = serviceHelper.query(selectProperties, new QFilter[]{new QFilter("id", "in", adjBillIds)});
        }
        // Keys are read from "id", so callers that pass select properties rely on the query
        // returning id.
        return Arrays.stream(result).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));
    }

    /**
     * Saves one adjustment bill through the helper bound to the bill entity.
     */
    public void saveAdjApprBill(DynamicObject data) {
        serviceHelper.saveOne(data);
    }

    /**
     * 批量保存调薪单信息
     *
     * @param data DynamicObject[]
     */
    public void saveAdjApprBills(DynamicObject[] data) {
        // Saves all given bills in one call through the same helper.
        serviceHelper.save(data);
    }
}

/*
 * Exposes the adjustment-confirmation operations of IAdjConfirmSpiService by passing every call,
 * unchanged, to the static method of the same name on AdjConfirmApiHelper and returning its result
 * as is. The class holds no fields, so calls share no state here and may come in any order. Any
 * ordering rule, such as sending before resending, belongs to the helper. Almost every operation
 * is keyed by a list of adjConfirmPersonIds.
 */
package kd.swc.hcdm.business.application.sdkservice;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.sdk.swc.hcdm.business.internal.spi.IAdjConfirmSpiService;
import kd.swc.hcdm.business.application.helper.AdjConfirmApiHelper;

public class AdjConfirmSpiServiceImpl implements IAdjConfirmSpiService {

    /**
     * Returns a map keyed by Long, with a list of string maps under each key, filled entirely by
     * the helper from the given ids and adjVarCfgNumbers.
     */
    public Map<Long, List<Map<String, String>>> onGetVarValue(List<Long> adjConfirmPersonIds, Set<String> adjVarCfgNumbers) {
        return AdjConfirmApiHelper.onGetVarValue(adjConfirmPersonIds, adjVarCfgNumbers);
    }

    public Map<Long, List<Map<String, Object>>> getConfirmPersonAttachment(List<Long> adjConfirmPersonIds) {
        return AdjConfirmApiHelper.getConfirmPersonAttachment(adjConfirmPersonIds);
    }

    /**
     * Unlike getConfirmPersonAttachment, which returns attachment maps per key, this returns a
     * single String for the whole id list.
     */
    public String getConfirmPersonAttachmentToZip(List<Long> adjConfirmPersonIds) {
        return AdjConfirmApiHelper.getConfirmPersonAttachmentToZip(adjConfirmPersonIds);
    }

    public boolean printAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
        return AdjConfirmApiHelper.printAdjConfirmPDF(adjConfirmPersonIds);
    }

    public List<String> downloadAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
        return AdjConfirmApiHelper.downloadAdjConfirmPDF(adjConfirmPersonIds);
    }

    public List<String> previewAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
        return AdjConfirmApiHelper.previewAdjConfirmPDF(adjConfirmPersonIds);
    }

    /**
     * repeatSendConfirm and sendConfirm have the same signature and result shape, a map from
     * Object keys to strings. Nothing here checks whether an earlier send happened, so the caller
     * chooses which of the two to call.
     */
    public Map<Object, String> repeatSendConfirm(List<Long> adjConfirmPersonIds) {
        return AdjConfirmApiHelper.repeatSendConfirm(adjConfirmPersonIds);
    }

    public Map<Object, String> sendConfirm(List<Long> adjConfirmPersonIds) {
        return AdjConfirmApiHelper.sendConfirm(adjConfirmPersonIds);
    }

    public List<Long> submitOfflineConfirm(List<Long> adjConfirmPersonIds, List<Map<String, Object>> attachments) {
        return AdjConfirmApiHelper.submitOfflineConfirm(adjConfirmPersonIds, attachments);
    }

    public Map<Long, Map<String, Object>> queryAdjConfirmPreviewParam(List<Long> adjConfirmPersonIds, Map<String, Object> parameterMap) {
        return AdjConfirmApiHelper.queryAdjConfirmPreviewParam(adjConfirmPersonIds, parameterMap);
    }

    @Override
    public Map<String, Object> addNewAdjConfirmPerson(Map<String, Object> param) {
        return AdjConfirmApiHelper.addNewAdjConfirmPerson(param);
    }

    public Map<String, Object> updateAdjConfirmPerson(Map<String, Object> param) {
        return AdjConfirmApiHelper.updateAdjConfirmPerson(param);
    }
}

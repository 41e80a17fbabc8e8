/*
 * Turns approved salary-adjustment bills into per-person confirmation records and drives their
 * lifecycle. That lifecycle covers regenerating confirmation text from templates, building
 * previews, PDFs and zipped attachment downloads, and recording offline or online confirm and
 * refuse results. It also sends notification and verification-code messages and checks login
 * passwords, phones and link expiry. Almost every read and write is delegated to the injected
 * approval, file and template domain services, which start null and must be set through the
 * setters first. Confirmation records travel as DynamicObject arrays that are queried, changed in
 * memory and written back through insertAdjConfirmPerson. Recording a result always runs in the
 * same order: change the status, raise the bill's confirm counter under a distributed lock, then
 * queue sync records for entries whose transfer condition contains the result code.
 */
package kd.swc.hcdm.business.domain.adjapplication.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;
import kd.bos.workflow.engine.msg.MessageTemplateCalculate;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRStreamUtils;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.business.internal.spi.IAdjConfirmSpiService;
import kd.sdk.swc.hcdm.common.Pair;
import kd.swc.hcdm.business.application.sdkservice.AdjConfirmSpiServiceImpl;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice.AdjConfirmTemplateService;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums.AdjConfirmConfirmType;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums.AdjConfirmPasswordType;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.enums.AdjConfirmSendStatus;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.service.AdjApprovalDomainService;
import kd.swc.hcdm.business.domain.adjapplication.domain.adjfile.service.AdjFileDomainService;
import kd.swc.hcdm.business.domain.adjapplication.interfaces.dto.VerifyCodeDto;
import kd.swc.hcdm.business.domain.adjapprbill.adjconfirm.LoginVerifyCodeHelper;
import kd.swc.hcdm.business.domain.apprbillsyncrecord.ApplyBillSyncRecordServiceHelper;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.url.SWCURLHelper;
import kd.swc.hsbp.common.util.SWCInteDateTimeUtil;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 定调薪确认application service
 */
@HrDomainEntity
public class AdjApprovalApplicationService {

	private static final Log logger = LogFactory.getLog(AdjApprovalApplicationService.class);

	private static final int SAVESCALE = 2;
	public static final Pattern HTML_PATTERN = Pattern.compile("<([^>]*)>");
	/**
	 * Maximum number of confirmation rows placed in one payload map by
	 * createAdjConfirmEmployeeObj, so each call to the confirmation SPI carries at most this many
	 * rows.
	 */
	public static final int CONFRIM_SAVE_BATCH_SIZE = 1000;

	/**
	 * Used for every query and save of confirmation records and bills, and for PDF generation and
	 * password checks, so nearly every public method fails while it is unset.
	 */
	private AdjApprovalDomainService adjApprovalDomainService;
	private AdjFileApplicationService adjFileApplicationService;
	/**
	 * Supplies file business info, HR contact info (phone, email), job relations and the HR person
	 * to system user mapping used by previews, messaging and phone checks.
	 */
	private AdjFileDomainService adjFileDomainService;
	/**
	 * Read only by the three-argument updateAdjConfirmDataByTpl, which loads a single template by
	 * id through it.
	 */
	private AdjConfirmTemplateService adjConfirmTemplateService;

	/**
	 * Fallback for getSmsSendNumLimit when the system parameter is absent.
	 */
	private static final int SMS_SEND_TIMES_LIMIT = 10;

	public static final String PRINT_SETTING_CLOSE = "print_setting_close";

	public AdjFileApplicationService getAdjFileApplicationService() {
		return adjFileApplicationService;
	}

	public void setAdjFileApplicationService(AdjFileApplicationService adjFileApplicationService) {
		this.adjFileApplicationService = adjFileApplicationService;
	}

	public AdjApprovalDomainService getAdjApprovalDomainService() {
		return adjApprovalDomainService;
	}

	public void setAdjApprovalDomainService(AdjApprovalDomainService adjApprovalDomainService) {
		this.adjApprovalDomainService = adjApprovalDomainService;
	}

	public AdjFileDomainService getAdjFileDomainService() {
		return adjFileDomainService;
	}

	public void setAdjFileDomainService(AdjFileDomainService adjFileDomainService) {
		this.adjFileDomainService = adjFileDomainService;
	}

	public AdjConfirmTemplateService getAdjConfirmTemplateService() {
		return adjConfirmTemplateService;
	}

	public void setAdjConfirmTemplateService(AdjConfirmTemplateService adjConfirmTemplateService) {
		this.adjConfirmTemplateService = adjConfirmTemplateService;
	}

	/**
	 * 保存定调薪审批单据
	 */
	public void saveAdjBillData(DynamicObject data) {
		adjApprovalDomainService.saveAdjApprBill(data);
	}

	/**
	 * 保存定调薪确认数据
	 */
	public void saveAdjConfirmData(DynamicObject[] data) {
		adjApprovalDomainService.insertAdjConfirmPerson(data);
	}

	/**
	 * 根据定调薪审批单据创建定调薪确认人员数据
	 */
	public void createAdjConfirmPerson(DynamicObject[] billEntities) {
		// Each bill is handled on its own, but the first failing payload throws out of the whole
		// loop, so later payloads and bills are not submitted and payloads sent earlier are not
		// revisited here.
		for (DynamicObject adjApprovalBill : billEntities) {
			List<Map<String, Object>> adjConfirmEmployeeObj = createAdjConfirmEmployeeObj(adjApprovalBill);
			logger.debug("createAdjConfirmPerson adjConfirmEmployeeObj.size = {}", adjConfirmEmployeeObj.size());

			// Empty when the bill has no entries or none of its entries has confirmation enabled
			// on its scheme.
			if (CollectionUtils.isEmpty(adjConfirmEmployeeObj)) {
				continue;
			}
			// 调用服务接口-新增定调薪确认人员
			for (Map<String, Object> stringObjectMap : adjConfirmEmployeeObj) {
				if(adjConfirmEmployeeObj.isEmpty()) {
					continue;
				}
				// Each payload map holds up to CONFRIM_SAVE_BATCH_SIZE rows under the "data" key
				// plus the skip-check flag, and is submitted as one call.
				IAdjConfirmSpiService adjConfirmService = new AdjConfirmSpiServiceImpl();
				Map<String, Object> result = adjConfirmService.addNewAdjConfirmPerson(stringObjectMap);
				// A result without a "success" key counts as failure, and its "message" value
				// becomes the exception text.
				Boolean success = MapUtils.getBoolean(result, "success", Boolean.FALSE);
				if (!success) {
					logger.debug("createAdjConfirmPerson success = {}", success);
					throw new KDBizException(MapUtils.getString(result, "message"));
				}

			}

		}
	}

	public void updateAdjConfirmData(Long billId, DynamicObject tpl) {
		// Only records of this bill that are still unconfirmed are rebound, so records already
		// confirmed or refused keep the template and text they were answered with.
		QFilter filter = new QFilter("bizbillid", QCP.equals, billId);
		filter.and(QFilter.of("confirmstatus = ?", AdjConfirmFeedbackStatus.NOT_CONFIRM.getCode()));
		DynamicObject[] confirmDataArray = adjApprovalDomainService.queryConfirmPerson("content,confirmtpl,msgtpl,buttonselect",
				filter.toArray());

		for (DynamicObject confirmData : confirmDataArray) {
			confirmData.set("confirmtpl", tpl);
			confirmData.set("msgtpl", tpl.getDynamicObject("msgtemplate"));
			confirmData.set("buttonselect", tpl.getString("buttonselect"));
			// Blanking content makes queryAdjConfirmNotify and queryAdjConfirmPreviewParam
			// regenerate the text from the new template the next time the record is read, because
			// both only generate when content is empty.
			confirmData.set("content", "");
		}

		// insertAdjConfirmPerson serves as the general save here: the queried records already
		// exist and are written back with their changed fields.
		adjApprovalDomainService.insertAdjConfirmPerson(confirmDataArray);
	}

	/**
	 * 根据定调薪确认模板更新定调薪确认单
	 *
	 * @param confirmDataArray : 定调薪确认单数据
	 * @param tplId : 模板id
	 * @param isUpdateContent : 是否同时更新content
	 */
	public void updateAdjConfirmDataByTpl(DynamicObject[] confirmDataArray, Long tplId, Boolean isUpdateContent) {
		// Only records whose sendstatus differs from NOT_SENT get their text regenerated; every
		// record in the array is still rebound to the new template below.
		List<Long> adjConfirmPersonNeedUpdateIds = new ArrayList<>(confirmDataArray.length);
		for (DynamicObject data : confirmDataArray) {
			if (!(AdjConfirmSendStatus.NOT_SENT.getCode().equals(data.getString("sendstatus")))) {
				// 排除未发送状态的数据
				adjConfirmPersonNeedUpdateIds.add(data.getLong("id"));
			}
		}
		Set<Long> tplIdSet = new HashSet<>(16);
		tplIdSet.add(tplId);
		// The template is looked up through the template service by id and then applied to all
		// records, so every record ends with the same confirm template, message template and
		// button selection.
		Map<Long, DynamicObject> confirmTemplateMap = adjConfirmTemplateService.queryAdjConfirmTemplate(tplIdSet);
		DynamicObject tpl = confirmTemplateMap.get(tplId);

		// Left empty when isUpdateContent is false, so the lookup below yields null for every
		// record and no content is touched.
		Map<Long, Map<String, Object>> mapList = new HashMap<>(16);
		if (isUpdateContent) {
			Map<Long, DynamicObject> confirmIdTemplateMap = new HashMap<>(16);
			for (Long id : adjConfirmPersonNeedUpdateIds) {
				// Every selected id maps to the new template, so the text is generated against it
				// rather than against the template currently stored on the record.
				confirmIdTemplateMap.put(id, tpl);
			}
			mapList = this.queryAdjConfirm(adjConfirmPersonNeedUpdateIds, confirmIdTemplateMap);
		}

		for (DynamicObject confirmData : confirmDataArray) {
			Map<String, Object> map = mapList.get(confirmData.getLong("id"));
			// Not-sent records were never added to the id list and have no map entry, so they keep
			// whatever content they had.
			if (isUpdateContent && map != null) {
				confirmData.set("content", map.get("htmlText"));
			}
			confirmData.set("confirmtpl", tpl);
			confirmData.set("msgtpl", tpl.getDynamicObject("msgtemplate"));
			confirmData.set("buttonselect", tpl.getString("buttonselect"));
		}

		adjApprovalDomainService.insertAdjConfirmPerson(confirmDataArray);
	}

	/**
	 * 按各确认单自身的确认模板重新生成确认文本
	 *
	 * @param confirmDataArray : 定调薪确认单数据
	 */
	public void updateAdjConfirmDataByTpl(DynamicObject[] confirmDataArray) {
		// Unlike the overload above, each record keeps its own stored confirmtpl, and all records
		// are regenerated regardless of send status.
		List<Long> adjConfirmPersonNeedUpdateIds = new ArrayList<>(confirmDataArray.length);
		Map<Long, DynamicObject> confirmTemplateMap = new HashMap<>(16);
		for (DynamicObject data : confirmDataArray) {
			adjConfirmPersonNeedUpdateIds.add(data.getLong("id"));
			confirmTemplateMap.put(data.getLong("id"), data.getDynamicObject("confirmtpl"));
		}
		// An empty input array returns before any generation or save.
		if (adjConfirmPersonNeedUpdateIds.isEmpty()) {
			return;
		}

		Map<Long, Map<String, Object>> mapList = this.queryAdjConfirm(adjConfirmPersonNeedUpdateIds, confirmTemplateMap);
		for (DynamicObject confirmData : confirmDataArray) {
			Map<String, Object> map = mapList.get(confirmData.getLong("id"));
			// Records for which generation returned nothing keep their previous content.
			if (map != null) {
				confirmData.set("content", map.get("htmlText"));
			}
		}

		adjApprovalDomainService.insertAdjConfirmPerson(confirmDataArray);
	}

	private List<Map<String, Object>> createAdjConfirmEmployeeObj(DynamicObject adjApprovalBill) {
		DynamicObjectCollection applyBillEnt = adjApprovalBill.getDynamicObjectCollection("applybillent");
		if (CollectionUtils.isEmpty(applyBillEnt)) {
			return Collections.emptyList();
		}
		// Each element of the returned list is one payload map, not one person; see the partition
		// step at the end.
		List<Map<String, Object>> detailList = new ArrayList<>(applyBillEnt.size());
		// 同一定调薪档案只保留开始日期最新的分录
		Map<Long, DynamicObject> adjFileMap = new LinkedHashMap<>(16);
		for (DynamicObject applyBillEntry : applyBillEnt) {
			// 排除员工调薪信息不需要做员工确认的数据
			if (!(applyBillEntry.getBoolean("entsalaryadjscm.enableconfirm"))) {
				continue;
			}

			Long fileId = applyBillEntry.getLong("adjfile.id");
			DynamicObject applyBill = adjFileMap.get(fileId);
			if (null == applyBill) {
				adjFileMap.put(fileId, applyBillEntry);
			} else {
				Date startDate = applyBill.getDate("startdate");
				if (applyBillEntry.getDate("startdate").after(startDate)) {
					adjFileMap.put(fileId, applyBillEntry);
				}
			}
		}
		// Bill-level values are read once and copied into every record: bill number, id and
		// effective date (stored as bsed). The loop below likewise takes the confirm template,
		// message template, button selection and password type from the bill header, so all
		// persons of one bill share them.
		String billNo = adjApprovalBill.getString("billno");
		Long id = adjApprovalBill.getLong("id");
		Date effectiveDate = adjApprovalBill.getDate("effectivedate");
		// Creator, modifier and both timestamps are the same current user and instant for every
		// record created from this bill.
		Long userId = RequestContext.get().getCurrUserId();
		Date date = new Date();

		adjFileMap.forEach((adjFileId, applyBillEntry) -> {
			Map<String, Object> mapObj = new HashMap<>(adjFileMap.size());
			mapObj.put("bizbillno", billNo);
			// _uniquecode is filled with the adjustment file id, the same value stored under
			// adjfile, so at most one record per file results from this bill after the
			// deduplication above.
			mapObj.put("_uniquecode", applyBillEntry.getLong("adjfile.id"));
			// 业务单据实体
			mapObj.put("bizbillentity", "hcdm_applybill");
			// 单据id
			mapObj.put("bizbillid", id);
			// 定调薪档案
			mapObj.put("adjfile", applyBillEntry.getLong("adjfile.id"));
			// 行政组织
			mapObj.put("adminorg", applyBillEntry.getLong("adminorg.id"));
			// 管理行政组织
			mapObj.put("manageadminorg", applyBillEntry.getLong("manageadminorg.id"));
			// 人员组别
			mapObj.put("empgroup", applyBillEntry.getLong("empgroup.id"));
			// 经营单位
			mapObj.put("org", applyBillEntry.getLong("hcdmorg.id"));
			// 国家地区
			mapObj.put("country", applyBillEntry.getLong("country.id"));
			// 任职岗位
			mapObj.put("position", applyBillEntry.getLong("position.id"));
			// 岗位
			mapObj.put("job", applyBillEntry.getLong("job.id"));
			// 员工
			mapObj.put("employee", applyBillEntry.getLong("employee.id"));
			// 职务层级
			mapObj.put("joblevel", applyBillEntry.getLong("joblevel.id"));
			// 职等
			mapObj.put("jobgrade", applyBillEntry.getLong("jobgrade.id"));
			// 定调薪确认人员确认模板
			mapObj.put("confirmtpl", adjApprovalBill.getLong("decadjconfirmtpl.id"));
			// 定调薪确认人员消息模板
			mapObj.put("msgtpl", adjApprovalBill.getLong("msgtpl.id"));
			// 生效日期
			mapObj.put("bsed", effectiveDate);
			// 调薪原因
			mapObj.put("salaryadjrsn", applyBillEntry.getLong("entsalaryadjrsn.id"));
			// 定调薪数据状态：未确认
			mapObj.put("confirmstatus", AdjConfirmFeedbackStatus.NOT_CONFIRM.getCode());
			// 确认类型: 在线
			mapObj.put("confirmtype", AdjConfirmConfirmType.ON_LINE.getCode());
			// 发送状态：未发送
			mapObj.put("sendstatus", AdjConfirmSendStatus.NOT_SENT.getCode());
			// 按钮选择
			mapObj.put("buttonselect", adjApprovalBill.getString("buttonselect"));
			// 密码类型
			mapObj.put("passwordtype", adjApprovalBill.getString("salaryadjscm.passwordtype"));
			// -- 保存默认字段
			mapObj.put("status", "C");
			mapObj.put("enable", "1");
			mapObj.put("creator", userId);
			mapObj.put("modifier", userId);
			mapObj.put("createtime", date);
			mapObj.put("modifytime", date);

			// 根据调薪方案的数据同步条件设置同步条件和同步状态
			DynamicObject salaryAdjScm = applyBillEntry.getDynamicObject("entsalaryadjscm");
			// datasyncondition "1" sets both transcondition and synstatus to "3"; "2" sets
			// synstatus "0" and copies the scheme's own transcondition. Any other value leaves
			// both keys out of the row. syncAdjApprovalDetailToAdjFile later tests whether
			// transcondition contains the feedback status code.
			String dataSynCondition = salaryAdjScm.getString("datasyncondition");
			if (SWCStringUtils.equals(dataSynCondition, "1")) {
				mapObj.put("transcondition", "3");
				// 同步标识
				mapObj.put("synstatus", "3");
			} else if (SWCStringUtils.equals(dataSynCondition, "2")) {
				mapObj.put("synstatus", "0");

				String transCondition = salaryAdjScm.getString("transcondition");
				mapObj.put("transcondition", transCondition);
			}

			detailList.add(mapObj);
		});
		// Rows are cut into consecutive sublists of at most 1000. For example, 2,500 eligible
		// files give three payloads of 1000, 1000 and 500 rows, each wrapped with "data" and
		// swcSkipSaveCheck set to "true".
		List<List<Map<String, Object>>> partition = Lists.partition(detailList, CONFRIM_SAVE_BATCH_SIZE);
		return partition.stream().map(item -> {
			Map<String, Object> tempParam = new HashMap<>(16);
			tempParam.put("data", item);
			tempParam.put("swcSkipSaveCheck","true");
			return tempParam;
		}).collect(Collectors.toList());
	}

	public Map<String, Integer> getEmployeeConfirmStatusNumber(Long billId) {
		return adjApprovalDomainService.getEmployeeConfirmStatusNumber(billId);
	}

	/**
	 * 查询指定定调薪确认人员信息
	 */
	public Map<Long, DynamicObject> queryConfirmPerson(List<Long> adjConfirmPersonIds) {
		DynamicObject[] result = adjApprovalDomainService.queryConfirmPerson(adjConfirmPersonIds);
		// Keyed by record id; Collectors.toMap throws IllegalStateException if two rows share an
		// id, and requested ids that were not found simply have no key.
		return Arrays.stream(result).collect(Collectors.toMap(key -> key.getLong("id"), Function.identity()));
	}

	public DynamicObject[] queryConfirmPersonByFilters(String selectProperties, QFilter[] filters) {
		return adjApprovalDomainService.queryConfirmPerson(selectProperties, filters);
	}

	public List<Long> queryConfirmPersonIds(Long tplId) {
		// Selects only the ids of records bound to the template that are still unconfirmed; a null
		// query result yields an empty list.
		QFilter filter = new QFilter("confirmtpl", QCP.equals, tplId);
		filter.and(new QFilter("confirmstatus", QCP.equals, AdjConfirmFeedbackStatus.NOT_CONFIRM.getCode()));
		DynamicObject[] result = adjApprovalDomainService.queryConfirmPerson("id", filter.toArray());
		List<Long> idList = new ArrayList<>(10);
		if (result != null) {
			for (DynamicObject data : result) {
				idList.add(data.getLong("id"));
			}
		}
		return idList;
	}

	/**
	 * 查询定调薪确认人员定调整体确认批量下载的压缩包地址
	 *
	 * @param adjConfirmPersonIds:定调薪确认人员id
	 * @param toZip:是否获取压缩包，如果为true，那么只会返回压缩包地址，且只会传一个人的确认单id
	 * @return Map<Long, List<Map<String, Object>>> key是adjConfirmPersonId，后台因兼容原因， 后台需要返回一个数组，但只有一个值
	 */
	public Map<Long, List<Map<String, Object>>> getConfirmPersonAttachment(List<Long> adjConfirmPersonIds,
			boolean toZip) {
		// With toZip false the domain service's attachment map is returned as is. With toZip true
		// the files of all given ids are merged into one zip, and the result is keyed by the first
		// id only.
		if (CollectionUtils.isEmpty(adjConfirmPersonIds)) {
			return Collections.emptyMap();
		}
		// 获取需要压缩的附件
		Map<Long, List<Map<String, Object>>> adjConfirmAttachment = adjApprovalDomainService.
				getAdjConfirmAttachment(adjConfirmPersonIds);
		if (!toZip) {
			return adjConfirmAttachment;
		}
		// 以经营单位+定调薪确认+当前日期为命名生成压缩包
		DynamicObject[] confirm = adjApprovalDomainService.queryConfirmPerson("bizbillid",
				Collections.singletonList(adjConfirmPersonIds.get(0)));
		// The zip name comes from the bill of the first id; billId falls back to 0 when that
		// record is not found exactly once.
		Long billId = (confirm.length == 1) ? confirm[0].getLong("bizbillid") : 0;
		Map<Long, DynamicObject> billObjMap = adjApprovalDomainService.queryAdjBillObjs("org",
				Collections.singletonList(billId));
		DynamicObject billObj = billObjMap.get(billId);

		FileService service = FileServiceFactory.getAttachmentFileService();

		HashMap<String, Integer> fileNumMap = Maps.newHashMapWithExpectedSize(16);
		List<Pair<String, byte[]>> subFileList = Lists.newArrayListWithExpectedSize(10);
		for (List<Map<String, Object>> maps : adjConfirmAttachment.values()) {
			for (Map<String, Object> file : maps) {
				String path = (String) file.get("url");
				// The storage path is everything after the last "path=" in the attachment url; for
				// example ".../download.do?path=x/y.pdf" gives "x/y.pdf".
				path = path.substring(path.lastIndexOf("path=") + 5);
				String name = (String) file.get("name");
				String type = (String) file.get("type");
				// 存在附件重名的情况
				Integer existNum = fileNumMap.getOrDefault(name, 0);
				if (existNum == 0) {
					fileNumMap.put(name, 1);
				} else {
					fileNumMap.put(name, existNum + 1);
					int dotIndex = name.lastIndexOf('.');
					String nameWithoutType = dotIndex < 0 ? name : name.substring(0, dotIndex);
					name = nameWithoutType + "(" + existNum + ")" + "." + type;
				}
				// Each file is read fully into memory; one unreadable file aborts the whole zip
				// with a business exception carrying the IOException as cause.
				try (InputStream inputStream = service.getInputStream(path)) {
					byte[] bytes = HRStreamUtils.readInputStream(inputStream);
					subFileList.add(Pair.create(name, bytes));
				} catch (IOException e) {
					String msg = ResManager.loadKDString("定调薪确认人员附件压缩失败。",
							"AdjApprovalApplicationService_24", "swc-hcdm-business", new Object[0]);
					logger.error(msg, e);
					throw new KDBizException(e, new ErrorCode("", msg));
				}
			}
		}
		// When no attachment exists the result is an empty map rather than a zip url.
		if (subFileList.isEmpty()) {
			return Collections.emptyMap();
		}

		byte[] zipFileBytes = zipFiles(subFileList);

		String msg = ResManager.loadKDString("定调薪确认",
				"AdjApprovalApplicationService_10", "swc-hcdm-business", new Object[0]);
		// Name pattern is "<org name>_<localized confirm label>_<formatted current date>.zip".
		String zipName = MessageFormat.format("{0}_{1}_{2}.{3}", billObj.getString("org.name"), msg,
				SWCInteDateTimeUtil.formateDate(new Date()), "zip");
		String tenantId = RequestContext.get().getTenantId();
		String accountId = RequestContext.get().getAccountId();
		String pathParam = FileNameUtils
				.getAttachmentFileName(tenantId, accountId, "hcdm_decadjconfirm", zipName);
		FileItem fileItem = new FileItem(zipName, pathParam, new ByteArrayInputStream(zipFileBytes));
		String attachPath = service.upload(fileItem);
		// The uploaded zip is exposed through the download endpoint and then passed through
		// getSafeUrl. It is returned as a single-element list under the first id so callers see
		// the same shape as the non-zip result.
		String downloadUrl = UrlService.getDomainContextUrl() + "/attachment/download.do?path=" + attachPath;
		// 对url进行安全处理
		String url = SWCURLHelper.getSafeUrl("hcdm", "hcdm_decadjconfirm", downloadUrl);
		Map<String, Object> map = Collections.singletonMap("url", url);
		return Collections.singletonMap(adjConfirmPersonIds.get(0), Collections.singletonList(map));
	}

	private byte[] zipFiles(List<Pair<String, byte[]>> subFileList) {
		// Entries are written in list order, each as a DEFLATED entry. A repeated entry name makes
		// putNextEntry throw a ZipException, an IOException, which is reported with the
		// duplicate-file-name message.
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ZipOutputStream out = new ZipOutputStream(bos)) {
			for (Pair<String, byte[]> subFile : subFileList) {
				ZipEntry entry = new ZipEntry(subFile.getKey());
				entry.setMethod(ZipEntry.DEFLATED);
				out.putNextEntry(entry);
				out.write(subFile.getValue());
				out.closeEntry();
				out.flush();
			}
			// Closing the zip stream before toByteArray is required so the zip's central directory
			// is flushed into bos; reading the bytes earlier would give an incomplete archive. The
			// second close done by try-with-resources has no further effect.
			out.close();
			byte[] bytes = bos.toByteArray();
			bos.close();
			return bytes;
		} catch (IOException e) {
			logger.error("压缩文件流处理失败", e);
			throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("生成压缩文件失败，请检查文件名是否重复。", "AdjApprovalApplicationService_7", "swc-hcdm-business", new Object[0])));
		}
	}

	public List<String> previewAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
		// All ids are printed in one task, and each attachment detail becomes a preview url built
		// from the task id and its attachment id, in the order the print service returns them.
		PrtAttach prtAttach = adjApprovalDomainService.doGenerateAdjConfirmPDF(adjConfirmPersonIds);
		String openUrlTpl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";

		// 后台直接返回预览对应的url，而不是返回附件id
		List<String> urls = Lists.newArrayListWithCapacity(adjConfirmPersonIds.size());
		for (PrtAttach.AttachDetail attachDetail : prtAttach.getAttachDetail()) {
			String openUrl = String.format(openUrlTpl, prtAttach.getTaskId(), attachDetail.getAttachId());
			urls.add(openUrl);
		}
		return urls;
	}

	/**
	 *
	 * @param adjConfirmPersonIds : 定调薪确认人员ids
	 * @return : 下载url
	 */
	public List<String> downloadAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
		// Generated PDFs are copied from print storage into attachment storage under
		// "accResultExport", and a safe full url is returned for each one.
		PrtAttach prtAttach = adjApprovalDomainService.doGenerateAdjConfirmPDF(adjConfirmPersonIds);
		Map<Long, Long> fileIdMap = adjApprovalDomainService.queryAdjFileByConfirmPerson(adjConfirmPersonIds);
		Map<Long, DynamicObject> personObjs = adjFileDomainService.queryFileBizInfo(Lists.newArrayList(fileIdMap.values()),
				"person.name,employee.empnumber");
		// 后台直接返回下载对应的url，而不是返回附件id
		List<String> urls = Lists.newArrayListWithCapacity(adjConfirmPersonIds.size());



		// Urls are built only when the number of file person records equals the number of
		// generated attachments; otherwise the method returns an empty list without uploading
		// anything.
		if(personObjs.size() == prtAttach.getAttachDetail().size()) {
			for (int i = 0; i < prtAttach.getAttachDetail().size(); i++) {
				PrtAttach.AttachDetail attachDetail = prtAttach.getAttachDetail().get(i);
				String fileName = attachDetail.getFileName();
				// The print file stream is closed in finally; a failure while closing is only
				// logged so it cannot hide an upload result or exception.
				InputStream fileInputStream = null;
				try {
					fileInputStream = BosPrintServiceHelper
							.getFileInputStream(attachDetail.getFilePath());
					FileService fileService = FileServiceFactory.getAttachmentFileService();
					RequestContext requestContext = RequestContext.get();
					String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(),
							requestContext.getAccountId(), "accResultExport", fileName);
					FileItem item = new FileItem(fileName, pathParam, fileInputStream);
					String path = fileService.upload(item);
					String attachmentFullUrl = UrlService.getAttachmentFullUrl(path);
					urls.add(SWCURLHelper.getSafeUrl("hcdm", "hcdm_decadjconfirm", attachmentFullUrl));
				} finally {
					try {
						if (fileInputStream != null) {
							fileInputStream.close();
						}
					} catch (IOException e) {
						logger.error("downloadAdjConfirmPDF error.", e);
					}
				}
			}
		}

		return urls;
	}

	public void doPrintAdjConfirmPDF(List<Long> adjConfirmPersonIds, String printerId) {
		adjApprovalDomainService.printAdjConfirmPDF(adjConfirmPersonIds, printerId);
	}

	/**
	 * 定调薪确认人员信息预览
	 */
	public Map<Long, Map<String, Object>> queryAdjConfirmPreviewParam(List<Long> adjConfirmPersonIds) {
		// Results are keyed by confirmation record id. Stored content is reused and text is
		// generated only for records that have none, then file, contact and job-level data are
		// merged in.
		HashMap<Long, Map<String, Object>> resultMap = Maps.newHashMapWithExpectedSize(16);
		// 1.获取已生成的数据
		DynamicObject[] confirmDatas = adjApprovalDomainService.queryConfirmPerson("id,employee,adminorg,position," +
				"job,adjfile,confirmstatus,content", adjConfirmPersonIds);
		// 确认人员id与定调薪档案id对应关系
		Map<Long, Long> confirmId2AdjFileId = new HashMap<>(16);
		Map<Long, String> confirmStatusMap = new HashMap<>(16);
		List<Long> adjConfirmNotContentIds = new ArrayList<>(adjConfirmPersonIds.size());
		// In one pass this fills resultMap for records with stored content, collects ids lacking
		// content, and maps each record to its file id and raw confirmstatus.
		collectParamFromConfirmData(resultMap, confirmDatas, confirmId2AdjFileId, confirmStatusMap, adjConfirmNotContentIds);
		// Text is generated only for the ids collected as lacking content; records with stored
		// content are not regenerated.
		Map<Long, String> textMap = adjApprovalDomainService.generateAdjConfirmContent(adjConfirmNotContentIds);
		// 查询定调薪档案业务信息
		ArrayList<Long> adjFileIds = Lists.newArrayList(confirmId2AdjFileId.values());
		Map<Long, DynamicObject> adjFileObjs = adjFileDomainService.queryFileBizInfo(adjFileIds, "employee.name,employee.empnumber," +
				"employee.headsculpture,employee.gender,empposorgrel.company.name,adminorg.name,job.name");
		// Contact and job relations are both keyed by employee id, so the distinct employee ids
		// from the file info drive both lookups.
		List<Long> employeeIdList = adjFileObjs.values().stream().map(file -> file.getLong("employee.id"))
				.distinct().collect(Collectors.toList());
		// HR人员联系信息
		Map<Long, DynamicObject> hrContactObjs = adjFileDomainService.queryPersonContactInfo(employeeIdList,
				"phone,peremail");
		Map<Long, DynamicObject> jobLevelObjs = adjFileDomainService.queryEmpJobRel(employeeIdList, "joblevel.name,jobgrade.name,employee");

		collectConfirmData(confirmDatas, confirmId2AdjFileId, confirmStatusMap, resultMap, adjFileObjs, hrContactObjs, jobLevelObjs, textMap);

		return resultMap;
	}

	private static void collectParamFromConfirmData(HashMap<Long, Map<String, Object>> resultMap, DynamicObject[] confirmDatas,
													Map<Long, Long> confirmId2AdjFileId, Map<Long, String> confirmStatusMap,
													List<Long> adjConfirmNotContentIds) {
		// A record with non-empty content gets its resultMap entry here with confirmtext set;
		// collectConfirmData later adds the remaining fields to that same map.
		for (DynamicObject confirmData : confirmDatas) {
			Long id = confirmData.getLong("id");
			String content = confirmData.getString("content");
			if (SWCStringUtils.isNotEmpty(content)) {
				Map<String, Object> map = Maps.newHashMap();
				map.put("confirmtext", content);
				resultMap.put(id, map);
			} else {
				adjConfirmNotContentIds.add(id);
			}
			Long adjFileId = confirmData.getLong("adjfile.id");
			confirmId2AdjFileId.put(id, adjFileId);
			confirmStatusMap.put(id, confirmData.getString("confirmstatus"));
		}
	}

	private static void collectConfirmData(DynamicObject[] confirmDatas, Map<Long, Long> adjFileIdsMap,
										   Map<Long, String> feedbackStatusMap, HashMap<Long, Map<String, Object>> resultMap, Map<Long, DynamicObject> adjFileObjs,
										   Map<Long, DynamicObject> hrContactObjs, Map<Long, DynamicObject> jobLevelObjs, Map<Long, String> textMap) {
		for (DynamicObject confirmData : confirmDatas) {
			Long confirmPersonId = confirmData.getLong("id");
			Long fileId = adjFileIdsMap.get(confirmPersonId);
			Map<String, Object> map = resultMap.get(confirmPersonId);
			// 先把确认文本放上去，可能存在已生成的确认文本
			if (map == null) {
				map = new HashMap<>(16);
				String content = textMap.get(confirmPersonId);
				map.put("confirmtext", content);
			}
			// Company comes from the file's position relation, while employee, organisation, job
			// and position names come from the confirmation record itself.
			DynamicObject fileObj = adjFileObjs.get(fileId);
			Long employeeId = confirmData.getLong("employee.id");
			map.put("employeename", confirmData.getString("employee.name"));
			map.put("employeenumber", confirmData.getString("employee.empnumber"));
			map.put("headsculpture", confirmData.getString("employee.headsculpture"));
			// 公司
			map.put("company", fileObj.getString("empposorgrel.company.name"));
			// 行政组织
			map.put("depempadminorg", confirmData.getString("adminorg.name"));
			// 岗位
			map.put("job", confirmData.getString("job.name"));
			// 任职岗位
			map.put("position", confirmData.getString("position.name"));
			// 手机、邮箱
			DynamicObject hrContactObj = hrContactObjs.get(employeeId);
			// Phone and email keys are present only when a contact row exists for the employee;
			// likewise joblevel and jobgrade below.
			if (hrContactObj != null) {
				map.put("phone", hrContactObj.getString("phone"));
				map.put("peremail", hrContactObj.getString("peremail"));
			}

			// 职务层级、职等
			DynamicObject jobLevelObj = jobLevelObjs.get(employeeId);
			if (jobLevelObj != null) {
				map.put("joblevel", jobLevelObj.getString("joblevel.name"));
				map.put("jobgrade", jobLevelObj.getString("jobgrade.name"));
			}
			map.put("gender", confirmData.getString("employee.gender.name"));
			// feedbackstatus is the raw confirmstatus string captured earlier, not an enum.
			map.put("feedbackstatus", feedbackStatusMap.get(confirmPersonId));

			resultMap.put(confirmPersonId, map);
		}
	}

	public Map<String, Object> queryAdjConfirmNotify(long adjConfirmPersonId) {
		// Delegates to the list version; returns null when the record does not exist.
		List<Long> adjConfirmPersonIds = Lists.newArrayList(adjConfirmPersonId);
		Map<Long, Map<String, Object>> adjConfirmNotifys = queryAdjConfirmNotify(adjConfirmPersonIds);
		return adjConfirmNotifys.get(adjConfirmPersonId);
	}

	public Map<Long, Map<String, Object>> queryAdjConfirmNotify(List<Long> adjConfirmPersonIds) {
		// Stored content is returned as htmlText; otherwise text is generated with each record's
		// own confirm template. buttonselect and confirmstatus are always included.
		DynamicObject[] confirmDatas = adjApprovalDomainService.queryConfirmPerson("id,confirmtpl,content,buttonselect," +
				"confirmstatus", adjConfirmPersonIds);
		Map<Long, DynamicObject> adjConfirmTemplates = new HashMap<>(16);
		List<Long> adjConfirmNotContentIds = new ArrayList<>(adjConfirmPersonIds.size());
		HashMap<Long, Map<String, Object>> resultMap = Maps.newHashMapWithExpectedSize(16);
		for (DynamicObject confirmData : confirmDatas) {
			Long id = confirmData.getLong("id");
			String content = confirmData.getString("content");
			Map<String, Object> map = Maps.newHashMap();
			if (SWCStringUtils.isNotEmpty(content)) {
				map.put("htmlText", content);
			} else {
				adjConfirmNotContentIds.add(id);
				adjConfirmTemplates.put(id, confirmData.getDynamicObject("confirmtpl"));
			}
			map.put("buttonselect", confirmData.getString("buttonselect"));
			map.put("confirmstatus", confirmData.getString("confirmstatus"));
			resultMap.put(id, map);
		}
		Map<Long, String> textMap = adjApprovalDomainService.generateAdjConfirmContent(adjConfirmNotContentIds,
				adjConfirmTemplates);
		for (Long adjConfirmPersonId : adjConfirmPersonIds) {
			Map<String, Object> contentMap = resultMap.get(adjConfirmPersonId);
			// Only ids whose content was empty are filled with generated text. A requested id not
			// found by the query was never added to the list, so it gets no result entry.
			if (adjConfirmNotContentIds.contains(adjConfirmPersonId)) {
				contentMap.put("htmlText", textMap.get(adjConfirmPersonId));
				resultMap.put(adjConfirmPersonId, contentMap);
			}
		}
		return resultMap;
	}

	/**
	 * 获取定调薪确认文本示例数据
	 */
	private Map<Long, Map<String, Object>> queryAdjConfirm(List<Long> adjConfirmPersonIds,
			Map<Long, DynamicObject> confirmTemplateMap) {
		// 生成确认文本内容
		Map<Long, String> textMap = adjApprovalDomainService.generateAdjConfirmContent(adjConfirmPersonIds, confirmTemplateMap);
		// Every requested id gets a map, with htmlText null when generation returned nothing for
		// it.
		HashMap<Long, Map<String, Object>> resultMap = Maps.newHashMapWithExpectedSize(16);
		for (Long adjConfirmPersonId : adjConfirmPersonIds) {
			Map<String, Object> contentMap = new HashMap<>(16);
			contentMap.put("htmlText", textMap.get(adjConfirmPersonId));
			resultMap.put(adjConfirmPersonId, contentMap);
		}
		return resultMap;
	}
	/**
	 * 获取定调薪确认交互状态（未确认、已确认、已拒绝）
	 */
	public Map<Long, AdjConfirmFeedbackStatus> getAdjConfirmFeedbackStatus(List<Long> adjConfirmPersonIds) {
		return adjApprovalDomainService.queryAdjConfirmFeedbackStatus(adjConfirmPersonIds);
	}

	/**
	 * 定调薪确认离线确认提交
	 */
	public List<Long> submitOfflineConfirm(List<Long> adjConfirmPersonIds, List<Map<String, Object>> attachments) {
		// 获取定调薪确认数据状态
		Map<Long, AdjConfirmFeedbackStatus> feedbackStatusMap = adjApprovalDomainService.queryAdjConfirmFeedbackStatus(adjConfirmPersonIds);
		// 标记并过滤提交的确认人员ids
		List<Long> adjConfirmPersonNotConfirmed = Lists.newArrayListWithCapacity(adjConfirmPersonIds.size());
		// Only records still NOT_CONFIRM are processed; ids already confirmed or refused, or
		// unknown, are dropped without error.
		for (Map.Entry<Long, AdjConfirmFeedbackStatus> entry : feedbackStatusMap.entrySet()) {
			if (entry.getValue() == AdjConfirmFeedbackStatus.NOT_CONFIRM) {
				adjConfirmPersonNotConfirmed.add(entry.getKey());
			}
		}

		// 保存定调薪附件
		List<Map<String, Object>> attachmentSuccessList = new ArrayList<>(10);

		// The returned ids are those with at least one matched attachment; the success list is
		// filled but stays local to this method.
		List<Long> adjConfirmPersonConfirmed = this.updateAttachment(adjConfirmPersonNotConfirmed, attachments, attachmentSuccessList);

		// 更新定调薪确认人员状态为已确认
		adjApprovalDomainService.markAsOffLineConfirm(adjConfirmPersonNotConfirmed);

		// 未上传附件的人员也同样将调薪信息同步至定调薪档案
		syncAdjApprovalDetailToAdjFile(adjConfirmPersonNotConfirmed, AdjConfirmFeedbackStatus.CONFIRMED);
		return adjConfirmPersonConfirmed;
	}

	public List<Long> updateAttachment(List<Long> adjConfirmPersonIds, List<Map<String, Object>> attachments,
			List<Map<String, Object>> attachmentSuccessList){

		// 获取待保存附件的定调薪确认人员信息
		QFilter filter = new QFilter("id", QCP.in, adjConfirmPersonIds);
		// Name, employee number and bsed are loaded because attachment file names are matched
		// against "name_number" and "name_number_bsed".
		DynamicObject[] confirmPersonArray = adjApprovalDomainService.queryConfirmPerson(
				"id,employee.name,employee.empnumber,bsed", filter.toArray());
		// Keyed by record id in query order; this map drives the matching in mapFileToPerson.
		Map<Long, DynamicObject> personObjs = new LinkedHashMap<>(16);
		for (DynamicObject confirmPerson : confirmPersonArray) {
			personObjs.put(confirmPerson.getLong("id"), confirmPerson);
		}
		logger.debug("上传附件集合attachments：{}", JSON.toJSONString(attachments));

		// 文件解析，并按姓名_工号匹配对应的定调薪确认人员id
		Map<Long, List<Map<String, Object>>> personAttachmentMap = mapFileToPerson(personObjs, attachments);
		logger.debug("转换后的附件集合fileAttachmentMap：{} ", JSON.toJSONString(personAttachmentMap));

		// 保存附件至定调薪确认人员单据,各个人员的附件文件名必须与人员姓名工号保持一致！
		// 更新定调薪确认人员单据的附件字段
		List<Long> correctPerson = new ArrayList<>(10);
		// Only records that received at least one file count as correctly matched, and their files
		// are added to the caller's success list.
		personAttachmentMap.forEach((adjConfirmPersonId, attachmentList) -> {
			if (kd.bos.util.CollectionUtils.isNotEmpty(attachmentList)) {
				correctPerson.add(adjConfirmPersonId);
				// 添加上成功的附件
				attachmentSuccessList.addAll(attachmentList);
			}
		});
		// The full map is passed on, including records whose file list is empty.
		adjApprovalDomainService.updateAdjConfirmAttachment(personAttachmentMap);
		return correctPerson;
	}

	//匹配失败的附件pkid
	public List<Object> matchFailAttachmentIds(DynamicObjectCollection selectPersonColl, Object[] urls){
		// Builds the accepted base names "name_number" and "name_number_bsed" for each selected
		// person and returns the uid of every attachment whose name, minus its last extension,
		// matches neither. For example, "A_001.pdf" matches a person named A with number 001.
		List<Object> pkIdList=Lists.newArrayListWithExpectedSize(selectPersonColl.size());
		List<String> psersonAliasList = Lists.newArrayListWithExpectedSize(selectPersonColl.size());
		for (DynamicObject selectPerson:selectPersonColl) {
			DynamicObject hrPerson = selectPerson.getDynamicObject("fbasedataid");
			String number = hrPerson.getString("employee.empnumber");
			String name = hrPerson.getString("employee.name");
			String bsed = SWCInteDateTimeUtil.formateDate(hrPerson.getDate("bsed"));
			String standardFileName = name + "_" + number;
			String standardFileBsedName = standardFileName +"_"+bsed;
			psersonAliasList.add(standardFileName);
			psersonAliasList.add(standardFileBsedName);
		}
		logger.info("matchFailAttachmentIds psersonAliasList is {}", StringUtils.join(psersonAliasList,";"));
		for (Object url:urls) {

			// Entries that are not maps are ignored and never reported as failures.
			if (url instanceof Map) {
				String attachmentName = (String)((Map)url).get("name");
				int dotIndex = attachmentName.lastIndexOf('.');
				String nameWithoutSuffix = dotIndex < 0 ? attachmentName : attachmentName.substring(0, dotIndex);
				if(!psersonAliasList.contains(nameWithoutSuffix)) {
					pkIdList.add(((Map)url).get("uid"));
					logger.info("matchFailAttachmentIds not match file {}",attachmentName);
				}
			}
		}
		return pkIdList;
	}


	private Map<Long, List<Map<String, Object>>> mapFileToPerson(Map<Long, DynamicObject> personObjs,
			List<Map<String, Object>> attachmentFiles) {
		// Every person gets an entry, possibly an empty list, so callers can tell matched from
		// unmatched records by list size.
		Map<Long, List<Map<String, Object>>> resultMap = Maps.newHashMapWithExpectedSize(personObjs.size());
		// 姓名－附件列表映射关系
		Map<String, List<Map<String, Object>>> fileNameMap = Maps.newHashMap();
		for (Map<String, Object> attachmentFile : attachmentFiles) {
			Object nameObj = attachmentFile.get("name");
			// A missing name becomes "", and only the last extension is stripped, so "a.b.pdf" is
			// grouped under "a.b".
			String name = nameObj == null ? "" : nameObj.toString();
			int dotIndex = name.lastIndexOf('.');
			String nameWithoutSuffix = dotIndex < 0 ? name : name.substring(0, dotIndex);
			List<Map<String, Object>> maps = fileNameMap.computeIfAbsent(nameWithoutSuffix,
					value -> Lists.newArrayList());
			maps.add(attachmentFile);
		}
		for (Map.Entry<Long, DynamicObject> entry : personObjs.entrySet()) {
			Long confirmPersonId = entry.getKey();
			String number = entry.getValue().getString("employee.empnumber");
			String name = entry.getValue().getString("employee.name");
			String bsed = SWCInteDateTimeUtil.formateDate(entry.getValue().getDate("bsed"));
			String standardFileName = name + "_" + number;
			String standardFileBsedName = standardFileName +"_"+bsed;
			//先取带bsed的文件名,不存在的话再去取老的姓名_工号的文件名
			List<Map<String, Object>> currentFiles = fileNameMap.get(standardFileBsedName);
			if (currentFiles == null) {
				currentFiles = fileNameMap.getOrDefault(standardFileName, Lists.newArrayList());
			}


			List<Map<String, Object>> subFiles = resultMap.computeIfAbsent(confirmPersonId,
					val -> Lists.newArrayList());
			subFiles.addAll(currentFiles);
		}
		return resultMap;
	}

	/**
	 * 工资条登录校验密码
	 */
	public boolean payslipLogin(String password, long adjConfirmPersonId) {
		// 校验工资条密码
		Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
		// The HR person id behind the record is what the payslip service authenticates against.
		long hrPersonId = hrPersonIdMap.get(adjConfirmPersonId);
		Map<String, Object> payslipPassword = this.queryPayslipPassword(hrPersonId, password);
		// An explicit isExist of false means no payslip password has been set and raises an error;
		// otherwise the authenticate flag of the service result is returned.
		if (MapUtils.isNotEmpty(payslipPassword) && payslipPassword.get("isExist") != null
				&& !(boolean) payslipPassword.get("isExist")) {
			throw new KDBizException(ResManager.loadKDString("工资条密码未初始化，请先初始化工资条密码再登录。",
					"AdjApprovalApplicationService_8",
					"swc-hcdm-business",
					new Object[0]));
		}
		return (boolean) payslipPassword.get("authenticate");
	}

	/**
	 * 用户注册校验
	 */
	public ValidateResult validateUserPhone(String phone, String imageCode, String smsCode, long adjConfirmPersonId) {
		// 获取随机验证码
		VerifyCodeDto smsVerifyCodeDto = this.queryLastSMS();
		// Missing cached codes become empty strings, which then fail the blank checks below.
		String randCodeSms = smsVerifyCodeDto == null ? "" : smsVerifyCodeDto.getCode();
		VerifyCodeDto imgVerifyCodeDto = this.queryLastImageCode();
		String randCodeImg = imgVerifyCodeDto == null ? "" : imgVerifyCodeDto.getCode();

		ValidateResult result = new ValidateResult(ErrorLevel.Info);
		List<String> errorList = Lists.newArrayListWithExpectedSize(3);
		if (StringUtils.isBlank(phone) || !this.isUserPhoneLegal(phone, adjConfirmPersonId)) {
			errorList.add(ResManager.loadKDString("当前用户手机号不匹配", "AdjApprovalApplicationService_3",
					"swc-hcdm-business", new Object[0]));
		}
		// The image code is compared ignoring case, the SMS code must match exactly.
		if (StringUtils.isBlank(randCodeImg) || !imageCode.equalsIgnoreCase(randCodeImg)) {
			errorList.add(ResManager.loadKDString("随机验证码错误", "AdjApprovalApplicationService_4",
					"swc-hcdm-business", new Object[0]));
		}
		if (StringUtils.isBlank(smsCode) || !randCodeSms.equals(smsCode)) {
			errorList.add(ResManager.loadKDString("手机验证码错误", "AdjApprovalApplicationService_5",
					"swc-hcdm-business", new Object[0]));
		}
		// Error texts are joined with '、' between them and '，' after the last, followed by the
		// localized "please re-enter" text. Two errors E1 and E2 give "E1、E2，" plus that suffix,
		// set as a single error on the failed result.
		if (errorList.size() != 0) {
			List<String> errorMsgList = Lists.newArrayListWithExpectedSize(4);
			for (int i = 0; i < errorList.size(); i++) {
				String error = errorList.get(i);
				if (i == errorList.size() - 1) {
					error += '，';
				} else {
					error += '、';
				}
				errorMsgList.add(error);
			}
			errorMsgList.add(ResManager.loadKDString("请重新输入", "AdjApprovalApplicationService_9",
					"swc-hcdm-business", new Object[0]));
			StringBuilder sb = new StringBuilder();
			for (String errorMsg : errorMsgList) {
				sb.append(errorMsg);
			}
			result.setErrorList(Lists.newArrayList(sb.toString()));
			result.failed();
		}
		return result;
	}

	public boolean isUserPhoneLegal(String phone, long adjConfirmPersonId) {
		Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
		ArrayList<Long> hrPersonIds = Lists.newArrayList(hrPersonIdMap.values());
		Map<Long, DynamicObject> hrContactObjs = adjFileDomainService.queryPersonContactInfo(hrPersonIds, "phone");

		// 定调薪人员手机号与HR人员手机号是否匹配
		Map<Long, DynamicObject> adjConfirmPersonContactObjs = Maps.newHashMapWithExpectedSize(hrPersonIdMap.size());
		for (Map.Entry<Long, Long> entry : hrPersonIdMap.entrySet()) {
			adjConfirmPersonContactObjs.put(entry.getKey(), hrContactObjs.get(entry.getValue()));
		}

		DynamicObject contactObj = adjConfirmPersonContactObjs.get(adjConfirmPersonId);
		String hrPhone = contactObj == null ? "" : contactObj.getString("phone");
		// Hyphens are removed from both numbers before the comparison, so "12-34" and "1234"
		// match. A record without contact info compares against "".
		hrPhone = hrPhone.replace("-", "");
		phone = phone.replace("-", "");
		return StringUtils.equals(hrPhone, phone);
	}

	public Long querySysUserId(long adjConfirmPersonId) {
		Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
		// Returns 0 when the record has no HR person or the HR person has no system user mapping
		// at all, and may return null when the mapping exists but lacks this person;
		// sendSMSVerifyCodeByTpl checks for both.
		if (hrPersonIdMap == null || hrPersonIdMap.isEmpty()) {
			return 0L;
		}

		Map<Long, Long> hrPersonToBosUserMap = adjFileDomainService
				.queryBosUserIdByEmployeeId(Lists.newArrayList(hrPersonIdMap.values()));
		if (hrPersonToBosUserMap == null || hrPersonToBosUserMap.isEmpty()) {
			return 0L;
		}

		Long hrPersonId = hrPersonIdMap.get(adjConfirmPersonId);
		return hrPersonToBosUserMap.get(hrPersonId);
	}

	/**
	 * 重置定调薪确认账号密码
	 */
	public ValidateResult resetPassword(String password, long adjConfirmPersonId) {
		Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
		// The password is reset for the HR person behind the confirmation record, with the record
		// id also passed to the domain service.
		long hrPersonId = hrPersonIdMap.get(adjConfirmPersonId);
		return adjApprovalDomainService.resetPassword(password, hrPersonId, adjConfirmPersonId);
	}

	/**
	 * 保存定调薪确认账号
	 */
	public String saveAdjConfirmAccount(String password, long hrPersonId, long adjConfirmPersonId){
		return adjApprovalDomainService.saveAdjConfirmAccount(password, hrPersonId, adjConfirmPersonId);
	}

	/**
	 * 校验定调薪确认账号密码
	 * @return true:密码正确
	 */
	public boolean adjConfirmQueryCountLogin(String password, long adjConfirmPersonId) {
		Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(
				Lists.newArrayList(adjConfirmPersonId));
		// Verification runs against the HR person behind the record, so every record of the same
		// person shares one account password.
		long hrPersonId = hrPersonIdMap.get(adjConfirmPersonId);
		return adjApprovalDomainService.verifyPassword(password, hrPersonId, adjConfirmPersonId);
	}

	/**
	 * 判断是否已经是确认账号
	 * @param adjConfirmPersonId
	 * @return boolean
	 */
	public boolean isAdjConfirmAccount(long adjConfirmPersonId) {
		Map<Long, Long> hrPersonIdMap = adjApprovalDomainService
				.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
		ArrayList<Long> hrPersonIds = Lists.newArrayList(hrPersonIdMap.values());
		Map<Long, DynamicObject> adjConfirmAccounts = adjApprovalDomainService.queryAdjConfirmAccount(hrPersonIds);
		// 定调薪账号与HR人员键值对
		Map<Long, DynamicObject> adjConfirmAccountObjs = Maps.newHashMapWithExpectedSize(hrPersonIdMap.size());
		for (Map.Entry<Long, Long> entry : hrPersonIdMap.entrySet()) {
			adjConfirmAccountObjs.put(entry.getKey(), adjConfirmAccounts.get(entry.getValue()));
		}
		DynamicObject adjConfirmAccount = adjConfirmAccountObjs.get(adjConfirmPersonId);
		// True only when a confirmation account exists for the HR person behind this record.
		return adjConfirmAccount != null;
	}

	public Map<Long, DynamicObject> queryAdjFileInfo(long adjConfirmPersonId) {
		DynamicObject[] confirmPersonArray = adjApprovalDomainService
				.queryConfirmPerson("id,adjfile", Collections.singletonList(adjConfirmPersonId));
		Map<Long, DynamicObject> personAdjFileInfo = Maps.newHashMapWithExpectedSize(confirmPersonArray.length);
		for (DynamicObject confirmPerson : confirmPersonArray) {
			personAdjFileInfo.put(confirmPerson.getLong("id"), confirmPerson.getDynamicObject("adjfile"));
		}
		return personAdjFileInfo;
	}

	private void syncAdjApprovalDetailToAdjFile(List<Long> adjConfirmPersonIds,
			AdjConfirmFeedbackStatus feedbackStatus) {
		String selProps = "id,adjfile,bizbillid,transcondition,bizbillentity,bizbillno,synstatus,transcondition,employee";
		// Order matters here: the bill confirm counters are raised first, then synstatus is
		// adjusted and saved, and only then are sync records queued.
		DynamicObject[] queryConfirmPerson = adjApprovalDomainService.queryConfirmPerson(selProps, adjConfirmPersonIds);

		// 更新确认人数
		updateBillEntConfirmPerson(queryConfirmPerson);

		List<DynamicObject> needSynList = new ArrayList<>(10);
		for (DynamicObject confirmData : queryConfirmPerson) {
			// Only records created from adjustment application bills take part in the sync
			// decision; others are saved unchanged.
			if("hcdm_applybill".equals(confirmData.getString("bizbillentity"))){
				// 处理调薪单据
				if (!confirmData.getString("transcondition").contains(feedbackStatus.getCode())) {
					// 排除未勾选的数据
					confirmData.set("synstatus", "3");
				} else {
					// 需要同步的数据
					needSynList.add(confirmData);
				}
			}
		}
		// All queried records are saved, because excluded ones carry the changed synstatus "3".
		adjApprovalDomainService.insertAdjConfirmPerson(queryConfirmPerson);
		if(needSynList.size()>0){
			ApplyBillSyncRecordServiceHelper.saveApplyBillSyncRecordForConfirm(needSynList.toArray(
					new DynamicObject[0]),feedbackStatus.getCode());
		}
	}

	private void updateBillEntConfirmPerson(DynamicObject[] queryConfirmPerson) {
		// Each record id maps to its bill id. Iterating the values counts a bill once per record,
		// so a bill with two records in this call gains 2.
		Map<Long, Long> confirmBillIdMap = Arrays.stream(queryConfirmPerson).collect(
				Collectors.toMap(object -> object.getLong("id"), object -> object.getLong("bizbillid")));
		String lockKey = "updateConfirmPerson";
		DLock lock = DLock.create(lockKey);
		try {
			// The lock key is fixed, so all counter updates are serialised across bills. If it
			// cannot be acquired within 30 seconds the counters are left unchanged and no error is
			// raised.
			if (lock.tryLock(30000)) {
				Map<Long, DynamicObject> billEntityMap = adjApprovalDomainService.queryAdjBillObjs(
						"id,confirmperson,salaryadjscm",
						Lists.newArrayList(confirmBillIdMap.values()));
				for (Long billId : confirmBillIdMap.values()) {
					DynamicObject billData = billEntityMap.get(billId);
					if (billData != null) {
						// Counts accumulate on the loaded bill object, so repeated bill ids in the
						// loop add up before the single save below.
						billData.set("confirmperson", billData.getInt("confirmperson") + 1);
					}
				}
				adjApprovalDomainService.saveAdjApprBills(billEntityMap.values().toArray(new DynamicObject[0]));
			}
		} finally {
			lock.unlock();
			lock.close();
		}
	}

	/**
	 * 定调薪确认同意
	 */
	public void onLineConfirmAgree(long adjConfirmPersonId) {
		// The status is changed first, then the result is synced with CONFIRMED;
		// onLineConfirmRefuse does the same with REFUSED.
		adjApprovalDomainService.onLineConfirmAgree(adjConfirmPersonId);
		syncAdjApprovalDetailToAdjFile(Collections.singletonList(adjConfirmPersonId), AdjConfirmFeedbackStatus.CONFIRMED);
	}

	/**
	 * 定调薪确认拒绝
	 */
	public void onLineConfirmRefuse(long adjConfirmPersonId) {
		adjApprovalDomainService.onLineConfirmRefuse(adjConfirmPersonId);
		syncAdjApprovalDetailToAdjFile(Collections.singletonList(adjConfirmPersonId), AdjConfirmFeedbackStatus.REFUSED);
	}

	/**
	 * 发送定调薪确认消息
	 *
	 * @param isFromRepeatSend 是否为催办（重复发送）
	 */
	public Map<Long, Date> sendAdjConfirmMsg(DynamicObject[] dataEntities, boolean isFromRepeatSend) {
		// 消息标签
		LocaleString msgTag = ResManager.getLocaleString("通知", "AdjApprovalApplicationService_20", "swc-hcdm-business");
		// 标题
		LocaleString msgTitle = ResManager.getLocaleString("定调薪确认通知", "AdjApprovalApplicationService_21", "swc-hcdm-business");
		// 定调薪确认人员id与HR人员id对应关系
		Map<Long, Long> acphrPersonIdMap = new HashMap<>(dataEntities.length);
		Map<Long, DynamicObject> msgTplMap = new HashMap<>(dataEntities.length);
		List<Long> adjConfirmIds = new ArrayList<>(dataEntities.length);
		for (DynamicObject dataEntity : dataEntities) {
			Long id = dataEntity.getLong("id");
			acphrPersonIdMap.put(id, dataEntity.getLong("employee.id"));
			msgTplMap.put(id, dataEntity.getDynamicObject("msgtpl"));
			adjConfirmIds.add(id);
		}
		// HR人员联系信息
		Map<Long, DynamicObject> contactMap = adjFileDomainService
				.queryPersonContactInfo(Lists.newArrayList(acphrPersonIdMap.values()), "phone,peremail");
		// HR人员与系统用户对应关系
		Map<Long, Long> hrPersonToBosUserMap = adjFileDomainService
				.queryBosUserIdByEmployeeId(Lists.newArrayList(acphrPersonIdMap.values()));

		Map<Long, Date> resultMap = Maps.newHashMapWithExpectedSize(adjConfirmIds.size());
		ArrayList<MessageInfo> messageInfoList = Lists.newArrayListWithExpectedSize(adjConfirmIds.size());

		// 对链接做短链处理
		Set<String> mobileUrlSet = new HashSet<>();
		// Builds a web and a mobile url for each record; all mobile urls are shortened in one
		// batch call and mapped back by their original url in setMessageInfo.
		Map<Long, Map<String, String>> urlParam = getUrlParam(adjConfirmIds, mobileUrlSet);

		Map<String, SafeUrlDTO> mobileUrlDtoMap = (Map<String, SafeUrlDTO>) SWCMServiceUtils.invokeBizService("hrmp",
				"hbss", "IHBSSSafeUrlService", "batchLongToShortByConfig",
				new Object[]{ mobileUrlSet, "1060_S", "hcdm_decadjconfirm" });

		for (Long adjConfirmId : adjConfirmIds) {
			List<String> phoneList = Lists.newArrayListWithCapacity(10);
			List<String> emailList = Lists.newArrayListWithCapacity(10);
			List<Long> userIdList = Lists.newArrayListWithCapacity(10);

			DynamicObject msgTplObj = msgTplMap.get(adjConfirmId);
			// A record without a message template aborts the whole send before any message is
			// dispatched and before any send status is marked.
			if (msgTplObj == null) {
				throw new KDBizException(ResManager.loadKDString("定调薪确认模板为空，发送失败。",
						"AdjApprovalApplicationService_19", "swc-hcdm-business", new Object[0]));
			}
			Long hrPersonId = acphrPersonIdMap.get(adjConfirmId);

			// Fresh recipient lists are created per record, so phone, email and user ids never
			// leak from one record's message to the next.
			setMessageInfo(msgTag, msgTitle, contactMap, hrPersonToBosUserMap,
					resultMap, messageInfoList, urlParam, mobileUrlDtoMap,
					adjConfirmId, phoneList, emailList, userIdList, msgTplObj, hrPersonId);
		}

		// 批量发送消息
		if (CollectionUtils.isNotEmpty(messageInfoList)) {
			// The whole batch is sent in one call. On failure an exception is thrown whose text
			// depends on isFromRepeatSend, and send status is not marked.
			Map<String, Object> map = MessageCenterServiceHelper.batchSendMessages(messageInfoList);
			boolean success = (boolean) map.get("success");
				if (!success) {
					String description = (String) map.get("description");
					logger.error("batchSendMessages error {}", description);
					String msg;
					if (isFromRepeatSend) {
						msg = ResManager.loadKDString("请勿重复点击定调薪确认催办。",
								"AdjApprovalApplicationService_22", "swc-hcdm-business", new Object[0]);
					} else {
						msg = ResManager.loadKDString("请勿重复点击发送定调薪确认。",
								"AdjApprovalApplicationService_23", "swc-hcdm-business", new Object[0]);
					}
					throw new KDBizException(msg);
				}
			}
		// 更新发送状态
		adjApprovalDomainService.markAsSendConfirm(Arrays.stream(dataEntities)
				.filter(dataEntity -> resultMap.containsKey(dataEntity.getLong("id"))).toArray(DynamicObject[]::new),
				resultMap, isFromRepeatSend);

		return resultMap;
	}

	private void setMessageInfo(LocaleString msgTag, LocaleString msgTitle,
			Map<Long, DynamicObject> contactMap, Map<Long, Long> hrPersonToBosUserMap, Map<Long, Date> resultMap,
			ArrayList<MessageInfo> messageInfoList, Map<Long, Map<String, String>> urlParam,
			Map<String, SafeUrlDTO> mobileUrlDtoMap, Long adjConfirmId, List<String> phoneList,
			List<String> emailList, List<Long> userIdList, DynamicObject msgTplObj, Long hrPersonId) {

		MessageInfo messageInfo = new MessageInfo();
		messageInfo.setTemplateNumber(msgTplObj.getString("number"));
		messageInfo.setEntityNumber("hcdm_decadjconfirm");
		messageInfo.setBizDataId(adjConfirmId);

		// 短链接
		SafeUrlDTO mobileUrlDTO = getSafeUrlDTO(mobileUrlDtoMap, urlParam, adjConfirmId, false);
		if (mobileUrlDTO == null) {
			logger.error("get mobileUrlDTO error, adjConfirmId = {}", adjConfirmId);
			return;
		}
		// 添加消息
		messageInfoList.add(messageInfo);

		String clientUrl = UrlService.getDomainContextUrl();
		// The PC content url opens the hcdm_pcadjlogin form for this record, while the mobile
		// content url is the shortened safe url.
		String url = String.format("%s/index.html?formId=%s&pkId=%d", clientUrl, "hcdm_pcadjlogin", adjConfirmId);
		messageInfo.setContentUrl(url);
		messageInfo.setMobContentUrl(mobileUrlDTO.getSafeUrl());
		String msgChannel = msgTplObj.getString("msgchannel");
		// The notify type is the MC number alone when the template channel is MC; otherwise it is
		// "<channel>,<MC number>", so a copy always goes to MC as well.
		String notifyType = StringUtils.equals(msgChannel, MessageChannels.MC.getNumber()) ? MessageChannels.MC.getNumber()
				: msgChannel + "," + MessageChannels.MC.getNumber();
		messageInfo.setNotifyType(notifyType);
		messageInfo.setMessageContent(msgTitle);
		messageInfo.setMessageTitle(msgTitle);
		messageInfo.setMessageTag(msgTag);
		messageInfo.setSenderId(RequestContext.get().getCurrUserId());
		Map<String, Object> bizParam = new HashMap<>(16);
		messageInfo.setParams(bizParam);
		// 失效值回写
		resultMap.put(adjConfirmId, mobileUrlDTO.getExpiryTime());
		// 指定接收人
		// 1.接收人：短信和邮件需要手机号和邮箱；其他渠道通过userid
		if (!StringUtils.equals(msgChannel, MessageChannels.SMS.getNumber())
				&& !StringUtils.equals(msgChannel, MessageChannels.EMAIL.getNumber())) {
			Long bosUserId = hrPersonToBosUserMap.get(hrPersonId);
			userIdList.add(bosUserId);
			messageInfo.setUserIds(userIdList);
		} else {
			if (StringUtils.equals(msgChannel, MessageChannels.SMS.getNumber())) {
				// For SMS the template content is rendered into the message first, and its locale
				// value is copied into the plain content that the SMS channel uses.
				MessageTemplateCalculate.updateToDoMsgContent(null, messageInfo, null);
				if (null != messageInfo.getMessageContent()) {
					messageInfo.setContent(messageInfo.getMessageContent().getLocaleValue());
				}
				DynamicObject contactInfo = contactMap.get(hrPersonId);
				if (contactInfo != null) {
					phoneList.add(contactInfo.getString("phone"));
				}
				// The phone or email list is put in the params even when no contact row exists, in
				// which case it is empty.
				bizParam.put("phone", phoneList);
				bizParam.put("bizDescprtion", "bizUseOldImpl");
			}
			if (StringUtils.equals(msgChannel, MessageChannels.EMAIL.getNumber())) {
				DynamicObject contactInfo = contactMap.get(hrPersonId);
				if (contactInfo != null) {
					emailList.add(contactInfo.getString("peremail"));
				}
				bizParam.put("email", emailList);
			}
		}


	}

	/**
	 * 获取短链接的入参
	 *
	 * @param adjConfirmPersonIds 定调薪确认id
	 * @return map
	 */
	private Map<Long, Map<String, String>> getUrlParam(List<Long> adjConfirmPersonIds, Set<String> mobileUrlSet) {
		// 定调薪确认单公用参数
		RequestContext context = RequestContext.get();
		String accountId = context.getAccountId();
		String guestUserId = "Guest";
		String appNumber = "hcdm";
		String webFormId = "hcdm_pcadjlogin";
		String h5FormId = "hcdm_h5adjlogin";
		// Both url templates carry a Guest user id, the app, the login form, the account and the
		// record id as pkId; the web form and the H5 form differ.
		String webUrlPrefix = UrlService.getDomainContextUrl() + "/index.html?userId={0}&appNumber={1}&formId={2}&accountId={3}&pkId={4}";
		String mobileUrlPrefix = UrlService.getMobileDomainContextUrl() + "/mobile.html?userId={0}&appNumber={1}&form={2}&accountId={3}&pkId={4}";
		Map<Long, Map<String, String>> urlMap = new HashMap<>(adjConfirmPersonIds.size());

		for (Long adjConfirmPersonId : adjConfirmPersonIds) {
			// The id is passed as a string because MessageFormat would otherwise format a Long
			// with locale grouping, for example 1234567 as "1,234,567", breaking the pkId
			// parameter.
			String webUrl = MessageFormat.format(webUrlPrefix, guestUserId, appNumber, webFormId, accountId, adjConfirmPersonId.toString());
			String mobileUrl = MessageFormat.format(mobileUrlPrefix, guestUserId, appNumber, h5FormId, accountId, adjConfirmPersonId.toString());
			Map<String, String> innerMap = new HashMap<>(2);
			innerMap.put("webUrl", webUrl);
			innerMap.put("mobileUrl", mobileUrl);
			urlMap.put(adjConfirmPersonId, innerMap);
			// The set deduplicates urls for the single shortening call in sendAdjConfirmMsg.
			mobileUrlSet.add(mobileUrl);
		}
		return urlMap;
	}

	private SafeUrlDTO getSafeUrlDTO(Map<String, SafeUrlDTO> webUrlDtoMap, Map<Long, Map<String, String>> urlParam,
			Long adjConfirmPersonId, boolean isWebUrl) {
		Map<String, String> innerMap = urlParam.get(adjConfirmPersonId);

		String oriUrl = null;
		if (isWebUrl) {
			oriUrl = innerMap.get("webUrl");
		} else {
			oriUrl = innerMap.get("mobileUrl");
		}
		// Lookup is by the original long url; null when the shortening service returned nothing
		// for it.
		return webUrlDtoMap.get(oriUrl);
	}

	public AdjConfirmPasswordType getPasswordType(Long adjConfirmPersonId) {
		DynamicObject[] confirmPerson = adjApprovalDomainService.queryConfirmPerson("passwordtype",
				Collections.singletonList(adjConfirmPersonId));
		// Null when the record does not exist; otherwise the stored code is resolved through
		// AdjConfirmPasswordType.getByCode.
		if (confirmPerson == null || confirmPerson.length == 0) {
			return null;
		}
		return AdjConfirmPasswordType.getByCode(confirmPerson[0].getString("passwordtype"));
	}

	public VerifyCodeDto generateRandomImageCode() {
		return LoginVerifyCodeHelper.getVerifyCodeImageUrl();
	}

	/**
	 * 通过短信模版发送短信验证码
	 */
	public boolean sendSMSVerifyCodeByTpl(String phone, Long adjConfirmPersonId) {
		Long sysUserId = this.querySysUserId(adjConfirmPersonId);
		// Without a system user the code is neither generated nor sent and false is returned.
		if(sysUserId == null || sysUserId == 0) {
			return false;
		}
		boolean sendFlag = true;
		try {
			// The verification record produced here supplies both the business data id and the
			// text of every message.
			VerifyCodeDto verifyCodeSms = LoginVerifyCodeHelper.getVerifyCodeSms(adjConfirmPersonId, phone);
			DynamicObjectCollection msgInfoCol = this.getMsgInfoCol();
			List<MessageInfo> messageInfos = new ArrayList<>(10);
			String tag = ResManager.loadKDString("验证码", "AdjApprovalApplicationService_1", "swc-hcdm-business", new Object[0]);
			String title = ResManager.loadKDString("定调薪确认验证码", "AdjApprovalApplicationService_2", "swc-hcdm-business", new Object[0]);
			MessageInfo info;
			// One message is built per message template row registered for the verification
			// entity, each with that row's scene and channel, all addressed to the same system
			// user.
			for (DynamicObject msg : msgInfoCol) {
				info = new MessageInfo();
				info.setNestBillno("hcdm_adjcfmverify");
				info.setTag(tag);
				info.setTitle(title);
				info.setSenderId(sysUserId);
				info.setUserIds(Lists.newArrayList(sysUserId));
				info.setType("message");
				info.setEntityNumber("hcdm_adjcfmverify");
				info.setBizDataId(verifyCodeSms.getId());
				info.setTplScene(msg.getString("msgscene"));
				info.setNotifyType(msg.getString("msgchannel"));
				info.setContent(verifyCodeSms.getMessage());
				messageInfos.add(info);
			}

			MessageCenterServiceHelper.batchSendMessages(messageInfos);
		} catch (Exception exc){
			sendFlag = false;
			throw new KDBizException(exc, new ErrorCode("", ResManager.loadKDString("定调薪确认验证码发送失败。", "AdjApprovalApplicationService_26", "swc-hcdm-business", new Object[0])));
		}
		return sendFlag;
	}

	private DynamicObjectCollection getMsgInfoCol() {
		SWCDataServiceHelper helper = new SWCDataServiceHelper("msg_template");
		// Returns channel and scene of every message template bound to the verification entity,
		// one row per template.
		QFilter filter = new QFilter("msgentity", QCP.in, "hcdm_adjcfmverify");
		return helper.queryOriginalCollection("msgchannel,msgscene", new QFilter[] { filter });
	}

	/**
	 * 工资条密码校验
	 */
	public Map<String, Object> queryPayslipPassword(long hrPersonId, String password) {
		// Remote call to the payslip service; payslipLogin reads the "isExist" and "authenticate"
		// keys of the returned map.
		return (Map)SWCMServiceUtils.invokeSWCService("hspp", "IHSPPService", "authenticatePwdByEmployeeId",
				new Object[]{ hrPersonId, password });
	}

	/**
	 * 查询最新短信验证码
	 */
	public VerifyCodeDto queryLastSMS() {
		// The flag selects the cache: false returns the last SMS code, true the last image code.
		return LoginVerifyCodeHelper.getCacheRandCode(false);
	}

	/**
	 * 查询最新验证码
	 */
	public VerifyCodeDto queryLastImageCode() {
		return LoginVerifyCodeHelper.getCacheRandCode(true);
	}

	public Map<String, LinkedHashMap<String, String>> getVarParamMap() {
		return adjApprovalDomainService.getVarParamMap();
	}

	public int getSmsSendNumLimit() {
		// 短信发送次数上限取自系统参数，未配置时使用默认值
		String systemParamKey =  "SWC_HCDM_DECADJCONFIRM_MESSAGE_SEND_TIMES";
		CustomParam customParam = new CustomParam();
		customParam.getSearchKeySet().add(systemParamKey);
		Map<String, String> systemParam = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
		// The limit is 10 when the parameter is missing or cannot be read as a number.
		return MapUtils.getInteger(systemParam, systemParamKey, SMS_SEND_TIMES_LIMIT);
	}

	/**
	 * 校验定调薪确认链接是否失效
	 *
	 * @param adjConfirmPersonId 定调薪确认id
	 * @return true:校验通过，链接未失效；false:链接已经失效
	 */
	public boolean checkExpiryTime(Long adjConfirmPersonId) {
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_decadjconfirm");
		DynamicObject decAdjConfirmDy = helper.queryOriginalOne("id,expirytime,sendstatus",
				new QFilter[]{new QFilter("id", QCP.equals, adjConfirmPersonId)});
		// 定调薪确认数据不存在时视为链接失效
		if (decAdjConfirmDy == null) {
			return false;
		}
		// 【撤销已发送】状态视为链接失效
		if (AdjConfirmSendStatus.SENT_REVOKE.getCode().equals(decAdjConfirmDy.getString("sendstatus"))) {
			return false;
		}
		// 超过失效时间视为链接失效
		Date expiryTime = decAdjConfirmDy.getDate("expirytime");
		// A record without an expiry time never expires by time; only a missing record or a
		// revoked send invalidates it.
		if (expiryTime != null && expiryTime.before(new Date())) {
			return false;
		}
		return true;
	}

	public Set<String> queryNotConfirmByTplId(Long confirmTplId) {
		// Matches still-unconfirmed records on the template through the literal status "0". The
		// set collapses records sharing one bill into a single bill number.
		QFilter filter = new QFilter("confirmstatus", QCP.equals, "0");
		filter.and(new QFilter("confirmtpl", QCP.equals, confirmTplId));
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_decadjconfirm");
		DynamicObject[] decAdjConfirmDys = helper.queryOriginalArray("id,bizbillno", filter.toArray());
		Set<String> billNoSet = new HashSet<>(decAdjConfirmDys.length);
		for (DynamicObject decAdjConfirmDy : decAdjConfirmDys) {
			billNoSet.add(decAdjConfirmDy.getString("bizbillno"));
		}
		return billNoSet;
	}
}

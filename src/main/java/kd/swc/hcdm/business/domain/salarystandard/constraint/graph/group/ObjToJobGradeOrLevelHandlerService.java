/*
 * Turns the set of job or position rows held by one graph node into a query filter on grade or
 * level rows, and back again. getFilter reads each row's scheme and its low and high sequence
 * bounds, merges them per scheme and hands them to ContrastConstraintHelper. getInverseFilter
 * collects the sequences of the selected grade or level rows per scheme and keeps the object rows
 * whose range overlaps them. Both methods read and write the GraphNode entity cache, and the
 * inverse path also fills the scheme index passed in by the handler, so repeated calls can skip
 * loading.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph.group;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.domain.salarystandard.constraint.graph.ContrastConstraintHelper;
import kd.swc.hcdm.business.domain.salarystandard.constraint.graph.GraphNode;
import kd.sdk.swc.hcdm.common.Pair;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.MapUtils;

/**
 * 对象数据集（岗位与任职资格）到职务职等或者职务职级的约束处理器
 * 适用：Position To JobGrade/JobLevel、Job To JobGrade/JobLevel
 */
public class ObjToJobGradeOrLevelHandlerService {

    private static Log logger = LogFactory.getLog(ObjToJobGradeOrLevelHandlerService.class);

    /**
     * Loads the object rows, jobs or positions as the handler chooses, while jobGradeServiceHelper
     * loads the grade or level rows.
     */
    private SWCDataServiceHelper objServiceHelper;

    private SWCDataServiceHelper jobGradeServiceHelper;

    /**
     * Maps scheme id to a map of object id to row. The handler owns it, and only
     * getJobObjByGradeScmIdFromCache fills it; entries are never removed, so it grows for the life
     * of this instance.
     */
    private Map<Long, Map<Long, DynamicObject>> gradeScmIdToJobObjMap;

    /**
     * Select list for object rows; it must include the scheme, low and high fields named by the
     * key_ fields, since both filter methods read them.
     */
    private String job_sel_prop;

    /**
     * Matched against the node's data set ids on load, and read as each row's id in
     * getInverseFilter.
     */
    private String objFieldNumber;

    private String job_grade_or_level_sel_prop;

    private boolean isJobGrade;

    /**
     * These property names are set once in the constructor. The dotted ones reach through the
     * referenced row; for example lowjobgrade.jobgradeseq is the sequence of the low grade.
     */
    private String key_job_grade_or_Level_scm;

    private String key_job_grade_or_Level_scm_id;

    private String key_low_job_grade_or_level;

    private String key_job_grade_or_level_seq;

    private String key_low_job_grade_or_level_seq;

    private String key_high_job_grade_or_level_seq;


    /**
     * Fills every key_ field from isJobGrade, so both methods run the same steps for grades and
     * levels: true selects the jobgrade names, false the joblevel names.
     */
    public ObjToJobGradeOrLevelHandlerService(SWCDataServiceHelper objServiceHelper, SWCDataServiceHelper jobGradeServiceHelper,
                                              String job_sel_prop, String objFieldNumber,
                                              Map<Long, Map<Long, DynamicObject>> gradeScmIdToJobObjMap,
                                              boolean isJobGrade) {
        this.objServiceHelper = objServiceHelper;
        this.jobGradeServiceHelper = jobGradeServiceHelper;
        this.job_sel_prop = job_sel_prop;
        this.objFieldNumber = objFieldNumber;
        this.gradeScmIdToJobObjMap = gradeScmIdToJobObjMap;
        this.isJobGrade = isJobGrade;
        if (isJobGrade) {
            this.job_grade_or_level_sel_prop = "id,jobgradeseq,jobgradescm";
            this.key_job_grade_or_Level_scm = "jobgradescm";
            this.key_job_grade_or_Level_scm_id = "jobgradescm.id";
            this.key_low_job_grade_or_level = "lowjobgrade";
            this.key_job_grade_or_level_seq = "jobgradeseq";
            this.key_low_job_grade_or_level_seq = "lowjobgrade.jobgradeseq";
            this.key_high_job_grade_or_level_seq = "highjobgrade.jobgradeseq";
        } else {
            this.job_grade_or_level_sel_prop = "id,joblevelseq,joblevelscm";
            this.key_job_grade_or_Level_scm = "joblevelscm";
            this.key_job_grade_or_Level_scm_id = "joblevelscm.id";
            this.key_low_job_grade_or_level = "lowjoblevel";
            this.key_job_grade_or_level_seq = "joblevelseq";
            this.key_low_job_grade_or_level_seq = "lowjoblevel.joblevelseq";
            this.key_high_job_grade_or_level_seq = "highjoblevel.joblevelseq";
        }
    }

    /**
     * Builds the forward filter from the objects in jobNode: for each scheme, the smallest low and
     * largest high sequence among its rows, passed to ContrastConstraintHelper.
     */
    public QFilter getFilter(GraphNode jobNode) {

        List<Object> jobIds = jobNode.getDataSet();

        DynamicObject[] jobObjs = jobNode.getEntityDataObjsFromCache(jobIds);
        // A null from the node cache means the rows are loaded, limited to current history
        // records, then cached so getInverseFilter and later calls reuse them.
        if (jobObjs == null) {
            jobObjs = objServiceHelper.load(job_sel_prop,
                    new QFilter[]{
                            new QFilter(objFieldNumber, "in", jobIds),
                            BaseDataHisHelper.getHisCurrFilter()
                    });

            jobNode.cacheEntityDataObj(jobObjs);
        }

        HashMap<Long, Pair<Integer, Integer>> gradeScmMinMaxSeq = Maps.newHashMapWithExpectedSize(jobObjs.length);

        for (DynamicObject job : jobObjs) {
            // Rows without a scheme add nothing to the filter.
            if (job.getDynamicObject(key_job_grade_or_Level_scm) != null) {
                long jobGradeScmId = job.getLong(key_job_grade_or_Level_scm_id);

                // Rows with a low bound widen their scheme's range; e.g. ranges [3,5] and [2,4] in
                // scheme 7 merge to the pair (2,5).
                if (job.getDynamicObject(key_low_job_grade_or_level) != null) {
                    int lowSeq = job.getInt(key_low_job_grade_or_level_seq);
                    int highSeq = job.getInt(key_high_job_grade_or_level_seq);
                    Pair<Integer, Integer> seqPair = gradeScmMinMaxSeq.get(jobGradeScmId);
                    if (seqPair == null && !gradeScmMinMaxSeq.containsKey(jobGradeScmId)) {
                        gradeScmMinMaxSeq.put(jobGradeScmId, Pair.create(lowSeq, highSeq));
                    } else if (seqPair != null) {
                        // The pair is changed in place, so the map already holds the merged value.
                        seqPair.setKey(lowSeq < (int) seqPair.getKey() ? lowSeq : (int) seqPair.getKey());
                        seqPair.setValue(highSeq > (int) seqPair.getValue() ? highSeq : (int) seqPair.getValue());
                    }
                } else {
                    // A row with no low bound stores null for its scheme, replacing any pair
                    // gathered so far; a later row with a low bound for that scheme keeps the null.
                    gradeScmMinMaxSeq.put(jobGradeScmId, null);
                }
            }
        }
        // 按方案及序号范围构造过滤条件
        QFilter resultQFilter = ContrastConstraintHelper.createQFilterByScmSeqForGradeLevel(gradeScmMinMaxSeq, isJobGrade);

        return resultQFilter;
    }

    /**
     * Builds the reverse filter: the ids of objects in jobNode's entity whose scheme and sequence
     * range match at least one selected grade or level row.
     */
    public QFilter getInverseFilter(GraphNode jobNode, GraphNode jobGradeNode) {

        List<Object> jobGradeIdSet = jobGradeNode.getDataSet();

        DynamicObject[] jobGradeObjs = jobGradeNode.getEntityDataObjsFromCache(jobGradeIdSet);
        // Loads the selected grade or level rows by id when the node cache has none, and caches
        // them for later calls.
        if (jobGradeObjs == null) {
            jobGradeObjs = jobGradeServiceHelper.load(job_grade_or_level_sel_prop,
                    new QFilter[]{
                            new QFilter("id", "in", jobGradeIdSet)
                    });

            jobGradeNode.cacheEntityDataObj(jobGradeObjs);
        }

        HashMap<Long, Set<Integer>> gradeScmMinMaxSeq = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject jobGradeObj : jobGradeObjs) {
            // A row may list several schemes, and its single sequence is added to each; e.g. a row
            // with sequence 4 in schemes 7 and 8 gives {7=[4], 8=[4]}.
            List<Long> jobGradeScmIds = ContrastConstraintHelper.getMulBaseDataIds(jobGradeObj, key_job_grade_or_Level_scm);
            for (Long jobGradeScmId : jobGradeScmIds) {
                Integer jobGradeSeq = jobGradeObj.getInt(key_job_grade_or_level_seq);
                Set<Integer> seqSet = gradeScmMinMaxSeq.computeIfAbsent(jobGradeScmId, val -> new HashSet<>(16));
                seqSet.add(jobGradeSeq);
            }
        }

        logger.debug("gradeScmMinMaxSeq = {}", JSON.toJSONString(gradeScmMinMaxSeq));

        // Tries the scheme index first. The load below runs when any collected scheme has no
        // indexed objects; the loaded rows go into the node cache, where the next call indexes
        // them.
        DynamicObject[] jobObjs = getJobObjByGradeScmIdFromCache(jobNode.getNodeEntityDataObjCache(), gradeScmMinMaxSeq.keySet(), key_job_grade_or_Level_scm_id);
        if (jobObjs == null) {
            // Loads every current object row in the collected schemes, not only those in jobNode's
            // data set.
            jobObjs = objServiceHelper.load(job_sel_prop,
                    new QFilter[]{
                            new QFilter(key_job_grade_or_Level_scm, "in", gradeScmMinMaxSeq.keySet()),
                            BaseDataHisHelper.getHisCurrFilter()
                    });
            jobNode.cacheEntityDataObj(jobObjs);
        }

        Set<Long> jobIds = Sets.newHashSetWithExpectedSize(jobObjs.length);

        for (DynamicObject jobDy : jobObjs) {

            Long jobId = jobDy.getLong(objFieldNumber);

            // Objects with no low bound or no scheme are kept, since they set no range limit.
            if (jobDy.getDynamicObject(key_low_job_grade_or_level) == null) {
                jobIds.add(jobId);
            } else {
                if (jobDy.getDynamicObject(key_job_grade_or_Level_scm) == null) {
                    jobIds.add(jobId);
                } else {
                    Long jobGradeScm = jobDy.getLong(key_job_grade_or_Level_scm_id);

                    int lowSeq = jobDy.getInt(key_low_job_grade_or_level_seq);
                    int highSeq = jobDy.getInt(key_high_job_grade_or_level_seq);
                    Set<Integer> seqSet = gradeScmMinMaxSeq.get(jobGradeScm);
                    // Kept when its range overlaps the scheme's sequences; e.g. sequences {4,9}
                    // keep [3,4] but drop [5,8]. A scheme missing from the map drops the row.
                    if (seqSet != null && isIntersection(seqSet, lowSeq, highSeq)) {
                        jobIds.add(jobId);
                    }
                }
            }

        }

        QFilter resultQFilter = new QFilter("id", "in", jobIds);
        // Also reached when no grade rows were selected: the scheme set is empty, the cache lookup
        // returns an empty array and no ids are collected.
        if (jobIds.isEmpty()) {
            // 如果没有数据满足条件，则构造一个方案 = 0，形成一个必定不存在的条件
            resultQFilter = new QFilter(key_job_grade_or_Level_scm, "=", 0L);
        }

        return resultQFilter;
    }


    /**
     * 从缓存中获取对应的岗位数据
     *
     * @param gradeScmIds  对应职等/职级方案ID集合
     */
    private DynamicObject[] getJobObjByGradeScmIdFromCache(Map<Object, DynamicObject> jobObjCache, Collection<Long> gradeScmIds, String fieldNumber) {
        // Indexes every cached row by its scheme id on each call; putIfAbsent keeps the row
        // already stored for an id.
        for (DynamicObject jobDy : jobObjCache.values()) {
            long jobGradeScmId = jobDy.getLong(fieldNumber);
            Map<Long, DynamicObject> map = gradeScmIdToJobObjMap.computeIfAbsent(jobGradeScmId, val -> Maps.newHashMap());
            map.putIfAbsent(jobDy.getLong("id"), jobDy);
        }

        if (gradeScmIds == null) {
            return null;
        }

        // Answers from the index only when every requested scheme has an entry; one missing scheme
        // returns null, so the caller loads all of them.
        if (gradeScmIdToJobObjMap.keySet().containsAll(gradeScmIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(gradeScmIds.size());
            for (Long aLong : gradeScmIds) {
                Map<Long, DynamicObject> map = gradeScmIdToJobObjMap.get(aLong);
                if (MapUtils.isNotEmpty(map)) {
                    resultList.addAll(map.values());
                }
            }

            return resultList.toArray(new DynamicObject[0]);
        }

        return null;
    }

    /**
     * 序号集合与 [lowSeq, highSeq] 范围是否有交集
     */
    private boolean isIntersection(Set<Integer> rangeSet, int lowSeq, int highSeq) {
        // Expands [lowSeq, highSeq] into every integer in it, so the work grows with the width of
        // the range; lowSeq greater than highSeq gives an empty set and so false.
        Set<Integer> continuousSet = new HashSet<>(16);
        for (int seq = lowSeq; seq <= highSeq; seq++) {
            continuousSet.add(seq);
        }

        List<Integer> list1 = new ArrayList<>(rangeSet);
        List<Integer> list2 = new ArrayList<>(continuousSet);
        // retainAll leaves only the sequences inside the range; any survivor means overlap.
        list1.retainAll(list2);

        return !list1.isEmpty();
    }

}

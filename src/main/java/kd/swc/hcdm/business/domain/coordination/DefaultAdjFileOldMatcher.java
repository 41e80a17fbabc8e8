/*
 * Picks, from a batch of adjustment file rows, the current-version records that a coordination
 * check should treat as the existing business objects. match groups the rows by boid and reduces
 * each group to one representative row using isExactlyOneDayAfter. It then keeps only the
 * representatives that share the latest bsed, via getLatestDatesDy, and reloads those boids as
 * current versions. Any input other than a non-empty array whose first row is of type
 * hcdm_adjfileinfo yields an empty list, and the verifBill argument is not read.
 */
package kd.swc.hcdm.business.domain.coordination;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.coordination.api.ext.CoordBizOldMatcher;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;

import org.apache.commons.lang.ArrayUtils;

/**
 * 默认的调薪档案历史数据匹配实现类
 */
public class DefaultAdjFileOldMatcher implements CoordBizOldMatcher {

    private static final Log logger = LogFactory.getLog(DefaultAdjFileOldMatcher.class);

    @Override
    public List<DynamicObject> match(DynamicObject[] objects, DynamicObject verifBill) {
        // ArrayUtils.isEmpty also covers a null array. Only the first element's type is checked,
        // so the whole batch is assumed to be of one entity type.
        if (!ArrayUtils.isEmpty(objects) && "hcdm_adjfileinfo".equals(objects[0].getDynamicObjectType().getName())) {
            // 遍历集合，根据BOID分组
            Map<Long, List<DynamicObject>> listMap = Arrays.stream(objects).collect(Collectors.groupingBy(o -> o.getLong("boid")));
            logger.info("matchExistBizObject boid {}", listMap.keySet());
            // 每组按BSED倒序排序
            listMap.forEach((boId, value) -> value.sort((o1, o2) -> o2.getDate("bsed").compareTo(o1.getDate("bsed"))));
            // 每组取最新的数据，再找到第一个BSLED与其BSED连续（相差一天）的数据，放入集合
            Map<Long, DynamicObject> lastMap = new HashMap<>(16);
            // Per group, the newest row is kept unless some older row ends (bsled) on the day
            // before it starts; the first such row in descending order then replaces it. Example:
            // newest bsed on day 10, older rows with bsled on day 7 and day 9, so the day-9 row is
            // chosen. A single-row group keeps that row.
            listMap.forEach((boId, value) -> {
                DynamicObject last = null;
                for (DynamicObject dynamicObject : value) {
                    if (last == null) {
                        last = dynamicObject;
                        continue;
                    }
                    Date lastBsedDate = last.getDate("bsed");
                    Date dynamicObjectBsledDate = dynamicObject.getDate("bsled");
                    if (isExactlyOneDayAfter(dynamicObjectBsledDate, lastBsedDate)) {
                        last = dynamicObject;
                        break;
                    }
                }
                lastMap.put(boId, last);
            });
            //找到以上集合中最晚的BSED，返回BSED等于该日期的所有数据
            ArrayList<DynamicObject> list = Lists.newArrayList(lastMap.values());
            List<DynamicObject> latestDatesDy = getLatestDatesDy(list);
            if (CollectionUtils.isEmpty(latestDatesDy)) {
                logger.info("matchExistBizObject latestDatesDy is empty");
                return Lists.newArrayListWithExpectedSize(0);
            }
            List<Long> boIds = latestDatesDy.stream().map(o -> o.getLong("boid")).collect(Collectors.toList());
            logger.info("matchExistBizObject latestDatesDy boid {}", boIds);
            //根据boid查询当前版本的数据，按bsed倒序返回
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
            List<QFilter> qFilterList = new ArrayList<>(10);
            // The boid values are matched against id, so this fetches the records whose primary
            // key equals each selected boid.
            qFilterList.add(new QFilter("id", "in", boIds));
            qFilterList.add(new QFilter("iscurrentversion", "=", "1"));
            DynamicObject[] files = serviceHelper.load(SWCEntityServiceHelper.getSelectProperties("hcdm_adjfileinfo"), qFilterList.toArray(new QFilter[]{}),"bsed desc");
            return Lists.newArrayList(files);
        } else {
            return Lists.newArrayListWithExpectedSize(0);
        }
    }

    /**
     * Compares calendar days only, because the conversion drops the time of day, so 23:00 on day 9
     * and 00:30 on day 10 return true. Either argument being null gives false.
     */
    public boolean isExactlyOneDayAfter(Date earlierDate, Date laterDate) {
        if (earlierDate == null || laterDate == null) {
            return false;
        }
        LocalDate localDate1 = convertToLocalDate(earlierDate);
        LocalDate localDate2 = convertToLocalDate(laterDate);
        // 注意，我们在这里直接检查一天后，而不是考虑任意两个日期之间的天数差
        return localDate1.plusDays(1).equals(localDate2);
    }

    // 按系统默认时区转换为本地日期
    private LocalDate convertToLocalDate(Date date) {
        return date.toInstant()
                .atZone(ZoneId.systemDefault())
                .toLocalDate();
    }

    /**
     * Single pass that returns every row whose bsed equals the maximum, in input order. Rows with
     * a null bsed are skipped, so an empty list or all-null dates give an empty list. Example:
     * bsed days 5, 8, 8, 3 give the two day-8 rows.
     */
    public List<DynamicObject> getLatestDatesDy(List<DynamicObject> list) {
        if (CollectionUtils.isEmpty(list)) {
            return new ArrayList<>();
        }
        List<DynamicObject> resultList = new ArrayList<>();
        Date maxDate = null;
        for (DynamicObject obj : list) {
            Date date = obj.getDate("bsed");
            if (date == null) {
                continue;
            }
            // 第一个有效日期或更晚的日期作为当前最大日期
            if (maxDate == null || date.compareTo(maxDate) > 0) {
                maxDate = date;
                resultList.clear();
                resultList.add(obj);
            } else if (date.compareTo(maxDate) == 0) {
                // 如果当前日期等于当前最大日期，添加到结果列表
                resultList.add(obj);
            }
        }
        return resultList;
    }
}

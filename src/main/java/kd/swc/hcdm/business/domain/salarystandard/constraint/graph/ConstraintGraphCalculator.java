/*
 * Works out, for one active node of a constraint graph, the filter that limits which records of
 * that node's entity may be chosen, given the records already chosen on other nodes. The
 * constructor loads every node and edge once into nodeMap, edgeList and edgeMap, and each
 * calcConstraint call then runs a fixed sequence. It fills node data sets, lights the nodes that
 * have data and lights the edges leaving them. It then darkens edges whose dependency edge is not
 * lit the required way, builds one filter per lit edge pointing into the active node, and combines
 * those filters through the node's group expression. Lighting state and data sets live on the
 * shared node and edge objects, and reset clears them at the end of a completed call.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.Pair;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 约束图计算
 */
public class ConstraintGraphCalculator {
    private static final Log logger = LogFactory.getLog(ConstraintGraphCalculator.class);

    /**
     * A filter that matches nothing. calcConstraint compares filters with it by their string form
     * to detect an edge that allows no value.
     */
    public static final QFilter getNOTFilter() {
        return QFilter.of("1 != 1");
    }

    /**
     * 返回一个TRUE 的过滤条件
     */
    public static final QFilter getTrueFilter() {
        return QFilter.of("1 = 1");
    }

    private static final String ENTITY_GRAPHNODE = "hcdm_constraintnode";
    private static final String ENTITY_GRAPHEDGE = "hcdm_constraintedge";


    /**
     * Nodes keyed by id, filled by initNode. It must exist before initEdge runs, because edges
     * resolve their end nodes through it.
     */
    private Map<Long, GraphNode> nodeMap;
    /**
     * All edges in load order. Adjacency lookups, lighting, dependency checks and reset all walk
     * this list.
     */
    private List<GraphEdge> edgeList;
    /**
     * The same edges keyed by id. initEdge uses it to resolve dependency edge ids to objects.
     */
    private Map<Long, GraphEdge> edgeMap;


    /**
     * One cache manager per calculator. It is handed to every AbstractGraphHandler created for a
     * complex edge, so those handlers share it for the calculator's life.
     */
    private GraphCacheManager cacheManager = new GraphCacheManager();


    /**
     * 硬编码时，约束不存在时可为空的边
     */
    private static final List<Pair<Long, EdgeDir>> canEmptyOfRefKey = Lists.newArrayList();


    static {
        // Each entry pairs an edge id with the one direction in which that edge may yield no
        // constraint. isCanEmpty reads the entries in insertion order.
        canEmptyOfRefKey.add(Pair.create(1563860174559555584L, EdgeDir.positive));
        canEmptyOfRefKey.add(Pair.create(1563860814979444736L, EdgeDir.positive));
        canEmptyOfRefKey.add(Pair.create(1563859241352081408L, EdgeDir.positive));
    }

    /**
     * 当边按指定方向走时，是否可以约束条件为空
     *
     * @param edge 边
     * @param dir  方向
     */
    public boolean isCanEmpty(GraphEdge edge, EdgeDir dir) {
        // The first pair whose id matches decides. For example, an edge listed with positive
        // returns true for positive and false for reverse. Edges not listed always return false.
        for (Pair<Long, EdgeDir> edgeDirPair : canEmptyOfRefKey) {
            if (edgeDirPair.getKey().equals(edge.getId()))
                return edgeDirPair.getValue() == dir;
        }
        return false;
    }


    public ConstraintGraphCalculator() {

        // Nodes must load first, because initEdge looks up source and target nodes in nodeMap.
        initNode();
        initEdge();
    }

    private void initEdge() {
        SWCDataServiceHelper edgeServiceHelper = new SWCDataServiceHelper(ENTITY_GRAPHEDGE);
        DynamicObject[] edgeObjs = edgeServiceHelper.load(
                "id,name,sourcenode,targetnode,constrainttypes2t,constrainttypet2s,refprop,constraintservice,positivedepedge,positivedepedgedir,reversedepedge,reversedepedgedir", new QFilter[0]);
        edgeList = Lists.newArrayListWithExpectedSize(edgeObjs.length);
        edgeMap = Maps.newLinkedHashMapWithExpectedSize(edgeObjs.length);
        for (DynamicObject edgeObj : edgeObjs) {
            GraphEdge graphEdge = new GraphEdge();
            long sourceNodeId = edgeObj.getLong("sourcenode.id");
            long targetNodeId = edgeObj.getLong("targetnode.id");
            graphEdge.setId(edgeObj.getLong("id"));
            graphEdge.setSourceNode(nodeMap.get(sourceNodeId));
            graphEdge.setTargetNode(nodeMap.get(targetNodeId));
            graphEdge.setConstraintOfSourceToTarget(ConstraintType.getByCode(edgeObj.getString("constrainttypes2t")));
            graphEdge.setConstraintOfTargetToSource(ConstraintType.getByCode(edgeObj.getString("constrainttypet2s")));

            graphEdge.setRefProp(edgeObj.getString("refprop"));
            graphEdge.setConstraintService(edgeObj.getString("constraintservice"));
            graphEdge.setName(edgeObj.getString("name"));
            edgeList.add(graphEdge);
            edgeMap.put(graphEdge.getId(), graphEdge);
        }

        // A second pass is needed because an edge may depend on an edge that appears later in the
        // loaded array, and edgeMap is only complete after the first pass.
        for (DynamicObject edgeObj : edgeObjs) {
            long id = edgeObj.getLong("id");
            long positiveDepEdgeId = edgeObj.getLong("positivedepedge.id");
            long reverseDepEdgeId = edgeObj.getLong("reversedepedge.id");
            String positiveDepEdgeDir = edgeObj.getString("positivedepedgedir");
            String reverseDepEdgeDir = edgeObj.getString("reversedepedgedir");

            GraphEdge currentEdge = edgeMap.get(id);

            // An id of zero or less means no dependency is configured. An id that did not load
            // also resolves to null through the map.
            GraphEdge positiveDepEdge = positiveDepEdgeId > 0 ? edgeMap.get(positiveDepEdgeId) : null;
            GraphEdge reverseDepEdge = reverseDepEdgeId > 0 ? edgeMap.get(reverseDepEdgeId) : null;
            currentEdge.setPositiveDepEdge(positiveDepEdge);
            currentEdge.setReverseDepEdge(reverseDepEdge);
            currentEdge.setPositiveDepEdgeDir(EdgeDir.getByCode(positiveDepEdgeDir));
            currentEdge.setReverseDepEdgeDir(EdgeDir.getByCode(reverseDepEdgeDir));
        }
    }

    private void initNode() {
        SWCDataServiceHelper nodeServiceHelper = new SWCDataServiceHelper(ENTITY_GRAPHNODE);
        DynamicObject[] nodeObjs = nodeServiceHelper.load("id,name,nodetype,entitynumber,contrastpropcfg,constraintgroupexp", new QFilter[0]);
        nodeMap = Maps.newHashMapWithExpectedSize(nodeObjs.length);
        for (DynamicObject nodeObj : nodeObjs) {
            GraphNode graphNode = new GraphNode();
            long nodeId = nodeObj.getLong("id");
            graphNode.setName(nodeObj.getString("name"));
            graphNode.setEntityNumber(nodeObj.getString("entitynumber"));
            graphNode.setNodeType(GraphNodeType.getByCode(nodeObj.getString("nodetype")));
            graphNode.setConstraintGroupExp(nodeObj.getString("constraintgroupexp"));
            // Every node starts unlit. Only nodes named in the input of a call are turned white.
            graphNode.setLightColor(LightColor.black);
            graphNode.setId(nodeId);
            graphNode.setContrastPropId(nodeObj.getLong("contrastpropcfg.id"));
            nodeMap.put(nodeId, graphNode);
        }
    }

    /**
     * 计算约束的入口
     *
     * @param entityDataList 传入的需要计算约束的实体信息
     * @param activeNodeId   约束计算的激活节点
     * @param withOrder      是否激活后继节点
     */
    public ConstraintResult calcConstraint(List<EntityData> entityDataList, Long activeNodeId, boolean withOrder, List<Long> entityBlankList) {
        //去重
        entityDataList = distinctByOrder(entityDataList, withOrder);
        // Data sets are filled before the early returns and before lighting, because the filter
        // builders later read them from the nodes.
        initNodeDataSet(entityDataList);

        ConstraintResult constraintResult = new ConstraintResult();

        if (entityBlankList != null && entityBlankList.contains(activeNodeId))
            return constraintResult;

        GraphNode activeNode = nodeMap.get(activeNodeId);

        if (activeNode == null)
            return constraintResult;
        //首先激活节点
        lightUpNode(entityDataList);
        //再激活边
        lightUpEdge(entityDataList, withOrder);
        //有依赖关系的边检查是否亮起，未亮则去除亮色
        checkEdgeDependency();

        List<GraphEdge> adjacentEdgeList = getAdjacentEdge(activeNode);
        Map<GraphNode, QFilter> qFilterMap = Maps.newHashMapWithExpectedSize(adjacentEdgeList.size());
        //约束表达式
        String constraintGroupExp = activeNode.getConstraintGroupExp();
        // Computed once so that each edge's filter can be compared with the never-true filter by
        // string.
        String notFilter = getNOTFilter().toString();
        for (GraphEdge currEdge : adjacentEdgeList) {
            if (!currEdge.isLightUp())
                continue;
            EdgeDir lightDir = currEdge.getLightDir();
            // The node the lit direction points at. An edge A→B lit positive points at B, so it
            // only contributes when B is the active node, and A's data then restricts B.
            GraphNode currEdgeTargetNode = lightDir == EdgeDir.positive ? currEdge.getTargetNode() : currEdge.getSourceNode();
            //非激活节点跳过
            if (currEdgeTargetNode != activeNode)
                continue;

            GraphNode currEdgeSourceNode = lightDir == EdgeDir.positive ? currEdge.getSourceNode() : currEdge.getTargetNode();
            //计算当前边对激活节点的约束
            QFilter constraintOfActive = createConstraintOfActive(activeNode, currEdge);
            // A never-true result is only logged here. It is still stored below, so it can make
            // the final filter match nothing.
            if (constraintOfActive == null || StringUtils.equals(notFilter, constraintOfActive.toString())) {
                logger.warn("createConstraintOfActive result is null or [1 != 1] ,activeNodeName = {} , sourceNode = {} ,targetNode = {}",
                        new Object[]{activeNode.getName(), currEdge.getSourceNode().toString(), currEdge.getTargetNode().toString()});

            }
            if (constraintOfActive != null) {
                // Keyed by the node on the far side of the edge. A second lit edge from the same
                // node replaces the earlier filter.
                qFilterMap.put(currEdgeSourceNode, constraintOfActive);
                constraintResult.getRelationNodeIds().add(currEdgeSourceNode.getId());
            }
        }
        // Combines the per-edge filters by node name through the active node's group expression.
        // The result is null when no edge produced a filter.
        QFilter finalConstraintFilter = calcConstraintGroupExp(constraintGroupExp, qFilterMap);
        constraintResult.setConstraintFilter(finalConstraintFilter);

        logger.info("calcConstraint activeEntity ={} ,finalConstraintFilter = {}", activeNodeId, finalConstraintFilter == null ? "null" : finalConstraintFilter.toString());
        // Clears lighting and data sets so that the next call on this instance starts from unlit
        // nodes and edges.
        reset();
        return constraintResult;
    }

    /**
     * 根据约束字段找节点
     *
     * @param propId 约束字段id
     */
    public Long getNodeIdByContrastPropId(Long propId) {

        // Walks the hash map, so if several nodes share a contrast property, which one is returned
        // is not fixed. Returns null when none matches.
        for (Map.Entry<Long, GraphNode> entry : nodeMap.entrySet()) {
            Long contrastPropId = entry.getValue().getContrastPropId();
            if (contrastPropId != null && contrastPropId.equals(propId))
                return entry.getKey();
        }
        return null;
    }

    /**
     * 获取国家实体的节点Id
     */
    public Long getCountryNode() {
        // A country node is recognised by its entity number together with a contrast property id
        // of zero.
        for (Map.Entry<Long, GraphNode> entry : nodeMap.entrySet()) {
            String entityNumber = entry.getValue().getEntityNumber();
            Long contrastPropId = entry.getValue().getContrastPropId();
            // 根据实体判断国家
            if (StringUtils.equals(entityNumber, "bd_country") && contrastPropId == 0L)
                return entry.getKey();
        }
        return null;
    }

    /**
     * 按节点去重，有顺序和无顺序时均保留每个节点的第一条数据
     *
     * @param entityDataList 实体数据
     * @param withOrder      是否激活后继节点
     */
    private List<EntityData> distinctByOrder(List<EntityData> entityDataList, boolean withOrder) {
        // Groups by node id while keeping first-appearance order. For example, inputs [A1, B, A2]
        // group as A→[A1, A2] and B→[B].
        Map<Long, List<EntityData>> collect = entityDataList.stream().collect(Collectors.groupingBy(EntityData::getNodeId, LinkedHashMap::new, Collectors.toList()));
        Map<Long, EntityData> distinctMap = Maps.newLinkedHashMapWithExpectedSize(collect.size());
        for (Map.Entry<Long, List<EntityData>> entry : collect.entrySet()) {
            Long nodeId = entry.getKey();
            List<EntityData> duplicatedDatas = entry.getValue();
            // 存在重复的实体
            // Only the first entry per node is kept, so [A1, B, A2] becomes [A1, B], and this
            // order is what checkSuccessor later reads.
            distinctMap.put(nodeId, duplicatedDatas.get(0));
        }
        return Lists.newArrayList(distinctMap.values());
    }


    /**
     * 处理完毕后复位颜色信息
     */
    private void reset() {
        // Only nodes reached through some edge are reset. Colours go back to null, which
        // lightUpEdge treats as unlit, just like black.
        for (GraphEdge graphEdge : edgeList) {
            graphEdge.setLightColor(null);
            graphEdge.setLightDir(null);
            GraphNode sourceNode = graphEdge.getSourceNode();
            GraphNode targetNode = graphEdge.getTargetNode();
            sourceNode.setLightColor(null);
            sourceNode.setDataSet(null);
            targetNode.setLightColor(null);
            targetNode.setDataSet(null);
        }
    }

    /**
     * 根据传入的约束表达式组合约束条件
     */
    private QFilter calcConstraintGroupExp(String constraintGroupExp, Map<GraphNode, QFilter> qFilterMap) {
        // 没有单节点有多边的时候可以直接赋值
        if (StringUtils.isEmpty(constraintGroupExp)) {
            // Without an expression there is no way to combine several filters. A single filter is
            // returned as is, and an empty map falls through to the null return below.
            if (qFilterMap.size() > 1)
                throw new KDBizException("constraintGroupExp is empty");
            if (qFilterMap.size() == 1)
                return (QFilter) qFilterMap.values().toArray()[0];
        }
        if (qFilterMap.isEmpty())
            return null;

        // The expression refers to nodes by name. putIfAbsent keeps only one filter when two nodes
        // share a name.
        HashMap<String, QFilter> keyMap = Maps.newHashMapWithExpectedSize(qFilterMap.size());
        for (Map.Entry<GraphNode, QFilter> entry : qFilterMap.entrySet()) {
            keyMap.putIfAbsent(entry.getKey().getName(), entry.getValue());
        }
        return new ConstraintGroupExpParser(constraintGroupExp, keyMap).execute();
    }

    /**
     * 如果某条边有依存关系，则依存边的方向需要校验
     */
    private void checkEdgeDependency() {
        // Each lit edge is checked once, in edgeList order. An edge darkened here is not revisited
        // for edges already checked before it.
        for (GraphEdge edge : edgeList) {
            if (!edge.isLightUp())
                continue;
            boolean needLightDown = true;
            EdgeDir lightDir = edge.getLightDir();
            // The dependency that applies follows the direction the edge was lit in. The edge
            // stays lit only if it has no dependency, or if the dependency edge is lit in its
            // configured direction.
            if (EdgeDir.positive == lightDir) {
                GraphEdge positiveDepEdge = edge.getPositiveDepEdge();
                if (positiveDepEdge == null)
                    needLightDown = false;
                else {
                    if (positiveDepEdge.isLightUp() && positiveDepEdge.getLightDir() == edge.getPositiveDepEdgeDir())
                        needLightDown = false;
                }
            } else {
                GraphEdge reverseDepEdge = edge.getReverseDepEdge();
                if (reverseDepEdge == null)
                    needLightDown = false;
                else {
                    if (reverseDepEdge.isLightUp() && reverseDepEdge.getLightDir() == edge.getReverseDepEdgeDir())
                        needLightDown = false;
                }
            }
            if (needLightDown) {
                // Darkening also clears the direction, so calcConstraint skips this edge.
                edge.setLightColor(LightColor.black);
                edge.setLightDir(null);
            }
        }
    }

    /**
     * 激活边，激活的边要符合以下条件:
     * 1.sourceNode为激活状态,激活时以targetNode为激活的边和相邻节点
     * 2.非激活状态的同实体节点不激活任何相邻边
     * 3.激活边上的激活节点需要是激活状态并且该节点是顺序流上的后继节点(单一实体节点需要)。
     */
    private void lightUpEdge(List<EntityData> entityDataList, boolean withOrder) {
        // Only input nodes that are white can light edges. Nodes absent from nodeMap are ignored.
        for (EntityData entityData : entityDataList) {
            String currentEntityNumber = entityData.getEntityNumber();
            GraphNode currentNode = nodeMap.get(entityData.getNodeId());
            if (currentNode == null)
                continue;
            if (LightColor.white != currentNode.getLightColor())
                continue;
            List<GraphEdge> adjacentEdgeList = getAdjacentEdge(currentNode);
            for (GraphEdge adjacentEdge : adjacentEdgeList) {
                // An edge already lit keeps its first direction. A later node on the other end
                // cannot re-light it the other way.
                if (LightColor.white == adjacentEdge.getLightColor())
                    continue;
                GraphNode adjacentNode = adjacentEdge.getSourceNode() == currentNode ? adjacentEdge.getTargetNode() : adjacentEdge.getSourceNode();
                // Positive means the edge is walked from its source node to its target node.
                EdgeDir dir = adjacentEdge.getSourceNode() == currentNode ? EdgeDir.positive : EdgeDir.reverse;
                boolean needLightUp = false;
                // An edge lights only when both of its nodes have input data. With order, it also
                // needs the far node to come later in the input list.
                if (LightColor.white == adjacentNode.getLightColor()) {
                    if (withOrder && checkSuccessor(entityDataList, currentEntityNumber, adjacentNode.getEntityNumber()))
                        needLightUp = true;
                    if (!withOrder)
                        needLightUp = true;
                }
                if (needLightUp) {
                    adjacentEdge.setLightColor(LightColor.white);
                    adjacentEdge.setLightDir(dir);
                    logger.info("lightUpEdge : adjacentEdge = {},lightDir = {}", adjacentEdge.getName(), adjacentEdge.getLightDir().name());
                }
            }
        }
    }

    /**
     * 后继节点的判定，相邻节点在顺序流上位于当前节点之后时返回true
     */
    private boolean checkSuccessor(List<EntityData> entityDataList, String currentEntityNumber, String adjacentEntityNumber) {
        //判定相邻节点和本节点是否有顺序，有两个（或以上），则判定顺序流上顺序，最近的一个（或两个）激活
        int currIndex = -1;
        // Both indexes end at the last match, so a repeated entity number uses its last position.
        int adjIndex = -1;
        // Example: with the list [country, org, job], the current node org and the adjacent node
        // job give indexes 1 and 2, so the result is true. The adjacent node country gives false,
        // and that edge stays dark.
        for (int i = 0; i < entityDataList.size(); i++) {
            EntityData entityData = entityDataList.get(i);
            if (entityData.getEntityNumber().equals(currentEntityNumber))
                currIndex = i;
            if (entityData.getEntityNumber().equals(adjacentEntityNumber))
                adjIndex = i;
        }
        if (currIndex >= 0 && adjIndex >= 0)
            return adjIndex > currIndex;
        // Reached only when either entity number is missing from the list.
        throw new KDBizException(String.format("checkSuccessor has wrong ,currentEntityNumber = %s adjacentEntityNumber = %s", currentEntityNumber, adjacentEntityNumber));
    }

    /**
     * 根据dataList 激活节点
     */
    private void lightUpNode(List<EntityData> entityDataList) {
        for (EntityData entityData : entityDataList) {
            // Nodes are matched by node id. Input entries with unknown ids are skipped.
            GraphNode graphNode = nodeMap.get(entityData.getNodeId());
            if (graphNode != null)
                graphNode.setLightColor(LightColor.white);
        }
    }

    /**
     * 创建激活节点的约束 QFilter，根据激活节点在边上的位置决定使用的约束类型
     */
    private QFilter createConstraintOfActive(GraphNode activeNode, GraphEdge graphEdge) {
        // The constraint type is picked from the active node's side. When the active node is the
        // edge's target, as after positive lighting, the target-to-source type is used.
        ConstraintType constraintType = activeNode == graphEdge.getSourceNode() ? graphEdge.getConstraintOfSourceToTarget() : graphEdge.getConstraintOfTargetToSource();
        GraphNode targetNode = activeNode == graphEdge.getSourceNode() ? graphEdge.getTargetNode() : graphEdge.getSourceNode();
        // Whether an empty result is allowed depends on the hard-coded list and the lit direction.
        // The FK builders may override this from property metadata.
        boolean canEmpty = isCanEmpty(graphEdge, graphEdge.getLightDir());
        if (constraintType == ConstraintType.COMPLEX) {
            // The handler must be created before createConstraintComplex reads it from the edge.
            tryCreateConstraintServiceInstance(graphEdge);
            return createConstraintComplex(activeNode, graphEdge);
        } else if (constraintType == ConstraintType.FK_REF) {
            return createConstraintByFkRef(activeNode, targetNode, graphEdge.getRefProp(), canEmpty);
        } else if (constraintType == ConstraintType.REFBY_FK) {
            return createConstraintByFkRefBy(activeNode, targetNode, graphEdge.getRefProp(), canEmpty);
        }
        // Any other constraint type contributes no filter for this edge.
        return null;
    }

    /**
     * 返回 xx.refProp 属于自身的限定
     */
    private QFilter createConstraintByFkRefBy(GraphNode activeNode, GraphNode targetNode, String refProp, boolean canEmpty) {
        // Reads the target node's chosen rows and collects what their refProp points to. The
        // active entity is then limited to those ids.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(targetNode.getEntityNumber());
        String selectProp = "id," + refProp;
        // Only rows whose ids are in the target node's data set are loaded.
        DynamicObject[] targetDataRows = serviceHelper.load(selectProp, new QFilter[]{new QFilter("id", "in", targetNode.getDataSet())});
        MainEntityType targetEntityType = EntityMetadataCache.getDataEntityType(targetNode.getEntityNumber());
        String filterPropName = refProp;
        DynamicProperty property = targetEntityType.getProperty(refProp);
        boolean isRefPropMul = false;
        // For base data properties, the metadata decides emptiness: a property that is not
        // required may leave the result empty.
        if (property instanceof BasedataProp) {
            filterPropName = refProp + ".id";
            canEmpty = !((BasedataProp) property).isMustInput();
        } else if (property instanceof MulBasedataProp) {
            isRefPropMul = true;
            canEmpty = !((MulBasedataProp) property).isMustInput();
        }
        HashSet<Object> idSet = Sets.newHashSetWithExpectedSize(targetDataRows.length);
        // Example: target rows 10 and 20 that reference ids 5 and 7 through refProp give the
        // filter id in (5,7).
        for (DynamicObject targetDataRow : targetDataRows) {
            if (isRefPropMul) {
                idSet.addAll(ContrastConstraintHelper.getMulBaseDataIds(targetDataRow, filterPropName));
            } else {
                Object propValue = targetDataRow.get(filterPropName);
                if (propValue != null)
                    idSet.add(propValue);
            }
        }
        // With no referenced ids, the result is either no restriction (null) or a filter that
        // matches nothing.
        if (idSet.isEmpty()) {
            if (canEmpty)
                return null;
            else return getNOTFilter();
        }
        return new QFilter("id", "in", idSet);
    }

    /**
     * 根据激活实体的ID范围，创建作为对象的约束
     *
     * @param canEmpty 选择值是否可为空
     */
    private QFilter createConstraintByFkRef(GraphNode activeNode, GraphNode targetNode, String refProp, boolean canEmpty) {
        // Here the active entity holds the reference, so its own property metadata decides the
        // filter field and whether the field is required.
        MainEntityType activeEntityType = EntityMetadataCache.getDataEntityType(activeNode.getEntityNumber());
        DynamicProperty property = activeEntityType.getProperty(refProp);
        String filterPropName = refProp;
        boolean isMustInput = false;
        if (property instanceof BasedataProp) {
            filterPropName = refProp + ".id";
            isMustInput = ((BasedataProp) property).isMustInput();
        } else if (property instanceof MulBasedataProp) {
            // Multi base data references are filtered through the inner base data id field of the
            // property.
            filterPropName = refProp + "." + "fbasedataid_id";
            isMustInput = ((MulBasedataProp) property).isMustInput();
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(activeNode.getEntityNumber());
        // When the other node has no chosen data, only active records with an empty reference
        // match.
        if (CollectionUtils.isEmpty(targetNode.getDataSet())) {
            // 目标节点没有数据时，限定引用属性为空
            return QFilter.isNull(filterPropName).or(new QFilter(filterPropName, "=", 0));
        }
        QFilter qFilter = null;
        if (canEmpty) {
            // Example: a base data refProp org with target data set {10, 20} gives org.id in
            // (10,20) or org.id = 0.
            qFilter = new QFilter(filterPropName, "in", targetNode.getDataSet());
            // 基础资料要判断 0 的情况
            if (property instanceof BasedataProp) {
                qFilter = qFilter.or(new QFilter(filterPropName, "=", 0));
            } else
                qFilter = qFilter.or(QFilter.isNull(filterPropName));
        } else {
            // Without allowing empty, the matching active ids are queried first, so the filter
            // becomes a plain id list.
            QFilter tempFilter = new QFilter(filterPropName, "in", targetNode.getDataSet());
            // 有版本的实体只查询当前版本的数据
            if (activeEntityType.getProperty("iscurrentversion") != null)
                tempFilter.and(new QFilter("iscurrentversion", "=", "1"));
            // The query selects only ids, through queryOriginalArray.
            DynamicObject[] activeDataRows = serviceHelper.queryOriginalArray("id", new QFilter[]{tempFilter});
            Set<Long> idSet = Sets.newHashSetWithExpectedSize(activeDataRows.length);
            for (DynamicObject activeDataRow : activeDataRows) {
                idSet.add(activeDataRow.getLong("id"));
            }
            // Example: if active rows 3 and 4 reference org 10, the filter is id in (3,4).
            if (!idSet.isEmpty())
                qFilter = new QFilter("id", "in", idSet);
            else { // 引用属性必录时返回恒假条件，否则限定引用属性为空
                if (isMustInput)
                    qFilter = getNOTFilter();
                else
                    // 多基础资料不需要判断0
                    if (property instanceof BasedataProp) {
                        qFilter = new QFilter(filterPropName, "=", 0);
                    } else
                        qFilter = QFilter.isNull(filterPropName);
            }
        }
        return qFilter;
    }

    /**
     * 复杂的计算条件
     */
    private QFilter createConstraintComplex(GraphNode activeNode, GraphEdge graphEdge) {
        // The handler was set on the edge by tryCreateConstraintServiceInstance, which must run
        // first.
        ComplexConstraintHandler service = graphEdge.getConstraintServiceInstance();
        QFilter resultFilter = null;
        // When the active node is the edge's source, the handler's inverse filter is used.
        // Otherwise its normal filter is used.
        if (activeNode == graphEdge.getSourceNode()) {
            //逆约束
            resultFilter = service.getInverseConstraintFilter(graphEdge);
        } else {
            //正常约束
            resultFilter = service.getConstraintFilter(graphEdge);
        }
        return resultFilter;
    }

    /**
     * 尝试初始化配置实体边的复杂类型约束处理器
     */
    private void tryCreateConstraintServiceInstance(GraphEdge graphEdge) {

        // The configuration check runs on every call, even after an instance exists, so an edge
        // without a configured service always fails.
        String constraintService = graphEdge.getConstraintService();
        if (StringUtils.isEmpty(constraintService))
            throw new KDBizException(String.format("constraintService not config,sourcenode is %s,targetnode is %s", graphEdge.getSourceNode().getName(), graphEdge.getTargetNode().getName()));


        // The instance is cached on the edge, so each edge gets one handler for the calculator's
        // life.
        if (graphEdge.getConstraintServiceInstance() != null)
            return;

        Object instance = TypesContainer.createInstance(constraintService);
        if (instance instanceof ComplexConstraintHandler) {
            graphEdge.setConstraintServiceInstance((ComplexConstraintHandler) instance);
            // Graph handlers also receive the calculator's shared cache manager.
            if(instance instanceof AbstractGraphHandler)
                ((AbstractGraphHandler)instance).setGraphCacheManager(cacheManager);
        } else
            throw new KDBizException(String.format("constraintService %s  is not instance of %s", constraintService, ComplexConstraintHandler.class.getName()));
    }

    /**
     * 给节点填充数据集（对应该实体的主键集）
     */
    private void initNodeDataSet(List<EntityData> entityDataList) {
        // Each node's data set is the primary key list of its input entry. Nodes absent from the
        // input keep whatever reset left, which is null.
        for (EntityData entityData : entityDataList) {
            GraphNode node = nodeMap.get(entityData.getNodeId());
            if (node != null) {
                node.setDataSet(entityData.getPkIds());
            }

        }
    }

    /**
     * 获取和本节点相邻的边
     *
     * @param activeNode 激活节点
     */
    private List<GraphEdge> getAdjacentEdge(GraphNode activeNode) {
        // A linear scan of all edges, comparing nodes by identity. It covers edges in both
        // directions around the node.
        return edgeList.stream().filter(o1 -> o1.getSourceNode() == activeNode || o1.getTargetNode() == activeNode).collect(Collectors.toList());
    }

    /**
     * 根据id获取name
     */
    public List<String> getNodeNameById(List<Long> relationNodeIds) {
        // Ids are expected to be node ids from this calculator, such as the relation node ids in a
        // ConstraintResult.
        return relationNodeIds.stream().map(o -> nodeMap.get(o).getName()).collect(Collectors.toList());
    }
}

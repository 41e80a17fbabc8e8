/*
 * Edge of the constraint graph from a source to a target GraphNode, holding the relationship type
 * for each direction, the reference field, and a complex-relation handler by class name and
 * instance. It also links to the edges it depends on in the positive and reverse directions, each
 * with its own direction. Its light color and light direction are mutable state set by callers,
 * and isLightUp reads the color. Getters and setters pass values through with no checks.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

public class GraphEdge {

    //边id
    private Long id;

    //边名称
    private String name;

    //源节点 Ni
    private GraphNode sourceNode;

    //目标节点 Nj
    private GraphNode targetNode;

    //Ni->Nj的关系类型
    private ConstraintType constraintOfSourceToTarget;

    //Nj->Ni的关系类型
    private ConstraintType constraintOfTargetToSource;

    //引用字段
    private String refProp;

    //约束服务类
    private String constraintService;

    //复杂多对多关系约束服务类实例
    private ComplexConstraintHandler constraintServiceInstance;

    //依赖正向图边
    private GraphEdge positiveDepEdge;

    //依赖正向图边方向
    private EdgeDir positiveDepEdgeDir;

    //依赖反向图边
    private GraphEdge reverseDepEdge;

    //依赖反向图边方向
    private EdgeDir reverseDepEdgeDir;

    //亮灯颜色
    private LightColor lightColor;

    //灯的方向
    private EdgeDir lightDir;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public GraphNode getSourceNode() {
        return sourceNode;
    }

    public void setSourceNode(GraphNode sourceNode) {
        this.sourceNode = sourceNode;
    }

    public GraphNode getTargetNode() {
        return targetNode;
    }

    public void setTargetNode(GraphNode targetNode) {
        this.targetNode = targetNode;
    }

    public ConstraintType getConstraintOfSourceToTarget() {
        return constraintOfSourceToTarget;
    }

    /**
     * Each direction keeps its own type, so the two may differ, for example FK_REF one way and
     * REFBY_FK the other.
     */
    public void setConstraintOfSourceToTarget(ConstraintType constraintOfSourceToTarget) {
        this.constraintOfSourceToTarget = constraintOfSourceToTarget;
    }

    public ConstraintType getConstraintOfTargetToSource() {
        return constraintOfTargetToSource;
    }

    public void setConstraintOfTargetToSource(ConstraintType constraintOfTargetToSource) {
        this.constraintOfTargetToSource = constraintOfTargetToSource;
    }

    public String getRefProp() {
        return refProp;
    }

    public void setRefProp(String refProp) {
        this.refProp = refProp;
    }

    public String getConstraintService() {
        return constraintService;
    }

    public void setConstraintService(String constraintService) {
        this.constraintService = constraintService;
    }

    public ComplexConstraintHandler getConstraintServiceInstance() {
        return constraintServiceInstance;
    }

    /**
     * Stored apart from the class name in constraintService; nothing here derives one from the
     * other.
     */
    public void setConstraintServiceInstance(ComplexConstraintHandler constraintServiceInstance) {
        this.constraintServiceInstance = constraintServiceInstance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GraphEdge getPositiveDepEdge() {
        return positiveDepEdge;
    }

    /**
     * Holds a reference to another edge; the direction in which it is followed is kept separately
     * in positiveDepEdgeDir.
     */
    public void setPositiveDepEdge(GraphEdge positiveDepEdge) {
        this.positiveDepEdge = positiveDepEdge;
    }

    public EdgeDir getPositiveDepEdgeDir() {
        return positiveDepEdgeDir;
    }

    public void setPositiveDepEdgeDir(EdgeDir positiveDepEdgeDir) {
        this.positiveDepEdgeDir = positiveDepEdgeDir;
    }

    public GraphEdge getReverseDepEdge() {
        return reverseDepEdge;
    }

    /**
     * Holds a reference to another edge; its direction is kept separately in reverseDepEdgeDir.
     */
    public void setReverseDepEdge(GraphEdge reverseDepEdge) {
        this.reverseDepEdge = reverseDepEdge;
    }

    public EdgeDir getReverseDepEdgeDir() {
        return reverseDepEdgeDir;
    }

    public void setReverseDepEdgeDir(EdgeDir reverseDepEdgeDir) {
        this.reverseDepEdgeDir = reverseDepEdgeDir;
    }

    public LightColor getLightColor() {
        return lightColor;
    }

    public void setLightColor(LightColor lightColor) {
        this.lightColor = lightColor;
    }

    public EdgeDir getLightDir() {
        return lightDir;
    }

    /**
     * Kept apart from lightColor, so a color can be set without a direction.
     */
    public void setLightDir(EdgeDir lightDir) {
        this.lightDir = lightDir;
    }

    /**
     * 亮灯
     */
    public boolean isLightUp() {
        // Lit only when the color is white, so a color that was never set reads as unlit.
        return this.lightColor != null && this.lightColor == LightColor.white;
    }

    @Override
    public String toString() {
        // Reads the names of both nodes, so sourceNode and targetNode must be set first or a
        // NullPointerException is thrown.
        return "GraphEdge{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", sourceNode=" + sourceNode.getName() +
                ", targetNode=" + targetNode.getName() +
                ", lightColor=" + lightColor +
                ", lightDir=" + lightDir +
                '}';
    }
}

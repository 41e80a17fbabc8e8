/*
 * Graph node kind, either a real entity node or a transition node, coded "1" and "2"; getByCode
 * returns the matching constant, or null for an unknown code.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

import org.apache.commons.lang3.StringUtils;

public enum GraphNodeType {

    REAL("1"),//实体节点

    TRANSITION("2");//过渡节点

    private String code;

    GraphNodeType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static GraphNodeType getByCode(String code) {
        for (GraphNodeType nodeType : values()) {
            if (StringUtils.equals(nodeType.code, code)) {
                return nodeType;
            }
        }
        return null;
    }

}

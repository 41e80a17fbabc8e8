/*
 * Direction of an edge, positive or reverse, coded "1" and "2"; getByCode returns the matching
 * constant, or null for any other code.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

import org.apache.commons.lang3.StringUtils;

public enum EdgeDir {

    positive("1"), // 正向
    reverse("2");  // 反向

    private String code;

    EdgeDir(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static EdgeDir getByCode(String code) {
        for (EdgeDir edgeDir : values()) {
            if (StringUtils.equals(edgeDir.code, code)) {
                return edgeDir;
            }
        }
        return null;
    }
}

/*
 * Light states of graph nodes and edges; only white counts as lit.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

public enum LightColor {

    black,
    white
}

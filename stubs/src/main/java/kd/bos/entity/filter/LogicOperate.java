/* Stand-in for the host platform: how conditions are joined. */
package kd.bos.entity.filter;

public enum LogicOperate {
    AND,
    OR
}

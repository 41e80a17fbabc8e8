/* Stand-in for the HR platform: marks a domain or entity service that DomainFactory creates and wires. */
package kd.hr.hbp.common.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HrDomainEntity {
}

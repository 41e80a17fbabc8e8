/*
 * Empty domain entity service marked with HrDomainEntity; it declares no members.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entityservice;

import kd.hr.hbp.common.util.HrDomainEntity;

@HrDomainEntity
public class AdjConfirmMsgTemplateService {
}

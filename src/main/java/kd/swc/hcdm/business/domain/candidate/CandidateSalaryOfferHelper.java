/*
 * Holds a static updateOfferId method whose body is empty.
 */
package kd.swc.hcdm.business.domain.candidate;

/**
 * 空实现
 */
public class CandidateSalaryOfferHelper {

    public static void updateOfferId(){

    }
}

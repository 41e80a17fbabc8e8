/*
 * Constants shared by the salary decision templates (hcdm_decadjtemp_*).
 */
package kd.swc.hcdm.common.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface DecAdjTempConstants {

    /**
     * The template entities of offer, onboarding (入职), regularization (转正) and transfer (调动).
     * Matching on them works without a salary file, as for the candidate bill.
     */
    List<String> OFFER_R_Z_D_Entities = Collections.unmodifiableList(Arrays.asList("hcdm_decadjtemp_offer",
            "hcdm_decadjtemp_onbrd", "hcdm_decadjtemp_reg", "hcdm_decadjtemp_transfer"));
}

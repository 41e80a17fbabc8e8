/*
 * Display priority of a person-adjustment message. Messages are picked by a level range, so a
 * higher level reaches more screens: backend messages are for logs only, business tips are shown
 * on the bills, and tips for the onboarding, regularization and transfer (RZD) shells rank highest.
 */
package kd.swc.hcdm.common.applybill.enums;

public enum PersonAdjMsgShowPriority {
    BACKEND(0),
    BIZ_TIPS(10),
    RZD_BIZ_TIPS(20);

    private final int level;

    PersonAdjMsgShowPriority(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}

/* Stand-in for the host platform: where a shown form opens. */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, InContainer, Modal
}

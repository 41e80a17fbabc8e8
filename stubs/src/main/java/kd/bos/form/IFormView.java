/* Stand-in for the host platform: a form shown to the user; this stand-in draws nothing. */
package kd.bos.form;

public interface IFormView {
    String getPageId();
}

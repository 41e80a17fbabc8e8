/* Stand-in for the host platform: a multi-language text field; this stand-in keeps the current language's text. */
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
    private static final long serialVersionUID = 1L;
}

/* Stand-in for the host platform: a multi-language value as the data layer holds it; this stand-in keeps the current language's text. */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;
}

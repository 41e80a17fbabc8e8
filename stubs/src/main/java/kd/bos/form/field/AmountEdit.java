/* Stand-in for the host platform: the edit control of an amount field. */
package kd.bos.form.field;

public class AmountEdit extends DecimalEdit {
}

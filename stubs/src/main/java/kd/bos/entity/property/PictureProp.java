/* Stand-in for the host platform: a picture field, holding the picture's path as a text field does. */
package kd.bos.entity.property;

public class PictureProp extends TextProp {
    private static final long serialVersionUID = 1L;
}

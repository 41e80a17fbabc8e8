/* Stand-in for the host platform: a holder that a method fills with a value for its caller. */
package kd.bos.dataentity;

public class RefObject<T> {
    private T value;

    public void setValue(T value) {
        this.value = value;
    }
}

/* Stand-in for the host platform: the mutex group id of an entity and operation ("<entity>_<operation>"). */
package kd.bos.form.operate;

public final class MutexHelper {
    private MutexHelper() {
    }

    public static String getMutexGroupId(String entityKey, String operationKey) {
        return entityKey + "_" + operationKey;
    }
}

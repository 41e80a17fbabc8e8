/*
 * Walks trees of form controls, where a Container holds child controls in getItems(), to flatten
 * them into leaf controls, find a control by key, attach a form view to every node, or find a
 * key's position in one flat list. The methods share no state; each call works only on the list
 * passed in and collects into a fresh list or returns directly.
 */
package kd.swc.hcdm.business.domain.salarystandard.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class MetaUtils {

    /**
     * 获取所有字段控件，不包含容器
     * @param fieldEdits 字段控件集合
     * @return 字段控件集合
     */
    public static List<Control> fetchFieldEdit(List<Control> fieldEdits) {
        // The helper fills this fresh list depth-first, so leaf order follows the tree: for [A,
        // Box[B, C], D] the result is [A, B, C, D].
        List<Control> controlList = new ArrayList<>();
        fetchFieldEditRecursion(fieldEdits, controlList);
        return controlList;
    }

    /**
     * 根据key，输出控件对象
     * @param controls 控件集合
     * @param key key
     * @return 控件对象
     */
    public static Control findControl(List<Control> controls, String key) {
        for (Control control : controls) {
            String target = control.getKey();
            // Pre-order search: a container's own key is tested before its children and the first
            // match wins; StringUtils.equals treats two nulls as equal.
            if (StringUtils.equals(target, key)){
                return control;
            }
            if (control instanceof Container) {
                Control subResult = findControl(((Container)control).getItems(), key);
                if (subResult != null){
                    return subResult;
                }
            }
        }
        return null;
    }

    /**
     * Sets the view on containers as well as on all their descendants; a null or empty list ends
     * that branch of the recursion.
     */
    public static void setControlView(List<Control> controls, IFormView view) {
        if (CollectionUtils.isEmpty(controls)){
            return;
        }
        for (Control control: controls) {
            control.setView(view);
            if (control instanceof Container) {
                setControlView(((Container)control).getItems(), view);
            }
        }
    }

    public static int findControlIndex(List<Control> controls, String key) {
        // Only the top-level list is scanned, never nested items; the result is the first matching
        // position, or -1 when no key matches.
        int i = -1;
        for (int j=0; j<controls.size(); j++) {
            Control control = controls.get(j);
            String target = control.getKey();
            if (StringUtils.equals(target, key)){
                i = j;
                break;
            }
        }
        return i;
    }

    /**
     * 递归获取所有字段控件（非容器）
     * @param edits 字段控件集合
     * @param controlList 字段控件集合的返回对象
     */
    private static void fetchFieldEditRecursion(List<Control> edits, List<Control> controlList){
        for (Control edit : edits) {
            // Containers are never added themselves, only the leaves beneath them.
            if (edit instanceof Container) {
                Container edit1 = (Container) edit;
                List<Control> items = edit1.getItems();
                fetchFieldEditRecursion(items, controlList);
            } else {
                controlList.add(edit);
            }
        }
    }
}

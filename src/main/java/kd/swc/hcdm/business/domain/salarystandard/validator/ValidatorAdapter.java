/*
 * Runs a tree of validators depth first, starting at its root, with one context kept alongside.
 * The root has no validator of its own. Every other node runs its validator, and that node's
 * children run only when the validator's result is a success, while siblings always run in list
 * order. The adapter keeps no results itself; each validator holds its own result.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator;

import java.io.Serializable;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateResult;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidatorTree;
import kd.swc.hcdm.business.domain.salarystandard.validator.impl.Validator;

/**
 *
 * 校验适配器
 *
 */
public class ValidatorAdapter implements Serializable {

    private static final long serialVersionUID = -7052829452938364156L;


    private static final Log log = LogFactory.getLog(ValidatorAdapter.class);
    /**
     * 校验树
     */
    private ValidatorTree validatorTree;

    /**
     * 校验上下文
     */
    private ValidateContext validateContext;


    /**
     * 私有化构造器
     */
    private ValidatorAdapter(){

    }

    /**
     * 构建校验Adapter
     * @param validateContext 校验数据对象
     * @param validatorTree 校验树
     */
    public static ValidatorAdapter build(ValidateContext validateContext, ValidatorTree validatorTree){
        // This is the only way to create an adapter, since the constructor is private. Both
        // arguments are stored as given, and validate needs the tree and its root to be non-null.
        ValidatorAdapter adapter = new ValidatorAdapter();
        adapter.validatorTree = validatorTree;
        adapter.validateContext = validateContext;
        return adapter;
    }


    /**
     * Returns the context passed to build; the adapter's own traversal never reads it.
     */
    public ValidateContext getValidateContext() {
        return validateContext;
    }

    /**
     * 深度优先校验
     * @param node 当前校验节点
     */
    private void DepthFirstValidate(ValidatorTree.ValidatorNode node){
        // 根节点不做校验，直接校验子节点
        if(node.isRoot()){
            // The root's children always run, so every top-level validator is tried whatever the
            // results of its siblings.
            List<ValidatorTree.ValidatorNode> childs = node.getChild();
            // 多个孩子的情况下，默认按照任务顺序校验
            for (ValidatorTree.ValidatorNode child : childs) {
                DepthFirstValidate(child);
            }
        }else{
            // 获取校验器
            Validator validator = node.getValidator();
          // 进行校验
            validator.validate();
            // 获取校验结果
            ValidateResult result = validator.getResult();

            // 单个校验器完成
            // 根据校验结果(可成功可失败)判断是否进行孩子校验
            if (result.isSuccess()) {
                // 校验成功
                List<ValidatorTree.ValidatorNode> childs = node.getChild();
                // 多个孩子的情况下，默认按照任务顺序校验
                for (ValidatorTree.ValidatorNode child : childs) {
                    // Reached only after a success, so a failing validator cuts off its whole
                    // subtree while its siblings still run.
                    DepthFirstValidate(child);
                }
            }
        }
    }


    /**
     * 处理入口
     */
    public void validate(){
        // Each call walks the whole tree again from the root and runs every reachable validator
        // once more.
        DepthFirstValidate(validatorTree.getRoot());
    }

}

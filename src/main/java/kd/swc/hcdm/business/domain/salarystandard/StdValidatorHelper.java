/*
 * Assembles the validator trees used at each step of editing a salary standard: common item
 * operations, the design form, moving to the contrast form, contrast submission and formal
 * calculation. Every method builds a fresh ValidatorTree and wraps each validator in a
 * ValidatorNode. It attaches each node either to the root or under another node, and passes the
 * same ValidateContext to every validator. The trees differ in which validators they include, how
 * the nodes are nested and which ErrorLevel each validator gets. The same check can therefore be
 * fatal in one step and only a warning in another.
 */
package kd.swc.hcdm.business.domain.salarystandard;

import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.dto.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.enums.SalaryStandardTypeEnum;
import kd.swc.hcdm.business.domain.salarystandard.validator.StdApplyRangeMustInputValidator;
import kd.swc.hcdm.business.domain.salarystandard.validator.StdContrastPropCompleteValidator;
import kd.swc.hcdm.business.domain.salarystandard.validator.StdContrastPropMustInputValidator;
import kd.swc.hcdm.business.domain.salarystandard.validator.StdContrastPropOverrideValidator;
import kd.swc.hcdm.business.domain.salarystandard.validator.StdContrastSetGradeRankValidator;
import kd.swc.hcdm.business.domain.salarystandard.validator.StdDesignerCompleteValidator;
import kd.swc.hcdm.business.domain.salarystandard.validator.StdDesignerMustInputValidator;
import kd.swc.hcdm.business.domain.salarystandard.validator.StdDesignerWeakCompleteValidator;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidateContext;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidatorTree;
import kd.swc.hcdm.business.domain.salarystandard.validator.bean.ValidatorTree.ValidatorNode;

/**
 * 薪酬标准表单校验工具类，包含一些校验树的构建
 */
public class StdValidatorHelper {

    /**
     * 新增、修改项目和添加项目操作的校验
     * 
     * @param validateContext
     * @param stdBaseEntity
     * @return
     */
    public static ValidatorTree getValidatorTreeForCommonOp(
        ValidateContext<SalaryStandardEntryData> validateContext, SalaryStandardBaseEntity stdBaseEntity) {
        SalaryStandardTypeEnum type = stdBaseEntity.getType();
        boolean isBoard = SalaryStandardTypeEnum.BROADBAND.equals(type);
        // All eight validators are added directly to the root as siblings, in this order, and each
        // shares validateContext.
        ValidatorTree tree = new ValidatorTree();
        ValidatorNode root = tree.getRoot();
        tree.addNode(root,
            new ValidatorNode(new StdApplyRangeMustInputValidator(validateContext, ErrorLevel.FatalError)));
        tree.addNode(root,
            new ValidatorNode(new StdDesignerMustInputValidator(validateContext, ErrorLevel.FatalError)));
        tree.addNode(root,
            new ValidatorNode(new StdContrastPropMustInputValidator(validateContext, ErrorLevel.FatalError)));
        tree.addNode(root,
            new ValidatorNode(new StdDesignerCompleteValidator(validateContext, ErrorLevel.FatalError)));
        tree.addNode(root,
            new ValidatorNode(new StdDesignerWeakCompleteValidator(validateContext, ErrorLevel.FatalError)));
        tree.addNode(root,
            new ValidatorNode(new StdContrastPropCompleteValidator(validateContext, ErrorLevel.FatalError)));
        tree.addNode(root,
            new ValidatorNode(new StdContrastSetGradeRankValidator(validateContext, ErrorLevel.FatalError)));
        // The override check is the only Warning in this tree; every other check is a FatalError.
        tree.addNode(root,
                new ValidatorNode(new StdContrastPropOverrideValidator(validateContext, ErrorLevel.Warning)));
        return tree;
    }

    /**
     * 生成薪酬标准表设计表单，仅执行设计器必填校验
     */
    public static ValidatorTree getMustInputValidatorTreeForDesign(
        ValidateContext<SalaryStandardEntryData> validateContext) {
        ValidatorTree tree = new ValidatorTree();
        // One fatal designer must-input node, attached straight to the root.
        ValidatorNode mustInputNode =
            new ValidatorNode(new StdDesignerMustInputValidator(validateContext, ErrorLevel.FatalError));
        tree.addNode(tree.getRoot(), mustInputNode);
        return tree;
    }

    /**
     * 生成薪酬标准表设计表单，执行下一步校验，做为计算前校验的备选 生成标准表，从表单向下一步操作，仅执行一些基础校验 不能为空的字段空值校验、设计器未完全填写完整的校验、标准表中的数据弱完整性校验
     */
    public static ValidatorTree getToNextValidatorTreeForDesign(ValidateContext<SalaryStandardEntryData> validateContext,
        SalaryStandardEntryData entryData) {
        ValidatorTree tree = new ValidatorTree();
        ValidatorNode mustInputNode =
            new ValidatorNode(new StdDesignerMustInputValidator(validateContext, ErrorLevel.FatalError));
        // Completeness is a Warning here, while getValidatorTreeForCal makes the same check
        // FatalError.
        ValidatorNode completeNode =
            new ValidatorNode(new StdDesignerCompleteValidator(validateContext, ErrorLevel.Warning));
        ValidatorNode weakCompleteNode =
            new ValidatorNode(new StdDesignerWeakCompleteValidator(validateContext, ErrorLevel.Warning));
        tree.addNode(tree.getRoot(), mustInputNode);
        tree.addNode(tree.getRoot(), completeNode);
        // The weak-complete node is attached under the complete node, not the root, while
        // must-input and complete are siblings.
        tree.addNode(completeNode, weakCompleteNode);
        return tree;
    }

    /**
     * 从设计表单到看作表单的操作仅执行：对照属性不能为空校验
     */
    public static ValidatorTree getMustValidatorTreeForContrast(
        ValidateContext<SalaryStandardEntryData> validateContext) {
        ValidatorTree tree = new ValidatorTree();
        ValidatorNode mustInputNode =
            new ValidatorNode(new StdContrastPropMustInputValidator(validateContext, ErrorLevel.FatalError));
        tree.addNode(tree.getRoot(), mustInputNode);
        return tree;
    }

    /**
     * 执行看作表单校验
     */
    public static ValidatorTree getValidatorTreeForContrastSubmit(
        ValidateContext<SalaryStandardEntryData> validateContext) {
        ValidatorTree tree = new ValidatorTree();
        ValidatorNode mustInputNode =
            new ValidatorNode(new StdContrastPropMustInputValidator(validateContext, ErrorLevel.FatalError));
        // Completeness and grade and rank setting are Warnings here, though
        // getValidatorTreeForCommonOp runs the same validators as FatalError.
        ValidatorNode propCompleNode =
            new ValidatorNode(new StdContrastPropCompleteValidator(validateContext, ErrorLevel.Warning));
        ValidatorNode setGradeRankNode =
            new ValidatorNode(new StdContrastSetGradeRankValidator(validateContext, ErrorLevel.Warning));
        ValidatorNode propOverrideNode =
            new ValidatorNode(new StdContrastPropOverrideValidator(validateContext, ErrorLevel.Warning));
        tree.addNode(tree.getRoot(), mustInputNode);
        tree.addNode(tree.getRoot(), propCompleNode);
        tree.addNode(tree.getRoot(), setGradeRankNode);
        // The override node is nested under the grade and rank setting node; the other three nodes
        // are siblings under the root.
        tree.addNode(setGradeRankNode, propOverrideNode);
        return tree;
    }

    /**
     * 对照属性完整性校验、薪等薪档设置校验、对照属性覆盖校验
     */
    public static ValidatorTree getValidatorTreeForContrast(
        ValidateContext<SalaryStandardEntryData> validateContext) {
        ValidatorTree tree = new ValidatorTree();
        // Same validators, levels and nesting as the submit tree minus the must-input node, so
        // nothing in this tree is fatal.
        ValidatorNode propCompleNode =
            new ValidatorNode(new StdContrastPropCompleteValidator(validateContext, ErrorLevel.Warning));
        ValidatorNode setGradeRankNode =
            new ValidatorNode(new StdContrastSetGradeRankValidator(validateContext, ErrorLevel.Warning));
        ValidatorNode propOverrideNode =
            new ValidatorNode(new StdContrastPropOverrideValidator(validateContext, ErrorLevel.Warning));
        tree.addNode(tree.getRoot(), propCompleNode);
        tree.addNode(tree.getRoot(), setGradeRankNode);
        tree.addNode(setGradeRankNode, propOverrideNode);
        return tree;
    }

    /**
     * 标准试算 从标准表单执行正式计算操作 不能为空的字段空值校验、设计器未完全填写完整的校验、标准表中的数据弱完整性校验
     */
    public static ValidatorTree getValidatorTreeForCal(ValidateContext<SalaryStandardEntryData> validateContext) {
        ValidatorTree tree = new ValidatorTree();
        ValidatorNode mustInputNode =
            new ValidatorNode(new StdDesignerMustInputValidator(validateContext, ErrorLevel.FatalError));
        // Unlike the design tree, completeness is fatal here and weak completeness is an Error
        // rather than a Warning.
        ValidatorNode completeNode =
            new ValidatorNode(new StdDesignerCompleteValidator(validateContext, ErrorLevel.FatalError));
        ValidatorNode weakCompleteNode =
            new ValidatorNode(new StdDesignerWeakCompleteValidator(validateContext, ErrorLevel.Error));
        tree.addNode(tree.getRoot(), mustInputNode);
        // Each node is added under the previous one, giving a single chain of must-input,
        // complete, then weak-complete instead of siblings.
        tree.addNode(mustInputNode, completeNode);
        tree.addNode(completeNode, weakCompleteNode);
        return tree;
    }

}

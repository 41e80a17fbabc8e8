/*
 * Defines the prompt codes and localized message templates used when matching salary standard
 * table data, calculating over-standard amounts, matching grade and rank ranges, checking whether
 * an item uses ranks, and matching by strategy. Each constant pairs a string code with a
 * MultiLangEnumBridge built from a default Chinese template, a resource key and the project name
 * "swc-hcdm-business". Callers read getCode for the identifier and getMsg for the loaded text. The
 * enum holds no other state, and nothing here fills in the numbered placeholders, so callers must
 * format the text themselves with arguments in the order each template names them.
 */
package kd.swc.hcdm.business.domain.salarystandard.match;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * Description: 标准表相关提示信息定义
 *
 */
public enum StdTableMsgEnum {

    /**
     * Data-match messages: placeholder {0} is always the standard table ID, and the later slots
     * hold item, grade or rank IDs in the order the text names them. For example, 004 takes the
     * table then the grade, 005 and 006 take the table, item and rank, and 009 takes all four:
     * table, item, grade, rank.
     */
    STD_TABLE_DATA_MATCH_001("STD_TABLE_DATA_MATCH_001",new MultiLangEnumBridge("标准表ID不能为空，请传入标准表ID。","StdTableMsgEnum_1","swc-hcdm-business")),
    STD_TABLE_DATA_MATCH_002("STD_TABLE_DATA_MATCH_002",new MultiLangEnumBridge("标准表数据不存在，请检查标准表ID，标准表ID为{0}。","StdTableMsgEnum_2","swc-hcdm-business")),
    STD_TABLE_DATA_MATCH_003("STD_TABLE_DATA_MATCH_003",new MultiLangEnumBridge("标准表中不存在当前定调薪项目，请检查定调薪项目ID，标准表ID为{0}，定调薪项目ID为{1}。","StdTableMsgEnum_3","swc-hcdm-business")),
    STD_TABLE_DATA_MATCH_004("STD_TABLE_DATA_MATCH_004",new MultiLangEnumBridge("标准表中不存在当前薪等，请检查薪等ID，标准表ID为{0}，薪等ID为{1}。","StdTableMsgEnum_4", "swc-hcdm-business")),
    STD_TABLE_DATA_MATCH_005("STD_TABLE_DATA_MATCH_005",new MultiLangEnumBridge("标准表中当前定调薪项目未启用薪档，不需要传薪档，请检查薪档ID，标准表ID为{0}，定调薪项目ID为{1}，薪档ID为{2}。","StdTableMsgEnum_5", "swc-hcdm-business")),
    STD_TABLE_DATA_MATCH_006("STD_TABLE_DATA_MATCH_006",new MultiLangEnumBridge("标准表中当前定调薪项目启用薪档，薪档必传且应在定调薪项目的薪档范围中，请检查薪档ID，标准表ID为{0}，定调薪项目ID为{1}，薪档ID为{2}。","StdTableMsgEnum_6", "swc-hcdm-business")),
    STD_TABLE_DATA_MATCH_007("STD_TABLE_DATA_MATCH_007",new MultiLangEnumBridge("标准表中当前定调薪项目没有录入数据，请检查标准表数据，标准表ID为{0}，定调薪项目ID为{1}。","StdTableMsgEnum_7","swc-hcdm-business")),
    STD_TABLE_DATA_MATCH_008("STD_TABLE_DATA_MATCH_008",new MultiLangEnumBridge("标准表中当前定调薪项目、薪等没有录入数据，请检查标准表数据，标准表ID为{0}，定调薪项目ID为{1}，薪等ID为{2}。","StdTableMsgEnum_8","swc-hcdm-business")),
    STD_TABLE_DATA_MATCH_009("STD_TABLE_DATA_MATCH_009",new MultiLangEnumBridge("标准表取数未知错误，标准表ID为{0}，定调薪项目ID为{1}，薪等ID为{2}，薪档ID为{3}。","StdTableMsgEnum_9","swc-hcdm-business")),

    /**
     * Contrast-property messages: 001 takes only the table ID, while 002 and 003 put the attribute
     * code in {0} and a second value in {1}, and 003 adds the entity as {2}.
     */
    STD_TABLE_CONTRAST_PROP_001("STD_TABLE_CONTRAST_PROP_001",new MultiLangEnumBridge("标准表不存在或没有配置对照属性，请检查标准表，标准表ID为{0}。","StdTableMsgEnum_10","swc-hcdm-business")),
    STD_TABLE_CONTRAST_PROP_002("STD_TABLE_CONTRAST_PROP_002",new MultiLangEnumBridge("定调薪人员属性编码（{0}）：{1}没有设置应用范围，请检查定调薪人员属性。","StdTableMsgEnum_11","swc-hcdm-business")),
    STD_TABLE_CONTRAST_PROP_003("STD_TABLE_CONTRAST_PROP_003",new MultiLangEnumBridge("定调薪人员属性编码（{0}）：{1}没有实体{2}对应的应用范围，请检查定调薪人员属性。","StdTableMsgEnum_12","swc-hcdm-business")),

    /**
     * Over-standard messages reuse resource keys StdTableMsgEnum_1 to _3 with the same default
     * text as the data-match group, so changing the text of one constant means keeping every
     * constant under the same key consistent. 006 has no placeholders, and 007 and 008 take the
     * standard currency ID then the amount currency ID instead of a table ID.
     */
    CALCULATE_OVER_STANDARD_001("CALCULATE_OVER_STANDARD_001",new MultiLangEnumBridge("标准表ID不能为空，请传入标准表ID。","StdTableMsgEnum_1","swc-hcdm-business")),
    CALCULATE_OVER_STANDARD_002("CALCULATE_OVER_STANDARD_002",new MultiLangEnumBridge("标准表数据不存在，请检查标准表ID，标准表ID为{0}。","StdTableMsgEnum_2","swc-hcdm-business")),
    CALCULATE_OVER_STANDARD_003("CALCULATE_OVER_STANDARD_003",new MultiLangEnumBridge("标准表中不存在当前定调薪项目，请检查定调薪项目ID，标准表ID为{0}，定调薪项目ID为{1}。","StdTableMsgEnum_3","swc-hcdm-business")),
    CALCULATE_OVER_STANDARD_004("CALCULATE_OVER_STANDARD_004",new MultiLangEnumBridge("薪等薪档区间为空，请传入薪等薪档区间，标准表ID为{0}，薪等薪档区间为{1}。","StdTableMsgEnum_13","swc-hcdm-business")),
    CALCULATE_OVER_STANDARD_005("CALCULATE_OVER_STANDARD_005",new MultiLangEnumBridge("薪等薪档区间格式不正确，请检查传入的薪等薪档区间格式，标准表ID为{0}，薪等薪档区间为{1}。","StdTableMsgEnum_14","swc-hcdm-business")),
    CALCULATE_OVER_STANDARD_006("CALCULATE_OVER_STANDARD_006",new MultiLangEnumBridge("金额、薪点值不能同时为空，二者必须传入其一，请检查金额、薪点值。","StdTableMsgEnum_15","swc-hcdm-business")),
    CALCULATE_OVER_STANDARD_007("CALCULATE_OVER_STANDARD_007",new MultiLangEnumBridge("标准表币种和金额币种不一致，必须传入汇率日期，请检查汇率日期，标准表币种ID为{0}，金额币种ID为{1}。","StdTableMsgEnum_16","swc-hcdm-business")),
    CALCULATE_OVER_STANDARD_008("CALCULATE_OVER_STANDARD_008",new MultiLangEnumBridge("标准表币种和金额币种不一致，必须传入汇率表，请检查汇率表，标准表币种ID为{0}，金额币种ID为{1}。","StdTableMsgEnum_17","swc-hcdm-business")),
    CALCULATE_OVER_STANDARD_009("CALCULATE_OVER_STANDARD_009",new MultiLangEnumBridge("标准表的币种为空，请检查标准表币种信息，标准表ID为{0}。","StdTableMsgEnum_18","swc-hcdm-business")),
    CALCULATE_OVER_STANDARD_010("CALCULATE_OVER_STANDARD_010",new MultiLangEnumBridge("标准表最大值和最小值为空，无法计算超标准，最大值为{0}，最小值为{1}。","StdTableMsgEnum_19","swc-hcdm-business")),
    /**
     * 010 and 011 take the maximum as {0} and the minimum as {1}, the reverse of the min-then-max
     * order a reader might expect.
     */
    CALCULATE_OVER_STANDARD_011("CALCULATE_OVER_STANDARD_011",new MultiLangEnumBridge("超标准在各个区间范围外，但在整体的最大、最小区间内，最大值为{0}，最小值为{1}。","StdTableMsgEnum_20","swc-hcdm-business")),

    /**
     * Range-match messages: the 001 text states that only match types 0 (contrast-property match)
     * and 1 (standard-data match) are accepted, and puts the rejected value in {0}. 006 carries no
     * placeholders.
     */
    STD_TABLE_RANGE_MATCH_001("STD_TABLE_RANGE_MATCH_001",new MultiLangEnumBridge("匹配类型仅支持传入0或1，0为对照属性匹配，1为标准数据匹配，请检查匹配类型，匹配类型为{0}。","StdTableMsgEnum_21","swc-hcdm-business")),
    STD_TABLE_RANGE_MATCH_002("STD_TABLE_RANGE_MATCH_002",new MultiLangEnumBridge("标准表ID不能为空，请传入标准表ID。","StdTableMsgEnum_1","swc-hcdm-business")),
    STD_TABLE_RANGE_MATCH_003("STD_TABLE_RANGE_MATCH_003",new MultiLangEnumBridge("标准表数据不存在，请检查标准表ID，标准表ID为{0}。","StdTableMsgEnum_2","swc-hcdm-business")),
    STD_TABLE_RANGE_MATCH_004("STD_TABLE_RANGE_MATCH_004",new MultiLangEnumBridge("标准表中不存在当前定调薪项目，请检查定调薪项目ID，标准表ID为{0}，定调薪项目ID为{1}。","StdTableMsgEnum_3","swc-hcdm-business")),
    STD_TABLE_RANGE_MATCH_005("STD_TABLE_RANGE_MATCH_005",new MultiLangEnumBridge("定调薪人员属性数据不能为空，请传入定调薪人员属性数据，标准表ID为{0}。","StdTableMsgEnum_22","swc-hcdm-business")),
    STD_TABLE_RANGE_MATCH_006("STD_TABLE_RANGE_MATCH_006",new MultiLangEnumBridge("匹配标准表薪等薪档区间失败，请检查定调薪人员属性数据。","StdTableMsgEnum_23","swc-hcdm-business")),

    /**
     * The rank-use group here and the is-use-rank group below are identical apart from their
     * codes, sharing keys _1, _24, _2 and _3. An edit to one group's text therefore changes the
     * other's as well.
     */
    STD_ITEM_USE_RANK_001("STD_ITEM_USE_RANK_001",new MultiLangEnumBridge("标准表ID不能为空，请传入标准表ID。","StdTableMsgEnum_1","swc-hcdm-business")),
    STD_ITEM_USE_RANK_002("STD_ITEM_USE_RANK_002",new MultiLangEnumBridge("定调薪项目ID不能为空，请传入定调薪项目ID。","StdTableMsgEnum_24","swc-hcdm-business")),
    STD_ITEM_USE_RANK_003("STD_ITEM_USE_RANK_003",new MultiLangEnumBridge("标准表数据不存在，请检查标准表ID，标准表ID为{0}。","StdTableMsgEnum_2","swc-hcdm-business")),
    STD_ITEM_USE_RANK_004("STD_ITEM_USE_RANK_004",new MultiLangEnumBridge("标准表中不存在当前定调薪项目，请检查定调薪项目ID，标准表ID为{0}，定调薪项目ID为{1}。","StdTableMsgEnum_3","swc-hcdm-business")),

    STD_ITEM_IS_USE_RANK_001("STD_ITEM_IS_USE_RANK_001",new MultiLangEnumBridge("标准表ID不能为空，请传入标准表ID。","StdTableMsgEnum_1","swc-hcdm-business")),
    STD_ITEM_IS_USE_RANK_002("STD_ITEM_IS_USE_RANK_002",new MultiLangEnumBridge("定调薪项目ID不能为空，请传入定调薪项目ID。","StdTableMsgEnum_24","swc-hcdm-business")),
    STD_ITEM_IS_USE_RANK_003("STD_ITEM_IS_USE_RANK_003",new MultiLangEnumBridge("标准表数据不存在，请检查标准表ID，标准表ID为{0}。","StdTableMsgEnum_2","swc-hcdm-business")),
    STD_ITEM_IS_USE_RANK_004("STD_ITEM_IS_USE_RANK_004",new MultiLangEnumBridge("标准表中不存在当前定调薪项目，请检查定调薪项目ID，标准表ID为{0}，定调薪项目ID为{1}。","StdTableMsgEnum_3","swc-hcdm-business")),

    /**
     * Strategy-match messages: 004 and 005 reuse keys _13 and _14 from the over-standard group,
     * and 006 and 012 to 015 put the strategy ID in {0}.
     */
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_001("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_001",new MultiLangEnumBridge("标准表ID不能为空，请传入标准表ID。","StdTableMsgEnum_1","swc-hcdm-business")),
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_002("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_002",new MultiLangEnumBridge("定调薪项目ID不能为空，请传入定调薪项目ID。","StdTableMsgEnum_24","swc-hcdm-business")),
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_003("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_003",new MultiLangEnumBridge("匹配策略ID不能为空，请传入匹配策略ID。","StdTableMsgEnum_25","swc-hcdm-business")),
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_004("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_004",new MultiLangEnumBridge("薪等薪档区间为空，请传入薪等薪档区间，标准表ID为{0}，薪等薪档区间为{1}。","StdTableMsgEnum_13", "swc-hcdm-business")),
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_005("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_005",new MultiLangEnumBridge("薪等薪档区间格式不正确，请检查传入的薪等薪档区间格式，标准表ID为{0}，薪等薪档区间为{1}。","StdTableMsgEnum_14", "swc-hcdm-business")),
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_006("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_006",new MultiLangEnumBridge("匹配策略数据不存在，请检查匹配策略ID，匹配策略ID为{0}。","StdTableMsgEnum_26","swc-hcdm-business")),
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_007("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_007",new MultiLangEnumBridge("标准表数据不存在，请检查标准表ID，标准表ID为{0}。","StdTableMsgEnum_2","swc-hcdm-business")),
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_008("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_008",new MultiLangEnumBridge("标准表中不存在当前定调薪项目，请检查定调薪项目ID，标准表ID为{0}，定调薪项目ID为{1}。","StdTableMsgEnum_3","swc-hcdm-business")),
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_009("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_009",new MultiLangEnumBridge("标准表薪等数据不存在，请检查标准表，标准表ID为{0}。","StdTableMsgEnum_27","swc-hcdm-business")),
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_010("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_010",new MultiLangEnumBridge("标准表中定调薪项目使用薪档数据不存在，请检查标准表，标准表ID为{0}。","StdTableMsgEnum_28","swc-hcdm-business")),
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_011("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_011",new MultiLangEnumBridge("标准表薪档数据不存在，请检查标准表，标准表ID为{0}。","StdTableMsgEnum_29","swc-hcdm-business")),
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_012("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_012",new MultiLangEnumBridge("不支持的匹配策略类型，请检查匹配策略，匹配策略ID为{0}。","StdTableMsgEnum_30","swc-hcdm-business")),
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_013("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_013",new MultiLangEnumBridge("匹配策略的自定义匹配插件为空，请检查匹配策略，匹配策略ID为{0}。","StdTableMsgEnum_31","swc-hcdm-business")),
    /**
     * 014 reverses the usual order. {0} is the interface name the plugin lacks and {1} is the
     * strategy ID.
     */
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_014("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_014",new MultiLangEnumBridge("匹配策略的自定义匹配插件未实现接口{0}，请检查匹配策略，匹配策略ID为{1}。","StdTableMsgEnum_32","swc-hcdm-business")),
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_015("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_015",new MultiLangEnumBridge("匹配策略的自定义匹配插件不属于插件路径，请检查匹配策略，匹配策略ID为{0}。","StdTableMsgEnum_33","swc-hcdm-business")),
    /**
     * 016 and 017 take the plugin as {0} rather than a strategy or table ID.
     */
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_016("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_016",new MultiLangEnumBridge("匹配策略的自定义匹配插件运行异常，请检查匹配策略插件，匹配策略插件为{0}。","StdTableMsgEnum_34", "swc-hcdm-business")),
    STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_017("STD_TABLE_ACCURATE_MATCH_BY_STRATEGY_017",new MultiLangEnumBridge("自定义匹配插件返回结果与输入参数数量不相等，请检查匹配策略插件，匹配策略插件为{0}。","StdTableMsgEnum_35", "swc-hcdm-business"));

    /**
     * Each code is written as a separate literal equal to the constant's name. Renaming a constant
     * therefore leaves getCode returning the old text unless the literal is edited as well.
     */
    private String code;
    /**
     * Holds the bridge rather than a finished string, so the text is only produced when getMsg
     * runs.
     */
    private MultiLangEnumBridge i18nName;

    /**
     * Both fields are set once here and never reassigned anywhere in the enum, although neither is
     * declared final.
     */
    StdTableMsgEnum(String code, MultiLangEnumBridge i18nName) {
        this.code = code;
        this.i18nName = i18nName;
    }

    public String getCode() {
        return code;
    }

    /**
     * Calls loadKDString again on every invocation and returns the template with its {n}
     * placeholders still unfilled.
     */
    public String getMsg() {
        return i18nName.loadKDString();
    }

    /**
     * Returns the same bridge instance this constant holds, for callers that load or pass the
     * message themselves.
     */
    public MultiLangEnumBridge getI18nName() {
        return i18nName;
    }
}

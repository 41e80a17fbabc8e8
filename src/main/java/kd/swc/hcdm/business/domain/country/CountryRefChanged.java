/*
 * Extension point for saves that clear country references: implementers supply a change prompt and
 * decide whether clearing happens. The defaults give an empty newline-joined prompt and always
 * clear.
 */
package kd.swc.hcdm.business.domain.country;

import java.util.StringJoiner;

/**
 * 当保存数据的时候需要清理国别引用时，实现此接口，扩展提供国别引用字段变更提示<br>
 */
public interface CountryRefChanged {

    /**
     * 国别引用字段变更提示，默认返回以换行符分隔的空拼接器。
     * @param isGeneral 是否通用
     * @return 返回拼接好的变更提示
     */
    default StringJoiner getChangedInfoOfRefField(boolean isGeneral){
        return new StringJoiner("\n");
    }

    /**
     * 是否需要清除国别引用的数据<br>
     * @return true代表清除国别引用的数据，false代表不进行清除
     */
    default boolean clearCountryRefData(){
        return true;
    }
}

/*
 * Holds the string keys of form and list operations as constants, one per operation. Several come
 * in do and undo pairs: submit and unsubmit, audit and unaudit, default and undefault, enable and
 * disable, bizclose and bizunclose. Most values are the lower-cased suffix of the constant name.
 * Some are not: OP_PRINT holds printpreview, OP_RECCHECK holds rec_check and OP_RETURN_DATA holds
 * returndata, so search by value rather than by name.
 */
package kd.mpscmm.msrcs.common.constant;

/**
 * Each key is a plain case-sensitive string, so checks against it must match exactly. Every value
 * here except OP_FROM_LIST is lower case.
 */
public class OP {

    /**
     * 操作：新建
     */
    public static final String OP_NEW = "new";

    /**
     * 操作：编辑
     */
    public static final String OP_MODIFY = "modify";

    /**
     * 操作：设置默认
     */
    public static final String OP_DEFAULT = "default";

    /**
     * 操作：取消默认
     */
    public static final String OP_UNDEFAULT = "undefault";

    /**
     * 操作：删除
     */
    public static final String OP_DELETE = "delete";

    /**
     * 操作：保存并新增
     */
    public static final String OP_SAVEANDNEW = "saveandnew";

    /**
     * 操作：保存
     */
    public static final String OP_SAVE = "save";

    /**
     * 操作：提交
     */
    public static final String OP_SUBMIT = "submit";

    /**
     * 操作：提交并新增
     */
    public static final String OP_SUBMITANDNEW = "submitandnew";

    /**
     * 操作：撤销
     */
    public static final String OP_UNSUBMIT = "unsubmit";

    /**
     * 操作：审核
     */
    public static final String OP_AUDIT = "audit";

    /**
     * 操作：反审核
     */
    public static final String OP_UNAUDIT = "unaudit";

    /**
     * 操作：查看
     */
    public static final String OP_VIEW = "view";

    /**
     * 操作：启用
     */
    public static final String OP_ENABLE = "enable";

    /**
     * 操作：禁用
     */
    public static final String OP_DISABLE = "disable";

    /**
     * 操作：重置
     */
    public static final String OP_RESET = "reset";

    /**
     * 操作：刷新
     */
    public static final String OP_REFRESH = "refresh";

    /**
     * 操作：新增行
     */
    public static final String OP_NEWENTRY = "newentry";

    /**
     * 操作：删除行
     */
    public static final String OP_DELETEENTRY = "deleteentry";

    /**
     * 操作：下推数据
     */
    public static final String OP_PUSH = "push";

    /**
     * 操作：下推数据并保存
     */
    public static final String OP_PUSHANDSAVE = "pushandsave";

    /**
     * 操作：下查
     */
    public static final String OP_TRACKDOWN = "trackdown";

    /**
     * 操作：上查
     */
    public static final String OP_TRACKUP = "trackup";

    /**
     * 操作：关闭
     */
    public static final String OP_CLOSE = "close";

    /**
     * 操作：作废
     */
    public static final String OP_INVALID = "invalid";

    /**
     * 操作：生效
     */
    public static final String OP_VALID = "valid";

    /**
     * 操作：变更
     */
    public static final String OP_CHANGE = "change";

    /**
     * 操作：保存并变更
     */
    public static final String OP_SAVECHANGE = "savechange";

    /**
     * 操作：停用
     */
    public static final String OP_SHUTDOWN = "shutdown";

    /**
     * 操作：复制
     */
    public static final String OP_COPY = "copy";

    /**
     * 操作：返回数据
     */
    public static final String OP_RETURN_DATA = "returndata";

    /**
     * Unlike the other keys in this class, this value is upper case with underscores and carries a
     * prefix. Code comparing against it must keep that exact spelling.
     */
    public static final String OP_FROM_LIST = "DRP_OP_FROM_LIST";

    /**
     * 操作：签收
     */
    public static final String OP_SIGN = "sign";

    /**
     * 操作：物流追踪
     */
    public static final String OP_LOGISTICTRACKING = "logistictracking";

    /**
     * 操作：对账核查
     */
    public static final String OP_RECCHECK = "rec_check";

    /**
     * 操作：打印预览
     */
    public static final String OP_PRINT = "printpreview";

    /**
     * The value is the lower-cased constant suffix, the same pattern most keys in this class
     * follow.
     */
    public static final String OP_SALEOUT = "saleout";

    /**
     * 操作：业务关闭
     */
    public static final String OP_BIZCLOSE = "bizclose";

    /**
     * 操作：业务反关闭
     */
    public static final String OP_BIZUNCLOSE = "bizunclose";

    /**
     * 操作：变更审核通过
     */
    public static final String OP_BIZCHANGERESUME = "bizchangeresume";
}

package com.teltevan.solar.enums

/**
 * 所有收到的命令类型
 */
enum class ERxType {
    /**
     * Entries carry no code value, so only name or ordinal tells them apart; NONE is ordinal 0.
     */
    NONE,
    /**
     * 单灯设置状态
     */
    SINGLE_SET_PARAMS,
    /**
     * 单灯设置结果
     */
    SINGLE_RESULT,
    /**
     * 单灯实时信息
     */
    SINGLE_LIVE,
    /**
     * 单灯参数信息设置
     */
    SINGLE_PARAMS,
    /**
     * 手动测试灯具设置的最大模式
     */
    SINGLE_LIGHT_TEST,
    /**
     * 所有设备设置参数结果
     */
    GROUP_PARAMS,
    /**
     * 所有设备进入休眠
     */
    GROUP_SLEEP,
    /**
     * 所有设备出厂重置
     */
    GROUP_MAKER
}

package com.teltevan.solar.enums

/**
 * Each scan and connection state except scan failure, timeout, RSSI change and found has a group
 * counterpart further down.
 */
enum class BleStatus{
    SCAN_PREPARE, //准备扫描
    SCAN_PREPARE_GROUP, //准备分组扫描
    SCAN_FAILED, //扫描失败
    SCAN_START,
    SCAN_STOP, //手动都可以停止扫描
    SCAN_STOP_GROUP, //分组扫描停止
    SCAN_TIME_OUT, //扫描超时
    SCAN_RSSI_CHANGED, //距离更新
    SCAN_FOUND, //扫描仪搜索到
    CONNECT_PREPARE, //准备时去连接
    CONNECT_READY, //准备发出连接命令时
    CONNECT_FAILED, //连接失败
    CONNECT_CANCEL, //取消连接
    GATT_CONNECT, //连接已建立
    GATT_DISCONNECT, //连接断开
    GATT_SERVICE_CONNECT, //服务已连接
    GATT_SERVICE_DISCONNECT, //服务已断开

    /**
     * Group counterparts of the states above; the cancel entry is named CANCEL_GROUP_CONNECT, not
     * CONNECT_CANCEL_GROUP.
     */
    CONNECT_PREPARE_GROUP, //分组连接准备
    CONNECT_READY_GROUP, //分组连接准备就绪，即将连接
    CONNECT_FAILED_GROUP, //分组连接失败
    CANCEL_GROUP_CONNECT, //取消分组连接
    GATT_CONNECT_GROUP, //分组连接成功
    GATT_DISCONNECT_GROUP, //分组连接断开
    GATT_SERVICE_CONNECT_GROUP, //分组服务发现成功
    GATT_SERVICE_DISCONNECT_GROUP //分组服务发现失败

}

package com.teltevan.solar.event

import android.util.SparseArray

/**
 * 导入e2prom数据传递
 */
class ImportE2promEvent(val contentArr: SparseArray<String>)

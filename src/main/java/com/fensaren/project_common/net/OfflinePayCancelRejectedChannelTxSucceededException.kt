package com.fensaren.project_common.net

/**
 * 脱机支付撤销被拒绝：渠道交易已成功，不可撤销。
 */
class OfflinePayCancelRejectedChannelTxSucceededException(override val msg: String? = null) : CommonException(msg)

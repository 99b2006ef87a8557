package ad.config

/**
 * One slot of the ad config: its show/click limits (overall and per slot, -1 = none) and its
 * groups of ids, highest priority first.
 */
class AdConfig(
    val adPosition: String,
    val allShowLimit: Int,
    val allClickLimit: Int,
    val showLimit: Int,
    val clickLimit: Int,
    val maxPriority: Int,
    val priorityList: ArrayList<AdPriorityConfig>
)

/** One priority group of a slot, its ids ordered by weight. */
class AdPriorityConfig(val adPriority: Int, var maxPriority: Int = 0, val idList: List<AdIdConfig>)

/**
 * One ad unit of a group: network (adSource), format (adType), group priority, weight inside
 * the group, cache time (expiredTime, ms), request timeout (ms) and the native template control.
 */
class AdIdConfig(
    val enable: Boolean,
    val adSource: String,
    val priority: Int,
    var maxPriority: Int,
    val weight: Int,
    var maxWeight: Int,
    val adType: String,
    val adId: String,
    val expiredTime: Long,
    val reqTimeoutMs: Long,
    val adControl: NativeAdControl?
)

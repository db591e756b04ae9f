package runtime.batch

/** One page of a listing: [next] is the offset of the page after it. */
data class Batch<out T>(val next: String, val totalCount: Int?, val data: List<T>)

/** Which page to ask for: from [offset] (the start when null), at most [batchSize] items. */
data class BatchInfo(val offset: String?, val batchSize: Int)

package extensions

/**
 * Float转Int，舍去小数部分
 */
fun Float.toIntReplaceType(): Int = this.toInt()

package com.evnorix.utils

/**
 * 功能: 随机数
 */
object RandomLength {
    /**
     * A random number from min to max, both included.
     */
    fun createRandomNumber(min: Int, max: Int): Int = (min..max).random()
}

/*
 * Keeps a process-wide stack of activities and finishes them on request. The stack lives in the
 * companion object, so every ActivityStack shares it. Callers push each activity as it starts, and
 * currentActivity reads the top. The pop methods finish and remove the top entry, every entry,
 * every entry except given classes, or every entry of given classes. No method here removes an
 * activity that finishes by itself, so its entry stays until a pop method reaches it.
 */
package com.evnorix.utils

import android.app.Activity
import java.util.Stack

/**
 * 功能: Activity栈管理器
 */
class ActivityStack private constructor() {
    /**
     * 取得当前的activity
     */
    fun currentActivity(): Activity? = if (mActivityStack.isEmpty()) null else mActivityStack.lastElement()

    /**
     * 添加Activity到堆栈
     */
    fun pushActivity(activity: Activity) = mActivityStack.addElement(activity)

    /**
     * 判断是否包含该activity
     */
    fun isContainsActivity(cls: Class<*>): Boolean {
        if (mActivityStack.isEmpty()) {//堆栈不存在该activity
            return false
        }
        //activity类别相同,并且没有正在销毁,则认为存在于堆栈中
        return mActivityStack.any { it::class.java == cls && !it.isDestroyed }
    }

    /**
     * 结束当前Activity（单列堆栈中的最后一个压入的）
     */
    fun popActivity() {
        if (!mActivityStack.isEmpty()) {
            // Removes the top entry before finishing it, and finishes it even if it is already
            // destroyed, unlike the private overload below.
            val activity = mActivityStack.pop()
            activity.finish()
        }
    }

    /**
     * 栈移除并销毁
     *
     * @param index
     */
    private fun popActivity(index: Int, activity: Activity) {
        // Skips finish for a destroyed activity but still removes its entry, so stale references
        // leave the stack.
        if (!activity.isDestroyed) {
            activity.finish()
        }
        mActivityStack.removeElementAt(index)
    }

    /**
     * 结束所有Activity
     */
    fun popAllActivitys() {
        if (mActivityStack.isEmpty()) {
            return
        }
        // Walks from the top down because removeElementAt shifts later entries; with size 3 it
        // visits 2, 1, 0, while counting up would skip an entry after each removal.
        for (i in mActivityStack.size - 1 downTo 0) {
            popActivity(i, mActivityStack[i])
        }
    }

    /**
     * 除某个activity外结束所有activity
     *
     * @param cls
     */
    fun popAllActivityExceptOne(cls: Class<*>) {
        if (mActivityStack.isEmpty()) {
            return
        }
        for (i in mActivityStack.size - 1 downTo 0) {
            // Uses an exact class match, so subclasses of cls are still finished.
            if (mActivityStack[i]::class.java === cls) {
                continue
            }
            popActivity(i, mActivityStack[i])
        }
    }


    /**
     * 除某几个activity外结束所有activity
     *
     * @param clsArray
     */
    fun popAllActivityExcept(vararg clsArray: Class<*>) {
        if (mActivityStack.isEmpty()) {
            return
        }
        for (i in mActivityStack.size - 1 downTo 0) {
            // Keeps an entry only if its exact class appears in clsArray; an empty clsArray
            // finishes everything.
            if (clsArray.contains(mActivityStack[i]::class.java)) {
                continue
            }
            popActivity(i, mActivityStack[i])
        }
    }

    /**
     * 选择性销毁某些activity
     *
     * @param clss
     */
    fun popActivities(vararg clss: Class<*>) {
        clss.forEach { popOneActivity(it) }
    }

    /**
     * 删除堆栈中所有该类的activity
     *
     * @param cls
     */
    fun popOneActivity(cls: Class<*>) {
        // Only a pre-check, because the loop below removes every instance of cls and not just one.
        if (mActivityStack.any { it::class.java == cls }) {
            for (i in mActivityStack.size - 1 downTo 0) {
                val activity = mActivityStack[i]
                if (activity::class.java == cls) {
                    popActivity(i, activity)
                }
            }
        }
    }

    companion object {
        private val mActivityStack = Stack<Activity>() // 程序所有Activity列表
        private var instance: ActivityStack? = null // 单例

        /**
         * Creates the instance lazily on first read and reuses it afterwards.
         */
        val screenManager: ActivityStack
            get() = instance ?: ActivityStack().also { instance = it }
    }
}

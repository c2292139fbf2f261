/*
 * Checks the push, pop and filtered-pop rules of the shared ActivityStack.screenManager, using
 * real Robolectric activities so that finishing can be observed. SecondActivity extends
 * FirstActivity, so each filter test shows whether a class matches exactly or also matches its
 * subclasses. The stack is emptied before and after every test, so no test sees another's
 * activities.
 */
package com.evnorix.utils

import android.app.Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A subclass chain, so a match by exact class and a match by isInstance give different results.
 */
open class FirstActivity : Activity()
class SecondActivity : FirstActivity()

@RunWith(RobolectricTestRunner::class)
class ActivityStackTest {
    private val stack = ActivityStack.screenManager

    @Before
    @After
    fun emptyStack() = stack.popAllActivitys()

    /**
     * setup takes the activity through create, start and resume before it is pushed, so it is live
     * and not finishing.
     */
    private fun <T : Activity> pushed(cls: Class<T>): T =
        Robolectric.buildActivity(cls).setup().get().also { stack.pushActivity(it) }

    /** Asserts the stack holds exactly [expected] (bottom to top), none of them finished; empties it. */
    private fun assertStack(vararg expected: Activity) {
        // Checked before draining, because popActivity finishes each activity it removes.
        expected.forEach { assertFalse("$it finished", it.isFinishing) }
        val left = mutableListOf<Activity>()
        while (true) {
            // Drains from the top and inserts each activity at index 0, so the list reads bottom
            // to top: a stack of plain then sub yields sub first, then plain, giving [plain, sub].
            // The elvis break ends the loop once the stack is empty.
            left.add(0, stack.currentActivity() ?: break)
            stack.popActivity()
        }
        assertEquals(expected.toList(), left)
    }

    @Test
    fun pushAndPopWorkOnTheTop() {
        assertNull(stack.currentActivity())
        val bottom = pushed(Activity::class.java)
        val top = pushed(FirstActivity::class.java)
        assertSame(top, stack.currentActivity())

        stack.popActivity()
        assertTrue(top.isFinishing)
        assertSame(bottom, stack.currentActivity())
        assertStack(bottom)
    }

    @Test
    fun popAllActivitysFinishesAndRemovesEveryOne() {
        val all = listOf(pushed(Activity::class.java), pushed(FirstActivity::class.java), pushed(SecondActivity::class.java))
        stack.popAllActivitys()
        all.forEach { assertTrue(it.isFinishing) }
        assertNull(stack.currentActivity())
    }

    @Test
    fun popAllActivityExceptOneKeepsOnlyTheExactClass() {
        val plain = pushed(Activity::class.java)
        val first = pushed(FirstActivity::class.java)
        val sub = pushed(SecondActivity::class.java)
        stack.popAllActivityExceptOne(FirstActivity::class.java)
        assertTrue(plain.isFinishing)
        // popAllActivityExceptOne keeps an activity only if its class equals the given one, so the
        // SecondActivity is finished although it is a FirstActivity.
        assertTrue("a subclass is not an exact match", sub.isFinishing)
        assertStack(first)
    }

    @Test
    fun popAllActivityExceptKeepsEachGivenClass() {
        val plain = pushed(Activity::class.java)
        val first = pushed(FirstActivity::class.java)
        val sub = pushed(SecondActivity::class.java)
        stack.popAllActivityExcept(Activity::class.java, SecondActivity::class.java)
        assertTrue(first.isFinishing)
        assertStack(plain, sub)
    }

    @Test
    fun popOneActivityRemovesEveryInstanceOfOnlyThatClass() {
        val a = pushed(FirstActivity::class.java)
        val plain = pushed(Activity::class.java)
        val b = pushed(FirstActivity::class.java)
        val sub = pushed(SecondActivity::class.java)
        // Removes both FirstActivity instances, even with another activity between them, and
        // leaves the subclass.
        stack.popOneActivity(FirstActivity::class.java)
        assertTrue(a.isFinishing && b.isFinishing)
        assertStack(plain, sub)
    }

    @Test
    fun popActivitiesRemovesOnlyTheGivenClasses() {
        val plain = pushed(Activity::class.java)
        val first = pushed(FirstActivity::class.java)
        val sub = pushed(SecondActivity::class.java)
        stack.popActivities(Activity::class.java, SecondActivity::class.java)
        assertTrue(plain.isFinishing && sub.isFinishing)
        assertStack(first)
    }

    @Test
    fun isContainsActivityMatchesLiveActivitiesOfTheExactClass() {
        assertFalse(stack.isContainsActivity(FirstActivity::class.java))
        pushed(SecondActivity::class.java)
        assertTrue(stack.isContainsActivity(SecondActivity::class.java))
        assertFalse(stack.isContainsActivity(FirstActivity::class.java))

        val controller = Robolectric.buildActivity(FirstActivity::class.java).setup()
        stack.pushActivity(controller.get())
        // Destroying through the controller does not call finish, so only the destroyed state can
        // exclude it here.
        controller.destroy()
        assertFalse("a destroyed activity is not contained", stack.isContainsActivity(FirstActivity::class.java))
    }

    @Test
    fun aDestroyedActivityIsRemovedWithoutBeingFinishedAgain() {
        val live = pushed(Activity::class.java)
        val controller = Robolectric.buildActivity(FirstActivity::class.java).setup()
        val destroyed = controller.get().also { stack.pushActivity(it) }
        controller.destroy()
        // A controller's destroy leaves isFinishing false, so the later check shows that
        // popOneActivity removed the activity without calling finish.
        assertFalse(destroyed.isFinishing)

        stack.popOneActivity(FirstActivity::class.java)
        assertFalse("finish() was called on a destroyed activity", destroyed.isFinishing)
        assertStack(live)
    }
}

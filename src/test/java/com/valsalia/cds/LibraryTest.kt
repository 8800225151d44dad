/*
 * Tests small library pieces inside the running application. These are awaiting Play services
 * tasks from coroutines, future callbacks, the registered coroutine exception handler, per-thread
 * random numbers, a vetoing observable delegate, the emoji text helpers, edge-to-edge insets and
 * two layout pieces. Each test builds its object directly, mostly on the application context from
 * AppTestBase, and needs no pairing.
 */
package com.valsalia.cds

import android.text.InputType
import android.text.method.DigitsKeyListener
import android.text.method.PasswordTransformationMethod
import android.text.method.TextKeyListener
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import app.delegates.ObservableProperty
import app.random.RandomNumbers
import app.random.ThreadLocalRandomSource
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import com.valsalia.cds.activities.PairingActivity
import crash.PreHandlerExceptionHandler
import emoji.widget.EmojiEditTextHelper
import emoji.widget.EmojiTextViewHelper
import java.util.ServiceLoader
import java.util.concurrent.CancellationException
import kotlin.concurrent.thread
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import receipt.ui.MoneyFormatter
import tasks.await.await

class LibraryTest : AppTestBase() {

    @Test
    fun taskAwaitReturnsThrowsOrSuspends() = runBlocking {
        // These tasks are already complete, so they take the direct branch of awaitInternal. The
        // result is returned, the stored exception is rethrown as the same instance, and a
        // cancelled task gives CancellationException.
        assertEquals("done", Tasks.forResult("done").await())
        val failure = IllegalStateException("failed")
        assertSame(failure, runCatching { Tasks.forException<String>(failure).await() }.exceptionOrNull())
        assertTrue(runCatching { Tasks.forCanceled<String>().await() }.exceptionOrNull() is CancellationException)
        // The source is completed after 100 ms on another thread. await therefore finds the task
        // unfinished and suspends, and the listener that ListenerExecutor runs on that thread
        // resumes it.
        val source = TaskCompletionSource<String>()
        thread { Thread.sleep(100); source.setResult("later") }
        assertEquals("later", source.task.await())
    }

    @Test
    fun futureCallbacksGetTheValueOrTheUnwrappedFailure() {
        val results = mutableListOf<Any?>()
        // Records values and failures in one list so the order of both calls can be checked.
        val callback = object : FutureCallback<Any?> {
            override fun onSuccess(result: Any?) { results.add(result) }
            override fun onFailure(t: Throwable) { results.add(t) }
        }
        val value = SettableFuture.create<String>()
        // directExecutor runs the callback inside set and setException, so results is filled
        // before the assertion without any waiting.
        com.google.common.util.concurrent.FutureCallbacks.addCallback(value, callback, MoreExecutors.directExecutor())
        value.set("v")
        val failing = SettableFuture.create<String>()
        com.google.common.util.concurrent.FutureCallbacks.addCallback(failing, callback, MoreExecutors.directExecutor())
        val failure = IllegalArgumentException("bad")
        failing.setException(failure)
        // The failure arrives as the very exception given to setException, not wrapped in another
        // one.
        assertEquals(listOf("v", failure), results)
        // getDone on a future that was never set throws IllegalStateException instead of blocking.
        assertThrows(IllegalStateException::class.java) { com.google.common.util.concurrent.FutureCallbacks.getDone(SettableFuture.create<String>()) }
    }

    @Test
    fun preHandlerIsRegisteredAndLeavesOtherApiLevelsAlone() {
        // The handler must be listed as a CoroutineExceptionHandler service for ServiceLoader to
        // find it.
        val handlers = ServiceLoader.load(CoroutineExceptionHandler::class.java).toList()
        assertTrue(handlers.any { it is PreHandlerExceptionHandler })
        // This passes as long as handling an uncaught exception returns without throwing under the
        // test's SDK level.
        PreHandlerExceptionHandler().handleException(EmptyCoroutineContext, IllegalStateException("uncaught"))
    }

    @Test
    fun randomNumbersComeFromOneRandomPerThread() {
        // All 100 draws fall in 0..9.
        repeat(100) { assertTrue(RandomNumbers.nextIntBelow(10) in 0 until 10) }
        val source = ThreadLocalRandomSource()
        // One thread always gets the same Random, and another thread gets a different one. join
        // makes sure other is written before it is compared.
        assertSame(source.platformRandom(), source.platformRandom())
        var other: Any? = null
        thread { other = source.platformRandom() }.join()
        assertNotSame(source.platformRandom(), other)
    }

    @Test
    fun observablePropertyVetoesAndReportsTheStoredValue() {
        val seen = mutableListOf<Any?>()
        val delegate = object : ObservableProperty(1) {
            // Any assignment of -1 is vetoed.
            override fun beforeChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) = newValue != -1
            override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
                // Reads the stored value back through getValue, so seen shows what was actually
                // stored.
                seen.add(getValue(null, property))
            }
        }
        var value: Any? by delegate
        value = 2
        value = -1
        // Setting 2 passes and fires afterChange once. Setting -1 is vetoed, so the value stays 2
        // and afterChange is not called again.
        assertEquals(2, value)
        assertEquals(listOf<Any?>(2), seen)
    }

    @Test
    fun emojiHelpersWrapOnceAndPassTextOn() {
        val textView = TextView(app)
        val helper = EmojiTextViewHelper(textView, true)
        // One emoji filter is added to an empty array. Passing the array that already holds it
        // adds none, and disabling the helper strips the filter.
        val filters = helper.filterInputs(emptyArray())
        assertEquals(1, filters.size)
        assertEquals(1, helper.filterInputs(filters).size)
        helper.setEnabled(false)
        assertEquals(0, helper.filterInputs(filters).size)
        helper.setEnabled(true)
        textView.text = "plain"
        assertEquals("plain", textView.text.toString())
        // A password transformation is left in place when the transformation is enabled.
        textView.transformationMethod = PasswordTransformationMethod.getInstance()
        helper.setTransformationEnabled(true)
        assertSame(PasswordTransformationMethod.getInstance(), textView.transformationMethod)

        val editText = EditText(app)
        val editHelper = EmojiEditTextHelper(editText, false)
        // A text key listener is wrapped once. An already wrapped one comes back unchanged, and a
        // digits listener is not wrapped at all.
        val wrapped = editHelper.wrapKeyListener(TextKeyListener.getInstance())
        assertNotSame(TextKeyListener.getInstance(), wrapped)
        assertSame(wrapped, editHelper.wrapKeyListener(wrapped))
        val digits = DigitsKeyListener.getInstance()
        assertSame(digits, editHelper.wrapKeyListener(digits))
        val connection = editHelper.wrapInputConnection(BaseInputConnection(editText, true), EditorInfo())
        // Wrapping an already wrapped input connection returns it as is.
        assertSame(connection, editHelper.wrapInputConnection(connection, EditorInfo()))
        editText.setText("typed")
        assertEquals("typed", editText.text.toString())
        // The wrapper keeps the text input class of the listener it wraps.
        assertEquals(InputType.TYPE_CLASS_TEXT, wrapped!!.inputType and InputType.TYPE_MASK_CLASS)
    }

    @Test
    fun edgeToEdgePadsByTheBarsAndPaintsTheScrim() {
        ActivityScenario.launch(PairingActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val decor = activity.window.decorView
                // A 24-pixel status bar and a 48-pixel navigation bar. The decor view is expected
                // to take them as top and bottom padding and to draw a SystemBarScrim background.
                val insets = WindowInsetsCompat.Builder()
                    .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 24, 0, 0))
                    .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48))
                    .build()
                ViewCompat.dispatchApplyWindowInsets(decor, insets)
                assertEquals(24, decor.paddingTop)
                assertEquals(48, decor.paddingBottom)
                assertEquals("SystemBarScrim", decor.background.javaClass.simpleName)
            }
        }
    }

    @Test
    fun presetViewWithNoPresetsMeasuresToNoButtons() {
        val presets = TipsPresetView(app)
        // With an empty preset list and an exact 500 by 100 measure, the first three children are
        // all hidden.
        presets.setPresets(emptyList(), MoneyFormatter())
        presets.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        (0 until 3).forEach { assertEquals(View.GONE, presets.getChildAt(it).visibility) }
    }

    @Test
    fun equalWidthLayoutGivesItemsEqualWidths() {
        val list = RecyclerView(app)
        list.layoutManager = EqualWidthLinearLayoutManager(app)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(10, 10) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
            override fun getItemCount() = 3
        }
        FrameLayout(app).addView(list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)
        val screen = app.resources.displayMetrics.widthPixels
        // The width comes from the display width, not from the list's 1000 pixels: 94 % of it,
        // less 2 × 24, split in three and truncated. For a 1080-pixel display that is (1015.2 −
        // 48) / 3 = 322.4, so 322.
        val expected = ((screen * 0.94 - 2 * 24) / 3).toInt()
        assertEquals(3, list.childCount)
        (0 until 3).forEach { assertEquals(expected, list.getChildAt(it).layoutParams.width) }
        // Items are sized through their layout width, and scaleX stays at 1.
        assertFalse(list.getChildAt(0).scaleX != 1f)
    }
}

// Stand-in for JetBrains Anko (org.jetbrains.anko.sdk27.coroutines): the onSeekBarChangeListener
// DSL. Handlers are suspend lambdas, each event launched as a coroutine in the given context (the
// main dispatcher by default).
package org.jetbrains.anko.sdk27.coroutines

import android.widget.SeekBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Installs a change listener on this SeekBar, configured by [init]. */
fun SeekBar.onSeekBarChangeListener(
    context: CoroutineContext = Dispatchers.Main,
    init: SeekBarChangeHandlers.() -> Unit
) {
    val handlers = SeekBarChangeHandlers(context)
    handlers.init()
    setOnSeekBarChangeListener(handlers)
}

class SeekBarChangeHandlers(private val context: CoroutineContext) : SeekBar.OnSeekBarChangeListener {

    private var progressChanged: (suspend CoroutineScope.(SeekBar?, Int, Boolean) -> Unit)? = null

    /** Sets the handler run on each progress change (seek bar, progress, fromUser). */
    fun onProgressChanged(listener: suspend CoroutineScope.(SeekBar?, Int, Boolean) -> Unit) {
        progressChanged = listener
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val handler = progressChanged ?: return
        CoroutineScope(context).launch { handler(seekBar, progress, fromUser) }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}

/*
 * Sends messages to android.util.Log under one fixed tag; the companion's debug, warn and error
 * pass a level letter and a lazy message to the shared INSTANCE, and its enabled flag gates only
 * these companion calls.
 */
package logging

import android.util.Log

/** The app's log: writes to android.util.Log at the level given, while enabled. */
class Logger {
    @JvmField
    var enabled = true

    fun log(level: Char, message: String) {
        val priority = when (level) {
            'd' -> Log.DEBUG
            'i' -> Log.INFO
            'w' -> Log.WARN
            else -> Log.ERROR
        }
        Log.println(priority, TAG, message)
    }

    companion object {
        private const val TAG = "conti"

        @JvmField
        val INSTANCE = Logger()

        fun debug(message: () -> String) = write('d', message)

        fun warn(message: () -> String) = write('w', message)

        fun error(message: () -> String) = write('e', message)

        /**
         * The message lambda runs only while enabled, so a disabled log never builds the text.
         */
        private fun write(level: Char, message: () -> String) {
            if (INSTANCE.enabled) {
                INSTANCE.log(level, message())
            }
        }
    }
}

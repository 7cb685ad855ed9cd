package app.throwables

import kotlin.random.Random
import kotlin.random.asKotlinRandom

abstract class ThrowableSuppressor {

    /**
     * Подавляет throwable, связанное с ошибкой.
     *
     * @param cause Причина, по которой возникает ошибка (основное исключение).
     * @param exception Подавляемое исключение.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Does nothing when no matching addSuppressed method was found, so the exception is
        // silently dropped.
        ReflectionCache.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random = java.util.Random().asKotlinRandom()

    /**
     * Lookups run once, on first use of this object, not on every call.
     */
    private object ReflectionCache {
        val addSuppressedMethod =
            Throwable::class.java.methods.firstOrNull { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
        val getSuppressedMethod =
            Throwable::class.java.methods.firstOrNull { it.name == "getSuppressed" }
    }
}

package dhq__.singleton

/**
 * Holds one instance of T, made on first use from the argument given then.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    /**
     * Volatile so a thread taking the fast path sees a fully built instance.
     */
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val made = instance
        if (made != null) {
            return made
        }
        return synchronized(this) {
            val again = instance
            if (again != null) {
                again
            } else {
                val created = creator!!(arg)
                instance = created
                // Dropped after first use so the lambda and what it captured can be collected.
                // Arguments to later calls are ignored.
                creator = null
                created
            }
        }
    }
}

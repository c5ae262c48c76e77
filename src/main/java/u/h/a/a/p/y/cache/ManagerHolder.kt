/*
 * getInstance hands out a single lazily created ManagerHolder, building it under a class lock on
 * the first call; the class has no other members.
 */
package u.h.a.a.p.y.cache

class ManagerHolder {

    companion object {
        private var instance: ManagerHolder? = null
        fun getInstance(): ManagerHolder {
            if (instance == null) {
                synchronized(ManagerHolder::class.java) {
                    if (instance == null) {
                        instance = ManagerHolder()
                    }
                }
            }
            return instance!!
        }
    }
}

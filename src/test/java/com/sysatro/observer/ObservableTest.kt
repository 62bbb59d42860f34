/*
 * Checks that Observable passes each notified value to every added observer, in the order they
 * were added, and that a removed observer gets no later values.
 */
package com.sysatro.observer

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ObservableTest {

    @Test
    fun observersAreToldOfChangesUntilRemoved() {
        val seen = mutableListOf<String>()
        val observable = Observable<String>()
        val a = Observer<String, Unit> { _, v -> seen += "a$v" }
        val b = Observer<String, Unit> { _, v -> seen += "b$v" }
        observable.addObserver(a)
        observable.addObserver(b)
        observable.notifyObservers("1")
        // Only a is left after this, so the second notification adds just a2.
        observable.removeObserver(b)
        observable.notifyObservers("2")
        assertEquals(listOf("a1", "b1", "a2"), seen)
    }
}

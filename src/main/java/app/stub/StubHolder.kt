package app.stub

import app.result.StubResult

abstract class StubHolder {
    companion object {

        fun getResult(): StubResult? {
            val holder = this.nullHolder
            return null
        }

        private val nullHolder: StubSource?
            get() {
                return null
            }
    }
}

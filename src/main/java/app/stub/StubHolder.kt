/*
 * getResult always returns null, so callers must handle null.
 */
package app.stub

import app.result.StubResult

abstract class StubHolder {
    companion object {

        fun getResult(): StubResult? {
            return null
        }
    }
}

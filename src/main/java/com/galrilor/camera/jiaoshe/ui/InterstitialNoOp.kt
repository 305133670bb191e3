/*
 * A private function object that does nothing when invoked, usable as an empty callback.
 */
package com.galrilor.camera.jiaoshe.ui

private object InterstitialNoOp : () -> Unit {
    override fun invoke() {
    }
}

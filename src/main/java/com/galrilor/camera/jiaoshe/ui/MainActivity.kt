/*
 * Concrete main activity that takes all its behaviour from BaseMainActivity.
 */
package com.galrilor.camera.jiaoshe.ui

class MainActivity : BaseMainActivity() {

}

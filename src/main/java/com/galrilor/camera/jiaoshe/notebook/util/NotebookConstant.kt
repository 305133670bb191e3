/*
 * Key names for storing the notebook list and a single notebook id.
 */
package com.galrilor.camera.jiaoshe.notebook.util

object NotebookConstant {
    const val KEY_NOTEBOOK = "notebook"
    const val KEY_NOTEBOOK_ID = "notebook_id"
}

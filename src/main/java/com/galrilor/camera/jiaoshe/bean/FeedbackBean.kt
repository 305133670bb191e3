/*
 * The mutable form body of a feedback submission; unset fields stay null and feedbackType stays 0.
 */
package com.galrilor.camera.jiaoshe.bean

/** The body of feedback/add.json. */
class FeedbackBean {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 0
}

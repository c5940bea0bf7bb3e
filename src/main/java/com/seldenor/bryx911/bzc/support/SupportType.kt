/*
 * Lists the support categories, each pairing a string resource for its display name with one for
 * its button label.
 */
package com.seldenor.bryx911.bzc.support

import com.seldenor.bryx911.bzc.R

/**
 * Constant order sets the order of the dialog buttons, and constant names travel as text, so
 * renaming one changes what valueOf and the API receive.
 */
enum class SupportType(val commonName: Int, val actionName: Int) {
    question(
        commonName = R.string.support_type_question_common,
        actionName = R.string.support_type_question_action),
    bug(
        commonName = R.string.support_type_bug_common,
        actionName = R.string.support_type_bug_action),
    featureRequest(
        commonName = R.string.support_type_featureRequest_common,
        actionName = R.string.support_type_featureRequest_action),
    feedback(
        commonName = R.string.support_type_feedback_common,
        actionName = R.string.support_type_feedback_action)
}
